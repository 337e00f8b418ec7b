/*
 * Describes a radio heating valve: its open state, battery alarm, list text and navigation.
 * getHeatingValveStat pulls the valve status out of the cached slave object, and most methods go
 * through it, with null meaning no data. Temperatures in the status are stored in tenths of a
 * degree, so thresholds are multiplied by 10 and values divided by 10 for display. setDevOpen
 * edits the cached manual temperature and then sends all three temperatures through CLib.
 * getDevMoreDesc builds a span that puts a tinted icon before the room temperature.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValue;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.HeatingValveTemp;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.heating.HeatingTimerEditActivity;
import com.galmevo.rf.heating.HeatingValveControlActivity;

import java.util.ArrayList;

public class RFHeatingValveDev extends RFSlaveDev {

	protected RFHeatingValveDev(int[] big_icon_list, ArrayList<String> action_list) {
		super(big_icon_list, action_list);
	}

	public RFHeatingValveDev(int[] big_icon_list, int[][] small_icon_list, ArrayList<String> action_list) {
		super(big_icon_list, small_icon_list, action_list);
	}

	/**
	 * Checks the heating-valve device type and a non-null stat, so callers get either a real
	 * status or null.
	 */
	private HeatingValveStat getHeatingValveStat(DevInfo dev) {
		HeatingValveStat ret = null;
		Context ctx = CLibApplication.getAppContext();
		boolean is_phone_user = Config.getInstance(ctx).getAirPlugIsPhoneUser();
		Slave objInfo = (Slave) UserManager.getObjByHandle(dev.handle, is_phone_user);
		if (objInfo != null && objInfo.rfdev != null && objInfo.rfdev.dev_priv_data != null
				&& objInfo.rfdev.dev_type == RFDevStatu.D_T_HEATING_VALVE) {
			HeatingValue heat = (HeatingValue) objInfo.rfdev.dev_priv_data;
			if (heat != null && heat.stat != null)
				ret = heat.stat;
		}
		return ret;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_TEMP_CONTROL;
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null && dev.isDevOnline()) {
			HeatingValveStat heating_val_stat = getHeatingValveStat(dev);
			// Open means the manual temperature is above the minimum, compared in tenths of a
			// degree.
			if (heating_val_stat != null && heating_val_stat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10.0F)
				return true;
		}
		return false;
	}

	/**
	 * Opening raises a closed valve's manual temperature to its heat temperature; closing lowers
	 * it to the minimum. All three temperatures are then sent to the device. The cached status is
	 * changed before the call and is not rolled back if the call fails.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean s) {
		boolean ret = false;
		if (dev != null && dev.isDevOnline()) {
			HeatingValveStat heating_val_stat = getHeatingValveStat(dev);
			if (heating_val_stat != null) {
				// Opening only changes a valve sitting at or below the minimum; its manual
				// temperature is copied from heat_temp. A valve already open keeps its value.
				if(s && heating_val_stat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10.0F) {
					heating_val_stat.manual_temp = heating_val_stat.heat_temp;
				} else if(!s && heating_val_stat.manual_temp > HeatingValveStat.HEATING_TEMP_MIN * 10.0F) {
					// The minimum is scaled to tenths and narrowed to short to match the field.
					heating_val_stat.manual_temp = (short) (HeatingValveStat.HEATING_TEMP_MIN * 10.0F);
				}
					// All three temperatures are sent even if nothing changed above, so opening an
					// already open valve still issues a control call.
					HeatingValveTemp temp = new HeatingValveTemp();
					temp.manual_temp = heating_val_stat.manual_temp;
					temp.heat_temp = heating_val_stat.heat_temp;
					temp.economy_temp = heating_val_stat.economy_temp;

					// Success is only an RS_OK result; a missing status or an offline device
					// returns false without any call.
					if (CLib.ClHeatingValveTempCtrl(dev.handle, temp) == CLib.RS_OK) {
						ret = true;
					}
			}
		}
		return ret;
	}
	
	@Override
	public boolean isPowerFull(DevInfo dev) {
		// Only a battery value of exactly 103 reports not full; a missing status counts as full.
		HeatingValveStat heating_val_stat = getHeatingValveStat(dev);
		return (heating_val_stat == null || heating_val_stat.battery
				!= 103);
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
	public int hasAlarm(DevInfo dev) {
        HeatingValveStat ret = getHeatingValveStat(dev);
        if(ret != null) {
            // Same battery rule as the gas detector, 103 or 1 to 14 gives 1. Valves never return
            // the alarm code 3.
            if (ret.battery == 103 || (ret.battery > 0 && ret.battery < 15)) {
                return 1;
            }
        }
		return 0;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_heating;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_heating;
	}
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_heating;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_heating1;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_heating;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_heating;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_heating;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HEATING;
	}

	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public String getDevDescText(Context context, DevInfo dev) {
		String str = super.getDevDescText(context, dev);
		if (str == null) {
			HeatingValveStat heating_val_stat = getHeatingValveStat(dev);
			if (heating_val_stat != null) {
				StringBuffer buffer = new StringBuffer();
				// At or below the minimum shows the min label and at or above the maximum shows
				// the max label. Otherwise manual_temp 215 becomes 21.5, is converted for display,
				// rounded to one decimal and given the unit string.
				if (heating_val_stat.manual_temp <= HeatingValveStat.HEATING_TEMP_MIN * 10.0F) {
					buffer.append(context.getString(R.string.heating_temp_min));
				} else if (heating_val_stat.manual_temp >= HeatingValveStat.HEATING_TEMP_MAX * 10.0F) {
					buffer.append(context.getString(R.string.heating_temp_max));
				} else {
					buffer.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context, heating_val_stat.manual_temp / 10.0f), 1).floatValue()
							+ MyUtils.getTempUintString(context));
				}
				str = buffer.toString();

			} else {
				str = context.getString(R.string.sys_dev_state_offline);
			}
		}
		return str;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bd) {
		// Unlike sensors, group control opens the valve control activity and reports true.
		gotoSpecificPage(activity, bd, HeatingValveControlActivity.class);
		return true;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bd) {
		UIHelper.showHeatingControlPage(activity, bd);
	}

	@Override
	public Class<?> getTimerEditPageClass() {
		return HeatingTimerEditActivity.class;
	}

	@Override
	public SpannableString getDevMoreDesc(DevInfo dev) {
		Context context = CLibApplication.getAppContext();
		HeatingValveStat ret = getHeatingValveStat(dev);
		SpannableString spanStr = null;
		// Returns an empty span rather than null, so callers can use the result without a null
		// check.
		if (dev == null || !dev.is_online || ret == null || dev.obj_status != Obj.BMS_BIND_ONLINE)
		{
			spanStr = new SpannableString("");
		}
		else {
			int color = context.getResources().getColor(R.color.black_20);
			// current_temp is also in tenths and is divided by 10 before display conversion.
			String str = "room" + MyUtils.getDisplayTemp(context, ret.current_temp / 10.0f) + MyUtils.getTempUintString(context);
			spanStr = new SpannableString(str);
			// the "room" placeholder text is replaced by a tinted room-temperature icon
			Drawable drawable = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
			Drawable tintDrawable = DrawableCompat.wrap(drawable);
			ColorStateList colorStateList = ColorStateList.valueOf(color);
			DrawableCompat.setTintList(tintDrawable, colorStateList);
			// ImageSpan draws nothing useful without bounds, so the icon is fixed at 14 by 14 dp.
			drawable.setBounds(0, 0, MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
			// The span covers exactly the four placeholder characters, from index 0 up to but not
			// including 4.
			spanStr.setSpan(new ImageSpan(drawable), 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spanStr;
	}

    @Override
    public TimerApi getTimerApi(DevInfo dev)
    {
        return super.getTimerApi(dev);
    }
}
