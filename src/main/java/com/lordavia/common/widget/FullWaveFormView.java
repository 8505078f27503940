package com.lordavia.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valrinor.music.dj3d.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 显示全部波形的波形View
 */

public class FullWaveFormView extends WaveFormView {

    private Paint playheadPaint;
    private Paint playedPaint;
    private Paint textPaint;
    private int textY;
    private float scale;
    /**
     * Maps the marker label (time) to its position in milliseconds. Adding the same time again
     * replaces its position. Concurrent, as markers may change off the UI thread while onDraw
     * reads them.
     */
    private Map<Integer, Double> markers = new ConcurrentHashMap<Integer, Double>();
    private final float baseTextSize = 9.0f;


    public FullWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();
        playheadPaint = new Paint();
        playheadPaint.setAntiAlias(false);
        playheadPaint.setColor(resources.getColor(R.color.white));
        playedPaint = new Paint();
        playedPaint.setAntiAlias(false);
        playedPaint.setColor(resources.getColor(R.color.waveform_played_bg));

        scale = 1;
        // Label baseline in pixels. At scale 1 this is 9.
        textY = (int) (scale * baseTextSize);


        textPaint = new Paint();
        textPaint.setTextSize(baseTextSize * scale);
        textPaint.setAntiAlias(true);
        textPaint.setColor(resources.getColor(R.color.black));

    }

    public void setScale(float scale) {
        this.scale = scale;
        textY = (int) (this.scale * baseTextSize);

        // The size is cut to whole pixels here but not in the constructor, e.g. scale 1.5 gives 13
        // rather than 13.5.
        textPaint.setTextSize((int) (baseTextSize * scale));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without samples, one empty column is drawn per pixel of height as a placeholder.
        // Otherwise the samples are spread over the width, one column per pixel.
        int measuredHeight = getMeasuredHeight(), measuredWidth = samples == null ? measuredHeight : getMeasuredWidth();

        int halfHeight = measuredHeight / 2;

        for (int i = 0; i < measuredWidth; i++) {
            if (samples == null) {
                canvas.drawLine(i, 0, i, 0, playedPaint);
            } else {
                drawSample(canvas, i, halfHeight, loudestSample(i, measuredWidth));
            }
        }
        // Converts milliseconds to columns. With fps 50, 2000 ms is column 100.
        int playPos = (int) (getPlayPosition() * getFps() / 1000.0);
        canvas.drawRect(0, 0, playPos, getMeasuredHeight(), playedPaint);
        canvas.drawRect(playPos - 2, 0, playPos, getMeasuredHeight(), playheadPaint);

        for (Map.Entry<Integer, Double> marker : markers.entrySet()) {
            int time = marker.getKey();
            playPos = (int) (marker.getValue() * getFps() / 1000.0);
            canvas.drawRect(playPos - 2, 0, playPos, getMeasuredHeight(), playheadPaint);
            String sTime = String.valueOf(time);
            // The label background runs 10 pixels past the text width and 5 pixels below the
            // baseline. Marker 0 gets the bar but no text.
            canvas.drawRect(playPos, 0, (playPos + textPaint.measureText(sTime) + 10), textY + 5, playheadPaint);
            if (time != 0) {
                canvas.drawText(sTime, playPos + 5, textY, textPaint);
            }

        }
    }

    /**
     * Columns per second of track time, so that the whole track fills the view's width (FPS while
     * there is no wave or no width yet).
     */
    @Override
    public double getFps() {
        return samples == null || getWidth() == 0 ? FPS : getWidth() * (double) FPS / samples.length;
    }

    /**
     * The loudest of the samples that column x of the given number of columns covers (at least one).
     */
    private char loudestSample(int x, int columns) {
        int from = (int) ((long) x * samples.length / columns);
        int to = Math.max(from + 1, (int) ((long) (x + 1) * samples.length / columns));
        char loudest = 0;
        for (int i = from; i < to; i++) {
            loudest = (char) Math.max(loudest, samples[i]);
        }
        return loudest;
    }

    @Override
    public void reset() {
        super.reset();
        markers.clear();
    }

    public void addMarker(int time, double pos) {
        // postInvalidate lets markers be added or removed from a non-UI thread.
        markers.put(time, pos);
        postInvalidate();
    }

    public void removeMarker(int time) {
        markers.remove(time);
        postInvalidate();
    }
}
