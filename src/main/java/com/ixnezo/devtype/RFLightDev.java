/*
 * Describes an RF light slave whose state is an RFLightState held in the slave's rfdev private
 * data. Most methods turn a DevInfo handle into a Slave, then read lamp_type, power and colour
 * fields to choose icons, labels, power status and slide actions. The icon getters also request a
 * fresh status when the state is missing or invalid, so later calls can see newer data. setPower
 * changes the state object and pushes it to the device with setLightState. The class also maps
 * light type codes 39–54 to and from extended codes 80–95 and builds a JSON snapshot of the light.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightControlActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLightDev extends RFSlaveDev {

	public static final boolean SF_SUPPORT_NEW_UI = true;

	public RFLightDev(int[] icon, ArrayList<String> name) {
		super(icon, name);
	}

	public RFLightDev(int[] rFDeviceIcon2, int[][] devType,
			ArrayList<String> list) {
		super(rFDeviceIcon2, devType, list);
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_light;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_light;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_light1;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_light;
	}

	
	
	/**
	 * 解析RFLightState对象
	 */
	public static RFLightState getLightState(Slave slv){
		// This static variant checks the type and returns null for private data that is not an
		// RFLightState, instead of casting it.
		if(slv == null || slv.rfdev == null || slv.rfdev.dev_priv_data == null)return null;
		if(slv.rfdev.dev_priv_data instanceof RFLightState)
		return (RFLightState) slv.rfdev.dev_priv_data;
		return null;
	}
	/**
	 * 获取开关状态
	 */
	private RFLightState getLightState(DevInfo info) {
		Slave slv = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		RFLightState st = getLightState(slv);
		return st;
	}

	/**
	 * 按灯类型获取图标
	 */
	public static int getRFLightIcon(int lampType) {
		// Lamp type 5 gets the switch icon; types 1, 3, 7 and 9 get the RGB icon; every other type
		// gets the plain light icon.
		if (lampType == 5) {
			return R.drawable.img_rf_light_sw;
		}else if (lampType == 3 || lampType == 1 || lampType == 7 || lampType == 9) {
			return R.drawable.img_rf_light_rgb;
		}
		return R.drawable.img_rf_light;
	}
	
	/**
	 * Lamp type 5 gives the switch label and RGB lamps give the LED label; a null slave, missing
	 * state or any other type falls back to the no-argument getScanDevDescRid.
	 */
	private int getDevDescRid(Slave slv) {
		if(slv != null){
			RFLightState st = null;
			if (slv != null && slv.rfdev != null) {
				st = (RFLightState) slv.rfdev.dev_priv_data;
			}
			if(st!=null){
				if (st.lamp_type == 5) {
					return R.string.rfgw_type_dianwei_switch;
				}else if(st.isRGBType()){
					return R.string.rfgw_type_led;
				}
			}
		}
		return getScanDevDescRid();
	}
	/**
	 * @return the rid
	 */
	@Override
	public int getDevIconRid(DevInfo info) {
		RFLightState st = null;
		Slave slv = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (slv != null) {
			if (slv != null && slv.rfdev != null) {
				st = (RFLightState) slv.rfdev.dev_priv_data;
			}
			// Missing or invalid state triggers a status query using dev_info's handle and sn, but
			// this call still picks its icon from the current state.
			if(st == null || st.isDataInvalid()){
				RFSlaveDev.querySlaveStatus(slv,slv.dev_info.handle,slv.dev_info.sn);
			}
		}
		
		if(st!=null){
			if (st.lamp_type == 5) {
				return R.drawable.img_rf_light_sw;
			}else if(st.isRGBType()){
				return R.drawable.img_rf_light_rgb;
			}
		}
		
		return super.getDevIconRid(info);
	}

	@Override
	public int getDevBigIconNewRid(DevInfo info) {
		RFLightState st = null;
		Slave slv = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (slv != null) {
			if (slv != null && slv.rfdev != null) {
				st = (RFLightState) slv.rfdev.dev_priv_data;
			}
			if(st == null || st.isDataInvalid()){
				RFSlaveDev.querySlaveStatus(slv,slv.dev_info.handle,slv.dev_info.sn);
			}
		}else{
			// With no slave, the parent's small icon is returned, not a big one.
			return super.getDevIconRid(info);
		}
		
		if(st!=null){
			// Big icons: lamp type 5 and type 9 have their own, and every other type with state
			// uses the default light icon.
			if (st.lamp_type == 5) {
				return R.drawable.dev_icon_light_dw1;
			}else if (st.lamp_type == 9) {
				return R.drawable.dev_icon_light_dai1;
			}else{
				return R.drawable.dev_icon_light1;
			}
		}
		
		return super.getDevIconRid(info);
	}


	/**
	 * 设备列表页获取设备状态信息
	 * 
	 */
	@Override
	public String getDevDescText(Context context, DevInfo info) {
		String ret = super.getDevDescText(context, info);
		if(ret !=null) return ret;
		RFLightState st = getLightState(info);
		if (st != null) {
			return context.getString(getRFLightPowerStringRes(st));		
		} else {
			// Unlike the induction device, a light without state is described as online.
			return context.getString(R.string.sys_dev_state_online);
		}
	}

	public static int getRFLightPowerStringRes(@NonNull RFLightState st) {
		// Lamp type 5 uses the open and close words; all other types use power on and power off.
		if (st.lamp_type == 5) {
			return st.power ? R.string.eq_curtain_btn_open : R.string.eq_curtain_btn_close;
		}else{
			return st.power ? R.string.lede_timer_set_power_on : R.string.lede_timer_set_power_off;
		}
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean open) {
		return setPower(info, open);

	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		// Both OFF and NA (no state) count as not open.
		return getPowerStat(info) == POWER_SWITCH_STAT_ON;
	}

	@Override
	public BitSet getSlideActions(DevInfo info) {
		BitSet set = new BitSet();
		// Power slide actions need a logged-in, bound-online device with state; edit is added on
		// its own whenever isSupportEdit allows it.
		if(info.is_online && info.obj_status ==  Obj.BMS_BIND_ONLINE){ 
			RFLightState st = getLightState(info);
			if (st != null) {
				set.set(SLIDE_ACTION_POWER_OFF);
				set.set(SLIDE_ACTION_POWER_ON);
			}	
		}
		if (isSupportEdit(info)) {
			set.set(SLIDE_ACTION_EDIT);
		}
		return set;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_EXECUTOR;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_LIGHTING;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.orange_warm);
	}

	@Override
	public boolean setPower(DevInfo info, boolean power) {
		RFLightState st = getLightState(info);
		boolean ret = false;
		if (st != null) {
			// Invalid state is replaced by a new RFLightState(3) that is not attached to the
			// slave; valid state is the slave's own object and is changed in place before sending.
			if(st.isDataInvalid()){
				st = new RFLightState(3);
			}
			// A scene mode id is overwritten with mode 9 before the power change is sent.
			if(st.isScenceModeId()){
				st.modeId = 9;
			}
			st.ctrl_mode = 13;
			st.power = power;
			// A return of 0 from setLightState is the only result counted as success.
			if (st.setLightState(info.handle) == 0) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean isSupportSetPower() {
		return true;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getPowerStat(DevInfo info){
		RFLightState st = getLightState(info);
		if (st != null) {
			// Without state the result is NA, which setDevOpen-style callers see as not open.
			return st.power ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		}
		return POWER_SWITCH_STAT_NA;
	}


	@Override
	public boolean compareTo(Object objA, Object objB) {
		if (objA == null || objB == null)
			return false;
		RFLightState a = getLightState((Slave) objA);
		RFLightState b = getLightState((Slave) objB);
		if (a != null)
			return a.equals(b);
		return false;
	}

	@Override
	public void gotoControlPage(BaseActivity ThisActivity, Bundle bundle) {
		// Only the "handle" extra is used; if it is missing, Bundle.getInt yields 0.
		UIHelper.showRFLightPage(ThisActivity, bundle.getInt("handle"));
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
			if(bundle!= null){
				// A style of -1 is put in the bundle before RFLightControlActivity starts; a null
				// bundle is passed through unchanged.
				bundle.putInt("light_page_stytle", -1);
				
			}
			gotoSpecificPage(activity, bundle, RFLightControlActivity.class);
			return true;
		
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_LIGHT;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rfgw_type_led;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rfgw_type_led;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_light;
	}


	/**
	 * 设备扫描页获取设备状态信息	
	 */
	@Override
	public int getScanDevDescRid(DevInfo info) {		
		// This overload resolves the slave through MyUtils.getSlaveBySlaveHandle instead of
		// UserManager.
		Slave slv = MyUtils.getSlaveBySlaveHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		return getDevDescRid(slv);
	}

	/**
	 * 设备扫描页获取设备状态信息	
	 */
	@Override
	public int getScanDevDescRid(Slave slv) {		
		return getDevDescRid(slv);
	}

	@Override
	public int getGroupType() {
		return 1;
	}
	
	@Override
	public int dttype2Exttype(int dttype) {
		// Example: dttype 45 maps to (45-39)+80 = 86; values outside 39–54 go to the parent
		// mapping.
		if(dttype < 39 || dttype > 54) return super.dttype2Exttype(dttype);
		
		return  (dttype-39)+80;             // RGB灯类型的扩展编码， 与通用类型的对照关系
	}

	@Override
	public int exttype2DtType(int exttype) {
		// Inverse of dttype2Exttype: 86 maps back to 45; values outside 80–95 go to the parent.
		if(exttype < 80 || exttype > 95) return super.exttype2DtType(exttype);
		
		return  (exttype-80)+39;             // RGB灯类型的扩展编码， 与通用类型的对照关系
	}

	@Override
	public SpannableStringBuilder getDevListItemTitle(Context context, DevInfo info,UserInfo userinfo) {
		SpannableStringBuilder ret = new SpannableStringBuilder();
		String title = null;
		// When userinfo is null, the following condition is also true, so the text built here is
		// replaced by the type-name form.
		if (userinfo == null && info != null) {
			if (!TextUtils.isEmpty(info.nickname)) {
				title = info.nickname;
				ret.append(title);
			} else {
				ret.append(String.valueOf(info.sn));
			}
		}

		// Example: a type name "LED" gives "LED [xxxx]"; the gray colour and 10dp size span start
		// at index 4, so only the bracketed serial part is styled.
		if (TextUtils.isEmpty(info.nickname) || userinfo == null || String.valueOf(info.sn).equals(userinfo.local_nickname) || userinfo.local_nickname.equals("")) {
			StringBuffer sb = new StringBuffer();
			final int smallSize = MyUtils.dip2px(context, 10);
			final int textColor = context.getResources().getColor(R.color.gray);
			sb.append(context.getResources().getString(getDevTypeName(info)));
			final int typeNameLen = sb.length();
			sb.append(" " + "[" + MyUtils.formatSnLast4Show(info.sn) + "]");
			final int sb_len = sb.length();

			ret = new SpannableStringBuilder(sb);

			ForegroundColorSpan foregroundColor = new ForegroundColorSpan(textColor);

			ret.setSpan(foregroundColor, typeNameLen + 1, sb_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ret.setSpan(new AbsoluteSizeSpan(smallSize), typeNameLen + 1, sb_len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		} else if (!TextUtils.isEmpty(info.nickname) && userinfo != null && !String.valueOf(info.sn).equals(userinfo.local_nickname) && !userinfo.local_nickname.equals("")) {
			ret.append(info.nickname);
		}
		return ret;

	}
	
	private int getDevTypeName(DevInfo info) {
		return getDevDescRid(((Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser())));
	}
	
	private int mapPowerToJson(boolean power)
	{
		return power ? 1 : 0 ;
	}

	private int mapLightAndColorToJson(int l,int r,int g,int b)
	{
		// Color.rgb sets the alpha byte to 0xFF; the mask clears it and l is shifted into the top
		// byte, so l=100, r=255, g=0, b=0 gives 0x64FF0000.
		return Color.rgb(r,g,b)&0x00FFFFFF | (l<<24) ;
	}

	@Override
	public JSONObject toJsonObject(Slave slave)
	{
		RFLightState light = getLightState(slave) ;
		if(light == null || slave.dev_info == null)
		{
			// Without light state or dev_info there is nothing to export, so the parent's generic
			// JSON is used.
			return super.toJsonObject(slave) ;
		}

		JSONObject json = new JSONObject() ;
		int light_color = mapLightAndColorToJson(light.l,light.r,light.g,light.b) ;
		json.put("snapshot", 1) ;

		// Belt lights are named "rflamp_belt" and all others "rflamp"; the five actions use the
		// key names exactly as written, including "color temp".
		json.put("device", light.isLightBelt() ? "rflamp_belt" : "rflamp") ;
		JSONObject [] then_jsons = new JSONObject[5] ;
		then_jsons[0] = buildConfig("power",mapPowerToJson(light.power)) ;
		// Switch-style lights always export mode 0; other lights export their current modeId.
		then_jsons[1] = buildConfig("mod_id", light.isSwitchStyle() ? 0 : light.modeId) ;
		then_jsons[2] = buildConfig("bright_rgb", light_color) ;
		then_jsons[3] = buildConfig("color temp", light.cold) ;
		then_jsons[4] = buildConfig("bright", light.action) ;

		json.put("then_result", buildJsonArray(then_jsons)) ;

		// The target serial pairs the sn held in dev_info with the slave's own sn.
		json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
		return json ;
	}
}
