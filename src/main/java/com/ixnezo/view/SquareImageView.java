/*
 * An ImageView that sizes itself as a square when both sides have fixed or unspecified limits, and
 * draws an optional text string over the image. initView reads the text, color, size and a
 * vertical offset scale from XML attributes into a shared TextPaint, and the setters update that
 * paint and call invalidate. onMeasure stores the side length in viewSize. onDraw uses it to
 * center the text horizontally and to place the baseline at a fraction of that side.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class SquareImageView extends ImageView {
    /**
     * Side length set by onMeasure; it stays 0 until the first measure pass.
     */
    private int viewSize;
    private TextPaint paint;
    private String drawString;
    private float txtHeightOffsetScale;
    private int txtSize;
    private int txtColor;
    /**
     * Pixel width of drawString at the current text size, which onDraw uses to center it; it is
     * recalculated whenever the text or its size changes.
     */
    private int txtWidth;

    public SquareImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    // 根据传入的限制大小计算实际测量大小（仅能作为正方形）
    private int measureSize(int measureSpec) {
        int mode = View.MeasureSpec.getMode(measureSpec);
        int size = View.MeasureSpec.getSize(measureSpec);
        // AT_MOST yields 0, which makes onMeasure fall back to normal measuring; for example
        // wrap_content under a 300 px parent gives AT_MOST 300, so 0.
        switch (mode) {
            case View.MeasureSpec.UNSPECIFIED: // 若不设限制或指定特定大小，即为实际大小
            case View.MeasureSpec.EXACTLY:
                break;
            default: // 其余情况（如AT_MOST），实际大小为0
                size = 0;
                break;
        }
        return size;
    }

    public String getDrawString() {
        return this.drawString;
    }

    public int getTxtColor() {
        return this.txtColor;
    }

    public float getTxtHeightOffsetScale() {
        return this.txtHeightOffsetScale;
    }

    public int getTxtSize() {
        // Besides returning the size, this re-applies txtSize to the paint and refreshes txtWidth.
        if (null != drawString) {
            paint.setTextSize(txtSize);
            this.txtWidth = (int)paint.measureText(drawString);
        }

        return this.txtSize;
    }

    public void initView(Context context, AttributeSet attrs) {
        // Without attributes, as with the code-only constructor, every text field keeps its Java
        // default: null text, size 0, color 0 and offset scale 0.
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareImageView);
            this.drawString = a.getString(R.styleable.SquareImageView_drawText);
            this.txtColor = a.getColor(R.styleable.SquareImageView_txtColor, 0);
            // The fallback of 14 is taken as raw pixels and is not scaled by density.
            this.txtSize = a.getDimensionPixelSize(R.styleable.SquareImageView_txtSize, 14);
            this.txtHeightOffsetScale = a.getFloat(R.styleable.SquareImageView_txtHeightOffsetScale, 0.6f);
            a.recycle();
        }

        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(txtSize);
        paint.setColor(txtColor);
        if (null != drawString) {
            this.txtWidth = (int)paint.measureText(drawString);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != drawString && drawString.length() > 0) {
            // viewSize is the square side, or the smaller measured side when onMeasure measured
            // normally. For viewSize=100, txtWidth=40: x=30.
            canvas.drawText(drawString, (viewSize - txtWidth) / 2, viewSize * txtHeightOffsetScale, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(widthMeasureSpec);// 获取限制宽度
        int heightSize = measureSize(heightMeasureSpec);// 获取限制高度

        // 宽度或高度为0进行正常测量
        if (widthSize == 0 || heightSize == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            viewSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        } else {
            // 非0即选取最小的（较宽较高为填充）为实际大小
            int size = Math.min(widthSize, heightSize);
            setMeasuredDimension(size, size);
            viewSize = size;
        }
    }

    public void setDrawString(String drawString) {
        this.drawString = drawString;
        // A null string only stops drawing; txtWidth keeps its old value, and onDraw does not read
        // it while the text is null.
        if (null != drawString) {
            paint.setTextSize(txtSize);
            this.txtWidth = (int)paint.measureText(drawString);
        }
        invalidate();
    }

    public void setTxtColor(int txtColor) {
        this.txtColor = txtColor;
        paint.setColor(txtColor);
        invalidate();
    }

    public void setTxtHeightOffsetScale(float txtHeightOffsetScale) {
        // Only a redraw is needed, because the scale is applied in onDraw and the size is not
        // measured again.
        this.txtHeightOffsetScale = txtHeightOffsetScale;
        invalidate();
    }

    public void setTxtSize(int txtSize) {
        this.txtSize = txtSize;
        paint.setTextSize(txtSize);
        if (null != drawString) {
            this.txtWidth = (int)paint.measureText(drawString);
        }
        invalidate();
    }

}
