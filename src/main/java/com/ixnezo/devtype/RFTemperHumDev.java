/*
 * Describes the RF temperature and humidity probe to the device list, with icons, strings and
 * group, plus readings and battery status from its HmTempHumInfo data. getDoorMagnetState resolves
 * the Slave for a DevInfo handle via UserManager and returns the data only when the RF device type
 * is D_T_HM_TEMP_HM. getAlarm and isPowerFull read the battery fields. getDevDescText and
 * getDevMainDesc format the current temperature and humidity, treating 127 in either field as not
 * supported. Power switching and group control are refused, and the open state follows the online
 * state.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/*******************************************************************************
 * 类 ： RF温湿度探头设备类型
 ******************************************************************************/
public class RFTemperHumDev extends RFSlaveDev {

    public RFTemperHumDev(int[] supId, ArrayList<String> desRid) {
        super(supId, desRid);
    }

    public RFTemperHumDev(int[] supId, int[][] subTypes, ArrayList<String> desRid) {
        super(supId, subTypes, desRid);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_temphum;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_hum_temp;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    /**
     * Delegates to getAlarm, which only ever yields 0 or 1 for this probe.
     */
    @Override
    public int hasAlarm(@NonNull DevInfo info) {
        return getAlarm(info);
    }

    @Override
    public void gotoControlPage(BaseActivity mActivity, Bundle di) {
        // The control page is opened by UIHelper with the whole bundle, not by starting an
        // activity here.
        UIHelper.showTemperHumControlPage(mActivity, di);
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_hum_temp;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_rf_temperhum;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_TEMP_HUM;
    }

    /**
     * Only low battery is reported, as 1, and there is no level 3 for this probe. State must exist
     * and obj_status must be BMS_BIND_ONLINE. Low battery means battary equals 103, lies in 1..14,
     * or is_low_battary_warn is set. For example, battary 50 with the warn flag set still gives 1.
     */
    private int getAlarm(DevInfo info) {
        HmTempHumInfo mdetector = getDoorMagnetState(info);
        int r = 0;
        if(mdetector != null && info.obj_status == Obj.BMS_BIND_ONLINE){
            if(mdetector.battary == 103 || (mdetector.battary >0&& mdetector.battary<15) || mdetector.is_low_battary_warn){
                r = 1;
            }
        }
        return r;
    }

    /**
     * Returns null when the slave, rfdev or private data is missing, or when the type is not
     * D_T_HM_TEMP_HM, so the cast only applies to probe data.
     */
    private HmTempHumInfo getDoorMagnetState(DevInfo info) {
        Slave devSlave = (Slave) UserManager.getObjByHandle(info.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null == devSlave || null == devSlave.rfdev || null == devSlave.rfdev.dev_priv_data
                ||   devSlave.rfdev.dev_type != RFDevStatu.D_T_HM_TEMP_HM) {
            return null;
        }
        return (HmTempHumInfo) devSlave.rfdev.dev_priv_data;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        return info != null && info.isDevOnline();
    }

    /**
     * Ignores isOpen and only reports whether the device is online.
     */
    @Override
    public boolean setDevOpen(DevInfo info, boolean isOpen) {
        return info != null && info.isDevOnline();
    }

    /**
     * Any battary below 15, including 0, or exactly 103 means not full. Unlike the detector types,
     * 101 and 102 are treated as full simply because they pass both checks. No state counts as
     * full.
     */
    @Override
    public boolean isPowerFull(DevInfo info) {
        HmTempHumInfo mdetector = getDoorMagnetState(info);
        if (mdetector != null) {
            if (mdetector.battary < 15) {
                return false;
            }
            else if(mdetector.battary == 103 ){
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_rf_temphum_gate;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_hum_temp1;
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        // A non-null parent description overrides the readings.
        String staticDesc = super.getDevDescText(context, info);
        if (staticDesc != null) {
            return staticDesc;
        }

        HmTempHumInfo state = getDoorMagnetState(info);
        if (state == null) {
            return context.getString(R.string.sys_dev_state_offline);
        }

        // 如果不支持温度,湿度都显示在线
        if (state.cur_temp == 127 && state.cur_hum == 127) {
            return context.getString(R.string.sys_dev_state_online);
        }

        StringBuffer sb = new StringBuffer();
        if (state.cur_temp != 127) {
            // With support_temp100, the hundredths value is used. For example, cur_temp100 2356
            // becomes 23.56f before getDisplayTemp converts it and getFormat is applied with 1.
            // Otherwise cur_temp goes to getDisplayTemp directly.
            if (state.support_temp100) {
                sb.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context, state.cur_temp100 / 100f), 1).toString())
                        .append(MyUtils.getTempUintString(context));
            } else {
                sb.append(MyUtils.getDisplayTemp(context, state.cur_temp))
                        .append(MyUtils.getTempUintString(context));
            }
        }

        if (state.cur_hum != 127) {
            // Humidity is appended after a padded separator, and the separator is added even when
            // no temperature text came first.
            sb.append("  |  ").append((int) state.cur_hum + "%");
        }

        return sb.toString();
    }

    /**
     * Warning colour only when no probe state is found. Otherwise the parent class decides.
     */
    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        HmTempHumInfo state = getDoorMagnetState(info);
        if (state == null) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(context, info);
    }

    /**
     * 获取主要描述
     */
    @Override
    public SpannableString getDevMainDesc(DevInfo mDevInfo) {
        SpannableString spannableString;
        Context context = CLibApplication.getAppContext();
        // Returns an empty span when info is null, not online, or not bound online, so nothing is
        // shown for unreachable probes.
        if (mDevInfo == null || !mDevInfo.is_online || mDevInfo.obj_status != Obj.BMS_BIND_ONLINE) {
            spannableString = new SpannableString("");
            return spannableString;
        }
        HmTempHumInfo state = getDoorMagnetState(mDevInfo);
        if (state == null) {
            spannableString =  new SpannableString("");
            return spannableString;
        }
        StringBuffer sb = new StringBuffer();
        if (state.cur_temp != 127) {
            if (state.support_temp100) {
                sb.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context, state.cur_temp100 / 100f), 1).toString())
                      .append(MyUtils.getTempUintString(context));
            } else {
                sb.append(MyUtils.getDisplayTemp(context, state.cur_temp))
                        .append(MyUtils.getTempUintString(context));
            }
        }

        if (state.cur_hum != 127) {
            // Adds the separator only after temperature text. For example, cur_temp 127 and
            // cur_hum 55 gives "55%".
            if (sb.length() == 0) {
                sb.append((int) state.cur_hum + "%");
            } else {
                sb.append(" | ").append((int) state.cur_hum + "%");
            }

        }
        String fullDesc = sb.toString();
        spannableString = new SpannableString(fullDesc);
        // Colours only the first "|" with black_20. When either reading is missing, there is no
        // "|" and the text stays plain. If both are 127, the span is empty.
        int start = fullDesc.indexOf("|");
        if (start >= 0) {
            int color = context.getResources().getColor(R.color.black_20);
            spannableString.setSpan(new ForegroundColorSpan(color), start, start + 1,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_rf_temperhum;
    }

    /**
     * Marks power setting as unsupported, which matches setPower always returning false.
     */
    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo info, boolean open) {
        return false;
    }

    /**
     * Always ON, since this type exposes no power switch.
     */
    @Override
    public int getPowerStat(DevInfo info) {
        return POWER_SWITCH_STAT_ON;
    }

    /**
     * Returns false, so no group control page opens.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity mActivity, DevInfo di, Bundle bd) {
        return false;
    }

}
