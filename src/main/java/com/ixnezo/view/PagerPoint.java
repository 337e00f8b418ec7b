/*
 * Draws a row of round page-indicator dots, centred across the view's width, with its centre line
 * at a fraction of the view's height. The selected dot is filled with one colour, and every other
 * dot is a filled circle with a ring inside it. setTotalPointNum and setSelectedPoint change the
 * two counters onDraw reads, and both request a redraw. onDraw draws nothing until there are at
 * least two points.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;
import android.view.View;

public class PagerPoint extends View {

    private Paint mPaint;
    private Paint mStrokePaint;
    /**
     * Fraction of the view height where the dots' centre line sits; with 0.9 and a height of 50 px
     * the row is centred at y = 45.
     */
    private float positionY = 0.9F;
    private int selectedColor = 0xff0080ff;
    private int normalStrokeColor = 0xff808080;
    private int normalColor = 0xffFFFFFF;
    /**
     * Stroke, point and space sizes start in dp, and init scales them to pixels; pointSize is a
     * radius, so each dot is twice that wide.
     */
    private int strokeSize = 2;
    private int pointSize = 5;
    private int spaceSize = 5;
    private int pointNum = 0;
    private int curSelected = 0;

    public PagerPoint(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Math.round keeps whole pixels, e.g. at density 1.5 a stroke of 2 becomes 3 and a radius
        // of 5 becomes 8.
        strokeSize = Math.round(strokeSize * metrics.density);
        pointSize = Math.round(pointSize * metrics.density);
        spaceSize = Math.round(spaceSize * metrics.density);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Style.FILL_AND_STROKE);

        mPaint.setColor(selectedColor);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeSize);
        mStrokePaint.setColor(normalColor);
    }

    public float getPositionY() {
        return positionY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int wid = canvas.getWidth();
        int hgt = canvas.getHeight();
        if(wid == 0 || hgt == 0 || pointNum <= 1 || curSelected>=pointNum) {
            return;
        }
        canvas.save();
        // Moves the origin down to the dots' centre line, so drawPoints only has to handle x.
        canvas.translate(0, hgt*positionY);
        drawPoints(canvas,wid);
        canvas.restore();
    }


    private void drawPoints(Canvas canvas,int width) {
        // With 3 points, a radius of 5 and a space of 5: totalWidth = 30 + 10 = 40 and perStep =
        // 15, so in a 100 px view offsetX = 30 and the centres fall at 35, 50 and 65.
        int totalWidth = pointNum * pointSize *2 + (pointNum - 1) * spaceSize;
        int offsetX = (width - totalWidth)/2;
        int perStep = pointSize*2 + spaceSize;
        canvas.save();
        //将X轴偏移表示为到最左端的距离为每个小圆点的半径
        canvas.translate(offsetX+pointSize, 0);
        for(int i = 0;i<pointNum;i++){
            if(i != curSelected) {
                // The one paint draws both the fill and the ring, so its style, colour and width
                // are set again for each dot before it is used.
                mStrokePaint.setStyle(Style.FILL);
                mStrokePaint.setColor(normalColor);
                canvas.drawCircle(0, 0, pointSize , mStrokePaint);
                mStrokePaint.setStyle(Style.STROKE);
                mStrokePaint.setColor(normalStrokeColor);
                mStrokePaint.setStrokeWidth(strokeSize);
                // The stroke straddles the circle's path, so a radius of pointSize - strokeSize
                // keeps the ring inside the filled disc (radius 3 with width 2 covers 2 to 4
                // within 5).
                canvas.drawCircle(0, 0, pointSize - strokeSize, mStrokePaint);
            } else {
                //因为线条的宽度将从圆心向两圈均匀扩充，所以填充时避免这样的显示效果，使用Fill_AND_Stroke来填充
                mPaint.setColor(selectedColor);
                canvas.drawCircle(0, 0, pointSize, mPaint);
            }
            canvas.translate(perStep, 0);
        }
        canvas.restore();
    }

    /**
     * The setters take pixel values as given, with no density scaling, and don't request a redraw.
     */
    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
    }

    public void setPointSize(int pointSize) {
        this.pointSize = pointSize;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * An index outside 0..pointNum-1 is ignored with no redraw.
     */
    public void setSelectedPoint(int position) {
        if(position >=0 && position < pointNum) {
            this.curSelected = position;
            invalidate();
        }
    }

    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }


    /**
     * A negative total is ignored; if the selection falls off the end it resets to 0, e.g.
     * shrinking from 5 to 3 with dot 4 selected selects dot 0.
     */
    public void setTotalPointNum(int total) {
        if (total >= 0)
            this.pointNum = total;
        if(curSelected >=pointNum) {
            curSelected = 0;
        }
        invalidate();
    }

}
