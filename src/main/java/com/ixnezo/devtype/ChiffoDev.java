/*
 * Describes the Chiffo wall device type, whose live state is a ChiffoWall object carried in the
 * device's sub-device info. The description colour is green when the device is logged in, online
 * and the wall reports is_on, and otherwise the inherited status colour. getPowerStat reads the
 * same is_on flag from com_udp_info, and setPower sends on or off through CLib. The type belongs
 * to no group, and two static helpers render temperatures in a hex-digit form and detect the "F1"
 * code.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.ChiffoWall;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.chiffoWall.ChiffoWallControl;
import com.galmevo.eplug.EplugModInfoActivity;

import java.util.ArrayList;

public class ChiffoDev extends WuDev {
	public ChiffoDev(int[] pids, ArrayList<String> string_val_list) {
		super(pids, string_val_list);
	}
	public ChiffoDev(int[] pids, int[][] sub_pids, ArrayList<String> string_val_list) {
		super(pids, sub_pids, string_val_list);
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}
	@Override
	public WuGroup getDevGroup() {
		// No group: null here, isSupportGroup is false, and the group name and icon ids are 0.
		return null;
	}
	@Override
	public boolean checkData(DevInfo dev) {
		// Data counts as present only when getSubDevInfo yields an object for this device.
		return getSubDevInfo(dev)!=null;
	}
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public int getGroupNameRid() {
		return 0;
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_chiffo;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_chiffo;
	}
	@Override
	public int getDevBigIconNewRid() {
		return 0;
	}
	@Override
	public int getDevIconNewRid() {
		return 0;
	}
	@Override
	public int getGroupIconRid() {
		return 0;
	}
	@Override
	public boolean isSupportGroup() {
		return false;
	}
	@Override
	public void gotoControlPage(BaseActivity context, Bundle bunble) {
		Intent intent = new Intent();
		intent.putExtras(bunble);
		intent.setClass(context, ChiffoWallControl.class);
		context.startActivity(intent);
	}
	@Override
	public int getDevDescColor(Context context, DevInfo dev)
	{
		// g_color stays 0 as a marker for "not on", so every other case, including a null dev,
		// falls back to getDevCommStatusColor.
		int g_color = 0;
		if(dev!=null && dev.is_login && dev.is_online) 
		{
			ChiffoWall chiffo = (ChiffoWall) getSubDevInfo(dev);
			if (chiffo!=null && chiffo.is_on) {
				g_color = R.color.green;
			}
		}
		int ret = g_color==0?getDevCommStatusColor(dev):g_color;
		return context.getResources().getColor(ret);
	}
	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		return super.getDevDescText(context, dev);
	}
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context,DevInfo dev){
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
		return false;
	}
	@Override
	public boolean setDevOpen(DevInfo dev, boolean on) {
		return false;
	}
	// 0 = on, 1 = off, 2 = unknown
	@Override
	public int getPowerStat(DevInfo dev) 
	{
		int ret = 2;
		// dev must be non-null; a missing com_udp_info or a missing or foreign device_info
		// gives 2.
		if( dev.com_udp_info != null && dev.com_udp_info.device_info instanceof ChiffoWall)
		{
			ChiffoWall ch = (ChiffoWall)dev.com_udp_info.device_info;
			// An on wall yields 0 and an off wall 1.
			ret = ch.is_on?0:1;
		}
		return ret;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		// dev must be non-null; the result is true only when the library call returns RS_OK.
		return CLib.ClChiffoCtrlOnoff(dev.handle, on)==CLib.RS_OK;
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
	public void gotoSmartconfigNextPage(BaseActivity activity,
			Bundle bundle) {
		// Adds two keys to the caller's bundle before it is sent, so the module info page gets the
		// control class name and the device name string.
		bundle.putString("class_name", ChiffoWallControl.class.getName());
		bundle.putString("slave_dev_name", activity.getString(R.string.slave_chiffo));
		
		Intent intent = new Intent(activity, EplugModInfoActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity,DevInfo dev,
			Bundle bunble) {
		return false;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null;
	}

	
	// Shows tens and units digits each as a hex digit, so BCD-like codes such as "F1" appear
	static final public String getTemperBCDShow(int temper)
	{
		String  ret=null;
		// Values of 10 and up are split into tens and units, each written as one uppercase hex
		// digit: 31 gives "31", and 151 gives tens 15 and units 1, so "F1". Values below 10,
		// negatives included, are plain decimal.
		if( temper >= 10 ){
			int ge = temper%10;
         	int shi = temper/10;
         	ret = Integer.toHexString(shi).toUpperCase()+Integer.toHexString(ge).toUpperCase();	
		}else{
			ret="" + temper;
		}
		return ret;
	}
	
	/**
	 * True when either the saved or the current value renders as F1, for example 151 for either
	 * argument.
	 */
	static final public boolean isF1Temper(int save_temper, int current_temper)
	{
		boolean ret = false;
		
		String save = getTemperBCDShow(save_temper);
		String current = getTemperBCDShow(current_temper);
		if(save!=null && (save.equals("F1")||save.equals("f1") )){
			ret = true;
        }
		if(current!=null && (current.equals("F1")||current.equals("f1") )){
			ret = true;
        }
		return ret;
	}
	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}
	
}
