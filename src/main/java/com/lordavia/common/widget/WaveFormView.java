package com.lordavia.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the waveform views. It holds the wave samples, one per 1/FPS second of track time, and
 * the play position in ms of track time, and draws one sample as a column.
 */
public class WaveFormView extends View {
    /**
     * Wave samples per second of track time. The engine makes its waveform buffers at this rate,
     * so sample n covers the track from n * 1000 / FPS ms.
     */
    public static final int FPS = 50;
    /**
     * The loudest sample value; a sample of this value fills the column.
     */
    public static final int MAX_SAMPLE = 255;

    /**
     * Which edge the columns of a one-sided wave grow from.
     */
    public enum Orientation {
        TOP, BOTTOM
    }

    protected char[] samples;
    private double playPosition;
    private double tempoRate = 1.0;
    private Orientation orientation = Orientation.TOP;
    private final Paint wavePaint;

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint = new Paint();
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(Color.WHITE);
    }

    /**
     * postInvalidate, as the data may come from the engine's thread.
     */
    public void setWaveData(char[] samples) {
        this.samples = samples;
        postInvalidate();
    }

    public boolean isWaveReady() {
        return samples != null;
    }

    /**
     * Columns drawn per second of track time.
     */
    public double getFps() {
        return FPS;
    }

    public void setPlayPosition(double ms) {
        playPosition = ms;
        invalidate();
    }

    public double getPlayPosition() {
        return playPosition;
    }

    public void setWaveColor(int colorRes) {
        wavePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setWaveOrientation(Orientation orientation) {
        this.orientation = orientation;
        invalidate();
    }

    /**
     * Track time runs tempoRate times as fast as real time (1.0 = normal speed). The drawing is
     * squeezed by that factor around the centre, so the wave scrolls past at FPS pixels per real
     * second whatever the tempo, and the beats of a faster track come closer together.
     */
    public void setTempoRate(double tempoRate) {
        this.tempoRate = tempoRate;
        invalidate();
    }

    /**
     * Drops the wave data and puts the play position back to 0.
     */
    public void reset() {
        samples = null;
        playPosition = 0;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = canvas.save();
        canvas.scale((float) (1 / tempoRate), 1, getWidth() / 2f, 0);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Draws the sample as column x, mirrored about line y: it reaches value / MAX_SAMPLE of the way
     * from y to the bottom edge, and as far above y. With y in the middle the wave is symmetric;
     * with y = 0 only the part below the top edge shows. Orientation BOTTOM flips the column
     * upside down, so a wave drawn from y = 0 grows from the bottom edge.
     */
    protected void drawSample(Canvas canvas, int x, int y, char value) {
        int height = getMeasuredHeight();
        float extent = value * (float) (height - y) / MAX_SAMPLE;
        float top = y - extent, bottom = y + extent;
        if (orientation == Orientation.BOTTOM) {
            float flippedTop = height - bottom;
            bottom = height - top;
            top = flippedTop;
        }
        canvas.drawRect(x, top, x + 1, bottom, wavePaint);
    }
}
