/*
 * Draws a circular progress ring over a Button and can drive it as a countdown in seconds. The
 * ring is a ProgressBarDrawable built lazily in drawProgress from the current height, padding,
 * stroke and colours. Setters that change those values null it, so the next draw rebuilds it.
 * Before every draw, setPbDrawableAngle turns currentProgress and maxProgress into a sweep and a
 * start angle. setTime prepares totalTimeM, maxProgress and currentProgress; startTimer then runs
 * a CountDownTimer that advances currentProgress on each tick and once more at finish, calling the
 * listeners along the way.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 自定义倒计时按钮
 * <ol>
 * <li>可设置倒计时时间（以分和秒为单位）</li>
 * <li>可设置倒计时按钮的进度条前景和背景及其宽度</li>
 * <li>可通过进度大小计算出进度条起始弧度点进一步实现居中功能</li>
 * <li>(-> 此处指手机屏幕坐标，不同于普通数学几何坐标)</li>
 *
 *
 */
public class CustomProgressButton extends Button{

    /**
     * 秒表响应接口定义
     * <ol>
     * <li>倒计时完成接口</li>
     * <li>倒计时剩余秒数接口</li>
     * <li>倒计时整分钟接口</li>
     *
     */
    public interface TimeOutListener{
        /**
         * Called from the timer's onFinish, after the last progress step.
         */
        public abstract void timeOutListener(CustomProgressButton cpb);
    };

    public interface TimeOverMinuteListener{
        /**
         * Called on every tick, with processInSec holding the whole seconds left.
         */
        public abstract void timeOverMinuteListener(CustomProgressButton cpb, int processInSec );
    }

    public interface TimeOverHourListener{
        /**
         * Called on ticks where the elapsed seconds are a multiple of 60, with processInHr set to
         * the remaining seconds / 60 + 1.
         */
        public abstract void timeOverHourListener(CustomProgressButton cpb, int processInHr );
    }

    /**
     * 自定义UI变量
     *
     * 变量：
     * <ol>
     * <li>进度条前景和背景色</li>
     * <li>倒计时秒数</li>
     * <li>进度条开始角度</li>
     *
     */
    //常量
    private static final int TIME_STROKE = 1000;
    /**
     * Android arc angles run clockwise from the three o'clock direction, so -90 starts the ring at
     * the top.
     */
    private static final int DEFAULT_START_ANGLE = -90;

    //变量
    private TimeOutListener timeOutListener = null;
    private TimeOverMinuteListener timeOverMinuteListener = null;
    private TimeOverHourListener timeOverHourListener = null;
    private int strokeFaceColor = 0xffe62420;
    private int strokeBackgroundColor = 0xffe0e0e0;
    private int strokeSize = 10;
    private int mPaddingProgress = 0;
    /**
     * A default scale of 1000 steps, until setTime replaces it with the countdown length in
     * seconds plus one.
     */
    private int maxProgress = TIME_STROKE;
    private int currentProgress = 0;
    /**
     * Countdown length in seconds plus one; it stays 0 until setTime, which would give startTimer
     * a zero-length timer.
     */
    private int totalTimeM;
    private CountDownTimer countDownTimer;
    /**
     * Read only by the normal style.
     */
    private int startAngle = DEFAULT_START_ANGLE; //进度条起始角度
    private ProgressStyle progressStyle = ProgressStyle.normal;
    /**
     * Each style other than normal centres the arc on one direction by starting half the sweep
     * before it; normal starts at startAngle and grows clockwise.
     */
    public static enum ProgressStyle {
        normal,
        topStart,
        rightStart,
        leftStart,
        bottomStart
    };

    public CustomProgressButton(Context context) {
        super(context);
        init(context, null);
    }

    public CustomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomProgressButton(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getStrokeBackgroundColor() {
        return strokeBackgroundColor;
    }

    public int getStrokeFaceColor() {
        return strokeFaceColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public int getmPaddingProgress() {
        return mPaddingProgress;
    }

    public void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawProgress(canvas);
    }

    /**
     * The geometry is fixed when the drawable is built, so it uses the size the button has at the
     * draw that builds it.
     */
    private void drawProgress(Canvas canvas) {
        if (pbDrawable == null) {
            initDrawable();
        }
        setPbDrawableAngle();

        pbDrawable.draw(canvas);
    }

    private void initDrawable() {
        // Centres a square of side height − 2 × padding horizontally. Example: width 300, height
        // 100 and padding 5 give left 105, top 5 and size 90.
        int left = (int) (getWidth() - getHeight()) / 2;
        //按钮内边框(此处规定进度条圆圈位于一个长宽一致大小的矩形边框内)
        int size = getHeight() - mPaddingProgress * 2;

        left += mPaddingProgress;
        int top = mPaddingProgress;

        pbDrawable = new ProgressBarDrawable(size, strokeSize,
                strokeFaceColor);
        pbDrawable.setSpaceColor(strokeBackgroundColor);
        // Zero-size bounds are enough, because draw uses only bounds.left and bounds.top as an
        // offset; the ring's size comes from mSize.
        pbDrawable.setBounds(left, top, left, top);
    }

    private void setPbDrawableAngle() {
        //每个最小进度对应的角度
        float angPerProg = 360.0f / maxProgress;
        //当前已经完成的进度对应的角度
        float angCurProg = currentProgress * angPerProg;

        // Example: maxProgress 91 and currentProgress 46 give a sweep of about 182°; topStart then
        // truncates −90 − 91 to −180, so the arc runs from about −180 to 2, centred near the top.
        int tmpStartAngle = startAngle;
        switch(progressStyle){
            case topStart:
                tmpStartAngle = (int)(-90f - angCurProg / 2);
                break;
            case rightStart:
                tmpStartAngle = (int)(0f - angCurProg / 2);
                break;
            case leftStart:
                //使进度弧以180度为中心对称
                tmpStartAngle = (int)(180f - angCurProg / 2);
                break;
            case bottomStart:
                tmpStartAngle = (int)(90f - angCurProg / 2);
                break;
            default:
                break;
        }

        // 设置进度条弧度与起始等信息
        pbDrawable.setSweepAngle(angCurProg);
        pbDrawable.setStartAngle(tmpStartAngle);
    }

    /**
     * 进度条绘制
     * <ul>
     * <li>自定义扩展Drawable</li>
     * <li>自定义相关常量的获取属性集</li>
     */
    private ProgressBarDrawable pbDrawable;

    /**
     * Strokes a full circle, then a progress arc, inside a square of side mSize placed at the
     * bounds' top-left corner.
     */
    public class ProgressBarDrawable extends Drawable {

        private Paint mPaint;
        private Path mPath;
        private Paint spacePaint;
        private Path spacePath;
        private RectF mRectF;
        private int spaceColor;
        private int mSize;
        private int mStrokeWidth;
        private int mStrokeColor;
        private float mSweepAngle;
        private float mStartAngle;

        public int getSize() {
            return mSize;
        }

        public ProgressBarDrawable(int size, int strokeWidth, int strokeColor) {
            mSize = size;
            mStrokeWidth = strokeWidth;
            mStrokeColor = strokeColor;
            mStartAngle = -90;
            mSweepAngle = 0;
        }

        @Override
        public void draw(Canvas canvas) {
            // The full ring is stroked first and the arc second, so the arc covers the ring where
            // they overlap.
            final Rect bounds = getBounds();

            if(spacePath == null){
                spacePath = new Path();
            }

            spacePath.reset();
            spacePath.addArc(getRect(), 0, 360);
            // Paths are built at the origin and then shifted to the bounds corner.
            spacePath.offset(bounds.left, bounds.top);
            canvas.drawPath(spacePath, createSpacePaint());

            if (mPath == null) {
                mPath = new Path();
            }
            mPath.reset();
            mPath.addArc(getRect(), mStartAngle, mSweepAngle);
            mPath.offset(bounds.left, bounds.top);
            canvas.drawPath(mPath, createPaint());
        }

        public void setSweepAngle(float sweepAngle) {
            mSweepAngle = sweepAngle;
        }

        public void setStartAngle(float startAngle) {
            mStartAngle = startAngle;
        }

        private RectF getRect() {
            if (mRectF == null) {
                int halfStrokeWidth = mStrokeWidth / 2;
                // Inset by half the stroke so the stroke stays inside the mSize square: size 90
                // and stroke 10 give 5 to 85.
                mRectF = new RectF(halfStrokeWidth, halfStrokeWidth,
                        getSize() - halfStrokeWidth, getSize()
                        - halfStrokeWidth);
            }
            return mRectF;
        }

        private Paint createPaint() {
            // Created once, so its colour is fixed at first draw; the arc uses spaceColor, which
            // initDrawable sets from strokeBackgroundColor.
            if (mPaint == null) {
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setColor(spaceColor);
            }

            return mPaint;
        }

        private Paint createSpacePaint() {
            // The full ring uses the constructor's colour, which initDrawable passes as
            // strokeFaceColor.
            if (spacePaint == null) {
                spacePaint = new Paint();
                spacePaint.setAntiAlias(true);
                spacePaint.setStyle(Paint.Style.STROKE);
                spacePaint.setStrokeWidth(mStrokeWidth);
                spacePaint.setColor(mStrokeColor);
            }

            return spacePaint;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 1;
        }

        public void setSpaceColor(int spaceColor) {
            this.spaceColor = spaceColor;
        }
    }

    public void swapBackgroundAndFaceColor(){
        int temp = strokeFaceColor;
        strokeFaceColor = strokeBackgroundColor;
        strokeBackgroundColor = temp;
        // Nulling pbDrawable makes the swap visible, because its paints keep the colours they were
        // created with.
        pbDrawable = null;
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        // The check uses the new progress value, so a value above maxProgress is ignored.
        if (currentProgress <= maxProgress) {
            this.currentProgress = currentProgress;
            invalidate();
        }
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        // maxProgress is stored even when currentProgress exceeds it; only the redraw is skipped.
        if (this.currentProgress <= this.maxProgress) {
            invalidate();
        }
    }

    public void setStrokeBackgroundColor(int strokeBackgroundColor) {
        this.strokeBackgroundColor = strokeBackgroundColor;
        pbDrawable = null;
        invalidate();
    }

    public void setStrokeFaceColor(int strokeFaceColor) {
        this.strokeFaceColor = strokeFaceColor;
        pbDrawable = null;
        invalidate();
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        pbDrawable = null;
        invalidate();
    }

    public void setProgressStyle( ProgressStyle pstyle ){
        if( pstyle != null ){
            progressStyle = pstyle;
        }
    }
    /**
     * 设置进度条起点(范围从 -180 ~ 180，超出范围则忽略)
     *
     * @param startAngle 进度条起始角度
     */
    public void setStartAngle(int startAngle){
        if( startAngle <= 180 && startAngle >= -180 ){
            this.startAngle = startAngle;
        }
    }

    public void setTime(int min, int sec){
        if( min < 0 || sec < 0){
            throw new IllegalArgumentException("need non-negative param" );
        }
        // Example: setTime(1, 30) gives totalTimeM and maxProgress of 91, with the ring starting
        // 1/91 full.
        totalTimeM = min * 60 + sec + 1;
        maxProgress = totalTimeM; // 倒数的秒数
        currentProgress = 1; // 当前的进度
    }

    public void setTimeOutLitener( TimeOutListener listener ){
        timeOutListener = listener;
    }

    public void setTimeOverHourListener(TimeOverHourListener listener){
        timeOverHourListener = listener;
    }

    public void setTimeOverMinuteListener( TimeOverMinuteListener listener ){
        timeOverMinuteListener = listener;
    }

    public void setmPaddingProgress(int mPaddingProgress) {
        this.mPaddingProgress = mPaddingProgress;
        pbDrawable = null;
        invalidate();
    }

    /**
     * 倒计时实现
     * <ol>
     * <li>时间通过setTime以min:sec格式传入</li>
     * <li>使用 [CountDownTimer] 定时器（总时间，响应时间） -> 以秒为单位倒计时</li>
     * <li>重载了计时结束和周期响应的方法</li>
     * <pre>
     * {@link #timeOutListener timeOutListener}
     * {@link #timeOverHourListener timeOverHourListener}
     * {@link #timeOverMinuteListener timeOverMinuteListener}
     * </pre>
     *
     */
    public void startTimer(){
        // Any running timer is stopped first; currentProgress is not reset, so setTime has to come
        // before a restart for the ring to start over.
        if( countDownTimer != null ){
            countDownTimer.cancel();
        }

        // totalTimeM seconds converted to milliseconds, with a tick each second.
        long totalTime = totalTimeM * 1000;
        long interval = 1000;

        countDownTimer = new CountDownTimer(totalTime, interval) {

            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated.
                int processInSec = (int)(millisUntilFinished / 1000); // 剩余秒数
                if( timeOverMinuteListener != null ){
                    timeOverMinuteListener.timeOverMinuteListener(CustomProgressButton.this, processInSec);
                }

                // Elapsed seconds are totalTimeM − processInSec: with totalTimeM 91, a tick with
                // 31 s left gives 60 elapsed, so the listener gets 31 / 60 + 1 = 1.
                if( timeOverHourListener != null && (totalTimeM - processInSec) % 60 == 0 ){
                    timeOverHourListener.timeOverHourListener(CustomProgressButton.this,
                            (processInSec / 60) + 1 );
                }

                // Each tick moves the ring by 360 / maxProgress degrees.
                currentProgress += 1;
                invalidate();
            }

            public void onFinish() {
                // One final step at finish, before the timeout listener runs.
                currentProgress += 1;
                invalidate();
                if( timeOutListener != null ){
                    timeOutListener.timeOutListener(CustomProgressButton.this);
                }
            }
        };
        countDownTimer.start();
    }
}
