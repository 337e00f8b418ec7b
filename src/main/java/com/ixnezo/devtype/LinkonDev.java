/*
 * Adapts a thermostat whose state arrives as a LinkonThermostatInfo in com_udp_info.device_info to
 * the WuDev hooks. getLinkonThermostInfo fetches that info, and power is read from stat.power and
 * written through CLib.ClLinkonCtrl with 1 for on and 0 for off. buildDevDescText assembles the
 * status text: getDevDescText uses it with the indoor temperature and getDevMainDesc without it.
 * Temperatures are stored in tenths of a degree and divided by 10 before display.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.linkon.LinkonControlActivity;
import com.galmevo.linkon.LinkonTabActivity;

import java.util.ArrayList;

public class LinkonDev extends WuDev{
	public LinkonDev(int []category_code , ArrayList<String> loc_reg){
		super(category_code , loc_reg);
	}
	public LinkonDev(int[] category_code, int[][] sub_category_code, ArrayList<String> local_reg) {
		super(category_code, sub_category_code, local_reg);
	}

	public int getCategory() {
		return CATEGORY_WUKONG;
	}
	
	/**
	 * The caller's bundle is forwarded unchanged to the thermostat tab screen.
	 */
	public void gotoControlPage(BaseActivity thisActivity,Bundle bundle){
		Intent i=new Intent();
		i.setClass(thisActivity, LinkonTabActivity.class);
		i.putExtras(bundle);
		thisActivity.startActivity(i);
	}
	/**
	 * Group control opens the single control activity through gotoSpecificPage and always reports
	 * that it was handled.
	 */
	public boolean gotoGroupControlPage(BaseActivity thisActivity , DevInfo dev ,Bundle bundle){
		gotoSpecificPage(thisActivity, bundle, LinkonControlActivity.class);
		return true ;
	}
	public void gotoSmartconfigNextPage(BaseActivity thisActivity,Bundle bundle){
		Intent i=new Intent();
		i.putExtras(bundle);
		i.setClass(thisActivity, EplugModInfoActivity.class);
		thisActivity.startActivity(i);
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		// Returns false when the device is null, offline, or has no info or no stat block.
		if (dev != null && dev.isDevOnline()) {
			LinkonThermostatInfo info = getLinkonThermostInfo(dev);
			if (info != null && info.stat != null) {
				return info.stat.power;

			} else {
				return false;
			}

		} else {
			return false;
		}
	}
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		boolean ret = false;
		// Power can be sent without any cached info. The first byte argument is always 0 here and
		// in setPower, and the result is true only on RS_OK.
		if (dev != null && dev.isDevOnline()) {
			if (open) {
				ret = CLib.ClLinkonCtrl(dev.handle, (byte)0, (byte)1) == CLib.RS_OK;
			} else {
				ret = CLib.ClLinkonCtrl(dev.handle, (byte)0, (byte)0) == CLib.RS_OK;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		boolean ret;
		// There is no null or online check, so dev must be non-null because dev.handle is read
		// directly.
		if (onoff) {
			ret = CLib.ClLinkonCtrl(dev.handle, (byte)0, (byte)1) == CLib.RS_OK;
		} else {
			ret = CLib.ClLinkonCtrl(dev.handle, (byte)0, (byte)0) == CLib.RS_OK;
		}

		return ret;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		// Returns NA when info is missing. Unlike isDevOpen, stat is read without a null test, so
		// it must be present whenever info is.
		LinkonThermostatInfo info = getLinkonThermostInfo(dev);
		if (info == null)   return POWER_SWITCH_STAT_NA;
		return info.stat.power ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
	}

	@Override
	public void setPowerEffect(SoundUtls utls, boolean onoff) {
		if (onoff)	utls.playSound(3);
		else		utls.playSound(2);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		// The data is valid whenever any sub-device info exists; its type is not checked.
		return getSubDevInfo(dev) != null;
	}
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
	public int getAppliType()
	{
		return APPLI_TYPE_TEMP_CONTROL;
	}

	public WuGroup getDevGroup() { return WuGroup.GROUP_LINKON; }
	@Override
	public int getDevIconRid() {
		return R.drawable.linkon_dev;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_linkon;
	}
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_linkon1;
	}
	
	public int getDevListTabColorRid() { return R.color.tab_color_wukong; }
	public int getGroupIconRid(){ return R.drawable.group_icon_linkon;}
	public int getGroupNameRid(){ return R.string.slave_gwcd_linkon;}
	public int getGroupTitleRid(){ return R.string.slave_gwcd_linkon;}
	public boolean isSupportGroup() {
		return true;
	}
    @Override
	public int getUpgradeTipRid()  
    {
    	return R.string.v3_dev_upgrate_desc;
    }
    
	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_blue);
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		// Walks the same null chain as getLinkonThermostInfo but does not check the info's type.
		return dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null;
	}

	/************************** 主界面显示字段相关 *******************************/
	@Override
	public String getDevDescText(Context context, DevInfo devInfo) {
		// The list description includes the indoor temperature; the main description omits it.
		return buildDevDescText(context, devInfo, true);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
		// The superclass result wins when non-null. Otherwise the whole text is coloured with
		// getDevDescColor.
		SpannableStringBuilder build = super.getDevDescTextAndColor(context, dev);
		if (build == null) {
			StringBuffer desc = new StringBuffer();
			desc.append(getDevDescText(context, dev));
			int end = desc.length();
			build = new SpannableStringBuilder(desc);
			build.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return build;
	}

	@Override
	public int getDevDescColor(Context context, DevInfo dev) {
		int color = 0;
		// Without login and online status, the colour stays 0 and falls back to the
		// communication-status colour below.
		if (dev == null || !dev.is_login || !dev.is_online) {
			// Do nothing, color = 0
		} else {
			LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(dev);
			// Green means powered on and gray means off. A missing info object leaves 0, which
			// also takes the fallback.
			if (linkonThermostInfo != null && linkonThermostInfo.stat.power) {
				color = R.color.green;
			} else if (linkonThermostInfo != null && !linkonThermostInfo.stat.power) {
				color = R.color.read_gray;
			}
		}

		if (color == 0) {
			color = getDevCommStatusColor(dev);
		}

		return context.getResources().getColor(color);
	}

	@Override
	public SpannableString getDevMainDesc(DevInfo dev) {
		SpannableString s;
		// Online devices show the status text without the indoor temperature. Null or offline
		// devices get the superclass text.
		if (dev != null && dev.isDevOnline()) {
			Context context = CLibApplication.getAppContext();
			String str = buildDevDescText(context, dev, false);
			s = new SpannableString(str);
		} else {
			s = super.getDevMainDesc(dev);
		}
		return s;
	}

	@Override
	public SpannableString getDevMoreDesc(DevInfo dev) {
		SpannableString s;
		Context context = CLibApplication.getAppContext();
		// Fetching the info before the dev null test is allowed because getLinkonThermostInfo
		// returns null for a null device.
		LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(dev);
		if (dev != null && dev.is_online && linkonThermostInfo != null) {
			int color = context.getResources().getColor(R.color.black_20);
			// house_temp is in tenths, so 235 becomes 23.5 before unit formatting. The leading
			// "room" word is a placeholder that the span below covers with a 14 dp tinted icon.
			String str = "room " + MyUtils.getDisplayTemp(context, linkonThermostInfo.stat.house_temp / 10.0f)
					+ MyUtils.getTempUintString(context);
			s = new SpannableString(str);
			Drawable drawable = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
			DrawableCompat.setTintList(DrawableCompat.wrap(drawable), ColorStateList.valueOf(color));
			drawable.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
			s.setSpan(new ImageSpan(drawable), 0 , "room".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			// Offline devices, or devices without info, get an empty description rather than null.
			s = new SpannableString("");
		}

		return s;
	}

	/************************** 主界面显示相关helper function *********************************/
	// bShowIndoorTemp决定是否额外显示“室内温度”的信息
	private String buildDevDescText(Context context, DevInfo devInfo, boolean bShowIndoorTemp) {
		String ret;
		LinkonThermostatInfo linkonThermostInfo = getLinkonThermostInfo(devInfo);
		// 状态字(app可见,未配网状态照搬通用解决方案)
		if (devInfo == null || !devInfo.is_online || linkonThermostInfo == null) {
			ret = super.getDevDescText(context, devInfo);
		} else {
			StringBuffer desc = new StringBuffer();
			if (linkonThermostInfo.stat.power) {
				float temp = getSettingTemp(linkonThermostInfo);
				// Modes 0 and 1 add a label followed by the setting temperature, and mode 2 adds
				// only its label. Any other mode adds nothing, leaving the text empty or just the
				// indoor part.
				switch (linkonThermostInfo.stat.running_mode) {
					case 0:
						desc.append(context.getResources().getString(R.string.eq_air_btn_hot));
						desc.append(" ").append(MyUtils.getDisplayTemp(context, temp))
								.append(MyUtils.getTempUintString(context));
						break;
					case 1:
						desc.append(context.getResources().getString(R.string.eq_air_btn_cold));
						desc.append(" ").append(MyUtils.getDisplayTemp(context, temp))
								.append(MyUtils.getTempUintString(context));
						break;
					case 2:
						desc.append(context.getResources().getString(R.string.eq_air_btn_aeration));
						break;
				}
			} else {
				// The off text replaces the buffer, so the indoor temperature can still be
				// appended after it.
				desc = new StringBuffer(context.getString(R.string.v3_board_power_down));
			}

			// Five spaces separate the status part from the indoor temperature part.
			if (bShowIndoorTemp) {
				desc.append("     " + context.getResources().getString(R.string.v3_list_indoor_temp_no_int));
				desc.append(" ").append(MyUtils.getDisplayTemp(context, linkonThermostInfo.stat.house_temp / 10.0f))
						.append(MyUtils.getTempUintString(context));
			}

			ret = desc.toString();
		}

		return ret;
	}

	public static LinkonThermostatInfo getLinkonThermostInfo(DevInfo devInfo) {
		// Returns null for a null device or a missing info chain. Info of another type makes the
		// cast throw ClassCastException.
		if (!(devInfo != null && devInfo.com_udp_info != null && devInfo.com_udp_info.device_info != null))
			return null;
		else
			return (LinkonThermostatInfo) devInfo.com_udp_info.device_info;
	}

	public static float getSettingTemp(LinkonThermostatInfo linkonInfo) {
		float temp;
		// work_mode 1 uses save_temp and 2 uses go_out_temp; 0 and any unknown mode use
		// const_temp. The result is in degrees, for example save_temp 205 gives 20.5.
		switch (linkonInfo.stat.work_mode) {
			case 0:
			default:
				temp = linkonInfo.stat.const_temp;
				break;
			case 1:
				temp = linkonInfo.stat.save_temp;
				break;
			case 2:
				temp = linkonInfo.stat.go_out_temp;
				break;
		}
		return temp / 10.0f;
	}
}
