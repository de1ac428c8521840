/*
 * Stand-in for the audio visualizer library (BarVisualizer): written for this project from its
 * callers, not the library's code.
 */
package com.chibde.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Draws vertical bars from the waveform of an audio session, captured by
 * android.media.audiofx.Visualizer.
 */
public class BarVisualizer extends View {

    private static final String TAG = "BarVisualizer";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDensity = 50;
    @Nullable
    private Visualizer mVisualizer;
    @Nullable
    private byte[] mBytes;

    public BarVisualizer(Context context) {
        this(context, null);
    }

    public BarVisualizer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarVisualizer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * @param density the number of bars drawn across the width
     */
    public void setDensity(float density) {
        mDensity = Math.max(1, (int) density);
        invalidate();
    }

    /**
     * Starts waveform capture on the audio session. A host without visualizer support is logged
     * and leaves the view empty.
     */
    public void setPlayer(int audioSessionId) {
        release();
        try {
            Visualizer visualizer = new Visualizer(audioSessionId);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    mBytes = bytes;
                    postInvalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
            mVisualizer = visualizer;
        } catch (RuntimeException e) {
            Log.w(TAG, "No visualizer for audio session " + audioSessionId, e);
        }
    }

    public void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] bytes = mBytes;
        if (bytes == null || bytes.length == 0) return;

        float barWidth = (float) getWidth() / mDensity;
        int height = getHeight();
        for (int i = 0; i < mDensity; i++) {
            // Waveform samples are unsigned 8-bit values centred on 128.
            int sample = (bytes[i * bytes.length / mDensity] & 0xFF) - 128;
            float barHeight = Math.abs(sample) / 128f * height;
            float left = i * barWidth;
            canvas.drawRect(left + barWidth * 0.1f, height - barHeight,
                    left + barWidth * 0.9f, height, mPaint);
        }
    }
}
