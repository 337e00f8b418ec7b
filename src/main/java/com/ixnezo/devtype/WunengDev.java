/*
 * Describes one plug-type appliance to the app's device framework by overriding WuDev hooks. Every
 * live value is read from the DevInfo's eplug sub-record, which can be null until the device
 * reports data, so most methods check it before use. The list status text and its color are built
 * separately, then merged into one colored span by getDevDescTextAndColor, but only when the base
 * class returns no text of its own. Power changes go through CLib.ClEbCtrlWork on the device
 * handle, and navigation starts fixed activities with the caller's bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EPlugContralActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class WunengDev extends WuDev {
    public WunengDev(int[] payload_dev_type, ArrayList<String> mi_list) {
        super(payload_dev_type, mi_list);
    }

    public WunengDev(int[] payload_dev_type, int[][] payload_dev_type_matchs, ArrayList<String> mi_list) {
        super(payload_dev_type, payload_dev_type_matchs, mi_list);
    }

    @Override
    public boolean compareTo(Object info, Object info2) {
        if (info == null || info2 == null) {
            return false;
        }
        EPlug pInfo1 = ((DevInfo) info).eplug;
        EPlug pInfo2 = ((DevInfo) info2).eplug;
        if (pInfo1 != null) {
            return  pInfo1.equals(pInfo2);
        }
        return false;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wuneng1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wuneng;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_eplug;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public String getDevDescText(Context context, DevInfo info) {
        String desc = "";
        EPlug eplug = info.eplug;
        if (info.is_online && null != eplug) {
            if (eplug.on_off_valid) {
                if (eplug.on_off) {
                    desc = context.getString(R.string.eplug_power_on);
                    if (null != eplug.elec_info) {
                        desc += " | " + eplug.elec_info.current_power + "W";
                    }
                } else {
                    desc = context.getString(R.string.eplug_power_off);
                }
            } else {
                desc = context.getString(R.string.sys_dev_state_online);
            }
        } else {
            desc = super.getDevDescText(context, info);
        }
        return desc;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        int colorsId = 0;
        if (info.is_login && info.is_online) {
            if (null != info.eplug) {
                if (info.eplug.on_off_valid) {
                    if (1 == info.eplug.led_color_mode) {
                        colorsId = R.color.red;
                    } else {
                        colorsId = R.color.green;
                    }
                } else {
                    colorsId = R.color.green;
                }
            } else {
                colorsId = R.color.read_gray;
            }
        }
        if (0 == colorsId) {
            colorsId = getDevCommStatusColor(info);
        }
        return context.getResources().getColor(colorsId);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo info) {
        SpannableStringBuilder stateText = super.getDevDescTextAndColor(context, info);
        if (null == stateText) {
            StringBuffer buffer = new StringBuffer();
            String desc = getDevDescText(context, info);
            buffer.append(desc);

            int end = buffer.length();
            stateText = new SpannableStringBuilder(buffer);
            stateText.setSpan(new ForegroundColorSpan(getDevDescColor(context, info)), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return stateText;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
        gotoSpecificPage(activity, bundle, EPlugContralActivity.class);
        return true;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wuneng;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_101;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wuneng;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUNENG;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getPowerStat(DevInfo info) {
        if (null != info.eplug) {
            return info.eplug.on_off ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
        } else {
            return POWER_SWITCH_STAT_NA;
        }
    }

    @Override
    public boolean setPower(DevInfo info, boolean switchOn) {
        return CLib.RS_OK == CLib.ClEbCtrlWork(info.handle, switchOn);
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_101;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, EplugModInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle initData) {
        Intent intent = new Intent();
        intent.putExtras(initData);
        intent.setClass(activity, JnbInterTabActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Picks the power button drawable for the given state. This is not an override, so callers
     * need a WunengDev reference.
     */
    public int getSwitchImage(boolean switchOn) {
        return switchOn ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
    }

    @Override
    public TimerApi getTimerApi(DevInfo info) {
        return info.eplug;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getRealDeviceType() {
        return SF_REAL_DEV_TYPE_WUNENG;
    }

    @Override
    public boolean checkData(DevInfo info) {
        return info.eplug != null;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean switchOn) {
        return info != null && info.isDevOnline() &&  CLib.RS_OK == CLib.ClEbCtrlWork(info.handle, switchOn) ;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        return info != null && info.isDevOnline() && info.eplug != null && info.eplug.on_off_valid && info.eplug.on_off;
    }

    @Override
    public ElecApi getElecApi(DevInfo info) {
        if (info.eplug != null && info.eplug.elec_info != null && info.eplug.elec_info.is_support_elec_info) {
            return info.eplug.elec_info;
        }
        return null;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo info) {
        return info != null && info.eplug != null;
    }

    @Override
    public Object getSubDevInfo(DevInfo info) {
        return info.eplug;
    }

    @Override
    public JSONObject toJsonObject(@NonNull DevInfo info) {
        if (info.eplug == null) {
            return super.toJsonObject(info);
        }
        EPlug plugInfo = info.eplug;
        JSONObject object = new JSONObject();
        object.put("snapshot", 1);
        object.put("device", "wuneng");
        object.put("then_result", super.buildJsonArray(
                super.buildConfig("onoff", mapOnoffToJson(plugInfo.on_off))));
        object.put("then_sn", super.buildJsonArray(info.sn));
        return object;
    }

    // JSON encodes "on" as 0 and "off" as 1
    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 0 : 1;
    }
}
