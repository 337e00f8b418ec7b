/*
 * Builds the third guide page in code: onCreateView inflates a RelativeLayout, initResource loads
 * the drawable and string ids and the screen size, and initSubView adds the image views and the
 * description text. Each view's size and margin is a fraction of the screen, scaled from reference
 * constants in NewGuideMainActivity. startAnims hides most views on an attached page, slides in
 * the LED image and starts mCountDownTimer. Each message that reaches refreshAnimHandler advances
 * the time counter, and at fixed counts it reveals the remaining views with their animations. The
 * timer is stopped once the last group appears.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

//首页第三页
public class NewFragmentGuide3 extends Fragment
{
	public Context context;
	private RelativeLayout lin_guide_bg;

	/**
	 * These ids and the color are reassigned by initResource on every onCreateView, before any add
	 * method reads them, so values set from outside before that call are overwritten.
	 */
	public int guideDescId;							//页面描述
	public int imgPhoneId;							//手机image
	public int imgDoorId;							//门image，主联动设备
	public int imgLedId;							//灯image
	public int imgWukongId;							//悟空image

	public int devNameId;							//联动设备名称
	public int devNameColor;						//联动设备名称颜色


	private ImageView imgPhoneMain;					//手机image
	private ImageView imgDoor;						//门image，主联动设备
	private ImageView imgLed;						//灯image
	private ImageView imgWukong;					//悟空image

	private TextView tvDesc;

	/**
	 * Reset to 0 by startAnims and raised by one per handler message, so the switch in
	 * refreshAnimHandler sees the counts 1, 2, 3 and so on.
	 */
	private int time;								//用于计算秒数，控件动画

	private int screenHeight;
	private int screenWidth;

	/**
	 * Each add method uses the same scaling: reference pixels divided by the reference screen
	 * size, times the real screen size. For example, with a reference width of 1440 and a 720 px
	 * screen, 960/1440 × 720 gives a door 480 px wide aligned to the right edge.
	 */
	private void addDoorImg()
	{
		float widthRatio = 960.0f / NewGuideMainActivity.width;
		float heightRatio = 358.0f / NewGuideMainActivity.height;
		float topRatio = 1240.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		imgDoor = new ImageView(context);
		imgDoor.setImageResource(imgDoorId);
		imgDoor.setLayoutParams(lp);

		lin_guide_bg.addView(imgDoor);

	}

	/**
	 * Kept in imgInduction, unlike the static phone, so that startAnims can hide it and the
	 * handler can reveal it at count 2.
	 */
	private void addInductionImg()
	{
		float widthRatio = 480.0f / NewGuideMainActivity.width;
		float heightRatio = 531.0f / NewGuideMainActivity.height;
		float topRatio = 420.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		imgInduction = new ImageView(context);
		imgInduction.setImageResource(R.drawable.ic_guide_induction);
		imgInduction.setLayoutParams(lp);

		lin_guide_bg.addView(imgInduction);

	}

	private void addLedImg()
	{
		float widthRatio = 480.0f / NewGuideMainActivity.width;
		float heightRatio = 711.0f / NewGuideMainActivity.height;
		float topRatio = 840.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		imgLed = new ImageView(context);
		imgLed.setImageResource(imgLedId);
		imgLed.setLayoutParams(lp);

		lin_guide_bg.addView(imgLed);

	}

	/**
	 * Adds a phone image that is held in no field, so startAnims never hides it. It uses the same
	 * geometry as addPhoneImg, so imgPhoneMain, added just after it, lies exactly over it.
	 */
	private void addPhone()
	{
		float widthRatio = 926.0f / NewGuideMainActivity.width;
		float heightRatio = 926.0f / NewGuideMainActivity.height;
		float topRatio = 502.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.ic_guide_phone);
		img.setLayoutParams(lp);

		lin_guide_bg.addView(img);

	}

	private void addPhoneImg()
	{
		float widthRatio = 926.0f / NewGuideMainActivity.width;
		float heightRatio = 926.0f / NewGuideMainActivity.height;
		float topRatio = 502.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		imgPhoneMain = new ImageView(context);
		imgPhoneMain.setImageResource(imgPhoneId);
		imgPhoneMain.setLayoutParams(lp);

		lin_guide_bg.addView(imgPhoneMain);

	}

	private void addTempHumImg()
	{
		float widthRatio = 960.0f / NewGuideMainActivity.width;
		float heightRatio = 380.0f / NewGuideMainActivity.height;
		float topRatio = 830.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		imgTempHum = new ImageView(context);
		imgTempHum.setImageResource(R.drawable.ic_guide_temphum);
		imgTempHum.setLayoutParams(lp);

		lin_guide_bg.addView(imgTempHum);

	}

	/**
	 * Both pixel values passed to getGuideString scale with screen height, and non-Chinese
	 * languages get smaller ones: 68 and 120 instead of 76 and 128 reference pixels. With a 2560
	 * reference height and a 1280 px screen, Chinese gives 38 and 64. The text sits 560 reference
	 * pixels above the bottom edge.
	 */
	private void addTextView()
	{
		float bottomRatio = 76.0f / NewGuideMainActivity.height;
		float bottomRatio2 = 128.0f / NewGuideMainActivity.height;

		if (!LanguageManager.getInstance().
				isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			bottomRatio = 68.0f / NewGuideMainActivity.height;
			bottomRatio2 = 120.0f / NewGuideMainActivity.height;
		}

		float heightRatio = 560.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.bottomMargin = (int) (heightRatio * screenHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		tvDesc = new TextView(context);
		tvDesc.setText(GuideStringUtils.getGuideString(
				context.getResources().getString(guideDescId),
				(int) (bottomRatio * screenHeight),
				context.getResources().getString(devNameId),
				(int) (bottomRatio2 * screenHeight),
				devNameColor));
		tvDesc.setLayoutParams(lp);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL);

		lin_guide_bg.addView(tvDesc);

	}

	private void addWokongImg()
	{
		float widthRatio = 960.0f / NewGuideMainActivity.width;
		float heightRatio = 398.0f / NewGuideMainActivity.height;
		float topRatio = 344.0f / NewGuideMainActivity.height;

		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp.width = (int) (widthRatio * screenWidth);
		lp.height = (int) (heightRatio * screenHeight);
		lp.topMargin = (int) (topRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		imgWukong = new ImageView(context);
		imgWukong.setImageResource(imgWukongId);
		imgWukong.setLayoutParams(lp);

		lin_guide_bg.addView(imgWukong);

	}

	/**
	 * The add order is the drawing order, because later children of a RelativeLayout draw over
	 * earlier ones. addPhone must stay before addPhoneImg for imgPhoneMain to cover the static
	 * phone. Every add method reads the context, the ids and the screen size, so initResource must
	 * run first.
	 */
	private void initSubView()
	{
		addPhone();

		addPhoneImg();

		addLedImg();

		addInductionImg();

		addTempHumImg();

		addDoorImg();

		addWokongImg();

		addTextView();

	}

	public void initResource()
	{
		context = CLibApplication.getAppContext();

		screenHeight = ScreenUtil.getScreenHeight();
		screenWidth = ScreenUtil.getScreenWidth();

		imgLedId = R.drawable.ic_guide_led;
		imgPhoneId = R.drawable.ic_guide_phone_img_3;
		imgDoorId = R.drawable.ic_guide_door_3;
		imgWukongId = R.drawable.ic_guide_wukong_2;

		guideDescId = R.string.str_guide_desc_3;
		devNameId = R.string.safe_dev_desc;
		devNameColor = 0xff28aae5;
	}

	/**
	 * Returns false while the fragment is detached, and also before initResource has set context
	 * in onCreateView.
	 */
	protected final boolean isPageActive() {
		return isAdded() && context != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_new_guide, container, false);

		lin_guide_bg = (RelativeLayout) v.findViewById(R.id.lin_guide_bg);

		System.gc();

		initResource();

		initSubView();

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private ImageView imgInduction;
	private ImageView imgTempHum;
	
	public void startAnims()
	{

		// Without this check the setVisibility calls below would hit views that initSubView has
		// not yet created.
		if (!isPageActive()) {
			return;
		}

		// imgLed and the static phone stay visible: the LED animates at once, and the phone is
		// drawn under imgPhoneMain.
		imgPhoneMain.setVisibility(View.GONE);
		tvDesc.setVisibility(View.GONE);
		imgInduction.setVisibility(View.GONE);
		imgTempHum.setVisibility(View.GONE);
		imgDoor.setVisibility(View.GONE);
		imgWukong.setVisibility(View.GONE);

		// Reset before the timer starts, so a repeated startAnims replays the whole sequence from
		// count 1.
		time = 0;
		mCountDownTimer.startSecondTimer();

		Animation anim = GuideAnimUtils.buildInFromLeftAnim();

		imgLed.startAnimation(anim);

	}

	private Handler refreshAnimHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{

			// Counts with no case, such as 1, 4 and 6 to 10, only pass time between the reveal
			// steps.
			time ++;

			switch (time) {
			case 2:
				imgInduction.setVisibility(View.VISIBLE);
				imgInduction.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
				break;
			case 3:
				imgTempHum.setVisibility(View.VISIBLE);
				imgTempHum.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				break;
			case 5:
				imgDoor.setVisibility(View.VISIBLE);
				imgDoor.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				imgWukong.setVisibility(View.VISIBLE);
				imgWukong.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				break;
			case 11:
				imgPhoneMain.setVisibility(View.VISIBLE);
				imgPhoneMain.startAnimation(GuideAnimUtils.buildAlphaAnim());

				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());

				// Stopping here means no further messages arrive, so the counter stays at 11 until
				// the next startAnims.
				mCountDownTimer.stop();
				break;
			default:
				break;
			}

			return true;
		}
	});

	/**
	 * Declared after refreshAnimHandler: Java runs field initializers in text order, so the
	 * handler already exists when it is passed here.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
}
