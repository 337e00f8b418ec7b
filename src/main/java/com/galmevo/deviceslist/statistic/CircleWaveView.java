/*
 * Draws an animated liquid-fill circle. Each frame it builds two wave-shaped paths from sine and
 * cosine curves and paints them onto an offscreen bitmap that first holds a white disc. It blends
 * them with SRC_ATOP so only the parts inside the disc remain, then strokes a translucent ring
 * around the edge. onSizeChanged must run before anything is drawn, because it allocates the
 * bitmap and derives the wave band, amplitude, frequency and speed from the view size. While the
 * animation flag is on, each onDraw schedules the next redraw about 16 ms later, so the wave keeps
 * moving until the flag is cleared.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CircleWaveView extends View {

    /** 下水位系数[推荐值] */
    private static final float WAVE_LOW_RATE = 0.1363F;
    /** 上水位系数 */
    private static final float WAVE_HIGH_RATE = 0.3F;
    /** 默认下水位[试算值] */
    private static final int DEF_HEIGHT_PERCENT = 50;
    /** 默认阻尼[试算值]：(越大，波峰个数越多) */
    private static final int DEF_OMEGA_PERCENT = 10;
    /** 默认摇晃强度[试算值]: (越大，波峰波谷之间的高度差越大) */
    private static final int DEF_WAVE_H_PERCENT = 3;
    /** 默认摇晃速度[试算值] */
    private static final int DEF_SPEED_PERCENT = 5;

    /** X轴方向进步距 */
    private static final int X_STEP = 10;
    /** 刷新频率, 1000ms/60f */
    private static final int POST_REFRESH_DELAY = 16;
    /** 波浪渐变颜色 */
    private static final int[] GRADIENT_COLORS = new int[] {0xff9622f9, 0xff6435ce};

    /** 水波颜色 */
    private int mWaveColor1 = 0xccffd200;
    private int mWaveColor2 = 0xff9622f9;
    /** 控件宽度 */
    private int mWidth;
    /** 控件高度 */
    private int mHeight;
    /** 波峰波谷的高度 */
    private double mWaveHeight;
    /** 相对于X轴位移 */
    private float mWaveMove = 0f;
    /**
     * Y coordinate of the top of the wave band. Every curve point is shifted down by this amount,
     * so larger values mean a lower water level.
     */
    private float mHeightOffset = 0f;
    /** 实心圆(背景圆) */
    private int mBgRadius;
    /** 用于控制波纹的缩放 */
    private float mOmega;
    /** 水波移动速度 */
    private float mMoveSpeed;
    /** 上水位值 */
    private float mWaveHigh;
    /** 下水位值 */
    private float mWaveLow;
    /** 波浪渐变 */
    private Shader mWaveShader;

    /** 波浪画笔 */
    private Paint mWavePaint;
    /** 投影画笔 */
    private Paint mShadowPaint;
    /** 投影宽度，环宽 */
    private int mShadowRingWidth = 8;
    /** 环半径(投影中间参考圆半径) */
    private int mShadowRingRadius;
    /** 投影环的颜色 */
    private int mShadowRingColor;
    /** 用来画位图到画布上的画笔(相当于一张贴纸) */
    private Paint mBitmapPaint;
    /** 离屏位图 */
    private Bitmap mBitmap;
    /** 画波浪的画布 */
    private Canvas mCanvas;
    /** 波浪 */
    private Path mWavePath1;
    /**
     * Back wave, filled with the gradient and drawn under mWavePath1. Its phase advances 1.7 times
     * as fast, so the two waves drift against each other.
     */
    private Path mWavePath2;
    /** 波浪只画在背景圆内的混合模式 */
    private PorterDuffXfermode mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    /** 是否显示动画(统一对外) */
    private boolean isShowAnim = true;
    /** 拓展画笔(非必要) */
    private Paint mLinePaint;

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int mainColor = getResources().getColor(R.color.main_color);
        // The ring width starts as 8 and is converted from dp to pixels once here. The stroke
        // width and the ring radius both use the pixel value afterwards.
        mShadowRingWidth = ScreenUtil.dp2px(context, mShadowRingWidth);
        // Keeps the main colour's RGB but sets alpha to 50 of 255, giving a faint ring.
        mShadowRingColor = Color.argb(50, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));

        mBitmapPaint = new Paint();

        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);

        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowRingColor);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(mShadowRingWidth);
        mShadowPaint.setAntiAlias(true);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
        drawShadowRing(canvas);
        // Re-posting an invalidate from onDraw forms the animation loop. When isShowAnim is false
        // no new frame is requested and the wave stays at its last position.
        if (isShowAnim) {
            postInvalidateDelayed(POST_REFRESH_DELAY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Frees the previous bitmap's pixels before allocating one for the new size.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // A zero or negative size leaves mBitmap null, and drawWave then draws nothing.
        if (w <= 0 || h <= 0) {
            return;
        }
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        mWidth = w;
        mHeight = h;

        mWaveHeight = mHeight / 30;
        mOmega = (float) (3.5 * Math.PI / mWidth);
        mMoveSpeed = 0.15f;

        mBgRadius = Math.min(mWidth, mHeight) / 2;

        mShadowRingRadius = mBgRadius - mShadowRingWidth / 2;

        // These defaults use the new size. Any value passed to the setters before a size change is
        // replaced here or just below.
        setHeightByProgress(DEF_HEIGHT_PERCENT);
        setWaveHeightByProgress(DEF_WAVE_H_PERCENT);
        setMoveSpeedByProgress(DEF_SPEED_PERCENT);
        setOmegaByProgress(DEF_OMEGA_PERCENT);

        // Final band: the top is at 70% of the height and the bottom at about 86.4%. The amplitude
        // is half the band and the offset is its top, so the curves run from mWaveHigh to
        // mWaveLow. For example, h = 400 gives 280 and 345.48 with amplitude 32.74.
        mWaveHigh = mHeight * (1F - WAVE_HIGH_RATE);
        mWaveLow = mHeight * (1F - WAVE_LOW_RATE);
        mWaveHeight = (mWaveLow - mWaveHigh) / 2f;
        mHeightOffset = mWaveHigh;
        // Vertical gradient spanning the band; MIRROR reflects the colours beyond its ends.
        mWaveShader = new LinearGradient(mWidth / 2, mWaveHigh, mWidth / 2, mWaveLow,
                GRADIENT_COLORS, null,
                Shader.TileMode.MIRROR);
    }

    /** Private */
    private void drawShadowRing(Canvas canvas) {
        // The radius is inset by half the stroke so the stroke's outer edge lies on the disc edge.
        // With radius 200 and a 24 px ring, the centre line is at 188 and the stroke covers 176 to
        // 200.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mShadowRingRadius, mShadowPaint);
    }

    private void drawWave(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        // Clears to fully transparent so the SRC_ATOP mask holds only this frame's disc.
        mBitmap.eraseColor(Color.parseColor("#00000000"));
        // White is set again each frame because the paint still holds mWaveColor1 from the
        // previous frame.
        mWavePaint.setColor(0xffffffff);

        mCanvas.drawCircle(mWidth / 2, mHeight / 2, mBgRadius, mWavePaint);
        // 初始化水波
        getWavePath();
        // With SRC_ATOP the waves keep the destination's alpha, so they appear only where the
        // white disc was drawn.
        mWavePaint.setXfermode(mMode);

        // The shader replaces the paint colour for the back wave. It is cleared before the front
        // wave so that wave uses the flat mWaveColor1.
        mWavePaint.setShader(mWaveShader);
        mCanvas.drawPath(mWavePath2, mWavePaint);
        mWavePaint.setShader(null);

        mWavePaint.setColor(mWaveColor1);
        mCanvas.drawPath(mWavePath1, mWavePaint);

        // The xfermode is removed so the next frame's disc is drawn with normal blending.
        mWavePaint.setXfermode(null);

        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    private void getWavePath() {
        // The phase grows by mMoveSpeed radians per frame. With the default 0.025 and 16 ms frames
        // it advances about 1.5 radians a second.
        mWaveMove += mMoveSpeed;
        if (mWavePath2 == null) {
            mWavePath2 = new Path();
        }
        if (mWavePath1 == null) {
            mWavePath1 = new Path();
        }
        // Both paths start at the bottom-left corner so that, with the closing lines, each
        // encloses the area under its curve.
        mWavePath2.reset();
        mWavePath2.moveTo(0, mHeight);
        mWavePath1.reset();
        mWavePath1.moveTo(0, mHeight);

        // Samples every 10 px. Each y equals A·wave(omega·x + phase) + A + offset, so it stays
        // between offset and offset + 2A.
        for (float i = 0; i <= mWidth; i += X_STEP) {
            float y2 = (float) (mWaveHeight * Math.cos(mOmega * i + mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
            mWavePath2.lineTo(i, y2);
            float y1 = (float) (mWaveHeight * Math.sin(mOmega * i + mWaveMove) + mWaveHeight) + mHeightOffset;
            mWavePath1.lineTo(i, y1);
            // 到达尽头
            if (i + X_STEP > mWidth) {
                // When the next sample would pass the right edge, a point at exactly mWidth is
                // added so the curve reaches the edge. For example, width 405 samples up to 400
                // and then 405.
                y2 = (float) (mWaveHeight * Math.cos(mOmega * mWidth + mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
                mWavePath2.lineTo(mWidth, y2);
                y1 = (float) (mWaveHeight * Math.sin(mOmega * mWidth + mWaveMove) + mWaveHeight) + mHeightOffset;
                mWavePath1.lineTo(mWidth, y1);
            }
        }
        // Drops to the bottom-right corner; close() then returns to the start, forming the filled
        // region.
        mWavePath2.lineTo(mWidth, mHeight);
        mWavePath1.lineTo(mWidth, mHeight);

        mWavePath1.close();
        mWavePath2.close();
    }

    /** public */
    public void setHeightByProgress(int progress) {
        // Progress is the fill level: 0 puts the offset at mHeight and 100 at 0, so h = 400 and 50
        // give 200. Out-of-range values are ignored, and before the first size change mHeight is
        // 0.
        if (progress >= 0 && progress <= 100) {
            mHeightOffset = ((100 - progress) * mHeight * 0.01f);
        }
    }

    /**
     * Raw phase step per frame in radians, with no range check.
     */
    public void setMoveSpeed(float moveSpeed) {
        mMoveSpeed = moveSpeed;
    }

    public void setMoveSpeedByProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            // Progress 100 gives 0.5 radians per frame; the default 5 gives 0.025.
            mMoveSpeed = progress * 0.005f;
        }
    }

    public void setOmega(float omega) {
        mOmega = omega;
    }

    public void setOmegaByProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            // Angular frequency in radians per pixel. Progress 10 gives PI/mWidth, half a cycle
            // across the view, and 100 gives five full cycles.
            mOmega = (float) progress * (float) ((float) Math.PI / 10f / (double) mWidth);
        }
    }

    public void setShowAnim(boolean showAnim) {
        // Turning the flag on calls invalidate to restart the onDraw loop; turning it off only
        // stops the re-posting.
        isShowAnim = showAnim;
        if (isShowAnim) {
            invalidate();
        }
    }

    public void setWaveColor1(int waveColor1) {
        mWaveColor1 = waveColor1;
    }

    public void setWaveColor2(int waveColor2) {
        mWaveColor2 = waveColor2;
    }

    public void setWaveHeight(double waveHeight) {
        this.mWaveHeight = waveHeight;
    }

    public void setWaveHeightByProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            // Amplitude in pixels, half a percent of the height per progress unit: h = 400 and
            // progress 3 give 6.
            mWaveHeight = mHeight * progress * 0.005f;
        }
    }

    public void startWaveAnim() {
        setShowAnim(true);
    }

    public void stopWaveAnim() {
        setShowAnim(false);
    }
}
