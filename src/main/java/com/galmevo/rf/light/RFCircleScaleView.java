/*
 * Draws a filled circle in a chosen color over the image, with an outer ring in the stroke color
 * when the color is white. As a page transformer, it scales itself between a minimum scale and
 * full size, depending on how far the current page position is from its own reference position.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.viewpager.impl.ITransformNormalAddr;

public class RFCircleScaleView extends ImageView implements ITransformNormalAddr
{
	private int mStrokeColor = 0xFF808080;
	private int mColor;

	private Paint mPaint;
	// 线宽
	private int mStrokeWidth;
	// 最小缩小比例
	private float mMinScale = 0.8f;
	// 参照目标位置
	private float mPosition;

	public RFCircleScaleView(Context context)
	{
		this(context, null);
	}

	public RFCircleScaleView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float density = getResources().getDisplayMetrics().density;
		// The default ring width is one density-independent pixel rounded to whole pixels, e.g. 3
		// px at density 3.0.
		mStrokeWidth = Math.round(1.0f * density);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// A color of zero draws no circle, leaving only the image.
		if (mColor != 0)
		{
			int width = getWidth();
			int height = getHeight();
			// For example, a 100x80 view with 10 px padding gives min(40, 30) = 30.
			int radius = Math.min(width / 2 - getPaddingLeft(),
					height / 2 - getPaddingTop());
			mPaint.setColor(mColor);
			// White gets a full-radius disc in the stroke color first, so the inner white disc,
			// smaller by the stroke width, leaves a visible ring.
			if (mColor == Color.WHITE)
			{
				mPaint.setColor(mStrokeColor);
				canvas.drawCircle(width / 2, height / 2, radius, mPaint);
				mPaint.setColor(mColor);
			}
			canvas.drawCircle(width / 2, height / 2, radius - mStrokeWidth, mPaint);
		}
	}

	public int getCircleColor()
	{
		return mColor;
	}

	public void setCircleColor(int color)
	{
		mColor = color;
	}

	public void setMinScale(float minScale)
	{
		mMinScale = minScale;
	}

	/**
	 * 描边
	 */
	public void setStrokeColor(int color)
	{
		mStrokeColor = color;
	}
	
	/**
	 * 设置线宽(px)
	 */
	public void setStrokeWidth(int strokeWidth)
	{
		mStrokeWidth = strokeWidth;
	}
	
	private void actionScale(float offset, float baseRate)
	{
		// Offsets of 1 or more keep this base rate.
		float rate = baseRate;// 缩放率
		if (offset < -1)
		{
			rate = baseRate;
		}
		else if (offset >= -1 && offset <= 0)
		{
			// For example, a base of 0.8 and an offset of -0.5 give 0.9, and an offset of 0 gives
			// full size.
			rate = 1.0f + (1.0f - baseRate) * offset;
		}
		else if (offset > 0 && offset < 1)
		{
			rate = 1.0f + (1.0f - baseRate) * -offset;
		}
		setScaleX(rate);
		setScaleY(rate);
	}

	private float formatPos(float f)
	{
		// Rounds to four decimals, e.g. 0.123456 becomes 0.1235.
		return Math.round(f * 10000)/10000.0f;
	}
	
	@Override
	public void onPageTransform(float dur)
	{
		// A reference position of zero turns scaling off.
		if (mPosition == 0)
			return;
		float offset = formatPos(dur - mPosition);
		actionScale(offset, mMinScale);
	}

	@Override
	public void setNormalPosition(float position)
	{
		mPosition = position;
	}

	public float getNormalPosition()
	{
		return mPosition;
	}

}
