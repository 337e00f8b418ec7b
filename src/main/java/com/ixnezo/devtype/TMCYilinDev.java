/*
 * Describes the TmcYL temperature-control device type for the device list. It supplies icons,
 * colors and group resources, and reads on/off, mode, temperature and scene from the TmcYLInfo
 * held in the device's com_udp_info. Power is switched through CLib.ClCtrlTmcYLOnoff.
 * getDevDescText builds the list text, and getDevDescTextAndColor colors it with getDevDescColor
 * when the base class gives no text of its own. The navigation methods open TmcYLControl directly,
 * or EplugModInfoActivity from gotoSmartconfigNextPage.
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
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.yilin.TmcYLControl;

import java.util.ArrayList;

public class TMCYilinDev extends WuDev {
    public TMCYilinDev(int[] panel_dev, ArrayList<String> dev_desc_list) {
        super(panel_dev, dev_desc_list);
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_thermost1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_tmc_yl;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_thermost;
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUKONG;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wukong);
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    /**
     * Reads com_udp_info directly rather than through getSubDevInfo, so device info of any other
     * type, or a missing com_udp_info, yields POWER_SWITCH_STAT_NA.
     */
    @Override
    public int getPowerStat(DevInfo dev) {
        // 0: on, 1: off, 2: no data
        if (dev.com_udp_info == null
                || !(dev.com_udp_info.device_info instanceof TmcYLInfo)) {
            return POWER_SWITCH_STAT_NA;
        }

        return ((TmcYLInfo) dev.com_udp_info.device_info).onoff
                ? 0
                : 1;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // A null or offline device reports closed without its info being read.
        if (dev == null || !dev.isDevOnline()) {
            return false;
        }
        Object subdev_info = this.getSubDevInfo(dev);
        // Info from getSubDevInfo that is null or of another type also reports closed.
        if (subdev_info != null && (subdev_info instanceof TmcYLInfo)) {
            return ((TmcYLInfo)subdev_info).onoff;
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        // The online check comes first so no command is sent to an offline device; setPower below
        // skips this check.
        if (dev == null || !dev.isDevOnline()) {
            return false;
        }
        // Only RS_OK from the library counts as success; any other return code reports failure.
        if ((CLib.RS_OK != CLib.ClCtrlTmcYLOnoff(dev.handle, open))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open) {
        // Sends the command without the null and online checks that setDevOpen makes.
        return (CLib.RS_OK == CLib.ClCtrlTmcYLOnoff(dev.handle, open));
    }

    @Override
    public void setPowerEffect(SoundUtls soundUtls, boolean powerOn) {
        // Sound 3 plays on power-on and sound 2 on power-off.
        if (powerOn) {
            soundUtls.playSound(3);
        }else {
            soundUtls.playSound(2);
        }
    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Data counts as present whenever getSubDevInfo returns non-null.
        return (getSubDevInfo(dev) != null);
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        // id stays 0 unless the device is both logged in and online, and 0 selects the
        // communication-status color below.
        int id = 0;
        if (dev.is_login && dev.is_online) {
            Object subdev_info = this.getSubDevInfo(dev);
            TmcYLInfo switchd = ((subdev_info != null) ? ((TmcYLInfo)subdev_info) : null);
            // Green only when the info exists and is on; missing info or off gives read_gray.
            id = (switchd != null && switchd.onoff) ? R.color.green : R.color.read_gray;
        }
        return ctx.getResources().getColor(id == 0 ? this.getDevCommStatusColor(dev) : id);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_THERMOST;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_tmc_yl;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_thermost;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_tmc_yl;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String desc = null;
        TmcYLInfo switchd = null;
        if (dev != null && dev.com_udp_info != null)
            switchd = (TmcYLInfo) dev.com_udp_info.device_info;
        // A null device, an offline device or missing info falls back to the base class text.
        if (dev != null && dev.is_online && switchd != null) {
            if (switchd.onoff) {
                // Modes 1 and 2 share one layout: label, space, display temperature with its unit,
                // space, scene description. For example, mode 2 gives the hot label followed by
                // the temperature, the unit and the scene text. Mode 0 shows only the wind label,
                // and any other mode shows the literal Error.
                switch (switchd.work_mode) {
                    case 1:
                        StringBuffer cold = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold));
                        cold.append(" ").append(MyUtils.getDisplayTemp(ctx, switchd.temp))
                                .append(MyUtils.getTempUintString(ctx));
                        cold.append(" ").append(TmcYLInfo.setSceneDesp(ctx, switchd.cur_scene));
                        desc = cold.toString();
                        break;
                    case 2:
                        StringBuffer hot = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_hot));
                        hot.append(" ").append(MyUtils.getDisplayTemp(ctx, switchd.temp))
                                .append(MyUtils.getTempUintString(ctx));
                        hot.append(" ").append(TmcYLInfo.setSceneDesp(ctx, switchd.cur_scene));
                        desc = hot.toString();
                        break;
                    case 0:
                        StringBuffer wind = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_wind));
                        desc = wind.toString();
                        break;
                    default:
                        desc = "Error";
                        break;
                }
            }else {
                // When the device is off, the power-down string is shown whatever the mode.
                desc = ctx.getString(R.string.v3_board_power_down);
            }
        }else {
            desc = super.getDevDescText(ctx, dev);
        }

        return desc;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // Base text is used when present; only a null result leads to the local text being built
        // and colored.
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
        if (ssb == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(ctx, dev));
            int end = sb.length();
            ssb = new SpannableStringBuilder(sb);
            ForegroundColorSpan fc = new ForegroundColorSpan(getDevDescColor(ctx, dev));
            // One span covers the whole text, so the entire description takes the power-state
            // color.
            ssb.setSpan(fc, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle bd) {
        Intent intent = new Intent();
        intent.putExtras(bd);
        intent.setClass(act, TmcYLControl.class);
        act.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo group, Bundle bd) {
        // Group control still opens the same TmcYLControl page and reports true, even though
        // isSupportGroup is false.
        gotoSpecificPage(act, bd, TmcYLControl.class);
        return true;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity act, Bundle bd) {
        // Writes into the caller's bundle, so the caller also sees these two extras: the control
        // page class name and the device label passed on to EplugModInfoActivity.
        bd.putString("class_name", TmcYLControl.class.getName());
        bd.putString("slave_dev_name", act.getString(R.string.slave_tmc_yl));
        Intent intent = new Intent(act, EplugModInfoActivity.class);
        intent.putExtras(bd);
        act.startActivity(intent);

    }
}
