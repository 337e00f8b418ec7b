/*
 * Shows and controls one water heater, picked by the integer handle passed in the launching
 * Intent. onStart and each UE_INFO_MODIFY callback look the device up through CLib. They then
 * repaint the working state, current temperature, power, timer text and dashboard needle from its
 * waterHeater object, and rebuild the overflow menu. Buttons and wheel dialogs send power,
 * temperature, timer and capacity requests through CLib using the same handle. The outcome arrives
 * later as a CallbackHandler event that only shows a toast, and new values reach the screen on the
 * next refresh.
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
import com.ixnezo.clib.IaWaterHeater;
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

public class AppliWaterHeaterActivity extends BaseActivity{
	/**
	 * Intent extras from onCreate; null when the activity was started without extras.
	 */
	private Bundle Extras;
	/**
	 * Device record for handle, looked up again by initData, refreshDev and the menu's
	 * more_secrety branch, so it can be replaced at any refresh.
	 */
	private DevInfo dev;
	/**
	 * Water heater state of dev, set only in initData. It stays null until a water heater device
	 * has been found, and click handlers check it before use.
	 */
	private IaWaterHeater waterheater;
	
	View view_aircondition;
	View view_main_content;
	View view_center_main;
	TextView txt_center_num_desp;
	TextView txt_state;
	TextView txt_center_num;
	TextView txt_oncontent_desp;
	TextView txt_timer;
	TextView txt_wind;
	ImageView img_state;
	TextView txt_now_w;
	
	Button btn_on;
	Button btn_off;
	Button btn_timer;
	Button btn_wind;
	Button btn_ultr;
	TextView txt_small_right_num;
	TextView txt_small_left_desp;
	TextView txt_small_left_num;
	TextView txt_small_left_unit;
	TextView txt_small_right_desp;
	TextView txt_small_right_unit;
	TextView txt_temp0;
	TextView txt_temp15;
	TextView txt_temp30;
	TextView txt_temp45;
	TextView txt_anion;
	TextView txt_timer_desp;
	
	View view_oper4;
	View view_left;
	View view_right;
	
	View view_no_content;
	View view_oper;
	Button btn_anion;
	
	TextView txt_ultr;
	
	private ImageView aircondition_imageview_needle;
	/**
	 * Angle the needle was last rotated to; each animation starts from here, so it must track the
	 * last target passed to startRotateWithAnimation.
	 */
	private float mNeedleCurrentDegree=0;
	/**
	 * Target angle from calcuNextDegree; it keeps its old value when the current temperature is
	 * out of the drawable range.
	 */
	private float mNeedleNextDegree=0;
	/**
	 * Device handle from the "handle" extra, 0 when absent; every CLib call and every started
	 * activity uses it.
	 */
	private int handle=0;
	private final static short NEEDLE_ANIMATION_DURATION = 500;
	/**
	 * Needle angle for 0 degrees on the dial; calcuNextDegree adds 4 degrees of rotation per
	 * degree of water temperature from here.
	 */
	private final static short DEGREE_35 = 30;
	private final static short DEGREE_61 = 230;
	/**
	 * Last power request: 1 after power on, 2 after power off, 0 before any. CallbackHandler reads
	 * it to pick the on or off wording of the work result toast, and it is not cleared here.
	 */
	private int power_temp;

	@Override
	public void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event,objHandle,errNo);
		switch(event){
		// Order matters: refreshDev updates the title and dev, initData repaints from the new
		// state, and initTitle then builds the menu from the fresh online flag.
		case CLib.UE_INFO_MODIFY:
			refreshDev();
			initData();
			initTitle();
			break;
		case CLib.IE_WATERHEATER_SET_WORK_OK:
			// The work result carries no direction, so power_temp tells which request it answers;
			// with 0, the generic power message is used.
			if(power_temp==1){
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_ok));
				break;
			}else if(power_temp==2){
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_ok));
				break;
			}
			AlertToast.showAlert(this, getString(R.string.appli_info_power_ok));
			break;
		case CLib.IE_WATERHEATER_SET_WORK_FAULT:
			if(power_temp==1){
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_fail));
				break;
			}else if(power_temp==2){
				AlertToast.showAlert(this, getString(R.string.appli_info_ycyt_power_off_fail));
				break;
			}
			AlertToast.showAlert(this, getString(R.string.appli_info_power_fail));
			break;
			
		case CLib.IE_WATERHEATER_SET_TEMP_OK:
			AlertToast.showAlert(this, getString(R.string.appli_info_temp_ok));
			break;					
		case CLib.IE_WATERHEATER_SET_TEMP_FAULT:
			AlertToast.showAlert(this, getString(R.string.appli_info_temp_fail));
			break;
		
		case CLib.IE_WATERHEATER_SET_TIMER_OK:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_ok));
			break;		
		case CLib.IE_WATERHEATER_SET_TIMER_FAULT:
			AlertToast.showAlert(this, getString(R.string.appli_info_timer_fail));
			break;
			
		case CLib.IE_WATERHEATER_SET_CAPACTITY_OK:
			AlertToast.showAlert(this, getString(R.string.appli_info_water_ok));
			break;	
		case CLib.IE_WATERHEATER_SET_CAPACTITY_FAULT:
			AlertToast.showAlert(this, getString(R.string.appli_info_water_fail));
			break;	
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_application);
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			  // Defaults to 0 when the extra is missing.
			  handle=Extras.getInt("handle", 0);
		}	  
		setTitle(getString(R.string.appli_type_waterheater));
		
		// initViews writes into the view fields found in initSubView, so those must already be
		// bound at this point.
		initViews();
	}

	@Override
	protected void onStart(){
		super.onStart();
		
		// Runs on every return to the screen, so the display catches up with changes made while it
		// was hidden.
		initData();
		initTitle();
	}
	
	
	/**
	 * Repaints the screen from the device record. It leaves everything untouched when the device
	 * is missing or is not a water heater. Otherwise it switches between the offline panel and the
	 * main panel, then paints the state, numbers, needle and button labels.
	 */
	private void initData() {
		dev = CLib.DevLookup(handle);
		if(dev!=null){
			if(dev.sub_type!=Slave.IJ_WATERHEATER){
				return;
			}
			
			if(!(dev.is_online)){
				// Offline only swaps the panels; the data below is still painted into the hidden
				// main content.
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			}else{
				showLayoutNoContent(false, getString(R.string.sys_dev_offline));
			}
			
			waterheater = dev.waterHeater;
			if(waterheater!=null){
				// setCenterData must run before drawNeedleOnDashboard because it clamps
				// temp_current, which the needle angle is computed from.
				setWorkingState();
				setCenterData();
				drawNeedleOnDashboard();
				setOperBtnState();
			}
		}
		
	}

	/**
	 * Builds the overflow menu on each refresh. The click handler matches the tapped entry by its
	 * display text, so each branch must compare against the same string resource used to create
	 * the entry.
	 */
	private void initTitle() {
		List<MoreMenuData> menuDataList=new ArrayList<MoreMenuData>();
		String dev_txt=getString(R.string.control_center);

		// The device control entry is listed only while the device is online. initData runs before
		// initTitle, so dev is looked up by the time the menu is built.
		if(dev != null && dev.is_online == true){
			dev_txt=SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
			MoreMenuData moreitem=new MoreMenuData(R.drawable.fun_dev_control_center, dev_txt);
			menuDataList.add(moreitem);
		}
		
		MoreMenuData moreitem_settings=new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings));
		menuDataList.add(moreitem_settings);
		MoreMenuData moreitem_reboot=new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot));
		menuDataList.add(moreitem_reboot);
		MoreMenuData moreitem_about=new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about));
		menuDataList.add(moreitem_about);
		UserInfo user = CLib.UserLookup(handle);
		// Phone users get a back-to-main entry, all others an exit entry. The two texts lead to
		// different branches below: phone_main_title finishes with showBindTip set, and
		// phone_more_exit opens account switching.
		if(user!=null && user.is_phone_user){
			MoreMenuData moreitem_exit=new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title));
			menuDataList.add(moreitem_exit);
		}else{
			MoreMenuData moreitem_exit=new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit));
			menuDataList.add(moreitem_exit);
		}
		
		setMoreMenu(true, menuDataList, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface cdi, int which, CharSequence text) {
				// The device control entry: opens device info for the slave object at
				// dev.idx_slave, but only while that slave reports BMS_BIND_ONLINE; otherwise it
				// shows an offline toast.
				if (SlaveStatInfo.is_gateway_title(AppliWaterHeaterActivity.this, text) == true)
				{
					if(dev!=null){
						Slave slave=null;
						if(dev.objs!=null)
							slave = (Slave) dev.objs[dev.idx_slave];
						if(slave!=null && slave.status == Obj.BMS_BIND_ONLINE){
							Intent intent = new Intent(AppliWaterHeaterActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						}
						else
						{					
							AlertToast.showAlert(AppliWaterHeaterActivity.this, getString(R.string.sys_dev_offline));		
						}	
					}				
				}			
				else if(text.equals(getString(R.string.phone_more_problems))){
			
				}else if(text.equals(getString(R.string.sys_settings_about))){
					Intent intent=new Intent();
					intent.putExtra("handle", handle);
					intent.setClass(AppliWaterHeaterActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}else if(text.equals(getString(R.string.phone_more_exit))){
					Intent intent = new Intent(AppliWaterHeaterActivity.this, SwitchAccountActivity.class);
					
					UserInfo user = CLib.UserLookup(handle);
					if(user!=null){
						intent.putExtra("handle", handle);
						intent.putExtra("username",user.username);
					}
					// Account switching replaces this screen; finish keeps it out of the back
					// stack.
					AppliWaterHeaterActivity.this.startActivity(intent);
					
					AppliWaterHeaterActivity.this.finish();
				}
				else if(text.equals(getString(R.string.system_settings)))
				{					
					Intent intent = new Intent(AppliWaterHeaterActivity.this, SystemSettingsActivity.class);
	  				intent.putExtra("handle", handle);
	  				startActivity(intent); 
				}
				else if(text.equals(getString(R.string.more_secrety)))
				{
					// Looks the device up again so the login and network types are current. An
					// offline device stops here; unbound or normal logins go to the bind tip
					// screen and bound logins go to the bind management tabs.
					dev = CLib.DevLookup(handle);
	  				if(dev!=null){
	  					int logintype = dev.login_type;
						if(dev.net_type == DevInfo.NT_DEVICE_OFFLINE){
							AlertToast.showAlert(AppliWaterHeaterActivity.this, getString(R.string.sys_dev_off_line));
							return;
						}
						
						Log.BindPhone.i(String.format("登陆类型： login_type=%d, net_type=%d",logintype,dev.net_type));
						
						if(logintype == DevInfo.LT_UNBIND
		  					||logintype == DevInfo.LT_NORMAL){
							Intent intent = new Intent(AppliWaterHeaterActivity.this, BindPhoneTipActivity.class);
			  				intent.putExtra("handle", handle);
			  				intent.putExtra("login_type", logintype);
			  				startActivity(intent);				  			
			  			}else if(logintype == DevInfo.LT_BIND){
			  				Intent intent = new Intent(AppliWaterHeaterActivity.this, BindPhoneTabActivity.class);
			  				intent.putExtra("handle", handle);
			  				startActivity(intent);
			  			}
					}
				}
				else if(text.equals(getString(R.string.sys_dev_reroot)))
				{
					// checkLoginType returning false ends the action here.
					if(!DevInfo.checkLoginType(handle, AppliWaterHeaterActivity.this, getBaseContext()))
					{
						return;
					}
					if(dev!=null && dev.objs!=null){
						Slave slave=(Slave) dev.objs[dev.idx_slave];
						// Reboot is offered only for the slave whose serial matches the device's
						// and only while it is bound online.
						if(slave!=null && slave.sn==dev.sn){
							if(slave.status == Obj.BMS_BIND_ONLINE){
								showRebootDialog(slave);
							}
							else
							{					
								AlertToast.showAlert(AppliWaterHeaterActivity.this, getString(R.string.sys_dev_offline));	
							}				
						}						
					}					
				}
				else if(text.equals(getString(R.string.phone_main_title))){
					showBindTip = true;
		  			AppliWaterHeaterActivity.this.finish();
				}
				
			}
		});
	}
	
	private void showRebootDialog(final Slave slave) {
		CustomSlidDialog.msgDevRebootDialog(AppliWaterHeaterActivity.this, slave.handle, MyUtils.formatSnShow(slave.sn)).show();
	}

	/**
	 * Refreshes the two button captions, target temperature and water capacity, from waterheater.
	 */
	private void setOperBtnState() {
		showTemp();
		showmode();
	}

	private void showTemp() {
		String temp=getString(R.string.appli_watertemper_set);
		// Replaces the placeholder character in the caption template with the target temperature;
		// for example a temp_set of 60 gives the template with 60 in place of the placeholder.
		temp=temp.replace(getString(R.string.common_replace_char), ""+waterheater.temp_set);
		txt_wind.setText(temp);
	}

	private void showmode() {
		String mode;
		mode=getString(R.string.appli_water_set);
		// The capacity wording comes from waterheater.getCapDesp.
		mode=mode.replace(getString(R.string.common_replace_char),waterheater.getCapDesp(getBaseContext()) );
		txt_ultr.setText(mode);
		
	}

	/**
	 * Paints the current temperature, power and timer line. It also writes back into waterheater:
	 * readings below -50 become 0 and readings above 100 become 75. For example, 120 is shown and
	 * stored as 75, while -20 and 90 pass unchanged and later hide the needle.
	 */
	private void setCenterData() {
		if(waterheater.temp_current < -50 ){
			waterheater.temp_current=0;
		}
		if(waterheater.temp_current >100){
			waterheater.temp_current=75;
		}
		txt_center_num.setText(""+waterheater.temp_current);
		txt_now_w.setText(waterheater.power+"W");
		
		// A zero timer hides the line. Otherwise the formatted time is followed by the "off"
		// suffix while working and the "on" suffix on standby, since the timer switches the
		// current state.
		if(waterheater.timer==0){
			txt_timer_desp.setVisibility(View.INVISIBLE);
		}else{
			txt_timer_desp.setVisibility(View.VISIBLE);
			if(waterheater.work==true){
				txt_timer_desp.setText(TimeUtils.durationFormat(this, waterheater.timer, true)+getString(R.string.appli_timer_off));
			}else{
				txt_timer_desp.setText(TimeUtils.durationFormat(this, waterheater.timer, true)+getString(R.string.appli_timer_on));
			}
		
		}
	}

	private void drawNeedleOnDashboard() {
		if(waterheater!=null)
		{
			// calcuNextDegree only updates mNeedleNextDegree for temperatures 0 to 75. Outside
			// that range the needle is hidden, and this animation runs to the previous target
			// again.
			calcuNextDegree();
			startRotateWithAnimation(mNeedleCurrentDegree, mNeedleNextDegree);
		}
			
	}

	private void setWorkingState() {
		if(waterheater.work==true)
		{
			onWork();
		}else{
			onStandby();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v==null)
			return;
		int id=v.getId();
		if(id==R.id.timer_info){
			onCllickTimer(v);
		}else if(id==R.id.butt_power_on){
			onClickPowerOn(v);
		}else if(id==R.id.butt_power_off){
			onClickPowerOff(v);
		}else if(id==R.id.button_timer){
			onClickBtnTimer(v);
		}else if(id==R.id.button_wind){
			onClickBtnTemper(v);
		}else if(id==R.id.button_ultraviolet){
			onClickBtnMode(v);
		}
	}
	
	@Override
	protected void initSubView()
	{
		view_main_content=findViewById(R.id.rel_main_content);
		view_no_content=findViewById(R.id.rel_no_content);
		txt_oncontent_desp=(TextView)findViewById(R.id.TextView_no_content);
		view_oper=findViewById(R.id.lin_oper);
		view_center_main=findViewById(R.id.rel_main_dash_aircondition);
		view_aircondition=findViewById(R.id.layout_dash_aircondition);
		btn_on=(Button)findViewById(R.id.butt_power_on);
		btn_off=(Button)findViewById(R.id.butt_power_off);
		img_state=(ImageView)findViewById(R.id.img_state_aircondition);
		txt_state=(TextView)findViewById(R.id.txt_state_aircondition);
		aircondition_imageview_needle=(ImageView)findViewById(R.id.aircondition_imageview_needle_aircondition);
		txt_center_num_desp=(TextView)findViewById(R.id.txt_main_center_desp_aircondition);
		txt_center_num=(TextView)findViewById(R.id.txt_main_center_num_aircondition);
		txt_now_w=(TextView)findViewById(R.id.txt_now_w_aircondition);
		txt_timer_desp=(TextView)findViewById(R.id.timer_info_aircondition);
		txt_temp0=(TextView)findViewById(R.id.txt_pm0_aircondition);
		txt_temp15=(TextView)findViewById(R.id.txt_pm100_aircondition);
		txt_temp30=(TextView)findViewById(R.id.txt_pm200_aircondition);
		txt_temp45=(TextView)findViewById(R.id.txt_pm500_aircondition);
		
		
		view_left=findViewById(R.id.rel_small_left);
		txt_small_left_desp=(TextView)findViewById(R.id.txt_small_left_desp);
		txt_small_left_num=(TextView)findViewById(R.id.txt_small_left);
		txt_small_left_unit=(TextView)findViewById(R.id.txt_small_left_unit);
		
		view_right=findViewById(R.id.rel_small_right);
		txt_small_right_desp=(TextView)findViewById(R.id.txt_small_right_desp);
		txt_small_right_num=(TextView)findViewById(R.id.txt_small_right);
		txt_small_right_unit=(TextView)findViewById(R.id.txt_small_right_unit);
		
		view_oper4=findViewById(R.id.rel_oper_oper4);
		btn_timer=(Button)findViewById(R.id.button_timer);
		btn_wind=(Button)findViewById(R.id.button_wind);
		btn_ultr=(Button)findViewById(R.id.button_ultraviolet);
		btn_anion=(Button)findViewById(R.id.button_anion);
		txt_timer=(TextView)findViewById(R.id.txt_timer);
		txt_wind=(TextView)findViewById(R.id.txt_wind);
		txt_ultr=(TextView)findViewById(R.id.txt_ultr);
		txt_anion=(TextView)findViewById(R.id.txt_anion);
						
		setSubViewOnClickListener(findViewById(R.id.timer_info));
		setSubViewOnClickListener(findViewById(R.id.butt_power_on));
		setSubViewOnClickListener(findViewById(R.id.butt_power_off));
		setSubViewOnClickListener(findViewById(R.id.button_timer));
		setSubViewOnClickListener(findViewById(R.id.button_wind));
		setSubViewOnClickListener(findViewById(R.id.button_ultraviolet));
	}
	
	/**
	 * Sets up the shared application layout for a water heater. It shows the dashboard, hides the
	 * small side panels and the fourth operation row, and labels the dial from 0 to 75. It starts
	 * the needle at the 0-degree angle and fills the button captions with placeholder texts until
	 * device data arrives.
	 */
	private void initViews() {
		view_aircondition.setVisibility(View.VISIBLE);
		txt_center_num_desp.setText(getString(R.string.appli_cur_watertemper));
		view_left.setVisibility(View.GONE);
		view_right.setVisibility(View.GONE);
		
		// Moves the needle from 0 to the 0-degree mark and sets mNeedleCurrentDegree to 30 for
		// later animations.
		startRotateWithAnimation(0, DEGREE_35);
		txt_temp0.setText(getString(R.string.appli_waterheater_temp_0));
		txt_temp15.setText(getString(R.string.appli_waterheater_temp_25));
		txt_temp30.setText(getString(R.string.appli_waterheater_temp_50));
		txt_temp45.setText(getString(R.string.appli_waterheater_temp_75));
		
		btn_timer.setBackgroundResource(R.drawable.controls_timer_selector);
		txt_timer.setText(getString(R.string.appli_timer));
		
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		String temp=getString(R.string.appli_watertemper_set);
		temp=temp.replace(getString(R.string.common_replace_char), ""+getString(R.string.appli_aircleaner_center_desp_defualt));
		txt_wind.setText(temp);
		
		btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_off_selector); 
		String mode=getString(R.string.appli_water_set);
		mode=mode.replace(getString(R.string.common_replace_char),getString(R.string.appli_airheater_mode_no) );
		txt_ultr.setText(mode);
		
		view_oper4.setVisibility(View.GONE);
	}
	
	
	
	public void onClickBtnTimer(View v) {
		showTimerChooser();
	}
	
	/**
	 * The temperature chooser opens only while the heater is working; on standby a "turn on first"
	 * toast is shown. Nothing happens before a water heater has been loaded.
	 */
	public void onClickBtnTemper(View v) {
		if(waterheater!=null){
			if(waterheater!=null && waterheater.work==false){
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}else{
				showTemperChooser();
			}
		}
	}
	
	public void onClickBtnMode(View v) {
		if(waterheater!=null){
			if(waterheater!=null && waterheater.work==false){
				AlertToast.showAlert(this, getString(R.string.appli_on_first));
			}else{
				// Toggles capacity: 1 becomes 2, 2 becomes 1, and any other stored value sends 1.
				// The displayed value changes only after the device reports back through a
				// refresh.
				int cap=1;
				if(waterheater.capactity==1){
					cap=2;
				}else if(waterheater.capactity == 2){
					cap=1;
				}				
				int ret=CLib.ClSetWaterheaterCapactity(handle, cap);
				if(ret!=CLib.RS_OK){
					CLib.showRSErro(getBaseContext(),ret);
				}
			}
		}
	}
	
	/**
	 * Sends power on only when the heater reports not working, and records power_temp first so the
	 * later result toast uses the power-on wording.
	 */
	public void onClickPowerOn(View v){
		if(waterheater!=null){
			if(waterheater.work==false){
				power_temp=1;
				int ret=CLib.ClSetWaterheaterWork(handle, true);
				if(ret!=CLib.RS_OK){
					CLib.showRSErro(getBaseContext(),ret);
				}
			}else{
				AlertToast.showAlert(this, getString(R.string.appli_on_already));
			}
		}
	}
	
	/**
	 * Mirror of onClickPowerOn: only a working heater is sent the off request, with power_temp set
	 * to 2 first.
	 */
	public void onClickPowerOff(View v){
		if(waterheater!=null){
			if(waterheater.work==false){
				AlertToast.showAlert(this, getString(R.string.appli_off_already));
			}else{	
				power_temp=2;
				int ret=CLib.ClSetWaterheaterWork(handle, false);
				if(ret!=CLib.RS_OK){
					CLib.showRSErro(getBaseContext(),ret);
				}
			}
		}
	}
	
	public void onCllickTimer(View v) {
		showTimerChooser();
	}
	
	
	/**
	 * Shows a single-wheel dialog for the timer with the description and minutes wheels hidden.
	 * The wheel position is the stored timer divided by 60, and OK sends the chosen position times
	 * 60. For example, a timer of 180 opens at item 3, and confirming item 3 sends 180.
	 */
	private void showTimerChooser() {
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout_wheel = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView wheel_desp= (WheelView)layout_wheel.findViewById(R.id.desp);
		wheel_desp.setVisibility(View.GONE);
		final WheelView wheel_time= (WheelView)layout_wheel.findViewById(R.id.hour);
		wheel_time.setAdapter(new NumericWheelAdapter(this,0, 24,6));
		if(waterheater!=null){
			// Integer division drops any remainder, so a timer of 150 opens at item 2.
			wheel_time.setCurrentItem(waterheater.timer/60);
		}
		wheel_time.setCyclic(false);
		final WheelView wheel_mins= (WheelView)layout_wheel.findViewById(R.id.mins);
		wheel_mins.setVisibility(View.GONE);		
		addChangingListener(wheel_time, getString(R.string.appli_timer_unit));				
				
		CustomDialog customBuilder = new CustomDialog(this);
		customBuilder.setTitle(getString(R.string.appli_timer_title)).setView(layout_wheel).setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						// The device may have gone away while the dialog was open; in that case
						// nothing is sent.
						if(waterheater==null){
							dialog.dismiss();
							return;
						}
						
						int time=wheel_time.currentItem;
						int ret=CLib.ClSetWaterheaterTimer(handle, time*60);
						if(ret!=CLib.RS_OK){
							CLib.showRSErro(getBaseContext(),ret);
						}
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle),null).show();
		
	}
	
	/**
	 * Shows a single-wheel dialog for the target temperature, 35 to 75 degrees Celsius. The wheel
	 * index is the temperature minus 35 and OK sends index plus 35. For example, a temp_set of 60
	 * opens at item 25 and confirming item 25 sends 60.
	 */
	private void showTemperChooser() {
		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout_wheel = inflater.inflate(R.layout.plug_time_layout, null);
		WheelView wheel_desp= (WheelView)layout_wheel.findViewById(R.id.desp);
		wheel_desp.setVisibility(View.GONE);
		final WheelView wheel_time= (WheelView)layout_wheel.findViewById(R.id.hour);
		wheel_time.setAdapter(new NumericWheelAdapter(35, 75));
		if(waterheater!=null){
			// wheel items start at 35 degrees
			wheel_time.setCurrentItem(waterheater.temp_set-35);
		}
		wheel_time.setLabel("\u2103");
		wheel_time.setCyclic(false);
		final WheelView wheel_mins= (WheelView)layout_wheel.findViewById(R.id.mins);
		wheel_mins.setVisibility(View.GONE);		
		addChangingListener(wheel_time, getString(R.string.appli_timer_unit));				
				
		CustomDialog customBuilder = new CustomDialog(this);
		customBuilder.setTitle(getString(R.string.appli_temp_title)).setView(layout_wheel).setPositiveButton(getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						// Converts the wheel index back to degrees by adding the 35 offset used
						// when the wheel was positioned.
						int temp=wheel_time.getCurrentItems()+35;
						
						// The needle is redrawn from the current reading, not from the chosen
						// target.
						drawNeedleOnDashboard();
						int ret=CLib.ClSetWaterheaterTemp(handle, temp);
						if(ret!=CLib.RS_OK){
							CLib.showRSErro(getBaseContext(),ret);
						}
						
						dialog.dismiss();
					}
				}).setNegativeButton(getString(R.string.common_cancle),null).show();
		
	}
	
	private void addChangingListener(WheelView wheel, String label) {
	}
	
	/**
	 * Maps the current temperature to a needle angle of 30 plus 4 per degree, for readings 0 to
	 * 75. For example, 0 gives 30, 50 gives 230 and 75 gives 330. Outside that range the needle is
	 * hidden and the previous target is kept.
	 */
	private void calcuNextDegree(){
		
		if(waterheater.temp_current >=0  && waterheater.temp_current <=75 ){
			aircondition_imageview_needle.setVisibility(View.VISIBLE);
			mNeedleNextDegree=DEGREE_35+waterheater.temp_current*4;
		}
		else{
			aircondition_imageview_needle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rotates the needle around its own centre from current to next over 500 ms. setFillAfter
	 * keeps it at the end angle after the animation, and storing next as the current angle makes
	 * the following rotation start where this one stopped.
	 */
	private void startRotateWithAnimation(float current, float next) {
        RotateAnimation animation = new RotateAnimation(current, next, Animation.RELATIVE_TO_SELF,
                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        animation.setDuration(NEEDLE_ANIMATION_DURATION);
        animation.setFillAfter(true);
        aircondition_imageview_needle.startAnimation(animation);
        mNeedleCurrentDegree = next;
    }
	
	
	/**
	 * Standby look: off background, rest icon and the off variants of the temperature and capacity
	 * buttons. A capacity other than 1 or 2 leaves the capacity button image unchanged.
	 */
	private void onStandby(){
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_off_bg);
		img_state.setImageResource(R.drawable.plug_rest);
		txt_state.setText(getString(R.string.appli_state_standby));
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_off_selector);
		if(waterheater.capactity == 2){
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterfull_off_selector);
		}else if(waterheater.capactity == 1){
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_off_selector);
		}
	}
	
	/**
	 * Working look; same structure as onStandby with the active drawables.
	 */
	public void onWork(){
		view_center_main.setBackgroundResource(R.drawable.device_application_middle_bg);
		img_state.setImageResource(R.drawable.plug_work);
		txt_state.setText(getString(R.string.appli_state_working));
		btn_wind.setBackgroundResource(R.drawable.controls_appli_temp_selector);
		if(waterheater.capactity == 2){
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterfull_selector);
		}else if(waterheater.capactity == 1){
			btn_ultr.setBackgroundResource(R.drawable.controls_appli_waterhalf_selector);
		}
	}
	
	
	/**
	 * Swaps between the main panel with its operation bar and the message panel. The text is
	 * applied only when showing the message panel and when it is non-null; hiding ignores
	 * strContent.
	 */
	private void showLayoutNoContent(boolean isShow,String strContent)
	{
		if(isShow==true)
		{
			view_main_content.setVisibility(View.GONE);
			view_oper.setVisibility(View.GONE);
			view_no_content.setVisibility(View.VISIBLE);
			if(strContent!=null)
			{
				txt_oncontent_desp.setText(strContent);
			}			
		}else{
			view_oper.setVisibility(View.VISIBLE);
			view_main_content.setVisibility(View.VISIBLE);
			view_no_content.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Re-reads dev and sets the screen title to the device's display name; a missing device leaves
	 * the title unchanged.
	 */
	protected void refreshDev(){
		dev = CLib.DevLookup(handle);
		if(dev!=null){
			setTitle(dev.getShowNickorName());
		}
	}
	
}
