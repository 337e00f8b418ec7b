/*
 * Adapts an RF curtain motor, reached through a gateway slave, to the app's device-type interface.
 * It supplies fixed icons, group and linkage attributes, and list status text built from the
 * motor's opening percentage. It also picks a control screen by motor type and sends open/close
 * commands through CLib. The class holds no state of its own. UI paths look the motor up on every
 * call with ZhCurtainDevUtils.getMotorInfo(handle). JSON export and state comparison read it from
 * the Slave's rfdev private data instead.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

public class RFCurtainDev extends RFSlaveDev {

	public RFCurtainDev(int[] dev_type, ArrayList<String> moreDevName) {
		super(dev_type, moreDevName);
	}

	public RFCurtainDev(int[] dev_type, int[][] dev_type_ext, ArrayList<String> moreDevName) {
		super(dev_type, dev_type_ext, moreDevName);
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_curtain;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_curtain;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_curtain1;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		if (info != null && info.isDevOnline()) {
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(info.handle);
			if (motor != null && motor.percent > 0) {
				return true;
			}
		}
		return false;
	}


	@Override
	public boolean isDevRunning(DevInfo info) {
		if (info != null && info.isDevOnline()) {
			return true;
		}
		return false;
	}

	@Override
	public String getDevDescText(Context con, DevInfo info) {
		StringBuffer str = new StringBuffer();

		if (info.obj_status == Obj.BMS_BIND_ONLINE) {
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(info.handle);
			if (motor != null) {
				int percent = motor.percent;

				if (percent == 0) {
					str.append(con.getString(R.string.curtain_dev_desc_close));
				} else if (percent == 100) {
					str.append(con.getString(R.string.curtain_dev_desc_full_open));
				} else {
					str.append(con.getString(R.string.curtain_dev_desc_open)
							+ percent 	+ "%");
				}
			} else {
				str.append(super.getDevDescText(con, info));
			}
		} else {
			String tmp_str = getSlaveStatuString(con, info);
			if (info.obj_status == 3) {
				if (tmp_str == null) {
					str.append(con.getString(R.string.sys_dev_state_offline));
				} else {
					str.append(tmp_str);
				}
			} else {
				if (tmp_str == null) {
					str.append(con.getString(R.string.sys_dev_state_offline));
				} else {
					str.append(tmp_str);
				}
			}
		}
		return str.toString();
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context con,
														 DevInfo info) {
		SpannableStringBuilder str = new SpannableStringBuilder();
		if (info.obj_status == Obj.BMS_BIND_ONLINE) {
			ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(info.handle);
			if (motor != null) {
				// Debug output of the motor record, logged before the percent is formatted.
				Log.Activity.d("sn:"+ info.sn);

				Log.Activity.d("motor.index:"+ motor.index);
				Log.Activity.d("motor.type:"+ motor.type);
				Log.Activity.d("motor.status"+ motor.status);
				Log.Activity.d("motor.magic:"+ motor.magic);
				Log.Activity.d("motor.percent:"+ motor.percent);

				int percent = motor.percent;

				if (percent == 0) {
					str.append(con.getString(R.string.curtain_dev_desc_close));
				} else if (percent == 100) {
					str.append(con.getString(R.string.curtain_dev_desc_full_open));
				} else {
					str.append(con.getString(R.string.curtain_dev_desc_open)
							+ percent+ "%");
				}
			} else {
				// The superclass builder replaces the local one, so the span below still covers
				// whatever text it returned.
				str = super.getDevDescTextAndColor(con, info);
			}
			// The span runs over the whole text, from 0 to its length, so the entire description
			// takes getDevDescColor's colour.
			str.setSpan(new ForegroundColorSpan(getDevDescColor(con, info)), 0,
					str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			String tmp_str = getSlaveStatuString(con, info);
			if (info.obj_status == 3) {
				if (tmp_str == null) {
					str.append(con.getString(R.string.sys_dev_state_offline));
				} else {
					str.append(tmp_str);
				}
				str.setSpan(
						new ForegroundColorSpan(getDevDescColor(con, info)), 0,
						str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				// In this branch only, the null-status fallback is coloured with the warning
				// colour instead of getDevDescColor.
				if (tmp_str == null) {
					str.append(con.getString(R.string.sys_dev_state_offline));
					str.setSpan(new ForegroundColorSpan(con.getResources()
							.getColor(R.color.air_plug_list_statu_warn)), 0, str.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					str.append(tmp_str);
					str.setSpan(new ForegroundColorSpan(
							getDevDescColor(con, info)), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return str;
	}

	@Override
	public void gotoControlPage(BaseActivity act, Bundle mBundle) {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(mBundle.getInt("handle"));
		if (motor != null){
			if (motor.type == 0 || motor.type == 1){
				UIHelper.showPage(act, ZhCurtainTabActivity.class, mBundle);
			} else {
				UIHelper.showPage(act, ZhCurtainTypeSelectActivity.class, mBundle);
			}
		}

	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo dev,
										Bundle mBundel) {
		ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(dev.handle);
		if (motor != null){
			if (motor.type == 0 || motor.type == 1){
				gotoSpecificPage(act, mBundel, ZhCurtainControlActivity.class);
			} else {
				gotoSpecificPage(act, mBundel, ZhCurtainTypeSelectActivity.class);
			}
		}

		return true;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_ZHCURTAIN;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.curtain_dev_list_title;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_curtain;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.curtain_dev_list_title;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_rfgw_curtain;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_EXECUTOR;
	}
	
	@Override
	public int getDevAttribute(){
		return DEV_ATTR_SWITCH;
	}

	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean isOpen) {
		boolean result = false;
		if (info != null && info.isDevOnline()){
			int val = isOpen ? 0 : 1;
			if (CLib.ClZhMotorSetState(info.handle, (byte)val) == CLib.RS_OK){
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean setPower(DevInfo info, boolean isOn) {
		return false;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		int result = 0;

		return result;
	}

	@Override
	public JSONObject toJsonObject(Slave slave) {
		ZhMotorInfo motor = getRFMotorInfo(slave);
		if (motor == null || slave.dev_info == null) {
			return super.toJsonObject(slave);
		}

		JSONObject tmpJson = new JSONObject();
		tmpJson.put("snapshot", Integer.valueOf(1));
		tmpJson.put("device", "ZH curtain");
		tmpJson.put("then_result",
				buildJsonArray(new JSONObject[]{
						buildConfig("percent", getRealPercent(motor.percent))
				}));
		tmpJson.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		return tmpJson;
	}

	@Override
	public boolean checkData(DevInfo dev_info){
		return false;
	}

	@Override
	public int getAppliType(){
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getCategoryColor(Context con){
		return con.getResources().getColor(R.color.main_color);

	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	/**
	 * Returns motor data only for an IJ_RFGW slave with ext_type 66 and a non-null rfdev. The cast
	 * expects dev_priv_data to be a ZhMotorInfo or null for such slaves; any other type would
	 * throw ClassCastException.
	 */
	private static ZhMotorInfo getRFMotorInfo(Slave slave) {
		if (slave == null || slave.dev_type != Slave.IJ_RFGW || slave.ext_type != 66
				|| slave.rfdev == null) {
			return null;
		}

		return (ZhMotorInfo)slave.rfdev.dev_priv_data;
	}

	/**
	 * A percent above 50 maps to 0 and anything else to 1, so 80 gives 0 and 50 gives 1.
	 */
	private int mapPercentToJsonOnoff(byte percent) {
		return percent > 50 ? 0 : 1;
	}

	/**
	 * 0 stays 0, and every non-zero value becomes 1.
	 */
	private int mapOnoffToJson(byte onoff) {
		return onoff == 0 ? 0 : 1;
	}

	/**
	 * Examples: 30 becomes 70, 0 becomes 100, and 100 becomes 0.
	 */
	private int getRealPercent(int percent) {
		// 知え雁帘的当前状态和实际是反的
		return 100 - percent;
	}

	@Override
	public boolean compareTo(Object state, Object newState) {
		if (state == null || newState == null) {
			return false;
		}
		ZhMotorInfo motor = getRFMotorInfo((Slave) state);
		ZhMotorInfo newMotor = getRFMotorInfo((Slave) newState);

		if (motor != null) {
			return motor.equals(newMotor);
		}
		return false;
	}

}
