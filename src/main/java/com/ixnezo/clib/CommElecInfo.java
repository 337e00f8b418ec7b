/*
 * Implements ElecApi over electricity figures held in public fields. The getters gate each
 * statistic on is_support_elec_info and return null when support is not reported. The setters and
 * refresh pass straight through to native calls with the device handle. gotoElecMonthPage opens
 * the monthly detail screen only when daily data is supported and valid.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.ElecApi;
import com.galmevo.eplug.JnbInterElecMonthActivity;

public class CommElecInfo implements ElecApi
{
	// 当前功率 单位 瓦
	public int current_power;
	
	// 当前功率  毫瓦
	public int current_mil_power;
	
	// 上次设备开机时的电量信息，包括花费、功率等
	public ElectItemInfo last_on_elec;
	
	// 设备周期内的电量信息，包括花费、功率等
	public ElectItemInfo period_elec;
	
	public ElectItemInfo total_elec;
	
	// 用电统计信息，包括高、谷、平电量
	public ElecStatInfo elec_stat_info;
	
	public ElecDaysStatInfo elec_days_info;		// 每日电费信息
	
	public boolean is_support_elec_info;	//是否支持电量信息
	
	@Override
	public ElecStatInfo getElecStatInfo(){
		return is_support_elec_info ? elec_stat_info : null;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {		// 某月每日电费信息
		// Null unless support is reported and elec_days_info exists with is_info_valid set.
		return is_support_elec_info ? ((elec_days_info != null && elec_days_info.is_info_valid) ? elec_days_info : null) : null;
	}
	
	// 某年每月电费信息，type: 1 -- 峰，2 -- 谷，其他 -- 平
	@Override
	public int getElecValueByMonth(int type, int month){
		// month is used directly as an array index, and only values above 12 return 0. type 1
		// reads peak, 2 reads valley, and any other value reads normal.
		if(month > 12) return 0;
		return (type == 1 ? elec_stat_info.month_peak[month]
				: (type == 2 ? elec_stat_info.month_valley[month] : elec_stat_info.month_normal[month]));
	}
	
	@Override
	public int getCurPower(){
		// The milliwatt reading is preferred; when it is 0 the watt reading is scaled instead, so
		// 15 W gives 15000.
		return current_mil_power != 0 ? current_mil_power : current_power*1000;
	}
	
	/**
	 * 得到设备开机电量信息
	 */
	@Override
	public ElectItemInfo getLastOnElec(){
		return !is_support_elec_info ? null : last_on_elec;
	}

	@Override
	public ElectItemInfo getPeriodElec(){
		return !is_support_elec_info ? null : period_elec;
	}

	@Override
	public ElectItemInfo getTotalElec(){
		return !is_support_elec_info ? null : total_elec;
	}

	
	@Override
	public void gotoElecMonthPage(Activity activity, int handle,int year,int month){
		if(is_support_elec_info){
			// elec_days_info may still be unset once support is reported.
			if(elec_days_info != null && elec_days_info.is_info_valid){
				// The handle, year and month reach the month activity as bundle extras.
				Intent it =  new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("handle", handle);
				bundle.putInt("year", year);
				bundle.putInt("month", month);
				it.putExtras(bundle);
				it.setClass(activity, JnbInterElecMonthActivity.class);
				activity.startActivity(it);
			}
		}
	}
	
	/**
	 * Each setter returns the native result code; prices and times are not checked here.
	 */
	@Override
	public int setPeakPrice(int handle,int price){
		return CLib.ClCommUdpSetPeakPrice(handle, price);
	}
	@Override
	public int setValleyPrice(int handle,int price){
		return CLib.ClCommUdpSetValleyPrice(handle, price);

	}
	@Override
	public int setFlatPrice(int handle,int price){
		return CLib.ClCommUdpSetFlatPrice(handle, price);

	}
	@Override
	public int setPeakTime(int handle,int begin,int cnt){
		return CLib.ClCommUdpSetPeakTime(handle, begin, cnt);

	}
	@Override
	public int setValleyTime(int handle,int begin,int cnt){
		return CLib.ClCommUdpSetValleyTimer(handle, begin, cnt);

	}
	@Override
	public int clearElecInfo(int handle,int type){
		return CLib.ClCommUdpClearElecStatInfo(handle, type);
	}
	
	@Override
	public int refreshElecInfo(int handle){
		return CLib.ClCommUdpRefreshElecInfo(handle);
	}

}
