/*
 * Stand-in for the CircleSeekBar library: written for this project from its callers,
 * not the library's code.
 */
package io.feeeei.circleseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar: a track around the view, a progress arc clockwise from the top and a thumb
 * at its end. Touching or dragging sets the value at the touched angle and tells the listener.
 */
public class CircleSeekBar extends View {

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final float mStrokeWidth;
    private int mMaxProcess = 100;
    private int mCurProcess = 0;
    @Nullable
    private OnSeekBarChangeListener mListener;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = 4 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(mStrokeWidth);
        mTrackPaint.setColor(0x55FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(0xFFFF4081);
        mThumbPaint.setColor(Color.WHITE);
    }

    public void setMaxProcess(int maxProcess) {
        mMaxProcess = Math.max(1, maxProcess);
        mCurProcess = Math.min(mCurProcess, mMaxProcess);
        invalidate();
    }

    public void setCurProcess(int curProcess) {
        mCurProcess = Math.max(0, Math.min(curProcess, mMaxProcess));
        invalidate();
    }

    public void setOnSeekBarChangeListener(@Nullable OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The thumb is twice the stroke wide, so the circle keeps that much room inside the view.
        float radius = Math.min(cx, cy) - mStrokeWidth;
        if (radius <= 0) return;

        mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mTrackPaint);
        float sweep = 360f * mCurProcess / mMaxProcess;
        canvas.drawArc(mArcBounds, -90f, sweep, false, mProgressPaint);

        double angle = Math.toRadians(sweep - 90f);
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)),
                cy + (float) (radius * Math.sin(angle)), mStrokeWidth, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling or sliding parents from taking the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // Degrees clockwise from the top, 0 to 360.
                double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
                        getHeight() / 2f - event.getY()));
                if (degrees < 0) degrees += 360;
                setCurProcess((int) Math.round(degrees / 360 * mMaxProcess));
                if (mListener != null) mListener.onChanged(this, mCurProcess);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSeekBarChangeListener {
        void onChanged(CircleSeekBar seekbar, int curValue);
    }
}
