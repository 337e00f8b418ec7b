/*
 * Plays a looping animation that slides an image from the bottom of its container up to the top.
 * It starts on every resume and is cleared on pause. Sizes are only known after layout, so the
 * animation is built inside a Runnable posted to the image view.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class UploadCodeFragment extends Fragment {
	
	private ImageView mIvDown;
	private TranslateAnimation mDownAnim;
	private LinearLayout mAnimContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_upload_code, container, false);
		mIvDown = (ImageView) contentView.findViewById(R.id.iv_upload_code_anim);
		mAnimContainer = (LinearLayout) contentView.findViewById(R.id.ll_upload_code_anim);
		return contentView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StopAnim();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		startAinim();
	}
	
	/**
	 * Clearing the animation is what stops the infinite repeat; without it the loop keeps running
	 * while paused.
	 */
	private void StopAnim()
	{
		mIvDown.clearAnimation();
	}

	private void initAnim()
	{
		// Y starts at container height minus image height and ends at 0; for a 300 px container
		// and a 60 px image, the image starts 240 px lower and rises to its place in 1500 ms.
		mDownAnim = new TranslateAnimation(0.0f, 0.0f, mAnimContainer.getHeight() - mIvDown.getHeight(), 0.0f);
		mDownAnim.setInterpolator(new LinearInterpolator());
		mDownAnim.setDuration(1500);
		mDownAnim.setRepeatCount(Animation.INFINITE);
	}
	/**
	 * A new animation is built on each resume, so a changed container height is used.
	 */
	private void startAinim() 
	{
		// 等布局完成后才能取得控件高度
		mIvDown.post(new Runnable() {
			
			@Override
			public void run() {
				initAnim();
				mIvDown.startAnimation(mDownAnim);
			}
		});
	}
}
