/*
 * Presents an RF switch slave to the device list, reading its on/off and per-channel state from
 * the RFSwitchStat stored as the slave's rfdev private data. It builds a description that lists
 * which of up to three channels are on. It switches through the generic ClRFDevComCtrl command,
 * and chooses the single control page by the stat's support_time flag. Group control always uses
 * the multi-switch panel. Linkage export and change detection both read the same stat.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;

import java.util.ArrayList;

public class RFDHXSwitchDev extends RFSlaveDev {

	public RFDHXSwitchDev(int[] dev_type, ArrayList<String> moreDevName) {
		super(dev_type, moreDevName);
	}

	public RFDHXSwitchDev(int[] dev_type, int[][] dev_type_ext,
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
		StringBuilder str = new StringBuilder();

		if (isDevOpen(info)){
			Slave sl = MyUtils.getSlaveBySlaveHandle(
					info.handle, Config.getInstance().getAirPlugIsPhoneUser());
			RFSwitchStat tmp_stat = getSwitchStat(sl);
			if (tmp_stat != null) {
				str.append(con.getString(R.string.plug_on)
						+ con.getString(R.string.rf_dhx_switch_whitch_span));

				if (tmp_stat.getSwitchStat(0))
				{
					str.append( "|" + con.getString(R.string.rf_dhx_switch_whitch_span));
					str.append( "1"+ con.getString(R.string.rf_dhx_switch_whitch));
				}

				if (tmp_stat.getSwitchStat(1))
				{
					str.append("|" + con.getString(R.string.rf_dhx_switch_whitch_span));
					str.append("2"+ con.getString(R.string.rf_dhx_switch_whitch));
				}

				if (tmp_stat.getSwitchStat(2))
				{
					str.append("|" + con.getString(R.string.rf_dhx_switch_whitch_span));
					str.append("3" + con.getString(R.string.rf_dhx_switch_whitch));
				}
			}
		}else{
			str.append(super.getDevDescText(con, info));
		}
		// A null superclass text is appended by StringBuilder as the literal "null", which this
		// check turns into the off string.
		if (str == null || str.toString().equals("null")) {
			return con.getString(R.string.plug_off);
		} else {
			return str.toString();
		}
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context con, DevInfo info) {
		return super.getDevDescTextAndColor(con, info);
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

	private RFSwitchStat getSwitchStat(Slave sl) {
		if (sl == null || sl.rfdev == null || sl.rfdev.dev_priv_data == null
				|| !(sl.rfdev.dev_priv_data instanceof RFSwitchStat)) {
			return null;
		}
		return (RFSwitchStat) sl.rfdev.dev_priv_data;
	}

	@Override
	public void gotoControlPage(BaseActivity act, Bundle mBundle) {
		RFSwitchStat stat = new RFSwitchStat();
		Slave sl = (Slave) UserManager.getObjByHandle(
				mBundle.getInt("handle"),
				Config.getInstance(act).getAirPlugIsPhoneUser());
		if (sl != null && sl.rfdev != null && sl.rfdev.dev_priv_data instanceof RFSwitchStat){
			stat = (RFSwitchStat) sl.rfdev.dev_priv_data;
		}
		if(stat != null && stat.support_time){
			Intent intent = new Intent();
			intent.putExtras(mBundle);
			intent.setClass(act, SFSwitchTabActivity.class);
			act.startActivity(intent);
		}else {
			Intent intent = new Intent();
			intent.putExtras(mBundle);
			intent.setClass(act, MlSwitchCtrlPanelActivity.class);
			act.startActivity(intent);
		}
	}

	@Override
	public int getGroupType(){
		return 4;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev,
										Bundle mBundel) {

		gotoSpecificPage(act, mBundel, MlSwitchCtrlPanelActivity.class);

		return true;
	}

	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public JSONObject toJsonObject(Slave slave) {
		RFSwitchStat status = getSwitchStat(slave);
		if (status == null || slave.dev_info == null) {
			return super.toJsonObject(slave);
		}

		JSONObject tmpJson = new JSONObject();
		tmpJson.put("snapshot", Integer.valueOf(1));
		tmpJson.put("device", "single_line_fire");
		tmpJson.put("then_result",
				buildJsonArray(new JSONObject[]{
						buildConfig("onoff", status.on_off_stat)
				}));
		tmpJson.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		return tmpJson;
	}

	@Override
	public boolean compareTo(Object state, Object newState) {
		if (state == null || newState == null) {
			return false;
		}
		RFSwitchStat stat = getSwitchStat((Slave) state);
		RFSwitchStat newStat = getSwitchStat((Slave) newState);

		if (stat != null) {
			return stat.equals(newStat);
		}
		return false;
	}
}
