/*
 * Describes a radio scene remote, whose cached ScenePanel carries battery and loss state.
 * getDevInfo fetches that panel, and alarm, description, loss-flag, battery and slide-action
 * methods read it, with null meaning no data. Loss state is read through getLossFlag and written
 * through ScenePanel.setLoss using a 0/1 code. The control page starts SceneTab directly with
 * history hidden.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.ScenePanel;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.scenecontrol.SceneTab;

import java.util.ArrayList;
import java.util.BitSet;

public class RFHmRemoterDev extends RFSlaveDev {

	public RFHmRemoterDev(int[] rid_list, ArrayList<String> action_list) {
		super(rid_list, action_list);
	}

	public RFHmRemoterDev(int[] big_icon_list, int[][] small_icon_list, ArrayList<String> action_list) {
		super(big_icon_list, small_icon_list, action_list);
	}

	/**
	 * No device-type check is made here; any private data on the radio record is cast to
	 * ScenePanel.
	 */
	private ScenePanel getDevInfo(DevInfo dev) {
		ScenePanel ret = null;
		Context ctx = CLibApplication.getAppContext();
		boolean is_phone_user = Config.getInstance(ctx).getAirPlugIsPhoneUser();
		Slave objInfo = (Slave) UserManager.getObjByHandle(dev.handle, is_phone_user);
		if (objInfo != null && objInfo.rfdev != null && objInfo.rfdev.dev_priv_data != null) {
			ret = (ScenePanel) objInfo.rfdev.dev_priv_data;
		}
		return ret;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		// The open state simply follows online status.
		if (dev != null && dev.isDevOnline()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		return (dev != null && dev.isDevOnline()) ? true : false;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_ON;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean open) {
		return false;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public int hasAlarm(DevInfo dev) {
		int ret = 0;
		ScenePanel abcInfo = getDevInfo(dev);
		if (abcInfo != null) {
			// The low-battery flag or a battery value of 103 gives alarm level 1; this device
			// never reports 3.
			if (abcInfo.is_low_battery || (abcInfo.abc_battery > 0 && abcInfo.abc_battery < 1)
					|| abcInfo.abc_battery == 103)
				ret = 1;
		} else
			ret = 0;
		return ret;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_scene_ctrl;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_scenectrl;
	}
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_remote_sc;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_remote_sc1;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote_sc;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_smart_scene_control;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_scene_control;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE_SC;
	}
	
	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		ScenePanel panel = getDevInfo(dev);
		// A lost panel is shown in the warning color.
		if (panel != null && panel.is_loss) {
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		return super.getDevDescColor(context, dev);
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		String str = super.getDevDescText(context, dev);
		if (str == null) {
			ScenePanel panel = getDevInfo(dev);
			// Loss text takes precedence over online state. This branch reads dev.is_online
			// directly, so dev must be non-null here.
			if (panel != null && panel.is_loss) {
				str = context.getString(R.string.common_report_loss);
			} else if (dev.is_online) {
				str = context.getString(R.string.sys_dev_state_online);
			} else {
				str = context.getString(R.string.sys_dev_state_offline);
			}
		}

		return str;
	}

	@Override
	public boolean isSupportReportLoss() {
		return true;
	}

	@Override
	public int getLossFlag(DevInfo dev) {
		// Three-way result: 2 when there is no panel data, 0 when the panel is marked lost, 1
		// otherwise.
		int loss = 2;
		ScenePanel devInfo = getDevInfo(dev);
		if (devInfo != null) {
			loss = devInfo.is_loss == true ? 0 : 1;
		}
		return loss;
	}

	@Override
	public boolean setLossFlag(DevInfo dev, boolean loss) {
		boolean ret = true;
		int res;
		// Passes 1 when loss is false and 0 when true, matching the codes returned by getLossFlag.
		// Any nonzero result from setLoss makes this return false.
		if (loss == false) {
			res = ScenePanel.setLoss(dev.handle, 1);
			Log.Activity.d("挂失   ret = " + res);
		} else {
			res = ScenePanel.setLoss(dev.handle, 0);
			Log.Activity.d("解挂失   ret = " + res);
		}
		if (res != 0) {
			ret = false;
		}
		return ret;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return SceneTab.class;
	}

	@Override
	public void gotoControlPage(BaseActivity con, Bundle bd)
	{
		// Only the handle is copied from the bundle, so bd must be non-null; a missing key yields
		// handle 0.
		Intent intent = new Intent(con, SceneTab.class);
		intent.putExtra("is_show_history", false);
		intent.putExtra("handle", bd.getInt("handle"));
		con.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity con, DevInfo dev, Bundle bd)
	{
		return false;
	}
	
	@Override
	public boolean isPowerFull(DevInfo dev)
	{
		ScenePanel panel = getDevInfo(dev);
		// Same rule as the valve: only battery 103 reports not full.
		return (panel == null || panel.abc_battery != 103);
	}
	
	@Override
	public BitSet getSlideActions(DevInfo dev)
	{
		BitSet act = super.getSlideActions(dev);
		// Bit 11 is added to the base slide actions only when the device is online, bound online
		// and has panel data.
		if((dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE)  && getDevInfo(dev) != null)
		{
			act.set(11);
		}
		return act;
	}
}
