/*
 * Presents a thermostat device for lists and control screens, turning the TmcJNBInfo held as
 * sub-device info into status text, colors, a power state and an on/off result. Most of these are
 * driven by work_status: 0 is treated as shut down in the text, the color and the power state, and
 * each mode shows a stored temperature halved as degrees. Switching on or off goes through
 * CLib.ClCtrlTmcJNBOnoff. Control, group control and the post-smart-config page all lead to
 * TmcJNBControl. A power change plays sound 3 for on and sound 2 for off through SoundUtls.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcJNBInfo;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.jnb.TmcJNBControl;

import java.util.ArrayList;

public class TMCJnbDev extends WuDev {

	public TMCJnbDev(int[] list, ArrayList<String> alist) {
		super(list, alist);
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	// work_status: 0 shutdown, 1 defrost, 2 comfort, 3 economy, 4 auto, 5 holiday
	@Override
	public String getDevDescText(Context cxt, DevInfo item) {
		String rets;
		do{
			// item must be non-null, because is_online is read before any check. Offline items
			// take the parent's text. Online items without a TmcJNBInfo show the power-down
			// string.
			if(item.is_online){
				TmcJNBInfo tmcJNBInfo = (TmcJNBInfo) getSubDevInfo(item);
				if(tmcJNBInfo == null){
					rets = cxt.getString(R.string.v3_board_power_down);
					break;
				}

				switch(tmcJNBInfo.work_status){
				case 0:
					rets = cxt.getResources().getString(R.string.v3_board_power_down);
					break;
				case 1:
					StringBuffer defrost = new StringBuffer(cxt.getResources().getString(R.string.tmc_jnb_mode_deforst)).append(" ");
					// Each stored temperature is divided by 2 before display, so a
					// temp_temperature of 45 shows as "22.5℃". Defrost, auto and holiday all show
					// temp_temperature, while comfort and economy read their own fields.
					defrost.append(((float)tmcJNBInfo.temp_temperature) / 2f).append("℃");
					rets = defrost.toString();
					break;
				case 2:
					StringBuffer comfort = new StringBuffer(cxt.getResources().getString(R.string.tmc_jnb_mode_comfort)).append(" ");
					comfort.append(((float)tmcJNBInfo.comfort_temperaute) / 2f).append("℃");
					rets = comfort.toString();
					break;
				case 3:
					StringBuffer economy = new StringBuffer(cxt.getResources().getString(R.string.tmc_jnb_mode_economy)).append(" ");
					economy.append(((float)tmcJNBInfo.economic_temperature) / 2f).append("℃");
					rets = economy.toString();
					break;
				case 4:
					StringBuffer auto = new StringBuffer(cxt.getResources().getString(R.string.tmc_jnb_mode_auto)).append(" ");
					auto.append(((float)tmcJNBInfo.temp_temperature) / 2f).append("℃");
					rets = auto.toString();
					break;
				case 5:
					StringBuffer holiday = new StringBuffer(cxt.getResources().getString(R.string.tmc_jnb_mode_holiday)).append(" ");
					holiday.append(((float)tmcJNBInfo.temp_temperature) / 2f).append("℃");
					rets = holiday.toString();
					break;
				default:
					// Any work_status outside 0 to 5 shows the literal text "Error", not a
					// localized string.
					rets = "Error";
					break;
				}
			}else{
				rets = super.getDevDescText(cxt, item);
			}
		}while(false);

		return rets;
	}

	@Override
	public int getDevDescColor(Context cxt, DevInfo item) {
		int colorId = 0;
		do{
			// Green marks a logged-in, online device whose work_status is not 0. Gray covers
			// work_status 0 or missing data on such a device. Only when neither applies, leaving
			// colorId at 0, does the communication-status color take over.
			if(item.is_login && item.is_online){
				TmcJNBInfo tmcJNBInfo = (TmcJNBInfo) getSubDevInfo(item);
				if(tmcJNBInfo != null && tmcJNBInfo.work_status != 0){
					colorId = R.color.green;
				}else{
					colorId = R.color.read_gray;
				}
			}
		}while(false);

		if (colorId == 0)
			colorId = getDevCommStatusColor(item);
		return cxt.getResources().getColor(colorId);
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo item) {

		// The parent's styled text wins when it returns one. Otherwise the description is wrapped
		// in a single span colored by getDevDescColor.
		SpannableStringBuilder ss = super.getDevDescTextAndColor(cxt, item);
		if (ss == null) {
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(cxt, item));
			int len = sb.length();
			ss = new SpannableStringBuilder(sb);
			ss.setSpan(new ForegroundColorSpan(getDevDescColor(cxt, item)), 0, len,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_THERMOST;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_gwcd_thermost;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_tmc_jnb;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_tmc_jnb;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_thermost;
	}

	public int getDevIconNewRid() {
		return R.drawable.dev_icon_thermost;
	}

	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_thermost1;
	}
	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}
  
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_jnb;
	}

	// 0 = on, 1 = off, 2 = unknown
	@Override
	public int getPowerStat(DevInfo item) {
		int stat = 2;
		// A null com_udp_info gives 2 (unknown). A work_status of 0 (shutdown) maps to 1 (off), and any
		// other status maps to 0 (on).
		if(item.com_udp_info != null && item.com_udp_info.device_info instanceof TmcJNBInfo){
			stat = ((TmcJNBInfo)item.com_udp_info.device_info).work_status == 0 ? 1 : 0;
		}
		return stat;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {

		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(activity, TmcJNBControl.class);
		activity.startActivity(it);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle){
		// Group control opens the same TmcJNBControl page and reports true.
		gotoSpecificPage(activity, bundle, TmcJNBControl.class);
		return true;
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {

		// The caller's bundle gets the TmcJNBControl class name and the localized device name
		// before EplugModInfoActivity is started with it.
		bundle.putString("class_name", TmcJNBControl.class.getName());
		bundle.putString("slave_dev_name", activity.getString(R.string.slave_tmc_jnb));
		Intent it = new Intent(activity, EplugModInfoActivity.class);
		it.putExtras(bundle);
		activity.startActivity(it);
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_TEMP_CONTROL;
	}

	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo info, boolean onoff) {

		boolean ret = true;
		do{
			if(null == info || !info.isDevOnline()){
				ret = false;
				break;
			}	
			// Fails without sending a command when info is null or offline. Otherwise it succeeds
			// only when ClCtrlTmcJNBOnoff returns RS_OK.
			int lret = CLib.ClCtrlTmcJNBOnoff(info.handle, onoff);
			if(lret != CLib.RS_OK){
				ret = false;
				break;
			}			
		}while(false);

		return ret;
	}

	@Override
	public boolean isDevOpen(DevInfo info){
		boolean ret = false;
		
		do{
			if( null==info || !info.isDevOnline()){
				ret = false;
				break;
			}
			Object devinfo = getSubDevInfo(info);
			if(null == devinfo)
				break;

			if(!(devinfo instanceof TmcJNBInfo))
				break;
			
			TmcJNBInfo tmcJNBInfo = (TmcJNBInfo) devinfo;
			// Only statuses 1 to 29 count as open; 0, negatives and values of 30 or more read as
			// closed. For example, status 2 (comfort) gives true and status 0 gives false.
			if(tmcJNBInfo.work_status > 0 && tmcJNBInfo.work_status < 30){
				ret = true;
			}
		}while(false);

		return ret;

	}

	@Override
	public int getCategory() {
		return CATEGORY_WUKONG;
	}
	@Override
	public int getCategoryColor(Context cxt) {
		return cxt.getResources().getColor(R.color.dev_category_wukong);
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public void setPowerEffect(SoundUtls mSoundUtls,boolean isOpen){
		
		if(isOpen){
			// Sound ids 3 and 2 are passed to SoundUtls.playSound unchanged, for on and off.
			mSoundUtls.playSound(3);
		}else{
			mSoundUtls.playSound(2);
		}
	}
	
	@Override
	public boolean setPower(DevInfo item, boolean isOpen){

		
		boolean ret = true;
		do{
			// There is no null or online check here, so item must be non-null and the result
			// depends only on the CLib return code.
			int lret = CLib.ClCtrlTmcJNBOnoff(item.handle, isOpen);
			if(lret != CLib.RS_OK){
				ret = false;
				break;
			}
			
		}while(false);
		
		return ret;
		
	}
	
	@Override
	public boolean checkData(DevInfo item) {

		do{
			// Any non-null sub-device info passes, without a type check.
			if(getSubDevInfo(item) == null)
				return false;
		}while(false);

		return true;
	}

}
