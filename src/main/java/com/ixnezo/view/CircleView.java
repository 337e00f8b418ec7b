/*
 * Draws an image view as a filled disc inside a thin ring, both centred in the view. onMeasure
 * derives the radius from the padded width and height, and onDraw paints the stroke ring and then
 * the fill from that radius, without calling the ImageView drawing. The scale type is fixed to
 * CENTER_CROP, and setBorderColor changes only the fill colour.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleView extends ImageView {

    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

    private final Paint mBackPaint = new Paint();

    private final Paint mStrokePaint = new Paint();

    private int mBackColor = DEFAULT_BORDER_COLOR;

    private int strokeWith = 4;

    /**
     * Half of the smaller padded side. For example, a 100 by 100 view without padding gives 50, so
     * the ring is drawn at radius 48 and the fill at 46.
     */
    private float mDrawableRadius;

    private boolean mSetupPending;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The super call is needed because this class's setScaleType override stores nothing.
        super.setScaleType(SCALE_TYPE);
        if (mSetupPending) {
            mSetupPending = false;
        }
        mBackPaint.setAntiAlias(true);
        mBackPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeWith);

        mStrokePaint.setColor(0x1a000000);

    }

    /**
     * Returns the spec size for EXACTLY and AT_MOST and 0 for UNSPECIFIED.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (specModel) {
            case MeasureSpec.EXACTLY: //= 1 << 30; match_parent 精确值结果
                result = specSize;
                break;
            case MeasureSpec.AT_MOST: //注意：wrap_content在这种模式下需要修改，这里还是使用的是精确值
                result = specSize;
                break;
        }

        return result;

    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Insetting by half the 4 pixel stroke keeps the whole ring inside the radius.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mDrawableRadius - strokeWith / 2, mStrokePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mDrawableRadius - strokeWith, mBackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int drawViewSize = measureWidth(widthMeasureSpec);
        int drawViewSize2 = getMeasuredHeight();
        // The width spec value is used horizontally and the measured height vertically, as a list
        // row's wrap_content height spec is UNSPECIFIED. Padding reduces the radius. An
        // UNSPECIFIED width spec gives a size of 0.
        mDrawableRadius = Math.min(drawViewSize - getPaddingLeft() - getPaddingRight(), drawViewSize2 - getPaddingTop() - getPaddingBottom()) / 2;
    }

    /**
     * Unchanged colours return early without a redraw.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == mBackColor) {
            return;
        }

        mBackColor = borderColor;
        mBackPaint.setColor(mBackColor);
        invalidate();
    }

    /**
     * Any other type throws, and CENTER_CROP is accepted but not stored again.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
