/*
 * Image view that pans with one finger and pinch-zooms with two by editing a Matrix applied
 * through ScaleType.MATRIX. At each gesture start the current matrix is saved, and every move
 * rebuilds the matrix from that copy plus the total offset or scale since then, so steps never
 * pile up. center is a helper that translates the matrix so the bitmap is centred or has no gap at
 * an edge.
 */
package com.galmevo.rf.hutlon.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	/** 移动、缩放模式 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;

	/** 最大放大倍数 */
	static final float MAX_SCALE = 15f;

	/** 初始模式 */
	int mode = NONE;
	/**
	 * Taken from the drawable present at construction; stays null when none was set then.
	 */
	private Bitmap bitmap = null;

	/** 初始状态 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	float minScaleR = 1f;
	private String path;

	PointF prev = new PointF();
	PointF mid = new PointF();
	float dist = 1f;

	private ProgressDialog loadingDialog;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context);
	}

	public MyImageView(Context context) {
		super(context);
		setupView(context);
	}

	/**
	 * 两点的位置，中点坐标
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 限制矩阵的平移
	 * 
	 * @param horizontal
	 * @param vertical
	 */
	protected void center(boolean horizontal, boolean vertical) {
		// Maps the bitmap bounds through the current matrix to find where it sits on screen.
		// Example: an 800 px tall image in a 1000 px view with top 50 gets deltaY 50, moving its
		// top to 100; a 1200 px image with top 30 gets -30.
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			// 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
			int screenHeight = getHeight();
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			int screenWidth = getWidth();
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	public void setPath(String string) {
		path = string;

	}

	@SuppressLint("ClickableViewAccessibility")
	public void setupView(Context context) {
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		if(bd != null){
			bitmap = bd.getBitmap();
		}

		setScaleType(ImageView.ScaleType.MATRIX);
		setImageBitmap(bitmap);
		if(bitmap != null){
			center(true, true);
		}
		setImageMatrix(matrix);
		// Touch事件处理
		this.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// 处理拖动、缩放
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// Pointers closer than 10 px do not start a zoom, which keeps the later
					// newDist / dist ratio from blowing up.
					dist = spacing(event);
					// 两个手指的距离大于10时
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						// 设置ImageView的拖动中点坐标
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Example: fingers 100 px apart at start and 150 px now scale the
							// saved matrix by 1.5 around their first midpoint.
							float tScale = (newDist / dist);
							matrix.postScale(tScale, tScale, mid.x, mid.y);
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one of two fingers stops the gesture, so the remaining finger does
					// not drag until a new down event.
					mode = NONE;

					break;

				}
				setImageMatrix(matrix);
				invalidate();
				return true;
			}

		});
	}
}
