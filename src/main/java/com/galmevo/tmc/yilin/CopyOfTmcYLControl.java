/*
 * Shows one air-conditioning controller, picked by the "handle" intent extra, and sends its
 * commands. refreshDev reads the device record into tmc_yl_info, and refreshController paints mode
 * lamps, temperature, wind and button tints from it; enterDevOfflineStat greys everything when the
 * device is missing or offline. Touches and clicks reach baseViewOnClickListerCallBack, whose
 * handlers call the YLCtrl* methods; each accepted command goes through controlClick, which holds
 * back refreshes until CLib replies arrive in CallbackHandler and onclickEvent counts them off.
 * Temperature taps are batched by one TempChangeThread countdown and delayed refreshes use
 * another, while a TimeOutThread animates the auto-wind icon through myMessageHandler.
 * initControlOpt and addAllView must run, as onCreate does, before any refresh or click.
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
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dialog.CustomProgressBarDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.SystemSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

//空调控制器
public class CopyOfTmcYLControl extends BaseActivity {
	/**连续点击间隔时间*/
	private static final int CLICK_TIME_SPACE = 5000;
	
	private static final int REFRESH_UI_SPACE = 100;
	/**力度较大的刷新间隔时间*/
	private static final int REFRESH_UI_CUSTOMTIME_SPACE = 100;
	
	/**
	 * Message codes for myMessageHandler. MSGWHAT_DEADTIME carries a wind animation frame in arg1,
	 * MSGWHAT_CDT sends the batched temperature, and MSGWHAT_REFRESH_TIMEOUT runs a deferred
	 * refreshDev(false). Background threads use them to get work onto the handler's thread.
	 */
	private static final int MSGWHAT_DEADTIME = 0x100;
	private static final int MSGWHAT_CDT = 0x200;
	private static final int MSGWHAT_REFRESH_TIMEOUT = 0x300;
	
	/**
	 * Number of temperature taps in one countdown window that are sent at once. Later taps only
	 * move the displayed value and are sent together as one command when tctread's countdown ends.
	 */
	private static final int CLICK_EFFECT_TIME = 2;
	
	/**
	 * Count of pending commands at which controlClick shows the progress dialog, for example on
	 * the eighth command sent without an OK or FAILED reply.
	 */
	private static final int MAX_HANDLING_MSG = 8;
	
	private ImageView view_thermometer;    //温度的
	private ImageView img_led_wind; //自动模式指示灯
	private ImageView img_led_cold; //制冷模式指示灯
	private ImageView img_led_heat; //制热模式指示灯
	
	private ImageButton img_state_wind;     //自动模式选择开关
	private ImageButton img_state_cold; //制冷模式选择开关
	private ImageButton img_state_heat; //制热模式选择开关

	private ImageView img_v3_led_wind; //风向
	private TextView txt_v3_led_temper;//v3   led 显示温度
	private TextView txt_v3_led_temper_sign;//v3   led 显示单位
	private TextView txt_room_temper;//房间温度
	private TextView txt_yl_scene; //场景
	
	private ImageButton view_oper_temperdown; //设温-
	private ImageButton view_oper_temperup; //设温+
	private ImageButton view_oper_power; //电源
	private ImageButton view_oper_set;//预设
	private ImageButton view_oper_scene; //场景
	private ImageButton view_oper_wind; //风向
	private ImageButton view_oper_mode; //模式
	private View view_oper_temperup_; //设温+ 
	private View view_oper_temperdown_; //设温-

	/**
	 * Mode button selected by the last setLEDLine1 call, so the next call can deselect it before
	 * marking the new mode.
	 */
	private View currentModeView=null; //当前模式
	
	private LinearLayout llDisplayBoard;

	private Timer mTimer = null;
	private Handler postHandler;
	private Runnable clickTimeOutRunnable;
	private Runnable refreshRunnable;
	/**
	 * True for CLICK_TIME_SPACE ms after each accepted command; refreshDev(true) uses it to
	 * postpone refreshes caused by device info changes during that window.
	 */
	private boolean clickOptEnabled;
	
	private TmcYLInfo tmc_yl_info;
	
	private ArrayList<View> pageViews; //所有界面对象
	
	private DevInfo dev;
	private SoundUtls soundUtls;
	private CustomProgressBarDialog cpBarDialog;
	private Runnable tempChangeRunable;
	private TempChangeThread postRefreshThread;
	/**
	 * Device handle from the "handle" extra, 0 when absent; CallbackHandler compares it with the
	 * handle carried by login events.
	 */
	private int handle = 0;
	private Bundle Extras;
	/**
	 * Commands sent but not yet answered: controlClick adds one, onclickEvent removes one and
	 * floors the count at zero, and cleanClickControl resets it.
	 */
	private int controlCounter = 0;
	private TempChangeThread tctread;
	/**
	 * Tap handlers keep it within 10..30 or put it back to 0xff, and startChangeTemp resets it to
	 * 0xff after sending.
	 */
	private int changeTemp = 0xff;//当前调节的温度（0xff：代表没有在调节温度）
	private int clickTempCounter = 0; //温度调节计数
	/**
	 * True from the first temperature tap until tctread's task ends; refreshDev does nothing while
	 * it is set.
	 */
	private boolean isAdjusting = false; //是否在调节温度
	private boolean switchBtnDown = false; //电源是否按下
	private boolean switchCLickRefresh = false;//点击关闭电源刷新
	/**
	 * When false, refreshDev returns at once; controlClick clears it, and onclickEvent or
	 * cleanClickControl set it again.
	 */
	private boolean refreshOptEnabled = true;//是否允许刷新
	/**
	 * Loaded from R.color.main_offline in onCreate and used to tint anything unavailable.
	 */
	private int disable_color; //禁止状态填充色
	
	//准备显示风的自动效果
	private TimeOutThread timerthead;
	
	//所有空调控制器中的厂家名字
	private static final int DEV_NAME_RID = R.string.dev_name_replaceto_tmc_yilin;
	//记录空调控制器所用的类别
	private static final int SETTINGS_DEV_TYPE = 5;
	
	//按钮触摸事件监听
 	public View.OnTouchListener onTouchListener=new View.OnTouchListener() {
		// A press darkens the button by 50 per colour channel; the release restores main_color and
		// dispatches the view as a click. Returning true consumes every event, so these views get
		// no regular click callback and ACTION_UP is their only trigger.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//按钮点击效果
			int valume = -50;
			View view=v;
			// The enlarged touch areas ib_temp_add_ and ib_temp_cut_ receive the touch, but the
			// visible plus and minus buttons take the tint.
			if(v.getId()==R.id.ib_temp_add_){
				view=view_oper_temperup;
			}else if(v.getId()==R.id.ib_temp_cut_){
				view=view_oper_temperdown;
			}
			switch (event.getAction()) {
			 case MotionEvent.ACTION_DOWN:
				 changeLight((ImageView)view, valume);
				break;

			 case MotionEvent.ACTION_UP:
				   ((ImageView)view).setColorFilter(main_color);
				   baseViewOnClickListerCallBack(v);
					break;
			}
			return true;
		}
	};
	
	//清除点击标志
	private void cleanClickControl(){
		// Resets all command bookkeeping, so commands sent before a login change on this device no
		// longer block refreshes or keep the progress dialog up.
		refreshOptEnabled = true;
		controlCounter = 0;
		switchBtnDown = false;
		dismissProcessBarDialog();
		postHandler.removeCallbacks(clickTimeOutRunnable);
		clickOptEnabled = false;
	}
	//清除模式背景
	private void clearLedModeImgFiler(){
		img_state_wind.clearColorFilter();
		img_state_cold.clearColorFilter();
		img_state_heat.clearColorFilter();
	}
	//清除功能背景
	private void clearOperImgFilter(){
		view_oper_temperup.clearColorFilter();
		view_oper_temperdown.clearColorFilter();
		view_oper_power.clearColorFilter();
		view_oper_mode.clearColorFilter();
		view_oper_wind.clearColorFilter();
		view_oper_scene.clearColorFilter();
		view_oper_set.clearColorFilter();
		
		// The thermometer image is reset along with the buttons because setOperImgFilter tints it
		// together with them.
		view_thermometer.clearColorFilter();
		
	}
	
	
	//进入设备下线状态处理
	private void enterDevOfflineStat(){
		// Stops the wind animation, disables every view in pageViews and tints lamps and buttons
		// with disable_color. setLEDLine1 still marks the last known mode when tmc_yl_info is set.
		stopSwingAnim();
		setImgEnable(false);
		setLEDLine1(disable_color);
		setOperImgFilter(false,disable_color);
	}
	
	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	private void dismissProcessBarDialog()
	{
		if (cpBarDialog != null && cpBarDialog.isShowing()) {
			cpBarDialog.dismiss();
		}
	}

	/**
	 * Builds, once, the list of views that setImgEnable switches together, so it must be filled
	 * before the first refresh. The power button is not in it, so it stays clickable while the
	 * other controls are disabled.
	 */
	public void addAllView() {
		if (pageViews == null) {
			pageViews = new ArrayList<View>(16);

			pageViews.add(llDisplayBoard);

			pageViews.add(img_state_cold); //制冷模式选择开关

			pageViews.add(img_state_wind); //自动模式选择开关

			pageViews.add(img_state_heat); //制热模式选择开关

			pageViews.add(view_oper_mode); //模式
			pageViews.add(view_oper_temperdown); //设温-
			pageViews.add(view_oper_temperup); //设温+
			pageViews.add(view_oper_wind); //风向
			pageViews.add(view_oper_scene); //场景
			
			pageViews.add(view_thermometer); //温度表
			
			pageViews.add(view_oper_set); //预设
			pageViews.add(view_oper_temperdown_); //设温-
			pageViews.add(view_oper_temperup_); //设温+
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(tmc_yl_info == null){
			return;
		}

		// 播放对应的声音
		int i = v.getId();
		// Power plays sound 3 when the device is off, that is when it is about to be turned on,
		// and sound 2 when it is on. Other views play sound 1, except the mode-switch ids while
		// the device is off, which stay silent.
		if (i == R.id.ib_air_plug_switch) {
			if (tmc_yl_info.onoff == false) {
				soundUtls.playSound(3);
			} else {
				soundUtls.playSound(2);
			}
		} else if (tmc_yl_info.onoff == true
				|| ((i != R.id.ib_control_bar_auto) && (i != R.id.ib_control_bar_cold)
						&& (i != R.id.ib_control_bar_weet) && (i != R.id.ib_control_bar_hot) && (i != R.id.ib_control_bar_wind))) {
			soundUtls.playSound(1);
		}

		// Temperature is dispatched only for the enlarged areas ib_temp_add_ and ib_temp_cut_. The
		// heat lamp button calls onClickLEDStateWeet, which selects mode 2.
		if (v.getId() == img_state_wind.getId()) {
			onClickLEDStateAuto(v);
		} else if (v.getId() == img_state_cold.getId()) {
			onClickLEDStateCold(v);
		} else if (v.getId() == img_state_heat.getId()) {
			onClickLEDStateWeet(v);
		} else if (v.getId() == R.id.ib_temp_add_) {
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
		} else if(v.getId()==R.id.ib_air_plug_timer){
			onClickSceneParams(v);
		}
	}

	/**
	 * The 4x5 matrix keeps each channel and adds brightness to the red, green and blue offsets,
	 * leaving alpha untouched. With -50 a channel of 200 becomes 150, and values below 50 clip to
	 * 0.
	 */
	public void changeLight(ImageView imageView, int brightness) {
		ColorMatrix cMatrix = new ColorMatrix();

		cMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1,
				0 }); // 改变亮度

		imageView.setColorFilter(new ColorMatrixColorFilter(cMatrix));
	}

	@Override
	public void CallbackHandler(int nType, int handle, int nParam)
	{
		super.CallbackHandler(nType, handle, nParam);
		Log.Activity.d("---callback---handle："+this.handle+"--event-obj_handle："+handle+"-->controller event: "+nType);
		// Login events refresh the device reference, but clear command state only when the event's
		// handle equals this screen's handle. UE_INFO_MODIFY refreshes with fromControl true, so
		// it can be postponed while commands are pending. OK and FAILED replies each count one
		// command off, and SAE_AIR_CTRL_NOT_MATCH opens SmartSocketEditInfoActivity for the
		// reporting handle.
		switch (nType)
		{
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			this.refreshData();
			if(this.handle==handle){
				cleanClickControl();
			}
			this.checkStatus(nType, handle, this.dev);
			break;
		case CLib.UE_INFO_MODIFY:
			refreshDev(true);
			this.checkStatus(nType, handle, this.dev);
			break;
		case CLib.UE_ENV_MON_MODIFY:
			this.setAttribute();
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			onclickEvent();
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.v3_board_control_unsuccessfully));
			break;
		case CLib.SAE_COMMON_CTRL_OK:
			onclickEvent();
			break;
		case CLib.SAE_AIR_CTRL_NOT_MATCH:
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", handle);
			intent.putExtra("isFromControlerBar", true);
			this.startActivity(intent);
			AlertToast.showAlertCenter(getBaseContext(),
					getString(R.string.v3_board_unmatch));
			break;
		default:
			break;
		}
	}

	
	/**
	 * Created during field setup, so it runs on the activity's main thread. The wind animation
	 * thread and both countdown tasks send messages here so that views are touched and commands
	 * are sent on that thread.
	 */
	private Handler myMessageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSGWHAT_DEADTIME: //
				// arg1 values 0..5 select one frame of the cycle low, low1, mid, mid1, hi, no; any
				// other value leaves the icon unchanged.
				switch (msg.arg1) {
				case 0:
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
					break;
				case 1:
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low1);
					break;
				case 2:
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
					break;
				case 3:
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid1);
					break;
				case 4:
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
					break;
				case 5:
					img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
				default:
					break;
				}
				break;
			case MSGWHAT_CDT:
				startChangeTemp();
				break;
			case MSGWHAT_REFRESH_TIMEOUT:
				refreshDev(false);
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void initSubView() {
		super.initSubView();
		
		txt_room_temper = (TextView) findViewById(R.id.tv_display_house_temp);//房间温度

		llDisplayBoard = (LinearLayout) findViewById(R.id.rl_control_container1); //显示区域
		
		img_led_wind = (ImageView) findViewById(R.id.img_led_auto_bg); 	//自动模式状态灯
		img_led_cold = (ImageView) findViewById(R.id.img_led_cold_bg);	//制冷模式状态灯
		img_led_heat = (ImageView) findViewById(R.id.img_led_sweet_bg);	//制热模式状态灯
		
		img_state_wind = (ImageButton) findViewById(R.id.ib_control_bar_auto); 	//自动模式选择开关
		img_state_cold = (ImageButton) findViewById(R.id.ib_control_bar_cold);	//制冷模式选择开关
		img_state_heat = (ImageButton) findViewById(R.id.ib_control_bar_weet);	//制热模式选择开关
		
		img_state_wind.setImageResource(R.drawable.air_plug_board_model_wind);	//自动
		img_state_cold.setImageResource(R.drawable.air_plug_board_model_cold);	//制冷
		img_state_heat.setImageResource(R.drawable.air_plug_board_model_hot);	//制热
		
		txt_v3_led_temper = (TextView) findViewById(R.id.tv_disply_temp_num);	//v3 自动模式 led 显示温度
		txt_v3_led_temper_sign = (TextView) findViewById(R.id.tv_disply_temp_sign);//v3 自动模式 led 显示单位
		txt_yl_scene = (TextView) findViewById(R.id.txt_yl_scene);	
		img_v3_led_wind = (ImageView) findViewById(R.id.iv_disply_wind);		//风向
		view_oper_temperup = (ImageButton) findViewById(R.id.ib_temp_add);		//温度加号
		view_oper_temperdown = (ImageButton) findViewById(R.id.ib_temp_cut);	//温度减号
		view_oper_temperup_ = findViewById(R.id.ib_temp_add_);			//温度加号背后扩大响应面积
		view_oper_temperdown_ = findViewById(R.id.ib_temp_cut_);			//温度减号背后扩大响应面积
		view_oper_power = (ImageButton) findViewById(R.id.ib_air_plug_switch);	//电源开关
		view_oper_mode = (ImageButton) findViewById(R.id.ib_air_plug_model);	//模式按钮
		view_oper_wind = (ImageButton) findViewById(R.id.ib_air_plug_wind);		//风向按钮
		view_oper_scene = (ImageButton) findViewById(R.id.ib_air_plug_swing);		//场景按钮
		view_oper_set = (ImageButton) findViewById(R.id.ib_air_plug_timer);		//预设按钮
		view_thermometer = (ImageView) findViewById(R.id.iv_temp_thermometer);	//温度表		

		// language is set outside this class; "en" picks the English scene image and any other
		// value picks the default one.
		if(language.equals("en")){ //场景按钮
			view_oper_scene.setImageResource(R.drawable.control_scene_en);
		}else{
			view_oper_scene.setImageResource(R.drawable.control_scene);
		}
		view_oper_set.setImageResource(R.drawable.control_set);

		//为部分按钮添加  触摸效果
		view_oper_power.setOnTouchListener(onTouchListener);
		// Power, mode, wind, scene, set and the two enlarged temperature areas act through
		// onTouchListener. The three mode lamp buttons use the base class click listener instead.
		view_oper_mode.setOnTouchListener(onTouchListener);
		view_oper_wind.setOnTouchListener(onTouchListener);
		view_oper_scene.setOnTouchListener(onTouchListener);
		view_oper_set.setOnTouchListener(onTouchListener);
		view_oper_temperup_.setOnTouchListener(onTouchListener);
		view_oper_temperdown_.setOnTouchListener(onTouchListener);
		
		setSubViewOnClickListener(img_state_wind);
		setSubViewOnClickListener(img_state_cold);
		setSubViewOnClickListener(img_state_heat);
		
		// Tapping the error status view closes the screen.
		setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}

	private void initTitle() {
		List<MoreMenuData> menuLst = new ArrayList<MoreMenuData>();
		// The menu is built once from onCreate, so the reboot entry reflects whether the offline
		// banner was visible at that moment. refreshData runs first so that dev and the title are
		// current.
		refreshData();
		boolean isOnline = false;
		if (view_dev_offline.getVisibility() != View.VISIBLE) {
			isOnline = true;
		}
		
		menuLst.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		
		// 离线提示未显示时，显示重启设备按钮
		if (isOnline) {
			menuLst.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.dev_reroot)));
		}

		menuLst.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

		// Choices are matched by their displayed label text, so every label must differ from the
		// others.
		setMoreMenu(true, menuLst, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence value) {
				if (value.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(CopyOfTmcYLControl.this, handle);
				}
				// 系统设置
				else if (value.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent(getApplicationContext(), SystemSettingsActivity.class);
					intent.putExtra("handle", handle);
					intent.putExtra("set_type", SETTINGS_DEV_TYPE);
					startActivity(intent);
				}
				// 重启设备
				else if (value.equals(getString(R.string.dev_reroot))) {
					// Reboot checks dev again because the device may have gone offline since the
					// menu was built.
					if (dev == null || !dev.is_online) {
						AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					} else {
						showRebootDialog(dev);
					}

				}
				// 跳转到设备绑定界面
				else if (value.equals(getString(R.string.v3_list_back_title))) {
					showBindTip = true;
					finish();
				}
			}
		});
	}
	
	//显示处理等待框
	private void showProcessBarDialog(){
		// Created lazily and then reused. The back key can cancel it, but a touch outside cannot.
		if (cpBarDialog == null) {
			cpBarDialog = new CustomProgressBarDialog(this);
			cpBarDialog.setCancelable(true);
			cpBarDialog.setCanceledOnTouchOutside(false);
		}
		if (!cpBarDialog.isShowing()) {
			cpBarDialog.show();
		}
	}
	
	//隐藏图标背景
	private void invisbleLedbg() {
		img_led_wind.setVisibility(View.INVISIBLE);
		img_led_cold.setVisibility(View.INVISIBLE);
		img_led_heat.setVisibility(View.INVISIBLE);

	}

	private void controlClick() {
		// Restarts the CLICK_TIME_SPACE window: a pending timeout is removed before the new one is
		// posted, so only the latest click counts. After that, refreshes are blocked and the
		// command is counted, and the dialog appears once 8 commands are pending.
		if(clickOptEnabled){
			postHandler.removeCallbacks(clickTimeOutRunnable);
		}
		postHandler.postDelayed(clickTimeOutRunnable, CLICK_TIME_SPACE);
		clickOptEnabled = true;
		refreshOptEnabled = false;
		controlCounter++;
		if(controlCounter>=MAX_HANDLING_MSG){
			showProcessBarDialog();
		}
		AppTimerManager.refreshInTimeSpace();
	}
	
	private void onclickEvent(){
		// When the last pending reply arrives, refreshes are allowed again and the dialog closes.
		// Extra replies cannot drive the counter below zero because it is set back to 0.
		controlCounter--;
		if(controlCounter<=0){
			if(switchBtnDown){
				switchCLickRefresh = true;
			}
			switchBtnDown = false;
			refreshOptEnabled = true;
			dismissProcessBarDialog();
			controlCounter = 0;
		}
	}

	public void onClickGear(View v) {
		// Each of these handlers does nothing until device info is loaded and the device reports
		// power on.
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		setGear();
	}

	public void onClickLEDStateAuto(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}

		setMode(0);
	}

	public void onClickLEDStateCold(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		setMode(1);
	}

	public void onClickLEDStateWeet(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		setMode(2);
	}

	public void onClickMode(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		// Cycles modes 0 -> 1 -> 2 -> 0; any value of 2 or more wraps to 0.
		int newMode = tmc_yl_info.work_mode;
		if (newMode < 2) {
			newMode += 1;
		} else {
			newMode = 0;
		}
		setMode(newMode);
	}

	public void onClickPower(View v) {
		if (tmc_yl_info == null) {
			// Without device info, the last error stored on dev is shown instead of sending a
			// command.
			CLib.showRSErro(getBaseContext(), dev.last_err);
			return;
		}
		// Requests the opposite of the last reported power state.
		int ret_code = tmc_yl_info.YLCtrlOnoff(handle, !tmc_yl_info.onoff);
		if (ret_code != 0) {
			CLib.showRSErro(getBaseContext(), ret_code);
		}else{
			controlClick();
			// A second power press before the first reply raises the counter to 2 and shows the
			// progress dialog at once.
			if(controlCounter > 1){
				showProcessBarDialog();
			}
		}

	}

	public void onClickSceneParams(View v){
		// Opens the scene parameter settings for this handle. Unlike the other handlers, it does
		// not require the device to be on.
		Intent intent=new Intent(this,TmcYLSetSceneParams.class);
		Bundle bundle=new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void onClickTemperDown(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		// The first tap starts from the device's set temperature, and later taps in a batch step
		// from the pending value. Because startChangeTemp resets changeTemp to 0xff and stores the
		// sent value in tmc_yl_info.temp, taps 1 and 2 each step from the last value sent.
		if(changeTemp == 0xff){
			changeTemp = tmc_yl_info.temp-1;
		}else{
			changeTemp--;
		}
		// Below 10, the pending value is held at 10 while a countdown runs; otherwise the tap is
		// dropped. For example, with 10 pending a tap gives 9, which is reset to 10 and not
		// counted.
		if (changeTemp < 10) {
			if(tctread.isRunning()){
				changeTemp = 10;
			}else{
				changeTemp = 0xff;
			}
			return;
		}
		// Each tap restarts a 600-tick countdown. Starting from 24, tap 1 sends 23 and tap 2 sends
		// 22, while taps 3 and 4 only show 21 and 20. When the countdown ends, tempChangeRunable
		// sees a counter of 4 > 2 and sends 20.
		clickTempCounter++;
		isAdjusting = true;
		setDisplayTemp();
		tctread.setRemain(600);
		if(clickTempCounter <= CLICK_EFFECT_TIME){
			startChangeTemp();
		}
	}

	public void onClickTemperUp(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		// Mirrors onClickTemperDown with an upper limit of 30.
		if(changeTemp == 0xff){
			changeTemp = tmc_yl_info.temp+1;
		}else{
			changeTemp++;
		}
		if (changeTemp > 30) {
			if(tctread.isRunning()){
				changeTemp = 30;
			}else{
				changeTemp = 0xff;
			}
			return;
		}
		clickTempCounter++;
		isAdjusting = true;
		setDisplayTemp();
		tctread.setRemain(600);
		if(clickTempCounter <= CLICK_EFFECT_TIME){
			startChangeTemp();
		}
	}
	
	public void onClickWindTo(View v) {
		if ((tmc_yl_info == null) || (tmc_yl_info.onoff == false)) {
			return;
		}
		setScene();
	}

	//Activity初始化
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(this.getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		disable_color = getResources().getColor(R.color.main_offline);
		setContentView(R.layout.page_control_tmc); //设置layout
		setTitleVisibility(true); //显示title
		setStatusErrFullScreenEnabled(true); //设置状态错误时是否全屏显示
		setTitle(getString(DEV_NAME_RID));
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle", 0);

		// initControlOpt runs first because refreshDev, reached from onResume and from callbacks,
		// uses postHandler and the countdown helpers. addAllView must come before the first
		// refresh, which needs pageViews.
		initControlOpt();
		initTitle();
		addAllView();
		setMod();
	}
	
	/**controller operation init */
	private void initControlOpt(){
		// postHandler runs the click timeout on this thread; clickTimeOutRunnable ends the
		// CLICK_TIME_SPACE window.
		postHandler = new Handler();
		clickTimeOutRunnable = new Runnable() {
			
			@Override
			public void run() {
				clickOptEnabled = false;
			}
		};
		tempChangeRunable = new Runnable() {
			
			@Override
			public void run() {
				// Runs on tctread's worker thread when the countdown ends, so it only sends
				// MSGWHAT_CDT. The batch is sent only if more than CLICK_EFFECT_TIME taps
				// happened, since the earlier taps were already sent. It then ends the adjusting
				// state so that refreshDev may repaint.
				if(clickTempCounter > CLICK_EFFECT_TIME){
					myMessageHandler.sendEmptyMessage(MSGWHAT_CDT);
				}
				isAdjusting = false;
				clickTempCounter = 0;
			}
		};
		refreshRunnable = new Runnable() {
			
			@Override
			public void run() {
				myMessageHandler.sendEmptyMessage(MSGWHAT_REFRESH_TIMEOUT);
			}
		};
		// postRefreshThread delays refreshDev(false) through MSGWHAT_REFRESH_TIMEOUT, and tctread
		// batches temperature taps.
		postRefreshThread = new TempChangeThread();
		postRefreshThread.setTask(refreshRunnable);
		tctread = new TempChangeThread();
		tctread.setTask(tempChangeRunable);
		clickOptEnabled = false;
	}
	
	private void startChangeTemp(){
		// Skips values outside 10..30, including the 0xff "no change" marker.
		if((changeTemp < 10)||(changeTemp > 30)){
			return;
		}
		// The temperature is sent together with the current work mode.
		int ret = tmc_yl_info.YLCtrlTemp(handle, tmc_yl_info.work_mode, changeTemp);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}else{
			controlClick();
		}
		// The value is stored locally and changeTemp is cleared, so the next tap steps from the
		// value just sent.
		tmc_yl_info.temp = changeTemp;
		changeTemp = 0xff;
	}
	
	//显示正在调节的温度（限制在10~30之间）
	private void setDisplayTemp() {
		// The shown value is clamped to 10..30, so a pending value of 9 shows as 10.
		if (changeTemp < 10) {
			txt_v3_led_temper.setText("" + MyUtils.getDisplayTemp(this, 10));
		} else if (changeTemp > 30) {
			txt_v3_led_temper.setText("" + MyUtils.getDisplayTemp(this, 30));
		} else {
			txt_v3_led_temper.setText("" + MyUtils.getDisplayTemp(this, changeTemp));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the wind thread and drops frames still queued, then releases sound and the view
		// list. The frames are removed after the join, so no new frame can arrive afterwards.
		cancelWindTimerThread();
		myMessageHandler.removeMessages(MSGWHAT_DEADTIME);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if(soundUtls != null) {
			soundUtls.release();
			soundUtls = null;
		}
		
		if(pageViews != null){
			pageViews.clear();
			pageViews=null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the progress dialog whenever the screen leaves the foreground.
		dismissProcessBarDialog();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reapplies the stored sound and vibration settings each time the screen restarts.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// fromControl is false, so the refresh is not postponed, though it still returns early
		// while a temperature batch or a command is pending.
		refreshDev(false);
		checkStatus(0, this.handle, this.dev);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void refreshData() {
		// isPhoneUser selects a direct device lookup. Otherwise the master device of the user with
		// this handle is used, and if no user is found, dev keeps its previous value.
		if (this.isPhoneUser) {
			this.dev = CLib.DevLookup(this.handle);
		} else {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(this.handle);
			if (u != null) {
				this.dev = u.getMasterDeviceInfo();
			}

		}
		if (dev != null) {
			this.setTitle(dev.getShowNickorName()+"-"+getString(R.string.v3_tab_control));
		}
	}
	
	/**
	 * 刷新数据
	 * @param fromControl 是否来自控制刷新
	 */
	private void refreshDev(boolean fromControl){
		// Nothing is repainted while taps are being batched or commands await replies, so device
		// reports do not overwrite values the user just set.
		if(isAdjusting||(!refreshOptEnabled)){//点击执行空间内
			return;
		}
		// Within a click window that also passes AppTimerManager's 100 ms check, the refresh is
		// handed to postRefreshThread. After 100 ticks (0 when switchCLickRefresh is set),
		// refreshRunnable sends MSGWHAT_REFRESH_TIMEOUT, which calls refreshDev(false).
		if(fromControl&&clickOptEnabled){
			if(AppTimerManager.inTimeSpace(REFRESH_UI_CUSTOMTIME_SPACE)){
				int ms = switchCLickRefresh?0:REFRESH_UI_CUSTOMTIME_SPACE;
				postRefreshThread.setRemain(ms);
				return;
			}
		}
		refreshData();
		// tmc_yl_info keeps its previous object when the record has no com_udp_info.
		if (dev != null && dev.com_udp_info != null) {
			this.tmc_yl_info = (TmcYLInfo) dev.com_udp_info.device_info;
		}
		// An online device with info gets a full repaint; anything else gets the offline look.
		if (dev != null && dev.is_online == true && tmc_yl_info != null) {
			refreshController();
		} else {
			enterDevOfflineStat();
		}
	}
	
	private void refreshController(){
		setAttribute();
		// setImgEnable(true) re-enables everything first, so setViewAccordingToMode can then
		// disable the buttons at the temperature limits. setLEDLine2 writes the temperature before
		// setViewAccordingToMode may replace it with the fan label.
		if(tmc_yl_info.onoff){
			view_oper_power.setSelected(true);
			setImgEnable(true);
			setLEDLine1(main_color);
			setLEDLine2();
			setLEDLine3();
			setViewAccordingToMode();
			setOperImgFilter(true,main_color);
		}else{
			// Standby shows the power-down text, greys all controls but power, and tints power
			// with main_power_off through setOperImgFilter.
			setWind();
			setLEDLine1(disable_color);
			view_oper_power.setSelected(false);
			setViewsStandby();
			setImgEnable(false);
			clearOperImgFilter();
			setOperImgFilter(true,disable_color);
		}
	}
	
	//设置风速显示
	private void setWind() {
			// Gear 0 runs the animated auto-wind icon. Gears 1-3 and any other value show fixed
			// images, each stopping the animation first.
			switch (tmc_yl_info.gear) {
			case 0:
				showLedAutoWind();
				break;
			case 1:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_low);
				break;
			case 2:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_mid);
				break;
			case 3:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_hi);
				break;
			default:
				cancelWindTimerThread();
				img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);

				break;
			}
	}

	private void showLedAutoWind(){
		// Keeps at most one animation thread: a new one starts only after cancelWindTimerThread
		// has cleared the previous one.
		if (timerthead == null) {
			timerthead = new TimeOutThread();
			timerthead.start();
		}
	}

	private void setSleep() {

	}

	//设置界面属性（当前房间温度、运行状态）
	private void setAttribute() {
		// The scene label is shown only outside mode 0. This method is also called alone on
		// environment updates, to refresh the room temperature without a full repaint.
		if (tmc_yl_info != null) {
			if(tmc_yl_info.work_mode != 0){
				txt_yl_scene.setText(TmcYLInfo.setSceneDesp(this, tmc_yl_info.cur_scene));
				txt_yl_scene.setVisibility(View.VISIBLE);
			}else{
				txt_yl_scene.setVisibility(View.GONE);
			}
			txt_room_temper.setText(MyUtils.getDisplayTemp(this, tmc_yl_info.room_temp)+ MyUtils.getTempUintString(this));
		}
	}
	
	//设置led等第一行的状态（模式）
	private void setLEDLine1(int color) {

		// setViewsStandby first writes the standby text and stops the animation, and the on path
		// later overwrites the text. Work modes 0, 1 and 2 select, tint and light the matching
		// button; any other value leaves none selected.
		setViewsStandby();
		if(tmc_yl_info!=null){

			if(currentModeView!=null){
				currentModeView.setEnabled(true);
				currentModeView.setSelected(false);
			}
			clearLedModeImgFiler();
			invisbleLedbg();

			switch (tmc_yl_info.work_mode) {

			case 0://自动
				img_state_wind.setSelected(true);
				img_state_wind.setColorFilter(color);
				img_led_wind.setVisibility(View.VISIBLE);
				currentModeView=img_state_wind;
				break;

			case 1://制冷
				img_state_cold.setSelected(true);
				img_state_cold.setColorFilter(color);
				img_led_cold.setVisibility(View.VISIBLE);
				currentModeView=img_state_cold;
				break;

			case 2://制热
				img_state_heat.setSelected(true);
				img_state_heat.setColorFilter(color);
				img_led_heat.setVisibility(View.VISIBLE);
				currentModeView=img_state_heat;
				break;

			default:
				if(currentModeView!=null){
					currentModeView.setSelected(false);
				}
				break;
			}
		}
	}
	
	//不同模式led 灯第二行内容（温度、单位、风向）
	private void setLEDLine2() {
		// Writes the temperature and unit for the LED display, then the wind icon.
		txt_v3_led_temper.setText(""+MyUtils.getDisplayTemp(this, tmc_yl_info.temp));
		txt_v3_led_temper_sign.setText(MyUtils.getTempUintString(this));
		txt_v3_led_temper_sign.setVisibility(View.VISIBLE);
		setWind();
	}

	//设置led 灯第三行状态
	private void setLEDLine3() {
		setSleep();
		setWind();
	}

	//设置空调工作模式
	private void setMode(int mod) {
		// On success, the mode is stored locally and the screen is repainted at once, without
		// waiting for the device's report.
		int ret = tmc_yl_info.YLCtrlMode(handle, mod);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}
		if(ret == 0){
			tmc_yl_info.work_mode = mod;
			controlClick();
			refreshController();
		}
	}
	
	//设置风速档位
    private void setGear(){
    	// The next gear wraps according to mode. In modes 1 and 2, 3 goes to 0 (auto). In other
    	// modes 3 goes to 1, so cycling in mode 0 never reaches auto: 1 -> 2 -> 3 -> 1.
    	int gear = (tmc_yl_info.gear+1);
    	if(tmc_yl_info.work_mode == 1 || tmc_yl_info.work_mode == 2){
	       	if(gear < 4){
	    		
	    	}else{
	    		gear = 0;
	    	}
    	}else{
	       	if(gear < 4){
	    		
	    	}else{
	    		gear = 1;
	    	}
    	}
       // Sent with the current mode; the gear is stored and the screen repainted only on success.
       int ret = tmc_yl_info.YLCtrlGear(handle, tmc_yl_info.work_mode, gear);
       if (ret != 0) {
           CLib.showRSErro(getBaseContext(),ret);
       }else{
    	   	controlClick();
     		tmc_yl_info.gear=gear;
     		refreshController();
       }
    }
    
    //切换场景
    private void setScene() {
    	// The next scene is cur_scene+1 when that lies in 2..5, else 2: 2 -> 3, 4 -> 5, 5 -> 2,
    	// and 0 or 1 -> 2.
    	int mod = 2;
    	if(tmc_yl_info.cur_scene+1 > 5 || (tmc_yl_info.cur_scene+1) <= 1){
    		
    	}else{
    		mod = tmc_yl_info.cur_scene+1;
    	}
    	int ret = tmc_yl_info.YLCtrlScene(handle, tmc_yl_info.work_mode ,mod);
		if (ret != 0) {
			CLib.showRSErro(getBaseContext(), ret);
		}else{
			controlClick();
			tmc_yl_info.cur_scene = mod;
			refreshController();
		}

	}

	/**根据不同的模式设置主界面下方按钮的显示*/
	private void setViewAccordingToMode() {
		// Mode 0 shows the fan label instead of the temperature and disables scene and set, then
		// falls through to the shared code that hides the unit and disables the temperature
		// controls. Modes 1 and 2 show the temperature, disable plus at 30 or more and minus at 10
		// or less, and return, so the controls otherwise stay enabled.
		if (tmc_yl_info != null && tmc_yl_info.onoff) {
			switch (tmc_yl_info.work_mode) {
			case 0://风扇模式
				txt_v3_led_temper.setText(getString(R.string.eq_air_btn_wind));
				view_oper_scene.setEnabled(false);
				view_oper_set.setEnabled(false);
				break;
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
			txt_v3_led_temper_sign.setVisibility(View.GONE);
			view_oper_temperup_.setEnabled(false);
			view_oper_temperdown_.setEnabled(false);
			view_oper_temperup.setEnabled(false);
			view_oper_temperdown.setEnabled(false);
		}
	}

	// 设置图片是否可用
	private void setImgEnable(boolean enable) {
		// The enable state of all pageViews, plus currentModeView, follows the single flag.
		for (int i = 0; i < pageViews.size(); i++) {
			pageViews.get(i).setEnabled(enable);
		}
			if (currentModeView!=null) {//当前模式
				currentModeView.setEnabled(enable);
			}
	}
	
	/**设置在线设备原点背景*/
	private void setOperImgFilter(boolean enable,int color) {
		//电源背景
		if (tmc_yl_info != null && !tmc_yl_info.onoff) {
			// Power is tinted main_power_off whenever the device reports off, whatever color is
			// passed.
			view_oper_power.setColorFilter(getResources().getColor(R.color.main_power_off));
		}else{
			view_oper_power.setColorFilter(color);
		}
		//其他背景
		if (enable&&tmc_yl_info != null && tmc_yl_info.onoff) {
			// With the device on, modes 1 and 2 tint everything main_color and then grey plus or
			// minus at the limits. Mode 0 keeps only wind and mode in main_color, and other modes
			// change nothing here. With enable false or the device off, all buttons except power
			// get disable_color.
			if(tmc_yl_info.work_mode == 1 ||tmc_yl_info.work_mode == 2 ){
				view_oper_wind.setColorFilter(main_color); //风向
				view_oper_scene.setColorFilter(main_color);
				view_oper_temperup.setColorFilter(main_color); //设温+
				view_oper_temperdown.setColorFilter(main_color); //设温-
				view_thermometer.setColorFilter(main_color);//温度表
				view_oper_mode.setColorFilter(main_color); //模式
				view_oper_set.setColorFilter(main_color);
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
			}else if(tmc_yl_info.work_mode == 0){
				view_oper_wind.setColorFilter(main_color); //风向
				view_oper_scene.setColorFilter(disable_color);
				view_oper_temperup.setColorFilter(disable_color); //设温+
				view_oper_temperdown.setColorFilter(disable_color); //设温-
				view_thermometer.setColorFilter(disable_color);//温度表
				view_oper_mode.setColorFilter(main_color); //模式
				view_oper_set.setColorFilter(disable_color);
			}
		}else{
			view_oper_wind.setColorFilter(disable_color); //风向
			view_oper_scene.setColorFilter(disable_color);
			view_oper_temperup.setColorFilter(disable_color); //设温+
			view_oper_temperdown.setColorFilter(disable_color); //设温-
			view_thermometer.setColorFilter(disable_color);//温度表
			view_oper_mode.setColorFilter(disable_color); //模式
			view_oper_set.setColorFilter(disable_color);
		}
	}

	/*模式选择样式*/
	public void setMod() {

		// English and Chinese each get their own mode image; other languages keep the image from
		// the layout.
		view_oper_mode.setColorFilter(main_color); //模式

		if(language.equals("en")){
			view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_en_fbd);
		}else if(language.equals("zh")){
			view_oper_mode.setImageResource(R.drawable.air_plug_board_model_control_fbd);
		}
	}
	
	/**初始化待机样式*/
	public void setViewsStandby() {
		// Standby shows the power-down text without a unit and stops the wind animation.
		txt_v3_led_temper.setText(getString(R.string.v3_board_power_down)); //显示led灯温度
		txt_v3_led_temper_sign.setVisibility(View.GONE); //隐藏单位
		cancelWindTimerThread();
	}
	
	/**定时器线程取消*/
	private void cancelWindTimerThread(){
		// Sets the stop flag and waits in join, so the caller can block for up to one 300 ms
		// sleep. The field is cleared afterwards so that showLedAutoWind can start a new thread.
		if (timerthead != null) {
			if(timerthead.getStop()==false){
				timerthead.setStop(true);
				try {
					timerthead.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		timerthead = null;
	}
	
	/**停止摆风动画*/
	private void stopSwingAnim(){
		cancelWindTimerThread();
		// The static no-wind image replaces the last animation frame.
		img_v3_led_wind.setBackgroundResource(R.drawable.v3_controller_led_wind_no);
	}
	
	// 定时器线程自定义
	/** 时间线程 */
	public class TimeOutThread extends Thread {
		/** 是否需要停止 */
		private boolean stop = false;
		/**
		 * Index 0..5 of the next animation frame, sent as arg1.
		 */
		private int time;

		public boolean getStop() {
			return stop;
		}
		
		public int getTime() {
			return time;
		}

		public TimeOutThread() {
			time = 0;
		}

		public TimeOutThread(int k) {
			time = k;
		}

		/**
		 * Sends one frame every 300 ms and advances the index modulo 6, giving a full cycle in
		 * about 1.8 s; an interrupt ends the loop.
		 */
		@Override
		public void run() {
			while (!stop) {
				try {
					Message msgHandle = myMessageHandler.obtainMessage();
					msgHandle.what = MSGWHAT_DEADTIME;
					msgHandle.arg1=time;
					myMessageHandler.sendMessage(msgHandle);
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
				time = (time+1)%6;
			}
		}

		/**
		 * Also resets the frame index to 0, so the next thread created starts from the first
		 * frame.
		 */
		public void setStop(boolean stop) {
			this.stop = stop;
			time = 0;
		}

		public void setTime(int time) {
			this.time = time;
		}
	}
	
	/**
	 * A restartable countdown. A worker thread decrements the counter about once per millisecond
	 * and, once it reaches zero or below, runs the task once on that thread. Calling setRemain
	 * while the worker runs refills the counter and postpones the task: setRemain(600) twice, 200
	 * ms apart, runs the task at least about 800 ms after the first call.
	 */
	public class TempChangeThread{
		/**
		 * Remaining ticks, read and written by both the caller and the worker.
		 */
		private AtomicInteger atomicInteger = new AtomicInteger();
		private boolean running = false;
		private Thread taskThread;
		private Runnable taskRunnable;
		
		private Runnable rootRunnable = new Runnable() {
			
			// The decrement comes before the check, so setRemain(0) still waits one tick. The task
			// runs while holding this object's lock, so a setRemain from another thread waits
			// until the task and running=false are done, and then starts a fresh worker.
			@Override
			public void run() {
				int i = 0;
				do{
					i = atomicInteger.decrementAndGet();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}while(i>0);
				
				synchronized (TempChangeThread.this) {
					if(taskRunnable != null){
						taskRunnable.run();
					}
					running = false;
				}
			}
		};
		
		/**
		 * True from startDecThread until the task has run.
		 */
		public boolean isRunning(){
			return running;
		}
		
		public int getRemain(){
			return atomicInteger.get();
		}
		
		public void setTask(Runnable runnable){
			this.taskRunnable = runnable;
		}
		
		/**
		 * Locked together with the end of the worker's run, so the refill and the start check do
		 * not interleave with the task running.
		 */
		public void setRemain(int remain){
			synchronized (this) {
				atomicInteger.set(remain);
				startDecThread();
			}
		}
		
		/**
		 * Drops the task and empties the counter, so the worker exits after one tick without
		 * running a task, and then waits for it.
		 */
		public void cancelThread(){
			if(isRunning()){
				setTask(null);
				atomicInteger.set(0);
				try {
					taskThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Starts a worker only when none is running; otherwise the refilled counter keeps the
		 * current worker going.
		 */
		public void startDecThread(){
			if(!running){
				taskThread = new Thread(rootRunnable);
				taskThread.start();
				running = true;
			}
		}
	}
	
	/**
	 *重启设备确认框
	 *@param dev 设备
	*/
	public void showRebootDialog(DevInfo dev){
		// The dialog shows the device serial formatted by MyUtils.formatSnShow.
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}
}
