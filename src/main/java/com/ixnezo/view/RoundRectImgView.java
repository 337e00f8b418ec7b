/*
 * Draws the image as an ImageView does, then fills a rounded rectangle of one color over the whole
 * view, with the corner radius set to half the height, half the width or half the smaller side as
 * the style chooses. Color and style come from the layout attributes when present and can be
 * changed later through the setters.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class RoundRectImgView extends ImageView {
	private static final int DEF_COLOR = Color.WHITE;

	private Paint mPaint;
	private RectF rectF;

	private int color = DEF_COLOR;
	private int style = STYLE_HORIZONTAL;
	public static final int STYLE_VERTICAL = 2;
	public static final int STYLE_HORIZONTAL = 1;
	public static final int STYLE_JUSTSIZE = 3;

	private boolean isStroken;

	public RoundRectImgView(Context context) {
		super(context);
		initView(context, null);
	}

	public RoundRectImgView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context, attrs);
	}

	/**
	 * Any style other than vertical or just-size uses the height. Example: a 200 by 60 view in the
	 * horizontal style gets radius 30, so its short ends become half circles.
	 */
	private float getRadiu(int width, int height) {

		int temp = height;
		switch (style) {
		case STYLE_HORIZONTAL:
		default:
			temp = height;
			break;

		case STYLE_VERTICAL:
			temp = width;
			break;
		case STYLE_JUSTSIZE:
			temp = Math.min(width, height);
			break;
		}
		return temp / 2.0f;
	}

	public int getColor() {
		return color;
	}

	public int getRectImgStyle() {
		return style;
	}

	public void initView(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.RoundRectImgView);
			color = a.getColor(R.styleable.RoundRectImgView_roundColor,
					DEF_COLOR);
			style = a.getInt(R.styleable.RoundRectImgView_style,
					STYLE_HORIZONTAL);
			a.recycle();
		}
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(color);
		rectF = new RectF();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float radiu = getRadiu(width, height);
		// Only right and bottom are set; left and top stay 0 from the RectF constructor, so the
		// shape covers the full view.
		rectF.bottom = height;
		rectF.right = width;
		canvas.drawRoundRect(rectF, radiu, radiu, mPaint);

	}

	/**
	 * Updates the paint at once, but neither this nor setRectImgStyle asks for a redraw; the
	 * change shows on the next draw.
	 */
	public void setColor(int c) {
		mPaint.setColor(c);
		color = c;
	}

	public void setRectImgStyle(int style) {
		this.style = style;
	}
}
