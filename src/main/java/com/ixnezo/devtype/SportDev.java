/*
 * Presents a thermostat-type device for lists and control screens, using the SbtThermostat held in
 * the device's com_udp_info. It builds a status line from that record, maps the device to
 * thermostat group resources, and opens ControlActivity for control and after smart config. Power
 * is switched by copying the current temp, mode and fan speed into an SbtCtrlWork with the new
 * on/off value and passing it to CLib.ClSbtCtrlStat, so the other settings are resent unchanged.
 * On/off reads go through getSubDevInfo and fall back to false when the device is offline or the
 * record is not an SbtThermostat. The static getSoprtInfo gives access to the same record by
 * phone-user flag and handle.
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
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.oem.sport.ui.ControlActivity;

import java.util.ArrayList;

public class SportDev extends WuDev {
    public static String SCENES_DEFUALT_IMG_DESPS[] = null;

    /**
     * Joins localized labels into one line: set temperature, current temperature, manual or auto,
     * then the mode name. stat.temp is printed as stored, while room_temp is divided by 10, so a
     * room_temp of 235 shows as 23.5℃. The manual label is used unless auto_mode is exactly 1.
     */
    private String getCurStateDesp(SbtThermostat stat) {
        Context cxt = CLibApplication.getAppContext();
        String rets = "";
        String modes[] = cxt.getResources().getStringArray(R.array.sport_modes);
        String yuTempSet = cxt.getString(R.string.settings);
        String yuCurTemp = cxt.getString(R.string.v3_list_indoor_temp_no_int);
        String manulMode = cxt.getString(R.string.tmc_yl_scene_hand);
        String autoMode = cxt.getString(R.string.tmc_jnb_mode_auto);

        String m = manulMode;
        if (stat.auto_mode == 1)
            m = autoMode;

        String md = "";
        // Only mode values 0 to 3 index the sport_modes array. Any other value leaves the mode
        // part empty instead of reading the array.
        if (stat.mode >= 0 && stat.mode <= 3) {
            md = modes[stat.mode];
        }

        rets = yuTempSet + " " + stat.temp + "℃" + "  " + yuCurTemp + " " + (float) (stat.room_temp / 10.0f) + "℃"
                + "  "  + m + "  " + md;
        return rets;
    }

    public SportDev(int[] list, ArrayList<String> alist) {
        super(list, alist);

    }

    public SportDev(int[] list, int[][] typelist, ArrayList<String> alist) {
        super(list, typelist, alist);

    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public String getDevDescText(Context cxt, DevInfo item) {
        String rets = null;
        SbtThermostat info = null;
        // The device_info cast expects an SbtThermostat whenever com_udp_info is non-null. The
        // local text is built only when the item is online and that record exists; every other
        // case takes the parent's text.
        if (null != item && null != item.com_udp_info) {
            info = (SbtThermostat) item.com_udp_info.device_info;
        }
        if (null != item && item.is_online && null != info) { // 检查通信异常和设备离线
            do {
                if (item.is_online) {
                    rets = getCurStateDesp(info);
                    if (rets.equals(""))
                        rets = cxt.getString(R.string.sys_dev_state_online);
                } else {
                    rets = cxt.getString(R.string.v3_board_power_down);
                }
            } while (false);
        } else {
            rets = super.getDevDescText(cxt, item);
        }
        return rets;
    }


    @Override
    public int getDevDescColor(Context cxt, DevInfo item) {
        int colorId = 0;

        // The color comes only from the communication-status color and does not reflect the power
        // state.
        colorId = getDevCommStatusColor(item);

        return cxt.getResources().getColor(colorId);

    }

    public SpannableStringBuilder getDevDescTextAndColor(Context cxt, DevInfo item) {

        // The parent's styled text is used when it returns one. Otherwise the whole description
        // gets a single foreground span in the color from getDevDescColor.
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
        return R.string.slave_oem_sport;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_oem_sport;
    }
 
    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_thermost;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_thermost;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_thermost1;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    // power state is always reported as unknown
    @Override
    public int getPowerStat(DevInfo item) {
        return POWER_SWITCH_STAT_NA;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo item) {
        // Any non-null item counts as valid, without looking at its sub-device data.
        if(item != null){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        Intent it = new Intent();
        it.putExtras(bundle);
        it.setClass(activity, ControlActivity.class);
        activity.startActivity(it);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
        // Group control opens the same ControlActivity as single control and reports true.
        gotoSpecificPage(activity, bundle, ControlActivity.class);
        return true;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {

        // The caller's bundle gets the ControlActivity class name and the localized device name
        // before EplugModInfoActivity is started with it.
        bundle.putString("class_name", ControlActivity.class.getName());
        bundle.putString("slave_dev_name", activity.getString(R.string.slave_oem_sport));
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
    public boolean setPower(DevInfo info, boolean onoff) {
        // Power control shares setDevOpen's path, including its null, online and type checks.
        return setDevOpen(info, onoff);
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean onoff) {
        do {
            if (null == info || !info.isDevOnline()) {
                return false;
            }
            Object obj = getSubDevInfo(info);
            if (null == obj || !(obj instanceof SbtThermostat)) {
                return false;
            }
            SbtThermostat sbt = (SbtThermostat) obj;
            // When the device is already in the requested state, no command is sent and success
            // is returned as the result.
            if (sbt.onoff == onoff) {
                onoff = true;
            } else {
                // The command carries the last reported temp, mode and fan speed, so only the
                // on/off field changes. Any return other than RS_OK gives false.
                SbtCtrlWork stat = new SbtCtrlWork();
                stat.onoff = onoff;
                stat.temp = sbt.temp;
                stat.mode = sbt.mode;
                stat.fan_speed = sbt.fan_speed;
                int lret = CLib.ClSbtCtrlStat(info.handle, stat);
                if (lret != CLib.RS_OK) {
                    return false;
                }
                return true;
            }
        } while (false);

        return onoff;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        boolean isOpen = false;
        do {
            if (null == info || !info.isDevOnline()) {
                break;
            }
            // Returns false rather than failing when the sub-device info is missing or of another
            // type.
            Object obj = getSubDevInfo(info);
            if (null == obj) {
                break;
            }
            if (!(obj instanceof SbtThermostat)) {
                break;
            }
            SbtThermostat sbt = (SbtThermostat) obj;
            isOpen = sbt.onoff;
        } while (false);

        return isOpen;

    } 

    public static SbtThermostat getSoprtInfo(boolean isphone_user, int handle){
        SbtThermostat info = null;
        // Gives null when the device is not found or has no com_udp_info or device_info. A
        // non-null device_info is cast to SbtThermostat.
        DevInfo dev = getDevInfo(isphone_user, handle);
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null) {
            info = (SbtThermostat) dev.com_udp_info.device_info;
        }
        return info;
    }

    @Override
    public boolean checkData(DevInfo item) {
        do{
            // Data counts as ready whenever getSubDevInfo returns any non-null object, whatever
            // its type.
            Object info = getSubDevInfo(item);
            if(info == null)
                return false;
        }while(false);

        return true;
    }

    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

}
