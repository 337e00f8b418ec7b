/*
 * Adjusts settings of a plug-controlled air conditioner: an on/off code match switch, a fan mode
 * switch, a fan-speed reversal checkbox and a room temperature offset. initViewAndData looks up
 * the user and device for the handle extra, through CLib for phone users and UserManager
 * otherwise. It then shows or hides each setting from the device's support flags and loads its
 * current state. It runs in onStart and again on logout or info-modify callbacks for this handle.
 * Each click updates the local state and the drawn switch, then sends the value through CLib and
 * shows any non-RS_OK result as an error.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.clib.WkParamAdjust;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;

public class ParaAdjustActivity extends BaseActivity
{
	private WkParamAdjust wkPara;
	private AirPlug aplug;
	private DevInfo dev;
	private UserInfo user;

	private View codeAdjust;
	private TextView airOn;
	private View codeAdjustBar;
	private TextView airOff;
	private View windModeAdjustBar;
	private View windmodeAdjust;
	private TextView windOn;
	private TextView windOff;
	private View windAdjustBar;
	private CheckBox windAdjust;

	private View tempeAdjustBar;
	private TextView tempeDes;
	private TextView tempeUnit;
	private View tempeAdjustLayout;

	/**
	 * Taken from the "handle" intent extra and left at 0 when it is absent. It is used both to
	 * look up the user and device and as the target of every CLib command.
	 */
	private int handle;
	/**
	 * These flags mirror the drawn state of the two switches. A click changes them before the
	 * command result is known, and initViewAndData overwrites them from device state.
	 */
	private boolean airSwitch = false;
	private boolean windSwitch = false;
	private NumericWheelAdapter tempList;

	@Override
	protected void CallbackHandler(int Cmd, int lHandle, int ErroCode)
	{
		Log.CLib.i(String
		    .format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
		        Cmd, lHandle, ErroCode));
		super.CallbackHandler(Cmd, lHandle, ErroCode);
		// Callbacks for other handles are ignored unless they match the loaded user's UserHandle.
		// The null check covers the case where initViewAndData has not yet found a user.
		if (handle != lHandle && (user == null || user.UserHandle != lHandle))
		{
			return;
		}
		switch (Cmd)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_INFO_MODIFY:
			{
				initViewAndData();
				checkStatus(Cmd, lHandle, dev);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void getExtraData() 
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) 
		{
			handle = bundle.getInt("handle");
		}
	}
	
	/**
	 * This helper and the three after it return false while wkPara or aplug is not loaded, which
	 * makes initViewAndData hide the matching settings.
	 */
	private boolean isSameCode() 
	{
		return (wkPara != null && wkPara.is_same_onoff_code);
	}
	
	private boolean isSameFan() 
	{
		return (wkPara != null && wkPara.is_same_fan);
	}
	
	private boolean isSupportParaAdjust() 
	{
		return (aplug != null && aplug.is_support_param_ajust);
	}
	
	private boolean isSupportTempeAdjust() 
	{
		return (aplug != null && aplug.is_support_room_temp_ajust);
	}
	
	private boolean isWindDirect() 
	{
		// A wind_direct of 0 is drawn as the switch's on state, and any other value as off.
		return (aplug != null && aplug.wind_direct == 0);
	}
	
	private void printLog() 
	{
		Log.Activity.d("paraAdjust----- is_support_param_ajust = " + aplug.is_support_param_ajust);
		Log.Activity.d("paraAdjust----- is_support_room_temp_ajust = " + aplug.is_support_room_temp_ajust);
		Log.Activity.d("paraAdjust----- wkPara.is_same_onoff_code = " + wkPara.is_same_onoff_code);
		Log.Activity.d("paraAdjust----- wkPara.is_same_fan = " + wkPara.is_same_fan);
		Log.Activity.d("paraAdjust----- is_support_elec_ajust = " + aplug.is_support_elec_ajust);
		Log.Activity.d("paraAdjust----- wkPara.is_fan_speed_opposite = " + wkPara.is_fan_speed_opposite);
	}

	/**
	 * Swaps the switch background and shows only one of the two on and off labels.
	 */
	private void setCodeAdjust(boolean pSwitch)
	{
		if (pSwitch) 
		{
			codeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
			airOff.setVisibility(View.GONE);
			airOn.setVisibility(View.VISIBLE);
		} 
		else 
		{
			codeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
			airOff.setVisibility(View.VISIBLE);
			airOn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.code_adjust_switch)
		{
			airSwitch = !airSwitch;
			setCodeAdjust(airSwitch);
			int ret = CLib.ClAcModifyMatchOnoffStatus(handle, airSwitch);
			Log.Activity.d("paraAdjust----- handle = " + handle + "         " + "airSwitch=" + airSwitch);
			if (ret != CLib.RS_OK)
			{
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
		else if (id == R.id.windmode_adjust_switch)
		{
			int ret;
			windSwitch = !windSwitch;
			setWindMode(windSwitch);
			if (windSwitch) 
			{
				// The toggled state is sent as 1 for on and 0 for off.
				ret = CLib.ClSaSetFanStat(handle, (byte)1);
			}
			else 
			{
				ret = CLib.ClSaSetFanStat(handle, (byte)0);
			}
			if (ret != CLib.RS_OK)
			{
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
		else if (id == R.id.wind_adjust_checkbox)
		{
			// A CheckBox flips its own checked state before the click reaches this code, so
			// isChecked already gives the new value.
			int ret = CLib.ClSaSetFanSpeedOpposite(handle, windAdjust.isChecked());
			if (ret != CLib.RS_OK)
			{
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
		else if (id == R.id.tempe_adjust_bar)
		{
			showTempeDialog();
		}
	}

	private void setWindMode(boolean ws)
	{
		if (ws) 
		{
			windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_on);
			windOff.setVisibility(View.GONE);
			windOn.setVisibility(View.VISIBLE);
		} 
		else 
		{
			windmodeAdjust.setBackgroundResource(R.drawable.para_adjust_off);
			windOff.setVisibility(View.VISIBLE);
			windOn.setVisibility(View.GONE);
		}
	}

	private void showTempeDialog()
	{
		CustomSlidDialog.WheelViewDialogAttach dialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = dialogAttach;
		dialogAttach.initWheelVisibleItems(3);
		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// The wheel spans env_room_temp_low to env_room_temp_high, and item i stands for low + i.
		// An in-range room_temp is preselected; for example, low 16 and room_temp 20 select item
		// 4. Any out-of-range room_temp falls back to item 5.
		tempList = new NumericWheelAdapter(this, aplug.env_room_temp_low, aplug.env_room_temp_high, 31);
		wheelDialogAttach.wheel1.setAdapter(tempList);
		if (aplug.env_room_temp_low <= aplug.room_temp && aplug.room_temp <= aplug.env_room_temp_high)
		{
			wheelDialogAttach.wheel1.setCurrentItem(aplug.room_temp - aplug.env_room_temp_low);
		}
		else
		{
			wheelDialogAttach.wheel1.setCurrentItem(5);
		}
		wheelDialogAttach.wheel1.post(new Runnable()
		{
			public void run()
			{
				wheelDialogAttach.wheel1.scroll(0, 500);
			}
		});

		UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int ret;
				// wheel index 5 is zero offset; value is sent in tenths
				int tmp = wheelDialogAttach.wheel1.getCurrentItems() - 5;
				short sprogData = (byte) (tmp * 10);
				Log.Activity.d("paraAdjust----- tempAdjustValue = " + sprogData);
				ret = CLib.ClCommUdpSetEnvTempAdjustValue(handle, sprogData);
				if (ret != CLib.RS_OK) 
				{
					CLib.showRSErro(ParaAdjustActivity.this.getBaseContext(), ret);
				}
			}
		}, this.getString(R.string.tempe_adjust));
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		codeAdjustBar = findViewById(R.id.code_adjust_bar);
		codeAdjust = findViewById(R.id.code_adjust_switch);
		airOn = (TextView) findViewById(R.id.air_on_txt);
		airOff = (TextView) findViewById(R.id.air_off_txt);
		windModeAdjustBar = findViewById(R.id.windmode_adjust_bar);
		windmodeAdjust = findViewById(R.id.windmode_adjust_switch);
		windOn = (TextView) findViewById(R.id.wind_on_txt);
		windOff = (TextView) findViewById(R.id.wind_off_txt);
		windAdjustBar = findViewById(R.id.wind_adjust_bar);
		windAdjust = (CheckBox) findViewById(R.id.wind_adjust_checkbox);

		tempeAdjustBar = findViewById(R.id.tempe_adjust_bar);
		tempeDes = (TextView) findViewById(R.id.tempe_desc);
		tempeUnit = (TextView) findViewById(R.id.tempe_unit);
		
		tempeAdjustLayout = findViewById(R.id.tempe_adjust_layout);
		
		AppStyleManager.setClickWhiteSelectorStyle(this, tempeAdjustBar);

		setSubViewOnClickListener(codeAdjust);
		setSubViewOnClickListener(windmodeAdjust);
		setSubViewOnClickListener(windAdjust);
		setSubViewOnClickListener(tempeAdjustBar);
	}

	/**
	 * Every early return leaves the views, aplug and wkPara exactly as they were before this call.
	 */
	public void initViewAndData()
	{
		if (isPhoneUser)
		{
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		}
		else
		{
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null)
			{
				dev = user.getMasterDeviceInfo();
			}
		}
		if (dev == null || user == null || dev.airPlug == null)
		{
			return;
		}
		aplug = dev.airPlug;
		if (aplug == null || aplug.ajust_info == null) 
		{
			return;
		}
		wkPara = aplug.ajust_info;
		if (wkPara == null) 
		{
			return;
		}
		if (isSupportParaAdjust())
		{
			if (isSameCode()) 
			{
				codeAdjustBar.setVisibility(View.VISIBLE);
			}
			else 
			{
				codeAdjustBar.setVisibility(View.GONE);
			}
			
			if (isSameFan()) 
			{
				windModeAdjustBar.setVisibility(View.VISIBLE);
			}
			else 
			{
				windModeAdjustBar.setVisibility(View.GONE);
			}
			
			windAdjustBar.setVisibility(View.VISIBLE);
		}
		else
		{
			codeAdjustBar.setVisibility(View.GONE);
			windModeAdjustBar.setVisibility(View.GONE);
			windAdjustBar.setVisibility(View.GONE);
		}
		if (isSupportTempeAdjust()) 
		{
			tempeAdjustLayout.setVisibility(View.VISIBLE);
		} 
		else 
		{
			tempeAdjustLayout.setVisibility(View.GONE);
		}

		// The code match switch is drawn from the device's onoff flag.
		airSwitch = aplug.onoff;
		setCodeAdjust(airSwitch);
		
		windSwitch = isWindDirect();
		setWindMode(windSwitch);
		windAdjust.setChecked(wkPara.is_fan_speed_opposite);
		
		// room_temp is shown through MyUtils.getDisplayTemp, next to the unit string MyUtils
		// supplies.
		tempeDes.setText(String.valueOf(MyUtils.getDisplayTemp(this,aplug.room_temp)));
		tempeUnit.setText(MyUtils.getTempUintString(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.para_adjust_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.parameter_adjust));
	}

	/**
	 * Reloading in onStart refreshes the settings each time the activity becomes visible again,
	 * not only when it is first created.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		initViewAndData();
	}
}
