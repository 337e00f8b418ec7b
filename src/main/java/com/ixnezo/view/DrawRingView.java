/*
 * Animates two concentric rings that grow from the view centre out to its corners while fading,
 * each returning to idle once it passes that distance. startAnim sizes the animation from the
 * current view size and starts a Timer that advances both rings every FPS_TIME milliseconds on the
 * timer's thread. onDraw reads the same fields on the UI thread and invalidates itself while
 * running, so redraws continue until stopAnim. existTwoWave staggers the rings, and detaching
 * cancels the timer while attaching restarts it unless stopAnim was called.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class DrawRingView extends ImageView 
{
	private static final float DEFAULT_RING_WIDTH = 9f;
	private static final int FPS_TIME = 15;
	private static final int DEFAULT_STYLE = 0;
	/**
	 * Timer ticks a ring takes to reach maxR; 120 ticks at 15 ms is 1.8 s.
	 */
	private float waveLifeTime = 120f;
	
	private boolean isExistTwoWave = false;
	private Handler animHandler;
	private Timer timer;
	private int R = 0, G = 170, B = 200;

	private boolean isStop = true;
	//每帧透明度递减量
	private float counter = 1f;
	private float ringWidth;
	/**
	 * Two thirds and one third of maxR, used by existTwoWave.
	 */
	private float cirticalPoint;
	private float cirticalLowPoint;
	private int alphaFir;
	private float alphaSec;
	
	/*
	 * 内外圆位置
	*/
	private float innerCircleFir;
	private float ringWidthFir;
	private float circleDrawRadiuFir;
	private float ringDrawWidthFir;
	private float innerCircleSec;
	private float ringWidthSec;
	private float circleDrawRadiuSec;
	private float ringDrawWidthSec;
	
	private float maxR;
	private float t_radiu;
	private float t_width;
	private float centerX;
	private float centerY;
	private final Paint paintFir = new Paint();
	private final Paint paintSec;
	private final float scale;
	public DrawRingView(Context context) {
		this(context, null);
	}
	public DrawRingView(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_STYLE);
	}
	public DrawRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        
		paintFir.setAntiAlias(true);  //消除锯齿
		paintFir.setStyle(Paint.Style.STROKE); //绘制空心圆或 空心矩形   
		
        paintSec = new Paint();
        paintSec.setAntiAlias(true);  //消除锯齿
        paintSec.setStyle(Paint.Style.STROKE); //绘制空心圆或 空心矩形 
        
        scale = context.getResources().getDisplayMetrics().density;
        // Default ring width is 9 dp converted to pixels.
        ringWidth = DEFAULT_RING_WIDTH*scale;
        
		clearData();
		animHandler = new Handler (new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 0) {
					if (existTwoWave()) {
						isExistTwoWave = true;
					} else {
						isExistTwoWave = false;
					}
					handleFirRing();
					handleSecRing();
					invalidate();
					return true;
				}
				return false;
			}
		});
	}
	private void clearData() {
		timer = null;
		innerCircleFir = 0;
		ringWidthFir = ringWidth;
		circleDrawRadiuFir = 0;
		ringDrawWidthFir = ringWidth;
		alphaFir = 255;
		innerCircleSec = 0;
		ringWidthSec = ringWidth;
		circleDrawRadiuSec = 0;
		ringDrawWidthSec = ringWidth;
		alphaSec = 255;
	}
	private boolean existTwoWave(){
		// True when one ring is past two thirds of maxR and the other is below one third,
		// including an idle ring at radius 0; the handlers then start the idle ring at radius 1.
		if ((innerCircleFir > cirticalPoint && innerCircleSec < cirticalLowPoint)
				|| (innerCircleSec > cirticalPoint && innerCircleFir < cirticalLowPoint)) {
			return true;
		} else {
			return false;
		}
	}
	private float formatFloatAccuracy(float num, int accury) {
		BigDecimal dataTemp = new BigDecimal(num);
		// Rounding mode 4 is ROUND_HALF_UP, so 74.536 becomes 74.54.
		dataTemp = dataTemp.setScale(accury, 4);
		return dataTemp.floatValue();
	}
	private void handleFirRing() {
		// Radius 0 marks the ring idle. An active ring grows by t_radiu and t_width per tick and
		// loses counter of alpha, never below 0; over 120 ticks alpha only falls from 255 to about
		// 135 before the reset.
		if (innerCircleFir > 0) {
			alphaFir -= counter;
			alphaFir = alphaFir >= 0 ? alphaFir : 0;
			circleDrawRadiuFir += t_radiu;
			ringDrawWidthFir += t_width;
			innerCircleFir = circleDrawRadiuFir;
			ringWidthFir = ringDrawWidthFir;
		}
		
		if (innerCircleFir == 0 && isExistTwoWave) {
			innerCircleFir = 1;
		}
		
		// Past the corner distance the ring returns to idle with full width and alpha.
		if (innerCircleFir > maxR) {
			innerCircleFir = 0;
			ringWidthFir = ringWidth;
			circleDrawRadiuFir = 0;
			ringDrawWidthFir = ringWidth;
			alphaFir = 255;
		}
	}
	/**
	 * Same steps as handleFirRing, applied to the second ring.
	 */
	private void handleSecRing() {
		if (innerCircleSec > 0) {
			alphaSec -= counter;
			alphaSec = alphaSec >= 0 ? alphaSec : 0;
			circleDrawRadiuSec += t_radiu;
			ringDrawWidthSec += t_width;
			innerCircleSec = circleDrawRadiuSec;
			ringWidthSec = ringDrawWidthSec;
		}
		
		if (innerCircleSec == 0 && isExistTwoWave) {
			innerCircleSec = 1;
		}
		
		if (innerCircleSec > maxR) {
			innerCircleSec = 0;
			ringWidthSec = ringWidth;
			circleDrawRadiuSec = 0;
			ringDrawWidthSec = ringWidth;
			alphaSec = 255;
		}
	}
	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isStop) {
			if (innerCircleFir > 0) {
				paintFir.setARGB(alphaFir, R, G, B);
				paintFir.setStrokeWidth(ringWidthFir);
				canvas.drawCircle(centerX, centerY, innerCircleFir, paintFir); //绘制圆圈		
			}
			
			if (innerCircleSec > 0) {
				paintSec.setARGB((int) alphaSec, R, G, B);
				paintSec.setStrokeWidth(ringWidthSec);
				canvas.drawCircle(centerX, centerY, innerCircleSec, paintSec); 
			}
			// Requests the next frame from inside the draw while running, so frames follow display
			// refresh rather than the timer.
			this.invalidate();
		}
	}
	
	public void setRingColor(int color){
		// Only the RGB bytes are kept; the ring's alpha comes from its fade. 0x00AAC8 gives the
		// defaults 0, 170, 200.
		R = (color & 0xFF0000) >> 16;
		G = (color & 0x00FF00) >> 8;
		B = (color & 0x0000FF);
	}
	
	public void setRingWidth(float p){
		// Pixels; used by rings from their next reset and by the width step computed in startAnim.
		ringWidth = p;
	}
	
	public void setRoundTime(int t){
		// Integer division into ticks: 1800 ms gives 120. It takes effect at the next startAnim.
		waveLifeTime = t/FPS_TIME;
	}
	
	public void startAnim() {
		if (timer != null) {
			timer.cancel();
		}
		// Uses the current size, so calling before layout gives a zero centre and maxR. A 200x100
		// view gives maxR = sqrt(100² + 50²) ≈ 111.8 and t_radiu ≈ 0.93 px per tick over 120
		// ticks.
		centerX = this.getWidth()/2;
		centerY = this.getHeight()/2;

		maxR = (float) Math.sqrt((centerX)*(centerX) + (centerY)*(centerY));
		
		t_radiu = maxR/waveLifeTime;
		t_width = ringWidth/waveLifeTime;

		cirticalPoint = formatFloatAccuracy(2*maxR/3, 2);
		cirticalLowPoint = formatFloatAccuracy(maxR/3, 2);
		// Radius 1 activates the first ring; the second joins later through existTwoWave.
		innerCircleFir = 1;
		isStop = false;
		
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (existTwoWave()) {
					isExistTwoWave = true;
				} else {
					isExistTwoWave = false;
				}
				
				handleFirRing();
				handleSecRing();
			}
		}, 0, FPS_TIME);
		invalidate();
	}
	public void stopAnim() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Both rings go back to idle, so the next start begins from the centre.
		clearData();
		isStop = true;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts a run cut short by onDetachedFromWindow, which cancels the timer but leaves
		// isStop false.
		if (!isStop && timer == null) {
			startAnim();
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}
}
