package com.app.more.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;

/**
 * A set of animators that play together with one duration.
 */
public class BaseCreative {
    private final AnimatorSet animatorSet = new AnimatorSet();

    public void addAnimator(Animator animator) {
        animatorSet.play(animator);
    }

    public void setDuration(long duration) {
        animatorSet.setDuration(duration);
    }
}
