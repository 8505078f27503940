/*
 * Draws a scrolling waveform that keeps the play position at the centre column. Column i shows
 * sample i + playPos - width/2, so the wave scrolls past as playback advances. Columns before the
 * track's start get a zero-length placeholder line, and drawing stops at the first column past the
 * last sample. initData stores the first beat time and the beat spacing in ms and hands the
 * overview buffer to WaveFormView as the samples. onDraw converts the beat values to columns with
 * getFps() and draws a beat line wherever a beat boundary falls.
 */
package com.lordavia.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.valrinor.music.dj3d.R;
import com.lordavia.lib.core.AppLog;

public class RollWaveFormView extends WaveFormView {
    private Paint linePaint;
    protected int[] waveData = null;
    private char[] labelChars = null;
    private int pendingIndex = 0;
    /**
     * Kept in milliseconds and converted to columns on every draw, so a change in fps moves the
     * beat grid along with the wave.
     */
    private float firstBeatMs, beatIntervalMs;
    private Paint peakPaint;


    public RollWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources resources = getResources();

        linePaint = new Paint();
        linePaint.setAntiAlias(false);
        linePaint.setColor(resources.getColor(R.color.white));

        peakPaint = new Paint();
        peakPaint.setAntiAlias(false);
        peakPaint.setColor(resources.getColor(android.R.color.holo_red_dark));
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth(), measuredHeight = getMeasuredHeight(), measuredCount = samples != null ? samples.length
                : measuredWidth;

        // Beat offset, beat spacing and play position are all converted from ms to columns with
        // the same fps. Offset and spacing keep their fractions, so the beats don't drift.
        double beatOffset = firstBeatMs * getFps() / 1000.0, beatInterval = beatIntervalMs * getFps() / 1000.0;
        // Play position in columns. For example, at 500 ms and an fps of 100 it lands on column
        // 50.
        int playPos = (int) (getPlayPosition() * getFps() / 1000.0);

        for (int i = 0; i < measuredWidth; i++) {
            // Example: at width 400 and playPos 1000, column 0 shows sample 800 and column 200
            // shows sample 1000.
            if (i + playPos - measuredWidth / 2 >= measuredCount) {
                break;
            } else if (samples == null || (i + playPos < measuredWidth / 2)) {
                canvas.drawLine(i, 0, i, 0, linePaint);
            } else {
                // A beat line is drawn in each column that a beat falls in, every beatInterval
                // columns counted from beatOffset.
                if (Math.floor((i + playPos - measuredWidth / 2 - beatOffset) / beatInterval)
                        != Math.floor((i + playPos - measuredWidth / 2 - 1 - beatOffset) / beatInterval)) {
                    // The beat line is a 2-pixel bar ending at column i+1, running the full
                    // height.
                    canvas.drawRect(i - 1, 0, i + 1, measuredHeight, linePaint);
                }
                drawSample(canvas, i, 0,
                        samples[i + playPos - measuredWidth / 2]);
            }
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it here.
     */
    public void setPeakWaveColor(int color) {
        peakPaint.setColor(getResources().getColor(color));
    }

    @Override
    public void reset() {
        super.reset();
        waveData = null;
    }

    public void initData(char[] rmsTrackBuffer, char[] overviewBuffer, float firstBeatMs, double bpm) {
        this.firstBeatMs = firstBeatMs;
        // Milliseconds per beat: 120 BPM gives 60000 / 120 = 500 ms.
        beatIntervalMs = (float) (60000d / bpm);
        // The overview buffer becomes the samples that onDraw indexes.
        super.setWaveData(overviewBuffer);
        AppLog.debug("initData- " + this + "  bpMs:" + beatIntervalMs);
    }
}
