/*
 * Shows the first guide page. A phone picture, side sensor images and a description text are
 * placed on a RelativeLayout, sized from the screen size. After the views are built, startAnims
 * hides most of them and starts a timer. The timer's messages go to refreshAnimHandler, which
 * counts them and reveals the views in stages. onCreateView must build every view before
 * startAnims runs, because startAnims and the handler use them without null checks.
 */
package com.galmevo.guidenew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * The public resource and colour fields are written by initResource during onCreateView, so values
 * set on them before that call are overwritten.
 */
@SuppressLint({ "NewApi", "ResourceAsColor" })
public class NewFragmentGuide1 extends Fragment {

	/**
	 * 屏幕的高度
	 */
	private int screenHeight;
	/**
	 * 屏幕的宽度
	 */
	private int screenWidth;
	/**
	 * 是否是第一屏幕
	 */
	public boolean isFirstPager = true;
	/**
	 * 上下文
	 */
	public Context context;
	/**
	 * 计时器触发次数
	 */
	private int time;
	/**
	 * 玩转物联的背景
	 */
	private RelativeLayout lin_guide_bg;
	/**
	 * 手机中间的图片
	 */
	private ImageView imgPhoneMain;
	/**
	 * 左侧的动画 是led灯
	 */
	private ImageView imgLed;
	// Drawable id for the LED image, read by addLedImg.
	public int imgLedId;
	/**
	 * 手机layout上面的图像
	 */
	public int imgPhoneId;
	/**
	 * 文案，加上需要加粗的地方
	 */
	public int guideDescId;
	// String resource id of the device name that GuideStringUtils adds to the description text.
	public int devNameId;
	// ARGB colour for the device name; 0xFF in the top byte makes it fully opaque.
	public int devNameColor;

	/**
	 * 显示文字介绍
	 */
	private TextView tvDesc;

	// 右侧动画

	/**
	 * 右侧人体红外探测
	 */
	public int imgWukongId;
	private ImageView imgWukong;

	public int imgDoorId;
	private ImageView imgDoor;

	private ImageView imgInduction;

	private ImageView imgTempHum;

	// Created as a field initializer, so it is bound to the Looper of the thread that constructs
	// the fragment. Each message adds one to time, and the switch acts on the resulting count.
	private Handler refreshAnimHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// startAnims resets time to 0, so the first message after a start gives 1 and the
			// counts below are measured from that start.
			time++;

			switch (time) {

			// Second message: the left induction image slides in.
			case 2:
				// 左侧动画
				imgInduction.setVisibility(View.VISIBLE);
				imgInduction
						.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
				break;
			// Third message: the temperature/humidity image slides in from the right.
			case 3:
				// 右侧动画
				imgTempHum.setVisibility(View.VISIBLE);
				imgTempHum
						.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				break;

			// Fifth message: the door and wukong images slide in together from the right.
			case 5:
				imgDoor.setVisibility(View.VISIBLE);
				imgDoor.startAnimation(GuideAnimUtils
						.buildInFromRightAnim());

				imgWukong.setVisibility(View.VISIBLE);
				imgWukong.startAnimation(GuideAnimUtils
						.buildInFromRightAnim());
				break;

			// Eleventh message: the phone screen fades in, and the text plays its combined
			// slide-and-fade entrance.
			case 11:
				imgPhoneMain.setVisibility(View.VISIBLE);
				imgPhoneMain.startAnimation(GuideAnimUtils.buildAlphaAnim());

				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());
				// Stopping here ends the sequence; counts other than 2, 3, 5 and 11 fall to
				// default and do nothing.
				mCountDownTimer.stop();

				break;

			default:
				break;
			}

			return true;
		}
	});
	// Declared after refreshAnimHandler so that field is already set when this initializer runs;
	// in the opposite order the timer would receive null.
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(
			refreshAnimHandler, 100);

	/**
	 * 左下角的LED 图像
	 */
	private void addLedImg() {

		// Each size is a design-pixel value divided by NewGuideMainActivity's reference size, then
		// multiplied by the real screen size. For example, if the reference width is 1440 and
		// screenWidth is 1080, the LED is 480/1440*1080 = 360 px wide.
		float layoutWidth = 480.f / NewGuideMainActivity.width;

		float layoutHeight = 711.f / NewGuideMainActivity.height;

		float topMarginRatio = 840.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Width and height are scaled separately, so on a screen with a different aspect ratio
		// from the reference the image is stretched.
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		// Pinned to the left edge; the top margin sets its vertical place, as the rule gives no
		// vertical alignment.
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		imgLed = new ImageView(context);

		imgLed.setImageResource(imgLedId);
		imgLed.setLayoutParams(lp);
		lin_guide_bg.addView(imgLed);

	}

	/**
	 * 手机Img
	 */
	private void addPhone() {
		// Same size and position as addPhoneImg, so the screen image added later is drawn over
		// this phone frame.
		float layoutWidth = 926.f / NewGuideMainActivity.width;
		float layoutHeight = 926.f / NewGuideMainActivity.height;

		float topMarginRatio = 502.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView imgPhone = new ImageView(context);

		imgPhone.setImageResource(R.drawable.ic_guide_phone);
		imgPhone.setLayoutParams(lp);
		lin_guide_bg.addView(imgPhone);
	}

	/**
	 * 手机中间的图片
	 */
	private void addPhoneImg() {

		float layoutWidth = 926.f / NewGuideMainActivity.width;
		float layoutHeight = 926.f / NewGuideMainActivity.height;

		float topMarginRatio = 502.f / NewGuideMainActivity.height;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Kept in a field because startAnims hides it and the handler fades it in at count 11.
		imgPhoneMain = new ImageView(context);

		imgPhoneMain.setImageResource(imgPhoneId);
		imgPhoneMain.setLayoutParams(lp);
		lin_guide_bg.addView(imgPhoneMain);
	}

	/**
	 * 右侧有关门打开的传感器
	 */
	private void addDoorImg() {
		// Shares the right edge with the temperature and wukong images; different top margins
		// (344, 830, 1240) stack them.
		float layoutWidth = 960.f / NewGuideMainActivity.width;
		float layoutHeight = 358.f / NewGuideMainActivity.height;

		float topMarginRatio = 1240.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Kept in a field because it is hidden at start and slid in at count 5.
		imgDoor = new ImageView(context);

		imgDoor.setImageResource(imgDoorId);
		imgDoor.setLayoutParams(lp);
		lin_guide_bg.addView(imgDoor);
	}

	/**
	 * 有关温湿度
	 */
	private void addTempHumImg() {

		float layoutWidth = 960.f / NewGuideMainActivity.width;
		float layoutHeight = 380.f / NewGuideMainActivity.height;

		float topMarginRatio = 830.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Kept in a field; the handler reveals it at count 3.
		imgTempHum = new ImageView(context);
		imgTempHum.setImageResource(R.drawable.ic_guide_temphum);
		imgTempHum.setLayoutParams(lp);
		lin_guide_bg.addView(imgTempHum);
	}

	/**
	 * 右侧 悟空人体感应器
	 */
	private void addWokongImg() {

		float layoutWidth = 960.f / NewGuideMainActivity.width;
		float layoutHeight = 398.f / NewGuideMainActivity.height;

		float topMarginRatio = 344.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// Kept in a field; revealed at count 5 together with imgDoor.
		imgWukong = new ImageView(context);
		imgWukong.setImageResource(imgWukongId);
		imgWukong.setLayoutParams(lp);
		lin_guide_bg.addView(imgWukong);

	}

	/**
	 * 左侧 地暖
	 */
	private void addInductionImg() {

		float layoutWidth = 480.f / NewGuideMainActivity.width;
		float layoutHeight = 531.f / NewGuideMainActivity.height;

		float topMarginRatio = 420.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = (int) (layoutWidth * screenWidth);
		lp.height = (int) (layoutHeight * screenHeight);
		lp.topMargin = (int) (topMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// Kept in a field; revealed at count 2.
		imgInduction = new ImageView(context);
		imgInduction.setImageResource(R.drawable.ic_guide_induction);
		imgInduction.setLayoutParams(lp);
		lin_guide_bg.addView(imgInduction);

	}

	private void addTextView() {

		// The text sizes are pixel sizes scaled to screen height, 76 for the description and 128
		// for the device name, and 68 and 120 when the language is not Chinese.
		float textSizeRatio = 76.f / NewGuideMainActivity.height;
		float devNameSizeRatio = 128f / NewGuideMainActivity.height;

		// 非中文时使用较小的字号
		if (!LanguageManager.getInstance().isLanguage(
				LanguageManager.LanguageId.LANG_ZH)) {
			textSizeRatio = 68.f / NewGuideMainActivity.height;
			devNameSizeRatio = 120f / NewGuideMainActivity.height;
		}

		float bottomMarginRatio = 560.f / NewGuideMainActivity.height;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored to the bottom centre, with a bottom margin scaled to screen height, so the text
		// sits above the bottom edge.
		lp.bottomMargin = (int) (bottomMarginRatio * screenHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		/*
		 * 添加文字
		 */
		tvDesc = new TextView(context);
		// Passes the description string and the device name, each with its computed pixel size,
		// plus devNameColor, to GuideStringUtils, which builds the text shown.
		tvDesc.setText(GuideStringUtils.getGuideString(context.getResources()
				.getString(guideDescId), (int) (screenHeight * textSizeRatio),
				context.getResources().getString(devNameId),
				(int) (devNameSizeRatio * screenHeight), devNameColor));
		tvDesc.setLayoutParams(lp);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL);

		lin_guide_bg.addView(tvDesc);
	}

	/**
	 * 初始化所有子视图
	 */
	private void initSubView() {

		/**
		 * 手机
		 */
		addPhone();
		/**
		 * 手机界面
		 */
		addPhoneImg();
		/**
		 * Led 左侧
		 */
		addLedImg();
		/**
		 * 左侧 地暖
		 */

		addInductionImg();
		/**
		 * 右侧有关温湿度
		 */
		addTempHumImg();
		/**
		 * 右侧有关门的
		 */
		addDoorImg();
		/**
		 * 悟空人体感应
		 */
		addWokongImg();
		/**
		 * 底部文字
		 */
		addTextView();

	}

	// Runs on every onCreateView and resets all ids and sizes. It uses the application context,
	// not the hosting activity, for creating views and loading resources.
	public void initResource() {
		context = CLibApplication.getAppContext();
		screenHeight = ScreenUtil.getScreenHeight();
		screenWidth = ScreenUtil.getScreenWidth();
		imgLedId = R.drawable.ic_guide_led;
		imgPhoneId = R.drawable.ic_guide_phone_img;
		imgWukongId = R.drawable.ic_guide_wukong;
		imgDoorId = R.drawable.ic_guide_door;
		guideDescId = R.string.str_guide_desc_1;

		devNameId = R.string.wukong_dev_desc;
		devNameColor = 0xFF24CCBB;
	}

	// True only while the fragment is attached and initResource has set the context.
	protected final boolean isPageActive() {
		return isAdded() && context != null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout) view
				.findViewById(R.id.lin_guide_bg);

		System.gc();
		initResource();
		initSubView();
		// Only the page marked first starts its sequence on creation. Other pages must call
		// startAnims themselves, after their views exist.
		if (isFirstPager) {
			startAnims();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// Calling this again restarts the whole sequence. It hides the staged views again, resets the
	// counter and starts the timer.
	public void startAnims() {
		if (isPageActive()) {
			// 动画 Anim
			/*
			 * tvDesc 需要GONE
			 */
			imgPhoneMain.setVisibility(View.GONE);
			tvDesc.setVisibility(View.GONE);

			imgInduction.setVisibility(View.GONE);
			imgTempHum.setVisibility(View.GONE);
			imgDoor.setVisibility(View.GONE);
			imgWukong.setVisibility(View.GONE);
			time = 0;
			mCountDownTimer.startSecondTimer();

			// The LED is not hidden; it is the only view that slides in at once, without waiting
			// for the timer.
			imgLed.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
		}
	}

}
