/*
 * Draws a pie of item_count equal sectors inside a square of arc_size pixels offset by
 * arc_to_left, coloring each sector with arcColor1 when its item_bools entry is true and arcColor2
 * otherwise. Callers set colors, count and flags through the setters, and draw reads them on every
 * pass.
 */
package com.ixnezo.views.customdaysquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

public class CustomDaySquare extends View {
	private int arcColor1 = 0xffff0000;
	private int arcColor2 = 0xff00ff00; 
	private int item_count = 24;
	private boolean item_bools[] = null;
	private int arc_size = 60;
	private int arc_to_left = 0;
	private Context mContext;

	/**
	 * Skips init, so arc_size keeps its 60 pixel default.
	 */
	public CustomDaySquare(Context context) {
        super(context);
        mContext = context;
    }

	public CustomDaySquare(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public CustomDaySquare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
		arc_size = mContext.getResources().getDimensionPixelSize(R.dimen.control_main_smaller);
	}
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint mPaint1 = new Paint();
		mPaint1.setAntiAlias(true);
		mPaint1.setColor(arcColor1);
		
		Paint mPaint2 = new Paint();
		mPaint2.setAntiAlias(true);
		mPaint2.setColor(arcColor2);
		
		// With the default 24 items each sector spans 15 degrees.
		float oneItemAngle = 360f/item_count;
		RectF mArcRect = new RectF(arc_to_left, arc_to_left, arc_to_left+arc_size, arc_to_left+arc_size);
		// A null array or one whose length differs from item_count draws no sectors, so both
		// setters must agree.
		if(item_bools != null && item_bools.length == item_count) {
			for (int i = 0; i < item_count; i++) {
				float offset = i*oneItemAngle;
				// items in the first quarter start from the top (270 degrees)
				float startAngle = -90;
				// Either base angle puts item 0 at the top, and later items follow clockwise; item
				// 6 of 24 starts 90 degrees past the top.
				if(i < 90/oneItemAngle){
					startAngle = 270;
				}
				
				if(item_bools[i])
					canvas.drawArc(mArcRect, offset+startAngle, oneItemAngle, true, mPaint1);
				else
					canvas.drawArc(mArcRect, offset+startAngle, oneItemAngle, true, mPaint2);
				
			}
		}
	
		// Requests another redraw after every draw, so the view keeps repainting.
		invalidate();
	}

	/**
	 * 设置点亮灯的颜色
	 */
	public void setArcColor1(int color) {
		this.arcColor1 = color;
	}

	/**
	 * 设置异常灯的颜色
	 */
	public void setArcColor2(int color) {
		this.arcColor2 = color;
	}
	
	/**
	 * 设置灯的状态
	 * @param bool 根据灯的个数设定灯的状态
	 */
	public void setItemBooleans(boolean bool[]) {
		this.item_bools = bool;
	}
	
	/**
	 * 设置灯的个数
	 */
	public void setItemCount(int count) {
		this.item_count = count;
	}
}
