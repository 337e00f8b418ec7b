/*
 * A TextView that paints a stroked ring centred on itself, after the TextView's own drawing, so
 * the ring lies over the text. init sets up the anti-aliased stroke paint with the default colour
 * and a 4 dp width. onSizeChanged turns the new width into the radius, onDraw uses that radius,
 * and setRingColor swaps the paint colour.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class RingTextView extends TextView {


    /**
     * 默认圈线宽
     */
    private static final int DEF_RING_WIDTH = 4;

    /**
     * 圈圈画笔
     */
    private Paint mRingPaint;

    /**
     * 圈圈半径
     */
    private int mRingRadius;

    /**
     * 圈圈颜色
     */
    private int mRingColor;

    /**
     * 圈圈宽
     */
    private int mRingWidth;

    public RingTextView(Context context) {
        this(context, null);
    }

    public RingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mRingColor = getResources().getColor(R.color.black_15);
        mRingWidth = ScreenUtil.dp2px(context, DEF_RING_WIDTH);
        // 圈圈画笔
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(mRingColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 以视图中心为圆心绘制圈圈
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRingRadius, mRingPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Half the stroke width is subtracted because the stroke straddles the radius. For
        // example, a 60 px wide view with a 6 px stroke gets radius 27, so the outer edge reaches
        // 30, exactly half the width.
        mRingRadius = w / 2 - mRingWidth / 2;
    }

    /**
     * 设置圈圈颜色
     */
    public void setRingColor(int color) {
        mRingColor = color;
        // No redraw is requested; the ring takes the new colour the next time the view draws.
        mRingPaint.setColor(mRingColor);
    }
}
