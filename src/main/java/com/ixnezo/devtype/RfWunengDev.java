/*
 * Describes an RF-slave switch device for the device list and control screens. It supplies the
 * device's group, icons, strings and colors, reads its on/off state and sends power commands.
 * State is looked up fresh on every call through getRfKateDev, which finds the Slave for a handle
 * and returns its private data only when the RF device type is D_T_KTCZ. When that lookup gives
 * null, the local status text says offline, the power state is unknown and no power slide action
 * is added. Switching goes through CLib.ClKaiteRfCtrl and succeeds only when it returns RS_OK.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KateRfEPlug;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RfWunengDev extends RFSlaveDev {

	public RfWunengDev(int []list , ArrayList<String> alist) {
		super(list, alist);

	}
	public RfWunengDev(int []list , int [][]typelist, ArrayList<String> alist) {
		super(list, typelist, alist);

	}

	@Override
	public String getDevDescText(Context cxt, DevInfo item) {

		// The parent is asked first, and any non-null text it returns is passed back unchanged.
		// Only a null result falls through to the local on/off or offline text.
		String ret = super.getDevDescText(cxt, item);
		if(null == ret){	// 检查通信异常和设备离线
			KateRfEPlug devInfo = this.getRfKateDev(item.handle);
			if(null != devInfo){  // 显示开关状态
				if(devInfo.stat.onoff){	// 开
					ret = cxt.getString(R.string.state_on);
				}else{
					ret = cxt.getString(R.string.state_off);
				}
			}else{
				ret = cxt.getString(R.string.sys_dev_state_offline);
			}
 			
		}
		return ret;
	}

	@Override
	public int getDevDescColor(Context cxt, DevInfo item) {
		int colorId = 0;
		// Only a missing plug record is colored here, with the warning color. When a record is
		// found, coloring is left wholly to the parent.
		KateRfEPlug devInfo = getRfKateDev(item.handle);
		if(devInfo == null){
			colorId = R.color.air_plug_list_statu_warn;
		}else {
			return super.getDevDescColor(cxt, item);
		}
		return cxt.getResources().getColor(colorId);
	}
	// dev_type 9 marks a Kaite RF plug
	private KateRfEPlug getRfKateDev(int handle){
		Context ctx = CLibApplication.getAppContext();
		boolean phoneUser = Config.getInstance(ctx).getAirPlugIsPhoneUser();
		Slave slave = MyUtils.getSlaveBySlaveHandle(handle, phoneUser);
		KateRfEPlug kate = null;
		// The cast happens only after the type code matches D_T_KTCZ and dev_priv_data is
		// non-null, so slaves of any other RF type give null instead of being cast.
		if(slave != null && slave.rfdev != null && slave.rfdev.dev_type == RFDevStatu.D_T_KTCZ 
				&& slave.rfdev.dev_priv_data != null){
			kate = (KateRfEPlug) slave.rfdev.dev_priv_data;
		}
		return kate;
	}
	@Override
	public int getCategoryColor(Context cxt) {
		return cxt.getResources().getColor(R.color.main_color);
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_WUNENG;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_101;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_kate_rf;
	}
	
	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.dev_kate_rf_gw;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wuneng;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng1;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	// 0 = on, 1 = off, 2 = unknown
	@Override
	public int getPowerStat(DevInfo item) {
		KateRfEPlug devInfo = getRfKateDev(item.handle);
		// Starts at 2 so that a missing record reports unknown. For example, a found plug with
		// onoff true gives 0, and with onoff false gives 1.
		int stat = 2;
		if(devInfo != null){
			if(devInfo.stat.onoff){
				stat = 0;
			}else {
				stat = 1;
			}
		}
		return stat ;
	}

	@Override
	public BitSet getSlideActions(DevInfo info) {
		// Starts from the parent's action set and adds only the power action, and only for a
		// non-null, online device whose plug record is found.
		BitSet actions = super.getSlideActions(info);
		if(info != null && info.isDevOnline()){
			KateRfEPlug devInfo = getRfKateDev(info.handle);
			if(devInfo != null){
				actions.set(SLIDE_ACTION_POWER);
			}
		}
		return actions;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		Intent it = new Intent();
		// The rfSlave flag is written into the caller's bundle, which is changed in place before
		// its extras are copied into the intent for JnbInterTabActivity.
		bundle.putBoolean("rfSlave", true);
		it.putExtras(bundle);
		it.setClass(activity, JnbInterTabActivity.class);
		activity.startActivity(it);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
		// A null bundle is replaced so that the rfSlave flag can always be set before
		// EplugContralActivity is opened. The method returns false whatever happens.
		if(null == bundle)
			bundle = new Bundle();
		bundle.putBoolean("rfSlave", true);
		gotoSpecificPage(activity, bundle, EPlugContralActivity.class);
		return false;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean isOpen) {
		boolean ret = true;
		do{
			// A null or offline device fails before any command is sent. Otherwise the result is
			// true only if ClKaiteRfCtrl returns RS_OK for command code 67, with value 1 for on
			// and 0 for off.
			if(null == dev || !dev.isDevOnline()){
				ret = false;
				break;
			}		
			int lret = CLib.ClKaiteRfCtrl(dev.handle, (byte) 67, isOpen?(byte)1:(byte)0);
			if(lret != CLib.RS_OK){
				ret = false;
				break;
			}			
		}while(false);


		return ret;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		boolean isOpen = false;
		do{
			if( null==info || !info.isDevOnline()){
				break;
			}
			KateRfEPlug devInfo = getRfKateDev(info.handle);
			if(null == devInfo || devInfo.stat == null)
				break;
			// isOpen stays false for an offline device, a missing record or a null stat.
			isOpen = devInfo.stat.onoff;

		}while(false);

		return isOpen;
	}

	public int getSwitchImage(boolean isOpen){
		return isOpen ?R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_plug_dev;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public boolean isSupportSetPower() {
		return true;
	}
	@Override
	public boolean setPower(DevInfo item, boolean isOpen) {
		
		boolean ret = true;
		do{
			// Sends the same command as setDevOpen but without its null and online checks, so item
			// must be non-null and the result rests only on the CLib return code.
			int lret = CLib.ClKaiteRfCtrl(item.handle, (byte) 67, isOpen?(byte)1:(byte)0);
			if(lret != CLib.RS_OK){
				ret = false;
				break;
			}
			
		}while(false);
		
		return ret;
		
		
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public TimerApi getTimerApi(DevInfo info) {
		return super.getTimerApi(info);
	}
}
