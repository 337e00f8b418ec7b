/*
 * Describes a plug variant whose state comes from com_udp_info.device_info rather than the eplug
 * record, and that object is cast to EplugOEMInfo wherever it is read. Status text, color, power
 * state and open state all derive from its onoff flag together with the device's online and login
 * flags. Switching uses CLib.ClEoSetOnoff through setDevOpen, while setPower and group control are
 * disabled and linkage is reported as unsupported. The static helpers resolve a DevInfo from a
 * handle, so callers can reach the OEM data without an instance of this type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.saudi.SaudiEplugControlActivity;
import com.galmevo.pdc.jcx.PdcJCXExceptions;

import java.util.ArrayList;

public class WunengSaudiDev extends WuDev {
    public WunengSaudiDev(int[] payload_dev_type, ArrayList<String> mi_list) {
        super(payload_dev_type, mi_list);
    }
    public WunengSaudiDev(int[] payload_dev_type, int[][] payload_dev_type_matchs, ArrayList<String> mi_list) {
        super(payload_dev_type, payload_dev_type_matchs, mi_list);
    }

    /**
     * With needFind set, the handle is resolved by CLib.DevLookup. Otherwise it is treated as a
     * user handle and that user's master device is returned, or null when no user matches.
     */
    public static DevInfo getDevInfo(boolean needFind, int handle) {
        DevInfo info = null;
        if (needFind) {
            info = CLib.DevLookup(handle);
        } else {
            UserInfo position = UserManager.sharedUserManager().findUserByHandle(handle);
            if (position != null) {
                info = position.getMasterDeviceInfo();
            }
        }
        return info;
    }
    /**
     * Returns null unless a device is found that carries com_udp_info with device_info. The cast
     * assumes that object is an EplugOEMInfo.
     */
    public static EplugOEMInfo getEplugOEMInfo(boolean needFindDev, int handle) {
        DevInfo info = getDevInfo(needFindDev, handle);
        if (info != null
                && info.com_udp_info != null
                && info.com_udp_info.device_info != null){
            return (EplugOEMInfo) info.com_udp_info.device_info;
        }
        return null;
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
        if (info != null
                && info.com_udp_info != null
                && info.com_udp_info.device_info != null) {
            EplugOEMInfo eplugInfo = (EplugOEMInfo) info.com_udp_info.device_info;
            if (info.is_online) {
                desc = eplugInfo.onoff ? context.getString(R.string.eplug_power_on) :
                        context.getString(R.string.eplug_power_off);
            } else {
                desc = context.getString(R.string.sys_dev_state_offline);
            }
        } else {
            desc = super.getDevDescText(context, info);
        }
        return desc;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo info) {
        int dev_online_color = R.color.read_gray; /* 离线*/
        int dev_online_err_color = R.color.air_plug_list_statu_warn; /* 显示错误的颜色*/
        int dev_normal_color = R.color.green;/* 开*/
        Resources resources = context.getResources();
        // -1: no network
        if (SystemInfo.NET_STATE_DISABLED == SystemInfo.getInstance().netState) {
            return resources.getColor(dev_online_err_color);
        } else {
            if (null == info) {
                return resources.getColor(dev_online_err_color);
            }
            if (info.last_err == CLib.ULGE_NONE || info.last_err > CLib.ULGE_MAX) {
                if (info.is_login && info.is_online) {
                    EplugOEMInfo eplugInfo = (EplugOEMInfo) getSubDevInfo(info);
                    if (null != eplugInfo && eplugInfo.onoff) {
                        return resources.getColor(dev_normal_color);
                    }
                }
                return resources.getColor(dev_online_color);
            }
            return resources.getColor(dev_online_err_color);
        }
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
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_WUNENG;
    }

    @Override
    public int getGroupIconRid() {
        return 0;
    }
    @Override
    public int getGroupTitleRid() {
        return R.string.equipment_type_plug;
    }

    public int getSwitchImage(boolean switchOn) {
        return switchOn ? R.drawable.eplug_btn_power_on : R.drawable.eplug_btn_power_off;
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
        return LNKG_TYPE_NOT_SUPPORT;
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
        if (info != null
                && info.com_udp_info != null
                && info.com_udp_info.device_info != null) {
            EplugOEMInfo eplugInfo = (EplugOEMInfo) info.com_udp_info.device_info;
            return eplugInfo!=null ? (eplugInfo.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF) : POWER_SWITCH_STAT_NA;
        }
        return POWER_SWITCH_STAT_NA;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo info, boolean on) {
        return  false ;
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
        intent.setClass(activity, SaudiEplugControlActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle bundle) {
        return false;
    }

    @Override
    public TimerApi getTimerApi(DevInfo info) {
        if (info.com_udp_info != null && info.com_udp_info.is_support_period_timer) {
            return info.com_udp_info;
        }
        return null;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public boolean checkData(DevInfo info) {
        return getSubDevInfo(info) != null;
    }

    @Override
    public boolean setDevOpen(DevInfo info, boolean switchOn) {
        return info != null && info.isDevOnline() && CLib.RS_OK ==  CLib.ClEoSetOnoff(info.handle, switchOn) ;
    }

    @Override
    public boolean isDevOpen(DevInfo info) {
        if (info != null
                && info.com_udp_info != null
                && info.com_udp_info.device_info != null){
            EplugOEMInfo eplugInfo = (EplugOEMInfo) info.com_udp_info.device_info;
            if (info.is_online && eplugInfo.onoff){
                return true;
            }
        }
        return false;
    }

    @Override
    public ElecApi getElecApi(DevInfo info) {
        if (info.com_udp_info != null && info.com_udp_info.is_suppport_elec_stat) {
            return info.com_udp_info;
        }
        return null;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo info) {
        return info != null
                && info.com_udp_info != null
                && info.com_udp_info.device_info != null;
    }

    @Override
    public Class<?> getHistoryActivity() {
        Class<?> classs = PdcJCXExceptions.class;
        return classs;
    }
}
