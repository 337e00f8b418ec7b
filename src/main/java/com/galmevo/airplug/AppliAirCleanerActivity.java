/*
 * Shows the live state of one air-cleaner device and sends its control commands, using the device
 * handle passed in the launching intent. Each start re-reads the device through CLib and redraws
 * the whole screen: power state, the PM2.5 dial and its animated needle, the temperature and
 * humidity tiles, and the four control labels. Device events arriving in CallbackHandler either
 * redraw from fresh data or show a success or failure toast. Button clicks reach the on-click
 * methods through the base class's shared click listener, and each command checks power state
 * first. The needle angle, the last power command and the device handle are kept in fields shared
 * by these steps.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaAirCleaner;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AppliAirCleanerActivity extends BaseActivity {

	/**
	 * Points into the current DevInfo and is replaced on every initData; views are filled only
	 * when it is non-null, and all click handlers ignore clicks while it is null.
	 */
	private IaAirCleaner aircleaner;
	private TextView txt_now_w, txt_state, txt_center_desp, txt_center_num, txt_center_num_unit, txt_small_left_desp, txt_small_left_num, txt_small_left_unit,
			txt_small_right_desp, txt_small_right_num, txt_small_right_unit, txt_timer_desp, txt_timer, txt_wind, txt_ultr, txt_anion;
	private Button btn_timer, btn_wind, btn_ultr, btn_anion, btn_on, btn_off;
	private DevInfo dev;
	private Bundle Extras;
	/**
	 * Library handle for the device, read from the "handle" extra; stays 0 when the extra is
	 * absent, and every CLib lookup and command uses it.
	 */
	private int handle = 0;
	// needle angle for a PM2.5 value of 0
	public static final short DEGREE_0 = 30;
	/**
	 * The dial turns 1 degree per PM2.5 unit below 200, so 200 sits at 230 degrees; 300 sits at
	 * 280 and 500 at 330.
	 */
	public static final short DEGREE_200 = DEGREE_0 + 200;
	public static final short DEGREE_300 = DEGREE_200 + 50;
	public static final short DEGREE_500 = DEGREE_300 + 50;
	private static final short NEEDLE_ANIMATION_DURATION = 500;// ms
	private ImageView img_state, aircleaner_imageview_needle;
	/**
	 * Angle the needle was last animated to; each new rotation starts from here so the needle
	 * moves on from where it stopped instead of jumping.
	 */
	private float mNeedleCurrentDegree = 0;
	private float mNeedleNextDegree = 0;
	private View view_main_content, view_no_content, view_oper;
	private View view_center_main;
	private View view_left, view_right, lay_airclear;
	private TextView txt_oncontent_desp;
	/**
	 * Remembers the last power command (1 after power-on, 2 after power-off, 0 before either) so
	 * the ONOFF result cases in CallbackHandler pick the matching message.
	 */
	private int power_temp;

	private void addChangingListener(final WheelView wheel, final String label) {
	}

	/**
	 * Maps PM2.5 onto three dial bands of different scale: 150 gives 30+150=180 degrees, 250 gives
	 * 230+50*0.5=255, and 400 gives 280+100*0.25=305. Values outside 0..500 hide the needle and
	 * leave mNeedleNextDegree at its previous target.
	 */
	private void calcuNextDegree(int pm25) {
		if (pm25 >= 0 && pm25 < 200) {
			aircleaner_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_0 + pm25;
		} else if (pm25 >= 200 && pm25 < 300) {
			aircleaner_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_200 + (pm25 - 200) * (50 / 100f);
		} else if (pm25 >= 300 && pm25 <= 500) {
			aircleaner_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = DEGREE_300 + (pm25 - 300) * (50 / 200f);
		} else {
			aircleaner_imageview_needle.setVisibility(View.GONE);
		}
	}

	private void drawNeedleOnDashboard() {
		// Depends on setCenterData having already clamped pm25, so the angle uses the same value
		// the number shows.
		calcuNextDegree(aircleaner.pm25);
		startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
	}

	private void initData() {
		// Views are filled only when the device exists and its sub_type is an air cleaner;
		// otherwise the screen keeps whatever it showed before.
		dev = CLib.DevLookup(handle);
		if (dev != null && dev.sub_type == Slave.IJ_AIRCLEANER) {
			if (!dev.is_online) {
				// Even when offline, the data below is still written into the hidden main layout
				// if aircleaner is present.
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			} else {
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));
			}
			aircleaner = dev.aircleaner;
			if (aircleaner != null) {
				// setCenterData must run before drawNeedleOnDashboard because it writes the
				// clamped PM2.5 back into aircleaner.pm25.
				setWorkingState();
				setCenterData();
				drawNeedleOnDashboard();
				setLeftSmallSquare();
				setRightSmallSquare();
				setOperBtnState();
			}
		}

	}

	/**
	 * Builds the overflow menu and its handler. The handler tells items apart by comparing the
	 * clicked text with the same string resources, so menu labels and branches must stay in step.
	 */
	private void initTitle() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		String str_control_center = getString(R.string.control_center);
		if (dev != null) {
			// Uses the device-type title for the first item when a device is known; otherwise the
			// generic control-center label is kept.
			str_control_center = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
		}
		list.add(new MoreMenuData(R.drawable.fun_dev_control_center, str_control_center));
		list.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		list.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		list.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));

		UserInfo userInfo = CLib.UserLookup(handle);
		// Phone users get a back-to-main entry in place of logout; both share the logout icon.
		if (userInfo != null && userInfo.is_phone_user) {
			list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		} else {
			list.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				if (SlaveStatInfo.is_gateway_title(AppliAirCleanerActivity.this, text)) {
					if (dev != null) {
						Slave slave = null;
						if (dev.objs != null) {
							// The slave is taken from dev.objs at dev.idx_slave; details open only
							// when that slave is bound and online.
							slave = (Slave) dev.objs[dev.idx_slave];
						}
						if (slave != null && slave.status == Obj.BMS_BIND_ONLINE) {
							Intent intent = new Intent(AppliAirCleanerActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.sys_dev_offline));
						}
					}

				} else if (text.equals(getString(R.string.phone_more_problems))) {

				} else if (text.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliAirCleanerActivity.this, AppAboutActivity.class);
					startActivity(intent);

				} else if (text.equals(getString(R.string.phone_more_exit))) {// 退出登陆
					// Logout passes the handle and username to the account switcher, then finishes
					// this screen so back does not return here.
					Intent intent = new Intent(AppliAirCleanerActivity.this, SwitchAccountActivity.class);
					UserInfo userInfo = CLib.UserLookup(handle);
					if (userInfo != null) {
						intent.putExtra("handle", handle);
						intent.putExtra("username", userInfo.username);
					}
					startActivity(intent);
					finish();
				} else if (text.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(AppliAirCleanerActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				} else if (text.equals(getString(R.string.more_secrety))) {
					dev = CLib.DevLookup(handle);
					if (dev != null) {
						int login_type = dev.login_type;
						// An offline device gets a toast; otherwise login_type decides between the
						// bind tip screen (unbound or normal) and the bind tabs (already bound).
						if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
							AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.sys_dev_off_line));
						} else {
							Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));
							if (login_type == DevInfo.LT_UNBIND || login_type == DevInfo.LT_NORMAL) {
								Intent intent = new Intent(AppliAirCleanerActivity.this, BindPhoneTipActivity.class);
								intent.putExtra("handle", handle);
								intent.putExtra("login_type", login_type);
								startActivity(intent);
							} else if (login_type == DevInfo.LT_BIND) {
								Intent intent = new Intent(AppliAirCleanerActivity.this, BindPhoneTabActivity.class);
								intent.putExtra("handle", handle);
								startActivity(intent);
							}
						}

					}

				} else if (text.equals(getString(R.string.phone_main_title))) {
					// Sets the inherited showBindTip flag before closing this screen.
					showBindTip = true;
					finish();
				} 
				else if (text.equals(getString(R.string.sys_dev_reroot))) {
					// checkLoginType returning false stops the reboot flow here.
					if(!DevInfo.checkLoginType(handle, AppliAirCleanerActivity.this, getBaseContext())){
						return;
					}
					if(dev != null && dev.objs != null){
						Slave slave = (Slave)dev.objs[dev.idx_slave];
						// The reboot dialog is offered only for the slave whose serial matches
						// this device and which is bound and online.
						if (slave != null && slave.sn == dev.sn) {
							if (slave.status == Obj.BMS_BIND_ONLINE) {
								showRebootDialog(slave);
							} else {
								AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.sys_dev_offline));
							}
						} 
					}
				}

			}
		});
	}

	private void onStandby() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
	}

	private void setCenterData() {
		txt_center_desp.setText(getString(R.string.appli_aircleaner_center_desp));// pm2.5指数
		// Negative readings show as 0 and readings above 1000 as 500; readings from 501 to 1000
		// stay as they are, and the needle is then hidden.
		if (aircleaner.pm25 < 0) {
			aircleaner.pm25 = 0;
		}
		if (aircleaner.pm25 > 1000) {
			aircleaner.pm25 = 500;
		}
		txt_center_num.setText(aircleaner.pm25 + "");
		txt_center_num_unit.setText(getString(R.string.appli_aircleaner_center_unit));
		txt_now_w.setText(aircleaner.power + "W");// 功率
		// A timer of 0 hides the line; otherwise the remaining time is followed by the timer-off
		// text while running or the timer-on text while in standby.
		if (aircleaner.timer == 0) {
			txt_timer_desp.setVisibility(View.INVISIBLE);// 定时描述
		} else {
			txt_timer_desp.setVisibility(View.VISIBLE);
			if (aircleaner.onoff) {
				txt_timer_desp.setText(TimeUtils.durationFormat(this, aircleaner.timer, true) + getString(R.string.appli_timer_off));
			} else {
				txt_timer_desp.setText(TimeUtils.durationFormat(this, aircleaner.timer, true) + getString(R.string.appli_timer_on));
			}
		}

	}

	private void setLeftSmallSquare() {
		int level = 0;
		// The device reports tenths of a degree and integer division drops the fraction: 235
		// becomes 23, which falls in level 2 (20 to 25); below 20 is level 1 and above 25 is level
		// 3.
		int temperature = aircleaner.temp / 10;// 除以10，校验的时候温度*10
		if (temperature < 20) {
			level = 1;
		} else if (temperature <= 25) {
			level = 2;
		} else {
			level = 3;
		}
		// The level colour is used only while powered on; in standby the tile is always dark.
		if (aircleaner.onoff) {
			view_left.setBackgroundResource(setSamllSquareBg(level));
		} else {
			view_left.setBackgroundResource(R.drawable.device_application_little_dark_bg);
		}
		txt_small_left_desp.setText(getString(R.string.appli_aircleaner_temper_desp));
		txt_small_left_num.setText(temperature + "");
		txt_small_left_unit.setText(getString(R.string.appli_temper_unit));
	}

	private void setOperBtnState() {
		setTimerState();
		setWindState(aircleaner.speed);
		setUltrState();
		setAnionState();
	}

	private void setRightSmallSquare() {
		int level = 0;
		// Humidity bands: below 40 is level 1, 40 to 69 is level 2, and 70 and above is level 3,
		// e.g. 55 gives level 2.
		if (aircleaner.rh < 40) {
			level = 1;
		} else if (aircleaner.rh < 70) {
			level = 2;
		} else {
			level = 3;
		}
		if (aircleaner.onoff) {
			view_right.setBackgroundResource(setSamllSquareBg(level));
		} else {
			view_right.setBackgroundResource(R.drawable.device_application_little_dark_bg);
		}
		txt_small_right_desp.setText(getString(R.string.appli_aircleaner_weet_desp));
		txt_small_right_num.setText(aircleaner.rh + "");
		txt_small_right_unit.setText(getString(R.string.appli_aircleaner_weet_unit));
	}

	/**
	 * Turns a tile level into its background: 1 cold, 2 default, 3 hot, and any other value dark.
	 */
	private int setSamllSquareBg(int level) {
		int smallBg = R.drawable.device_application_little_dark_bg;
		switch (level) {
		case 1:
			smallBg = R.drawable.device_application_little_cold_bg;
			break;
		case 2:
			smallBg = R.drawable.device_application_little_default_bg;
			break;
		case 3:
			smallBg = R.drawable.device_application_little_hot_bg;
			break;
		default:
			smallBg = R.drawable.device_application_little_dark_bg;
			break;
		}
		return smallBg;
	}

	private void setTimerState() {
		txt_timer.setText(getString(R.string.appli_timer));
	}

	private void setWorkingState() {
		if (aircleaner.onoff == true) {
			onWork();
		} else {
			onStandby();
		}

	}

	/**
	 * With b true the main and operation areas are hidden and the placeholder shown; a null desp
	 * keeps the placeholder's previous text. With b false desp is ignored.
	 */
	private void showLayoutNoContent(boolean b, String desp) {
		if (b) {
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if (desp != null) {
				txt_oncontent_desp.setText(desp);
			}
		} else {
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}
	
	private void showRebootDialog(Slave slave){
		CustomSlidDialog warnDialog = CustomSlidDialog.msgDevRebootDialog(this, slave.handle,
				MyUtils.formatSnShow(slave.sn));
		warnDialog.show();
	}

	/**
	 * Only the hour wheel of the shared time layout is used; the other two wheels are hidden. The
	 * wheel's adapter covers 0 to 24.
	 */
	private void showTimerChooser() {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View timepickerview = inflater.inflate(R.layout.plug_time_layout, null);
		final WheelView mins = (WheelView) timepickerview.findViewById(R.id.desp);
		mins.setVisibility(View.GONE);
		final WheelView wheel_time = (WheelView) timepickerview.findViewById(R.id.hour);
		int cur = 6;
		NumericWheelAdapter minsAdapter = new NumericWheelAdapter(this, 0, 24, cur);
		wheel_time.setAdapter(minsAdapter);
		wheel_time.setCyclic(false);
		final WheelView config = (WheelView) timepickerview.findViewById(R.id.mins);
		config.setVisibility(View.GONE);
		addChangingListener(wheel_time, getString(R.string.appli_timer_unit));
		new CustomDialog(this).setTitle(getString(R.string.appli_timer_title)).setView(timepickerview)
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int whichButton, CharSequence text) {
				if (aircleaner == null) {
					dialog.dismiss();
					return;
				}
				// The chosen wheel item is hours and the library takes minutes: item 3 sends 180.
				int min = wheel_time.currentItem * 60;
				// Only a failure to send is reported here; the device's answer arrives later as a
				// TIMER event in CallbackHandler.
				int result = CLib.ClSetAirCleanerTimer(handle, min);
				if (result != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), result);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * choice is the preselected row, 0 to 2 for low, mid and high, as derived from the current
	 * speed by onClickBtnWind.
	 */
	private void showWindSetDialg(int choice) {
		String[] strings = new String[3];
		strings[0] = getString(R.string.appli_low);
		strings[1] = getString(R.string.appli_mid);
		strings[2] = getString(R.string.appli_hi);
		new CustomDialog(this).setTitle(getString(R.string.appli_wind_title)).setCancelable(true)
				.setSingleChoiceItems(strings, choice, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				// device speed levels start at 2
				int result = CLib.ClSetAirCleanerSpeed(handle, which + 2);
				if (result != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), result);
				}
				dialog.dismiss();
			}
		}).setNegativeButton(getString(R.string.common_cancle), null).show();

	}

	private void startRotateWithAnimation(float startDegree, float endDegree) {
		// Rotates about the needle image's own centre.
		RotateAnimation rotateAnimation = new RotateAnimation(startDegree, endDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(NEEDLE_ANIMATION_DURATION);
		// Keeps the view at the end angle after the animation ends; without it the needle would
		// snap back to its unrotated image.
		rotateAnimation.setFillAfter(true);
		aircleaner_imageview_needle.startAnimation(rotateAnimation);
		mNeedleCurrentDegree = endDegree; // 记住当前的位置，在下一次滑动时使用
	}

	@Override
	public void CallbackHandler(int msg_type, int objHandle, int errNo) {
		super.CallbackHandler(msg_type, objHandle, errNo);
		switch (msg_type) {
		// A device info change re-reads the device, updating the title, and then redraws every
		// view from the fresh data.
		case CLib.UE_INFO_MODIFY:
			refreshDev();
			initData();
			break;
		case CLib.IE_CTRL_OK:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.common_success));
			break;
		case CLib.IE_CTRL_FAULT:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.common_fail));
			break;
		case CLib.IE_AIRCLEANER_SET_ONOFF_OK:
			// The same ONOFF event gives a power-on or power-off message depending on the last
			// button pressed, or a generic one when neither was pressed yet.
			if (power_temp == 1) {
				AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_ycyt_power_ok));
			} else if (power_temp == 2) {
				AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_ycyt_power_off_ok));
			} else {
				AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_power_ok));
			}
			break;
		case CLib.IE_AIRCLEANER_SET_SPEED_OK:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_wind_ok));
			break;
		case CLib.IE_AIRCLEANER_SET_TIMER_OK:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_timer_ok));
			break;
		case CLib.IE_AIRCLEANER_SET_ULTRA_OK:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_ultr_ok));
			break;
		case CLib.IE_AIRCLEANER_SET_ANION_OK:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_anion_ok));
			break;
		case CLib.IE_AIRCLEANER_SET_ONOFF_FAULT:
			if (power_temp == 1) {
				AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_ycyt_power_fail));
			} else if (power_temp == 2) {
				AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_ycyt_power_off_fail));
			} else {
				AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_power_fail));
			}
			break;
		case CLib.IE_AIRCLEANER_SET_SPEED_FAULT:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_wind_fail));
			break;
		case CLib.IE_AIRCLEANER_SET_TIMER_FAULT:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_timer_fail));
			break;
		case CLib.IE_AIRCLEANER_SET_ULTRA_FAULT:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_ultr_fail));
			break;
		case CLib.IE_AIRCLEANER_SET_ANION_FAULT:
			AlertToast.showAlert(AppliAirCleanerActivity.this, getString(R.string.appli_info_anion_fail));
			break;

		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Only the ids registered in initSubView reach this switch; other ids are left to the base
		// class call above.
		switch (v.getId()) {
		case R.id.butt_power_on:
			onClickPowerOn(v);
			break;

		case R.id.button_timer:
			onClickBtnTimer(v);
			break;
		case R.id.butt_power_off:
			onClickPowerOff(v);
			break;
		case R.id.button_wind:
			onClickBtnWind(v);
			break;
		case R.id.button_ultraviolet:
			onClickBtnUltr(v);
			break;
		case R.id.button_anion:
			onClickBtnAnion(v);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Every button registers the base class listener, so its clicks arrive in
		// baseViewOnClickListerCallBack.
		lay_airclear = findViewById(R.id.layout_dash_airclearer);
		view_main_content = findViewById(R.id.rel_main_content);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
		view_oper = findViewById(R.id.lin_oper);
		view_center_main = findViewById(R.id.rel_main_dash);
		btn_on = (Button) findViewById(R.id.butt_power_on);
		btn_off = (Button) findViewById(R.id.butt_power_off);
		img_state = (ImageView) findViewById(R.id.img_state);
		txt_state = (TextView) findViewById(R.id.txt_state);
		aircleaner_imageview_needle = (ImageView) findViewById(R.id.aircleaner_imageview_needle);
		txt_center_desp = (TextView) findViewById(R.id.txt_main_center_desp);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num);
		txt_center_num_unit = (TextView) findViewById(R.id.txt_main_center_num_unit);
		txt_now_w = (TextView) findViewById(R.id.txt_now_w);
		txt_timer_desp = (TextView) findViewById(R.id.timer_info);
		view_left = findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);
		view_right = findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);
		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);
		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);

		btn_timer.setOnClickListener(getBaseOnClickListener());
		btn_on.setOnClickListener(getBaseOnClickListener());
		btn_off.setOnClickListener(getBaseOnClickListener());
		btn_wind.setOnClickListener(getBaseOnClickListener());
		btn_ultr.setOnClickListener(getBaseOnClickListener());
		btn_anion.setOnClickListener(getBaseOnClickListener());

	}

	/**
	 * Sends the opposite of the current anion flag, but only while the device is on; in standby a
	 * turn-on-first prompt is shown instead.
	 */
	public void onClickBtnAnion(View v) {

		if (aircleaner != null) {
			if (aircleaner == null || aircleaner.onoff == true) {
				int result = CLib.ClSetAirCleanerAnion(handle, !aircleaner.anion);
				if (result != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), result);
				}
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}
		}
	}

	public void onClickBtnTimer(View v) {
		showTimerChooser();
	}

	/**
	 * Same toggle rule as onClickBtnAnion, for the ultra flag.
	 */
	public void onClickBtnUltr(View v) {
		if (aircleaner != null) {
			if (aircleaner == null || aircleaner.onoff == true) {
				int result = CLib.ClSetAirCleanerUltra(handle, !aircleaner.ultra);
				if (result != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), result);
				}
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}
		}

	}

	/**
	 * Converts device speed to dialog row: speed 3 opens the dialog with row 1 (mid) selected.
	 */
	public void onClickBtnWind(View v) {
		if (aircleaner != null) {
			if (aircleaner == null || aircleaner.onoff == true) {
				int temp = aircleaner.speed;
				showWindSetDialg(temp - 2);
			} else {
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}
		}

	}

	/**
	 * Power-off is sent only when the device is on; otherwise an already-off prompt is shown and
	 * power_temp stays as it was.
	 */
	public void onClickPowerOff(View v) {
		if (aircleaner != null) {
			if (aircleaner.onoff == true) {
				power_temp = 2;
				int result = CLib.ClSetAirCleanerOnOff(handle, false);
				if (result != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), result);
				}
			} else {// 已关闭，提示
				AlertToast.showAlert(this, getString(R.string.appli_off_already));
			}
		}
	}

	/**
	 * Power-on is sent only in standby; power_temp is set to 1 whether or not the send succeeds.
	 */
	public void onClickPowerOn(View v) {
		if (aircleaner != null) {
			if (aircleaner.onoff == false) {
				int result = CLib.ClSetAirCleanerOnOff(handle, true);
				power_temp = 1;
				if (result != CLib.RS_OK) {
					CLib.showRSErro(getBaseContext(), result);
				}
			} else {// 已打开，提示
				AlertToast.showAlert(this, getString(R.string.appli_on_already));
			}
		}
	}

	public void onCllickTimer(View v) {
		showTimerChooser();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		// Without extras, or without a "handle" key, handle stays 0.
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}
		setTitle(getString(R.string.appli_type_aircleaner));
		// lay_airclear is assigned only in initSubView, so this line requires initSubView to have
		// run by this point.
		lay_airclear.setVisibility(View.VISIBLE);
		// Puts the needle at the PM2.5 zero mark and records 30 degrees as its current angle, so
		// the first real reading animates from there.
		startRotateWithAnimation(0f, DEGREE_0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// refreshDev runs before initTitle so the first menu item is built from the current device
		// type.
		refreshDev();
		initTitle();
		initData();
	}

	public void onWork() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(R.drawable.plug_work);
		txt_state.setText(getString(R.string.appli_state_working));
	}

	protected void refreshDev() {
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			// The device nickname or name replaces the type title set in onCreate.
			setTitle(dev.getShowNickorName());
		}

	}

	public void setAnionState() {
		// The button image follows the power state, while the text follows the anion flag itself.
		if (aircleaner.onoff) {
			btn_anion.setBackgroundResource(R.drawable.controls_anion_on_selector);
		} else {
			btn_anion.setBackgroundResource(R.drawable.controls_anion_off_selector);
		}
		if (aircleaner.anion) {
			txt_anion.setText(getString(R.string.appli_aircleaner_anion) + getString(R.string.appli_on));
		} else {
			txt_anion.setText(getString(R.string.appli_aircleaner_anion) + getString(R.string.appli_off));
		}
	}

	public void setUltrState() {
		if (aircleaner.onoff) {
			btn_ultr.setBackgroundResource(R.drawable.controls_ultraviolet_on_selector);
		} else {
			btn_ultr.setBackgroundResource(R.drawable.controls_ultraviolet_off_selector);
		}
		if (aircleaner.ultra) {
			txt_ultr.setText(getString(R.string.appli_aircleaner_ultr) + getString(R.string.appli_on));
		} else {
			txt_ultr.setText(getString(R.string.appli_aircleaner_ultr) + getString(R.string.appli_off));
		}
	}

	public void setWindState(int wind) {
		if (aircleaner.onoff) {
			btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
		} else {
			btn_wind.setBackgroundResource(R.drawable.controls_wind_off_selector);
		}
		// Speeds 2, 3 and 4 are low, mid and high; any other value leaves the previous text in
		// place.
		switch (wind) {
		case 2:
			txt_wind.setText(getString(R.string.appli_aircleaner_wind) + getString(R.string.appli_low));
			break;
		case 3:
			txt_wind.setText(getString(R.string.appli_aircleaner_wind) + getString(R.string.appli_mid));
			break;
		case 4:
			txt_wind.setText(getString(R.string.appli_aircleaner_wind) + getString(R.string.appli_hi));
			break;
		default:
			break;
		}
	}

}
