/*
 * Draws a round water-sensor gauge: a gradient-filled inner disc, a thick ring with a sweep
 * gradient over a translucent shadow ring, and, when enabled, two moving sine-wave fills clipped
 * to the disc. The on/off status selects which row of the colour tables the two shaders use.
 * setWaveStatus starts or stops a self-reposting runnable that advances the wave phases, rebuilds
 * both wave paths and invalidates. Pixel sizes come from fixed dp values times density and
 * sizeScale. The first onDraw reads the measured size, may shrink the scale, and fixes the wave
 * geometry once in initWave.
 */
package com.galmevo.rf.watersensor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.rf.sc.IStatusChange;
import com.galmevo.rf.sc.IStatusView;

import java.lang.reflect.Method;

/**
 * 智能水浸检测仪模拟界面View
 */
public class WaterSensorView extends View implements IStatusView {
    ///////////////////////////////////////////////////////////////////////////
    // Base
    ///////////////////////////////////////////////////////////////////////////

    private static final String TAG = WaterSensorView.class.getSimpleName();
    /**
     * Status values are row indices into mInnerColors and mOuterColors: 0 selects the "on"
     * colours, 1 the "off" colours.
     */
    private static int S_STATUS_ON = 0;
    private static int S_STATUS_OFF = 1;
    private int mWidth;
    private int mHeight;
    // 实际绘制区域大小
    private int mDrawAreaSize = 88 * 3;
    // 外圈大小半径（限定范围大小）
    private int mCircleRadius = 85;
    // 外圈调节宽度值
    private int mStrokeSize = 20;
    // 阴影线宽
    private int mShadowWidth = 6;
    // 绘制开关按钮画笔的时候，在边缘增加的阈值
    private int mPointRadius = 2;
    // 缩放倍数，用于控件根据高度缩放
    private float sizeScale = 1;
    // 颜色
    private int mShadowColor = 0x20000000; //阴影颜色
    /**
     * One row per status; each row holds the start and end colours of the inner disc's vertical
     * gradient.
     */
    private int mInnerColors[][] = {
        {0xfffe0970, 0xffff5667},
        {0xff684fe9, 0xff4373fb},
    };    //内圆渐变颜色

    /**
     * One row per status; the three colours of a row are mirrored into six sweep stops by
     * buildOuterShader.
     */
    private int mOuterColors[][] = {
        {0xfffffe01, 0xfff2fc43,  0xffe3fa88},
        {0xff2aedff, 0xff9ff1c3, 0xfffff391},
    };    //外圈渐变渐变颜色

    private int mStatus = S_STATUS_OFF;
    private boolean mWaveEnable = false;
    private RectF rectF = new RectF();
    /**
     * Arc over the lower part of the ring bounds; it is the starting shape of both wave paths only
     * below API 19.
     */
    private Path mCutPath = new Path();



    /**
     * Fill radius of the disc (circle radius plus stroke); with density 1 and scale 1 this is 85 +
     * 20 = 105.
     */
    private int mDrawCircleRadius;
    /**
     * Centre-line radius of the ring. A stroke of mStrokeSize around it spans from
     * mDrawCircleRadius outward, for example 115 ± 10 gives 105 to 125.
     */
    private int mDrawOuterStrokeSize;

    //阴影画笔
    private Paint mShadowPaint;
    //外边框画笔
    private Paint mOuterPaint;
    //内部彩圈画笔
    private Paint mInnerPaint;
    /* 波浪动画 */

    // 波浪高度
    private static final int WAVE_HEIGHT_LARGE = 20;
    // 波长相对于控件宽度的倍数
    private static final float WAVE_LENGTH_MULTIPLE_LARGE = 0.5f;
    // 每次刷新时波浪的相位偏移量
    private static final float WAVE_HZ_NORMAL = 0.04f;
    /**
     * Radians of phase per pixel along x, 2π / mWaveLength.
     */
    private double omega;
    private int mWaveHeight;
    private float mWaveHz;
    private float mWaveLength;
    private float mWaveMultiple;
    // 波浪纵向偏移量，只在绘制时起作用
    private int mWaveOffset;
    // 绘制波浪的最大X坐标
    private float mMaxRight;
    /**
     * Wave phases in radians, advanced every frame by getWaveOffset.
     */
    private float mAboveOffset;
    private float mBlowOffset;
    private Paint mWavePaint;
    /**
     * Bounds of the wave fill in view coordinates, set once in initWave.
     */
    private int left;
    private int right;
    private int bottom;

    public WaterSensorView(Context context) {
        this(context, null);
    }

    public WaterSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 构建内圈颜色梯度
     *
     * @param status S_STATUS_ON或者S_STATUS_OFF
     * @return
     */
    /*
     * Build inner shader
     */
    private Shader buildInnerShader(int status) {
        int startColor = mInnerColors[status][0];
        int endColor = mInnerColors[status][1];
        // The gradient spans the disc from top to bottom in the centred coordinates used by
        // onDraw; CLAMP holds the end colours beyond that span.
        return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0,
                mCircleRadius + mStrokeSize,
                startColor, endColor, Shader.TileMode.CLAMP);

    }

    /**
     * 构建外圈颜色梯度
     *
     * @param status
     * @return
     */
    private Shader buildOuterShader(int status) {
        int startColor = mOuterColors[status][0];
        int midColor = mOuterColors[status][1];
        int lastColor = mOuterColors[status][2];

        // The colours are mirrored so the sweep has the same colour on both sides of its 360°→0°
        // seam; null positions space the six stops evenly.
        int[] mColors = {startColor, midColor, lastColor, lastColor, midColor, startColor};
        Shader outerShader = new SweepGradient(0, 0,//扫描渐变
                mColors,
                null);
        Matrix matrix = new Matrix();
        // A sweep starts at 3 o'clock, so rotating by -90° moves the start to 12 o'clock. The two
        // lastColor stops at 0.4 and 0.6 then sit either side of the bottom.
        matrix.postRotate(-90, 0, 0);
        outerShader.setLocalMatrix(matrix);

        return outerShader;
    }

    /* Clip path compat API */
    private boolean needCompatClipPathApi() {
        // Below API 19 each wave path starts from mCutPath and is closed; otherwise it runs from
        // the bottom-left to the bottom-right corner.
        return Build.VERSION.SDK_INT < 19;
    }

    /* 波浪采样点的X间距 */
    private float X_SPACE = 20F;


    /* 核心绘制 */
    private Path mAboveWavePath = new Path(); // 波浪上边部分path
    private Path mBlowWavePath = new Path(); // 波浪下边部分pat
    private Path mCirclePath = new Path();
    final double PI2 = 2 * Math.PI;
    private Paint mAboveWavePaint = new Paint();
    private Paint mBlowWavePaint = new Paint();
    private int mAboveWaveColor = 0xff5bd6ff;
    private int mBlowWaveColor = 0xff2fb8ff;
    /* 画笔 */
    private int mWaveStrokeSize = 10;
    /* 刷新服务 */
    private RefreshWaveRunnable mRefreshWaveRun;

    // 刷新间隔(ms)
    private final int POST_REFRESH_DELAY = 8;

    /**
     * 计算画笔的路径
     */
    private void calculatePath() {
        // Paths only accumulate segments, so they are cleared before each rebuild.
        mAboveWavePath.reset();
        mBlowWavePath.reset();
        // Advancing the phases here is what makes the waves move from frame to frame.
        getWaveOffset();
        float y, y1 = 0.0F;

        if (needCompatClipPathApi()) {
            mAboveWavePath.addPath(mCutPath);
        } else {
            // Starting at the bottom-left corner and ending at the bottom-right one makes the fill
            // cover everything below the wave line.
            mAboveWavePath.moveTo(left, bottom);
        }
        // mMaxRight is one X_SPACE beyond the width, so the last sample lies past the right edge.
        for (float x = 0; x <= mMaxRight; x += X_SPACE) {
            // The y value ranges from offset+stroke up to offset+stroke+2h. With h=20, stroke 10
            // and offset 342 it swings between 352 and 392, where a larger y is lower on screen.
            y = (float) (mWaveHeight * Math.sin(omega * x + mAboveOffset) + mWaveHeight) + mWaveStrokeSize + mWaveOffset;
            mAboveWavePath.lineTo(x, y);
        }

        if (needCompatClipPathApi()) {
            mAboveWavePath.close();
            mBlowWavePath.addPath(mCutPath);
        } else {
            mAboveWavePath.lineTo(right, bottom);
            mBlowWavePath.moveTo(left, bottom);
        }
        // Same curve with the lower wave's own phase.
        for (float x1 = 0; x1 <= mMaxRight; x1 += X_SPACE) {
            y1 = (float) (mWaveHeight * Math.sin(omega * x1 + mBlowOffset) + mWaveHeight) + mWaveStrokeSize + mWaveOffset;
            mBlowWavePath.lineTo(x1, y1);
        }

        if (needCompatClipPathApi()) {
            mBlowWavePath.close();
        } else {
            mBlowWavePath.lineTo(right, bottom);
        }
    }

    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
    }

    private void drawOuterStroke(Canvas canvas) {
        //画阴影
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
        //画外圈
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    private void drawWaterWave(Canvas canvas) {
        if (!mWaveEnable) {
            return;
        }
        canvas.save();
        // Undoes the centring translate from onDraw, because the wave paths and mCirclePath are in
        // view coordinates.
        canvas.translate(-mWidth / 2, -mHeight / 2);
        // Restricts both waves to the inner disc.
        canvas.clipPath(mCirclePath);

        // A white outline is drawn first and the fill over it covers its inner half, leaving a
        // white edge along the crest. The lower wave is drawn before the upper one, so the upper
        // wave lies on top.
        mBlowWavePaint.setStyle(Paint.Style.STROKE);
        mBlowWavePaint.setColor(0xffffffff);
        canvas.drawPath(mBlowWavePath, mBlowWavePaint);
        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mBlowWavePath, mBlowWavePaint);

        mAboveWavePaint.setStyle(Paint.Style.STROKE);
        mAboveWavePaint.setColor(0xffffffff);
        canvas.drawPath(mAboveWavePath, mAboveWavePaint);
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mAboveWavePath, mAboveWavePaint);
        canvas.restore();
    }

    // 首次加载处理
    private void initIfNecessary() {
        // Measured size is 0 before layout, so this repeats on each draw until both sides are
        // known.
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mDrawAreaSize > mHeight) { // 控件太小，需要调整比例
                // For example, with mDrawAreaSize 528, mHeight 400 and mPointRadius 4, the scale
                // is 396/528 = 0.75 and every size is rebuilt at 0.75× density. This replaces any
                // 0.8 set in init.
                sizeScale = (float) (mHeight - mPointRadius) / (mDrawAreaSize * 1.0f);
                initOrRefreshSize();
            }
            // Must come after any rescale, since it uses the final radii.
            initWave();
            Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight
                    + ", mDrawAreaSize=" + mDrawAreaSize);
        }
    }

    // 初始化或刷新View大小尺寸
    private void initOrRefreshSize() {
        // 缩放后再四舍五入
        float density = getResources().getDisplayMetrics().density * sizeScale;
        // Base dp values are multiplied by density·sizeScale and then rounded.
        mDrawAreaSize = Math.round(88 * 3 * density);
        mCircleRadius = Math.round(85 * density);
        mStrokeSize = Math.round(20 * density);
        mShadowWidth = Math.round(6 * density);
        mPointRadius = Math.round(2 * density);

        mWaveStrokeSize = Math.round(5 * density);

        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        // Integer division: a stroke of 25 adds 37, not 37.5.
        mDrawOuterStrokeSize = mCircleRadius + 3 * mStrokeSize / 2;

        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);

        // 刷新渐变
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    //init wave相关属性
    private void initWave() {
        // Runs only once, because mWaveLength stays non-zero afterwards; later size changes do not
        // rebuild the wave geometry.
        if (mWaveLength == 0 && mWidth != 0) {
            // A multiple of 0.5 gives two full wave periods across the view width.
            mWaveLength = mWidth * mWaveMultiple;
            left = 0;
            right = mWidth;
            bottom = mHeight;

            mWaveOffset = mHeight / 2 + mCircleRadius / 4; // 波浪默认位于圆心下方1/4半径处
            mMaxRight = right + X_SPACE; //波浪绘制范围超出view的width
            omega = PI2 / mWaveLength; //根据波浪长度计算一个梯度omega

            // Square bounding the ring's centre line around the view centre.
            int mRectStart = mWidth / 2 - mDrawOuterStrokeSize;
            int mRectEnd = mHeight / 2 - mDrawOuterStrokeSize;
            rectF.set(mRectStart, mRectEnd,
                    mWidth / 2 + mDrawOuterStrokeSize, mHeight / 2 + mDrawOuterStrokeSize);
            // Canvas angles run clockwise from 3 o'clock, so 30° plus a 120° sweep covers the
            // bottom third of the circle.
            mCutPath.addArc(rectF, 30, 120);
            mCirclePath.addCircle(mWidth / 2, mHeight / 2, mDrawCircleRadius, Path.Direction.CCW);
        }
    }

    /**
     * 开启波浪
     */
    private void startWave() {
        // A single runnable is reused, and any pending post is removed first, so only one refresh
        // chain runs.
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    /**
     * 停止波浪
     */
    private void stopWave() {
        // Ends the chain; onDraw then skips the waves because mWaveEnable is false.
        if (mRefreshWaveRun != null) {
            removeCallbacks(mRefreshWaveRun);
        }
    }


    /**
     * 计算偏移，确定波浪往前进动
     */
    private void getWaveOffset() {
        if (mBlowOffset > Float.MAX_VALUE) {
            mBlowOffset = 0;
        } else {
            // Each frame the lower phase gains 0.04 rad and the upper gains 0.05 rad, so the two
            // crests slowly drift apart.
            mBlowOffset += mWaveHz;
        }
        if (mAboveOffset > Float.MAX_VALUE) {
            mAboveOffset = 0;
        } else {
            mAboveOffset += mWaveHz + 0.01f;
        }
    }

    private boolean hasSmartBar() {
        try {
            // 反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            // Any failure, such as a missing method or a failed invoke or cast, falls through to
            // the device-name check, where only "mx2" yields true.
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }
        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }

    private void init(Context context, AttributeSet attrs) {
        //针对不同尺寸的手机优化显示
        if (hasSmartBar()) {
            // The 0.8 scale is only applied if the first draw finds the view tall enough.
            sizeScale = 0.8f;
        }

        // Paints must exist before initOrRefreshSize, which sets their widths and shaders.
        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mWavePaint = new Paint();
        mShadowPaint = new Paint();
        //外圈阴影
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        //空心模式
        mShadowPaint.setStyle(Paint.Style.STROKE);

        //外圈环
        mOuterPaint.setAntiAlias(true);
        //空心模式
        mOuterPaint.setStyle(Paint.Style.STROKE);

        //内部圆
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);

        mWavePaint.setAntiAlias(true);
        initOrRefreshSize();
        initializeWaveSize();
        initializePainters();
    }


    public void initializePainters() {
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Paint.Style.FILL);
        mAboveWavePaint.setAntiAlias(true);

        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Paint.Style.FILL);
        mBlowWavePaint.setAntiAlias(true);
        // These widths come from the density-scaled size at construction; the later rescale in
        // initIfNecessary does not update them.
        mBlowWavePaint.setStrokeWidth(mWaveStrokeSize / 2);

        mAboveWavePaint.setStrokeWidth(mWaveStrokeSize);

    }

    /**
     * Initialize the size of the waves
     */
    public void initializeWaveSize() {
        mWaveMultiple = WAVE_LENGTH_MULTIPLE_LARGE;
        mWaveHeight = WAVE_HEIGHT_LARGE;
        mWaveHz = WAVE_HZ_NORMAL;
        // The lower wave starts 2 rad (20 × 0.1) ahead of the upper, so the waves differ from the
        // first frame.
        mBlowOffset = mWaveHeight * 0.1F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run before the translate, which needs mWidth and mHeight.
        initIfNecessary();
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        // The disc is drawn first, then the clipped waves, and the ring last, so the ring covers
        // the disc and wave edges.
        drawInnerCircle(canvas);
        drawWaterWave(canvas);
        drawOuterStroke(canvas);
        canvas.restore();
    }

    /**
     * Wave colours are applied to the paints inside drawWaterWave, so a change shows on the next
     * drawn frame.
     */
    public void setAboveWaveColor(int mAboveWaveColor) {
        this.mAboveWaveColor = mAboveWaveColor;
    }

    public void setBlowWaveColor(int mBlowWaveColor) {
        this.mBlowWaveColor = mBlowWaveColor;

    }

    /**
     * Stored and returned here; nothing in this class invokes it.
     */
    private IStatusChange listener;
    @Override
    public void setOnStatusChangeListener(IStatusChange listener) {
        this.listener =  listener;
    }

    @Override
    public void setStatus(boolean status) {
        mStatus = status ? S_STATUS_ON : S_STATUS_OFF;
        // 刷新渐变
        mOuterPaint.setShader(buildOuterShader(status ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(status ? S_STATUS_ON : S_STATUS_OFF));
        postInvalidate();

    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }

    @Override
    public IStatusChange getStatusChangeListener() {
        return listener;
    }

    /**
     * 提供给外部控制的开关
     */
    public void setWaveStatus(boolean status) {
        // drawWaterWave checks this flag on every draw.
        this.mWaveEnable = status;
        if (status) {
            startWave();
        } else {
            stopWave();
        }
        postInvalidate();
    }




    /**
     * 绘制刷新服务
     */
    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            // mWaveLength is zero until initWave runs during the first draw, so until then the
            // runnable only reschedules itself.
            if (mWaveLength != 0) {
                //重新计算path
                calculatePath();
                invalidate();
            }
            // Reposts unconditionally; only removeCallbacks in startWave or stopWave ends the
            // loop.
            postDelayed(this, POST_REFRESH_DELAY);
        }
    }

}
