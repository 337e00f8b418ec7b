/*
 * Shows an image as the view background and reports the color under the user's finger. The image,
 * given as a resource id or a file path, is decoded twice: decodeFitBgBitmap makes a background
 * fitted to the measured view and resizes the layout params, and initTaskBitmap makes a small
 * sampling bitmap aimed at 200 px per side. Touches are mapped proportionally onto the sampling
 * bitmap, and its pixel goes to moveListener while dragging and to finishListener on release.
 * onMeasure runs fits deferred until the view has a size, and on each size change it recenters the
 * pointer and rebuilds the sampling bitmap.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapRGBPicker extends View {
	private static final String TAG = "BitmapRGBPicker";
	private static final boolean DEBUG = true;

	/**
	 * Pointer position in view pixels, x then y, reset to the center on every size change.
	 */
	private float[] pointers;
	private Paint mPointerHaloPaint;
	private int strokeSize = 5;
	/**
	 * viewW and viewH are the divisors when mapping touches; outW and outH hold the sampling
	 * bitmap's actual size.
	 */
	private int viewW, viewH;
	private int outW, outH;
	private int realBitmapW, realBitmapH;
	private BitmapPickerPixel finishListener, moveListener;
	private Rect rect;
	// point when the users finger comes down ( clicked )
	private float clickX, clickY;
	// boolean used to check if the user is moving the pointer
	private boolean mUserIsMovingPointer = false;
	private OnClickListener onClickListener;
	private Bitmap bitmap;
	private String path;
	private int imgResId;
	/**
	 * isSet freezes rViewW and rViewH once a fit has run; fitPending marks an image given before
	 * the view had a width.
	 */
	private boolean isSet = false;
	private boolean fitPending = false;

	private int rViewW, rViewH;
	/**
	 * Width-to-height threshold: images with a smaller ratio are fitted to the view height, all
	 * others to the width.
	 */
	private static final float DEF_SCALE = 1.26f;

	/** 最佳取样片的边，只是边长 **/
	private static final float MAX_PIXEL_SIZE = 200;
	/** 默认的最佳大小 **/
	private static final int DEFAULT_SAMPLE_SIZE = 2;
	
	private float sizeScale = DEF_SCALE;

	/**
	 * Reads the bounds, resizes the layout params to the image's aspect ratio, then decodes,
	 * subsampling when the shorter side exceeds rViewH. With rViewW 600, rViewH 400 and ratio
	 * threshold 1.26, a 1000x1000 image (ratio 1) gets 400x400 params; f = 1000 / 400 = 2 by
	 * integer division, doubled to 4, so the decode is about 250x250. Returns null when no size is
	 * found or decoding throws.
	 */
	private Bitmap decodeFitBgBitmap(int img) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), img, opts);
		int size = 0;
		if (opts.outHeight > 0 || opts.outWidth > 0) {
			float bitScale = opts.outWidth * 1.0f / opts.outHeight;
			size = Math.min(opts.outWidth, opts.outHeight);
			ViewGroup.LayoutParams params = getLayoutParams();
			int lW = 0;
			int lH = 0;
			if (params != null) {
				if (bitScale < sizeScale) {
					lW = opts.outWidth * rViewH / opts.outHeight;
					lH = rViewH;
					params.width = lW;
					params.height = lH;
				} else {
					lH = opts.outHeight * rViewW / opts.outWidth;
					lW = rViewW;
					params.width = lW;
					params.height = lH;
				}
				setLayoutParams(params);
			}

			if (size <= rViewH) {
				bitmap = BitmapFactory.decodeResource(getResources(), img);
			} else {
				float f = 0;
				if (bitScale < sizeScale)
					f = opts.outHeight / rViewH;
				else
					f = opts.outWidth / rViewW;

				// Doubling f decodes below the fitted size; the background drawable is stretched
				// to the view bounds.
				f *= 2;
				opts.outHeight /= f;
				opts.outWidth /= f;
				opts.outHeight = opts.outHeight;
				opts.outWidth = opts.outWidth;
				// optimize images
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inJustDecodeBounds = false;
				opts.inDither = true;
				opts.inSampleSize = Math.round(f);
				Log.d(TAG, "outWidth=" + opts.outWidth + "  outHeight="
						+ opts.outHeight);

				try {
					bitmap = BitmapFactory.decodeResource(getResources(), img,
							opts);
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}
			}

		}
		return bitmap;
	}

	/**
	 * Same fitting as the resource version, but the subsampled decode reads through a stream
	 * closed in finally; a missing file yields null and callers then keep the old background.
	 */
	private Bitmap decodeFitBgBitmap(String path) {
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int size = 0;
		if (opts.outHeight > 0 || opts.outWidth > 0) {
			float bitScale = opts.outWidth * 1.0f / opts.outHeight;
			size = Math.min(opts.outWidth, opts.outHeight);
			ViewGroup.LayoutParams params = getLayoutParams();
			int lW = 0;
			int lH = 0;
			if (params != null) {
				if (bitScale < sizeScale) {
					lW = opts.outWidth * rViewH / opts.outHeight;
					lH = rViewH;
					params.width = lW;
					params.height = lH;
				} else {
					lH = opts.outHeight * rViewW / opts.outWidth;
					lW = rViewW;
					params.width = lW;
					params.height = lH;
				}
				setLayoutParams(params);
			}

			if (size <= rViewH) {
				bitmap = BitmapFactory.decodeFile(path);
			} else {
				float f = 0;
				if (bitScale < sizeScale)
					f = opts.outHeight / rViewH;
				else
					f = opts.outWidth / rViewW;

				f *= 2;
				opts.outHeight /= f;
				opts.outWidth /= f;
				opts.outHeight = opts.outHeight;
				opts.outWidth = opts.outWidth;
				// optimize images
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable = true;
				opts.inJustDecodeBounds = false;
				opts.inDither = true;
				opts.inSampleSize = Math.round(f);
				Log.d(TAG, "outWidth=" + opts.outWidth + "  outHeight="
						+ opts.outHeight);
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(new File(path));
					bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					bitmap = null;
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}

		}
		return bitmap;
	}

	public BitmapRGBPicker(Context context) {

		super(context);
		initView(context);
	}

	public BitmapRGBPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Recycles the old sampling bitmap, picks a sample size that brings the longer side near
	 * MAX_PIXEL_SIZE, then decodes, with the resource id taking precedence over the path. Example:
	 * 1600x1200 gives scale 8 and a 200x150 bitmap.
	 */
	private void initTaskBitmap() {
		if (this.bitmap != null) {
			bitmap.recycle();
			this.bitmap = null;
		}
		int inSampleSize = 1;
		if (imgResId != 0 || null != path) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			if (imgResId != 0)
				BitmapFactory.decodeResource(getResources(), imgResId, opts);
			else
				BitmapFactory.decodeFile(path, opts);
			realBitmapW = opts.outWidth;
			realBitmapH = opts.outHeight;

			if (opts.outWidth <= MAX_PIXEL_SIZE
					&& opts.outHeight <= MAX_PIXEL_SIZE) {
				outW = opts.outWidth;
				outH = opts.outHeight;
				inSampleSize = 1;
			} else if (opts.outHeight > opts.outWidth) {
				float scale = (opts.outHeight / (MAX_PIXEL_SIZE));
				outH = (int) MAX_PIXEL_SIZE;
				outW = (int) (opts.outWidth / scale);
				inSampleSize = Math.round(scale);
			} else {
				float scale = (opts.outWidth / (MAX_PIXEL_SIZE));
				outW = (int) MAX_PIXEL_SIZE;
				outH = (int) (opts.outHeight / scale);
				inSampleSize = Math.round(scale);
			}

			opts.outWidth = outW;
			opts.outHeight = outH;

			opts.inJustDecodeBounds = false;
			opts.inDither = false;
			opts.inPreferredConfig = null;
			opts.inSampleSize = inSampleSize;
			if (imgResId != 0)
				this.bitmap = BitmapFactory.decodeResource(getResources(),
						imgResId, opts);
			else
				this.bitmap = BitmapFactory.decodeFile(path, opts);
			// The decoder can round the requested sample size, so the real size is read back;
			// 1000x600 gives scale 5 but a bitmap near 250x150, and moveToPoint depends on these
			// values.
			if (this.bitmap != null) {
				outW = bitmap.getWidth();
				outH = bitmap.getHeight();
			}
		}
	}

	private void initView(Context context) {
		setDrawingCacheEnabled(false);
		mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPointerHaloPaint.setColor(Color.BLACK);
		mPointerHaloPaint.setStyle(Paint.Style.STROKE);
		mPointerHaloPaint.setStrokeWidth(strokeSize);
		mPointerHaloPaint.setAlpha(255);
		pointers = new float[] { 50, 50 };
		rect = new Rect();
	}

	/**
	 * Returns 0 for AT_MOST, so a wrap_content view measures as 0 and onMeasure skips fitting and
	 * sampling.
	 */
	private int measureSize(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int size = specSize;
		if (specMode == MeasureSpec.UNSPECIFIED || specMode == MeasureSpec.EXACTLY) {
			result = size;
		}
		return result;
	}

	public BitmapPickerPixel getFinishListener() {
		return finishListener;
	}

	public BitmapPickerPixel getMoveListener() {
		return moveListener;
	}

	public int getStrokeSize() {
		return strokeSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (this.imgResId != 0 || null != path) {
			// Halo radius is four times the stroke width, 20 px by default.
			canvas.drawCircle(pointers[0], pointers[1], strokeSize * 4,
					mPointerHaloPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measureSize(widthMeasureSpec);
		int h = measureSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		// Captures the fit target only until a fit runs; after that the fit has changed the layout
		// params, and later measures must not overwrite the target.
		if (w > 0 && h > 0 && !isSet) {
			this.rViewW = w;
			this.rViewH = h;
			Log.d(TAG, "rViewW=" + rViewW + "  rViewH=" + rViewH);
		}
		if (w != 0 && h != 0) {
			if (fitPending && (imgResId != 0 || null != path)) {
				fitPending = false;
				isSet = true;
				Bitmap bp = imgResId != 0 ? decodeFitBgBitmap(imgResId) : decodeFitBgBitmap(path);
				if (bp != null) {
					setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
				}
			}
			// On any size change, including the first non-zero measure, the touch rect is resized,
			// the pointer is centered and the sampling bitmap is rebuilt.
			if (this.viewW != w || this.viewH != h) {
				this.viewW = w;
				this.viewH = h;
				Log.d(TAG, "viewW=" + viewW + "  viewH=" + viewH);
				rect.right = viewW;
				rect.bottom = viewH;
				pointers = new float[2];
				pointers[0] = w / 2;
				pointers[1] = h / 2;
				initTaskBitmap();
			}
		}
	}

	/**
	 * rewrite onTouchEvent() to give a better experience with the color picker
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// here the action when the user touches the screen
		getParent().requestDisallowInterceptTouchEvent(true);
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		// With no sampling bitmap, a press only fires the stored click listener, parent
		// interception is allowed again, and returning false ends this gesture for the view.
		if (bitmap == null) {
			if (null != onClickListener && action == MotionEvent.ACTION_DOWN) {
				onClickListener.onClick(this);
			}
			getParent().requestDisallowInterceptTouchEvent(false);
			return false;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// remember where the finger came down inside the view and start
			// tracking the pointer movement
			if (rect.contains(x, y)) {
				// Tracking starts only for a press inside the view rect; nothing is reported on
				// the press itself.
				clickX = x;
				clickY = y;
				mUserIsMovingPointer = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// set the mUserIsMovingPointer to false, to be able to re define new
			// pointer location.
			mUserIsMovingPointer = false;
			if (rect.contains(x, y)) {
				// the releasing point will be set as the new pointer location
				moveToPoint(x, y, action);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mUserIsMovingPointer = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float offX = Math.abs(clickX-x);
			float offY = Math.abs(clickY-y);
			// A move counts only when both offsets exceed 5 px from the last reported point, so 10
			// px right and 2 px down is ignored; each reported point becomes the new reference.
			if (mUserIsMovingPointer && offX > 5 && offY > 5 && rect.contains(x, y)) {
				// set the pointer to the new location
				clickX = x;
				clickY = y;
				moveToPoint(x, y, action);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void moveToPoint(int x, int y, int action) {
		pointers[0] = x;
		pointers[1] = y;
		
		// Maps proportionally, e.g. in an 800x600 view with a 200x150 bitmap, touch (400,300)
		// gives (100,75); Rect.contains excludes the right and bottom edges, so x1 and y1 stay
		// inside the bitmap.
		int x1 = (int) ((outW * pointers[0]) / viewW);
		int y1 = (int) ((outH * pointers[1]) / viewH);
		// The pointer position is stored in every case, but invalidate runs only when the matching
		// listener is set.
		if (action == MotionEvent.ACTION_UP) {
			if (finishListener != null) {
				finishListener.pixelListener(bitmap.getPixel(x1, y1));
				invalidate();
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (moveListener != null) {
				moveListener.pixelListener(bitmap.getPixel(x1, y1));
				invalidate();
			}
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Records the id as the image source and drops any path; the sampling bitmap is built only
		// at the next size change in onMeasure.
		this.imgResId = resid;
		if (null != path)
			path = null;
		super.setBackgroundResource(resid);
	}

	public void setFinishListener(BitmapPickerPixel finishListener) {
		this.finishListener = finishListener;
	}

	public void setMoveListener(BitmapPickerPixel moveListener) {
		this.moveListener = moveListener;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Stored instead of passed to super, so it fires only from onTouchEvent while no sampling
		// bitmap exists.
		this.onClickListener = l;
	}

	/**
	 * Background is fitted now if the view has been measured, otherwise at the next measure; the
	 * sampling bitmap is always rebuilt.
	 */
	public void setPictruePath(int resId) {
		fitPending = viewW <= 0;
		if (viewW > 0) {
			isSet = true;
			Bitmap bp = decodeFitBgBitmap(resId);
			if (bp != null) {
				setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
			}
		}
		// path becomes non-null as well, but every decode branch checks imgResId first, so the
		// resource is used.
		path = "";
		imgResId = resId;
		initTaskBitmap();
	}

	/**
	 * use this method to set the source file to the local path of the image that the
	 * app will use to pick color on. It will scale down the image to be used on the
	 * canvas.
	 */
	public void setPictruePath(String path) {
		fitPending = viewW <= 0;
		if (viewW > 0) {
			isSet = true;
			Bitmap bp = decodeFitBgBitmap(path);
			if (bp != null) {
				setBackgroundDrawable(new BitmapDrawable(getResources(), bp));
			}
		}
		this.path = path;
		imgResId = 0;
		initTaskBitmap();
	}

	/**
	 * width / height ratio that decides whether the background is fitted to
	 * the view height or to the view width
	 * 
	 * @param sizeScale
	 */
	public void setSizeScale(float sizeScale) {
		// Read by the next fit only; the current background is not refitted.
		this.sizeScale = sizeScale;
	}

	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
		// Also changes the halo radius, which is four times this value; no redraw is requested.
		this.mPointerHaloPaint.setStrokeWidth(strokeSize);
	}

	public interface BitmapPickerPixel {
		public void pixelListener(int pixel);
	}

}
