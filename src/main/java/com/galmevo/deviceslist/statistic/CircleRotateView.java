/*
 * Custom view that draws a fixed translucent ring in the app's main color and, inside it, a second
 * ring painted with a sweep gradient whose bright end carries a small dot. onMeasure derives both
 * radii from the smaller of the measured width and height, and draw paints the fixed ring first
 * with the rotating one over it. A posted runnable advances mRoundAngle by half a degree every 10
 * ms and invalidates. drawRoundAnim eases that angle through an accelerate-decelerate curve, and
 * after each full turn the runnable pauses 3000 ms.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 该控件是一个自定义的旋转圆环, 自带旋转环，可通过 startRotateAnim() 和 stopRotateAnim() 函数控制开关
 */
public class CircleRotateView extends View {
    /**
     * Alpha values out of 255 for the gradient's colored end and for the fixed ring.
     */
    private static final int DEF_ALPHA = 100;
    private static final int DEF_SHADOW_ALPHA = 50;
 
    // 相关宽高
    private int mWidth;
    private int mHeight;
    // 旋转圆环的半径
    private int mAnimRaius;
    // 内部阴影圆环宽度
    private int mShadowRingWidth = 8;
    // 内部阴影圆环半径
    private int mShadowRingRadius;
    private Paint mShadowPaint;
    private Paint mAnimPaint;
    private Paint mAnimHeaderPaint;
    private int mAnimShaderColor      = 0xFFFF0000;
    private int mShadowRingColor;
 	// 圆环线宽和头部圆点半径
    private int mAnimStrokeWidth      =  2;
    private int mAnimStrokeHeaderRadius =  2;
    private float mRoundAngle         = 0; // 旋转动画的角度
    private float mAnimRadiusScale    = 0.495f; // 旋转动画的半径占View的Height的比率
 
    // 渐变着色器的旋转矩阵
    private Matrix mShaderMatrix;
    private Interpolator mInterpolator;
 
    public CircleRotateView(Context context) {
        this(context, null);
    }
 
    public CircleRotateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
 
    public CircleRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
 	private void init(Context context){
        mInterpolator = new AccelerateDecelerateInterpolator();
    	int mainColor = getResources().getColor(R.color.main_color);
    	// Same RGB as main_color with the alpha replaced, used for both the gradient end and the
    	// head dot.
    	mAnimShaderColor = Color.argb(DEF_ALPHA, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
    	mShadowRingWidth = ScreenUtil.dp2px(context, mShadowRingWidth);
    	mShadowRingColor = Color.argb(DEF_SHADOW_ALPHA, Color.red(mainColor), Color.green(mainColor), Color.blue(mainColor));
        mShaderMatrix = new Matrix();
 
        // 画笔：负责渐变效果
        mAnimPaint = new Paint();
        mAnimPaint.setAntiAlias(true);
        mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
        // 不填充，只有周围一圈
        mAnimPaint.setStyle(Paint.Style.STROKE);
        
        // 旋转圆环头部的圆点
        mAnimHeaderPaint = new Paint();
        mAnimHeaderPaint.setAntiAlias(true);
        mAnimHeaderPaint.setStyle(Paint.Style.FILL);
        mAnimHeaderPaint.setColor(mAnimShaderColor);
        
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(mShadowRingWidth);
        mShadowPaint.setColor(mShadowRingColor);
 
        // 变形系数，高像素屏就大
        float denstiy = getResources().getDisplayMetrics().density;
        // Scales the dp values to pixels; for example, 2 dp at density 3 becomes 6 px. The head
        // radius is used at draw time.
        mAnimStrokeWidth = Math.round(mAnimStrokeWidth * denstiy);
        mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * denstiy);
        mAnimPaint.setStrokeWidth(mAnimStrokeWidth);
 	}

 	private Shader buildAnimShader(int startColor) {
        mShaderMatrix.reset();
        //渐变初始方向水平向右，旋转到垂直向上
        mShaderMatrix.setRotate(-90f);
        // With null positions the four colors are spread evenly, so the ring is transparent
        // through the first third and rises to startColor at the end.
        int[] colors = new int[4];
        colors[3] = startColor;
        colors[2] = 0x88ffffff & startColor;
        colors[1] = 0x00ffffff;
        colors[0] = 0x00ffffff;
        // Centered on the origin because drawRoundAnim translates the canvas to the view center
        // before drawing.
        SweepGradient sweepGradient = new SweepGradient(0, 0, colors,null);
        sweepGradient.setLocalMatrix(mShaderMatrix);
        return sweepGradient;
    }
    
 	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取测量尺寸
        int newWidth =  MeasureSpec.getSize(widthMeasureSpec);
        int newheight =  MeasureSpec.getSize(heightMeasureSpec);
        if(mWidth == 0 || mHeight == 0 || mWidth != newWidth || mHeight != newheight){
        	mWidth = newWidth;
        	// mHeight is capped at the width while mWidth keeps the full width; for example, a 300
        	// x 400 spec gives 300 and 300. The radii are recomputed only when the size changes or
        	// is still unset.
        	if(newheight > newWidth){
        		mHeight = newWidth;
        	}else{
        		mHeight = newheight;
        	}
        	initViewSizeParam();
        }
        
        setMeasuredDimension(mWidth, mHeight);
    }
    
    private void initViewSizeParam(){
    	if(mWidth != 0 && mHeight != 0){
    		// With mHeight 300 and a 16 px shadow width, the fixed ring's stroke is centered at
    		// 142 and spans 134 to 150, touching the edge. The rotating ring sits at 134, on the
    		// fixed ring's inner edge.
    		mAnimRaius = (int)(mHeight * 0.5f - mShadowRingWidth);
    		mShadowRingRadius = (int)(mHeight * 0.5f - mShadowRingWidth/2);
    	}
    }
   
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 绘制内部阴影圆环
        drawShadowRing(canvas);
        // 绘制旋转动画
        drawRoundAnim(canvas);
    }
 
    /**
     * 绘制旋转动画
     */
    private void drawRoundAnim(Canvas canvas) {
        // 范围0~360，不根据时间计算，仅仅根据mRoundAngle重绘制
        float interpolatedTime = mRoundAngle/ 360;

        // Example: mRoundAngle 90 gives 0.25, which the accelerate-decelerate curve maps to about
        // 0.146, so the canvas turns about 53 degrees, while 180 maps to exactly 180. save and
        // restore keep the translate and rotate from reaching later drawing.
        float transformAngle   = 360 * mInterpolator.getInterpolation(interpolatedTime);

        // 矩阵叠加坐标系旋转
        canvas.save();
        // 设置原点坐标为View中心点
        canvas.translate(mWidth/2, mHeight /2);
        // 旋转canvas 坐标系
        canvas.rotate(transformAngle);
        // 画圆环，效果带彩色轨迹的环
        canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
        // 画正在旋转的头部圆点
        canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
        // 还原坐标系
        canvas.restore();
    }
    
	private void drawShadowRing(Canvas canvas) {
        canvas.drawCircle(mWidth / 2, mHeight / 2, mShadowRingRadius, mShadowPaint);
    }

    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // At 0.5 degrees per tick a turn takes 720 ticks, at least 7.2 s at the 10 ms delay.
            // The angle is then set back to 0 and the runnable rests 3000 ms.
            mRoundAngle += 0.5f;
            invalidate();
            if(mRoundAngle >= 360){
            	postDelayed(this, POST_REFRESH_STOP_SPACE);
            	mRoundAngle = 0;
            }else{
            	postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };
    private final int POST_REFRESH_DELAY = 10;
    private final int POST_REFRESH_STOP_SPACE = 3000;
 
    /**
     * 启动旋转动画，先停止已有的动画
     */
    public void startRotateAnim() {
    	// Stopping first keeps a single chain of ticks posted, since two chains would advance the
    	// angle twice as fast. The angle is not reset, so the ring resumes where it stopped.
    	stopRotateAnim();
    	postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }
 
    /**
     * 停止旋转动画
     */
    public void stopRotateAnim() {
        // Only removes the pending tick; the ring stays drawn at its last angle.
        removeCallbacks(mRoundAnimRunnable);
    }

    /**
     * 旋转环复位
     */
    public void resetRotateAnim() {
    	// Neither redraws nor stops the animation; the new angle shows on the next tick or redraw.
    	mRoundAngle = 0;
    }
}
