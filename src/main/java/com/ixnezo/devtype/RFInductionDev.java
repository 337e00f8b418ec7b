/*
 * Describes an RF body-detection slave for the device list, alarms, group control and JSON
 * snapshots. Every per-device query turns the DevInfo handle into a Slave through UserManager,
 * then reads the HmBodyInfo kept in that slave's rfdev private data. The guard flag in that data
 * drives the status text, the open state and the snapshot. The battery field drives the alarm and
 * battery-full checks. Arming or disarming goes straight to CLib as a common RF control command,
 * and the other members return fixed resources and type constants.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionControlActivity;
import com.galmevo.rf.induction.InductionTabActivity;

import java.util.ArrayList;

public class RFInductionDev extends RFSlaveDev {

	public RFInductionDev(int[] icon, ArrayList<String> name) {
		super(icon, name);
	}
	
	public RFInductionDev(int[] rFDeviceIcon2, int[][] devType, ArrayList<String> list) {
		super(rFDeviceIcon2, devType, list);
	}

	/**
	 * @return the rid
	 */
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_induction;
	}
	/**
	 * @return the rid
	 */
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_inducation;
	}
	
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_inducation1;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_rf_induction_gate;
	}
	
	
	
	/**
	 * Yields data only when slave, rfdev and private data are all present and the RF type is body
	 * detection; any other slave gives null, which callers read as having no state.
	 */
	private HmBodyInfo getBodyInfo(Slave slv){
		if(slv ==null || slv.rfdev==null || slv.rfdev.dev_priv_data==null || slv.rfdev.dev_type != RFDevStatu.D_T_HM_BODY_DETECT)return null;
		return (HmBodyInfo) slv.rfdev.dev_priv_data;
	}
	
	private HmBodyInfo getDoorMagnetState(DevInfo info) {
		// The lookup also passes the phone-user flag read from the app Config, so this depends on
		// that setting as well as on the handle.
		Slave slv = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		HmBodyInfo st = getBodyInfo(slv);
		return st;
	}
	
	/**
	 * 设备列表页获取设备状态信息
	 * 
	 */
	@Override
	public String getDevDescText(Context context, DevInfo info) {
		// A non-null text from the parent wins; the guard state is shown only when the parent
		// returns null.
		String ret = super.getDevDescText(context, info);
		if(ret !=null) return ret;

		HmBodyInfo st = getDoorMagnetState(info);
		if (st != null) {
			StringBuffer sb = new StringBuffer();
			if (st.is_guard) {
				sb.append(context.getString(R.string.guard_open));
			} else {
				sb.append(context.getString(R.string.guard_close));
			}
			return sb.toString();
		} else {
			// A slave without body-detection data is listed as offline, not as unguarded.
			return context.getString(R.string.sys_dev_state_offline);
		}

	}
	
	@Override
	public int getLnkgType() {
		return LNKG_TYPE_TRIGGER_AND_EXECUTOR;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_SECURITY;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_DEFENCE;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		return POWER_SWITCH_STAT_ON;
	}

	@Override
	public boolean compareTo(Object objA, Object objB) {
		// Two slaves compare equal only when the first carries body data and HmBodyInfo.equals
		// accepts the second; if the first has none, the result is false even when the second also
		// has none.
		if (objA == null || objB == null)
			return false;
		HmBodyInfo a = getBodyInfo((Slave) objA);
		HmBodyInfo b = getBodyInfo((Slave) objB);
		if (a != null)
			return a.equals(b);
		
		return false;

	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_INDUCATION;
	}
	
	@Override
	public int hasAlarm(DevInfo info){
		HmBodyInfo st = getDoorMagnetState(info);
		// 获取到设备信息、设备在线、且电量在报警级别或为无电池标志时报警
		if ((st != null) && (info.obj_status == Obj.BMS_BIND_ONLINE) &&
				((st.battary > 0 && st.battary < 15) || (st.battary == 103)) ) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean hasPushAlarm() {
		return true;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		if (info == null)
			return false;
		HmBodyInfo st = getDoorMagnetState(info);
		if (st != null)
			return st.is_guard;
		return false;
	}

	@Override
	public boolean isPowerFull(DevInfo info) {
		HmBodyInfo st = getDoorMagnetState(info);
		// Missing data counts as full; otherwise 15 and above is full, which includes the value
		// 103.
		return st == null || st.battary >= 15;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean open) {
		if (info == null || !info.isDevOnline())
			return false;
		// The open flag becomes 1 or 0 and travels as the last byte, after the fixed bytes 0, 0
		// and 1; only a result equal to RS_OK counts as success.
		byte flag = (byte) (open ? 1 : 0);
		return CLib.ClRFDevComCtrl(info.handle, (byte) 0, (byte) 0, (byte) 1, flag) == CLib.RS_OK;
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
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public void gotoControlPage(BaseActivity ThisActivity, Bundle bundle) {
		UIHelper.showInductionControlPage(ThisActivity, bundle);
	}

	@Override
	public Class<?> getHistoryActivity() {
		return InductionTabActivity.class;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo,
			Bundle bundle) {
		// Group control always opens InductionControlActivity with the given bundle and reports
		// the click as handled.
		gotoSpecificPage(activity, bundle,
				InductionControlActivity.class);
		return true;
	}


	/**
	 * 获取组设备标贴颜色
	 * 
	 */
	@Override
	public int getDevDescColor(Context context, DevInfo info) {
		HmBodyInfo st = getDoorMagnetState(info);
		// Without body data the label takes the warning colour, which matches the offline text
		// from getDevDescText.
		if (st == null) {
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		return super.getDevDescColor(context, info);
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_rf_induction;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_inducation;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_rf_induction;
	}

	@Override
	public JSONObject toJsonObject(Slave slave)
	{
		HmBodyInfo body_infos = getBodyInfo(slave) ;
		// Without body data or dev_info there is no state or serial to export, so the parent's
		// generic JSON is used.
		if(body_infos == null || slave.dev_info == null)
		{
			return super.toJsonObject(slave) ;
		}

		JSONObject json = new JSONObject() ;
		json.put("snapshot", 1) ;
		json.put("device", "body sensor") ;

		JSONObject [] then_jsons = new JSONObject[1] ;
		// Only one action is exported: the "garrison" key with 1 for guarded and 0 otherwise.
		then_jsons[0] = buildConfig("garrison",mapGuardStateToJson(body_infos.is_guard)) ;

		json.put("then_result", buildJsonArray(then_jsons)) ;

		// The target serial pairs the sn held in dev_info with the slave's own sn.
		json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		return json ;
	}

	private int mapGuardStateToJson(boolean is_guard)
	{
		return is_guard ? 1 : 0 ;
	}
}
