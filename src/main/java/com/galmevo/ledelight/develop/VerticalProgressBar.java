package com.galmevo.ledelight.develop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar (brightness, speed) that fills from the bottom; dragging sets the progress from
 * 0 to the maximum.
 */
public class VerticalProgressBar extends View {

    public interface OnProgressChangeListener {
        void progressChangeListener(int progress, boolean fromUser);
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;
    private OnProgressChangeListener mListener;

    public VerticalProgressBar(Context context) {
        this(context, null);
    }

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(0x33ffffff);
        mBarPaint.setColor(Color.WHITE);
    }

    public void setMaxProgress(int max) {
        mMax = max > 0 ? max : 1;
        if (mProgress > mMax)
            mProgress = mMax;
        invalidate();
    }

    /**
     * Sets the progress without telling the listener it was a drag.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float corner = w / 2f;
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, corner, corner, mBgPaint);
        float top = h - h * mProgress / mMax;
        mRect.set(0, top, w, h);
        canvas.drawRoundRect(mRect, corner, corner, mBarPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getHeight() == 0)
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float ratio = 1f - event.getY() / getHeight();
                setProgress(Math.round(ratio * mMax));
                if (mListener != null)
                    mListener.progressChangeListener(mProgress, true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
