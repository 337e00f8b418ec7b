/*
 * Shows and controls one thermostat device, picked by the integer handle passed in the launching
 * intent. refreshData looks the device up and caches its KxmThermost state in thermostInfo.
 * refreshUI and refreshController then paint power, mode, fan animation and temperatures from that
 * state. Each click handler changes thermostInfo at once, sends the matching ClKxmTherCtrl command
 * and repaints. It then calls setPostHandlerRun, which blocks refreshUI for five seconds so an
 * older device report does not paint over the change. Library events arriving through
 * CallbackHandler and each onResume trigger refreshes, and the more menu rebuilt on every onStart
 * opens settings, about, reboot or upgrade.
 */
package com.galmevo.thermost;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for the title bar, the status overlay, click dispatch into
 * baseViewOnClickListerCallBack, the more menu, isPhoneUser and checkStatus.
 */
public class ThermostControlActivity extends BaseActivity {

	/**
	 * When the device is off, setPanelEnable disables every button here except imgbPower, which
	 * stays usable so the device can be switched back on.
	 */
	private ImageButton imgbFan, imgbPower, imgbTempAdd, imgbTempCut, imgbWind;
	private Button btnMode;

	/**
	 * One view for each mode value from 1 to 4. setCurrentMode highlights one of them and
	 * remembers it in currentModeView, which stays null until the first mode is drawn.
	 */
	private ImageView imgvModeCold, imgvModeWaterHot, imgvModeFanHot, imgvModeHot;
	private View currentModeView;
	private ImageView imgvDisWind;
	private TextView txtvCurTemp, txtvCurTempUnit;
	private TextView txtvCurRoomTemp, txtvCurRoomTempUnit;

	private SoundUtls soundUtls;

	/**
	 * Loaded from resources in initResData. buildBgSeletorDrawable reads these, so initResData has
	 * to run before initSubView builds the button backgrounds.
	 */
	private int bgDrawableColor;
	private int bgDrawableStrokeColor;
	/**
	 * Starts as 2 dp and is converted to pixels in place by initResData. For example, density 3.0
	 * gives 6 px, and a second conversion would scale it again.
	 */
	private int bgDrawableStrokeSize = 2;
	private int mainPageColor;
	private int mainLightColor;
	
	/**
	 * Order matters here: getExtraData fills handle, refreshData needs handle to find dev, and the
	 * title is read from that dev.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
	    refreshData();
	    initResData();
	    
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		setContentView(R.layout.activity_thermost_panel);
		setStatusErrFullScreenEnabled(true);
		if (isShowTitle) {
			setTitleVisibility(true);
			if (dev != null) {
				setTitle(dev.getShowNickorName());
			}
		} else {
			setTitleVisibility(false);
		}
	}
	
	/**
	 * Device handle from the intent extra "handle", defaulting to 0. It is used for every device
	 * lookup and passed on to the menu screens.
	 */
	private int handle = 0;
	private Bundle Extras;
	private boolean isShowTitle;

	/**
	 * Takes the handle and the title flag from the launching intent; ShowTitle defaults to true
	 * when it is absent.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		this.handle = Extras.getInt("handle", 0);
		isShowTitle = Extras.getBoolean("ShowTitle", true);
	};
	
	private static final String ANIM_ROTATE = "anim.rotate";
	private static final String ANIM_SCALE = "anim.scale";
	/**
	 * Every animation starts at 1500 ms. setDisPlayWind later replaces the wind view's duration
	 * with one of the wind values, and a smaller value spins faster.
	 */
	private static final int ANIM_DUR_NORMAL = 1500;
	private static final int ANIM_DUR_WIND_AUTO = 450;
	private static final int ANIM_DUR_WIND_LOW = 1200;
	private static final int ANIM_DUR_WIND_MID = 600;
	private static final int ANIM_DUR_WIND_HIGHT = 300;

	/**
	 * Releases the sound pool and clears the field, so no sound plays after this point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
	}
	
	/**
	 * Sound and vibration settings are read again, because they may have changed in another screen
	 * while this one was stopped.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * Repaints from current device data and asks the base class to check the device status. It
	 * passes event 0 because no library event triggered this check.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
		checkStatus(0, handle, dev);
	}

	/**
	 * Logs each library event and lets BaseActivity handle it first. A failed control command
	 * shows a toast and lifts the five second refresh pause at once, so the panel goes back to
	 * device data. Login and info events repaint the panel and recheck status.
	 */
	@Override
	protected void CallbackHandler(int event, final int obj_handle, int CallbackedHandle) {
	    Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
	            event, obj_handle, CallbackedHandle));
		super.CallbackHandler(event, obj_handle, CallbackedHandle);

		Log.Activity.e("kxm Recv Handle message, event=" + event + ", obj_handle=" + obj_handle + ", callback_handle=" + CallbackedHandle);

		switch (event) {
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			isCanRefreshUI = true;
			refreshUI();
			break;
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			refreshUI();
			checkStatus(event, obj_handle, dev);
			break;
		}
	}

	/**
	 * Builds an oval with a stroke bgDrawableStrokeSize pixels wide. Each call returns a new
	 * drawable, so no two states share one instance.
	 */
	private Drawable buildButtonBackground(int bgColor, int strokeColor) {
		GradientDrawable mDrawable = new GradientDrawable();
		mDrawable.setShape(GradientDrawable.OVAL);
		mDrawable.setStroke(bgDrawableStrokeSize, strokeColor);
		mDrawable.setColor(bgColor);
		return mDrawable;
	};

	private Animation buildAlphaAnim() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.2f);
		return alphaAnimation;
	};

	/**
	 * Shrinks the view to 80 percent about its centre. With the REVERSE repeat set in setViewAnim,
	 * it pulses between full and 80 percent size.
	 */
	private Animation buildScaleAnim() {
		ScaleAnimation mAnimation;
		mAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		return mAnimation;
	};

	/**
	 * Removes any pending run before posting a new one, so repeated clicks extend the five second
	 * pause instead of stacking runs. refreshUI stays blocked until refreshRunnable fires.
	 */
	private void setPostHandlerRun() {
		postHandler.removeCallbacks(refreshRunnable);
		postHandler.postDelayed(refreshRunnable, 5000);
		isCanRefreshUI = false;
	}

	/**
	 * A full turn about the view centre. Repeated without end with a linear interpolator, it spins
	 * at a constant speed.
	 */
	private Animation buildRotateAnim() {
		RotateAnimation mAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		return mAnimation;
	};

	/**
	 * StateListDrawable uses the first entry whose states match, so the order matters: disabled
	 * first, then selected but not pressed, then pressed, with the empty set last as the fallback.
	 * An empty set placed first would hide every other state.
	 */
	private Drawable buildBgSeletorDrawable() {
		StateListDrawable mDrawable = new StateListDrawable();

		Drawable mPuffedDrawable;
		mPuffedDrawable = buildButtonBackground(Color.WHITE, strokeFbdColor);
		mDrawable.addState(new int[] { -android.R.attr.state_enabled }, mPuffedDrawable);

		mPuffedDrawable = buildButtonBackground(Color.WHITE, btnSelectedColor);
		mDrawable.addState(new int[] { android.R.attr.state_selected, -android.R.attr.state_pressed }, mPuffedDrawable);

		mPuffedDrawable = buildButtonBackground(mainLightColor, bgDrawableStrokeColor);
		mDrawable.addState(new int[] { android.R.attr.state_pressed }, mPuffedDrawable);

		mPuffedDrawable = buildButtonBackground(bgDrawableColor, bgDrawableStrokeColor);
		mDrawable.addState(new int[] {}, mPuffedDrawable);

		return mDrawable;
	};

	/**
	 * Colours and state sets are matched by index, so both arrays must keep the same length and
	 * order. For example, a disabled button takes btnFbdColor.
	 */
	private ColorStateList buildTextSelectorDrawable() {

		int[] mColors = new int[] { btnFbdColor, btnSelectedColor, btnPressedColor, btnNormalColor };
		int[][] mdrawableStates = new int[4][];
		mdrawableStates[0] = new int[] { -android.R.attr.state_enabled };
		mdrawableStates[1] = new int[] { -android.R.attr.state_pressed, android.R.attr.state_selected };
		mdrawableStates[2] = new int[] { android.R.attr.state_pressed };
		mdrawableStates[3] = new int[] {};

		ColorStateList mColorStateList = new ColorStateList(mdrawableStates, mColors);
		return mColorStateList;
	}

	/**
	 * Attaches an endless 1500 ms linear animation to the view and cancels it at once, so the view
	 * holds an idle animation. setCurrentMode and setDisPlayWind later restart it through
	 * getAnimation. A null argument or an unknown name leaves the view unchanged.
	 */
	private void setViewAnim(View view, String anim) {
		if (view == null || anim == null) {
			return;
		}
		Animation mAnimation = null;

		if (anim.equals(ANIM_ROTATE)) {
			mAnimation = buildRotateAnim();
		} else if (anim.equals(ANIM_SCALE)) {
			mAnimation = buildScaleAnim();
			mAnimation.setRepeatMode(Animation.REVERSE);
		} else {
			return;
		}

		mAnimation.setFillEnabled(false);
		mAnimation.setDuration(ANIM_DUR_NORMAL);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setRepeatCount(Animation.INFINITE);
		view.setAnimation(mAnimation);
		mAnimation.cancel();
	}

	/**
	 * Tints an ImageView with btnPressedColor while it is touched and clears the tint on release.
	 * Returning false lets the normal click still fire.
	 */
	private View.OnTouchListener pageViewTouchListener = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// The power button is left out because setPanelEnable sets its tint, which this
			// listener would otherwise overwrite or clear.
			if (v.getId() == R.id.imgb_ap_power) {
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v instanceof ImageView) {
					((ImageView) v).setColorFilter(btnPressedColor);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (v instanceof ImageView) {
					((ImageView) v).clearColorFilter();
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	private Drawable windAutoModeDrawable;
	
	/**
	 * Loads the panel colours and converts the stroke width. It must run only once, because it
	 * multiplies bgDrawableStrokeSize in place.
	 */
	private void initResData() {
		bgDrawableStrokeColor = getResources().getColor(R.color.airplug_panel_bt_strok);
		bgDrawableColor = getResources().getColor(R.color.airplug_panel_bt);
		mainPageColor = getResources().getColor(R.color.airplug_panel_main_page);
		mainLightColor = getResources().getColor(R.color.airplug_panel_main_light);
		// dp转px(2dp)
		final float mDpScale = getResources().getDisplayMetrics().density;
		bgDrawableStrokeSize = (int) Math.round(bgDrawableStrokeSize * mDpScale);
		// A ring background that is shown behind the wind view only at fan speed 4.
		windAutoModeDrawable = ViewUtils.buildShapeStrokeCircleDrawable(0xffffffff, 0x00000000, 2.0f);
	}

	/**
	 * Image buttons also get a white tint when enabled and a grey one when disabled. Plain Buttons
	 * rely on their ColorStateList and background selector instead.
	 */
	private void setControlBtnEnable(View subView, boolean isEnable) {
		if (subView instanceof ImageButton) {
			ImageButton mimgb = (ImageButton) subView;
			mimgb.setEnabled(isEnable);
			if (isEnable) {
				mimgb.setColorFilter(btnNormalColor);
			} else {
				mimgb.setColorFilter(btnFbdColor);
			}
		} else if (subView instanceof Button) {
			subView.setEnabled(isEnable);
		}
	}

	/**
	 * Opaque ARGB colours shared by the selectors, the touch tint and setPanelEnable.
	 */
	private int strokeFbdColor = 0xffeeeeee;
	private int btnFbdColor = 0xff828282;
	private int btnOffColor = 0xff666666;
	private int btnSelectedColor = 0xff666666;
	private int btnPressedColor = 0xff777777;
	private int btnNormalColor = 0xffffffff;

	/**
	 * Off tints the controls grey and on tints them white. The power button is never disabled, and
	 * its selected state marks power off. While on, the fan button is grey when energy_cons is set
	 * and untinted otherwise.
	 */
	private void setPanelEnable(boolean isEnable) {
		int mMainColor = btnOffColor;
		if (isEnable) {
		    mMainColor = btnNormalColor;
		}

		if (isEnable) {
		    if (thermostInfo.energy_cons) {
		        imgbFan.setColorFilter(btnSelectedColor);
		    } else {
		        imgbFan.clearColorFilter();// 节能
		    }
		} else {
			imgbFan.setColorFilter(mMainColor);// 节能
		}

		imgbFan.setEnabled(isEnable);
		imgbTempAdd.setEnabled(isEnable);
		imgbTempCut.setEnabled(isEnable);

		imgbWind.setEnabled(isEnable);	
		btnMode.setEnabled(isEnable);

		imgbPower.setColorFilter(mMainColor);
		imgbPower.setSelected(!isEnable);
		imgbTempAdd.setColorFilter(mMainColor);
		imgbTempCut.setColorFilter(mMainColor);

		imgbWind.setColorFilter(mMainColor);
	}

	/**
	 * Mode 1 maps to the cold view, 2 to fan heat, 3 to water heat and 4 to heat; any other value
	 * falls back to the cold view. Mode 3 disables the wind button and hides the wind animation,
	 * and every other mode shows them.
	 */
	private void setCurrentMode(byte mode) {
		ImageView mTarger;
		
		switch (mode) {
		case 1:
			mTarger = imgvModeCold;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(android.view.View.VISIBLE);
			break;
		case 2:
			mTarger = imgvModeFanHot;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(android.view.View.VISIBLE);
			break;
		case 3:
			mTarger = imgvModeWaterHot;
			setControlBtnEnable(imgbWind, false);
			imgvDisWind.clearAnimation();
			imgvDisWind.setVisibility(android.view.View.INVISIBLE);
			break;
		case 4:
			mTarger = imgvModeHot;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(android.view.View.VISIBLE);
			break;
		default:
			mTarger = imgvModeCold;
			setControlBtnEnable(imgbWind, true);
			setViewAnim(imgvDisWind, ANIM_ROTATE);
			imgvDisWind.setVisibility(android.view.View.VISIBLE);
			break;
		}
		
		// The wind settings above are applied even when the same mode view is already current;
		// only the highlight swap is skipped.
		if (currentModeView != null) {
			if (mTarger == currentModeView) {
				return;
			}
			((ImageView)currentModeView).clearColorFilter();
			((ImageView)currentModeView).setAlpha(255);
			currentModeView.setBackgroundDrawable(null);
			if (currentModeView.getAnimation() != null) {
				currentModeView.getAnimation().cancel();
			}
		}
		currentModeView = mTarger;
		
		// Restarts the target's idle animation from its first frame, so it runs while that mode is
		// active.
		Animation mAnimation = mTarger.getAnimation();
		if (mAnimation != null) {
			mAnimation.reset();
			mAnimation.start();
		}

		mTarger.setColorFilter(mainPageColor);
		mTarger.setBackgroundResource(R.drawable.shape_airplug_panel_circle);
	}

	/**
	 * Sets the spin speed from fan_speed: 1 takes 1200 ms per turn, 2 takes 600 ms, 3 takes 300
	 * ms, and 4 takes 450 ms with the ring background. Any other value stops the animation and
	 * clears the ring. The method returns early if the wind view has no animation.
	 */
	private void setDisPlayWind(byte wind) {
		Animation mAnimation = imgvDisWind.getAnimation();
		if (mAnimation == null) {
			return;
		}
		int duration = (int) mAnimation.getDuration();
		mAnimation.start();
		switch (wind) {
		case 1:
		    imgvDisWind.setBackgroundDrawable(null);
			duration = ANIM_DUR_WIND_LOW;
			break;
		case 2:
		    imgvDisWind.setBackgroundDrawable(null);
			duration = ANIM_DUR_WIND_MID;
			break;
		case 3:
		    imgvDisWind.setBackgroundDrawable(null);
			duration = ANIM_DUR_WIND_HIGHT;
			break;
		case 4:
		    imgvDisWind.setBackgroundDrawable(windAutoModeDrawable);
			duration = ANIM_DUR_WIND_AUTO;
			break;
		default:
		    imgvDisWind.setBackgroundDrawable(null);
			mAnimation.cancel();
			mAnimation.reset();
			return;
		}
		mAnimation.setDuration(duration);
	}

	/**
	 * Shows setting_temp converted to the user's unit and makes the unit label visible.
	 */
	private void setRefreshTemp() {
		String result = String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.setting_temp));
		txtvCurTemp.setText(result);
		txtvCurTempUnit.setVisibility(android.view.View.VISIBLE);
	}

	private void setDispOffLineTemp() {
		String result = getString(R.string.v3_board_power_down);
		txtvCurTemp.setText(result);
		txtvCurTempUnit.setVisibility(android.view.View.GONE);
	}

	/**
	 * Gives each image button its own selector background plus the shared touch listener.
	 */
	private void setImgBtnRes(ImageButton... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setBackgroundDrawable(buildBgSeletorDrawable());
			views[i].setOnTouchListener(pageViewTouchListener);
		}
	}

	/**
	 * Writes the same unit text to both labels. It runs from onStart, so a unit change made
	 * elsewhere shows on return.
	 */
	private void setTempUnit() {
		String units = MyUtils.getTempUintString(this);
		txtvCurRoomTempUnit.setText(units);
		txtvCurTempUnit.setText(units);
	}

	/**
	 * Clears thermostInfo and looks the device up again by handle. It keeps the device's state
	 * only when the device is logged in, online and has device_info, which is cast to KxmThermost.
	 * Returns false when no state is available.
	 */
	private boolean refreshData() {

		thermostInfo = null;
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);

		if (dev != null) {
			if (dev.is_login && dev.is_online) {
				if ((dev.com_udp_info != null) && (dev.com_udp_info.device_info != null)) {
					thermostInfo = (KxmThermost) dev.com_udp_info.device_info;
				}
			}
		}

		if (thermostInfo == null) {
			return false;
		}

		return true;
	}

	/**
	 * Shared state that refreshData replaces. Click handlers change thermostInfo in place before
	 * sending, so the panel shows the new value before the device confirms it.
	 */
	private DevInfo dev;
	private KxmThermost thermostInfo;

	private void setAttribute() {
		// 室温需要转换为显示单位
		if (thermostInfo != null) {
			String str = String.valueOf(MyUtils.getDisplayTemp(this, thermostInfo.room_temp));
			txtvCurRoomTemp.setText(str);
		}
	}

	/**
	 * thermostInfo must not be null here. When power is off, only the panel is greyed; mode, wind
	 * and set temperature keep their last drawing.
	 */
	private void refreshController() {
		setAttribute();
		if (thermostInfo.onoff) {
			// 是否开启电源
			setPanelEnable(true);
			setCurrentMode(thermostInfo.mode);
			setDisPlayWind(thermostInfo.fan_speed);
			setRefreshTemp();
		} else {
			setPanelEnable(false);
		}
	}

	/**
	 * Called for every registered view, and the screen closes when there is no thermostInfo. Power
	 * plays sound 3 when turning on and sound 2 when turning off, judged before the toggle. Other
	 * buttons play sound 1 and are ignored while power is off.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();

		if (thermostInfo == null) {
			finish();
			return;
		}

		if (id == R.id.imgb_ap_power) {
			if (!thermostInfo.onoff)
				soundUtls.playSound(3);// Power
			else
				soundUtls.playSound(2);// Power
		} else {
			if (thermostInfo == null) {
				return;
			} else if (!thermostInfo.onoff) {
				return;
			}
			soundUtls.playSound(1);// Touch
		}

		if (id == R.id.simgv_mode_2) {
			onClickLEDCold();
		} else if (id == R.id.simgv_mode_3) {
			onClickLEDWaterHot();
		} else if (id == R.id.simgv_mode_4) {
			onClickLEDFanHot();
		} else if (id == R.id.simgv_mode_5) {
			onClickLEDHot();
		} else if (id == R.id.imgb_ap_fan) {
			onClickSavePower();
		} else if (id == R.id.imgb_ap_power) {
			onClickPower();
		} else if (id == R.id.imgb_ap_temp_add) {
			onClickTemper(1);
		} else if (id == R.id.imgb_ap_temp_cut) {
			onClickTemper(-1);
		} else if (id == R.id.imgb_ap_wind) {
			onClickWind();
		} else if (id == R.id.btn_ap_mode) {
			onClickMode();
		}
	}

	/**
	 * Finds the views, styles the buttons and attaches idle animations: a scale pulse for the
	 * water heat view and a spin for the others. The click listeners route to
	 * baseViewOnClickListerCallBack, and tapping the error status overlay closes the screen.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		imgbFan = (ImageButton) findViewById(R.id.imgb_ap_fan);
		imgbPower = (ImageButton) findViewById(R.id.imgb_ap_power);
		imgbTempAdd = (ImageButton) findViewById(R.id.imgb_ap_temp_add);
		imgbTempCut = (ImageButton) findViewById(R.id.imgb_ap_temp_cut);
		imgbWind = (ImageButton) findViewById(R.id.imgb_ap_wind);
		btnMode = (Button) findViewById(R.id.btn_ap_mode);
		setImgBtnRes(imgbFan, imgbPower, imgbTempAdd, imgbWind, imgbTempCut);
		btnMode.setTextColor(buildTextSelectorDrawable());
		btnMode.setBackgroundDrawable(buildBgSeletorDrawable());

		imgvModeCold = (ImageView) findViewById(R.id.simgv_mode_2);
		imgvModeWaterHot = (ImageView) findViewById(R.id.simgv_mode_3);
		imgvModeFanHot = (ImageView) findViewById(R.id.simgv_mode_4);
		imgvModeHot = (ImageView) findViewById(R.id.simgv_mode_5);
		imgvDisWind = (ImageView) findViewById(R.id.imgv_screen_wind);
		txtvCurTemp = (TextView) findViewById(R.id.txtv_disp_temp);
		txtvCurTempUnit = (TextView) findViewById(R.id.txtv_disp_temp_unit);
		txtvCurRoomTemp = (TextView) findViewById(R.id.txtv_room_temp);
		txtvCurRoomTempUnit = (TextView) findViewById(R.id.txtv_room_temp_unit);

		setViewAnim(imgvModeCold, ANIM_ROTATE);
		setViewAnim(imgvModeWaterHot, ANIM_SCALE);
		setViewAnim(imgvModeFanHot, ANIM_ROTATE);
		setViewAnim(imgvModeHot, ANIM_ROTATE);
		setViewAnim(imgvDisWind, ANIM_ROTATE);

		setSubViewOnClickListener(imgvModeCold);
		setSubViewOnClickListener(imgvModeWaterHot);
		setSubViewOnClickListener(imgvModeFanHot);
		setSubViewOnClickListener(imgvModeHot);
		setSubViewOnClickListener(imgbFan);
		setSubViewOnClickListener(imgbPower);
		setSubViewOnClickListener(imgbTempAdd);
		setSubViewOnClickListener(imgbTempCut);
		setSubViewOnClickListener(imgbWind);
		setSubViewOnClickListener(btnMode);
		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * False during the five second window after a command is sent. refreshRunnable or a control
	 * failure event sets it back to true.
	 */
	private boolean isCanRefreshUI = true;

	/**
	 * Skips repainting while paused or when no device state exists, leaving the last drawing on
	 * screen.
	 */
	private void refreshUI() {
		if (!isCanRefreshUI) {
			return;
		}
		if (!refreshData()) {
			return;
		}

		if ((dev == null) || (!dev.is_online) || (thermostInfo == null)) {
			setPanelEnable(false);
		} else {
			// currentModeView is null only before the first mode is drawn, so the mode is set here
			// once, and refreshController also sets it.
			if (currentModeView == null) {
				setCurrentMode(thermostInfo.mode);
			}
			refreshController();
		}
	}

	/**
	 * Switches to mode 1 unless it is already active, and with energy_cons set the local
	 * temperature becomes 28. Command byte 2 carries the mode. On RS_OK the panel repaints and
	 * refresh pauses; on failure an error shows and the local values stay changed until the next
	 * refresh reloads them.
	 */
	public void onClickLEDCold() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				if (thermostInfo.mode != 1) {
					thermostInfo.mode = 1;
					if (thermostInfo.energy_cons) {
						thermostInfo.setting_temp = 28;
					}
					int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
					if (ret == CLib.RS_OK) {
						refreshController();
						setPostHandlerRun();
					} else {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}
	}

	/**
	 * Same flow as onClickLEDCold, but for mode 2, and energy_cons sets the temperature to 16.
	 */
	public void onClickLEDFanHot() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				if (thermostInfo.mode != 2) {
					thermostInfo.mode = 2;
					if (thermostInfo.energy_cons) {
						thermostInfo.setting_temp = 16;
					}
					int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
					if (ret == CLib.RS_OK) {
						refreshController();
						setPostHandlerRun();
					} else {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * Same flow as onClickLEDCold, but for mode 4, and energy_cons sets the temperature to 16.
	 */
	public void onClickLEDHot() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				if (thermostInfo.mode != 4) {
					thermostInfo.mode = 4;
					if (thermostInfo.energy_cons) {
						thermostInfo.setting_temp = 16;
					}
					int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
					if (ret == CLib.RS_OK) {
						refreshController();
						setPostHandlerRun();
					} else {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * Same flow as onClickLEDCold, but for mode 3, and energy_cons sets the temperature to 16.
	 */
	public void onClickLEDWaterHot() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				if (thermostInfo.mode != 3) {
					thermostInfo.mode = 3;
					if (thermostInfo.energy_cons) {
						thermostInfo.setting_temp = 16;
					}
					int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
					if (ret == CLib.RS_OK) {
						refreshController();
						setPostHandlerRun();
					} else {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * Cycles the mode 4 to 1 to 3 to 2 and back to 4, and any other value is incremented, so 0
	 * becomes 1. With energy_cons the temperature becomes 28 for mode 1 and 16 otherwise, and then
	 * command byte 2 sends the mode.
	 */
	public void onClickMode() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {

				if (thermostInfo.mode == 4) {
					thermostInfo.mode = 1;
				} else if (thermostInfo.mode == 1) {
					thermostInfo.mode = 3;
				} else if (thermostInfo.mode == 3) {
					thermostInfo.mode = 2;
				} else if (thermostInfo.mode == 2) {
				    thermostInfo.mode = 4;
				} else {
					thermostInfo.mode += 1;
				}

				if (thermostInfo.energy_cons && thermostInfo.mode == 1) {
					thermostInfo.setting_temp = 28;
				} else if (thermostInfo.energy_cons && thermostInfo.mode != 1) {
					thermostInfo.setting_temp = 16;
				}
				int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 2, thermostInfo.mode);
				if (ret == CLib.RS_OK) {
					refreshController();
					setPostHandlerRun();
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * Toggles onoff locally and sends command byte 1 with 1 for on or 0 for off.
	 */
	public void onClickPower() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				thermostInfo.onoff = !thermostInfo.onoff;
				int ret;
				if (thermostInfo.onoff) {
					ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 1);
				} else {
					ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 0);
				}
				if (ret == CLib.RS_OK) {
					refreshController();
					setPostHandlerRun();
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * Toggles energy_cons, and turning it on also sets the local temperature to 28 in mode 1 or 16
	 * in other modes. Only the flag is sent, with command byte 5.
	 */
	public void onClickSavePower() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				thermostInfo.energy_cons = !thermostInfo.energy_cons;
				int ret;
				if (thermostInfo.energy_cons) {
					if (thermostInfo.mode == 1 && thermostInfo.setting_temp != 28) {
						thermostInfo.setting_temp = 28;
					} else if (thermostInfo.mode != 1 && thermostInfo.setting_temp != 16) {
						thermostInfo.setting_temp = 16;
					}
					ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 5, (byte) 1);
				} else {
					ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 5, (byte) 0);
				}
				if (ret == CLib.RS_OK) {
					refreshController();
					setPostHandlerRun();
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}
	}

	/**
	 * Adds step to setting_temp and keeps it within 5 to 35. For example, 35 plus 1 gives 36,
	 * which shows the highest alert, stores 35 and sends nothing. An in-range value clears
	 * energy_cons locally and is sent with command byte 3.
	 */
	public void onClickTemper(int step) {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				thermostInfo.setting_temp += step;
				if (thermostInfo.setting_temp > 35) {
					AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_highest));
					thermostInfo.setting_temp = 35;
				} else if (thermostInfo.setting_temp < 5) {
					AlertToast.showAlertCenter(this, getString(R.string.v3_board_temp_lowest));
					thermostInfo.setting_temp = 5;
				} else {
					if (thermostInfo.energy_cons) {
						thermostInfo.energy_cons = !thermostInfo.energy_cons;
					}
					int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 3, thermostInfo.setting_temp);
					if (ret == CLib.RS_OK) {
						refreshController();
						setPostHandlerRun();
					} else {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * Cycles fan_speed 1 to 2 to 3 to 4 and back to 1, and a value outside that range is
	 * incremented, so 0 becomes 1. The new speed is sent with command byte 4.
	 */
	public void onClickWind() {
		if (dev != null && dev.is_online) {
			if (thermostInfo != null) {
				if (thermostInfo.fan_speed == 4) {
					thermostInfo.fan_speed = 1;
				} else {
					thermostInfo.fan_speed += 1;
				}

				int ret = CLib.ClKxmTherCtrl(dev.handle, (byte) 4, thermostInfo.fan_speed);
				if (ret == CLib.RS_OK) {
					refreshController();
					setPostHandlerRun();
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
			} else {
				CLib.showRSErro(getBaseContext(), dev.last_err);
			}
		} else {

			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
		}

	}

	/**
	 * The unit labels and the more menu are rebuilt on every start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setTempUnit();
		initMenu();
	}

	/**
	 * The upgrade entry appears only when isUpgradeRead is true. The title icon also changes while
	 * DevUpgradeRunCheck has no record of this serial number.
	 */
	private void initMenu() {
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		menuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		menuList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
		DevInfo devByHandle = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devByHandle != null) {
			if (devByHandle.isUpgradeRead()) {
				menuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
				if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devByHandle.sn)) {
					setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
				}
			}
		}
		menuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

		CLib.UserLookup(handle);
		this.setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {

			// Entries are matched by their label text, so each label string must be distinct.
			// refreshData runs first, so dev reflects the current device state.
			@Override
			public void onClick(CustomDialogInterface diaog, int position, CharSequence charSequence) {
				refreshData();
				if (charSequence.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(ThermostControlActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if (charSequence.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(ThermostControlActivity.this, handle, 2);
				} else if (charSequence.equals(getString(R.string.sys_dev_reroot))) {
					if (dev == null || !dev.is_online) {
						AlertToast.showAlert(ThermostControlActivity.this, getString(R.string.sys_dev_offline));
						return;
					}
					showRebootDialog(dev);
				} else if (charSequence.equals(getString(R.string.more_menu_upgrade))) {
					if (dev != null && dev.isUpgradeRead()) {
						// Phone users get the handler from PhoneSlaveListActivity and other users
						// get the one from AirPlugListActivty. This screen finishes right after
						// the download starts.
						if (isPhoneUser) {
							dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						} else {
							dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						dev.upInfo.download();
						finish();
					}
				}
			}
		});
	}

	/**
	 * Shows the reboot dialog for this device, labelled with its formatted serial number.
	 */
	private void showRebootDialog(final DevInfo dev) {
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		dialog.show();
	}
	
	/**
	 * Built on the thread that creates the activity, which is the main thread, so refreshRunnable
	 * runs there.
	 */
	private Handler postHandler = new Handler();
	/**
	 * Ends the pause set by setPostHandlerRun and repaints from fresh device data.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isCanRefreshUI = true;
			refreshUI();
		}
	};
}
