/*
 * Shows and controls one oil-filled heater device, picked by the integer "handle" passed in the
 * launching intent: a dial with two needles (measured and target temperature), a power state
 * panel, and buttons for timers, target temperature, fan gear and mode. onCreate reads the handle
 * and sets the static dial labels; onStart and every UE_INFO_MODIFY callback run initData, which
 * looks the device up again in CLib and repaints the state, center data, needles and button
 * captions, then initTitle rebuilds the overflow menu. User actions send commands through CLib
 * setter calls and do not change the screen themselves. The outcome arrives later as
 * CallbackHandler events, which show toasts, while the refreshed device data comes back through
 * UE_INFO_MODIFY. The power_temp field is shared between the power buttons and CallbackHandler so
 * the result toast can say which direction was asked for.
 */
package com.galmevo.airplug;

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
import com.ixnezo.clib.IaAirHeaterYcyt;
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

public class AppliAirHeaterOilYcytActivity extends BaseActivity {
	/**
	 * Upper end of the dial sweep in degrees; calcuNextDegree maps the 51-degree reading to
	 * 329.88, just under this value.
	 */
	public static final short DEGREE_MAX = 330;

	/**
	 * Length of each needle rotation, in milliseconds because RotateAnimation.setDuration takes
	 * milliseconds.
	 */
	private static final short NEEDLE_ANIMATION_DURATION = 500;

	private Bundle Extras;
	private DevInfo dev;
	private IaAirHeaterYcyt airheater_oilycyt;
	
	private ImageView aircondition_imageview_needle;
	private ImageView aircondition_imageview_needle2;
	/**
	 * The "current" angles hold where each needle was last left, so the next animation starts from
	 * there instead of jumping. The "next" angles are the targets computed by calcuNextDegree.
	 */
	private float mNeedleCurrentDegree = 0;
	private float mNeedleNextDegree = 0;
	private float mSetNeedleCurrentDegree = 0;
	private float mSetNeedleNextDegree = 0;

	/**
	 * Device handle from the intent extras; stays 0 when the activity is started without extras,
	 * and every CLib lookup and command uses it.
	 */
	private int handle=0;
	
	View view_main_content;
	View view_no_content;
	TextView txt_oncontent_desp;
	View view_oper;

	View view_center_main;
	Button btn_on;
	Button btn_off;
	ImageView img_state;
	TextView txt_state;
	TextView txt_center_num;
	TextView txt_now_w;
	TextView txt_now_w_desp;
	
	TextView txt_temp0;
	TextView txt_temp15;
	TextView txt_temp30;
	TextView txt_temp45;

	View view_aircondition;
	View view_left;
	View view_right;
	TextView txt_small_left_desp;
	TextView txt_small_left_num;
	TextView txt_small_left_unit;
	TextView txt_small_right_desp;
	TextView txt_small_right_num;
	TextView txt_small_right_unit;
	TextView txt_timer_desp;

	View view_oper0;
	View view_oper4;

	Button btn_timer_on;
	Button btn_timer;
	Button btn_wind;
	Button btn_ultr;
	Button btn_anion;
	
	TextView txt_timer_on;
	TextView txt_timer;
	TextView txt_wind;
	TextView txt_ultr;
	TextView txt_anion;
	
	
	/**
	 * Which power command was sent last: 1 after power on, 2 after power off, 0 if neither yet.
	 * CallbackHandler reads it to pick the matching success or failure text.
	 */
	private int power_temp;

	private void addChangingListener(WheelView wheel, String label) {
	}

	/**
	 * Converts the device temperatures into needle angles, or hides a needle whose value is out of
	 * range, in which case its target angle keeps its previous value.
	 */
	private void calcuNextDegree() {
		if (airheater_oilycyt.cur_temp >= 0 && airheater_oilycyt.cur_temp <= 51) {
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			// Linear map of 5.88 degrees per unit plus a 30-degree start: 0 gives 30, 17 gives
			// 129.96, and 51 gives 329.88, matching the 0/17/34/51 dial labels set in initViews.
			mNeedleNextDegree = ((float)airheater_oilycyt.cur_temp) * 5.88f + 30.00f;
		} else
			aircondition_imageview_needle.setVisibility(View.GONE);
		// The target needle uses the same scale but accepts only 1 to 35, the range offered by the
		// temperature wheel; 1 gives 35.88 and 35 gives 235.8 degrees.
		if (airheater_oilycyt.set_temp >= 1 && airheater_oilycyt.set_temp <= 35) {
			aircondition_imageview_needle2.setVisibility(View.VISIBLE);
			mSetNeedleNextDegree = ((float)airheater_oilycyt.set_temp) * 5.88f + 30.00f;
		} else
			aircondition_imageview_needle2.setVisibility(View.GONE);
			
	}

	/**
	 * Animates both needles from their stored angles to the newly computed ones. It does nothing
	 * before the device object is known, because calcuNextDegree reads its fields.
	 */
	private void drawNeedleOnDashboard() {

		if (airheater_oilycyt != null) {
			calcuNextDegree();
			startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
			startSetRotateWithAnimation(mSetNeedleCurrentDegree, mSetNeedleNextDegree);
		}
	}

	/**
	 * Re-fetches the device for the handle and repaints everything from it. Nothing happens unless
	 * the lookup succeeds and the sub type is IJ_AIRHEATER. The painting steps run only when the
	 * device carries a heater object, so the screen keeps its earlier contents otherwise.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			if (dev.sub_type == Slave.IJ_AIRHEATER) {
				if(!dev.is_online) {
					showLayoutNoContent(true, getString(R.string.sys_dev_offline));					
				} else {
					// The text argument is used only when the no-content layout is shown, so
					// passing the offline string here has no visible effect.
					showLayoutNoContent(false, getString(R.string.sys_dev_offline));	
				}
				airheater_oilycyt = dev.airHeaterYcyt;
				Log.Activity.d("-----------airheater_oilycyt: "+airheater_oilycyt);
				if (airheater_oilycyt != null) {
					setWorkingState();
					setCenterData();
					drawNeedleOnDashboard();
					setOperBtnState();
					
				}
			}
		}
	
	}
	
	/**
	 * Rebuilds the overflow menu each time it is called. The device-info entry appears only while
	 * the device is online, and the last entry is either "back to main" for phone users or "exit"
	 * for others.
	 */
	private void initTitle(){
		List<MoreMenuData> mList = new ArrayList<MoreMenuData>();
		
		@SuppressWarnings("unused")
		String string = getString(R.string.control_center);
		if(dev != null && dev.is_online){
			String dev_title = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
			mList.add(new MoreMenuData(R.drawable.fun_dev_control_center, dev_title));
		}
		 
		mList.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		mList.add(new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		mList.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		
		UserInfo user = CLib.UserLookup(handle);
		if(user != null && user.is_phone_user) {
			mList.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)));
		}else{
			mList.add(new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		
		// Menu clicks are told apart by comparing the item text with the same string resources
		// used to build the list, so a label change has to be made in both places.
		setMoreMenu(true, mList, new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface cid, int arg1,CharSequence itemName)
			{
				// Opens the device info screen for the slave at dev.idx_slave, but only if that
				// slave is bound and online; otherwise an offline toast is shown.
				if(SlaveStatInfo.is_gateway_title(AppliAirHeaterOilYcytActivity.this, itemName)) {
					if (dev == null)
						return;
					Slave slave = null;
					if (dev.objs != null)
						slave = (Slave) dev.objs[dev.idx_slave];
					if (slave != null && slave.status == Obj.BMS_BIND_ONLINE) {
						Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, DevInfoActivity.class);
						intent.putExtra("slave_handle", slave.handle);
						intent.putExtra("slave_sn", slave.sn);
						intent.putExtra("slave_name", slave.name);
						intent.putExtra("slave_type", slave.dev_type);
						startActivity(intent);
					} else {
						AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.sys_dev_offline));
					}

				}else if(itemName.equals(getString(R.string.phone_more_problems))) {
					
				}else if(itemName.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliAirHeaterOilYcytActivity.this, AppAboutActivity.class);
					startActivity(intent);				
				}else if(itemName.equals(getString(R.string.phone_more_exit))) {
					Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, SwitchAccountActivity.class);
					UserInfo user = CLib.UserLookup(handle);
					if(null != user) {
						intent.putExtra("handle", handle);
						intent.putExtra("username", user.username);
					}
					startActivity(intent);
					finish();				
				}else if(itemName.equals(getString(R.string.system_settings))){
					Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					startActivity(intent);
				}else if(itemName.equals(getString(R.string.more_secrety))){
					// Looks the device up again so the login and network type are current. Offline
					// devices are refused. Unbound or normal logins go to the bind tip screen, and
					// already bound ones go to the bind settings tabs.
					dev = CLib.DevLookup(handle);
					if(dev != null){
						int login_type = dev.login_type;
						if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE){
							AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.sys_dev_off_line));
							return;
						}
						Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d", login_type, dev.net_type));
						if(login_type == DevInfo.LT_UNBIND 
								|| login_type == DevInfo.LT_NORMAL){ //未绑定，弹出去绑定的对话框

							Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, BindPhoneTipActivity.class);
							intent.putExtra("handle", handle);
							intent.putExtra("login_type", login_type);
							startActivity(intent);													
						}else if( login_type == DevInfo.LT_BIND){//已绑定, 进入绑定参数设置界面
		
							Intent intent = new Intent(AppliAirHeaterOilYcytActivity.this, BindPhoneTabActivity.class);
							intent.putExtra("handle", handle);
							startActivity(intent);										
						}
					}
					
				}else if(itemName.equals(getString(R.string.sys_dev_reroot))){
					if( !DevInfo.checkLoginType(handle, AppliAirHeaterOilYcytActivity.this, getBaseContext()) ) {
						return;
					}
					// Reboot needs a login that passes checkLoginType, a slave object whose sn
					// equals the device sn, and the slave being bound online; any other case
					// returns or shows the offline toast.
					if (dev == null || dev.objs == null)
						return;
					Slave slave = (Slave) dev.objs[dev.idx_slave];
					if (slave == null || slave.sn != dev.sn)
						return;
					if (slave.status == Obj.BMS_BIND_ONLINE)
						showRebootDialog(slave);
					else
						AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.sys_dev_offline));
				 }else if(itemName.equals(getString(R.string.phone_main_title))){
					 BaseActivity.showBindTip = true;
					 AppliAirHeaterOilYcytActivity.this.finish();
				 }
			}
				
		});
	}

	/**
	 * Sets the fixed look of the page before any device data is known. It relies on the view
	 * fields that initSubView assigns having been set already, and it hides the small left and
	 * right panels and the power readout this device does not use.
	 */
	private void initViews() {
		view_aircondition.setVisibility(View.VISIBLE);
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		
		
		txt_now_w.setVisibility(View.INVISIBLE);
		txt_now_w_desp.setVisibility(View.INVISIBLE);
		aircondition_imageview_needle2.setVisibility(View.VISIBLE);
		// Parks both needles at 30 degrees, the angle calcuNextDegree gives for a reading of 0,
		// and records that as their current angle.
		startRotateWithAnimation(0.0f, 30);
		startSetRotateWithAnimation(0.0f, 30);
		
		view_oper0.setVisibility(View.VISIBLE);
		txt_temp0.setText(getString(R.string.appli_airheater_ycytoil_temp_0));
		txt_temp15.setText(getString(R.string.appli_airheater_ycytoil_temp_17));
		txt_temp30.setText(getString(R.string.appli_airheater_ycytoil_temp_34));
		txt_temp45.setText(getString(R.string.appli_airheater_ycytoil_temp_51));
		
		btn_timer_on.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer_on.setText(getString(R.string.appli_oper_timer_on));
		
		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_oper_timer_off));
		
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), "" + getString(R.string.appli_aircleaner_center_desp_defualt)));
		
		btn_ultr.setBackgroundResource(R.drawable.controls_wind_off_selector);
		txt_ultr.setText(getString(R.string.appli_gear_set).replace(getString(R.string.common_replace_char), "" + getString(R.string.appli_aircleaner_center_desp_defualt)));
		
		btn_anion.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
		txt_anion.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char),getString(R.string.appli_airheater_mode_no)));
	}

	/**
	 * Standby look: grey center, rest icon, and the mode, temperature and gear buttons in their
	 * off style. Only the timer button reached through btn_timer is shown active, matching
	 * onClickBtnTimerOn, which is allowed only while the heater is off.
	 */
	private void onStandby() {
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
		
		
		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		btn_timer_on.setBackgroundResource(R.drawable.controls_timer_off_selector);
		
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		btn_ultr.setBackgroundResource(R.drawable.controls_wind_off_selector);
		btn_anion.setBackgroundResource(R.drawable.controls_appli_mode_off_selector);
	}

	/**
	 * Writes the current temperature into the center and the timer line. The temperature is
	 * clamped in place on the shared device object before display: a value below -50 becomes 0 and
	 * one above 100 becomes 51.
	 */
	private void setCenterData() {
		if(airheater_oilycyt.cur_temp<-50)
			airheater_oilycyt.cur_temp=0;
		if(airheater_oilycyt.cur_temp>100)
			airheater_oilycyt.cur_temp=51;
		txt_center_num.setText(airheater_oilycyt.cur_temp + "");
		
		// While on, the line shows time_on with the "off" suffix; while off, it shows time with
		// the "on" suffix. A zero value hides the line but keeps its space (INVISIBLE).
		if (airheater_oilycyt.onoff) {
			txt_timer_desp.setText(TimeUtils.durationFormat(this,airheater_oilycyt.time_on,true) + getString(R.string.appli_timer_off));
			if (airheater_oilycyt.time_on == 0)
				txt_timer_desp.setVisibility(View.INVISIBLE);
			else
				txt_timer_desp.setVisibility(View.VISIBLE);
		} else {
			txt_timer_desp.setText(TimeUtils.durationFormat(this,airheater_oilycyt.time,true) + getString(R.string.appli_timer_on));
			if (airheater_oilycyt.time == 0)
				txt_timer_desp.setVisibility(View.INVISIBLE);
			else
				txt_timer_desp.setVisibility(View.VISIBLE);
		}
	}

	private void setOperBtnState() {
		showTemp();
		showGear();
		showmode();
	}

	private void setWorkingState() {
		if (!airheater_oilycyt.onoff) {
			onStandby();
		} else
			onWork();
	}

	/**
	 * Fills the gear placeholder of the caption string with the device's own gear description.
	 */
	private void showGear() {
		txt_ultr.setText(getString(R.string.appli_gear_set).replace(getString(R.string.common_replace_char), airheater_oilycyt.getGearDesp(getBaseContext())));
	}

	/**
	 * Offers three gears. The device gear value is shifted by 2 to get a list index and clamped
	 * into 0 to 2, so gear 3 preselects item 1 and any gear below 2 preselects item 0.
	 */
	private void showGearChooser() {
		String[] items = { getString(R.string.appli_low), getString(R.string.appli_mid), getString(R.string.appli_hi) };
		int i = airheater_oilycyt.gear - 2;
		if (i < 0)
			i = 0;
		else if (i > 2)
			i = 2;
		new CustomDialog(this).setTitle(getString(R.string.appli_gear_title)).setCancelable(true)
				.setSingleChoiceItems(items, i, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int item, CharSequence data) {
						// Adds 2 back so the list index becomes the device gear number, e.g.
						// picking the third item sends 4. The result arrives later as a SET_GEAR
						// callback, so no return code is checked here.
						CLib.ClSetIaAirHeaterYcytGear(handle, item + 2);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * Switches between the normal page (main content plus operation row) and the single message
	 * panel; desp replaces the message only when it is non-null.
	 */
	private void showLayoutNoContent(boolean isNoContent, String desp) {
		if (isNoContent) {
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);

			if (desp != null)
				txt_oncontent_desp.setText(desp);
		} else {
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Offers five modes. The device mode is 1-based, so mode 3 preselects index 2, and values
	 * below 1 fall back to the first item.
	 */
	private void showModeSetDialg(){
		String[] items = { getString(R.string.appli_airheater_mode_comfot), getString(R.string.appli_airheater_mode_fasthot), getString(R.string.appli_airheater_mode_sleep), getString(R.string.appli_airheater_mode_save), getString(R.string.appli_airheater_mode_temper)};
		int i = airheater_oilycyt.mode - 1;
		if (i < 0)
			i = 0;
		new CustomDialog(this).setTitle(getString(R.string.appli_mode_ycyt_title)).setCancelable(true)
				.setSingleChoiceItems(items, i, new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int item, CharSequence data) {
						// Sends index + 1, so the fifth item sends mode 5, the mode that onWork
						// and the temperature and gear handlers check for. A failing return code
						// is shown right away, while the final result comes as a SET_MODE
						// callback.
						int ret = CLib.ClSetIaAirHeaterYcytMode(handle, item + 1);
						if (ret != CLib.RS_OK)
							CLib.showRSErro(getBaseContext(), ret);
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
		
	}

	private void showRebootDialog(Slave slave) {
		CustomSlidDialog.msgDevRebootDialog(this, slave.handle, MyUtils.formatSnShow(slave.sn)).show();
	}

	private void showTemp() {
		txt_wind.setText(getString(R.string.appli_temper_set).replace(getString(R.string.common_replace_char), airheater_oilycyt.set_temp + ""));
	}

	/**
	 * Reuses the hour and minute picker layout with only the middle wheel visible. That wheel
	 * lists 1 to 35, so item n stands for temperature n + 1.
	 */
	private void showTemperChooser() {
		View view = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.plug_time_layout, null);
		WheelView wv = (WheelView) view.findViewById(R.id.desp);
		wv.setVisibility(View.GONE);
		WheelView wv1 = (WheelView) view.findViewById(R.id.hour);
		wv1.setAdapter(new NumericWheelAdapter(1, 35));
		if(airheater_oilycyt != null)
			wv1.setCurrentItem(airheater_oilycyt.set_temp - 1);
		wv1.setLabel("℃");
		wv1.setCyclic(false);
		wv = (WheelView) view.findViewById(R.id.mins);
		wv.setVisibility(View.GONE);
		addChangingListener(wv1, getString(R.string.appli_timer_unit));
		new CustomDialog(this).setTitle(getString(R.string.appli_temp_title)).setView(view)
				.setPositiveButton(getString(R.string.common_ok), new OnClickListener1(wv1)).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	/**
	 * The flag decides which timer is edited. With false it preselects time_on and saves through
	 * ClSetIaAirHeaterYcytTimerOn; with true it preselects time and saves through
	 * ClSetIaAirHeaterYcytTimer. If the device object is missing, the title stays empty and no
	 * item is preselected.
	 */
	private void showTimerChooser(final boolean isTimeOn) {
		View view = ((LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.plug_time_layout, null);
		WheelView wv = (WheelView) view.findViewById(R.id.desp);
		wv.setVisibility(View.GONE);
		WheelView wv1 = (WheelView) view.findViewById(R.id.hour);
		// The wheel shows 0 to 15. The stored timer is divided by 60 to pick an item, and the
		// chosen item is multiplied by 60 when saved, so 180 selects item 3 and item 3 saves 180.
		wv1.setAdapter(new NumericWheelAdapter(this, 0, 15, 6));
		String title = "";
		if(airheater_oilycyt != null){	
			if (!isTimeOn) {
				wv1.setCurrentItem(airheater_oilycyt.time_on / 60);
				title = getString(R.string.appli_time_ycyt_title);
			} else {
				wv1.setCurrentItem(airheater_oilycyt.time / 60);
				title = getString(R.string.appli_timeon_ycyt_title);
			}
		}

		wv1.setCyclic(false);
		wv = (WheelView) view.findViewById(R.id.mins);
		wv.setVisibility(View.GONE);
		addChangingListener(wv1, getString(R.string.appli_timer_unit));
		new CustomDialog(this).setTitle(title).setView(view)
				.setPositiveButton(getString(R.string.common_ok), new OnClickListener2(isTimeOn, wv1)).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	private void showmode() {
		txt_anion.setText(getString(R.string.appli_mode_set).replace(getString(R.string.common_replace_char), airheater_oilycyt.getModeDesp(getBaseContext())));
	}
	
	/**
	 * Rotates the measured-temperature needle about its own center.
	 */
	private void startRotateWithAnimation(float fromDegree, float degree) {

		RotateAnimation ra = new RotateAnimation(fromDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(NEEDLE_ANIMATION_DURATION);
		// Fill-after keeps the view at the end angle after the animation; without it the needle
		// would snap back to its drawn position.
		ra.setFillAfter(true);

		aircondition_imageview_needle.startAnimation(ra);
		// Stores the end angle at once, before the animation finishes, so a new call during an
		// animation starts from the target rather than from the angle shown on screen.
		mNeedleCurrentDegree = degree;
	}

	private void startSetRotateWithAnimation(float fromDegree, float degree) {

		RotateAnimation ra = new RotateAnimation(fromDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(NEEDLE_ANIMATION_DURATION);
		ra.setFillAfter(true);

		aircondition_imageview_needle2.startAnimation(ra);
		mSetNeedleCurrentDegree = degree;
	}
	
	/**
	 * Turns the results of earlier commands into toasts. The temperature event has only a failure
	 * case here, and UE_INFO_MODIFY reloads the device, the title and the menu.
	 */
	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case CLib.IE_BUSY:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.common_dev_busy));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_TIMER_FAULT:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeroff_fail));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_TIMER_OK:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeroff_ok));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_GEAR_FAULT:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_gear_fail));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_GEAR_OK:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_gear_ok));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_ORDER_TIMER_FAULT:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeron_fail));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_ORDER_TIMER_OK:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_timeron_ok));
			break;
		
		case CLib.IE_AIRHEATER_YCYT_SET_MODE_FAULT:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_mode_fail));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_MODE_OK:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_mode_ok));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_TEMP_FAULT:
			AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_temp_fail));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_ONOFF_FAULT:
			// power_temp 1 or 2 names the direction of the last power request; 0 means no power
			// button has been pressed in this activity, so the generic power text is used.
			if(power_temp == 1)
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_fail));
			else if(power_temp == 2)
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_off_fail));
			else
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_power_fail));
			break;
		case CLib.IE_AIRHEATER_YCYT_SET_ONOFF_OK:
			if(power_temp == 1)
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_ok));
			else if(power_temp == 2)
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_ycyt_power_off_ok));
			else
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_info_power_ok));
			break;	
		// Order matters: refreshDev replaces dev and the title, initData repaints from the new
		// data, and initTitle rebuilds the menu, whose entries depend on dev.is_online.
		case CLib.UE_INFO_MODIFY: {
			refreshDev();
			initData();
			initTitle();
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Sends clicks to handlers by view id. The ids and handler names cross over: button_timer goes
	 * to onClickBtnTimerOn, button_timer_on to onClickBtnTimerOff, button_ultraviolet to the gear
	 * handler, and button_wind to the temperature handler.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		int id = v.getId();
		if (id == R.id.butt_power_on) {
			onClickPowerOn(v);
		} else if (id == R.id.butt_power_off) {
			onClickPowerOff(v);
		} else if (id == R.id.button_timer) {
			onClickBtnTimerOn(v);
		} else if (id == R.id.button_ultraviolet) {
			onClickBtnGear(v);
		} else if (id == R.id.button_anion) {
			onClickBtnMode(v);
		} else if (id == R.id.button_wind) {
			onClickBtnTemp(v);
		} else if (id == R.id.button_timer_on) {
			onClickBtnTimerOff(v);
		}

	}			

	/**
	 * Finds every view used by the page and routes the power, temperature, gear, mode and timer
	 * buttons through the base class listener, which ends in baseViewOnClickListerCallBack.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		
		view_main_content = findViewById(R.id.rel_main_content);
		view_no_content = findViewById(R.id.rel_no_content);
		txt_oncontent_desp = (TextView) findViewById(R.id.TextView_no_content);
		view_oper = findViewById(R.id.lin_oper);

		//中心区数据显示
		view_center_main = findViewById(R.id.rel_main_dash_aircondition);
		view_aircondition = findViewById(R.id.layout_dash_aircondition);
		btn_on = (Button) findViewById(R.id.butt_power_on);
		btn_off = (Button) findViewById(R.id.butt_power_off);
		img_state = (ImageView) findViewById(R.id.img_state_aircondition);
		txt_state = (TextView) findViewById(R.id.txt_state_aircondition);
		aircondition_imageview_needle = (ImageView) findViewById(R.id.aircondition_imageview_needle_aircondition);
		aircondition_imageview_needle2 = (ImageView) findViewById(R.id.aircondition_imageview_needle2_aircondition);
		txt_center_num = (TextView) findViewById(R.id.txt_main_center_num_aircondition);

		txt_now_w = (TextView) findViewById(R.id.txt_now_w_aircondition);
		txt_now_w_desp = (TextView) findViewById(R.id.rel_now_w_desp_aircondition);
		
		txt_timer_desp = (TextView) findViewById(R.id.timer_info_aircondition);
		txt_temp0 = (TextView) findViewById(R.id.txt_pm0_aircondition);
		txt_temp15 = (TextView) findViewById(R.id.txt_pm100_aircondition);
		txt_temp30 = (TextView) findViewById(R.id.txt_pm200_aircondition);
		txt_temp45 = (TextView) findViewById(R.id.txt_pm500_aircondition);
		//左右下角数据显示
		view_left = findViewById(R.id.rel_small_left);
		txt_small_left_desp = (TextView) findViewById(R.id.txt_small_left_desp);
		txt_small_left_num = (TextView) findViewById(R.id.txt_small_left);
		txt_small_left_unit = (TextView) findViewById(R.id.txt_small_left_unit);

		view_right = findViewById(R.id.rel_small_right);
		txt_small_right_desp = (TextView) findViewById(R.id.txt_small_right_desp);
		txt_small_right_num = (TextView) findViewById(R.id.txt_small_right);
		txt_small_right_unit = (TextView) findViewById(R.id.txt_small_right_unit);

		//下半区数据显示
		view_oper0 = findViewById(R.id.rel_oper_oper0);
		view_oper4 = findViewById(R.id.rel_oper_oper4);

		btn_timer_on = (Button) findViewById(R.id.button_timer_on);
		btn_timer = (Button) findViewById(R.id.button_timer);
		btn_wind = (Button) findViewById(R.id.button_wind);
		btn_ultr = (Button) findViewById(R.id.button_ultraviolet);
		btn_anion = (Button) findViewById(R.id.button_anion);

		txt_timer_on = (TextView) findViewById(R.id.txt_timer_on);
		txt_timer = (TextView) findViewById(R.id.txt_timer);
		txt_wind = (TextView) findViewById(R.id.txt_wind);
		txt_ultr = (TextView) findViewById(R.id.txt_ultr);
		txt_anion = (TextView) findViewById(R.id.txt_anion);
		
		btn_on.setOnClickListener(getBaseOnClickListener());
		btn_off.setOnClickListener(getBaseOnClickListener());

		btn_wind.setOnClickListener(getBaseOnClickListener());
		btn_ultr.setOnClickListener(getBaseOnClickListener());
		btn_anion.setOnClickListener(getBaseOnClickListener());

		btn_timer_on.setOnClickListener(getBaseOnClickListener());
		btn_timer.setOnClickListener(getBaseOnClickListener());
	}
	
	/**
	 * Builds the page and reads the device handle, but loads no device data; that waits for
	 * onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Missing extras or a missing key leave the handle at 0.
			handle = Extras.getInt("handle", 0);
		}
		setTitle(getString(R.string.appli_type_airheaterOil));
		initViews();
	}

	/**
	 * Reloads from CLib on every start, so the page shows fresh data after returning from another
	 * screen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
		initTitle();
	}

	/**
	 * Active look, with the mode icon and text from the device. The temperature and gear buttons
	 * look enabled only in mode 5, the same condition that onClickBtnTemp and onClickBtnGear check
	 * before opening their dialogs.
	 */
	public void onWork() {
		
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(airheater_oilycyt.getModeImg());

		txt_state.setText(airheater_oilycyt.getModeDesp(getBaseContext()) + getString(R.string.appli_mode_set_desp));
		btn_timer.setBackgroundResource(R.drawable.controls_timer_off_selector);
		btn_timer_on.setBackgroundResource(R.drawable.controls_timer_selector);

		btn_anion.setBackgroundResource(R.drawable.controls_appli_mode_selector);
		if (airheater_oilycyt.mode == 5) {
			btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
			btn_ultr.setBackgroundResource(R.drawable.controls_wind_selector);
		} else {
			btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
			btn_ultr.setBackgroundResource(R.drawable.controls_wind_off_selector);
		}
	}

	/**
	 * Refreshes dev and shows the device nickname or name as the title; the heater object itself
	 * is reloaded only by initData.
	 */
	protected void refreshDev() {
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			setTitle(dev.getShowNickorName());
		}
	}
	
	/**
	 * Gear can be changed only when the heater is on and in mode 5; otherwise a toast says which
	 * condition is missing.
	 */
	public void onClickBtnGear(View v) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_on_first));
			} else if (airheater_oilycyt.mode == 5)
				showGearChooser();
			else
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_airheater_mode_temper_first));
		}

	}

	public void onClickBtnMode(View v) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_on_first));
			} else
				showModeSetDialg();
		}
	}

	public void onClickBtnTemp(View v) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_on_first));
			} else if (airheater_oilycyt.mode == 5)
				showTemperChooser();
			else
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_airheater_mode_temper_first));
		}

	}

	/**
	 * Reached from button_timer_on. The heater has to be on, and the dialog edits time_on, the
	 * value setCenterData shows with the "off" suffix while the heater runs.
	 */
	public void onClickBtnTimerOff(View v) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_on_first));
			} else
				showTimerChooser(false);
		}
	}

	/**
	 * Reached from button_timer. The heater has to be off, and the dialog edits time, the value
	 * shown with the "on" suffix while the heater is idle.
	 */
	public void onClickBtnTimerOn(View v) {
		if (airheater_oilycyt != null) {
			if (airheater_oilycyt.onoff) {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_off_first));
			} else
				showTimerChooser(true);
		}
	}
	
	/**
	 * Power commands are sent only when they would change the state. power_temp is set before the
	 * call so the callback toast matches this request.
	 */
	public void onClickPowerOff(View v) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_off_already));
			} else {
				power_temp = 2;
				int ret = CLib.ClSetIaAirHeaterYcytOnoff(handle, false);
				if (ret != CLib.RS_OK)
					CLib.showRSErro(getBaseContext(), ret);
			}
		}

	}

	public void onClickPowerOn(View v) {
		if (airheater_oilycyt != null) {
			if (!airheater_oilycyt.onoff) {
				power_temp = 1;
				int ret = CLib.ClSetIaAirHeaterYcytOnoff(handle, true);
				if (ret != CLib.RS_OK)
					CLib.showRSErro(getBaseContext(), ret);
			} else {
				AlertToast.showAlert(AppliAirHeaterOilYcytActivity.this, getString(R.string.appli_on_already));
			}
		}

	}

	/**
	 * Positive button of the temperature wheel: adds 1 to the wheel index to get the degree value,
	 * redraws the needles from the current device data, and sends the new target.
	 */
	class OnClickListener1 implements CustomDialogInterface.OnClickListener {
		private WheelView wv;

		public OnClickListener1(WheelView wv) {
			this.wv = wv;

		}

		@Override
		public void onClick(CustomDialogInterface dialog, int which, CharSequence data) {
			int temp = wv.getCurrentItems() + 1;
			drawNeedleOnDashboard();
			int ret = CLib.ClSetIaAirHeaterYcytTemp(handle, temp);
			if (ret != CLib.RS_OK)
				CLib.showRSErro(getBaseContext(), ret);
			dialog.dismiss();
		}
	}

	/**
	 * Positive button of the timer wheel. It stops without sending anything if the device object
	 * is gone, and otherwise sends the wheel item times 60 to the timer chosen by isTimeOn.
	 */
	class OnClickListener2 implements CustomDialogInterface.OnClickListener {
		private WheelView wv;
		private boolean isTimeOn;

		public OnClickListener2(boolean isTimeOn, WheelView wv) {
			this.wv = wv;
			this.isTimeOn = isTimeOn;
		}

		@Override
		public void onClick(CustomDialogInterface dialog, int which, CharSequence data) {
			int ret;
			if(airheater_oilycyt == null){
				dialog.dismiss();
				return;
			}
			// The false case writes through the TimerOn setter, matching showTimerChooser, which
			// preselects time_on for false.
			if (!isTimeOn) {
				ret = CLib.ClSetIaAirHeaterYcytTimerOn(handle, wv.currentItem * 60);
			} else {
				ret = CLib.ClSetIaAirHeaterYcytTimer(handle, wv.currentItem * 60);
			}
			if (ret != CLib.RS_OK)
				CLib.showRSErro(getBaseContext(), ret);
			dialog.dismiss();
		}
	}
}
