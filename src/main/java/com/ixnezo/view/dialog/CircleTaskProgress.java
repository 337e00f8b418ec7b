/*
 * Draws a circular progress indicator: a thin white ring plus a white filled pie wedge that grows
 * clockwise from twelve o'clock, in proportion to progress out of 100. Its size comes either from
 * the three-argument constructor, which fixes width and height and sets isInit so measurement
 * ignores the parent's spec, or from onMeasure reading the MeasureSpecs. onMeasure then derives
 * radius and the oval used for the arc. setProgress only stores the value and invalidates, and
 * onDraw shifts the origin to the view centre before drawing both shapes.
 */
package com.ixnezo.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.MyUtils;

public class CircleTaskProgress extends View {

    private Paint mPaint;
    private RectF ovalRcF;
    private int radius;
    private int progress = 0;
    private int maxProgress = 100;
    /**
     * True only when the size was given to the constructor; onMeasure then keeps mViewWidth and
     * mViewHeight instead of recomputing them from the spec.
     */
    private boolean isInit = false;
    /**
     * 外部设置的宽度
     */
    private int mViewWidth;
    /**
     * 外部设置的高度
     */
    private int mViewHeight;

    public CircleTaskProgress(Context context) {
        super(context);
        init();
    }

    public CircleTaskProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleTaskProgress(Context context, int width, int height) {
        super(context);
        init();
        mViewWidth = width;
        mViewHeight = height;
        isInit = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Moving the origin to the centre lets the ring and the oval be drawn around (0,0); save
        // and restore keep this shift from affecting later drawing on the canvas.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        drawRound(canvas);
        drawProgress(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(!isInit){
            mViewWidth = measureWidth(widthMeasureSpec);
            mViewHeight = measureHeight(heightMeasureSpec);
        }
        setMeasuredDimension(mViewWidth, mViewHeight);
        // ovalRcF stays null until this runs with a positive width and height.
        initView(mViewWidth, mViewHeight);
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 初始化控件
     */
    private void initView(int width, int height) {
        if (width > 0 && height > 0) {
            // Radius is 90% of the larger side, then halved: 200x160 px gives (int)(200*0.9) =
            // 180, then 90, leaving a margin inside the view.
            radius = (int) (Math.max(width, height) * 0.9) / 2;
            ovalRcF = new RectF(-radius, -radius, radius, radius);
        }
    }

    /**
     * 初始化画笔
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 绘制圆环
     */
    private void drawRound(Canvas canvas) {
        // The shared paint is switched to stroke here and back to fill in drawProgress, so each
        // draw step sets the style it needs.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(MyUtils.dip2px(getContext(), 1));
        canvas.drawCircle(0, 0, radius, mPaint);
    }

    /**
     * 绘制当前进度
     */
    private void drawProgress(Canvas canvas) {
        if (progress != 0) {
            mPaint.setStyle(Paint.Style.FILL);
            // The sweep is computed in integer arithmetic before it becomes a float: progress 37
            // gives 37*360/100 = 133 degrees. The -90 start is the top, and useCenter true closes
            // the arc into a pie slice.
            canvas.drawArc(ovalRcF, -90f, progress * 360 / maxProgress, true, mPaint);
        }
    }

    private int measureWidth(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    private int measureHeight(int measureSpec) {
        return getMeasurement(measureSpec, 0);
    }

    /**
     * With preferred always 0 here, AT_MOST and UNSPECIFIED both yield 0, so only an EXACTLY spec
     * or the sizing constructor gives the view a drawable size.
     */
    private int getMeasurement(int measureSpec, int preferred) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int measurement = 0;

        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                // Fixed size in the class design. Use it.
                measurement = specSize;
                break;
            case MeasureSpec.AT_MOST:
                // Use as much as possible but do not excess.
                measurement = Math.min(preferred, specSize);
                break;
            default:
                // UNSPECIFIED: use the preferred size.
                measurement = preferred;
                break;
        }
        return measurement;
    }

}
