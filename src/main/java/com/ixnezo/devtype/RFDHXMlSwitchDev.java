/*
 * Describes an RF switch slave for the device list, with fixed icons, group and linkage
 * attributes, and a purple category colour. Open state comes from resolving the DevInfo handle to
 * a Slave through MyUtils and reading its RFSwitchStat. Switching goes through the generic
 * ClRFDevComCtrl command, and the control page is always the switch tab screen. Group control is
 * not offered.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

@Deprecated
public class RFDHXMlSwitchDev extends RFSlaveDev {

	public RFDHXMlSwitchDev(int[] dev_type, ArrayList<String> moreDevName) {
		super(dev_type, moreDevName);
	}

	public RFDHXMlSwitchDev(int[] dev_type, int[][] dev_type_ext,
			ArrayList<String> moreDevName) {
		super(dev_type, dev_type_ext, moreDevName);
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_dhx;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_dhx1;
	}

	@Override
	public int getDevIconRid() {		
		return R.drawable.rf_sf_switch_ic;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_sf_switch;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_DHX;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_dhx_page_title;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_dhx;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_dhx_page_title;
	}

	@Override
	public int getCategoryColor(Context con) {
		return con.getResources().getColor(R.color.purple);
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_EXECUTOR;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		if (info != null && info.isDevOnline()) {
			Slave sl = MyUtils.getSlaveBySlaveHandle(
					info.handle, Config.getInstance().getAirPlugIsPhoneUser());
			RFSwitchStat tmp_stat = getSwitchStat(sl);
			if (tmp_stat == null) {
				return false;
			} else if (tmp_stat.on_off_stat > 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDevDescText(Context con, DevInfo info) {
		String str = super.getDevDescText(con, info);
		if (str == null) {
			str = con.getString(R.string.sys_dev_state_online);
		}

		return str;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		int result = 0;

		return result;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean isOpen) {
		boolean result = false;
		if (info != null && info.isDevOnline()) {
			byte cmd = 0;
			byte channel = 0;
			byte isLock = 0;
			byte action = isOpen ? (byte) 0xff : 0;
			if (CLib.ClRFDevComCtrl(info.handle, cmd, channel, isLock, action) == CLib.RS_OK) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean setPower(DevInfo info, boolean isOn) {
		return false;
	}

	/**
	 * The instanceof check makes other private-data types return null instead of failing the cast.
	 */
	private RFSwitchStat getSwitchStat(Slave sl) {
		if (sl == null || sl.rfdev == null || sl.rfdev.dev_priv_data == null
				|| !(sl.rfdev.dev_priv_data instanceof RFSwitchStat)) {
			return null;
		}
		return (RFSwitchStat) sl.rfdev.dev_priv_data;
	}

	@Override
	public void gotoControlPage(BaseActivity act, Bundle mBundle) {
		Intent intent = new Intent();
		intent.putExtras(mBundle);
		intent.setClass(act, SFSwitchTabActivity.class);
		act.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev,
			Bundle mBundel) {

		return false;
	}

	@Override
	public boolean isSupportGroup() {
		return false;
	}
}
