/*
 * Drives a thermostat control screen: it reads device state from the shared device record, shows
 * it in panel text slots, mode icons, grid buttons and a temperature wheel, and sends user changes
 * through CLib.ClLinkonCtrl. initOrRefreshDevData loads dev, udpInfo and thermostInfo, and
 * CallbackHandler reloads them and redraws when the device reports a change. Each click handler
 * first changes thermostInfo.stat in place, then sends one command to the single handle or to
 * every group handle, then redraws only the affected views. Most refresh and click methods read
 * thermostInfo without a null check, so they rely on a successful initOrRefreshDevData call first.
 */
package com.galmevo.linkon;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;

import java.text.DecimalFormat;

public class LinkonControlActivity extends WuKongActivity
{
	/**
	 * Colour pairs handed to setPanelAnimColors; the row is chosen by the COLOR_IDX_* constants
	 * below, so their order must match these rows.
	 */
	private int[][] mColors = new int[][] {
			{ 0xFFFF5C23, 0xFFFFD1D1 }, // 烫
			{ 0xFF3243D2, 0xFF53BDF1 }, // 冷
			{ 0xFFA6CFF9, 0xFF3498FF }, // 换气
			{ 0xFFA6FF94, 0xFF38C1FF }, // 关机
	};
	private final int COLOR_IDX_HOT = 0;
	private final int COLOR_IDX_COLD = 1;
	private final int COLOR_IDX_AERATION = 2;
	private final int COLOR_IDX_OFF = 3;
	
	/**
	 * Values of stat.work_mode; they select which stored set-point getTemp reads and
	 * sendWheelChangeValue writes.
	 */
	private final int SCENE_MODE_CONSTANT_TEMP = 0;
	private final int SCENE_MODE_LOW_CONSUMPTION = 1;
	private final int SCENE_MODE_LEAVE_HOME = 2;
	private DevInfo dev;
	private LinkonThermostatInfo thermostInfo;
	private CommUdpInfo udpInfo;
	
	DecimalFormat df = new DecimalFormat("0.0");
	
	/**
	 * Image level shown for any wind speed outside 0..2, and the speed icon's first level before
	 * real data arrives.
	 */
	protected final int LEVEL_SPEED_NO_WIND = 4;
	
	private void refreshAttr()
	{
		// Slot 1 shows humidity and slot 2 shows house_temp, which is stored in tenths: 231 is
		// shown as 23.1.
		setDispContentTxt( String.valueOf( thermostInfo.stat.humidity ) + "%", 1 );
		setDispOnlyOneTopLayout(false);
		setDispContentTxt( MyUtils.getDisplayTemp(this, thermostInfo.stat.house_temp / 10f ) + MyUtils.getTempUintString(this), 2 );
	}


	private void refreshCurMode()
	{
		if ( thermostInfo.stat.power)
		{ // 设置当前模式
			// Slot 7 holds the running-mode text, and the colour row comes from the same
			// running_mode value, so text and colour stay in step.
			setDispContentTxt( getModeString(thermostInfo.stat.running_mode) , 7 );
			startPanelTransAnim( getModeColorsIdx(thermostInfo.stat.running_mode) );
			
		}
		else
		{
			startPanelTransAnim( COLOR_IDX_OFF );
		}
		// Rotation and animation follow power alone, whatever the mode.
		startPanelRotateAnim( thermostInfo.stat.power );
		setAnimShown(thermostInfo.stat.power);
	}
	
	private void refreshCurTemp()
	{
		// Slot 5 is the large centre value and slot 6 its unit; setDispCenterTxtOnly switches
		// between the one-slot and the two-slot layout.
		if ( thermostInfo.stat.power )
		{ // 设置温度，设置两行
			// 正中显示设置温度
			if ( SCENE_MODE_LEAVE_HOME == thermostInfo.stat.running_mode)
			{ // 换气只显示两个字
				setDispContentTxt( getString(R.string.eq_air_btn_aeration) , 5 );
				setDispCenterTxtOnly( false);
			}
			else
			{
				float temp=getTemp();
				setDispContentTxt( "" + MyUtils.getDisplayTemp(this, temp), 5 );
				setDispContentTxt( MyUtils.getTempUintString(this) , 6 );
				setDispCenterTxtOnly(true);
			}
		}
		else
		{
			setDispContentTxt( getString(R.string.v3_board_power_down), 5);
			setDispCenterTxtOnly( false);
		}
		// Turns the set-point into a wheel index: 22.5 gives (22.5-5)/0.5 = 35. getTemp never
		// returns less than 5, so the index is never negative.
		mWheelView.scrollChangeValue((int)((getTemp()-5)/0.5f));
	}

	private void refreshExtraMode()
	{
		mDispPanelModes[0].setPanelModeEnable(thermostInfo.stat.lock);
		mDispPanelModes[1].setPanelModeEnable(thermostInfo.stat.power);
		mDispPanelModes[1].setImageLevel( getSceneMode(thermostInfo.stat.work_mode) );
		mDispPanelModes[2].setPanelModeEnable(thermostInfo.stat.power);
		mDispPanelModes[2].setImageLevel(getModeSpeedLevel(thermostInfo.stat.wind_speed));
	}
	
	private void refreshTimer()
	{
		refreshShortCutTimer(thermostInfo.stat.power, udpInfo.shortcuts_onoff);
	}
	
	/**
	 * 刷新滚轮控件使能
	 */
	private void refreshWheelView()
	{
		// The wheel is locked while powered off or while running_mode equals 2, so no set-point
		// can be sent in those states.
		if ( SCENE_MODE_LEAVE_HOME== thermostInfo.stat.running_mode || !thermostInfo.stat.power)
		{ // 换气或者关机状态
			mWheelView.setEnabled(false);
		}
		else
		{
			mWheelView.setEnabled(true);
		}
	}

	 /**
     * 回调接口
     * @param type 回调的参数
     * @param arg  回调数据
     */
	@Override
    protected void CallbackHandler(int type,int arg,int err)
    {
    	switch (type)
    	{
    	case CLib.SAE_AIR_CTRL_FAILED:
    		AlertToast.showAlertCenter(getBaseContext() , getString(R.string.v3_board_control_unsuccessfully));
        	break;
    	case CLib.SAE_CTRL_LED_FAILED: // 控制指令出错
    		AlertToast.showAlertCenter(getBaseContext() , getString(R.string.v3_board_control_unsuccessfully));
    		break;
    	case CLib.UE_INFO_MODIFY: // 数据被修改了
    		// The redraw is skipped when refresh is paused or no thermostat data is loaded, but
    		// checkStatus still runs so the status view stays current.
    		if ( isRefreshEnable() && initOrRefreshDevData() )
			{
				refreshUI();
			}
    		checkStatus(type, arg, dev);
    		Log.d( "DEBUG", "######### UE_INFO_MODIFY #########");
    		break;
    	case CLib.UE_LOGOUT:
    	case CLib.UE_LOGIN_OFFLINE:
    	case CLib.UE_LOGIN_ONLINE:
    	case CLib.UE_LOGIN_ERROR:
    		// Login-state events only reload the data; checkStatus then decides what status to
    		// show.
    		initOrRefreshDevData();
    		checkStatus(type, arg, dev);
    		break;
    	}
    }
	

	@Override
	protected GridItemData buildGridData(int idx)
	{
		return new MyGridViewData(idx);
	}
	
	/**
	 * One grid cell; idx is its position and matches the switch in gridItemClick, so 0 timer, 1
	 * power, 2 scene, 3 child lock, 4 mode, 5 speed.
	 */
	private class MyGridViewData implements GridItemData
	{
		int idx;
		public MyGridViewData(int idx)
		{
			this.idx = idx;
		}
		
		public int getColor()
		{
			return isEnabled() ? mDispPanelBackgroudColor : mGridItemUnabledColor;
		}

		public Object getContent()
		{
			switch (idx)
			{
			case 0:
				if (thermostInfo.stat.power)
				{
					// While powered on, the timer cell shows the off-timer icon, because the
					// shortcut timer then switches the device off.
					return Integer.valueOf(R.drawable.tcm_ctrl_timer_off);
				}
				else
				{
					return Integer.valueOf(R.drawable.tcm_ctrl_timer_on);
				}
			case 1:
				return R.drawable.tcm_ctrl_power;
			case 2:
				return R.drawable.tcm_ctrl_scene;
			case 3:
				return R.drawable.tcm_ctrl_childlock;
			case 4:
				return R.drawable.tcm_ctrl_mode;
			case 5:
				return R.drawable.tcm_ctrl_speed;
			}
			// Any index above 5 yields a string rather than a drawable id.
			return "Unkown";
		}

		@Override
		public boolean isEnabled()
		{
			// Power (1) is always enabled, timer (0) and child lock (3) depend on support flags,
			// and the rest follow the power state.
			if (idx == 0)
			{
				return udpInfo.is_support_public_shortcuts_onoff;
			}
			else if (idx == 3)
			{
				return ConfigUtils.is_support_child_lock;
			}
			else if (idx == 1)
			{
				return true;
			}
			return thermostInfo.stat.power;
		}

	}
	
	@Override
	protected boolean isNeedShowWheel()
	{
		return true;
	}
	
	@Override
	protected void gridItemClick(int position)
	{
		// The whole click is ignored when AppTimerManager.clickInTime(300) returns true.
		if ( !AppTimerManager.clickInTime(300) )
		{
			if (dev != null 
					&& dev.is_online
					)
			{
				if (thermostInfo == null)
					CLib.showRSErro(getBaseContext(), dev.last_err);
				else
				{
					// Power plays sound 3 when switching on and 2 when switching off; every other
					// button plays sound 1.
					if (position == 1)
					{
						if (!thermostInfo.stat.power)
							soundUtls.playSound(3);
						else
							soundUtls.playSound(2);
					}
					else if(thermostInfo != null) 
						soundUtls.playSound(1);
					switch (position)
					{
					case 0:
						onClickTimerOnOff();
						break; // 定时开关
					case 1:
						onClickPower();
						break; // 开关
					case 2:
						onClickSceneMode();
						break; // 场景模式
					case 3:
						onClickChildlock();
						break; // 童锁
					case 4:
						onClickMode();
						break; // 模式
					case 5:
						onClickSpeed();
						break; // 风速
					}
				}
			}
			else
			{
				AlertToast.showAlertCenter(getBaseContext() ,
						getString(R.string.sys_dev_offline));
			}
		}
	}
	
	
	protected int getModeSpeedLevel(int speed)
	{
		// Maps wind speed 0, 1, 2 to image levels 1, 2, 3; any other value keeps
		// LEVEL_SPEED_NO_WIND.
		int levelSpeed = LEVEL_SPEED_NO_WIND;
		switch (speed)
		{
		case 0:
			levelSpeed = 1;
			break;
		case 1:
			levelSpeed = 2;
			break;
		case 2:
			levelSpeed = 3;
			break;
		}
		return levelSpeed;
	}
	
	protected String getModeString(int mode)
	{
		// Any mode other than 0, 1 or 2 falls back to the heat text.
		String title = getString(R.string.eq_air_btn_hot);
		switch( mode )
		{
		case 0:
			title = getString(R.string.eq_air_btn_hot);
			break;
		case 2:
			title = getString(R.string.eq_air_btn_aeration);
			break;
		case 1:
			title = getString(R.string.eq_air_btn_cold);
			break;
		}
		
		return title;
	}
	
	protected int getModeColorsIdx( int mode)
	{
		// Any mode other than 0, 1 or 2 falls back to the heat colour row.
		int idx = COLOR_IDX_HOT;
		switch( mode )
		{
		case 0:
			idx = COLOR_IDX_HOT;
			break;
		case 2:
			idx = COLOR_IDX_AERATION;
			break;
		case 1:
			idx = COLOR_IDX_COLD;
			break;
		}
		return idx;
	}
	
	protected float getTemp( )
	{
		// Picks the set-point for the current scene (0 constant, 1 saving, 2 away; others use
		// const_temp) and turns tenths into degrees. Values outside 5..35 become 5: a stored 360
		// gives 36.0, which is shown as 5.
		float temp = thermostInfo.stat.const_temp;
		switch( thermostInfo.stat.work_mode)
		{
		case 1:
			temp = thermostInfo.stat.save_temp;
			break;
		case 2:
			temp = thermostInfo.stat.go_out_temp;
			break;
		}
		temp = temp/10.0f;
		if ( temp < 5 || temp > 35 )
			temp = 5;
		else
			Log.d("DEBUG", "getTemp temp = " + temp);
		return temp;
	}
	
	protected int getSceneMode( int mode)
	{
		// Scene 0, 1 and 2 map to the same image level; any other value gives level 4.
		int childlock = 4;
		switch( mode )
		{
		case 0:
			childlock = 0;
			break;
		case 1:
			childlock = 1;
			break;
		case 2:
			childlock = 2;
			break;
		
		}
		return childlock;
	}
	
	protected void onClickChildlock()
	{
		if (!ConfigUtils.is_support_child_lock)
		{
			AlertToast.showAlertCenter(this, getString(R.string.common_product));
			return;
		}
		// The local state is flipped before sending, so the icon shows the new lock state without
		// waiting for the device to report back. Command 1 carries 1 for locked and 0 for
		// unlocked.
		thermostInfo.stat.lock = !thermostInfo.stat.lock;
		byte lock = (byte) (thermostInfo.stat.lock ? 1 : 0);
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			CLib.ClLinkonCtrl(dev.handle, (byte) 1, lock);
		}
		else
		{
			for (int h : mGroupHandles)
			{
				CLib.ClLinkonCtrl(h, (byte) 1, lock);
			}
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}
	
	protected void onClickMode()
	{
		// Cycles 0, 1, 2, 0; any value of 2 or more wraps to 0. Command 3 carries the new value.
		if ( thermostInfo.stat.running_mode >= 2 )
		{
			thermostInfo.stat.running_mode = 0;
		}
		else
			thermostInfo.stat.running_mode += 1;
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			CLib.ClLinkonCtrl(dev.handle, (byte) 3, //
					thermostInfo.stat.running_mode);
		}
		else
		{
			for (int h : mGroupHandles)
			{
				CLib.ClLinkonCtrl(h, (byte) 3, //
						thermostInfo.stat.running_mode);
			}
		}
		// Changing the mode can change the centre text, the panel colour and whether the wheel may
		// move, so all three are redrawn.
		refreshCurTemp();
		refreshCurMode();
		// 刷新滚轮控件使能
		refreshWheelView();
		userClickSendCmdEvent();
	}
	
	protected void onClickTimerOnOff()
	{
		// Needs both the support flag and a non-null shortcut record; clickTime receives the power
		// state the timer should set, the opposite of the current one.
		if (udpInfo.is_support_public_shortcuts_onoff
				&& udpInfo.shortcuts_onoff != null)
		{
			clickTime(!thermostInfo.stat.power, udpInfo.shortcuts_onoff);
		}
		else
		{
			AlertToast.showAlertCenter(this, getString(R.string.common_dev_not_support));
		}
	}
	
	protected void onClickPower()
	{
		// Command 0 carries the new power state, 1 for on and 0 for off; any pending shortcut
		// countdown is cleared because it no longer fits the new state, and a full refresh follows
		// since power affects nearly every view.
		thermostInfo.stat.power = !thermostInfo.stat.power;
		byte power = (byte) (thermostInfo.stat.power ? 0x01 : 0x00);
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			CLib.ClLinkonCtrl(dev.handle, (byte) 0, power);
		}
		else
		{
			for (int h : mGroupHandles)
			{
				CLib.ClLinkonCtrl(h, (byte) 0, power);
			}
		}
		if (udpInfo.is_support_public_shortcuts_onoff)
		{
			clearCutDownTime(udpInfo.shortcuts_onoff);
		}
		refreshUI();
		userClickSendCmdEvent();
	}
	
	protected void onClickSceneMode()
	{
		// Cycles the scene 0, 1, 2, 0 and sends it as command 2; the centre temperature is redrawn
		// because each scene has its own set-point.
		if ( thermostInfo.stat.work_mode >= 2 )
		{
			thermostInfo.stat.work_mode = 0;
		}
		else
			thermostInfo.stat.work_mode += 1;
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			CLib.ClLinkonCtrl(handle, (byte) 2, //
					thermostInfo.stat.work_mode);
		}
		else
		{
			for (int h : mGroupHandles)
			{
				CLib.ClLinkonCtrl(h, (byte) 2, //
						thermostInfo.stat.work_mode);
			}
		}
		refreshExtraMode();
		refreshCurTemp();
		userClickSendCmdEvent();
	}
	
	protected void onClickSpeed()
	{
		// Cycles the wind speed 0, 1, 2, 0 and sends it as command 4.
		if ( thermostInfo.stat.wind_speed >= 2 )
		{
			thermostInfo.stat.wind_speed = 0;
		}
		else
			thermostInfo.stat.wind_speed += 1;
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			CLib.ClLinkonCtrl(handle, (byte) 4, //
					thermostInfo.stat.wind_speed);
		}
		else
		{
			for (int h : mGroupHandles)
			{
				CLib.ClLinkonCtrl(h, (byte) 4, //
						thermostInfo.stat.wind_speed);
			}
		}
		refreshExtraMode();
		userClickSendCmdEvent();
	}

	
	@Override
	protected boolean initOrRefreshDevData()
	{
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		
		// thermostInfo and udpInfo are only replaced when the device is logged in, online and has
		// device info; otherwise the earlier values stay, so the method still returns true after
		// any earlier success.
		if ( dev != null
			&& (null != dev) && (dev.is_login) && (dev.is_online)
				&& (null != dev.com_udp_info) && null != dev.com_udp_info.device_info )
		{
			udpInfo = dev.com_udp_info;
			thermostInfo = (LinkonThermostatInfo)dev.com_udp_info.device_info;
			Log.d("DEBUG", thermostInfo.toString());
		}
		return (thermostInfo != null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		initOrRefreshDevData();
		// Runs with type 0 so the status view matches the data just loaded.
		checkStatus(0, handle, dev);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (soundUtls != null)
			soundUtls.release();
	}

	@Override
	protected void onViewCreated()
	{
		setGridViewScrollEnable(false);
		// A group title forces the title bar on; otherwise showTitle decides.
		if (!TextUtils.isEmpty(mGroupTitle))
		{
			setTitleVisibility(true);
			setTitle( mGroupTitle );
		}
		else
			setTitleVisibility(showTitle);
		setStatusErrFullScreenEnabled(true);
		setPanelAnimColors( mColors );
		// Tapping the full-screen error status closes the screen.
		setErrStausClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
	}

	@Override
	protected DispPanelMode[] getModeChild()
	{
		// Order is child lock, scene, speed, which matches IDX_CHILD_LOCK, IDX_SCENE_MODE,
		// IDX_WIND_SPEED and the indices used in refreshExtraMode.
		mDispPanelModes = new DispPanelMode[3];
		DispPanelMode mode = null;
		mode = buildImageViewMode();
		// Without child-lock support the first icon gets no image resource.
		if (ConfigUtils.is_support_child_lock)
		{
			((ImageViewMode)mode).setImageResource( R.drawable.level_list_wukong_mode_childclock );
			((ImageViewMode)mode).setImageLevel(0);
		}
		mDispPanelModes[0] = mode;
	
		mode = buildImageViewMode( );
		((ImageViewMode)mode).setImageResource( R.drawable.level_list_scen_mode );
		mDispPanelModes[1] = mode;
		mode = buildImageViewMode();
		((ImageViewMode)mode).setImageResource( R.drawable.level_list_wukong_mode_speed );
		((ImageViewMode)mode).setImageLevel(LEVEL_SPEED_NO_WIND);
		mDispPanelModes[2] = mode;
		return mDispPanelModes;
	}

	@Override
	protected void initWheelParam(HorizontalWheelView wv)
	{
		final int tempStart = 5; // 开始温度是5°C
		final int tempEnd = 35;
		final float step = 0.5f;
		// (35-5)/0.5 + 1 = 61 entries, index i showing 5 + 0.5*i, so index 60 is 35.0.
		int count = (int) ((tempEnd - tempStart)/step )+1; // 一共是61个数字
		String tempText[] = new String[count];
		String unit = MyUtils.getTempUintString(this);
		for (int i = 0; i < tempText.length; i++)
		{
			tempText[i] = MyUtils.getDisplayTemp(this, (float) (tempStart + step * i)) + unit;
		}
		wv.setMaxValue(tempText.length-1);
		wv.setValue( (int)((getTemp()-tempStart)/step));
		wv.setWrapSelectorWheel(false);
		wv.setDisplayedValues(tempText);
		wv.setUnableTextColor(mWheelUnabledColor);
		wv.setNormalTextColor(mDispPanelBackgroudColor);
		// The finish listener passes true to onTempValueChanged and the change listener, called
		// while scrolling, passes false.
		wv.setOnValueChangeFinishListener(new HorizontalWheelView.OnValueChangeFinishListener()
		{
			
			@Override
			public void onValueChange(HorizontalWheelView view, int newValue)
			{
				onTempValueChanged(newValue, true);
			}
		});
		wv.setOnValueChangedListener(new HorizontalWheelView.OnValueChangeListener()
		{
			
			@Override
			public void onValueChange(HorizontalWheelView view, int oldValue, int newValue)
			{
				onTempValueChanged(newValue, false);
			}
		});
	}
	
	private final int IDX_CHILD_LOCK = 0;
	private final int IDX_SCENE_MODE = 1;
	private final int IDX_WIND_SPEED = 2;
	@Override
	protected void refreshUI()
	{
		// Order of the partial redraws; the grid adapter is notified last so the cells read the
		// updated thermostInfo.
		refreshAttr();
		refreshCurTemp();
		refreshCurMode();
		refreshTimer();
		refreshExtraMode();
		refreshWheelView(); 
		mMyGridViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected boolean sendWheelChangeValue(int value)
	{
		Log.d("DEBUG", "VALUE = " + value);
		final int tempStart = 5; // 开始温度是5°C
		final float step = 0.5f;
		// Turns a wheel index into tenths of a degree: index 35 gives (35*0.5+5)*10 = 225, i.e.
		// 22.5.
		short temp = (short) ((value*step+tempStart)*10);
		// The value goes into the current scene's set-point so that getTemp reads it back at once;
		// other work_mode values leave stored data alone but the command is still sent.
		switch (thermostInfo.stat.work_mode)
		{
		case SCENE_MODE_CONSTANT_TEMP:
			thermostInfo.stat.const_temp = temp;
			break;
		case SCENE_MODE_LOW_CONSUMPTION:
			thermostInfo.stat.save_temp = temp;
			break;
		case SCENE_MODE_LEAVE_HOME:
			thermostInfo.stat.go_out_temp = temp;
			break;
		default:
			break;
		}
		
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			// Command 5 carries the set-point in tenths to one handle or to each group handle.
			CLib.ClLinkonCtrl(handle, (byte) 5, temp);
		}
		else
		{
			for (int h : mGroupHandles)
			{
				CLib.ClLinkonCtrl(h, (byte) 5, temp);
			}
		}
		userClickSendCmdEvent();
		// While powered off the centre keeps its power-off text, so only the powered state shows
		// the new temperature.
		if ( thermostInfo.stat.power)
		{
			setDispContentTxt( "" + MyUtils.getDisplayTemp( this, getTemp()), 5 );
			refreshExtraMode();
		}
		return true;
	}
}
