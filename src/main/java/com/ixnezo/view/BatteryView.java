/*
 * Draws a battery icon sized from the view: a rounded outline, a bulging cap on the right, and
 * either a level bar or, while charging, a closed polygon mark. onDraw calls calculateView on
 * every pass, so the geometry follows the current view size, power and charging state. With
 * isSupportNewBattery, only the value 5 counts as low; otherwise any power below minPowerLow does.
 * setPower and setChargeState redraw at once, while the other setters take effect at the next
 * draw.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View{

	private int mLowPowerColor = Color.parseColor("#FF7B7B");
	private int mBatteryBodyColor = Color.parseColor("#66FFFFFF");
	private int mBatteryPowerColor = Color.parseColor("#74FF77");
	private int mPowerChargeColor = Color.parseColor("#66FFFFFF");
	/**
	 * Stroke, padding and corner radius start in dp and become pixels in initView; the size fields
	 * below are overwritten from the view size on each draw.
	 */
	private float mBatteryStroke = 2f;
	private float mBatteryHeight = 30;
	private float mBatteryWidth = 60;
	private float mCapHeight = 18;
	private float mCapWidth = 6;
	private float mBatteryRound = 2f;
	private float mPowerPadding = 0.8f;
	private float mPowerHeight = 0;
	private float mPowerWidth = 0;
	private float mPower = (float) 0.0;
	/**
	 * Threshold for the old mode: power strictly below it is low, so with 20 a power of 19.5 is
	 * low and 20 is not.
	 */
	private float minPowerLow = 20;
	private RectF mBatteryRect;
	private RectF mPowerRect;
	private Paint mBatteryPaint;
	private Paint mPowerPaint;
	private Path mPath = null;
	private Path mChargePath = null;
	private boolean mIsCharging = false;
	private float density = 1;
	private boolean isSupportNewBattery = false;//是否支持新电池 0-5
	
	public BatteryView(Context context) {
		super(context);
		initView();
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	} 
	
	private void calculateView(){
		mBatteryHeight = getHeight();
		// The body takes 85% of the width, leaving the rest for the cap: a 100 px view gives an 85
		// px body.
		mBatteryWidth = getWidth()*0.85f;
		//电池盖高度
		mCapHeight = mBatteryHeight*0.7f;
		mCapWidth = mBatteryWidth*0.13f;
		//电池内部剩余高度
		mPowerHeight = mBatteryHeight - mBatteryStroke-mPowerPadding*2;
		mPowerWidth = mBatteryWidth - mBatteryStroke - mPowerPadding*2;
		mBatteryRect = new RectF(0, 0, mBatteryWidth, mBatteryHeight);
		mPath = new Path();
		// Both control points sit 1.5 cap widths out, so the curve peaks at 1.125 cap widths,
		// about 0.124 of the view width, and the whole icon spans about 0.974 of it.
		mPath.moveTo(mBatteryWidth, (mBatteryHeight-mCapHeight)/2);
		mPath.cubicTo(mBatteryWidth+mCapWidth*1.5f, (mBatteryHeight-mCapHeight)/2,
				mBatteryWidth+mCapWidth*1.5f, (mBatteryHeight-mCapHeight)/2+mCapHeight, 
				mBatteryWidth, mBatteryHeight -(mBatteryHeight-mCapHeight)/2);

		// While charging, mPowerRect keeps its last value; onDraw does not use it in that state.
		if(mIsCharging)
			initChargeState();
		else{
			if(isSupportNewBattery && mPower == 5){//5 -- low
				mPowerRect = new RectF(mBatteryStroke/2+mPowerPadding, mBatteryStroke/2+mPowerPadding, mBatteryStroke/2+mPowerPadding + mPowerWidth*0.2f, mBatteryStroke/2+mPowerPadding+mPowerHeight);
			}else{
				// At density 1 a 100 px view has 85 - 2 - 1.6 = 81.4 px of inner width, so power
				// 50 draws a 40.7 px bar starting at x = 1.8.
				mPowerRect = new RectF(mBatteryStroke/2+mPowerPadding, mBatteryStroke/2+mPowerPadding, mBatteryStroke/2+mPowerPadding + mPowerWidth*((float)mPower/100), mBatteryStroke/2+mPowerPadding+mPowerHeight);
			}
		}
	}
	
	private void initChargeState(){
		mChargePath = new Path();
		// Vertices are fractions of the body size, offset by half the stroke, so the mark scales
		// with the view.
		mChargePath.moveTo(mBatteryStroke/2+mBatteryWidth*0.364f, mBatteryHeight*0.554f);
		mChargePath.lineTo(mBatteryStroke/2+mBatteryWidth*0.548f, mBatteryHeight*0.13f);
		mChargePath.lineTo(mBatteryStroke/2+mBatteryWidth*0.530f, mBatteryHeight*0.45f);
		mChargePath.lineTo(mBatteryStroke/2+mBatteryWidth*0.63f, mBatteryHeight*0.45f);
		mChargePath.lineTo(mBatteryStroke/2+mBatteryWidth*0.444f, mBatteryHeight*0.87f);
		mChargePath.lineTo(mBatteryStroke/2+mBatteryWidth*0.480f, mBatteryHeight*0.554f);
		mChargePath.close();
	}
	
	public void initView(){
		density = getContext().getResources().getDisplayMetrics().density;
		mBatteryStroke *= density;
		mPowerPadding *= density;
		mBatteryRound *= density;
		mBatteryPaint = new Paint();
		mBatteryPaint.setColor(mBatteryBodyColor);
		mBatteryPaint.setAntiAlias(true);
		mBatteryPaint.setStyle(Paint.Style.STROKE);
		mBatteryPaint.setStrokeWidth(mBatteryStroke);
		mBatteryPaint.setStrokeCap(Paint.Cap.ROUND);
	
		mPowerPaint = new Paint();
		mPowerPaint.setColor(mBatteryPowerColor);
		mPowerPaint.setAntiAlias(true);
		mPowerPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		//先画背景矩形框和右侧球
		calculateView();
		// Example: power 19 is drawn in the body color in new-battery mode but in the low color in
		// the old mode with threshold 20.
		if(isSupportNewBattery){
			if(mPower==5){//5 -- low
				mBatteryPaint.setColor(mLowPowerColor);
			}else{
				mBatteryPaint.setColor(mBatteryBodyColor);
			}
		}else{
			if(mPower < minPowerLow)
				mBatteryPaint.setColor(mLowPowerColor);
			else
				mBatteryPaint.setColor(mBatteryBodyColor);
		}
		// One paint draws both shapes, so its style is switched between stroke for the outline and
		// fill for the cap.
		mBatteryPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRoundRect(mBatteryRect, mBatteryRound, mBatteryRound, mBatteryPaint);
		mBatteryPaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(mPath, mBatteryPaint);
		if(mIsCharging){
			mPowerPaint.setColor(mPowerChargeColor);
			canvas.drawPath(mChargePath, mPowerPaint);
		}
		else{
			if(isSupportNewBattery){
				if(mPower == 5){//5--low
					mPowerPaint.setColor(mLowPowerColor);
				}else{
					mPowerPaint.setColor(mBatteryPowerColor);
				}
			}else{
				if(mPower < minPowerLow)
					mPowerPaint.setColor(mLowPowerColor);
				else
					mPowerPaint.setColor(mBatteryPowerColor);
			}
			// mPowerRect was computed earlier in calculateView, which draws the low value 5 as a
			// 20% bar.
			canvas.drawRect(mPowerRect, mPowerPaint);
		}
		canvas.restore();
	}
	
	public void setChargeColor(int chargeColor){
		mPowerChargeColor = chargeColor;
	}
	
	public void setChargeState(boolean state){
		mIsCharging = state;
		invalidate();
	}
	/**
	 * 低于此电量值颜色变为红色
	 * @param low
	 */
	public void setLowPowerValue(float low){
		// Clamped to 0..100, e.g. 150 becomes 100; no redraw is requested.
		if(low < 0 ) low = 0;
		minPowerLow = (low > 100 ? 100 : low);
	}
	
	public void setLowPowerColor(int lowPowerColor){
		mLowPowerColor = lowPowerColor;
	}
	
	public void setBatteryBodyColor(int bodyColor){
		mBatteryBodyColor = bodyColor;
	}
	
	public void setBatteryPowerColor(int batterPowerColor) {
		mBatteryPowerColor = batterPowerColor;
	}
	
	public void setPower(float power){
		// Clamping keeps the bar inside the body: a value of 120 draws a full bar.
		mPower = power;
		if(mPower < 0) mPower = 0;
		if(mPower > 100) mPower = 100;
		invalidate();
	}

	public void setSupportNewBattery(boolean supportNewBattery){
		this.isSupportNewBattery = supportNewBattery;
	}

}
