/*
 * Draws a circle filled with a tall mirrored vertical gradient and a thin border ring inside it.
 * The gradient's vertical shift reflects progress within the min to max range. onMeasure squares
 * the view and sets its centre, radius and gradient offset, and setProgress recomputes the offset
 * and redraws. A posted Runnable advances a rotation angle and invalidates; startRotateAnim and
 * stopRotateAnim post and remove it.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.ixnezo.utils.MyUtils;

/**
 * Heating dial control panel
 */
public class HeatingShowPanel extends View {
    /**
     * At 0.5 degrees every 10 ms, a full turn takes 720 steps, about 7.2 s, before the 3000 ms
     * pause.
     */
    private final int POST_REFRESH_DELAY = 10;
    private final int POST_REFRESH_STOP_SPACE = 3000;
    private final float ROTATE_ANGLE_SPACE = 0.5f;
    private int maxProgress = 100;
    private int minProgress = 0;
    private int progress = 0;
    private Paint pathCirclePaint;
    private Paint althCirclePaint;

    private TextPaint mTextPaint;
    private int endColor = 0xfffc3556;
    private int startColor = 0xffffff7f;
    private int strokeWidth = 4;

    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mViewSize = 0;
    private int mViewRadius = 0;
    private int mCenterX = 0;
    private int mCenterY = 0;
    private double mOffestY = 0;

    private String unit = "";

    private Paint mAnimPaint;
    private Paint mAnimHeaderPaint;
    private int mAnimRaius;
    private int mAnimStrokeHeaderRadius = 2;
    private float mRoundAngle = 0;
    private Interpolator mInterpolator;
    /**
     * The Runnable reposts itself, so it keeps running until stopRotateAnim removes it.
     */
    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            invalidate();
            // After reaching 360 degrees the angle resets to 0 and the next step waits 3000 ms
            // instead of 10 ms.
            if (mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_STOP_SPACE);
                mRoundAngle = 0;
            } else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    public HeatingShowPanel(Context context) {
        this(context, null);
    }

    public HeatingShowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void drawRoundAnim(Canvas canvas) {
        float roundAngel = mRoundAngle;
        // The angle becomes a fraction of a turn for the interpolator and is scaled back to
        // degrees; for example, 180 enters as 0.5. The header dot at (0, -radius) then follows the
        // rotated circle.
        roundAngel = mInterpolator.getInterpolation(roundAngel / 360) * 360;
        canvas.save();
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        canvas.rotate(roundAngel);
        canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
        canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs) {
        pathCirclePaint = new Paint();
        pathCirclePaint.setAntiAlias(true);
        pathCirclePaint.setStyle(Paint.Style.FILL);
        althCirclePaint = new Paint();
        althCirclePaint.setAntiAlias(true);
        althCirclePaint.setStyle(Paint.Style.STROKE);
        // Converts 3 dp to pixels, replacing the field's default of 4.
        strokeWidth = MyUtils.dip2px(context, 3);
    }

    /**
     * Under AT_MOST the result is the available size, as in the default measurement.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        // Decode the measurement specifications.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // All three modes return the spec size, so under AT_MOST the view fills the available
        // space.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                result = specSize;
                break;
        }
        return result;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs from endColor to startColor over ten view sizes and mirrors beyond
        // that range. For a size of 300 over a range of 100, progress 100 gives an offset of 150,
        // so the centre is endColor. Progress 0 gives an offset of 2850, which puts the centre
        // 2700 of 3000 pixels along, near startColor.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, mViewSize * 10, endColor, startColor, Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        matrix.preTranslate(0, (float) mOffestY);
        linearGradient.setLocalMatrix(matrix);
        pathCirclePaint.setShader(linearGradient);
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius, pathCirclePaint);
        // 绘制边框
        althCirclePaint.setColor(0x195B0116);
        althCirclePaint.setStrokeWidth(strokeWidth);
        // Pulling the radius in by half the stroke keeps the whole ring inside the view bounds.
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius - strokeWidth / 2, althCirclePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = measureSize(widthMeasureSpec);
        mViewHeight = measureSize(heightMeasureSpec);
        // A zero dimension falls back to the default measurement and leaves the size, centre and
        // offset fields unchanged.
        if (mViewWidth == 0 || mViewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The view is made square using the smaller side, and the circle is centred in that
        // square.
        mViewSize = Math.min(mViewWidth, mViewHeight);
        setMeasuredDimension(mViewSize, mViewSize);
        mCenterX = mViewSize / 2;
        mCenterY = mViewSize / 2;
        mViewRadius = mViewSize / 2;
        mOffestY = (double) (mViewSize * 9 / (maxProgress - minProgress)) * (maxProgress - progress) + mViewRadius;
    }

    /**
     * Only rewinds the angle; it neither posts nor removes the Runnable.
     */
    public void resetRotateAnim() {
        mRoundAngle = 0;
    }

    /**
     * Colour and range setters do not invalidate the view; they take effect on the next draw, and
     * a range change updates the offset only at the next setProgress or measure.
     */
    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The integer division happens before the cast, so the step per unit is truncated. For
        // example, size 300 over range 100 gives 27 per unit; at progress 40 the offset is 27 × 60
        // + 150 = 1770. When max equals min this divides by zero. Before the first measure the
        // size is 0, so onMeasure computes the offset again.
        mOffestY = (double) (mViewSize * 9 / (maxProgress - minProgress)) * (maxProgress - progress) + mViewRadius;
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void startRotateAnim() {
        // Removing any pending post first keeps at most one animation Runnable queued.
        stopRotateAnim();
        postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }

    public void stopRotateAnim() {
        removeCallbacks(mRoundAnimRunnable);
    }
}
