/*
 * Describes the RF light-sense slave device to the device list and panels: icons, names, group,
 * status text, colors, alarms and battery state. Most answers are constants. The answers that
 * depend on status read the sensor through getState, which finds the slave by the DevInfo handle
 * and returns its light-sense state, or null. A null state gives the warning color, the offline
 * text, no alarm and a battery reported as full. Text and color first defer to the RFSlaveDev
 * status string.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LightSense;
import com.ixnezo.clib.LightSenseState;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.g1.G1PanelActivity;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;

public class RFLightSense extends RFSlaveDev {

	public RFLightSense(int[] model_id, ArrayList<String> market_name_res) {
		super(model_id, market_name_res);
	}

	public RFLightSense(int[] model_id, int[][] sub_type_id, ArrayList<String> market_name_res) {
		super(model_id, sub_type_id, market_name_res);
	}

	/**
	 * Returns null when the handle resolves to no Slave, when the slave has no RF data, or when
	 * its RF type is not light-sense. The cast is reached only after that type check, so priv_data
	 * is a LightSense.
	 */
	private LightSenseState getState(DevInfo devInfo) {
		Slave gw = (Slave) UserManager.getObjByHandle(devInfo.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		LightSenseState stat = null;
		// 38: light sensor rf device type
		if (gw != null && gw.rfdev != null && gw.rfdev.dev_priv_data != null && gw.rfdev.dev_type == RFDevStatu.D_T_LIGHT_SENSE) {
			LightSense priv_data = (LightSense) gw.rfdev.dev_priv_data;
			if(null != priv_data){
				stat = priv_data.stat;
			}
		}
		return stat;
	}
	
	@Override
	public int getPowerStat(DevInfo devInfo) {
		return POWER_SWITCH_STAT_ON;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.dev_g1;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_g1;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_g1;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_g1;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_g11;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_g1_name;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_g1_name;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_LIGHTING;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo devInfo) {
		// With no readable state, the warning color wins over the online and offline colors of the
		// base class.
		if(null == getState(devInfo))
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		else
			return super.getDevDescColor(ctx, devInfo);
	}

	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}

	@Override
	public int hasAlarm(DevInfo devInfo) {
		int ret = 0;
		LightSenseState stat = getState(devInfo);
		// The alarm is raised only for a bound online device. A battery of 1 to 14, or the value
		// 103, sets the flag: battery 10 gives 1, while 0 or 15 gives 0.
		if (null != stat && null != devInfo && devInfo.obj_status == Obj.BMS_BIND_ONLINE) {
			if ((stat.battery > 0 && stat.battery < 15) || stat.battery == 103)
				ret = 1;
		}

		return ret;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo devInfo) {
		String str = super.getDevDescText(ctx, devInfo);
		// The base text is null only when the slave has no status message to show. Only then is
		// the light level appended, for example the g1 description, a space and 42.
		if(null == str){
			LightSenseState stat = getState(devInfo);
			if(null != stat){
				StringBuffer msg=new StringBuffer();
				msg.append(ctx.getString(R.string.rf_g1_desp));
				msg.append(" ").append(stat.light_level);
				str=msg.toString();
			}
			else{
				str=ctx.getString(R.string.sys_dev_state_offline);
			}
		}
		return str;
	}	
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_G1;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		boolean ret = false;
		// Open is reported as the device's online state, and a null device counts as closed.
		if (null != dev) {
			ret = dev.isDevOnline();
		}
		return ret;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean sw) {
		boolean ret = false;
		if (null != dev) {
			// The result is whether the device is online, and false for null.
			ret = dev.isDevOnline();
		}
		return ret;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle extra) {
		Intent intent = new Intent(ctx, G1PanelActivity.class);
		intent.putExtra("is_show_history", false);
		// Bundle.getInt gives 0 when the caller put no handle extra.
		intent.putExtra("handle", extra.getInt("handle"));
		ctx.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo groupInfo, Bundle extra) {
		return false;
	}

	@Override
	public boolean isPowerFull(DevInfo devInfo) {
		// With no state the battery counts as full. Values above 100 are full except 103. Values
		// up to 100 need at least 15, so battery 0 is not full here even though hasAlarm raises no
		// alarm for it.
		boolean isFull = true;
		LightSenseState stat = getState(devInfo);
		if (stat != null) {
			if (stat.battery > 100) {
				isFull = stat.battery != 103;
			} else {
				isFull = stat.battery >= 15;
			}
		}
		return isFull;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean sw) {
		boolean ret = false;
		return ret;
	}

	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_color);
	}

}
