/*
 * A LinearLayout that paints a stroked ring centred on itself. Because a ViewGroup draws its
 * children after onDraw, the ring sits beneath the children. All three constructors lead to init,
 * which builds the anti-aliased stroke paint from the default colour and width and turns drawing
 * on. onSizeChanged turns the new width into the radius, onDraw paints the ring with it, and
 * setRingColor changes the paint colour.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class RingLayout extends LinearLayout {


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

    public RingLayout(Context context) {
        this(context, null);
    }

    public RingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // A ViewGroup skips onDraw by default, so without clearing this flag the ring would never
        // be painted.
        setWillNotDraw(false);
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
        // The stroke straddles the radius, so half its width is taken off to keep the ring inside
        // the view. For example, a 100 px width and an 8 px stroke give radius 46, and the ring
        // spans 42 to 50. Only the width is used, not the height.
        mRingRadius = w / 2 - mRingWidth / 2;
    }

    /**
     * 设置圈圈颜色
     */
    public void setRingColor(int color) {
        mRingColor = color;
        // Only the paint changes here; the ring shows the new colour at the view's next redraw.
        mRingPaint.setColor(mRingColor);
    }
}
