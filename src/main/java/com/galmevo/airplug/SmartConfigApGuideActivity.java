/*
 * Runs a two-step guide inside the device configuration flow: first a page asking whether the
 * device's indicator light shows the expected colour and motion, then a page showing the Wi-Fi
 * SSID and password passed in by the caller. The device type, SSID and password are read from the
 * launching intent, and mPageStatus decides the title, button texts, centre icon and which
 * animation runs. Each button click either switches the page or finishes with RESULT_OK and extras
 * that SmartConfigDiagnosisActivity relays upward. The system back key and the back button step
 * from the Wi-Fi page back to the LED page before the activity is allowed to close.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.GifMovieView;

/**
 * 配置诊断引导页面：先引导用户确认设备指示灯状态，再显示Wi-Fi信息供用户确认。
 */
public class SmartConfigApGuideActivity extends BaseActivity {
	// 配置页要使用的必要参数，外部传递
	private String mSsidStr;  // Wi-Fi SSID
	private String mPasswordStr;  // Wi-Fi 密码
	private int mConfigDevType;  // 设备类型

	// 当前页面状态：LED引导页和Wi-Fi信息页
	private final int PAGE_STATUS_LED = 1;
	private final int PAGE_STATUS_WIFI = 2;
	private int mPageStatus = PAGE_STATUS_LED;

	// 页面资源
	private int mCenterLedIconSize;  // 中心设备图标尺寸
	private int mCenterWifiIconSize;  // 中心大型WIFI图标尺寸

	private int mPositiveBtnNormalBgColor;  // 上方按钮正常背景颜色
	private int mNegativeBtnNormalBgColor;  // 下方按钮正常背景颜色
	private int mBtnPressedBgColor;  // 按钮按下背景颜色

	/**
	 * These hold string resource ids, not text; they are passed to Button.setText(int) whenever
	 * the page switches.
	 */
	private int mPosBtnLedPageText;  // LED页面上方按钮显示字符串
	private int mPosBtnWifiPageText;  // Wi-Fi页面上方按钮显示字符串

	private int mNegBtnLedPageText;  // LED页面下方按钮显示字符串
	private int mNegBtnWifiPageText;  // Wi-Fi页面下方按钮显示字符串


	// 组件
	private ViewGroup vgPageRoot;  // 配置页根组件
	private TextView tvConfigDiagnosisTitle;  // 页面标题
	private TextView tvConfigDiagnosisSsidPwdInfo;  // 保存有配置的SSID以及密码信息的组件

	private ImageView imgvCenterIcon;  // 中心图标
	private ImageView imgvCenterLed;  // 中心指示灯(仅LED页面显示)

	/**
	 * One shared params object: both page setups overwrite its width and height and reapply it,
	 * and the GIF view is added with it, so every centre view sits at the same centred position.
	 */
	private RelativeLayout.LayoutParams mCenterLayoutParam;  // 公共中心组建位置布局参数（基于显示的中央）
	/**
	 * Created lazily, only for device type 1, and kept once added; setDevAnim uses whether it
	 * exists to choose between pausing the GIF and driving the alpha animation.
	 */
	private GifMovieView gmvCenter;  // 中心动画图片(仅增强型悟空有)

	private Button btnConfirm;  // 上方按钮
	private Button btnCancel;  // 下方按钮

	// 实现动画
	private Animation mAlphaAnim;
	private final int F_ANIM_DURATION = 300;  // 动画时长，单位是毫秒


	// 程序入口
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras and resources are loaded before setContentView because initSubView, which applies
		// the button colours and page texts, depends on these fields.
		getExtraData();  // 获取外部传递的数据
		initPageResource();  // 初始化配置页资源（颜色、尺寸、字符串）

		setContentView(R.layout.activity_smart_config_guide);
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		// 获取到配置页的根组件，方便后面控制
		vgPageRoot = (ViewGroup) findViewById(R.id.config_dev_led_page);

		// 获取配置页需要动态改变文本的组件到全局
		tvConfigDiagnosisTitle = (TextView) findViewById(R.id.txv_config_diagnosis_title);
		tvConfigDiagnosisSsidPwdInfo = (TextView) findViewById(R.id.txv_config_diagnosis_ssid_pwd);

		// 获取配置页需要动态改变背景的组件到全局
		imgvCenterIcon = (ImageView) findViewById(R.id.imgv_config_diagnosis_center_ic);
		imgvCenterLed = (ImageView) findViewById(R.id.imgv_config_diagnosis_center_led);

		// 获取一个基础页面布局组件的位置布局参数，应用到被动态设置的中心组件
		// 这一步的目的是让所有的中心组件的控制逻辑能够统一
		mCenterLayoutParam = new RelativeLayout.LayoutParams(imgvCenterIcon.getLayoutParams());
		mCenterLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		// 获取到按钮组件到全局
		btnConfirm = (Button) findViewById(R.id.btn_config_positive);
		btnCancel = (Button) findViewById(R.id.btn_config_negative);

		// 给组件添加点击事件
		setSubViewOnClickListener(btnConfirm);
		setSubViewOnClickListener(btnCancel);

		// 应用背景到按钮组件
		btnConfirm.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(
				0,
				// 按压后背景颜色
				0, mBtnPressedBgColor,
				// 按钮正常背景颜色
				mPositiveBtnNormalBgColor));
		btnCancel.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0,
				0, mBtnPressedBgColor, mNegativeBtnNormalBgColor));

		// 设置动画透明度1->0往复循环变化。给LED页的中心指示灯做动画
		mAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
		mAlphaAnim.setRepeatMode(Animation.REVERSE);  // 重复模式
		mAlphaAnim.setRepeatCount(Animation.INFINITE);  // 重复次数无限
		mAlphaAnim.setDuration(F_ANIM_DURATION);  // 动画时长
		// Attaching and then cancelling leaves the animation bound to the LED view but stopped;
		// setDevAnim(true) later resets and starts it.
		imgvCenterLed.setAnimation(mAlphaAnim);
		mAlphaAnim.cancel();

		// 切换到LED页面并设置状态相关的组件
		switchPageStatus(PAGE_STATUS_LED);
		// 设置动画状态为开启
		setDevAnim(true);
	}

	@Override
	public void onBackPressed() {
		// backPage returns true only when it moved from the Wi-Fi page back to the LED page; on
		// the LED page the default handling closes the activity.
		if (backPage()) {
			// 向前退了个页面，抑制默认按钮（默认结束当前页）
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onBackBtnClick() {
		// Same rule as onBackPressed, so the title-bar back button and the system back key behave
		// alike.
		if (backPage()) {
			// 向前退了个页面，抑制默认按钮（默认结束当前页）
			return;
		}
		super.onBackBtnClick();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 开启动画
		if (mPageStatus == PAGE_STATUS_LED)
			setDevAnim(true);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// 关闭动画
		setDevAnim(false);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// 这个页面基本上所有行为都和页面状态有关
		int id = v.getId();
		// Positive button: on the LED page the result also asks the caller to start AP
		// configuration; on the Wi-Fi page it carries only the device type.
		if (id == R.id.btn_config_positive) {
			Intent intent = new Intent();
			// 诊断的设备类型用于判断下一步流程的参数
			intent.putExtra(SmartConfigDiagnosisActivity.SF_DEV_TYPE, mConfigDevType);
			if (mPageStatus == PAGE_STATUS_LED) {
				// LED页面确认后通知上层启动AP配网
				intent.putExtra(SmartConfigDiagnosisActivity.SF_CONFIG_START_AP, true);
			}

			setResult(RESULT_OK, intent);
			finish();
		} else if (id == R.id.btn_config_negative) {
			// Negative button: on the LED page it moves to the Wi-Fi page and stops the animation;
			// on the Wi-Fi page it finishes with SF_FINISH_ALL_PAGE so the caller closes as well.
			if (mPageStatus == PAGE_STATUS_LED) {
				switchPageStatus(PAGE_STATUS_WIFI);
				setDevAnim(false);
			} else {
				Intent intent = new Intent();
				// 当这个选项被点击时，是在告诉前一个activity结束页面(diagnosisactivity)，利用回传追溯到上层下令
				intent.putExtra(SmartConfigDiagnosisActivity.SF_FINISH_ALL_PAGE, true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	/***** 工具函数区  Begin *****/
	// 回退页面狀態
	private boolean backPage() {
		boolean result = true;  //  抑制Activity默认回退行为
		if (mPageStatus == PAGE_STATUS_LED) {
			// 当前已经是LED页面，交给父类处理默认回退
			result = false;  // 不抑制
		} else {
			switchPageStatus(PAGE_STATUS_LED);
			// 开启动画，重新显示（可能会被隐藏掉）
			setDevAnim(true);
		}

		return result;
	}

	// 获取外部传递的数据
	private void getExtraData() {
		// Device type, SSID and password come from the same bundle that
		// SmartConfigDiagnosisActivity forwards; a missing device type falls back to 0.
		Bundle extra = getIntent().getExtras();
		// 外部传入的设备类型，这个标识区别了具体的配置流程
		mConfigDevType = extra.getInt(
				SmartConfigDiagnosisActivity.SF_DEV_TYPE, 0);
		// 外部传入的SSID
		mSsidStr = extra.getString("ssid");
		// 外部传入的密码
		mPasswordStr = extra.getString("password");
	}

	// 初始化页面资源
	private void initPageResource() {
		Resources res = getResources();

		mCenterLedIconSize = res.getDimensionPixelSize(R.dimen.control_tv_center_bg);
		mCenterWifiIconSize = res.getDimensionPixelSize(R.dimen.control_large);

		mPositiveBtnNormalBgColor = res.getColor(R.color.main_blue);
		mNegativeBtnNormalBgColor = res.getColor(R.color.main_blue_light);
		mBtnPressedBgColor = res.getColor(R.color.main_blue_lighter);

		mPosBtnLedPageText = R.string.common_yes;
		mPosBtnWifiPageText = R.string.try_again;

		mNegBtnLedPageText = R.string.common_no;
		mNegBtnWifiPageText = R.string.smart_config_mode_change_negtivie;
	}

	// 动画状态设置
	private void setDevAnim(boolean enable) {
		// gmvCenter exists only after the LED page was shown for type 1, so for that type the GIF
		// is paused or resumed and the alpha animation is left untouched.
		if (gmvCenter != null) {
			gmvCenter.setPaused(!enable);
		} else {
			if (enable) {
				// reset rewinds to the start so each start begins again from full opacity.
				mAlphaAnim.reset();
				mAlphaAnim.start();
			} else {
				mAlphaAnim.cancel();
			}
		}
	}

	// 显示LED页面
	private void setLedPageCenterIcon() {
		mCenterLayoutParam.width = mCenterLedIconSize;
		mCenterLayoutParam.height = mCenterLedIconSize;

		// Type 1 shows an animated GIF in place of the icon and blinking light; the view is
		// created on the first visit and only made visible again on later ones.
		if (mConfigDevType == 1) {
			// 特殊情况，增强型悟空使用动画图标
			if (gmvCenter == null) {
				gmvCenter = new GifMovieView(this);
				// Added with the shared centred params, which at this point carry the LED icon
				// size.
				vgPageRoot.addView(gmvCenter, mCenterLayoutParam);

				// 设置gif动画资源
				gmvCenter.setMovieResource(R.drawable.config_dev_wukong_enhance);
			} else {
				gmvCenter.setVisibility(View.VISIBLE);
			}

			// 使用动画时不显示图片图标和指示灯
			imgvCenterIcon.setVisibility(View.GONE);
			imgvCenterLed.setVisibility(View.GONE);
		} else {
			// 非动画设备使用图片图标和指示灯
			imgvCenterIcon.setLayoutParams(mCenterLayoutParam);
			imgvCenterIcon.setImageResource(getCenterDevImageId());
			imgvCenterLed.setImageResource(getCenterLedImageId());

			imgvCenterLed.setVisibility(View.VISIBLE);
		}
	}

	// 显示WIFI页面
	private void setWifiPageCenterIcon() {
		// Writing the Wi-Fi size into the shared params resizes the icon; switching back to the
		// LED page writes the LED size again.
		mCenterLayoutParam.width = mCenterWifiIconSize;
		mCenterLayoutParam.height = mCenterWifiIconSize;

		imgvCenterIcon.setLayoutParams(mCenterLayoutParam);
		// 把之前的图标换成WIFI图标
		imgvCenterIcon.setImageResource(R.drawable.config_diagnosis_wifi_ic);

		imgvCenterIcon.setVisibility(View.VISIBLE);
		imgvCenterLed.setVisibility(View.GONE);

		if (gmvCenter != null) {
			gmvCenter.setVisibility(View.GONE);
			gmvCenter.setPaused(false);
		}
	}

	// 切换页面状态
	private void switchPageStatus(int newPageStatus) {
		// Stored first because getDiagnosisTitleString and the branches below read mPageStatus.
		mPageStatus = newPageStatus;

		// 设置标题
		tvConfigDiagnosisTitle.setText(getDiagnosisTitleString());

		if (mPageStatus == PAGE_STATUS_LED) {
			// LED页需要做的布局
			tvConfigDiagnosisSsidPwdInfo.setVisibility(View.GONE);
			btnConfirm.setText(mPosBtnLedPageText);
			btnCancel.setText(mNegBtnLedPageText);

			setLedPageCenterIcon();

			// 标题栏标题
			setTitle(R.string.config_led_diag_page_title);

		} else if (mPageStatus == PAGE_STATUS_WIFI) {
			// WIFI页布局
			StringBuilder sb = new StringBuilder();
			// Example: SSID Home and password 1234 give the SSID label followed by Home, a
			// newline, then the password label followed by 1234.
			sb.append(getString(R.string.smart_config_null_pwd_msg_ssid)).append(mSsidStr)
				.append("\n").append(getString(R.string.smart_config_pwd_msg_pwd_desp)).append(mPasswordStr);
			tvConfigDiagnosisSsidPwdInfo.setText(sb);

			tvConfigDiagnosisSsidPwdInfo.setVisibility(View.VISIBLE);
			btnConfirm.setText(mPosBtnWifiPageText);
			btnCancel.setText(mNegBtnWifiPageText);

			setWifiPageCenterIcon();

			// 标题栏标题
			setTitle(R.string.config_other_diag_page_title);
		}
	}

	// 呈现给用户看的标题
	private String getDiagnosisTitleString() {
		String diagnosisTitle;
		// On the LED page the title template's XX placeholder is filled with a colour word and a
		// motion word chosen by device type, e.g. type 3 appends the green and flicker strings;
		// types without a case add nothing, so XX is simply removed.
		if (mPageStatus == PAGE_STATUS_LED) {
			StringBuilder sb = new StringBuilder();
			switch (mConfigDevType) {
			case 0:
				// 悟空是红色和闪烁
				sb.append(getString(R.string.config_led_page_title_red))
					.append(getString(R.string.config_led_page_title_flicker));
				break;

			case 1:
				// 增强型悟空是蓝色和移动
				sb.append(getString(R.string.config_led_page_title_blue))
					.append(getString(R.string.config_led_page_title_move));
				break;

			case 3:
				// 五能是绿色和闪烁
				sb.append(getString(R.string.config_led_page_title_green))
					.append(getString(R.string.config_led_page_title_flicker));
				break;

			case 4:
				// 网关是红色和闪烁
				sb.append(getString(R.string.config_led_page_title_red))
					.append(getString(R.string.config_led_page_title_flicker));
				break;

			default:
				break;
			}

			// replaceAll treats XX as a regular expression and the inserted text as a replacement
			// pattern, so a dollar sign or backslash in those strings is interpreted rather than
			// copied.
			diagnosisTitle = getString(R.string.config_led_page_title).replaceAll("XX", sb.toString());
		} else {
			diagnosisTitle = getString(R.string.config_confirm_pwd);
		}

		return diagnosisTitle;
	}

	// 获取对应类型的中心图片
	private int getCenterDevImageId() {
		int devImageId;

		// Types 0, 3 and 4 have their own picture; any other value gets the type 0 picture, and
		// type 1 never gets here because it shows the GIF.
		switch (mConfigDevType) {
		case 0:
			devImageId = R.drawable.config_dev_wukong;
			break;

		case 3:
			devImageId = R.drawable.config_dev_wuneng;
			break;

		case 4:
			devImageId = R.drawable.config_dev_gateway;
			break;

		default:
			// 默认使用悟空的图标
			devImageId = R.drawable.config_dev_wukong;
			break;
		}

		return devImageId;
	}

	// 获取中心指示灯图片
	private int getCenterLedImageId() {
		int ledImageId;

		// Same mapping as getCenterDevImageId, with unknown types falling back to the type 0
		// light.
		switch (mConfigDevType) {
		case 0:
			ledImageId = R.drawable.config_dev_wukong_led;
			break;

		case 3:
			ledImageId = R.drawable.config_dev_wuneng_led;
			break;

		case 4:
			ledImageId = R.drawable.config_dev_gateway_led;
			break;

		default:
			// 默认使用悟空的指示灯资源文件
			ledImageId = R.drawable.config_dev_wukong_led;
			break;
		}

		return ledImageId;
	}
	/***** 工具函数区  End *****/
}
