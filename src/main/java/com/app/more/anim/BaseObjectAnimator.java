package com.app.more.anim;

/**
 * View property names for ObjectAnimator.ofFloat.
 */
public class BaseObjectAnimator {
    public static final String ALPHA = "alpha";
    public static final String SCALE_X = "scaleX";
    public static final String SCALE_Y = "scaleY";
}
