package com.lordavia.audiofitplus.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The FX pad: a finger on it sets two effect values, X from left (0) to right (MAX_VALUE) and Y
 * from bottom (0) to top (MAX_VALUE), reported with the ids VALUE_X and VALUE_Y. The touch
 * image marks the point. When the finger lifts and onValueEnd returns false, the pad resets.
 */
public class EffectTouchView extends View {
    public static final int VALUE_X = 0;
    public static final int VALUE_Y = 1;
    public static final int MAX_VALUE = 100;

    public interface EffectValueListener {
        void onValueStart(EffectTouchView effectTouchView, int effectId, int value);

        void onValueChanged(EffectTouchView effectTouchView, int effectId, int value);

        /**
         * @return true to keep the effect and the marked point, false to reset the pad
         */
        boolean onValueEnd(EffectTouchView effectTouchView);
    }

    private EffectValueListener effectValueListener;
    private Drawable touchDrawable;
    private boolean touched;
    private float touchX, touchY;

    public EffectTouchView(Context context) {
        super(context);
    }

    public EffectTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchViewImageResource(int resId) {
        touchDrawable = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setEffectValueListener(EffectValueListener listener) {
        effectValueListener = listener;
    }

    /**
     * Clears the marked point.
     */
    public void reset() {
        touched = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (touched && touchDrawable != null) {
            int halfW = touchDrawable.getIntrinsicWidth() / 2;
            int halfH = touchDrawable.getIntrinsicHeight() / 2;
            touchDrawable.setBounds((int) touchX - halfW, (int) touchY - halfH, (int) touchX + halfW, (int) touchY + halfH);
            touchDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = Math.max(0, Math.min(getWidth(), event.getX()));
        touchY = Math.max(0, Math.min(getHeight(), event.getY()));
        int xValue = getWidth() == 0 ? 0 : (int) (touchX * MAX_VALUE / getWidth());
        int yValue = getHeight() == 0 ? 0 : (int) ((getHeight() - touchY) * MAX_VALUE / getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                if (effectValueListener != null) {
                    effectValueListener.onValueStart(this, VALUE_X, xValue);
                    effectValueListener.onValueStart(this, VALUE_Y, yValue);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (effectValueListener != null) {
                    effectValueListener.onValueChanged(this, VALUE_X, xValue);
                    effectValueListener.onValueChanged(this, VALUE_Y, yValue);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (effectValueListener == null || !effectValueListener.onValueEnd(this)) {
                    touched = false;
                }
                break;
        }
        invalidate();
        return true;
    }
}
