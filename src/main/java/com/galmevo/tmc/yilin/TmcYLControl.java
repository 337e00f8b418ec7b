/*
 * Drives a control screen for one device, picked by the "handle" extra, that mirrors its state as
 * an LED-style panel and sends control commands. A touch goes from onTouchListener to
 * baseViewOnClickListerCallBack and then to an onClick method. That method edits the shared
 * tmc_yl_info fields in place, redraws through refreshController and queues a command through the
 * debounced sendControlCmd. Library callbacks and onResume re-read the device through refreshDev,
 * which redraws the panel or greys it out. In automatic wind, an AutoWindThread feeds frames to
 * messageHandler, and cancelWindTimerThread stops it whenever another wind image takes over.
 */
package com.galmevo.tmc.yilin;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.upperclass.AutoWindThread;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class TmcYLControl extends BaseActivity {
	
	/**
	 * Passed to SystemSettingsActivity as "set_type" when the system settings menu entry is
	 * chosen.
	 */
	private static final int SETTINGS_DEV_TYPE = 5;
    private static final int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_yilin;
	
	/**
	 * The only message "what" that messageHandler turns into an auto-wind frame; any other what
	 * clears the wind image.
	 */
	private static final int MSGWHAT_DEADTIME = 0x100;
	
	/**
	 * Device handle read from the launching intent; 0 if the extra is absent. It keys every lookup
	 * and every control command.
	 */
	private int handle = 0;
	private DevInfo dev;
	/**
	 * Live device state read by refreshDev. The click handlers edit it before the command is sent,
	 * so the panel shows the new value at once.
	 */
	private TmcYLInfo tmc_yl_info;
	private Bundle Extras;
	
	private TextView txt_room_temper;
	private LinearLayout llDisplayBoard;
	private ImageView img_led_wind;
	private ImageView img_led_cold;
	private ImageView img_led_heat;
	private ImageButton img_state_wind;
	private ImageButton img_state_cold;
	private ImageButton img_state_heat;
	
	private TextView txt_v3_led_temper;
	private TextView txt_v3_led_temper_sign;
	private TextView txt_yl_scene;
	private ImageView img_v3_led_wind;  //显示风力
	
	/**
	 * Command type of the latest click, one of the LAST_CLICK_BTN_TYPE_* values; fastRunable
	 * dispatches on it.
	 */
	private int last_click_btn_type;
	/**
	 * Type whose delayed send is still queued; 0 means nothing is pending. fastRunable resets it
	 * and sendControlCmd sets it.
	 */
	private int pending_click_btn_type;
	private ImageButton view_oper_temperup; //温度调整高
	private ImageButton view_oper_temperdown;// 温度调整低
	/**
	 * Touch areas for the temperature buttons. They take the touches, while
	 * view_oper_temperup/down only show the images.
	 */
	private View view_oper_temperup_;
	private View view_oper_temperdown_;
	private ImageButton view_oper_power;
	private ImageButton view_oper_mode;   //控制模式
	private ImageButton view_oper_wind; //设置风力
	private ImageButton view_oper_scene;//场景切换
	
	private ImageButton view_oper_set;//设置跳转
	private ImageView view_thermometer;
	/**
	 * Every view that setImgEnable switches on or off as a group; built once by addAllView.
	 */
	private ArrayList<View> pageViews;
	/**
	 * Mode button now shown as selected; setLEDLine1 moves the selection when work_mode changes.
	 */
	private View currentModeView;
	
	private int disable_color;
	private Runnable fastRunable;
	private AutoWindThread windthead; //自动风动画线程
	private SoundUtls soundUtls;
	

	/**
	 * Blocks the calling thread in join until the animation thread leaves. The field is nulled
	 * even when the thread had already stopped, so the next showLedAutoWind starts a fresh thread
	 * instead of reusing a dead one.
	 */
	private void cancelWindTimerThread(){
		if(windthead != null)
		{
			if(!windthead.getStop())
			{
				windthead.setStop(true);
				try {
					windthead.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		windthead = null;
	}
	
	/**
	 * Main-thread handler used only to delay fastRunable for debouncing.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Greys out the whole panel when the device is unknown, offline or has no state; it stops the
	 * wind animation first so no frame lands on the greyed panel.
	 */
	private void enterDevOfflineStat()
	{
		stopSwingAnim();
		setImgEnable(false);
		setLEDLine1(disable_color);
		setOperImgFilter(false, disable_color);
	}
	
	private void initFast()
	{
		// Sends the command for last_click_btn_type using the values in tmc_yl_info at run time,
		// so several quick taps send only the final value. Clearing pending first marks the queue
		// empty before the send.
		fastRunable = new Runnable() {
			@Override
			public void run() {
				pending_click_btn_type = 0;
				if(tmc_yl_info != null)
				{
					switch(last_click_btn_type)
					{
					case LAST_CLICK_BTN_TYPE_TEMPER:
						sendTemperCmd();
						break;
					case LAST_CLICK_BTN_TYPE_POWER:
						sendPowerCmd();
						break;
					case LAST_CLICK_BTN_TYPE_MODE:
						sendModeCmd();
						break;
					case LAST_CLICK_BTN_TYPE_GEAR:
						sendGearCmd();
						break;
					case LAST_CLICK_BTN_TYPE_SCENE:
						sendSceneCmd();
						break;
					}
				}
			}
		};
	}
	
	private void initTitle()
	{
		List<MoreMenuData> menulist = new ArrayList<MoreMenuData>();
		refreshData();
		
		
		// Only offers reboot when the offline banner is hidden; the click handler checks
		// dev.is_online again before rebooting.
		boolean msgRunCheck = view_dev_offline.getVisibility()==View.VISIBLE;
		
		menulist.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		if(!msgRunCheck)
		{
			menulist.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
		}
		DevInfo fDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// A ready upgrade adds a menu entry; the title badge is shown only until
		// onclickMoreListener records this serial number as seen.
		if(fDev!=null && fDev.isUpgradeRead())
		{
			menulist.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(fDev.sn))
			{
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		
		menulist.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		// Entries are told apart by their label text, so each branch compares against the same
		// string resource used to build the menu.
		setMoreMenu(true, menulist, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence name) {
				if (name.equals(getString(R.string.sys_settings_about)))
				{
					UIHelper.showEPlugDevAboutPage(TmcYLControl.this, handle);
				}
				else if (name.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(getApplicationContext(), SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(intent);
				}
				// 重启
				else if (name.equals(getString(R.string.dev_reroot))) {
					if (dev != null && dev.is_online) {
						showRebootDialog(dev);
					}
					else {
						AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					}
					
				}
				else if(name.equals(getString(R.string.v3_list_back_title))){
	            	showBindTip = true;
	            	finish();
	            }
				else if(name.equals(getString(R.string.more_menu_upgrade)))
				{
					// Starts the download and closes the screen only if the device still reports
					// an upgrade when the entry is tapped.
					if(dev!=null && dev.isUpgradeRead())
					{
						dev.upInfo.download();
						finish();
					}
				}
			}
		});


	}
	
	private void invisbleLedbg()
	{
		img_led_wind.setVisibility(View.INVISIBLE);
		img_led_cold.setVisibility(View.INVISIBLE);
		img_led_heat.setVisibility(View.INVISIBLE);
	}
	
	
	/**
	 * Order matters on the on path: setImgEnable(true) re-enables every control first, and the
	 * later per-mode steps then disable what the mode does not allow. Otherwise a button disabled
	 * at a temperature limit would stay disabled after leaving that limit.
	 */
	private void refreshController() {
		setAttribute();
		if (tmc_yl_info.onoff) {
			view_oper_power.setSelected(true);
			setImgEnable(true);
			setLEDLine1(main_color);
			setLEDLine2();
			setLEDLine3();
			setViewAccordingToMode();
			setOperImgFilter(true, main_color);
		} else {
			// setWind picks the image for the current gear. The standby calls that follow cancel
			// the auto-wind thread, so no animation runs while the device is off.
			setWind();
			setLEDLine1(disable_color);
			view_oper_power.setSelected(false);
			setViewsStandby();
			setImgEnable(false);
			clearOperImgFilter();
			setOperImgFilter(true, disable_color);
		}
	}
	
	private void refreshData() {
		// Phone users look the device up directly; other users get the master device of the
		// matching user. If that user is not found, dev keeps its previous value.
		if (isPhoneUser) {
			dev = CLib.DevLookup(handle);
		}
		else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev != null) {
			setTitle(dev.getShowNickorName() + "-" + getString(R.string.v3_tab_control));
		}
	}
	
	private void refreshDev(boolean wake)
	{
		refreshData();
		// When the device has no UDP info, tmc_yl_info keeps its last value and is not reset to
		// null.
		if (dev != null && dev.com_udp_info != null) 
		{
			tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
		}
		if(dev!=null&&dev.is_online&&tmc_yl_info!=null)
		{
			refreshController();
		}
		else
		{
			enterDevOfflineStat();
		}
	}
	
	
	/**
	 * Needs initSubView to have assigned the view fields first. The null check builds the list
	 * only once, so repeated calls add no duplicates.
	 */
	public void addAllView()
	{
		if (pageViews == null) {
			pageViews = new ArrayList<View>(16);
			pageViews.add(llDisplayBoard);
			pageViews.add(img_state_cold);
			pageViews.add(img_state_wind);
			pageViews.add(img_state_heat);
			pageViews.add(view_oper_mode);
			pageViews.add(view_oper_temperdown);
			pageViews.add(view_oper_temperup);
			pageViews.add(view_oper_wind);
			pageViews.add(view_oper_scene);
			pageViews.add(view_thermometer);
			pageViews.add(view_oper_set);
			pageViews.add(view_oper_temperdown_);
			pageViews.add(view_oper_temperup_);
		}
	}
	
	
	/**更新各属性*/
	private void setAttribute() {
		// With work_mode 0 the scene label is hidden. It is shown again with new text when
		// another mode is chosen.
		if (tmc_yl_info != null) {
			if (tmc_yl_info.work_mode != 0) {				
				txt_yl_scene.setVisibility(View.VISIBLE);
				txt_yl_scene.setText(TmcYLInfo.setSceneDesp(this, tmc_yl_info.cur_scene));
			}
			else {
				txt_yl_scene.setVisibility(View.GONE);
			}
			// Room temperature is formatted by MyUtils and followed by the unit string.
			txt_room_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.room_temp)+ MyUtils.getTempUintString(this));
		}
	}
	
	/**
	 * Command types for last_click_btn_type and pending_click_btn_type; 0 is reserved for "nothing
	 * pending".
	 */
	private final static int LAST_CLICK_BTN_TYPE_TEMPER  = 1;
	private final static int LAST_CLICK_BTN_TYPE_POWER   = 2;
	private final static int LAST_CLICK_BTN_TYPE_MODE    = 3;
	private final static int LAST_CLICK_BTN_TYPE_GEAR    = 4;
	private final static int LAST_CLICK_BTN_TYPE_SCENE   = 5;
	
	
	/**设置风力*/
	private void setGear()
	{
		// In modes 1 and 2 the gear cycles 0→1→2→3→0, including automatic gear 0. In other modes
		// it cycles 1→2→3→1, so gear 0 is skipped. For example, mode 0 with gear 3 gives 4, which
		// wraps to 1; mode 1 with gear 3 wraps to 0.
		int gear = tmc_yl_info.gear + 1;
		if(tmc_yl_info.work_mode == 1 || tmc_yl_info.work_mode == 2)
		{
			if(gear >= 4)
			{
				gear = 0;
			}
		}
		else
		{
			if(gear >= 4)
			{
				gear = 1;
			}
		}
		
		last_click_btn_type = LAST_CLICK_BTN_TYPE_GEAR;
		tmc_yl_info.gear = gear;
		refreshController();
		sendControlCmd();
	}
	
	private void setImgEnable(boolean set_enable)
	{
		// Assumes addAllView has already built pageViews.
		int size =  pageViews.size();
		for(int i = 0;i<size ;i++){
			pageViews.get(i).setEnabled(set_enable);
		}
		if (currentModeView != null) {
			currentModeView.setEnabled(set_enable);
		}
	}
	
	
	private void setLEDLine1(int color)
	{
		// Resets the line to standby text and cancels the wind thread; setLEDLine2 later puts the
		// temperature back and restarts the animation if needed.
		setViewsStandby();
		if(tmc_yl_info != null)
		{
			// Frees the previous mode button before the switch picks a new one.
			if (currentModeView != null) {
				currentModeView.setEnabled(true);
				currentModeView.setSelected(false);
			}
			clearLedModeImgFiler();
			invisbleLedbg();
			switch (tmc_yl_info.work_mode) {
			case 0:
				img_state_wind.setSelected(true);
				img_state_wind.setColorFilter(color);
				img_led_wind.setVisibility(View.VISIBLE);
				currentModeView = img_state_wind;
				break;
			case 1:
				img_state_cold.setSelected(true);
				img_state_cold.setColorFilter(color);
				img_led_cold.setVisibility(View.VISIBLE);
				currentModeView = img_state_cold;
				break;
			case 2:
				img_state_heat.setSelected(true);
				img_state_heat.setColorFilter(color);
				img_led_heat.setVisibility(View.VISIBLE);
				currentModeView = img_state_heat;
				break;
			// An unknown work_mode leaves no mode button selected and currentModeView unchanged.
			default:
				if (currentModeView != null) {
					currentModeView.setSelected(false);
				}
				break;
			}
		}
	}
	
	
	private void setLEDLine2()
	{
		txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
		txt_v3_led_temper_sign.setText(MyUtils.getTempUintString(this));
		txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
		// Also refreshes the wind image, because setLEDLine1 cancelled the auto-wind thread.
		setWind();
	}
	
	
	private void setLEDLine3()
	{
		setWind();
	}
	
	private void setMode(int mode)
	{
		// Mode changes are applied locally first, then sent after the debounce delay.
		tmc_yl_info.work_mode = mode;
		last_click_btn_type = LAST_CLICK_BTN_TYPE_MODE;
		refreshController();
		sendControlCmd();
	}
	
	private void setOperImgFilter(boolean set_enable,int color)
	{
		// The power button gets its own off colour whenever the device is known to be off,
		// whatever color is passed in.
		if(tmc_yl_info != null && !tmc_yl_info.onoff)
		{
			view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
		}
		else
		{
			view_oper_power.setColorFilter(color);
		}
		// The other buttons keep the main colour only when coloring is asked for and the device is
		// on; each else path below greys them.
		if(set_enable && tmc_yl_info != null && tmc_yl_info.onoff)
		{
			if(tmc_yl_info.work_mode == 1 || tmc_yl_info.work_mode == 2)
			{
				// 制冷、制热模式下
				view_oper_wind.setColorFilter(main_color);
				view_oper_scene.setColorFilter(main_color);
				view_oper_temperup.setColorFilter(main_color);
				view_oper_temperdown.setColorFilter(main_color);
				view_thermometer.setColorFilter(main_color);
				view_oper_mode.setColorFilter(main_color);
				view_oper_set.setColorFilter(main_color);
				// At the 30 limit the up button is disabled and greyed, and at the 10 limit the
				// down button. These match the clamps in onClickTemperUp and onClickTemperDown.
				if (tmc_yl_info.temp >= 30) {
					view_oper_temperup_.setEnabled(false);
					view_oper_temperup.setEnabled(false);
					view_oper_temperup.setColorFilter(disable_color);
				}
				if (tmc_yl_info.temp <= 10) {
					view_oper_temperdown_.setEnabled(false);
					view_oper_temperdown.setEnabled(false);
					view_oper_temperdown.setColorFilter(disable_color);
				}
			}
			else if(tmc_yl_info.work_mode == 0)
			{
				// 送风模式下
				view_oper_wind.setColorFilter(main_color);
				view_oper_scene.setColorFilter(disable_color);
				view_oper_temperup.setColorFilter(disable_color);
				view_oper_temperdown.setColorFilter(disable_color);
				view_thermometer.setColorFilter(disable_color);
				view_oper_mode.setColorFilter(main_color);
				view_oper_set.setColorFilter(disable_color);
			}
		}
		else
		{
			view_oper_wind.setColorFilter(disable_color);
			view_oper_scene.setColorFilter(disable_color);
			view_oper_temperup.setColorFilter(disable_color);
			view_oper_temperdown.setColorFilter(disable_color);
			view_thermometer.setColorFilter(disable_color);
			view_oper_mode.setColorFilter(disable_color);
			view_oper_set.setColorFilter(disable_color);
		}		
	}
	
    /**设置场景*/
    private void setScene() {
        // Scenes cycle 2→3→4→5→2. Any current value of 1 or below, or of 5 and above, restarts at
        // 2; for example, 5 gives 6, which becomes 2, and 0 gives 1, which becomes 2.
        int next_scene = tmc_yl_info.cur_scene + 1;
        if (next_scene > 5 || next_scene <= 1) {
            next_scene = 2;
        }
        tmc_yl_info.cur_scene = next_scene;
        last_click_btn_type =LAST_CLICK_BTN_TYPE_SCENE;
        refreshController();
        sendControlCmd();
    }
	
	
	/**根据模式的不同，显示对应参数*/
	private void setViewAccordingToMode() {
		// Runs after setLEDLine2, so for mode 0 the temperature text is replaced by the wind
		// label.
		if (tmc_yl_info != null && tmc_yl_info.onoff) {
			
			// 文字显示
			switch (tmc_yl_info.work_mode) {
			case 0://送风
				txt_v3_led_temper.setText(getString(R.string.eq_air_btn_wind));
				view_oper_scene.setEnabled(false);
				view_oper_set.setEnabled(false);
				break;
			// Cooling and heating keep the temperature controls and return early, skipping the
			// shared block that hides the sign and disables those controls.
			case 1:
			case 2:
				txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
				if (tmc_yl_info.temp >= 30) {
					view_oper_temperup_.setEnabled(false);
					view_oper_temperup.setEnabled(false);
					view_oper_temperup.setColorFilter(disable_color);
				}
				if (tmc_yl_info.temp <= 10) {
					view_oper_temperdown_.setEnabled(false);
					view_oper_temperdown.setEnabled(false);
					view_oper_temperdown.setColorFilter(disable_color);
				}
				return;
			default:
				break;
			
			}
			// 无温度设置的模式：隐藏温度符号并禁用温度调节
			txt_v3_led_temper_sign.setVisibility(View.GONE);
			view_oper_temperup_.setEnabled(false);
			view_oper_temperdown_.setEnabled(false);
			view_oper_temperup.setEnabled(false);
			view_oper_temperdown.setEnabled(false);
		}
	}
	
	private void setWind()
	{
		// Gear 0 runs the animated auto-wind thread; gears 1 to 3 and any other value show a fixed
		// image after stopping the thread, so the animation cannot overwrite it.
		switch(tmc_yl_info.gear)
		{
		case 0:  //自动风
			showLedAutoWind();
			break;
		case 1:
			cancelWindTimerThread();
			img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);//半圆低风
			break;
		case 2:
			cancelWindTimerThread();
			img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);//中风
			break;
		case 3:
			cancelWindTimerThread();
			img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);//高风
			break;
		default:
			cancelWindTimerThread();
			img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);//无风
			break;
		}
	}

	
	private void showLedAutoWind()
	{
		// Does nothing while a thread already exists, so repeated setWind calls with gear 0 keep a
		// single animation running.
		if(windthead == null)
		{
			windthead = new AutoWindThread(messageHandler);
			windthead.start();
		}
	}
	

	@Override
	public void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		Log.Activity.d("---callback---handle：" + handle + "--event-obj_handle：" + obj_handle + "-->controller event: " + event);
		
		// Login events only re-read dev and status. Info changes also redraw the controls.
		// Environment changes update only the room temperature and scene label.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			// 刷新数据
			refreshData();
			checkStatus(event, obj_handle, dev);
			break;
		case CLib.UE_INFO_MODIFY:
			// 刷新设备状态
			refreshDev(true);
			checkStatus(event, obj_handle, dev);
			break;
		case CLib.UE_ENV_MON_MODIFY:
	            setAttribute();
	            break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Returning true consumes every event, so these views get their clicks only through the
	 * ACTION_UP branch here.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// 温度调节的触摸区域对应高亮其按钮图片
			View target;
			// The invisible temperature touch areas pass their highlight on to the visible button
			// images.
			if (v.getId() == R.id.ib_temp_add_) {
				target = view_oper_temperup;
			} else if (v.getId() == R.id.ib_temp_cut_) {
				target = view_oper_temperdown;
			} else {
				target = v;
			}
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				changeLight((ImageView)target, -50);
				break;
			case MotionEvent.ACTION_UP:
				((ImageView)target).setColorFilter(main_color);
				// Passes the touched view, not target, so the ib_temp_add_ and ib_temp_cut_ ids
				// reach the dispatcher.
				baseViewOnClickListerCallBack(v);
				break;
			default:
				break;	
			}
			return true;
		}
	};

	/**按键音效及点击分发*/
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);

		// Clicks are ignored until device state has been loaded.
		if (tmc_yl_info != null) {
			int id = v.getId();
			if (id == R.id.ib_air_plug_switch) {
				// The power sound is chosen from the state before the toggle: sound 3 when turning
				// on and sound 2 when turning off.
				if (!tmc_yl_info.onoff) {
					soundUtls.playSound(3);
				} else {
					soundUtls.playSound(2);
				}
			} else if (tmc_yl_info.onoff
					|| (id != R.id.ib_control_bar_auto
							&& id != R.id.ib_control_bar_cold
							&& id != R.id.ib_control_bar_weet
							&& id != R.id.ib_control_bar_hot && id != R.id.ib_control_bar_wind)) {
				soundUtls.playSound(1);
			}
			// The mode buttons are handled first; the chain below handles the remaining control
			// buttons.
			if (v.getId() == img_state_wind.getId()) {
				onClickLEDStateAuto(v);
			} else if (v.getId() == img_state_cold.getId()) {
				onClickLEDStateCold(v);
			} else if (v.getId() == img_state_heat.getId()) {
				onClickLEDStateWeet(v);
			}
			if (v.getId() == R.id.ib_temp_add_) {
				onClickTemperUp(v);
			} else if (v.getId() == R.id.ib_temp_cut_) {
				onClickTemperDown(v);
			} else if (v.getId() == R.id.ib_air_plug_switch) {
				onClickPower(v);
			} else if (v.getId() == R.id.ib_air_plug_model) {
				onClickMode(v);
			} else if (v.getId() == R.id.ib_air_plug_wind) {
				onClickGear(v);
			} else if (v.getId() == R.id.ib_air_plug_swing) {
				onClickWindTo(v);
			} else if (v.getId() == R.id.ib_air_plug_timer) {
				onClickSceneParams(v);
			}
		}
	}
	
	/**更改图片明亮度*/
	public void changeLight(ImageView imageview, int brightness) {
        // The 4×5 matrix keeps each channel and adds brightness to the red, green and blue
        // offsets; -50 darkens each of them by 50 out of 255, while alpha is unchanged.
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
                brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
        imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}
	
	
	public void onClickLEDStateAuto(View v)
	{
		if(tmc_yl_info != null && tmc_yl_info.onoff){
			setMode(0);
		}
	}
	
	public void onClickLEDStateCold(View v)
	{
		if(tmc_yl_info != null && tmc_yl_info.onoff){
			setMode(1);
		}
	}
	
	public void onClickLEDStateWeet(View v)
	{
		if(tmc_yl_info != null && tmc_yl_info.onoff){
			setMode(2);
		}
	}
	
	public void onClickTemperUp(View v)
	{
	       if(tmc_yl_info != null && tmc_yl_info.onoff)
	        {
	            // Stepping past a limit is clamped back: 30 steps to 31, which is stored as 30.
	            tmc_yl_info.temp++;
	            if(tmc_yl_info.temp > 30)
	                tmc_yl_info.temp = 30;
	            last_click_btn_type = LAST_CLICK_BTN_TYPE_TEMPER;
	            sendControlCmd();
	            refreshController();
	        }
	}
	
	public void onClickTemperDown(View v)
	{
	       if(tmc_yl_info != null && tmc_yl_info.onoff)
	        {
	            tmc_yl_info.temp--;
	            if(tmc_yl_info.temp < 10)
	                tmc_yl_info.temp = 10;
	            last_click_btn_type = LAST_CLICK_BTN_TYPE_TEMPER;
	            sendControlCmd();
	            refreshController();
	        }
	}
	
	public void onClickPower(View v)
	{
	       if(tmc_yl_info != null)
	        {
	            // Only the local flag is flipped here; the debounced send reads it later.
	            tmc_yl_info.onoff = !tmc_yl_info.onoff;
	            last_click_btn_type = LAST_CLICK_BTN_TYPE_POWER;
	            sendControlCmd();
	            refreshController();
	        }
	        else
	        {
	            CLib.showRSErro(getBaseContext(), dev.last_err);
	        }
	}
	
	
	/**切换模式*/
	public void onClickMode(View v)
	{
		int mode;
		if(tmc_yl_info != null && tmc_yl_info.onoff){
			// Modes cycle 0→1→2→0, and any mode of 2 or more wraps to 0.
			if(tmc_yl_info.work_mode < 2){
				mode = tmc_yl_info.work_mode + 1;
			}
			else{
				mode = 0;
			}
			setMode(mode);
		}
	}
	
	/**切换场景*/
	public void onClickWindTo(View v)
	{
		if(tmc_yl_info != null && tmc_yl_info.onoff){
			setScene();
		}
	}
	
	/**跳转场景参数设置界面*/
	public void onClickSceneParams(View v)
	{
		// Opens the scene parameter screen with the same handle; this does not depend on the
		// device being on.
		Intent intent = new Intent(this, TmcYLSetSceneParams.class);
		Bundle intentBundle = new Bundle();
        intentBundle.putInt("handle", handle);
        intent.putExtras(intentBundle);
        startActivity(intent);
	}
	
	/**切换风力*/
	public void onClickGear(View v)
	{
		if(tmc_yl_info != null && tmc_yl_info.onoff){
			setGear();
		}
	}

	
	private void stopSwingAnim()
	{
		// Stops the animation before setting the no-wind image so no later frame replaces it.
		cancelWindTimerThread();
		img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
	}
	
	
	
	private void clearOperImgFilter()
	{
		view_oper_temperup.clearColorFilter();
		view_oper_temperdown.clearColorFilter();
		view_oper_power.clearColorFilter();
		view_oper_mode.clearColorFilter();
		view_oper_wind.clearColorFilter();
		view_oper_scene.clearColorFilter();
		view_oper_set.clearColorFilter();
		view_thermometer.clearColorFilter();
	}
	
	private void clearLedModeImgFiler()
	{
		img_state_wind.clearColorFilter();
		img_state_cold.clearColorFilter();
		img_state_heat.clearColorFilter();
	}
	
	/**设置模式按钮图片*/
	public void setMod()
	{
		view_oper_mode.setColorFilter(main_color);
	    // Languages other than en and zh keep the image from the layout.
	    if (language.equals("en")) {
	    	view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
	    }
	    else if (language.equals("zh")){
	    	view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
	    }
	}
	
	/**显示待机状态*/
	public void setViewsStandby()
	{
		// Standby shows the power-down text without a unit and stops the wind animation.
		txt_v3_led_temper.setText(getString(R.string.v3_board_power_down));
		txt_v3_led_temper_sign.setVisibility(View.GONE);
		cancelWindTimerThread();
	}
	
	
	@Override
	protected void initSubView() {
		super.initSubView();
		txt_room_temper = (TextView) findViewById(R.id.tv_display_house_temp);
		llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1);
		img_led_wind = (ImageView) findViewById(R.id.img_led_auto_bg);
		img_led_cold = (ImageView) findViewById(R.id.img_led_cold_bg);
		img_led_heat = (ImageView) findViewById(R.id.img_led_sweet_bg);
		img_state_wind = (ImageButton) findViewById(R.id.ib_control_bar_auto);
		img_state_cold = (ImageButton) findViewById(R.id.ib_control_bar_cold);
		img_state_heat = (ImageButton) findViewById(R.id.ib_control_bar_weet);
		img_state_wind.setImageResource(R.drawable.air_plug_board_model_wind);
		img_state_cold.setImageResource(R.drawable.air_plug_board_model_cold);
		img_state_heat.setImageResource(R.drawable.air_plug_board_model_hot);
		txt_v3_led_temper = (TextView)findViewById(R.id.tv_disply_temp_num);
		txt_v3_led_temper_sign = (TextView) findViewById(R.id.tv_disply_temp_sign);
		txt_yl_scene = (TextView) findViewById(R.id.txt_yl_scene);
		img_v3_led_wind = (ImageView)findViewById(R.id.iv_disply_wind);
		
		// The button images and their touch areas are separate views; the touch listener goes on
		// the areas, while the images only change colour.
		view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);
		view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);
		view_oper_temperup_ = findViewById(R.id.ib_temp_add_);
		view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);
		view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);
		view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);
		view_oper_wind = (ImageButton) findViewById(R.id.ib_air_plug_wind);
		view_oper_scene = (ImageButton) findViewById(R.id.ib_air_plug_swing);
		view_oper_set = (ImageButton) findViewById(R.id.ib_air_plug_timer);
		view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);
		
        // The scene button image has an English version; every other language uses the default
        // image.
        if (language.equals("en")) 
        {
            view_oper_scene.setImageResource(R.drawable.control_scene_en);
        }
        else{
            view_oper_scene.setImageResource(R.drawable.control_scene);
        }
        
        view_oper_set.setImageResource(R.drawable.control_set);

		view_oper_power.setOnTouchListener(onTouchListener);
		view_oper_mode.setOnTouchListener(onTouchListener);
		view_oper_wind.setOnTouchListener(onTouchListener);
		view_oper_scene.setOnTouchListener(onTouchListener);
		view_oper_set.setOnTouchListener(onTouchListener);
        view_oper_temperup_.setOnTouchListener(onTouchListener);
        view_oper_temperdown_.setOnTouchListener(onTouchListener);
		
		// The mode buttons use the base click listener instead of onTouchListener, so they get no
		// press highlight.
		setSubViewOnClickListener(img_state_wind);
		setSubViewOnClickListener(img_state_cold);
		setSubViewOnClickListener(img_state_heat);
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	
	
	/**
	 * Runs on the main thread. For MSGWHAT_DEADTIME, arg1 0 to 5 picks one of six frames: low,
	 * low1, mid, mid1, high and then no wind. Any other what or arg1 sets resource 0, which
	 * removes the background.
	 */
	public Handler messageHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int resId;
			switch(msg.what)
			{
			case MSGWHAT_DEADTIME:
				switch(msg.arg1)
				{
				case 0:
					resId = R.drawable.v3_controller_led_wind_low;
					break;
				case 1:
					resId = R.drawable.v3_controller_led_wind_low1;
					break;
				case 2:
					resId = R.drawable.v3_controller_led_wind_mid;
					break;
				case 3:
					resId = R.drawable.v3_controller_led_wind_mid1;
					break;
				case 4:
					resId = R.drawable.v3_controller_led_wind_hi;
					break;
				case 5:
					resId = R.drawable.v3_controller_led_wind_no;
					break;
				default:
					resId = 0;
					break;
				}
				break;
			default:
				resId = 0;
				break;
			}
			img_v3_led_wind.setBackgroundResource(resId);
			return false;
		}
	});

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		// Sound and vibration flags are read again in onRestart, so changes made on other screens
		// take effect when the user returns.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
		
		disable_color = getResources().getColor(R.color.main_offline);
		setContentView(R.layout.page_control_tmc);
		
	    setTitleVisibility(true);
	    setStatusErrFullScreenEnabled(true);
	    setTitle(getString(DEV_NAME_RID));
		
		// The handle must arrive in the intent extras; it is read before initTitle, which looks up
		// the device by it.
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle", 0);
		
		// initFast must run before any click can call sendControlCmd, which posts fastRunable.
		initFast();
		initTitle();
		
		// Builds the list that setImgEnable needs before onResume first calls refreshDev.
		addAllView();
		
		setMod();
	}
	
	
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the thread and then drops its queued frames so no frame reaches the destroyed
		// screen.
		cancelWindTimerThread();
		messageHandler.removeCallbacksAndMessages(null);
		if (soundUtls != null) {
		    soundUtls.release();
		    soundUtls = null;
		}
		if(pageViews!=null)
		{
			pageViews.clear();
			pageViews = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the device each time the screen comes back, since its state may have changed
		// while it was hidden.
		refreshDev(false);
		checkStatus(0, handle, dev);
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	public void onclickMoreListener() {
		DevInfo fDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// Records the serial number as seen the first time the menu opens with an upgrade ready,
		// and restores the plain menu icon that initTitle replaced.
		if(fDev!=null&&fDev.isUpgradeRead()&&!DevUpgradeRunCheck.getInstance().findCheckedDev(fDev.sn))
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(fDev.sn);
			restoreMoreMenu();
		}
	}
	
	/**发送开关指令*/
	private void sendPowerCmd() {
		// A nonzero return is an error code, which is shown to the user; the shown state is not
		// rolled back.
		int ret = tmc_yl_info.YLCtrlOnoff(handle, tmc_yl_info.onoff);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	/**发送模式控制指令*/
	private void sendModeCmd() {
		int ret = tmc_yl_info.YLCtrlMode(handle, tmc_yl_info.work_mode);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	/**发送设置风力指令*/
	private void sendGearCmd() {
		// Gear, temperature and scene commands also send the current work_mode along with the
		// value.
		int ret = tmc_yl_info.YLCtrlGear(handle, tmc_yl_info.work_mode, tmc_yl_info.gear);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
	/**发送控制温度指令*/
	private void sendTemperCmd() {
		int ret = tmc_yl_info.YLCtrlTemp(handle, tmc_yl_info.work_mode, tmc_yl_info.temp);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
	}
	
    /**发送控制场景指令*/
    private void sendSceneCmd() {
        int ret = tmc_yl_info.YLCtrlScene(handle, tmc_yl_info.work_mode, tmc_yl_info.cur_scene);
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        }
    }
    
    /**
     * Debounces control commands: each click cancels the pending send and reschedules it 600 ms
     * later, so rapid taps collapse into one command. If a click of another type is still
     * pending, its command is sent at once before the new one is scheduled.
     */
    private void sendControlCmd(){
        handler.removeCallbacks(fastRunable);
        // Example: a temperature tap queues TEMPER. A gear tap 200 ms later finds TEMPER pending,
        // switches last_click_btn_type to TEMPER for the moment, runs fastRunable to send the
        // temperature now, restores GEAR, and then queues GEAR for 600 ms.
        if (pending_click_btn_type != 0 && pending_click_btn_type != last_click_btn_type) {
            int cur_type = last_click_btn_type;
            last_click_btn_type = pending_click_btn_type;
            fastRunable.run();
            last_click_btn_type = cur_type;
        }
        pending_click_btn_type = last_click_btn_type;
        handler.postDelayed(fastRunable,600);
    }
    
	public void showRebootDialog(final DevInfo temp_Dev)
	{
		
		// The dialog gets the device handle and the serial number as formatted for display.
		CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(this,
				temp_Dev.handle, MyUtils.formatSnShow(temp_Dev.sn));
		dialog.show();
	}
}
