/*
 * Draws a horizontal slider whose track and thumb are two GradientDrawables placed around the
 * view's centre, because onDraw translates the canvas there. onMeasure sizes both rectangles
 * through initRect. Touches are shifted into the same centred coordinates and move the thumb
 * through moveToPoint. callListener then turns the thumb centre into a progress value with
 * coor2Process, mirrors it and reports it. Progress is 0 at the left end and maxProcess at the
 * right. Until the first touch every draw places the thumb from currentProcess; after it, the
 * thumb stays where touches or setProcess put it.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomHorizontalSeekbar extends View{
    //定义常量
    private static final int MOVE_PROCESS_SPACE = 1;

    /**
     * 自定义SeekBar的进度变化接口
     * 
     */
    //进度回调接口
    public interface CustomSeekBarProcessListener{
        /**
         * Receives progress in the 0..maxProcess range, growing from left to right; both the
         * change and the finish listener use this interface.
         */
        public abstract void seekBarProcessListener(int process);
    }

    /**
     * 自定义的初始化
     */
    public CustomHorizontalSeekbar(Context context){
        super(context);
        initView(context);
    }

    public CustomHorizontalSeekbar(Context context, AttributeSet set){
        super(context, set);
        initView(context);
    }

    /**
     * 设置属性
     */
    //私有属性
  private boolean isEnable;
    /**
     * Set on the first touch and never cleared; while it is false, onDraw repositions the thumb
     * from currentProcess on every draw.
     */
    private boolean isClicked;
    /**
     * Fraction of the half width the track spans on each side of the centre; setOffset accepts 0.5
     * to 1.0. moveToPoint reads it directly, while the track rectangle picks it up only at the
     * next measure.
     */
    private float offset;
    private int maxProcess;
    private int currentProcess;
    private int themeColor;
    private int fbdColor;//disable color
    private int thumbRadius;
    private int thumbStroke;
    private int processSpace;
    private int processCorner;
    private CustomSeekBarProcessListener changeListener;
    private CustomSeekBarProcessListener changeFinishListener;
    private GradientDrawable thumbDrawable;
    private GradientDrawable processDrawable;
    /**
     * Thumb bounds in centred coordinates; only left and right change on moves, so the top and
     * bottom stay at ±thumbRadius.
     */
    private Rect tRc;
    private Rect proRc;
    //初始化默认属性
    private void initProperty(){
        isEnable = true;
        isClicked = false;
        offset = 0.85f;
        maxProcess = 100;
        currentProcess = 0;
        themeColor = 0xff28aae6;
        fbdColor = 0xffa0a0a0;
        thumbRadius = 45;
        thumbStroke = 5;
        processSpace = 20;
        processCorner = 36;
        changeListener = null;
        changeFinishListener = null;
    }
    //对外属性
    public void setBarColor(int color){
        // OR-ing in 0xff000000 forces the colour fully opaque; while the bar is disabled the
        // stroke uses fbdColor instead.
        themeColor = color | 0xff000000;
        thumbDrawable.setStroke(thumbStroke, isEnable ? themeColor : fbdColor);
        invalidate();
    }
    public void setBarFbdColor(int color){
        // Only stored; the thumb stroke picks it up the next time setSeekBarEnable changes state
        // or setBarColor runs.
        fbdColor = color;
    }
    public void setMaxProcess( int max ){
        // Non-positive values are ignored, which keeps the division by maxProcess in process2Coor
        // nonzero.
        if( max > 0 ){
            maxProcess = max;
        }
    }
    public int getProcess(){
        return currentProcess;
    }
    public void setOffset(float off){
        if( off >= 0.5f && off <= 1.0f ){
            offset = off;
        }
    }
    public void setProcess( int process ){
        if( !isPrepearToMove && process >= 0 && process <= maxProcess ){
            // Stored in the caller's orientation, as drags store it. Ignored while a drag on the
            // thumb is in progress or when out of range.
            currentProcess = process;
            // process2Coor works in the inverted orientation, so the value is mirrored here, as
            // onDraw's initPoint also does before the first touch.
            moveToPoint(process2Coor(maxProcess - currentProcess), 0 );
        }
    }
    public void setProcessChangeFinishListener(CustomSeekBarProcessListener listener){
        changeFinishListener = listener;
    }
    public void setProcessChangeListener(CustomSeekBarProcessListener listener){
        changeListener = listener;
    }
    public void setProcessCorner(int corner){
        processCorner = corner;
        // initRect later replaces this radius with half the view height at each measure.
        processDrawable.setCornerRadius(corner);
    }
    public void setProcessSpace(int space){
        // Takes effect at the next measure, when initRect rebuilds the track rectangle;
        // setThumbRadius works the same way for the thumb.
        processSpace = space;
    }
    public void setSeekBarEnable(boolean b){
        if( isEnable != b ){
            // onTouchEvent ignores touches while this is false.
            isEnable = b;
            thumbDrawable.setStroke(thumbStroke, isEnable ? themeColor: fbdColor);
            invalidate();
        }
    }
    public void setThumbRadius(int radius){
        thumbRadius = radius;
    }
    public void setThumbStroke(int stroke){
        thumbStroke = stroke;
        thumbDrawable.setStroke(stroke, themeColor);
    }

    //计算过程中的属性
    private boolean isPrepearToMove;
    /**
     * Half the measured width and height; touch points are shifted by these to match the centred
     * canvas. Both stay 0 until a measure with nonzero sizes.
     */
    private int halfW;
    private int halfH;
    /**
     * Builds both rectangles around (0, 0). With width 1000 and offset 0.85, halfW is 500 and the
     * track spans −425 to 425. A zero size leaves the previous rectangles unchanged.
     */
    private void initRect( int w, int h){
        if( w > 0 && h > 0 ){
            halfH = (int)(h * 0.5);
            halfW = (int)(w * 0.5);

            tRc.top = -thumbRadius;
            tRc.left = -thumbRadius;
            tRc.right = thumbRadius;
            tRc.bottom = thumbRadius;
            proRc.top = -processSpace;
            proRc.left = -(int)(halfW * offset);
            proRc.right = -proRc.left;
            proRc.bottom = processSpace;

            thumbDrawable.setBounds(tRc);
            processDrawable.setBounds(proRc);
            processDrawable.setCornerRadius(h/2);
        }
    }
    //初始化view
    private void initView(Context context){
        // Must run first, because the drawables below read thumbStroke, themeColor, thumbRadius
        // and processCorner.
        initProperty();

        thumbDrawable = new GradientDrawable();
        thumbDrawable.setStroke(thumbStroke, themeColor);
        thumbDrawable.setShape(GradientDrawable.OVAL);
        thumbDrawable.setSize(thumbRadius, thumbRadius);
        thumbDrawable.setColor(Color.WHITE);

        processDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0xff9a9a9a, 0xfff2f2f2});
        processDrawable.setShape(GradientDrawable.RECTANGLE);
        processDrawable.setCornerRadius(processCorner);

        tRc = new Rect();
        proRc = new Rect();
    }
    //获取边界大小
    private int measureSize(int measureSpec ){
        // All three modes return the spec's size; a result of 0 makes onMeasure fall back to the
        // default measurement.
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        // AT_MOST takes the given size, as the default measurement would.
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                result = size;
                break;
        }
        return result;
    }
    //判断点击点是否在滑块范围内
    private boolean clickOnThumb(int clickedX, int clickedY) {
        // Both the rectangle and the point are in centred coordinates.
        return tRc.contains(clickedX, clickedY);
    }
    //调到新位置
    private void moveToPoint(float x, float y){
        //滑动限制
        int limit = (int)(halfW * offset);
        // Clamps to the track ends: with a limit of 425, x = 600 becomes 425. y is never used, so
        // the thumb only moves horizontally.
        x = (x > limit) ? limit : ( (x < -limit) ? -limit : x);

        tRc.left = (int)x - thumbRadius;
        tRc.right = (int)(x + thumbRadius);
        thumbDrawable.setBounds(tRc);
        invalidate();
    }
    /**
     * Same placement as moveToPoint but without invalidate, because it runs inside onDraw;
     * mirroring currentProcess puts 0 at the left end.
     */
    private void initPoint(){
        float coor = process2Coor(maxProcess - currentProcess);

        int limit = (int)(halfW * offset);
        coor = (coor > limit) ? limit : ( (coor < -limit) ? -limit : coor);

        tRc.left = (int)coor - thumbRadius;
        tRc.right = (int)(coor + thumbRadius);
        thumbDrawable.setBounds(tRc);
    }
    //回调
    private void callListener( int coor, boolean isFinish ){
        // coor2Process counts from the right end, so subtracting from maxProcess makes the value
        // grow to the right. Example: halfW 500, offset 0.85 and a thumb centre at 212 give
        // round(213 × 100 / 850) = 25, reported as 75.
        int temp = maxProcess - coor2Process(coor);
        // A change smaller than one step is neither stored nor sent to changeListener.
        if( Math.abs(currentProcess - temp) >= MOVE_PROCESS_SPACE ){ // 改变量大于等于1
            currentProcess = temp;
            if( !isFinish && changeListener != null ){
                changeListener.seekBarProcessListener(currentProcess);
            }
        }
        // The finish listener fires on every release and gets the stored value, even when it did
        // not change.
        if( isFinish && changeFinishListener != null ){
            changeFinishListener.seekBarProcessListener(currentProcess);
        }
    }
    //坐标换进度
    protected int coor2Process( float coor ){
        //(offset*w - coor) * maxProcess / (2*offset*w)
        int res = (int)Math.round( (halfW * offset - coor) * maxProcess / (2 * halfW * offset));

        // The result is 0 at the right end (coor = limit) and maxProcess at the left end.
        return res;
    }
    //进度换坐标
    protected float process2Coor( int process){
        //(offset*w - p * (2*offset*w)/maxProcess)
        float x = halfW * offset * 2 * process / maxProcess;
        // Inverse of coor2Process: process 0 maps to +limit and maxProcess maps to −limit.
        return halfW * offset - x;
    }
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Moves the origin to the centre, so rectangles built around (0, 0) land in the middle of
        // the view.
        canvas.translate(canvas.getWidth()/2, canvas.getHeight()/2);
        processDrawable.draw(canvas);
        if(!isClicked ){
            initPoint();
        }
        thumbDrawable.draw(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureSize(widthMeasureSpec);
        int h = measureSize( heightMeasureSpec );

        // A zero size from either spec falls back to View's default measurement and skips
        // initRect.
        if( w == 0 || h == 0 ){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        initRect(w, h);
        setMeasuredDimension(w, h);
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        isClicked = true;
        if(isEnable){
            // Shifts the touch into centred coordinates so it can be compared with tRc.
            float cX = event.getX() - halfW;
            float cY = event.getY() - halfH;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press on the thumb starts a drag; a press elsewhere jumps the thumb there,
                    // but the value is stored only at release.
                    if (clickOnThumb((int) cX, (int) cY)) {
                        isPrepearToMove = true;
                    } else {
                        moveToPoint(cX, cY);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only drags that began on the thumb move it and report changes.
                    if (isPrepearToMove) {
                        moveToPoint(cX, cY);
                        callListener(tRc.centerX(), false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Every release stores and reports the thumb position, including after a tap
                    // that jumped it.
                    callListener(tRc.centerX(), true);
                    isPrepearToMove = false;
                    break;
            }
        }
        //不处理多点触控
        return true;
    }
}
