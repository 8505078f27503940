package com.lordavia.audiofitplus.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The deck platter: draws a bitmap turned by the current degree around the view's centre.
 * While rotation is allowed, a drag turns it by the finger's angle around the centre; the degree
 * is kept between 0 and the max set by setMaxDegree. A touch that does not move is a tap.
 */
public class RotatView extends View {

    public interface DegreeListener {
        /**
         * A touch began on a platter that can rotate.
         */
        void onDegreeStart(float currentDegree);

        /**
         * @param degree the degree after the drag moved it
         */
        void onDegreeChanged(float degree);

        /**
         * The touch that onDegreeStart reported ended.
         */
        void onDegreeEnd(float currentDegree);

        /**
         * The platter was tapped, whether it can rotate or not.
         */
        void onTap();
    }

    private Bitmap rotatBitmap;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private DegreeListener degreeListener;
    private boolean canRotate;
    private float degree;
    private float maxDegree;
    /**
     * Angle of the finger around the centre at the last touch event, in degrees.
     */
    private float lastTouchAngle;
    private float downX, downY;
    private boolean moved;
    private boolean rotating;
    private final int touchSlop;

    public RotatView(Context context) {
        this(context, null);
    }

    public RotatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRotatBitmap(Bitmap bitmap) {
        rotatBitmap = bitmap;
        invalidate();
    }

    public void setCanRotate(boolean canRotate) {
        this.canRotate = canRotate;
    }

    public void setDegree(float degree) {
        this.degree = degree;
        invalidate();
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDegreeListener(DegreeListener listener) {
        degreeListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rotatBitmap == null) {
            return;
        }
        // The bitmap is scaled to fit the view, centred, and turned around the view's centre.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float scale = Math.min(getWidth() / (float) rotatBitmap.getWidth(),
                getHeight() / (float) rotatBitmap.getHeight());
        matrix.reset();
        matrix.postTranslate(-rotatBitmap.getWidth() / 2f, -rotatBitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(degree % 360);
        matrix.postTranslate(cx, cy);
        canvas.drawBitmap(rotatBitmap, matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                lastTouchAngle = touchAngle(event);
                moved = false;
                rotating = canRotate;
                if (rotating && degreeListener != null) {
                    degreeListener.onDegreeStart(degree);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                float angle = touchAngle(event);
                if (rotating) {
                    // The step is taken the short way round, so crossing the +-180 line does not
                    // jump a whole turn.
                    float step = angle - lastTouchAngle;
                    if (step > 180) {
                        step -= 360;
                    } else if (step < -180) {
                        step += 360;
                    }
                    degree = Math.max(0, Math.min(maxDegree, degree + step));
                    invalidate();
                    if (degreeListener != null) {
                        degreeListener.onDegreeChanged(degree);
                    }
                }
                lastTouchAngle = angle;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (rotating && degreeListener != null) {
                    degreeListener.onDegreeEnd(degree);
                }
                rotating = false;
                if (event.getAction() == MotionEvent.ACTION_UP && !moved && degreeListener != null) {
                    degreeListener.onTap();
                }
                break;
        }
        return true;
    }

    /**
     * Angle of the touch point around the view's centre, clockwise from the x axis, in degrees.
     */
    private float touchAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }
}
