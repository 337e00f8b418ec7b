/*
 * Draws TextView text over an optional bullseye of three concentric circles tinted from mainColor.
 * When effecting is true, onDraw paints the circles, each one strokeSize smaller in radius than
 * the last, then lets TextView draw the text on top; otherwise only the text is drawn.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class CircleBgTextView extends TextView {

    private Paint ringPaint;
    private Paint circlePaint;
    private float scale;


    private boolean effecting=false;//是否需要绘制背景

    private int strokeSize=15;
    private int mainColor= Color.RED;


    public CircleBgTextView(Context context) {
        super(context);
        initData(context);
    }

    public CircleBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }


    private void initData(Context context) {
        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        ringPaint=new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        scale=context.getResources().getDisplayMetrics().density;
        // Converts the default of 15 dp to pixels once, for example 30 at density 2.
        strokeSize=(int)(strokeSize*scale);

        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
    }


    public int getMainColor() {
        return mainColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public boolean isEffecting() {
        return effecting;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!effecting){
            super.onDraw(canvas);
        }else{
            int width=canvas.getWidth();
            int height=canvas.getHeight();
            int centerX=width/2;
            int centerY=height/2;
            // A 200x120 canvas gives a radius of 60, so with strokeSize 15 the circles get radii
            // 45, 30 and 15.
            int radius=Math.min(centerX,centerY);
            canvas.save();
            canvas.translate(centerX,centerY);
            // Replaces mainColor's alpha with 0x55 here and 0x99 for the middle circle, so the
            // stacked layers darken toward the center.
            ringPaint.setColor((0x55<<24) | (mainColor & 0x00ffffff));
            canvas.drawCircle(0,0,radius-strokeSize,ringPaint);
            ringPaint.setColor((0x99<<24) | (mainColor & 0x00ffffff));
            canvas.drawCircle(0,0,radius-2*strokeSize,ringPaint);
            circlePaint.setColor(mainColor);
            canvas.drawCircle(0,0,radius-3*strokeSize,circlePaint);
            // Undoes the translation so the text is drawn in normal coordinates.
            canvas.restore();
            super.onDraw(canvas);
        }
    }

    public void setEffecting(boolean effecting) {
        this.effecting = effecting;
    }

    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Stored as pixels with no density scaling, and used from the next draw.
     */
    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }
}
