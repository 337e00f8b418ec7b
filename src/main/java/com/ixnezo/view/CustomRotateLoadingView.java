/*
 * Builds a loading indicator of fixed size: a round background with an inner image that spins
 * without end around its own center. The constructor converts the 200 by 200 size from dp to
 * pixels with the screen density before initView uses it. initView sets the view's own layout
 * params, adds the image and starts the rotation.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class CustomRotateLoadingView extends LinearLayout {
	private int mViewHeight = 200;
	private int mViewWidth = 200;
	private float density = 0;
	public CustomRotateLoadingView(Context context) {
		this(context, null);
	}

	public CustomRotateLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		System.out.println("density  = " + density);
		// The 200 dp defaults become pixels here, so initView must run after this scaling; with
		// density 2 both sides become 400 px.
		mViewHeight = (int) (mViewHeight * density);
		mViewWidth = (int) (mViewWidth * density);
		initView();
	}

	private void initView() {
		LayoutParams params = new LayoutParams(mViewWidth, mViewHeight);
		params.gravity = Gravity.CENTER;
		this.setLayoutParams(params);

		this.setBackgroundResource(R.drawable.ic_round);

		final ImageView innerImageView = new ImageView(getContext());
		innerImageView.setImageResource(R.drawable.ic_inner);
		innerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams innerParames = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The top margin is 7/156 of the scaled height and moves the inner image down inside the
		// ring; for 400 px it is (int) 17.9 = 17.
		innerParames.topMargin = (int) (mViewHeight * 7f / 156f);
		innerParames.gravity = Gravity.CENTER;

		// Rotation pivots at half the image's own width and height, so the image turns in place:
		// one full turn every 2500 ms at constant speed, repeated Integer.MAX_VALUE times.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(2500);
		rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		innerImageView.startAnimation(rotateAnimation);

		addView(innerImageView, innerParames);
	}

}
