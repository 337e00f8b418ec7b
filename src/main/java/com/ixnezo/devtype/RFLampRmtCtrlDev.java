/*
 * Describes a lamp remote control for the device list; it has no power switch, no linkage and no
 * control or group page of its own. Whether it is open just follows whether it is online. Tapping
 * a logged-in, online entry starts LightRemoteControl with the handle and remote id in the intent
 * extras. The static getFirstSlave helper picks one slave bound to a remote's key info and prefers
 * an online one.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.rf.dianwei.LightRemoteControl;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLampRmtCtrlDev extends WuDev {

	public RFLampRmtCtrlDev(int[] icon, ArrayList<String> name) {
		super(icon, name);
	}
	public RFLampRmtCtrlDev(int[] rFDeviceIcon2, int[][] devType, ArrayList<String> list) {
		super(rFDeviceIcon2, devType,list);
	}
	
	/**
	 * @return the rid
	 */
	@Override
	public int getDevIconRid() {
		return R.drawable.lede_rmt_ctrl_ic;
	}
	/**
	 * @return the rid
	 */
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_remote;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_remote1;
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
	public int getCategoryColor(Context context) {
		return  context.getResources().getColor(R.color.main_blue);
	}
	@Override
	public boolean setDevOpen(DevInfo info, boolean open) {
		// Sends no command: any online device reports success and any offline or null one reports
		// failure.
		if (info == null || !info.isDevOnline())
			return false;
		

		return true;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		if (info == null || !info.isDevOnline())
			return false;
		// Open here only means online, since no switch state is read.
		return true;
	}


	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE;
	}


	@Override
	public int getPowerStat(DevInfo info) {
		return POWER_SWITCH_STAT_ON;
	}

	

	@Override
	public boolean setPower(DevInfo info, boolean power) {
		return false;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}


	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
		
		
		// There is no group control page, so false tells the caller the request was not handled.
		return false;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.remote_control;
	}

	
	/**
	 * Trace: with handles [a, b, c], where a is offline and b is online, b is returned; if every
	 * resolved slave is offline, a is returned; null info, null handles or no resolvable slave
	 * give null.
	 */
	public static Slave getFirstSlave(RFRmtCtrlKeyInfo rmtInfo){
		Slave firstSlv = null;
		if(rmtInfo!=null && rmtInfo.slave_handle!=null){
			for (int h : rmtInfo.slave_handle) {
				// The second lookup argument is fixed at false here, unlike the Config-based flag
				// used by the RF device types.
				Slave slv =  MyUtils.getSlaveBySlaveHandle(h, false);
				if(slv != null) {
					if(firstSlv==null){
						firstSlv = slv;
					}
					if(!slv.isOffline()) return slv;
				}
			}
		}
		return firstSlv;
	}


	@Override
	public int getGroupTitleRid() {
		return R.string.remote_control;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.remote_control;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	/**
	 * @return the rid
	 */
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote;
	}

	
	
	@Override
	public int getDevDescColor(Context context, DevInfo info) {
		// The colour comes from the communication-status colour resource for this device, not from
		// any switch state.
		return context.getResources().getColor(this.getDevCommStatusColor(info));
	}
	
	@Override
	public String getDevDescText(Context context, DevInfo info) {
		String st = super.getDevDescText(context, info);
		if (st != null) {
			return st;
		}

		// Adds no text of its own, so a null from the parent stays null.
		return null;
	}
	
	@Override
	public BitSet getSlideActions(DevInfo obj) {
		BitSet set = new BitSet();
		// Editing is the only slide action, whatever the device's state.
		set.set(SLIDE_ACTION_EDIT);
		return set;
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo info) {
		SpannableStringBuilder ret = super.getDevDescTextAndColor(context, info);
		if(ret !=null) return ret;
		
		StringBuffer sb = new StringBuffer();
		// If getDevDescText returns null, nothing is appended and the colored text is empty.
		String desc = getDevDescText(context, info);
		if (desc != null) {
			sb.append(desc);
		}
		int start = sb.length();
		
		SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(sb);
		// The colour span covers the whole text; for example, a 6-character description is
		// coloured from 0 to 6.
		ForegroundColorSpan foregroundColor = new ForegroundColorSpan(getDevDescColor(context, info));
		mSpannableStringBuilder.setSpan(foregroundColor, 0, start,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return mSpannableStringBuilder;
	}

	@Override
	public void gotoControlPage(BaseActivity ThisActivity, Bundle bundle) {
		

	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ThisActivity, Bundle bundle) {


	}
	@Override
	public boolean itemClickAction(Activity act,DevInfo info){
		// Only a logged-in, online remote opens the control page; returning false leaves the click
		// to the caller.
		if (info.is_login && info.is_online) {
			Bundle bundle = new Bundle();
			if(act instanceof WujiaListActivity){
				WujiaListActivity listactivity = (WujiaListActivity) act;
				// The row height is passed only when the click comes from WujiaListActivity, cast
				// to int.
				bundle.putInt("list_item_height", (int) listactivity.getItemHeight());	
			}
			bundle.putInt("handle", info.handle);
			bundle.putInt("remote_control_id", info.rmt_id);
			Intent intent = new Intent(act, LightRemoteControl.class);
			intent.putExtras(bundle);
			act.startActivity(intent);
			return true;
		}
		return false;
	}



	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}
	/**
	 * 验证数据结构体
	 */
	@Override
	public boolean checkData(DevInfo info){
		// Any non-null info counts as valid; no fields are checked.
		if(info!=null){
			return true;
		}
		return false;
	}

}
