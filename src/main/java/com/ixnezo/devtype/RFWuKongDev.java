/*
 * Describes a temperature-control RF slave device to the device list, the linkage editor and the
 * timer screens. All of its state comes from the slave's `RfWukongInfo` private data. The static
 * `getRfWukongStat` lookups return `null` when that data is missing, and every status, description
 * and control method checks for that `null` before reading or writing the stat. Power and
 * open/close commands go to the device either through `CLib` or through the stat object's own
 * `ctrlPower`. `toJsonObject` turns the current stat into a linkage action snapshot.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.rf.freedompaster.FDPTimerEditActivity;
import com.galmevo.rf.freedompaster.RFWuKongPanelActivity;
import com.galmevo.rf.freedompaster.RFWuKongTabActivity;

import java.util.ArrayList;
import java.util.BitSet;

public class RFWuKongDev extends RFSlaveDev {
    public RFWuKongDev(int[] appli_type, ArrayList<String> sn_pres) {
        super(appli_type, sn_pres);
    }

    public RFWuKongDev(int[] appli_type, int[][] lnk, ArrayList<String> sn_pres) {
        super(appli_type, lnk, sn_pres);
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_MINI;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_wukong_name;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_wukong_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_mini_wukong;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.rf_wukong_list_ic;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_mini_wukong;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_mini_wukong1;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.rf_wukong_gw_ic;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    /**
     * Resolves the handle to a `Slave` through `UserManager`, using the phone-user flag from
     * `Config`, and then reuses the `Slave` overload. The result is `null` when nothing is
     * registered under the handle.
     */
    public static RfWukongStat getRfWukongStat(int hdl) {
        Slave sla = (Slave) UserManager.getObjByHandle(hdl,
                Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getRfWukongStat(sla);
    }

    /**
     * Returns `null` unless the slave, its `rfdev` and its private data are all present and the
     * private data is an `RfWukongInfo`. Callers treat `null` as "no state known yet".
     */
    public static RfWukongStat getRfWukongStat(Slave slave) {
        if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
            if (slave.rfdev.dev_priv_data instanceof RfWukongInfo) {
                RfWukongInfo info = (RfWukongInfo) slave.rfdev.dev_priv_data;
                return info.stat;
            }
        }
        return null;
    }

    @Override
    public boolean compareTo(Object o1, Object o2) {
        // Returns true only when both objects are present, the first slave has a stat and that
        // stat equals the second's. If the first slave has no stat the result is false, even when
        // the second slave also has none.
        if (o1 != null && o2 != null) {
            RfWukongStat sta1 = getRfWukongStat((Slave)o1);
            RfWukongStat sta2 = getRfWukongStat((Slave)o2);
            if (sta1 != null) {
                return sta1.equals(sta2);
            }
        }
        return false;
    }

    /** 判断开关机状态 */
    @Override
    public int getPowerStat(DevInfo dev) {
        // The result is N/A when there is no stat or the IR id is invalid; otherwise it is ON or
        // OFF from `isPowerOn`.
        boolean en = true;
        RfWukongStat wukongStat = getRfWukongStat(dev.handle);
        // 判断红外信息是否有效
        if (wukongStat == null || wukongStat.isIrIdInvalid()) {
            en = false;
        }
        if (en) {
            return wukongStat.isPowerOn() ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
        }
        return POWER_SWITCH_STAT_NA;
    }

    @Override
    public BitSet getSlideActions(DevInfo dev) {
        BitSet actions = super.getSlideActions(dev);
        // The power slide action is added to the base set only when the device is online, bound
        // and has a valid IR id; in every other case the base set is returned unchanged.
        if (dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isIrIdInvalid()) {
                actions.set(SLIDE_ACTION_POWER);
            }
        }
        return actions;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        if (dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            // Gray text is used only when a valid room temperature is known and the device is
            // powered off; otherwise the base colour is used.
            if (stat != null && !stat.isRoomtempInvalid() && !stat.isPowerOn()) {
                return ctx.getResources().getColor(R.color.read_gray);
            }
        }
        return super.getDevDescColor(ctx, dev);
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        Context ctx = CLibApplication.getAppContext();
        RfWukongStat stat;
        // `stat` is assigned inside the condition, so it is set only after the null, online and
        // bind checks pass.
        if (dev != null && dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE
                && (stat = getRfWukongStat(dev.handle)) != null) {
            int iconColor = ctx.getResources().getColor(R.color.black_20);
            // Humidity is truncated to an int. For example, with display temperature "26", unit
            // "°C" and humidity 55.7, the text is "room26°C  hum55%".
            String moreTxt = "room" + MyUtils.getDisplayTemp(ctx, stat.room_temp) + MyUtils.getTempUintString(ctx) + "  hum"
                    + (int) stat.room_humi + "%";
            SpannableString spanTxt = new SpannableString(moreTxt);
            Drawable tempIcon = ctx.getResources().getDrawable(R.drawable.list_roomteper_icon);
            DrawableCompat.setTintList(DrawableCompat.wrap(tempIcon), ColorStateList.valueOf(iconColor));
            tempIcon.setBounds(0, 0, MyUtils.dip2px(ctx, 14.0F), MyUtils.dip2px(ctx, 14.0F));
            Drawable humIcon = ctx.getResources().getDrawable(R.drawable.list_hum_icon);
            DrawableCompat.setTintList(DrawableCompat.wrap(humIcon), ColorStateList.valueOf(iconColor));
            humIcon.setBounds(0, 0, MyUtils.dip2px(ctx, 14.0F), MyUtils.dip2px(ctx, 14.0F));
            // "room" 和 "hum" 占位文字替换为图标
            spanTxt.setSpan(new ImageSpan(tempIcon), 0, "room".length(), 17);
            // The range is counted back from the end of the text. In "room26°C  hum55%", the
            // length minus length("hum55%")=6 gives the start of "hum", and the length minus
            // length("55%")=3 gives its end, so only "hum" is replaced.
            spanTxt.setSpan(new ImageSpan(humIcon),
                    moreTxt.length() - ("hum" + (int) stat.room_humi + "%").length(),
                    moreTxt.length() - ((int) stat.room_humi + "%").length(), 17);
            return spanTxt;
        }
        // When the device is offline, unbound or has no stat, an empty span is returned.
        return new SpannableString("");
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // Any non-null text from the base class takes precedence. The stat-based status line is
        // built only when the base returns `null`, and without a valid room temperature a plain
        // online string is shown.
        String desc = super.getDevDescText(ctx, dev);
        if (desc == null) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isRoomtempInvalid()) {
                desc = WukongDev.buildListStatusDesc(ctx, stat.isPowerOn(), stat.mode, stat.temp, stat.room_temp, false);
            } else {
                desc = ctx.getString(R.string.sys_dev_state_online);
            }
        }
        return desc;
    }

    @Override
    public CommTimer getCommTimer(Object obj, int tid) {
        // The timer starts from the device's current mode and set temperature when a stat exists;
        // otherwise it keeps the `CommTimerExtRfwk` defaults.
        RfWukongStat stt = getRfWukongStat(((Slave) obj).handle);
        CommTimerExtRfwk timerExt = new CommTimerExtRfwk(tid);
        if (stt != null) {
            timerExt.mode = stt.mode;
            timerExt.tmp = stt.temp;
        }
        return timerExt;
    }

    @Override
    public boolean isPowerFull(DevInfo dev) {
        boolean en = true;
        RfWukongStat stat = getRfWukongStat(dev.handle);
        if (stat != null) {
            // The battery counts as full at 15 or above, so 14 reports low. With no stat the
            // battery is assumed full.
            en = stat.battary >= 15;
        }
        return en;
    }

    /**
     * `RFWuKongGLDev` overrides several of these capability flags.
     */
    public boolean isSupportBattery() {
        return true;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    public boolean isSupportLedSmartMode() {
        return true;
    }

    public boolean isSupportLedOpenMode() {
        return false;
    }

    public boolean isSupportAutoMode() {
        return true;
    }

    /**
     * 控制自动扫描dev
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean on_off) {
        boolean res = false;
        // Only an online device gets the command. The second argument is passed as 0 and the
        // switch as 1 or 0, and true is returned only on `RS_OK`.
        if (dev != null && dev.isDevOnline()) {
            byte sw = (byte) (on_off ? 1 : 0);
            if (CLib.ClRfAirIrCtrl(dev.handle, (byte) 0, sw) != CLib.RS_OK) {
                res = false;
            } else {
                res = true;
            }
        }
        return res;
    }

    /**
     * 获取dev是开还是关
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        boolean en = false;
        // The device reads as closed when it is offline or has no stat.
        if (dev != null && dev.isDevOnline()) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            en = stat != null && stat.isPowerOn();
        }
        return en;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo dev, Bundle bd) {
        // Always opens the panel activity and reports that it handled the request.
        Class<?> target = RFWuKongPanelActivity.class;
        gotoSpecificPage(activity, bd, target);
        return true;
    }

    public boolean isSupportAddrSet() {
        return false;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }

    public boolean isSupportOnoffCheck() {
        return true;
    }

	public boolean isSupportOrientation() {
		return true;
	}

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bd) {
        Intent intent = new Intent(activity, RFWuKongTabActivity.class);
        intent.putExtras(bd);
        activity.startActivity(intent);
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on_off) {
        boolean res;
        // The power field is written into the shared stat first, because `ctrlPower` sends what
        // the stat holds. A return value of 0 counts as success, and with no stat the call fails.
        RfWukongStat rfWukongStat = getRfWukongStat(dev.handle);
        if (rfWukongStat != null) {
            rfWukongStat.setPower(on_off);
            res = rfWukongStat.ctrlPower(dev.handle) == 0;
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public Class<?> getTimerEditPageClass() {
        return FDPTimerEditActivity.class;
    }

    /**
     * 重新设置默认值
     * @param rfWukongStat 设备状态
     */
    public void resetModeValue(@NonNull RfWukongStat rfWukongStat) {

    }

    /**
     * 联动状态相关字符串
     */
    @Override
    public JSONObject toJsonObject(@NonNull Slave slave) {
        // Without a stat this falls back to the base JSON.
        RfWukongStat stat = getRfWukongStat(slave);
        if (stat != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("snapshot", 1);
            jsonObject.put("device", "i8");
            // When powered on, the snapshot carries on, temperature, mode, fan and direction from
            // the stat; when powered off it carries only onoff=0.
            JSONObject[] thenJsons = stat.isPowerOn()
                    ? new JSONObject[] {
                    buildConfig("onoff", 1),//开机
                    LinkageDeviceStatusRevertHelper.buildTempConfig("temp", stat.temp),//温度
                    buildConfig("mode", stat.mode),//模式
                    buildConfig("fan", stat.wind),//风速
                    buildConfig("direction", stat.wind_direct),//风向
            }
                    : new JSONObject[] {
                    buildConfig("onoff", 0),//关机
            };
            jsonObject.put("then_result", buildJsonArray(thenJsons));
            // The target is identified by both the gateway serial number from `dev_info` and the
            // slave's own serial number.
            jsonObject.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
            return jsonObject;
        }
        return super.toJsonObject(slave);
    }
}
