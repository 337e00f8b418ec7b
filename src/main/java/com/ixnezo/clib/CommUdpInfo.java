/*
 * Holds the state reported for a UDP-connected device and answers the timer and electricity
 * queries of TimerApi and ElecApi from it. Timer queries first check device_info: when it is a
 * LedeLampInfo they are handed to it, otherwise is_support_period_timer chooses between the period
 * timers and the plain timers in timer_info. The electricity getters return their fields only
 * while is_suppport_elec_stat is set. Refresh and setter calls pass the handle straight to the
 * CLib native layer and return its result code. The navigation methods put the handle and ids in a
 * Bundle and start the matching activity.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.PeriodTimerEditActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.galmevo.eplug.saudi.SaudiEplugTimerEditActivity;

public class CommUdpInfo implements TimerApi, ElecApi {
    /**
     * Optional device-specific object. When it is a LedeLampInfo it takes over every timer query,
     * and when it is an EplugOEMInfo it selects a different period-timer edit page.
     */
    public Object device_info;
    /**
     * Source of the timer arrays and of the next on/off times. When null, getTimers returns null
     * and getTimerNextAction returns an empty string.
     */
    public TimerInfo timer_info;
    /**
     * Power reading that getCurPower multiplies by 1000 whenever cur_milli_power is zero.
     */
    public int current_power;
    public int is_all_data_update;
    public boolean has_recv_flag_pkt;
    public boolean is_support_boot_temp;
    public byte boot_temp;
    public ElecStatInfo elec_stat_info;
    /**
     * Gate for all electricity getters here. When false they return null and gotoElecMonthPage
     * opens nothing.
     */
    public boolean is_suppport_elec_stat;
    /**
     * Takes precedence over current_power in getCurPower whenever it is nonzero.
     */
    public int cur_milli_power;
    public boolean is_stat_info_valid;
    public ElectItemInfo total_elec;
    public ElectItemInfo period_elec;
    public ElectItemInfo last_on_elec;

    public boolean is_system_info_valid;
    public boolean repeat_onoff;
    public boolean temp_alarm_onoff;
    public byte temp_alarm_max;
    public byte temp_alarm_min;
    public byte child_lock_value;
    public boolean smart_on;
    public boolean is_support_room_temp_ajust;
    public boolean is_support_wan_config;
    public short env_temp_ajust_value;
    public short elec_ajust_value;
    public boolean is_support_elec_ajust;
    public int is_lan_connect;
    public boolean is_support_dev_set_wifi_param;
    public boolean is_support_dev_restory_factory;
    public boolean is_support_dev_wifi_state;
    public boolean is_support_dev_err_info;
    public boolean is_support_dev_history;
    public boolean is_support_public_child_lock;
    public boolean is_support_public_smart_on;
    public boolean is_support_public_temp_alarm;
    public boolean is_support_public_shortcuts_onoff;
    public boolean is_support_public_utc_temp_ac_ctrl;
    public CommWanConfig wan_config;
    public boolean is_support_rc;
    public CommTimerInfo comm_timer;
    public boolean is_support_repeat;
    public boolean has_utc_temp_ctrl_data;
    public AcTempCtrl tac;
    public CommDevHistoryInfo dev_history;
    /**
     * Used only while its own is_info_valid flag is set, on top of is_suppport_elec_stat.
     */
    public ElecDaysStatInfo elec_days_info;
    public byte room_temp;/*室内温度*/
    public Line24Hour room_temp_line;/*室内温度曲线*/
    public Line24Hour humi_line;/*湿度曲线*/
    public byte temp_humidity;
    public int ext_type; /*扩展类型*/
    public int sub_type;
    public ShortcutPower shortcuts_onoff;
    public boolean is_support_la;
    public int temp_curve_len;
    public AcTempCurve[] temp_curve;
    public boolean has_utc_temp_curve_data;
    public short env_room_temp_low;/*室内温度最低限*/
    public short env_room_temp_high;/*室内温度最高限*/
    public CommDhcpConfig dhcp_Config;
    public boolean is_support_dhcp_server; /*是否支持dhcp服务*/
    /**
     * Unless device_info is a LedeLampInfo, this flag picks period_timers over timers, and
     * UdpPeriodTimer over UdpTimer.
     */
    public boolean is_support_period_timer;
    public CommApConfig ap_config;
    public boolean is_support_ap_config; /*是否支持ap配置*/
    public boolean support_lanusers_manage;
    public LanUserManage lum_info;
    public byte dev_wifi_state;
    public DevErrInfo dev_err_info;
    public boolean is_support_utc_temp_curve; /*是否支持温控曲线*/
    public boolean enable;

    /**
     * Returns the lamp's own period timer for a LedeLampInfo, a new UdpPeriodTimer when period
     * timers are supported, and null otherwise, so callers must handle null.
     */
    @Override
    public PeriodTimer generatePeriodTimer() {
        if (device_info != null && device_info instanceof LedeLampInfo)
            return ((LedeLampInfo) device_info).generatePeriodTimer();
        if (isPeriodTimer())
            return new UdpPeriodTimer();
        return null;
    }

    /**
     * Unlike generatePeriodTimer, this class itself never returns null here: a device without
     * period support gets a plain UdpTimer.
     */
    @Override
    public DevTimer generateTimer() {
        if (device_info != null && device_info instanceof LedeLampInfo)
            return ((LedeLampInfo) device_info).generateTimer();
        if (isPeriodTimer())
            return new UdpPeriodTimer();
        else
            return new UdpTimer();
    }

    /**
     * Both static helpers reuse the CLib RF timer calls with a fixed final argument of 1 and
     * return the native result unchanged.
     */
    public static int ClCommTimerSet(int handle, CommTimer dt) {
        return CLib.ClRfTimerSet(handle, dt, 1);
    }

    public static int ClCommTimerDel(int handle, byte id) {
        return CLib.ClRfTimerDel(handle, id, 1);
    }

    /**
     * Sends the handle, the timer id and extra_info (under "style"). Period-timer devices open
     * SaudiEplugTimerEditActivity when device_info is an EplugOEMInfo and PeriodTimerEditActivity
     * otherwise; all other devices open SmartSocketAddTimerActivity.
     */
    @Override
    public void gotoTimerEditPage(Activity ctx, int handle, int timer_id, int extra_info) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("id", timer_id);
        bundle.putInt("style", extra_info);
        intent.putExtras(bundle);
        if (isPeriodTimer()) {
            if (device_info != null && device_info instanceof EplugOEMInfo) {
                intent.setClass(ctx, SaudiEplugTimerEditActivity.class);
            } else {
                intent.setClass(ctx, PeriodTimerEditActivity.class);
            }
        } else {
            intent.setClass(ctx, SmartSocketAddTimerActivity.class);
        }
        // Started for a result with request code 255, so the calling activity gets the outcome in
        // onActivityResult under that code.
        ctx.startActivityForResult(intent, 255);
    }


    /**
     * Describes only the action that would change the current power state. When the device is on
     * and an off timer is in effect, it describes the next off; when the device is off and an on
     * timer is in effect, it describes the next on; in every other case it returns "".
     */
    @Override
    public String getTimerNextAction(Context ctx, DevInfo devInfo) {
        if (timer_info == null || devInfo == null)
            return "";
        WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (null == wudev)
            return "";
        // The power state comes from the WuDev resolved for devInfo, not from a field of this
        // class.
        int pon = wudev.getPowerStat(devInfo);
        String timestr, daystr, actionstr;
        if (pon == WuDev.POWER_SWITCH_STAT_ON && timer_info.off_effect) {
            timestr = String.format("%02d:%02d", timer_info.next_off_hour, timer_info.next_off_min);
            // A day value of 0 adds no prefix, 1 adds the localized tomorrow string, and any other
            // value becomes a weekday name via TimeUtils.getWeekDay. For example, next_off_day 1
            // with 7:05 gives the tomorrow string, then "07:05", then the power-off string.
            if (timer_info.next_off_day == 0) {
                daystr = "";
            } else if (timer_info.next_off_day == 1) {
                daystr = ctx.getString(R.string.e_plug_task_tomorrow);
            } else {
                daystr = TimeUtils.getWeekDay(ctx, timer_info.next_off_day);
            }
            actionstr = ctx.getString(R.string.timer_poweroff);
        } else if (pon == WuDev.POWER_SWITCH_STAT_OFF && timer_info.on_effect) {
            timestr = String.format("%02d:%02d", timer_info.next_on_hour, timer_info.next_on_min);
            if (timer_info.next_on_day == 0) {
                daystr = "";
            } else if (timer_info.next_on_day == 1) {
                daystr = ctx.getString(R.string.e_plug_task_tomorrow);
            } else {
                daystr = TimeUtils.getWeekDay(ctx, timer_info.next_on_day);
            }
            actionstr = ctx.getString(R.string.timer_poweron);
        } else {
            return "";
        }

        // The parts are joined with no separators, and the day part may be empty.
        return daystr + timestr + actionstr;
    }

    /**
     * The element type depends on the active timer style, so callers get period timers when
     * is_support_period_timer is set.
     */
    @Override
    public DevTimer[] getTimers() {
        if (device_info != null && device_info instanceof LedeLampInfo)
            return ((LedeLampInfo) device_info).getTimers();
        if (timer_info == null)
            return null;
        if (is_support_period_timer)
            return timer_info.period_timers;
        else
            return timer_info.timers;
    }

    /**
     * Returns null whenever period timers are unsupported, even if timer_info holds a
     * period_timers array.
     */
    @Override
    public PeriodTimer[] getPeriodTimers() {
        if (device_info != null && device_info instanceof LedeLampInfo)
            return ((LedeLampInfo) device_info).getPeriodTimers();
        if (timer_info != null && is_support_period_timer)
            return timer_info.period_timers;
        else
            return null;
    }

    /**
     * The timer generators and gotoTimerEditPage rely on this, so a LedeLampInfo's answer
     * overrides is_support_period_timer everywhere.
     */
    @Override
    public boolean isPeriodTimer() {
        if (device_info != null && device_info instanceof LedeLampInfo)
            return ((LedeLampInfo) device_info).isPeriodTimer();
        return is_support_period_timer;
    }

    /**
     * Only a LedeLampInfo can report an LED timer; every other device gets false.
     */
    @Override
    public boolean isLedTimer() {
        if (device_info != null && device_info instanceof LedeLampInfo)
            return ((LedeLampInfo) device_info).isLedTimer();
        return false;
    }

    /**
     * Builds a new two-element array of styles 0 and 1 on each call.
     */
    @Override
    public int[] getSupportTimerSytle() {
        return new int[]{0, 1};
    }

    @Override
    public int refreshTimer(int handle) {
        return CLib.ClCommUdpRefreshTimer(handle);
    }


    @Override
    public ElecStatInfo getElecStatInfo() {
        if (!is_suppport_elec_stat)
            return null;
        else
            return elec_stat_info;
    }

    @Override
    public int refreshElecInfo(int handle) {
        return CLib.ClCommUdpRefreshElecInfo(handle);
    }

    /**
     * Scales to thousandths of the current_power unit. For example, current_power 15 with
     * cur_milli_power 0 gives 15000, while a cur_milli_power of 15230 is returned as is.
     */
    @Override
    public int getCurPower() {
        if (cur_milli_power != 0)
            return cur_milli_power;
        return current_power * 1000;
    }

    @Override
    public ElectItemInfo getTotalElec() {
        if (!is_suppport_elec_stat)
            return null;
        else
            return total_elec;
    }

    @Override
    public ElectItemInfo getPeriodElec() {
        if (!is_suppport_elec_stat)
            return null;
        else
            return period_elec;
    }

    @Override
    public ElectItemInfo getLastOnElec() {
        if (!is_suppport_elec_stat)
            return null;
        else
            return last_on_elec;
    }

    /**
     * Stricter than the other getters: it also returns null when elec_days_info is missing or
     * marked invalid.
     */
    @Override
    public ElecDaysStatInfo getElecDaysInfo() {
        if (!is_suppport_elec_stat)
            return null;
        else if (elec_days_info == null || !elec_days_info.is_info_valid)
            return null;
        else
            return elec_days_info;
    }

    /**
     * monthNum selects the array and month indexes it directly. For example, monthNum 2 with month
     * 3 reads month_valley[3], and a month above 12 returns 0 before any array is touched.
     */
    @Override
    public int getElecValueByMonth(int monthNum, int month) {
        if (month > 12)
            return 0;
        // 1: peak, 2: valley, otherwise normal
        if (monthNum == 1)
            return elec_stat_info.month_peak[month];
        else if (monthNum == 2)
            return elec_stat_info.month_valley[month];
        else
            return elec_stat_info.month_normal[month];
    }

    @Override
    public void gotoElecMonthPage(Activity ctx, int h, int type, int month) {
        // Nothing opens until stat support is on and elec_days_info is present and valid.
        if (!is_suppport_elec_stat || elec_days_info == null || elec_days_info.is_info_valid == false)
            return;

        // Sends the handle and month, plus the type argument under the "year" key, to
        // JnbInterElecMonthActivity, which is started without a result.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", h);
        bundle.putInt("month", month);
        bundle.putInt("year", type);
        intent.putExtras(bundle);
        intent.setClass(ctx, JnbInterElecMonthActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * Requests a native refresh of all device info and passes the return code through.
     */
    public int refreshData(int handle) {
        return CLib.ClCommUdpRefreshDevAllInfo(handle);
    }

    /**
     * Each price and time setter forwards its arguments to the matching CLib call and returns that
     * call's code; the valley time goes through ClCommUdpSetValleyTimer.
     */
    @Override
    public int setPeakPrice(int handle, int price) {
        return CLib.ClCommUdpSetPeakPrice(handle, price);
    }

    @Override
    public int setValleyPrice(int handle, int price) {
        return CLib.ClCommUdpSetValleyPrice(handle, price);
    }

    @Override
    public int setFlatPrice(int handle, int price) {
        return CLib.ClCommUdpSetFlatPrice(handle, price);
    }

    @Override
    public int setPeakTime(int handle, int hour, int min) {
        return CLib.ClCommUdpSetPeakTime(handle, hour, min);
    }

    @Override
    public int setValleyTime(int handle, int hour, int min) {
        return CLib.ClCommUdpSetValleyTimer(handle, hour, min);
    }

    /**
     * monthNum is passed to the native clear call unchanged.
     */
    @Override
    public int clearElecInfo(int handle, int monthNum) {
        return CLib.ClCommUdpClearElecStatInfo(handle, monthNum);
    }


}
