/*
 * Describes an RF slave device whose private data is an RFCh2oInfo. It finds the Slave by handle
 * through UserManager, pulls out the current stat or the history items, and turns them into list
 * text, colour and an alarm level. Both static lookups share one guard chain: they return null
 * when the slave, its rfdev, the private data or the dev_type check fails. The display methods
 * treat that null as offline or warning. Text and colour consult the parent first, and navigation
 * goes to Ch2oTabActivity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oHistoryItem;
import com.ixnezo.clib.RFCh2oInfo;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.ch2o.Ch2oTabActivity;

import java.util.ArrayList;

public class RFCh2oDev extends RFSlaveDev {

    public RFCh2oDev(int relatedNewDids[], ArrayList<String> names) {
        super(relatedNewDids, names);
    }

    public RFCh2oDev(int baseDid[], int relatedNewDids[][], ArrayList<String> names) {
        super(baseDid, relatedNewDids, names);
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean open) {
        return info != null && info.isDevOnline();
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        return info != null && info.isDevOnline();
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_TRIGGER;
    }

    /**
     * The handle is resolved under the phone-user flag from Config. The result is null unless
     * dev_type is D_T_CH2O, so a handle for another RF type yields null instead of a failed cast.
     * The method is static so pages can call it with only a handle.
     */
    public static RFCh2oStat getState(int handle) {
        Slave s = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(
                CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFCh2oStat state = null;
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null
                && s.rfdev.dev_type == RFDevStatu.D_T_CH2O) {
            RFCh2oInfo ch2oinfo = (RFCh2oInfo) s.rfdev.dev_priv_data;
            if (ch2oinfo != null && ch2oinfo.stat != null) {
                state = ch2oinfo.stat;
            }
        }
        return state;
    }

    /**
     * Uses the same checks as getState but returns the items array held on the device's private
     * data, or null when any link in the chain is missing.
     */
    public static RFCh2oHistoryItem[] getAvgHistory(int handle) {
        Slave s = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(
                CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        RFCh2oHistoryItem[] items = null;
        if (s != null && s.rfdev != null && s.rfdev.dev_priv_data != null
                && s.rfdev.dev_type == RFDevStatu.D_T_CH2O) {
            RFCh2oInfo ch2oinfo = (RFCh2oInfo) s.rfdev.dev_priv_data;
            if (ch2oinfo != null && ch2oinfo.items != null) {
                items = ch2oinfo.items;
            }
        }
        return items;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_SECURITY;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_ch2o1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_hcho;
    }

    @Override
    public int getPowerStat(DevInfo info) {
        // Power is always reported as on, since there is no switch to query.
        return POWER_SWITCH_STAT_ON;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CH2O;
    }


    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_ch2o;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_ch2o;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_rf_hcho;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_rf_hcho;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo info, boolean bPower) {
        return false;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo info) {
        // info must be non-null because its handle is read directly. When no stat is available,
        // the warning colour is used instead of the parent's.
        RFCh2oStat s = getState(info.handle);
        if (s == null) {
            return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return super.getDevDescColor(ctx, info);
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        // Non-null parent text takes precedence; the stat is only consulted when the parent
        // returns null.
        String text = super.getDevDescText(context, info);
        if (null == text) {
            RFCh2oStat s = getState(info.handle);
            if (s != null) {
                StringBuffer str = new StringBuffer();
                // When valid is false, the text reads "connecting". When valid is true, an exceed
                // notice joined by " | " is added if alarming, followed by the density from
                // getDensityMgPerStere(cur_ch2o) with an mg/m³ suffix.
                if (s.valid) {
                    if (s.isAlarm()) {
                        str.append(context.getString(R.string.hcho_density_exceed));
                        str.append(" | ");
                    }
                    str.append(RFCh2oStat.getDensityMgPerStere(s.cur_ch2o) + "mg/m³");
                } else {
                    str.append(context.getString(R.string.sys_connecting));
                }
                text = str.toString();
            } else {
                text = context.getString(R.string.sys_dev_state_offline);
            }
        }
        return text;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_rfgw_hcho;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    /**
     * Returns 2 for an alarm, 1 for a low battery and 0 otherwise. A value is only given when a
     * stat exists and obj_status is BMS_BIND_ONLINE. The alarm is checked first, so it wins over a
     * low battery. Battery 103 or 1 to 14 yields 1; for example 10 gives 1, while 0 or 50 gives 0.
     */
    @Override
    public int hasAlarm(DevInfo info) {
        int ret = 0;
        RFCh2oStat state = getState(info.handle);
        if (state != null && info.obj_status == Obj.BMS_BIND_ONLINE) {
            if (state.isAlarm()) {
                ret = 2;
            } else if (state.battery == 103 || (state.battery > 0 && state.battery < 15)) {
                ret = 1;
            }
        }
        return ret;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return Ch2oTabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {
        // Opens Ch2oTabActivity through UIHelper.showPage, passing the bundle along unchanged.
        UIHelper.showPage(activity, Ch2oTabActivity.class, bundle);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bundle) {
        return false;
    }
}
