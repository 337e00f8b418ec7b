/*
 * Shows and controls one water heater through the device library. It looks the device up by the
 * integer handle from the launching intent and draws its current and set temperatures as two
 * needles on a dial labelled 35 to 65. It also shows the mode, gas value, fire mode, water count
 * and state icons, and sends mode, temperature and clear-count commands. onStart and every
 * UE_INFO_MODIFY callback look the device up again and redraw everything, while the other handled
 * callback events only show a success or failure toast. Each needle's last target angle is kept in
 * fields, so the next animation starts where the previous one ended.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.IaWaterHeaterA9;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class AppliChiffoActivity extends BaseActivity {
	/**
	 * Device handle from the intent extra "handle"; it stays 0 when the activity starts without
	 * extras, and every lookup and command uses it.
	 */
	private int handle;
	/**
	 * Device from the latest lookup, reassigned by initData, refreshDev and the security menu
	 * item; while it is null the command handlers send nothing.
	 */
	private DevInfo dev;
	private Bundle Extras;
	
	// 主界面上按钮的四个数字
	View view_power, lay_rainbow, view_main_content, view_no_content;
	TextView txt_oncontent_desp;
	View view_oper, view_center_main;
	TextView txt_pm0, txt_pm50, txt_pm100, txt_pm150;
	TextView txt_pm200, txt_pm300, txt_pm500;
	Button btn_off, btn_on;
	ImageView img_state, img_state2, img_state3, img_state4, img_state5, img_state6, img_state7, img_state8;
	TextView txt_state;
	private ImageView aircleaner_imageview_needle, aircleaner_imageview_needle2;
	TextView txt_center_desp, txt_center_num, txt_center_num_unit;
	TextView txt_now_w_desp, txt_now_w;
	TextView txt_timer_desp;
	View view_left;
	TextView txt_small_left_desp, txt_small_left_num, txt_small_left_unit;
	View view_right;
	TextView txt_small_right_desp, txt_small_right_num, txt_small_right_unit;
	View view_oper3, view_oper4;
	Button btn_timer, btn_wind, btn_ultr, btn_anion;
	TextView txt_timer, txt_wind, txt_ultr, txt_anion;
	// 指针
	/** 当前指针的角度 */
	private float mNeedleCurrentDegree = 0;
	/** 即将到达的角度 */
	private float mNeedleNextDegree = 0;
	/** 当前指针的角度 */
	private float mSetNeedleCurrentDegree = 0;
	/** 即将到达的角度 */
	private float mSetNeedleNextDegree = 0;
	/**
	 * Used as (t - 35) * DEGREE_35 / 3, so 30 degrees of needle rotation per 3°C, which is 10
	 * degrees per degree Celsius.
	 */
	public static final short DEGREE_35 = 30;
	/**
	 * Duration in milliseconds of every needle rotation.
	 */
	private static final short ANIMATION_DURATION_FIRST = 500;
	View view_small_mid;
	TextView txt_small_mid_num;
	
	/**
	 * Water heater state, reassigned from dev on each initData that finds the device, possibly to
	 * null; the dashboard is drawn only while it is non-null.
	 */
	private IaWaterHeaterA9 waterA9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Falls back to 0 when the extras lack the key.
			handle = Extras.getInt("handle", 0);
		}
		setTitle(getString(R.string.appli_type_waterheaterA9));
		// initViews dereferences fields that only initSubView assigns, so those fields must
		// already be set when this runs.
		initViews();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// initTitle runs before initData, so its dev check sees the device from an earlier lookup,
		// not the one made just below.
		initTitle();
		initData();
	}
	
	@Override
	protected void initSubView() {
		view_power = findViewById(R.id.rel_power);
		lay_rainbow = findViewById(R.id.layout_dash_rainbow);
		view_main_content = findViewById(R.id.rel_main_content);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
		view_oper = findViewById(R.id.lin_oper);
		
		view_center_main = findViewById(R.id.rel_main_dash_rainbow);
		txt_pm0 = (TextView) findViewById(R.id.txt_pm0_rainbow);
		txt_pm50 = (TextView) findViewById(R.id.txt_pm50_rainbow);
		txt_pm100 = (TextView) findViewById(R.id.txt_pm100_rainbow);
		txt_pm150 = (TextView) findViewById(R.id.txt_pm150_rainbow);
		txt_pm200 = (TextView) findViewById(R.id.txt_pm200_rainbow);
		txt_pm300 = (TextView) findViewById(R.id.txt_pm300_rainbow);
		txt_pm500 = (TextView) findViewById(R.id.txt_pm500_rainbow);
		btn_on = (Button) findViewById(R.id.butt_power_on);
		btn_off = (Button) findViewById(R.id.butt_power_off);
		img_state = (ImageView) findViewById(R.id.img_state_rainbow);
		img_state2 = (ImageView) findViewById(R.id.img_state_rainbow2);
		img_state3 = (ImageView) findViewById(R.id.img_state_rainbow3);
		img_state4 = (ImageView) findViewById(R.id.img_state_rainbow4);
		img_state5 = (ImageView) findViewById(R.id.img_state_rainbow5);
		img_state6 = (ImageView) findViewById(R.id.img_state_rainbow6);
		img_state7 = (ImageView) findViewById(R.id.img_state_rainbow7);
		img_state8 = (ImageView) findViewById(R.id.img_state_rainbow8);
		txt_state = (TextView) findViewById(R.id.txt_state_rainbow);
		aircleaner_imageview_needle = (ImageView) findViewById(R.id.aircleaner_imageview_needle_rainbow);
		aircleaner_imageview_needle2 = (ImageView) findViewById(R.id.aircleaner_imageview_needle2_rainbow);
		txt_center_desp = (TextView) findViewById(R.id.txt_main_center_desp);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_rainbow);
		txt_center_num_unit = (TextView) findViewById(R.id.txt_main_center_num_unit);
		txt_now_w_desp = (TextView) findViewById(R.id.rel_now_w_desp_rainbow);
		txt_now_w = (TextView) findViewById(R.id.txt_now_w_rainbow);
		txt_timer_desp = (TextView) findViewById(R.id.timer_info_rainbow);
		view_left = findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);
		view_right = findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);
		view_oper3 = findViewById(R.id.rel_oper_oper3);
		view_oper4 = findViewById(R.id.rel_oper_oper4);
		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);
		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);
		view_small_mid = findViewById(R.id.rel_small_mid);
		txt_small_mid_num = (TextView) findViewById(R.id.txt_small_mid);
		// Only these three buttons get click handling; baseViewOnClickListerCallBack routes them
		// by id.
		setSubViewOnClickListener(findViewById(R.id.button_timer));
		setSubViewOnClickListener(findViewById(R.id.button_wind));
		setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		if (view == null) {
			return;
		}
		
		int id = view.getId();
		// button_timer opens the mode chooser, button_wind the temperature chooser and
		// button_ultraviolet sends the clear-count command directly.
		switch(id){
		case R.id.button_timer:
			onClickBtnPartten(view);
			break;
		case R.id.button_wind:
			onClickBtnTemper(view);
			break;
		case R.id.button_ultraviolet:
			onClickBtnClearwater(view);
			break;
		}
	}
	
	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		// The base handler runs first; only UE_INFO_MODIFY redraws, by first updating the title
		// and then re-reading and redrawing all device data.
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		// 设备数据更新
		case CLib.UE_INFO_MODIFY:
			refreshDev();
			initData();
			break;
		// The command result events below only show a toast; the displayed values change only when
		// the next UE_INFO_MODIFY arrives.
		case CLib.IE_WATERHEATER_A9_SET_WORK_OK: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_power_ok));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_TEMP_OK: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_temp_ok));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_MODE_OK: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_mode_ok));
			break;
		}
		case CLib.IE_WATERHEATER_A9_CLEAR_CNT_OK: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_water_clean_ok));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_FIRE_LEVEL_OK: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_fire_ok));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_WORK_FAULT: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_power_fail));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_TEMP_FAULT: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_temp_fail));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_MODE_FAULT: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_mode_fail));
			break;
		}
		case CLib.IE_WATERHEATER_A9_CLEAR_CNT_FAULT: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_water_clean_fail));
			break;
		}
		case CLib.IE_WATERHEATER_A9_SET_FIRE_LEVEL_FAULT: {
			AlertToast.showAlert(getBaseContext(), getString(R.string.appli_info_fire_fail));
			break;
		}
		}
	}
		
	// 初始化几个按钮
	private void initViews() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		
		view_power.setVisibility(View.GONE);
		lay_rainbow.setVisibility(View.VISIBLE);
		
		aircleaner_imageview_needle2.setVisibility(View.VISIBLE);
		// Both needles rotate from 0 to 30 degrees, the 35°C mark, and store 30 as their current
		// angle, so the first redraw animates from there.
		startRotateWithAnimation(0, 30);
		startSetRotateWithAnimation(0, 30);
		
		view_small_mid.setVisibility(View.VISIBLE);
		
		// Dial labels for 35 to 65 in 5°C steps; at 10 degrees per °C they sit 50 degrees apart,
		// from 30 to 330 degrees.
		txt_pm0.setText(getString(R.string.appli_waterheater_a9_temp_35));
		txt_pm50.setText(getString(R.string.appli_waterheater_a9_temp_40));
		txt_pm100.setText(getString(R.string.appli_waterheater_a9_temp_45));
		txt_pm150.setText(getString(R.string.appli_waterheater_a9_temp_50));
		txt_pm200.setText(getString(R.string.appli_waterheater_a9_temp_55));
		txt_pm300.setText(getString(R.string.appli_waterheater_a9_temp_60));
		txt_pm500.setText(getString(R.string.appli_waterheater_a9_temp_65));
		txt_now_w_desp.setText(getString(R.string.appli_water_a9_waterall));
		txt_small_left_desp.setText(getString(R.string.appli_water_a9_mode));
		txt_small_left_num.setText(getString(R.string.appli_water_a9_mode_auto));
		txt_small_left_num.setTextSize(16);
		txt_small_left_unit.setVisibility(View.GONE);
		txt_small_right_desp.setText(getString(R.string.appli_water_a9_fire));
		txt_small_right_num.setText(getString(R.string.appli_water_a9_fire_all));
		txt_small_right_num.setTextSize(16);
		txt_small_right_unit.setVisibility(View.GONE);
		
		btn_timer.setBackgroundResource(R.drawable.controls_partten_selector);
		txt_timer.setText(getString(R.string.appli_water_a9_mode_set));
		btn_wind.setBackgroundResource(R.drawable.controls_wind_selector);
		// Until device data arrives, the placeholder character is replaced with a default
		// description; setCenterData later puts temp_set there.
		txt_wind.setText(getString(R.string.appli_watertemper_set).replace(getString(R.string.common_replace_char)
				, "" + getString(R.string.appli_aircleaner_center_desp_defualt)));
		btn_ultr.setBackgroundResource(R.drawable.controls_clean_selector);
		txt_ultr.setText(getString(R.string.appli_water_a9_water_clean));
		
		// Only the first operation rows stay visible, holding the three wired buttons.
		view_oper3.setVisibility(View.GONE);
		view_oper4.setVisibility(View.GONE);
	}
	
	protected void refreshDev() {
		// Looks the device up again and shows its display name as the title; a failed lookup
		// leaves dev null and the title unchanged.
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			setTitle(dev.getShowNickorName());
		}
	}
	
	private void initData() {
		// Each call re-reads the device, so the screen always reflects the library's current copy.
		dev = CLib.DevLookup(handle);
		
		if (dev != null) {
			// 不在线就显示离线
			if (!dev.is_online) {
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			}
			else {
				// The text argument is ignored when the content is shown.
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));
			}
			// Without water heater data the view fields keep their previous values; only the
			// online or offline layout switches.
			waterA9 = dev.waterHeaterA9;
			if (waterA9 != null) {
				setCenterData();

				// 绘制指针
				drawNeedleOnDashboard();
				
				// 设置3个小方格
				setLeftSmallSquare();
				setMidSmallSquare();
				setRightSmallSquare();
			}
		}
	}

	// 设定工作指示图片
	private void showStateImg() {
		// Hiding every icon first ensures an icon whose flag has turned false disappears.
		cleanState();
		
		if (waterA9.wind_on) {
			img_state.setVisibility(View.VISIBLE);
			img_state.setImageResource(R.drawable.appli_wind);
		}
		
		if (waterA9.fire_on) {
			img_state3.setVisibility(View.VISIBLE);
			img_state3.setImageResource(R.drawable.appli_heater);
		}
		
		if (waterA9.is_first) {
			img_state4.setVisibility(View.VISIBLE);
			img_state4.setImageResource(R.drawable.appli_water_first);
		}
		
		// is_first and little_on share img_state4; when both are set, the little-water icon set
		// here replaces the first-use icon.
		if (waterA9.little_on) {
			img_state4.setVisibility(View.VISIBLE);
			img_state4.setImageResource(R.drawable.appli_water_little);
		}
		
		if (waterA9.large_on) {
			img_state5.setVisibility(View.VISIBLE);
			img_state5.setImageResource(R.drawable.appli_water_large);
		}
		
		if (waterA9.is_t1) {
			img_state6.setVisibility(View.VISIBLE);
			img_state6.setImageResource(R.drawable.appli_water_t1);
		}
		
		if (waterA9.is_t2) {
			img_state7.setVisibility(View.VISIBLE);
			img_state7.setImageResource(R.drawable.appli_water_t2);
		}
		
	}

	/**
	 * img_state2 is hidden here but none of the flags shows it.
	 */
	private void cleanState() {
		img_state.setVisibility(View.GONE);
		img_state2.setVisibility(View.GONE);
		img_state3.setVisibility(View.GONE);
		img_state4.setVisibility(View.GONE);
		img_state5.setVisibility(View.GONE);
		img_state6.setVisibility(View.GONE);
		img_state7.setVisibility(View.GONE);
	}
	
	private void setCenterData() {
		txt_state.setVisibility(View.GONE);
		// Icons are shown in place of the state text, which stays hidden.
		showStateImg();

		// Out-of-range readings are rewritten on the waterA9 object before display and before
		// calcuNextDegree reads them. For example, -60 becomes 0, which is below 35, so the
		// current needle is hidden; 120 becomes 65, which puts that needle at the top mark of 330
		// degrees. Values from -50 to 100 pass unchanged.
		if (waterA9.temp_current < -50) {
			waterA9.temp_current = 0;
		}
		
		if (waterA9.temp_current > 100) {
			waterA9.temp_current = 65;
		}
		
		txt_center_num.setText("" + waterA9.temp_current);
		
		// The button label shows the device's reported set temperature in place of the placeholder
		// character.
		txt_wind.setText(getString(R.string.appli_watertemper_set).replace(getString(R.string.common_replace_char)
				, "" + waterA9.temp_set));
		
		// Water count shown with a litre suffix, e.g. a count of 12 shows "12L".
		txt_now_w.setText(waterA9.count + "L");
	}
	
	private void setLeftSmallSquare() {
		// The mode text is produced by waterA9 from its own mode value.
		txt_small_left_num.setText(waterA9.getMode(getBaseContext()));
	}
	
	private void setMidSmallSquare() {
		// Gas value is shown as a raw number with no unit or formatting.
		txt_small_mid_num.setText("" + waterA9.gas);
	}
	
	private void setRightSmallSquare() {
		// The fire mode text is produced by waterA9, like the mode square.
		txt_small_right_num.setText(waterA9.getFireMode(getBaseContext()));
	}

	// 控制没有数据时的显示
	private void showLayoutNoContent(boolean no_content, String desp) {
		// With no content both the main dashboard and the operation row are hidden, so no command
		// button is reachable while offline.
		if (no_content) {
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
	
	private void initTitle() {
		// Builds five menu entries; the last one depends on whether the user is a phone user.
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		String tilte_ctl_panel = getString(R.string.control_center);
		if (dev != null) {
			// With a device known, the control-panel entry's title comes from SlaveStatInfo
			// instead of the default string.
			tilte_ctl_panel = SlaveStatInfo.getDevInfoTitle(this, 51);
		}
		menuList.add(new MoreMenuData(R.drawable.fun_dev_control_center,  tilte_ctl_panel));
		menuList.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		menuList.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		menuList.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		UserInfo userInfo = CLib.UserLookup(handle);
		if ((userInfo != null) && (userInfo.is_phone_user)) {
			menuList.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		} else {
			menuList.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		// The listener identifies entries by comparing their text with the same resource strings,
		// so a changed string must match in both places.
		setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				// Opens the device info screen for the slave at dev.objs[dev.idx_slave], but only
				// when that slave's status is BMS_BIND_ONLINE; otherwise an offline toast.
				if (SlaveStatInfo.is_gateway_title(AppliChiffoActivity.this, item)) {
					if (dev != null) {
						Slave sl_lock_lib = null;
						if (dev.objs != null) {
							sl_lock_lib = (Slave) dev.objs[dev.idx_slave];
						}
						// 状态2：已连接
						if (sl_lock_lib != null && sl_lock_lib.status == Obj.BMS_BIND_ONLINE) {
							Intent intent = new Intent(AppliChiffoActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", sl_lock_lib.handle);
							intent.putExtra("slave_sn", sl_lock_lib.sn);
							intent.putExtra("slave_name", sl_lock_lib.name);
							intent.putExtra("slave_type", sl_lock_lib.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(AppliChiffoActivity.this,
									getString(R.string.sys_dev_offline));
						}
					}
				} else if (!item.equals(getString(R.string.phone_more_problems))) {
					if (item.equals(getString(R.string.sys_settings_about))) {
						Intent intent = new Intent();
						intent.putExtra("handle", handle);
						intent.setClass(AppliChiffoActivity.this, AppAboutActivity.class);
						startActivity(intent);
					} else if (item.equals(getString(R.string.phone_more_exit))) {
						// Goes to the account switch screen, passing the username when the user
						// lookup succeeds, and closes this activity.
						Intent intent_exit = new Intent(AppliChiffoActivity.this, SwitchAccountActivity.class);
						UserInfo user0 = CLib.UserLookup(handle);
						if (user0 != null) {
							intent_exit.putExtra("handle", handle);
							intent_exit.putExtra("username", user0.username);
						}
						startActivity(intent_exit);
						finish();
					} else if (item.equals(getString(R.string.system_settings))) {
						Intent intent = new Intent(AppliChiffoActivity.this, SystemSettingsActivity.class);
						intent.putExtra("handle", handle);
						startActivity(intent);
					} else if (item.equals(getString(R.string.sys_dev_reroot))) {
						// Reboot needs checkLoginType to pass, a slave whose sn equals the
						// device's sn, and an online slave; a failed check shows nothing except
						// the offline case.
						if (DevInfo.checkLoginType(handle, AppliChiffoActivity.this, getBaseContext())) {
							if (dev != null && dev.objs != null) {
								Slave sl_lock_lib = (Slave) dev.objs[dev.idx_slave];
								if (sl_lock_lib != null && sl_lock_lib.sn == dev.sn) {
									if (sl_lock_lib.status == Obj.BMS_BIND_ONLINE) {
										showRebootDialog(sl_lock_lib);
									} else {
										AlertToast.showAlert(AppliChiffoActivity.this, getString(R.string.sys_dev_offline));
									}
								}
							}
						}
					} else if (item.equals(getString(R.string.more_secrety))) {
						// The device is looked up fresh here, and an offline net type stops the
						// flow with a toast.
						dev = CLib.DevLookup(handle);
						if (dev != null) {
							int tp = dev.login_type;
							if (dev.net_type == DevInfo.NT_DEVICE_OFFLINE) {
								AlertToast.showAlert(AppliChiffoActivity.this, getString(R.string.sys_dev_off_line));
							} else {
								Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d",
										tp, dev.net_type));
								// Unbound or normal logins go to the bind tip screen with the
								// login type; bound logins go to the bind tab screen; any other
								// type does nothing.
								if (tp == DevInfo.LT_UNBIND || tp == DevInfo.LT_NORMAL) {
									Intent intent = new Intent(AppliChiffoActivity.this,
											BindPhoneTipActivity.class);
									intent.putExtra("handle", handle);
									intent.putExtra("login_type", tp);
									startActivity(intent);
								} else if (tp == DevInfo.LT_BIND) {
									Intent intent = new Intent(AppliChiffoActivity.this,
											BindPhoneTabActivity.class);
									intent.putExtra("handle", handle);
									startActivity(intent);
								}
							}
						}
					} else if (item.equals(getString(R.string.phone_main_title))) {
						// Sets the inherited showBindTip flag and closes the activity.
						showBindTip = true;
						finish();
					}
				}
			}
		});
	}
	
	private void showRebootDialog(Slave slave) {
		// The slave handle goes to the reboot dialog with its serial number formatted for display.
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this, slave.handle
				, MyUtils.formatSnShow(slave.sn));
		dialog.show();
	}
	
	private void showParttenChooser() {
		String[] Partten = new String[]{
				getString(R.string.appli_water_a9_mode_auto), getString(R.string.appli_water_a9_mode_bath), getString(R.string.appli_water_a9_mode_dishes),
				getString(R.string.appli_water_a9_mode_vwge), getString(R.string.appli_water_a9_mode_cloth)};
		
		CustomDialog builder1 = new CustomDialog(this);
		builder1.setTitle(getString(R.string.appli_mode_title))
				.setCancelable(true)
				.setSingleChoiceItems(Partten, 0, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						if (dev != null) {
							// List position plus one is the mode code; e.g. the second entry sends
							// 2 and the fifth sends 5.
							int res = CLib.ClSetWaterheaterA9Mode(handle, which + 1);
							if (res != CLib.RS_OK) {
								CLib.showRSErro(getBaseContext(), res);
							}
							// The dialog closes only when dev is non-null; otherwise it stays open
							// and nothing is sent.
							dialog.dismiss();
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}
	
	private void showTemperChooser() {
		LayoutInflater factory = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itime = factory.inflate(R.layout.plug_time_layout, null);
		
		WheelView eco_time_desp = (WheelView) itime.findViewById(R.id.desp);
		// Only the middle wheel is used; the side wheels of the shared layout are hidden.
		eco_time_desp.setVisibility(View.GONE);
		
		final WheelView wheel_time = (WheelView) itime.findViewById(R.id.hour);
		// 31 values, 35 to 65; wheel index 0 is 35.
		wheel_time.setAdapter(new NumericWheelAdapter(35, 65));
		wheel_time.setLabel("℃");
		wheel_time.setCyclic(false);
		
		WheelView eco_time_mins = (WheelView) itime.findViewById(R.id.mins);
		eco_time_mins.setVisibility(View.GONE);
		
		addChangingListener(wheel_time, getString(R.string.appli_timer_unit));
		
		CustomDialog builder = new CustomDialog(this);
		builder.setTitle(getString(R.string.appli_a9_settemp_title)).setView(itime).setPositiveButton(getString(R.string.common_ok)
				, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
						// Wheel index to temperature, e.g. index 10 gives 35 + 10 = 45.
						int tmp = 35 + wheel_time.getCurrentItems();
						// The label is updated immediately from the chosen value, before the
						// device reports the new setting.
						txt_wind.setText(getString(R.string.appli_temper_set).replace("X", "" + tmp));
						
						if (dev != null) {
							int res = CLib.ClSetWaterheaterA9Temp(handle, tmp);
							if (res != CLib.RS_OK) {
								CLib.showRSErro(getBaseContext(), res);
							}
						}
						
						if (waterA9 != null) {
							// drawNeedleOnDashboard reads waterA9.temp_set, which this handler
							// does not change, so the set needle keeps the last reported value
							// until the next info update.
							drawNeedleOnDashboard();
						}
						
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}
	
	private void addChangingListener(final WheelView wheel, final String label) {
	}
	
	public void onClickBtnPartten(View view) {
		showParttenChooser();
	}
	
	public void onClickBtnTemper(View view) {
		showTemperChooser();
	}
	
	public void onClickBtnClearwater(View view) {
		if (dev != null) {
			// Sent without confirmation; a non-OK return code is shown at once, and
			// CallbackHandler toasts the CLEAR_CNT OK and FAULT events.
			int res = CLib.ClSetWaterheaterA9ClearCnt(handle);
			if (res != CLib.RS_OK) {
				CLib.showRSErro(getBaseContext(), res);
			}
		}
	}
	
	/**
	 * 绘制指针
	 */
	private void drawNeedleOnDashboard() {
		// Targets must be computed first, because both animations start from the stored current
		// angles and rotate to the new targets.
		calcuNextDegree();
		startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
		startSetRotateWithAnimation(mSetNeedleCurrentDegree, mSetNeedleNextDegree);
	}
	
	/**
	 * 计算即将跳到的值
	 */
	private void calcuNextDegree() {
		// Example: 50°C gives (50 - 35) * 30 / 3 + 30 = 180 degrees. Outside 35 to 65 the needle
		// is hidden and its target is left unchanged, so the next rotation starts and ends at the
		// same angle.
		if (waterA9.temp_current < 35 || waterA9.temp_current > 65) {
			aircleaner_imageview_needle.setVisibility(View.GONE);
		} else {
			aircleaner_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree = (waterA9.temp_current - 35) * DEGREE_35/3
					+ 30;
		}
		// The set-temperature needle uses the same mapping, e.g. 65°C gives 330 degrees.
		if (waterA9.temp_set < 35 || waterA9.temp_set> 65) {
			aircleaner_imageview_needle2.setVisibility(View.GONE);
		} else {
			aircleaner_imageview_needle2.setVisibility(View.VISIBLE);
			mSetNeedleNextDegree = (waterA9.temp_set - 35) * DEGREE_35/3
					+ 30;
		}
	}
	
	/**
	 * 旋转指针
	 */
	private void startRotateWithAnimation(float currentDergee, float nextDegree) {
		// The needle rotates about its own centre.
		RotateAnimation rotateAnimation = new RotateAnimation(currentDergee,
				nextDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(ANIMATION_DURATION_FIRST);
		// Without fill-after, the needle would jump back to its layout angle when the animation
		// ends.
		rotateAnimation.setFillAfter(true);
		aircleaner_imageview_needle.startAnimation(rotateAnimation);
		// Stored so the next rotation starts from this angle instead of jumping.
		mNeedleCurrentDegree = nextDegree;
	}
	
	/**
	 * 旋转设定温度指针
	 */
	private void startSetRotateWithAnimation(float currentDergee, float nextDegree) {
		// Same rotation as above, applied to the set-temperature needle with its own stored angle.
		RotateAnimation rotateAnimation = new RotateAnimation(currentDergee,
				nextDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(ANIMATION_DURATION_FIRST);
		rotateAnimation.setFillAfter(true);
		aircleaner_imageview_needle2.startAnimation(rotateAnimation);
		mSetNeedleCurrentDegree = nextDegree;
	}

}
