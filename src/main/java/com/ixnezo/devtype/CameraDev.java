/*
 * Describes the camera device type: fixed resource ids for names, icons and tab colour, a
 * VideoActivity control page, and no power or group control. Status text comes from a private
 * helper that walks an ordered chain of network, null, display-state, online and error checks.
 * That helper returns 0 for a logged-in online camera, which getDevDescText turns into the default
 * online string. getDevDescTextAndColor prefers the base class result and otherwise builds one
 * coloured span from that text and getDevDescColor.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.VideoActivity;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class CameraDev extends WuDev {
	public CameraDev(int[] pids, ArrayList<String> string_val_list) {
		super(pids, string_val_list);
	}
	public CameraDev(int[] pids, int[][] sub_pids, ArrayList<String> string_val_list) {
		super(pids, sub_pids, string_val_list);
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_CAMERA;
	}
	@Override
	public boolean checkData(DevInfo dev) {
		return dev!=null;
	}
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.slave_003;
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_003;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.device_camera;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_camera_i31;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_camera;
	}
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_camera;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public void gotoControlPage(BaseActivity context, Bundle bunble) {
		// The caller's bundle is copied into the intent unchanged, so VideoActivity receives
		// exactly the extras it was given.
		Intent intent = new Intent();
		intent.putExtras(bunble);
		intent.setClass(context, VideoActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public int getDevDescColor(Context context, DevInfo dev)
	{
		// Takes the inherited status colour id, not the private helper below, and resolves it to a
		// colour value through the context's resources.
		int  ret = getDevCommStatusColor(dev);
		return context.getResources().getColor(ret);
	}
	
	// Returns a color resource when is_color is set, otherwise a string resource (0 = online)
	private int getDevCommStatusRes(DevInfo dev, boolean is_color)
	{
		// The branches are ordered: a disabled network wins over everything, even a null dev, and
		// a null dev then reads as connecting, so every later branch sees a non-null dev.
		int res = 0; 
		if (dev!=null){
			// Logs the display-state inputs on each call with a non-null dev, before any branch is
			// chosen.
			Log.Activity.e("ddddd---   is_support_dev_display_stat = "+Config.getInstance().is_support_dev_display_stat+",sn = "+dev.sn+",display_stat = "+dev.display_stat);
		}
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
			res = is_color? R.color.red: R.string.sys_net_err;
		} else if (dev==null) {
			res = is_color? R.color.green: R.string.camera_stat_connecting;
		} else if (Config.getInstance().is_support_dev_display_stat && dev.display_stat == DevInfo.DISPLAY_STAT_VIRTUAL_ONLINE )
		{
					res = is_color? R.color.green:R.string.camera_stat_online;
		} else if (Config.getInstance().is_support_dev_display_stat && dev.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE )
		{
					res = is_color? R.color.red:R.string.sys_net_err;
		}else if (Config.getInstance().is_support_dev_display_stat && dev.display_stat == DevInfo.DISPLAY_STAT_CONNECTING )
		{
					res = is_color? R.color.green:R.string.camera_stat_connecting;
		}else if (dev.is_online && dev.is_login) {
			// For text the result is 0, which getDevDescText maps to camera_stat_online; for
			// colour it is green when isSubDevInfoValid passes, which in this class is any
			// non-null dev.
			if(is_color) {
				res = isSubDevInfoValid(dev)? (R.color.green): R.color.read_gray;
			} 
			else {
				res = 0;
			}
		}
		else if (dev.last_err != CLib.ULGE_NONE && dev.last_err != CLib.ULGE_DEV_OFFLINE && dev.last_err<=CLib.ULGE_MAX){ // 设备异常
			// Errors other than none and offline, up to ULGE_MAX, use the per-error string from
			// getDevStatusStringResid, while an offline error is shown as connecting.
			res = is_color? R.color.red:getDevStatusStringResid(dev.last_err);
		} else if (dev.last_err == CLib.ULGE_DEV_OFFLINE) {
			res = is_color? R.color.green: R.string.camera_stat_connecting;
		} else {
			// Reached when the device is not both online and logged in and last_err is none or
			// above ULGE_MAX.
			res = is_color? R.color.read_gray:R.string.sys_dev_state_logining;
		}

		return res;
	}
	@Override
	public int getDevCommStatusString(DevInfo dev) {
		return getDevCommStatusRes(dev, false);

	}
	@Override
	public String getDevDescText(Context context,DevInfo dev){
		String default_str = context.getString(R.string.camera_stat_online);
		String text;
	    // 0 means online and logged in with no display-state override; any other value is a string
	    // resource id.
	    int run_state = getDevCommStatusString(dev);
		
	    if(run_state==0){
			text = default_str;
		}else{
			text=context.getString(run_state);
		}
		return text;
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,DevInfo dev){
		// A non-null base result is returned as is; only otherwise is the description text
		// coloured over its whole length.
		SpannableStringBuilder ret = super.getDevDescTextAndColor(context,dev);
		if(ret==null){
			StringBuffer sb=new StringBuffer();
			sb.append(getDevDescText(context,dev));
			int temlen=sb.length();
			int color=getDevDescColor(context,dev);
			ret=new SpannableStringBuilder(sb);
			ForegroundColorSpan fc2 = new ForegroundColorSpan(color);
			ret.setSpan(fc2, 0, temlen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		return ret;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		return (dev!=null && dev.isDevOnline());
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean on) {
		// Changes nothing and ignores on: it returns the same online check as isDevOpen.
		return (dev!=null && dev.isDevOnline());
	}
	
	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		return false;
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity,Bundle extras) {
		Intent intent = new Intent(activity, EplugModInfoActivity.class);
		intent.putExtras(extras);
		activity.startActivity(intent);
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity,DevInfo dev,Bundle extras) {
		return false;
	}
	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}
	
	// Camera sub types 55 and 3
	public static boolean isCameraDev(DevInfo dev) {
		// A null dev gives false.
		return dev != null && (dev.sub_type == Slave.IJ_803 
				|| dev.sub_type == Slave.IJ_003);
	}
}
