/*
 * Image view that treats three overlapping circles laid over its bounds as touch targets and
 * reports which of them a released touch falls in. Each touch lays out the circles from the
 * current size if not yet done; on release it tests the point against each circle and passes a
 * summed area code to the registered callback.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorPicker extends ImageView 
{
	/**
	 * Area codes give each circle one decimal digit: red ones, green tens, blue hundreds.
	 * Combinations are sums, so red plus blue is 101, and a touch in no circle gives 0xFF instead
	 * of 0.
	 */
	public static final int CLICKABLE_AREA_UNKOWN=0xFF;
	public static final int CLICKABLE_AREA_RED = 1;
	public static final int CLICKABLE_AREA_GREEN=10;
	public static final int CLICKABLE_AREA_BLUE=100;
	public static final int CLICKABLE_AREA_RB=101;
	public static final int CLICKABLE_AREA_GB=110;
	public static final int CLICKABLE_AREA_RG=11;
	public static final int CLICKABLE_AREA_RGB=111;
	
	private int circleRedX;
	private int circleRedY;
	private int circleGreenX;
	private int circleGreenY;
	private int circleBlueX;
	private int circleBlueY;
	private int radius; 

	
	public interface ColorSelectorCallback
	{
		public void colorSelectedListener(View v,int color);
	}
	private ColorSelectorCallback callback;
	
	public ColorPicker(Context context) {
		super(context);
		initView(context, null);
	}
	
	public ColorPicker(Context context, AttributeSet attr) {
		super(context,attr);
		initView(context, attr);
	}

	private void initView(Context context, AttributeSet attr){

	}
	
	/**
	 * Euclidean distance truncated to int: from (0,0) to (3,4) gives 5.
	 */
	private int lengthOfTowPoint(int x,int y,int nx,int ny){
		return (int)Math.sqrt(((x-nx)*(x-nx)+(y-ny)*(y-ny)));
	}
	
	private boolean isInRedCircle(int x,int y){
		return lengthOfTowPoint(x,y,circleRedX,circleRedY)<=radius;
	}
	private boolean isInBlueCircle(int x,int y){
		return lengthOfTowPoint(x,y,circleBlueX,circleBlueY)<=radius;
	}
	private boolean isInGreenCircle(int x,int y){
		return lengthOfTowPoint(x,y,circleGreenX,circleGreenY)<=radius;
	}
	
	private int clickWhere(int x,int y){
		int area=0;
		if(isInRedCircle(x,y)){
			area+=CLICKABLE_AREA_RED;
		}
		if(isInBlueCircle(x,y)){
			area+=CLICKABLE_AREA_BLUE;
		}
		if(isInGreenCircle(x,y)){
			area+=CLICKABLE_AREA_GREEN;
		}
		if(area==0){
			area=CLICKABLE_AREA_UNKOWN;
		}
		return area;
	}
	
	private void initCircle(){
		int w=this.getWidth();
		int h=this.getHeight();
		// Laid out on the first touch, once the size is known; a zero red x marks the layout as
		// not yet done.
		if(circleRedX==0){
			circleRedX=w*2/3;
			// The red centre's Y uses two-thirds of the height, level with the green centre.
			circleRedY=h*2/3;
			
			circleGreenX=w/3;
			circleGreenY=h*2/3;
			
			circleBlueX=w/2;
			circleBlueY=h/3;
			// A third of the width, equal to the red–green centre gap, so the circles overlap.
			radius=w/3;
		}
	}
	
	public ColorSelectorCallback getCallback() {
		return callback;
	}

	/**
	 * Always returns true so the view keeps receiving the gesture after ACTION_DOWN; only
	 * ACTION_UP reports, using the release position.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		initCircle();
		int touchX=(int)event.getX();
		int touchY=(int)event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if(callback!=null)
			{
			}
			break;
		case MotionEvent.ACTION_UP:
			if(callback!=null)
			{
				this.callback.colorSelectedListener(this,clickWhere(touchX,touchY) );
			}
			break;
		}
		return true;
	}
	public void setCallback(ColorSelectorCallback callback) {
		this.callback = callback;
	}

}
