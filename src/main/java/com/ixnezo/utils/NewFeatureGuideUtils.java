/*
 * Shows a full-screen guide overlay in the activity's window that dims everything outside a
 * horizontal band and places an image and a message just below that band. setHightLightArea must
 * run first because it builds the layout that show and display then add to the WindowManager. Both
 * methods keep the overlay up until it is touched, and a touch calls dissmiss. The added flag is
 * shared by every method: it records whether the overlay is attached, guards its removal and ends
 * display's repeating callback.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;

@SuppressLint("RtlHardcoded")
public class NewFeatureGuideUtils {

	public static final String GUIDE_LIST_ITEM_SLIDE = "com.guide.list_slide";

	private WindowManager windowManager;
	private ViewGroup viewGroup;
	private Activity context;

	/**
	 * True from the addView in show or display until the next dissmiss; setShown can change it
	 * without touching the window.
	 */
	private boolean added;

	public NewFeatureGuideUtils(Activity pContext) {
		context = pContext;
		windowManager = pContext.getWindowManager();
	}

	/**
	 * Attaches the overlay with no animation, then runs the given runnable every 3000 ms on the
	 * overlay's message queue, first 3 seconds after attaching, for as long as added stays true.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void display(final Runnable runnable) {
		LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = ScreenUtil.getScreenWidth(context);
		params.height = ScreenUtil.getScreenHeight(context);
		windowManager.addView(viewGroup, params);
		added = true;
		// Repeats the given runnable every 3 seconds while the guide is shown
		final Runnable animRunable = new Runnable() {

			@Override
			public void run() {
				// Checked on each tick, so the loop also ends after dissmiss or setShown(false)
				// even though the callback is not removed then.
				if (added) {
					runnable.run();
					viewGroup.postDelayed(this, 3000);
				}
			}
		};
		viewGroup.postDelayed(animRunable, 3000);
		viewGroup.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NewFeatureGuideUtils.this.dissmiss();
				// Also drops the pending callback, so the runnable stops here even if the flag is
				// later set back to true.
				viewGroup.removeCallbacks(animRunable);
				return true;
			}
		});
	}

	/**
	 * Removes the view only while the flag says it is attached, so repeated calls after the first
	 * do nothing.
	 */
	public void dissmiss() {
		if (added) {
			windowManager.removeView(viewGroup);
			added = false;
		}
	}

	public boolean isShown() {
		return added;
	}

	/**
	 * Builds the layout that show and display attach: it dims outside startY..endY, puts a square
	 * image of side maxImageWidth2 centred horizontally with its top at endY, and puts a
	 * full-width centred message directly below the image, with a text size of one sixth of that
	 * side in pixels. For example, screenWidth 1080 and maxImageWidth2 300 put the image at x 390
	 * and the text at y endY + 300 with size 50 px. Any layout built earlier is replaced.
	 */
	public void setHightLightArea(int startY, int endY, int screenWidth, int maxImageWidth2, int imageResId,
			String msg) {
		AbsoluteLayout layout = new AbsoluteLayout(context);
		layout.setBackgroundDrawable(new NoDrawAreaDrawable(startY, endY));
		ImageView image = new ImageView(context);
		image.setScaleType(ScaleType.FIT_XY);
		image.setImageResource(imageResId);
		image.setBackgroundDrawable(null);
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxImageWidth2 / 6);
		text.setGravity(Gravity.CENTER);
		AbsoluteLayout.LayoutParams imgParams = new AbsoluteLayout.LayoutParams(maxImageWidth2, maxImageWidth2,
				(screenWidth - maxImageWidth2) / 2, endY);
		AbsoluteLayout.LayoutParams textParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, endY + maxImageWidth2);
		layout.addView(image, imgParams);
		layout.addView(text, textParams);
		viewGroup = layout;
	}

	public void setShown(boolean shown) {
		this.added = shown;
	}

	public void show() {
		show(showAnimation());
	}

	/**
	 * Starts the animation on child 0, which setHightLightArea makes the image, then attaches the
	 * overlay at full screen size; a touch anywhere dismisses it.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void show(Animation anim) {
		LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = ScreenUtil.getScreenWidth(context);
		params.height = ScreenUtil.getScreenHeight(context);

		viewGroup.getChildAt(0).setAnimation(anim);
		anim.reset();
		anim.startNow();
		windowManager.addView(viewGroup, params);
		added = true;
		viewGroup.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				NewFeatureGuideUtils.this.dissmiss();
				return true;
			}
		});
	}

	/**
	 * Default animation for show: slides the image left by 40 percent of its own width over 2000
	 * ms, then restarts from its original place, repeating without end.
	 */
	public Animation showAnimation() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-0.4f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		anim.setRepeatCount(Animation.INFINITE);
		set.addAnimation(anim);
		set.setDuration(2000);
		set.setRepeatCount(Animation.INFINITE);
		return set;
	}

	/**
	 * Background that paints half-transparent black (alpha 0x80) above startY and from endY down,
	 * leaving the band between them unpainted so the content behind shows through.
	 */
	private class NoDrawAreaDrawable extends Drawable {
		private Paint mPaint;
		private int startY;
		private int endY;
		private Rect positionRect = null;

		public NoDrawAreaDrawable(int startY, int endY) {
			super();
			this.startY = startY;
			this.endY = endY;
			initPaint();
		}

		/**
		 * Stores a rectangle instead of the band; draw paints only when no rectangle is set, so a
		 * drawable built this way draws nothing.
		 */
		public NoDrawAreaDrawable(int top, int left, int right, int bottom) {
			super();
			this.positionRect = new Rect(left, top, right, bottom);
			initPaint();
		}

		private void initPaint() {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setColor(0x80000000);
		}

		@Override
		public void draw(Canvas canvas) {
			// Dims everything above startY and below endY
			if (positionRect == null) {
				canvas.drawRect(0, 0, canvas.getWidth(), startY, mPaint);
				canvas.drawRect(0, endY, canvas.getWidth(), canvas.getHeight(), mPaint);
			}
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

		@Override
		public int getOpacity() {
			return PixelFormat.UNKNOWN;
		}
	}
}
