package com.ixnezo.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.airplug.R;
import com.ixnezo.viewpager.impl.ITransformNormalAddr;

/**
 * A ViewPager that also shows part of the pages on either side of the current one: its left and
 * right padding are given as shares of its width, and its children are drawn into the padding.
 * Pages that implement ITransformNormalAddr follow the scrolling (for example shrink as they
 * leave the middle). While disabled it ignores touches.
 */
public class OverViewPagerLib extends ViewPager {

	/** Called when another page has come to the middle. */
	public interface OnPageChangeListener {
		void pageChanged(int item);
	}

	private static final float DEFAULT_PADDING_PERCENT = 0.4f;

	private float leftPaddingPercent = DEFAULT_PADDING_PERCENT;
	private float rightPaddingPercent = DEFAULT_PADDING_PERCENT;
	private OnPageChangeListener pageChangeListener;

	public OverViewPagerLib(Context context) {
		super(context);
		init();
	}

	public OverViewPagerLib(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverViewPagerLib);
		leftPaddingPercent = a.getFloat(R.styleable.OverViewPagerLib_leftPaddingPercentWidthLib, DEFAULT_PADDING_PERCENT);
		rightPaddingPercent = a.getFloat(R.styleable.OverViewPagerLib_rightPaddingPercentWidthLib, DEFAULT_PADDING_PERCENT);
		a.recycle();
		init();
	}

	private void init() {
		setClipToPadding(false);
		setClipChildren(false);
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (page instanceof ITransformNormalAddr) {
					ITransformNormalAddr t = (ITransformNormalAddr) page;
					t.setNormalPosition(getNormalPosition());
					t.onPageTransform(position);
				}
			}
		});
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.pageChanged(position);
				}
			}
		});
	}

	/**
	 * The transform position of the page that rests in the middle: ViewPager counts positions
	 * from the left edge of the view, not from the left padding.
	 */
	private float getNormalPosition() {
		int clientWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		return clientWidth > 0 ? (float) getPaddingLeft() / clientWidth : 0f;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int left = (int) (w * leftPaddingPercent);
		int right = (int) (w * rightPaddingPercent);
		if (left != getPaddingLeft() || right != getPaddingRight()) {
			setPadding(left, getPaddingTop(), right, getPaddingBottom());
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}
}
