/*
 * Arranges its children in a fixed grid, one per cell, row by row from the top-left. onMeasure
 * records the offered size and onLayout uses it, so a measure pass must come before layout. Each
 * cell is the view's width divided by the column count and its height divided by the row count. A
 * count of zero or less switches that axis to the first child's fixed layout size instead.
 * Children that do not fit in the grid are never laid out.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.galmevo.airplug.R;

public class GridPageView extends ViewGroup {
	private static final boolean DEBUG = true;
	private static final String TAG = "GridPageView";

	public static final int ITEM_AUTO_SIZE = 0x00;

	private static final int DEF_HOR_ITEM_SIZE = 4;
	private static final int DEF_ITEM_SIZE = 2;

	private int itemWidth;
	private int itemHeight;
	private int width;
	private int height;
	private int horItem = DEF_HOR_ITEM_SIZE;
	private int verItem = DEF_ITEM_SIZE;

	private boolean isGroupFull;

	private LayoutAnimationController laControler;

	public GridPageView(Context context) {
		super(context);
		init(context, null);
	}

	public GridPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * In auto mode, a first child without a positive fixed size leaves the cell size at zero, and
	 * onLayout then places nothing.
	 */
	private void computeItemSize() {
		LayoutParams alp = null;
		int childNum = getChildCount();
		if (childNum > 0)
			alp = getChildAt(0).getLayoutParams();
		if (horItem <= ITEM_AUTO_SIZE) {

			if (alp != null && alp.width > 0) {
				itemWidth = alp.width;
			} else {
				itemWidth = ITEM_AUTO_SIZE;
			}
		} else {
			itemWidth = width / horItem;
		}

		if (verItem <= ITEM_AUTO_SIZE) {
			if (alp != null && alp.height > 0) {
				itemHeight = alp.height;
			} else {
				itemHeight = ITEM_AUTO_SIZE;
			}
		} else {
			itemHeight = height / verItem;
		}
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// The XML attributes override the defaults of 4 columns and 2 rows.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.GridPageView);
			verItem = a.getInt(R.styleable.GridPageView_verticalNum,
					DEF_ITEM_SIZE);
			horItem = a.getInt(R.styleable.GridPageView_horizontalNum,
					DEF_HOR_ITEM_SIZE);
			a.recycle();
		}
		// If the animation fails to load, the exception is swallowed and laControler stays null,
		// so showLayoutAnimation does nothing.
		try {
			Animation aimation = AnimationUtils.loadAnimation(context,
					R.anim.grid_def_item_in_anim);
			laControler = new LayoutAnimationController(aimation);
			laControler.setOrder(LayoutAnimationController.ORDER_NORMAL);
			// The delay is a fraction of the animation's duration, so each child starts half a
			// duration after the one before it.
			laControler.setDelay(0.5f);
		} catch (Exception e) {
		}
		isGroupFull = false;
	}

	public int getHorItem() {
		return horItem;
	}

	public int getVerItem() {
		return verItem;
	}

	public boolean isGroupFull() {
		return isGroupFull;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are measured here, not in onMeasure, each with EXACTLY specs of one cell.
		computeItemSize();
		View view;
		if (r - l > 0 && b - t > 0) {
			int i, j, lp, rp, tp, bp;
			int hitem, vitem;
			int totalChild = getChildCount();
			lp = 0;
			rp = itemWidth;
			tp = 0;
			bp = itemHeight;
			if (itemWidth != 0 && itemHeight != 0) {
				// With width 800 and 4 columns, itemWidth is 200 and hitem is 4. In auto mode with
				// a 150-wide first child, hitem is 800/150 = 5, and the integer division drops the
				// remainder.
				hitem = width / itemWidth;
				vitem = height / itemHeight;
				if (DEBUG) {
					Log.d(TAG, "totalChild = " + totalChild);
					Log.d(TAG, "horizontal item size = " + hitem);
					Log.d(TAG, "vertical item size = " + vitem);
				}
				isGroupFull = false;
				// The group is full only when the child count equals the cell count exactly; more
				// children than cells also leaves it false.
				if (totalChild == (hitem * vitem)) {
					isGroupFull = true;
				}
				for (i = 0; i < vitem; i++) {
					for (j = 0; j < hitem; j++) {
						view = null;
						// With 4 columns, index 5 falls at row 1, column 1, so its left and top
						// edges are both 200 when cells are 200 square.
						int index = i * hitem + j;
						if (index < totalChild) {
							view = getChildAt(index);
						} else {
							break;
						}
						view.measure(
								MeasureSpec.makeMeasureSpec(itemWidth,
										MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(itemHeight,
										MeasureSpec.EXACTLY));
						view.layout(lp, tp, rp, bp);
						lp += itemWidth;
						rp += itemWidth;
					}
					lp = 0;
					rp = itemWidth;
					tp += itemHeight;
					bp += itemHeight;

				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// On a zero size, the previous width and height are kept.
		if (width == 0 || height == 0) {
			setMeasuredDimension(0, 0);
		} else {
			this.width = width;
			this.height = height;
			computeItemSize();
			setMeasuredDimension(width, height);
		}
	}

	public void setGridPageAnimation(LayoutAnimationController laControler) {
		this.laControler = laControler;
	}

	/**
	 * Takes effect at the next measure and layout pass.
	 */
	public void setHorItem(int horItem) {
		this.horItem = horItem;
	}

	public void setVerItem(int vertItem) {
		this.verItem = vertItem;
	}

	public void showLayoutAnimation() { // 显示布局动画
		if (laControler != null)
			setLayoutAnimation(laControler);
	}

}
