package com.drareno.drareno.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.drareno.drareno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the amplitudes it is given (0 to 1, a share of its height) as a waveform of vertical
 * lines, the newest on the right. Only as many as fit across the view are kept.
 */
public class VisualizerView extends View {

    private static final int LINE_WIDTH = 2;

    private final List<Float> mAmplitudes = new ArrayList<>();
    private final Paint mLinePaint = new Paint();

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(getResources().getColor(R.color.colorAccent));
        mLinePaint.setStrokeWidth(LINE_WIDTH);
    }

    /**
     * May be called from any thread.
     */
    public void addAmplitude(float amplitude) {
        synchronized (mAmplitudes) {
            mAmplitudes.add(amplitude);
            final int maxLines = Math.max(getWidth() / LINE_WIDTH, 1);
            while (getWidth() > 0 && mAmplitudes.size() > maxLines) {
                mAmplitudes.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final float middle = getHeight() / 2f;
        float x = getWidth();
        synchronized (mAmplitudes) {
            for (int i = mAmplitudes.size() - 1; i >= 0 && x >= 0; i--) {
                final float half = mAmplitudes.get(i) * getHeight() / 2f;
                canvas.drawLine(x, middle - half, x, middle + half, mLinePaint);
                x -= LINE_WIDTH;
            }
        }
    }
}
