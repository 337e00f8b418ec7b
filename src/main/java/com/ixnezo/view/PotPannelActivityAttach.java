/*
 * Binds the pot panel views of a host activity and drives their animations: a pulsing alpha on
 * each pot image, frame animations for heating and water injection on each side, and a tap image
 * whose level marks left, center or right. initSubView must run after the activity's layout is set
 * and before any other call, since the methods reach the view fields directly. initAnimDrawable
 * must run before the frame animations do anything, because each start or stop method returns
 * quietly while its drawable is null. Heating animations use the action view's image and water
 * animations its background, so both can play on one side at once.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class PotPannelActivityAttach {
	public ImageView imgvPotTap;

	public SquareImageView simgvLeftPot;
	public SquareImageView simgvRightPot;
	public SquareImageView simgvLeftAction;
	public SquareImageView simgvRightAction;

	/**
	 * Mirrors the last level given to the tap image; it starts at POT_TAP_POSITION_LEFT even
	 * though the image level is not set until setTapPosition runs.
	 */
	public int tapCurrentPosiont = POT_TAP_POSITION_LEFT;

	private AnimationDrawable leftHeatingAnimDraw;
	private AnimationDrawable rightHeatingAnimDraw;
	private AnimationDrawable leftWaterAnimDraw;
	private AnimationDrawable rightWaterAnimDraw;

	private String tempUnit;
	private Activity activity;

	public PotPannelActivityAttach(Activity activity) {
		this.activity = activity;
		tempUnit = "°";
	}

	/**
	 * These values are passed straight to ImageView.setImageLevel, so the tap image picks what it
	 * shows by level 1, 2 or 3.
	 */
	public static final int POT_TAP_POSITION_LEFT = 1;
	public static final int POT_TAP_POSITION_CENTER = 2;
	public static final int POT_TAP_POSITION_RIGHT = 3;
	private static final int POT_ALPHA_DURATION = 800;

	/**
	 * Fades from full to 0.2 opacity over 800 ms, then reverses, without end, so one full pulse
	 * takes 1.6 s. A new instance is built for each start, so the two pots never share one
	 * animation object.
	 */
	private Animation buildAlphaAnim() {
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.2f);
		alphaAnim.setRepeatMode(Animation.REVERSE);
		alphaAnim.setFillEnabled(false);
		alphaAnim.setDuration(POT_ALPHA_DURATION);
		alphaAnim.setInterpolator(new LinearInterpolator());
		alphaAnim.setRepeatCount(Animation.INFINITE);
		return alphaAnim;
	}

	private View findViewById(int id) {
		return activity.findViewById(id);
	}

	public int getTapPostion() {
		return tapCurrentPosiont;
	}

	public void initAnimDrawable(int dwId1, int dwId2) {
		leftWaterAnimDraw = (AnimationDrawable) activity.getResources()
				.getDrawable(dwId1);
		// The right copies are mutated, so each right animation keeps its own play state apart
		// from the left one.
		rightWaterAnimDraw = (AnimationDrawable) activity.getResources()
				.getDrawable(dwId1).mutate();
		leftHeatingAnimDraw = (AnimationDrawable) activity.getResources()
				.getDrawable(dwId2);
		rightHeatingAnimDraw = (AnimationDrawable) activity.getResources()
				.getDrawable(dwId2).mutate();
	}

	public void initSubView() {
		imgvPotTap = (ImageView) findViewById(R.id.imgv_pot_tap_action);
		simgvLeftAction = (SquareImageView) findViewById(R.id.simgv_pot_left_action);
		simgvLeftPot = (SquareImageView) findViewById(R.id.simgv_pot_left);
		simgvRightPot = (SquareImageView) findViewById(R.id.simgv_pot_right);
		simgvRightAction = (SquareImageView) findViewById(R.id.simgv_pot_right_action);
	}

	public void setLeftPotTemp(String centiDig) {
		simgvLeftPot.setDrawString(centiDig);
	}

	public void setRightPotTemp(String centiDig) {
		simgvRightPot.setDrawString(centiDig);
	}

	/**
	 * Sets the image level before recording it, so getTapPostion reports the level last shown.
	 */
	public void setTapPosition(int pos) {
		imgvPotTap.setImageLevel(pos);
		tapCurrentPosiont = pos;
	}

	/**
	 * Stops both water animations and parks the tap at the center; heating animations and pot
	 * pulses keep running.
	 */
	public void setTapStop() {
		startLeftWaterInjectAnim(false);
		startRightWaterInjectAnim(false);
		setTapPosition(POT_TAP_POSITION_CENTER);
	}

	public void startLeftHeatingAnim(boolean bStart) {

		if (leftHeatingAnimDraw != null) {
			if (bStart) {
				simgvLeftAction.setImageDrawable(leftHeatingAnimDraw);
				leftHeatingAnimDraw.start();
			} else {
				leftHeatingAnimDraw.stop();
				simgvLeftAction.setImageDrawable(null);
			}

		}
	}

	/**
	 * Starting replaces any running pulse with a fresh one; stopping cancels the current one and
	 * clears it from the view, and does nothing when no animation is set.
	 */
	public void startLeftPotAnim(boolean bStart) {
		if (bStart) {
			Animation aAnim = buildAlphaAnim();
			simgvLeftPot.startAnimation(aAnim);
		} else {
			Animation aAnim = simgvLeftPot.getAnimation();
			if (aAnim != null) {
				aAnim.cancel();
				simgvLeftPot.setAnimation(null);
			}

		}

	}

	/**
	 * Starting moves the tap to the left position before the frames begin; stopping clears the
	 * background but leaves the tap where it is.
	 */
	public void startLeftWaterInjectAnim(boolean bStart) {

		if (leftWaterAnimDraw != null) {
			if (bStart) {
				simgvLeftAction.setBackgroundDrawable(leftWaterAnimDraw);
				setTapPosition(POT_TAP_POSITION_LEFT);
				leftWaterAnimDraw.start();

			} else {
				leftWaterAnimDraw.stop();
				simgvLeftAction.setBackgroundDrawable(null);
			}
		}
	}

	public void startRightHeatingAnim(boolean bStart) {
		if (rightHeatingAnimDraw != null) {
			if (bStart) {
				simgvRightAction.setImageDrawable(rightHeatingAnimDraw);
				rightHeatingAnimDraw.start();
			} else {
				rightHeatingAnimDraw.stop();
				simgvRightAction.setImageDrawable(null);
			}
		}
	}

	public void startRightPotAnim(boolean bStart) {
		if (bStart) {
			Animation aAnim = buildAlphaAnim();
			simgvRightPot.startAnimation(aAnim);
		} else {
			Animation aAnim = simgvRightPot.getAnimation();
			if (aAnim != null) {
				aAnim.cancel();
				simgvRightPot.setAnimation(null);
			}

		}
	}

	public void startRightWaterInjectAnim(boolean bStart) {
		if (rightWaterAnimDraw != null) {
			if (bStart) {
				simgvRightAction.setBackgroundDrawable(rightWaterAnimDraw);
				setTapPosition(POT_TAP_POSITION_RIGHT);
				rightWaterAnimDraw.start();
			} else {
				rightWaterAnimDraw.stop();
				simgvRightAction.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Stops the four frame animations only; the pot pulses and the tap position are left
	 * unchanged.
	 */
	public void stopAllAnim() {
		startLeftHeatingAnim(false);
		startLeftWaterInjectAnim(false);
		startRightHeatingAnim(false);
		startRightWaterInjectAnim(false);
	}
}
