/*
 * Builds the view animations for the guide pages. The frame animations (air, door, light, TV,
 * water) load their frames from drawable resources, with every frame shown for the same duration.
 * Each one queues its own start() on a shared Handler and returns at once, so the caller can
 * attach it to a view before it starts. The tween builders (fade, slide-in, scale, text entrance)
 * return new, unstarted Animation objects lasting 300 ms, which the caller passes to
 * View.startAnimation.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galmevo.airplug.R;

public class GuideAnimUtils {

	/**
	 * Created on the first call to a frame builder and reused after that; the no-argument
	 * constructor binds it to the Looper of the calling thread, so the builders are meant to be
	 * first called on the UI thread.
	 */
	private static Handler mHandler;

	/**
	 * Three frames of animTime milliseconds each, looping; for example animTime 200 gives a 600 ms
	 * cycle that repeats until stopped.
	 */
	public static AnimationDrawable buildAirAnim(Context context, int animTime) {
		final AnimationDrawable mAirAnim = new AnimationDrawable();
		mAirAnim.addFrame(
				context.getResources().getDrawable(
						R.drawable.frag_anim_air_one), animTime);
		mAirAnim.addFrame(
				context.getResources().getDrawable(
						R.drawable.frag_anim_air_two), animTime);
		mAirAnim.addFrame(
				context.getResources().getDrawable(
						R.drawable.frag_anim_air_three), animTime);
		// Not one-shot, so the frames repeat until stop() is called on the returned drawable.
		mAirAnim.setOneShot(false);
		if (mHandler == null) {
			mHandler = new Handler();
		}
		// Posting defers start() until the current message has finished, so the caller can first
		// set the returned drawable on a view.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mAirAnim.start();
			}
		});
		return mAirAnim;
	}

	/**
	 * 透明度渐显动画
	 */
	public static Animation buildAlphaAnim() {
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(300);
		return aa;
	}

	/**
	 * Two frames, closed then open; being one-shot, the drawable plays them once and stays on the
	 * open frame.
	 */
	public static AnimationDrawable buildDoorAnim(Context context, int animTime) {
		final AnimationDrawable mDoor = new AnimationDrawable();
		mDoor.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_door_close), animTime);
		mDoor.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_door_open), animTime);
		mDoor.setOneShot(true);
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDoor.start();
			}
		});
		return mDoor;
	}

	/**
	 * 从左滑动进去
	 */
	public static Animation buildInFromLeftAnim() {
		// X goes from -1 (one own width to the left) to 0 and Y stays at 0, so the view slides
		// horizontally into its laid-out place.
		TranslateAnimation tA = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f);
		tA.setDuration(300);
		return tA;
	}

	/**
	 * 从右边滑动进去
	 */
	public static Animation buildInFromRightAnim() {
		// Mirror of buildInFromLeftAnim: X starts one own width to the right (+1) and ends at 0.
		TranslateAnimation tA = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		tA.setDuration(300);
		return tA;
	}

	/**
	 * Light 闪烁 动画
	 */
	public static AnimationDrawable buildLightAnim(Context context, int animTime) {
		final AnimationDrawable mLight = new AnimationDrawable();
		mLight.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_light_none), animTime);
		mLight.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_light), animTime);
		mLight.setOneShot(false);
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mLight.start();
			}
		});
		return mLight;
	}

	/**
	 * 以底部中点为中心的缩放动画
	 */
	public static Animation buildScaleAnim() {
		// Grows from 0 to full size on both axes; the pivot (0.5, 1.0) is half the view's width
		// and its full height.
		ScaleAnimation sA = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		sA.setDuration(300);
		return sA;
	}
	
	/**
	 * Two looping frames, animTime milliseconds each, started through the same deferred post as
	 * the other frame builders.
	 */
	public static AnimationDrawable buildTVAnim(Context context, int animTime) {
		final AnimationDrawable mTvAnim = new AnimationDrawable();
		mTvAnim.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_tv_one), animTime);
		mTvAnim.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_tv_two), animTime);
		mTvAnim.setOneShot(false);
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mTvAnim.start();
			}
		});
		return mTvAnim;
	}

	/**
	 * TextView 动画
	 */
	public static Animation buildTextViewAnim() {
		// The true argument makes all children share the set's interpolator.
		AnimationSet as = new AnimationSet(true);
		// Vertical move from 0.906 own heights above the resting place to 0.148 below it, over the
		// first 200 ms.
		TranslateAnimation ta1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -0.906f,
				Animation.RELATIVE_TO_SELF, 0.148f);
		ta1.setDuration(200);
		TranslateAnimation ta2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0.148f,
				Animation.RELATIVE_TO_SELF, 0f);
		// Starts when ta1 ends (offset 200) and takes 100 ms to move from 0.148 back to 0, so the
		// text settles at 300 ms, when the fade also ends.
		ta2.setStartOffset(200);
		ta2.setDuration(100);
		AlphaAnimation aa = new AlphaAnimation(0f, 1f);
		aa.setDuration(300);
		as.addAnimation(ta1);
		as.addAnimation(ta2);
		as.addAnimation(aa);
		return as;
	}

	/**
	 * 水滴动画
	 */
	public static AnimationDrawable buildWaterAnim(Context context, int animTime) {
		final AnimationDrawable mWater = new AnimationDrawable();
		mWater.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_water_one), animTime);
		mWater.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_water_two), animTime);
		mWater.addFrame(context.getResources().getDrawable(
				R.drawable.frag_anim_water_three), animTime);
		mWater.setOneShot(false);
		if (mHandler == null) {
			mHandler = new Handler();
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mWater.start();
			}
		});
		return mWater;
	}
}
