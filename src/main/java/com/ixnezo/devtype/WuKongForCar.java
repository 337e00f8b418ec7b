/*
 * Describes the car Wukong device type: it supplies icons, names and grouping, and sends
 * smart-config and control to AirPlugForCarActivity. Its state comes from a CarInfo stored in
 * dev.com_udp_info.device_info. Power changes go through CLib.ClCarCtrlOn with the device handle
 * and count as successful only on CLib.RS_OK. The list description and its color are both derived
 * from CarInfo.on and temp, and getDevDescTextAndColor combines the two when the superclass gives
 * no result.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CarInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.AirPlugForCarActivity;
import com.galmevo.airplug.AirPlugPanelActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class WuKongForCar extends WuDev
{
	public static final int CAR_ELE_EVENT_FILLING = 0x4;
	public static final int CAR_ELE_EVENT_FULL = 0x3;
	public static final int CAR_ELE_EVENT_LESS = 0x5;
	
	public static final int CAR_CTRL_EVENT_OFF = 0x2;
	public static final int CAR_CTRL_EVENT_ON = 0x1;
	
	public static final int CAR_CTRL_ALARM_ON_FAILED = 0x64;
	public static final int CAR_CTRL_ALARM_AC_ON_FAILED = 0x65;
	public static final int CAR_CTRL_ALARM_VALTAGE = 0x66;
	public WuKongForCar(int[] types, ArrayList<String> data)
	{
		super(types, data);
	}

	public WuKongForCar(int[] types, int[][] csts, ArrayList<String> data)
	{
		super(types, csts, data);
	}
	
	/**
	 * Returns null when no DevInfo is found for the handle or com_udp_info is missing; otherwise
	 * device_info is cast, so a payload that is not a CarInfo throws ClassCastException.
	 */
	public static CarInfo getCarInfo(boolean isPhoneUser, int handle)
	{
		DevInfo dev = getDevInfo(isPhoneUser, handle);
		if(dev != null && dev.com_udp_info != null) 	return (CarInfo)dev.com_udp_info.device_info;
		return null;
	}
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_wukong;
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.czwk_icon;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_wukong1;
	}
	
	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_808;
	}
	
	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_czwk;
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}
	
	/**
	 * Writes class_name and slave_dev_name into the caller's Bundle itself, then starts
	 * EplugModInfoActivity with it.
	 */
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle data)
	{
		data.putString("class_name", AirPlugForCarActivity.class.getName());
		data.putString("slave_dev_name", activity.getString(R.string.czwk));
		Intent it = new Intent(activity, EplugModInfoActivity.class);
		it.putExtras(data);
		activity.startActivity(it);
	}
	
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle data)
	{
		Intent it = new Intent();
   		it.putExtras(data);
   		it.setClass(activity, AirPlugForCarActivity.class);
   		activity.startActivity(it);		
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_wukong;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_AIRPLUG;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_TEMP_CONTROL;
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE;
	}
	
	@Override
    public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	/**
	 * True only when dev and airPlug exist and current_pan_type equals 1; a null dev or airPlug
	 * gives false.
	 */
	private boolean isWindowAirplug(DevInfo dev)
	{
		return(dev != null && dev.airPlug != null &&dev.airPlug.current_pan_type == 1)? true : false;
	}
	
	/**
	 * Always reports the page as handled; the airPlug pan type picks the panel page or
	 * WuKongActivity.
	 */
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bundle)
	{
		if(isWindowAirplug(dev))
		{
			gotoSpecificPage(activity, bundle, AirPlugPanelActivity.class);
		}
		else
		{
			gotoSpecificPage(activity, bundle, WuKongActivity.class);
		}
		return true;
	}
	
	/**
	 * Valid only when the inherited getSubDevInfo yields a non-null object.
	 */
	@Override
	public boolean checkData(DevInfo dev)
	{
		Object info = getSubDevInfo(dev);
		if(info == null) return false;
		return true;
	}
	
	/**
	 * An offline or null device counts as closed, as does sub-device info that is not a CarInfo;
	 * otherwise the result is CarInfo.on.
	 */
	@Override
	public boolean isDevOpen(DevInfo dev)
	{
		if(dev == null || dev.isDevOnline() == false) return false;
		Object infoObj = getSubDevInfo(dev);
		if(infoObj != null)
		{
			if(infoObj instanceof CarInfo)
			{
				return ((CarInfo)infoObj).on;
			}
		}
		return false;
	}
	
	/**
	 * Sound 3 for switching on, sound 2 for switching off.
	 */
	@Override
	public void setPowerEffect(SoundUtls soundUtils, boolean openFlag)
	{
		if(openFlag) soundUtils.playSound(3);
    	else soundUtils.playSound(2);
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean btnOn)
	{
		if(CLib.ClCarCtrlOn(dev.handle, btnOn) == CLib.RS_OK)	return true;
		return false;
	}

	/**
	 * Gives NA when dev or com_udp_info is absent; otherwise on/off follows CarInfo.on after a
	 * cast.
	 */
	@Override
	public int getPowerStat(DevInfo dev)
	{
		if(dev == null || dev.com_udp_info == null) return POWER_SWITCH_STAT_NA;
		return  ((CarInfo)dev.com_udp_info.device_info).on? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
	}
	
	/**
	 * Unlike setPower, this checks online state first and returns false without calling the
	 * library.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open)
	{
		if(dev == null || dev.isDevOnline() == false) return false;
		return CLib.ClCarCtrlOn(dev.handle, open) == CLib.RS_OK ? true : false;
	}

	/**
	 * Offline devices and devices with invalid sub-info use the superclass text. For example, a
	 * device that is on yields "<car temp label> <temp><unit>", and the off case puts the standby
	 * label and a space in front of the same text.
	 */
	@Override
    public String getDevDescText(Context cxt, DevInfo dev)
	{
		String desc = null;
		if(dev == null || !dev.is_online || !isSubDevInfoValid(dev))
		{
			desc = super.getDevDescText(cxt, dev);
		}
		else
		{
			// On the online path com_udp_info and device_info are present here and are
			// cast to CarInfo.
			CarInfo carInfo = (CarInfo)dev.com_udp_info.device_info;
			StringBuilder tmp = new StringBuilder();
			if(carInfo.on)
			{
				tmp.append(cxt.getString(R.string.czwk_car_temp));
				tmp.append(" ");
				tmp.append(MyUtils.getDisplayTemp(cxt, carInfo.temp));
				tmp.append(MyUtils.getTempUintString(cxt));
				desc = tmp.toString();
			}
			else
			{
				tmp.append(cxt.getString(R.string.czwk_standby));
				tmp.append(" ");
				tmp.append(cxt.getString(R.string.czwk_car_temp));
				tmp.append(" ");
				tmp.append(MyUtils.getDisplayTemp(cxt, carInfo.temp));
				tmp.append(MyUtils.getTempUintString(cxt));
				desc = tmp.toString();
			}
		}
		return desc;
	}
	
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo dev)
    {
    	// A non-null superclass result is returned unchanged; only when it is null is the text
    	// colored as a single span from 0 to its length.
    	SpannableStringBuilder descSp = super.getDevDescTextAndColor(cxt, dev);
    	if(descSp == null)
    	{
	    	StringBuffer desc = new StringBuffer(); 
			desc.append(getDevDescText(cxt, dev));
	    	int len = desc.length();
			
			int color = getDevDescColor(cxt, dev);
	    	descSp = new SpannableStringBuilder(desc);
	        ForegroundColorSpan fcSpan = new ForegroundColorSpan(color);
	        descSp.setSpan(fcSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
    	}
        return descSp;
    }
    
	@Override
	public int getDevDescColor(Context cxt, DevInfo dev)
	{
        // All three colors are loaded up front. The warning test takes priority, green needs a
        // logged-in, online device whose CarInfo is on, and everything else stays read_gray.
        Resources res = cxt.getResources();
        int color = res.getColor(R.color.read_gray);
        int warnColor = res.getColor(R.color.air_plug_list_statu_warn);
        int greenColor = res.getColor(R.color.green);
        // no network, or a device error code in 1..14
        if(SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED || (dev.last_err != CLib.ULGE_NONE && dev.last_err <= CLib.ULGE_MAX))
        {
        	color = warnColor;
        }
        else if(dev.is_login && dev.is_online && dev.com_udp_info != null && dev.com_udp_info.device_info != null
        		&& ((CarInfo)dev.com_udp_info.device_info).on)
    	{
        	color = greenColor;
    	}
    	return color;
	}

	@Override
	public int getDevListTabColorRid()
	{
		return 0;
	}
}
