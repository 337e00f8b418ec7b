/*
 * Draws a square view holding an image cut to a circle, with an optional ring, a touch highlight
 * and a small rounded text label in the top-right corner. Each onDraw first calls prepareBitmap to
 * size the drawing rectangle, load the image lazily and fetch or create a shared white oval mask,
 * then paints the layers in order. The image is drawn over the mask with MULTIPLY, so it shows
 * only where the mask is opaque. onMeasure fixes the square size and the center that every drawing
 * step and the label text size depend on. Touches toggle the highlight and turn a press and
 * release into performClick.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;

public class FrameImgView extends View {
	private static final String TAG = "FrameImgView";
	
	// 默认样式
	public static final int OVL_STYLE = 1;
	// 方形样式
	public static final int RECT_STYLE = 2;
	// 无样式
	public static final int NO_STYLE = 3;
	/**
	 * In dp; init converts it to pixels.
	 */
	private static final int DEF_STROKE_SIZE = 4;
	private int style = OVL_STYLE;
	private int selectedStrokeColor = 0xffd0ab8d;
	private int normalStrokeColor = 0xffd0ab8d;
	private PorterDuffXfermode xfermode;
	private Paint paint;
	private Paint cornerPaint;
	private Paint cornerProcessPaint;
	private int cornerProcessColor = 0x33000000;
	private boolean is_show_process = true;
	/**
	 * Sweep angle in degrees for drawProcess; the runnable advances it by one degree every 20 ms
	 * and wraps 361 back to 0.
	 */
	private int process = 40;
	final Runnable processRunnable = new Runnable() {
		@Override
		public void run() {
			while (process < 361) {
				process++;
				if (process > 360) {
					process = 0;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	private int selectedStrokeSize;
	private int normalStrokeSize;
	private Rect bitmapRect;
	private RectF rectF;
	private Bitmap mDstB;
	private Bitmap imgBitmap;
	private boolean selected = false;
	private BitmapUtils.DecodeBitmapSize dSize;
	private PaintFlagsDrawFilter pFlagDrawFilter;
	private int imgSize;
	private int resId;
	/**
	 * One cache key for every instance, so all views reuse whichever mask was cached first, scaled
	 * into their own rectangle.
	 */
	public static final String KEY_SAVE_TO_CACHE = "com.ixnezo.view.frameImgView";
	private boolean touched = false;
	private static final int TOUCH_OFFSET = 5;
	private int touchOffsetPix;
	private float offsetX;
	private int center;
	private String cornerText;
	private int cornerTextSize;
	private int cornerTextBackgroundColor;
	private int cornerTextColor;
	private TextPaint textPaint;
	private boolean showCornerText;
	private static final boolean DEBUG = true;
	
	private BitmapUtils bitmapUtils;

	public FrameImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FrameImgView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Steps the size up from 10 and returns at the first size whose measured width reaches
	 * maxTextWidth; with maxTextWidth 40 and widths 30, 34, 38, 41 at sizes 10 to 13, the loop
	 * exits with 13. It does nothing before measurement, when center and so maxTextWidth are 0.
	 */
	private void calculateCornerTextSize(int maxTextWidth) {
		if (maxTextWidth > 0 && !TextUtils.isEmpty(this.cornerText)) {
			cornerTextSize = 10;

			while (true) {
				textPaint.setTextSize(cornerTextSize++);
				
				int measureTextWidth = (int) textPaint.measureText(cornerText);
				if (measureTextWidth >= maxTextWidth) {
					if(cornerTextSize!=10)
					{
						cornerTextSize--;
						return;
					}
					else
					{
						cornerTextSize-=2;
					}
				}
			}
		}
	}
	
	/**
	 * With center 100, radius is 50, the pill spans x -25 to 25 and y -18.75 to 18.75, and the
	 * translation to (175, 18.75) places it at x 150 to 200 and y 0 to 37.5, the top-right corner
	 * of a 200-pixel view. The text starts 20 pixels left of the pill's middle, since width is 40.
	 */
	private void drawCornerSign(Canvas canvas) {
		if (showCornerText && !TextUtils.isEmpty(cornerText)) {
			int radius =  center/ 2;
			int shortLineLength = radius;

			float shortLineBottom = radius * 0.75f;
			int width=4*shortLineLength/5;

			rectF.set(-shortLineLength/2f, -shortLineBottom/2f, shortLineLength/2f,
					+shortLineBottom/2f);
			canvas.save();
			canvas.translate(center * 1.75f, rectF.bottom);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setColor(cornerTextBackgroundColor);
			canvas.drawRoundRect(rectF, rectF.right / 2, rectF.right / 2,
					textPaint);
			textPaint.setColor(cornerTextColor);
			canvas.drawText(cornerText, -width/2, cornerTextSize/2, textPaint);
			
			if(DEBUG)
			{
				Log.d(TAG, "textw="+width+"  center="+center+"  textSize="+cornerTextSize);
			}
			canvas.restore();
		}
	}

	/**
	 * The mask is drawn first so that MULTIPLY gives the image alpha only inside the oval; both
	 * bitmaps are scaled into bitmapRect. When selected, the bitmap is smaller by the stroke size
	 * and shifted by half of it, so with imgSize 200 and stroke 8 it is 192 pixels drawn at offset
	 * 4, centered in the ring.
	 */
	private void drawFramImg(Canvas canvas) {
		canvas.save();
		if (selected) {
			canvas.translate(selectedStrokeSize / 2, selectedStrokeSize / 2);
		}
		canvas.setDrawFilter(pFlagDrawFilter);
		
		canvas.drawBitmap(mDstB, null, bitmapRect, paint);
		paint.setXfermode(this.xfermode);
		canvas.drawBitmap(imgBitmap, null, bitmapRect, paint);
		paint.setXfermode(null);
		canvas.restore();
	}

	/**
	 * The radius is reduced by half the stroke so the ring's outer edge meets the view edge; at
	 * the default width of 0, Android draws a one-pixel hairline.
	 */
	private void drawNormalStroke(Canvas canvas) {
		if (!selected) {
			cornerPaint.setColor(normalStrokeColor);
			cornerPaint.setAlpha(255);
			cornerPaint.setStrokeWidth(normalStrokeSize);
			cornerPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(this.center, this.center,this.center-normalStrokeSize/2, cornerPaint);
		}
	}
	
	/**
	 * Fills a translucent pie from the 12 o'clock position clockwise over process degrees.
	 */
	private void drawProcess(Canvas canvas){
		if(is_show_process){
			rectF.set(0f, 0f, imgSize, imgSize);
			canvas.drawArc(rectF, -90, process, true, cornerProcessPaint);
		}
		
	}

	private void drawSelectedStroke(Canvas canvas) {
		if (selected) {
			cornerPaint.setColor(selectedStrokeColor);
			cornerPaint.setAlpha(255);
			cornerPaint.setStrokeWidth(selectedStrokeSize);
			cornerPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(this.center, this.center,this.center-selectedStrokeSize/2, cornerPaint);
		}
	}

	/**
	 * A half-transparent white disc over the whole circle marks the pressed state.
	 */
	private void drawTouchStatu(Canvas canvas) {
		if (touched) {
			cornerPaint.setColor(0xffffffff);
			cornerPaint.setAlpha(128);
			cornerPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(this.center, this.center,this.center,  cornerPaint);
		}
	}

	/**
	 * Takes the spec size whatever its mode.
	 */
	private int getMeasureExactlySize(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs) {
		
		
		try
		{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			{
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
		bitmapUtils = BitmapUtils.getInstance(context);
		float density = context.getResources().getDisplayMetrics().density;
		// dp to pixels; at density 2 the selected stroke is 8 px and the touch offset 10 px.
		selectedStrokeSize = (int) (DEF_STROKE_SIZE * density);
		touchOffsetPix = (int) (TOUCH_OFFSET * density);
		normalStrokeSize = 0;
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

		bitmapRect = new Rect();
		rectF = new RectF();
		dSize =  new BitmapUtils.DecodeBitmapSize();
		pFlagDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);

		cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		cornerProcessPaint = new Paint();
		cornerProcessPaint.setStyle(Paint.Style.FILL);
		cornerProcessPaint.setAntiAlias(true);
		cornerProcessPaint.setColor(cornerProcessColor);
		cornerProcessPaint.setStrokeWidth((float) 10);

	}

	/**
	 * Returns a bitmap the size of rf with a filled oval in the given color and transparent pixels
	 * elsewhere; a square rf gives a disc.
	 */
	@SuppressLint("NewApi")
	private Bitmap makeDst(RectF rf, int color) {
		int w = (int) rf.width();
		int h = (int) rf.height();

		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

		Canvas cas = new Canvas(bm);
		Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);

		pt.setColor(color);
		cas.drawOval(rf, pt);
		return bm;
	}

	/**
	 * Runs on every draw, so selection or stroke-size changes resize the rectangle without extra
	 * calls. A missing image falls back to a solid blue disc; a mask missing from the cache is
	 * created and stored for every instance.
	 */
	private void prepareBitmap() {
		int bitmapRectSize = imgSize;

		if (selected) {
			bitmapRectSize = imgSize - selectedStrokeSize;
		}
		rectF.set(0f, 0f, bitmapRectSize, bitmapRectSize);
		bitmapRect.set(0, 0, bitmapRectSize, bitmapRectSize);
		if (imgBitmap == null) {
			imgBitmap = bitmapUtils.resBitmapCacheManager(resId, dSize);
			if (imgBitmap == null) {
				imgBitmap = makeDst(rectF, 0xff0080ff);
			}
		}

		mDstB = bitmapUtils.getBitmapFromCache(KEY_SAVE_TO_CACHE);
		if (mDstB == null) {
			mDstB = makeDst(rectF, 0xffffffff);
			bitmapUtils.saveBitmapToCache(KEY_SAVE_TO_CACHE, mDstB);
		}
	}

	public String getCornerText() {
		return cornerText;
	}

	public int getNormalStrokeColor() {
		return normalStrokeColor;
	}

	public int getNormalStrokeSize() {
		return normalStrokeSize;
	}

	public boolean getSelected() {
		return selected;
	}

	public int getSelectedStrokeColor() {
		return selectedStrokeColor;
	}

	public int getSelectedStrokeSize() {
		return selectedStrokeSize;
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Later layers cover earlier ones: image, then whichever ring applies, then the highlight,
	 * then the label.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		prepareBitmap();
		canvas.save();
		drawFramImg(canvas);
		drawNormalStroke(canvas);
		drawSelectedStroke(canvas);
		drawTouchStatu(canvas);
		drawCornerSign(canvas);
		canvas.restore();
	}

	/**
	 * A 300 by 200 spec gives a 200-pixel square, center 100 and a label width limit of 40. The
	 * image is reloaded at the new size only when a resource id is set and a bitmap is already
	 * loaded; if either dimension is 0, the default measurement is used.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = getMeasureExactlySize(widthMeasureSpec);
		int height = getMeasureExactlySize(heightMeasureSpec);

		if (width != 0 && height != 0) {

			imgSize = Math.min(width, height);
			
			center=imgSize/2;
			
			this.setMeasuredDimension(imgSize, imgSize);

			dSize.width = imgSize;
			dSize.height = imgSize;
			if (resId != 0 && imgBitmap != null) {
				imgBitmap = bitmapUtils.resBitmapCacheManager(resId, dSize);
			}

			int maxTextWidth = (int) (center * 0.4);
			calculateCornerTextSize(maxTextWidth);

		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

	/**
	 * Returning touched keeps the gesture coming after a press and gives it up once cancelled.
	 * Only a leftward drift beyond touchOffsetPix cancels, so at 10 px a press at x 100 is
	 * cancelled by a move to 89. An up after a cancel does not click.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touched = true;
			offsetX = event.getX();
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && touched) {
			if ((offsetX - event.getX()) > touchOffsetPix) {
				touched = false;
				invalidate();
			}
		} else if (touched) {
			touched = false;
			if (event.getAction() == MotionEvent.ACTION_UP) {
				performClick();
			}
			invalidate();
		}

		return touched;
	}

	public void setCornerText(String cornerText) {
		this.cornerText = cornerText;
		invalidate();
	}

	/**
	 * Before measurement, center is 0 and the text size is left unchanged; showCornerSign then
	 * triggers the redraw.
	 */
	public void setCornerText(String cornerText,int cornerTextBackgroundColor,int cornerTextColor,boolean show) {
		this.cornerText = cornerText;
		this.cornerTextBackgroundColor = cornerTextBackgroundColor;
		this.cornerTextColor = cornerTextColor;
		int maxTextWidth = (int) (center * 0.4);
		calculateCornerTextSize(maxTextWidth);
		showCornerSign(show);
	}
	
	public void setCornerTextBackgroundColor(int cornerTextBackgroundColor) {
		this.cornerTextBackgroundColor = cornerTextBackgroundColor;
		invalidate();
	}
	
	public void setCornerTextColor(int cornerTextColor) {
		this.cornerTextColor = cornerTextColor;
		invalidate();
	}
	
	public void setImgBitmap(Bitmap imgBitmap) {
		this.imgBitmap = imgBitmap;
		invalidate();
	}

	/**
	 * Keeping resId lets onMeasure reload the image at the measured size; the two-argument
	 * overload does not store it, so no reload happens for it.
	 */
	public void setImgResource(int resId) {
		this.resId = resId;
		imgBitmap = bitmapUtils.resBitmapCacheManager(resId, null);
	}

	public void setImgResource(int resId, BitmapUtils.DecodeBitmapSize ds) {
		imgBitmap = bitmapUtils.resBitmapCacheManager(resId, ds);
	}

	public void setNormalStrokeColor(int normalStrokeColor) {
		this.normalStrokeColor = normalStrokeColor;
		invalidate();
	}

	public void setNormalStrokeSize(int normalStrokeSize) {
		this.normalStrokeSize = normalStrokeSize;
		invalidate();
	}

	/**
	 * Does not call the superclass, so only this field drives the smaller bitmap and the selected
	 * ring.
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidate();
	}

	public void setSelectedStrokeColor(int selectedStrokeColor) {
		this.selectedStrokeColor = selectedStrokeColor;
		invalidate();
	}

	public void setSelectedStrokeSize(int selectedStrokeSize) {
		this.selectedStrokeSize = selectedStrokeSize;
		invalidate();
	}
	
	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * 显示或者隐藏右上角文字
	 */
	public void showCornerSign(boolean show) {
		this.showCornerText = show;
		invalidate();
	}
}
