/*
 * Shows the inherited pan-and-zoom image under a translucent mask with a clear circle of radius
 * 200 px at the view's center, and crops that circle out as a bitmap. onClip raises isToCutImage
 * so onDraw leaves out the mask while the drawing cache is captured, then lowers it again.
 */
package com.galmevo.rf.hutlon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galmevo.airplug.R;

public class ImageCut extends MyImageView {
	private final int mRadius = 200;
	private Paint paint_rect = new Paint();
	private Xfermode cur_xfermode;
	private Rect r;
	private RectF rf;
	private boolean isToCutImage = false;

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint_rect.setColor(getResources().getColor(R.color.trans_white));
		paint_rect.setAntiAlias(true);
		cur_xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	}

	/**
	 * Example for a 1080 by 1600 view: the target rect is (-340, -600, 740, 1000), so the view
	 * center (540, 800) lands on (200, 200), and the round rect with corner radius 200 makes the
	 * kept area a full circle.
	 */
	public Bitmap onClip() {
		// 创建画笔
		Paint paint = new Paint();
		isToCutImage = true;
		invalidate();
		setDrawingCacheEnabled(true);
		// Reading the cache redraws the view with the mask skipped, and the copy keeps those
		// pixels after the cache is turned off.
		Bitmap bm = getDrawingCache().copy(getDrawingCache().getConfig(), false);
		setDrawingCacheEnabled(false);
		// 新建一个400x400的ARGB位图
		Bitmap bmp = Bitmap.createBitmap(mRadius * 2, mRadius * 2, Bitmap.Config.ARGB_8888);
		// 为bmp创建一个画布
		Canvas canvas = new Canvas(bmp);
		// 创建一个圆角矩形
		RectF rf = new RectF(0, 0, mRadius * 2, mRadius * 2);
		// 用上面创建的画笔实心画圆角矩形
		canvas.drawRoundRect(rf, mRadius, mRadius, paint);
		// 设置图层混合模式，只保留与圆形重叠的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 创建一个矩形，这里的坐标体系是相对于背景图的坐标系
		RectF ra = new RectF(0 - bm.getWidth() / 2 + mRadius, 0 - getHeight() / 2 + mRadius, bm.getWidth()
				- bm.getWidth() / 2 + mRadius, getHeight() - getHeight() / 2 + mRadius);
		// 将bm画入一个矩形，画在bmp上
		canvas.drawBitmap(bm, null, ra, paint);
		isToCutImage = false;
		return bmp;
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isToCutImage) {
			// 第一次执行时创建绘制区域
			if (rf == null || rf.isEmpty()) {
				// Built lazily because width and height are zero before layout, which gives an
				// empty rect.
				r = new Rect(0, 0, getWidth(), getHeight());
				rf = new RectF(r);
			}
			// 在画布上新建一个图层
			int saveCount = canvas.saveLayer(rf, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			// 设置画笔颜色
			paint_rect.setColor(getResources().getColor(R.color.trans_white));
			// 画矩形
			canvas.drawRect(r, paint_rect);
			// 设置混合模式
			paint_rect.setXfermode(cur_xfermode);
			// DST_OUT clears the layer where the source is opaque, so this circle cuts the hole in
			// the mask.
			paint_rect.setColor(Color.WHITE);
			// 画圆
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, paint_rect);
			// 返回到更改之前的画布
			canvas.restoreToCount(saveCount);
			// 恢复混合模式
			paint_rect.setXfermode(null);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
