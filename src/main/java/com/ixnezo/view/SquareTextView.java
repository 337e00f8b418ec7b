/*
 * A TextView that measures itself as a square. It takes the smaller offered side, or the larger
 * one when the smaller is 0, and passes the superclass that size as an exact spec for both width
 * and height.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SquareTextView extends TextView {

    public SquareTextView(Context context) {
        super(context);
        initView(context, null);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    // 根据传入的限制大小计算实际测量大小（仅能作为正方形）
    private int measureSize(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        // All three MeasureSpec modes keep the offered size, so unlike SquareImageView an AT_MOST
        // limit is used directly.
        switch (mode) {
            case View.MeasureSpec.UNSPECIFIED: // 若不设限制或指定特定大小，即为实际大小
            case View.MeasureSpec.EXACTLY:
            case View.MeasureSpec.AT_MOST: // 有上限时，取上限大小
                break;
            default: // 其余情况，实际大小为0
                size = 0;
                break;
        }
        return size;
    }

    public void initView(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec);// 获取限制宽度
        int heightSize = measureSize(heightMeasureSpec);// 获取限制高度

        // 选取最小的非零值为实际大小
        int size = Math.min(widthSize, heightSize);
        // Example: width UNSPECIFIED with size 0 and height AT_MOST 200 give a minimum of 0, so
        // the side becomes 200.
        if (size == 0) size = Math.max(widthSize, heightSize);

        int widthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

        super.onMeasure(widthSpec, widthSpec);
    }
}
