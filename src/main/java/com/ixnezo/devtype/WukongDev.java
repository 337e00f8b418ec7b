/*
 * Describes one device type whose live state is the AirPlug object carried in DevInfo.airPlug. It
 * supplies fixed resource ids, group, category and linkage type, opens its activities, and turns
 * air-plug fields into list text, coloured spans, alarm messages and a linkage JSON snapshot. The
 * description methods first test that the device is online and airPlug is non-null, and otherwise
 * fall back to parent behaviour or empty output. current_pan_type selects the output: only panel
 * type 0 gets the full mode and temperature status. Power commands go to CLib.ClSaAirCtrlPower by
 * device handle, with RS_OK taken as success.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugAlarmInfo;
import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.AirPlugTabActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;

import java.util.ArrayList;
import java.util.BitSet;

public class WukongDev extends WuDev {

    public WukongDev(int[] category, ArrayList<String> name) {
        super(category, name);
    }

    public WukongDev(int[] category, int[][] sub_category, ArrayList<String> name) {
        super(category, sub_category, name);
    }

    /**
     * Resolves a DevInfo by handle in one of two ways: when isDev is true the handle is looked up
     * as a user and then as a device through CLib; otherwise it names a user and that user's
     * master device is returned. The result is null when the user manager knows no user for the
     * handle.
     */
    public static DevInfo getAirDev(boolean isDev, int handle) {
        DevInfo dev = null;
        if (isDev) {
            CLib.UserLookup(handle);
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null) {
                dev = user.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    /**
     * No null check on info, so callers must pass a device; the result is null until air-plug
     * state has been reported.
     */
    public static AirPlug getAirPlug(DevInfo info) {
        return info.airPlug;
    }

    private boolean isWindowAirplug(DevInfo info) {
        return info != null && info.airPlug != null && info.airPlug.current_pan_type == 1;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_list_icon;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_808;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_808;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle map) {
        UIHelper.showAirPlugControlPage(activity, map);
    }

    /**
     * Every extra in map is forwarded unchanged to SmartSocketEditInfoActivity, the page shown
     * after smart configuration.
     */
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle map) {
        Intent airplugIntent = new Intent();
        airplugIntent.putExtras(map);
        airplugIntent.setClass(activity, SmartSocketEditInfoActivity.class);
        activity.startActivity(airplugIntent);
    }

    @Override
    public Class<?> getHistoryClass() {
        return AirPlugHistoryItem.class;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return AirPlugTabActivity.class;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getCategory() {
        return CATEGORY_WUKONG;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    @Override
    public int getRealDeviceType() {
        return SF_REAL_DEV_TYPE_WUKONG;
    }

    /**
     * Reuses isSubDevInfoValid, so the air-plug object is returned only when present; that check
     * dereferences devInfo, so null is not accepted.
     */
    @Override
    public Object getSubDevInfo(DevInfo devInfo) {
        return isSubDevInfoValid(devInfo) ? devInfo.airPlug : null;
    }

    /**
     * Starts from the parent's action set and adds bit 5 in two cases: panel switching is
     * supported and the current panel type is 0, or switching is not supported at all. Only a
     * device that supports switching and sits on a nonzero panel type goes without it; a missing
     * airPlug leaves the parent's set untouched.
     */
    @Override
    public BitSet getSlideActions(DevInfo info) {
        BitSet slideActions = super.getSlideActions(info);
        if (info != null && info.airPlug != null) {
            if (info.airPlug.is_support_switch_pan && info.airPlug.current_pan_type == 0) {
                slideActions.set(5);
            } else if (!info.airPlug.is_support_switch_pan) {
                slideActions.set(5);
            }
        }
        return slideActions;
    }

    /**
     * 获取对应设备的提示信息
     *
     * @param context 上下文对象
     * @param error   错误信息
     */
    @Override
    public String getDevCommAlarmMsg(Context context, DevErrItem error) {
        // Decodes the raw error payload into on/off, mode and temperature, then puts that status
        // sentence in front of the cause text chosen by err_type.
        AirPlugAlarmInfo info = new AirPlugAlarmInfo(error.err_data);
        String msg = buildAlarmStatusDesc(context, info.onoff != 0, info.mode, info.temp);
        // Separates status from the appended cause; an err_type with no case leaves the status
        // followed by a trailing space.
        msg += " ";
        switch (error.err_type) {
            case 11:
                msg += context.getString(R.string.airplug_alarm_timer);
                break;
            case 12:
                msg += context.getString(R.string.airplug_alarm_remote);
                break;
            case 13:
                msg += context.getString(R.string.airplug_alarm_smart_temp);
                break;
            case 14:
                msg += context.getString(R.string.airplug_alarm_smart_curve);
                break;
            case 15:
                msg += context.getString(R.string.airplug_alarm_smart_off);
                break;
            case 16:
                msg += context.getString(R.string.airplug_alarm_smart_on);
                break;
            case 17:
                msg += context.getString(R.string.airplug_alarm_recover_state);
                break;
            // Types 18 and 19 assign instead of appending, so their text replaces the status
            // description and the separator entirely.
            case 18:
                msg = context.getString(R.string.airplug_alarm_client_phone);
                break;
            case 19:
                msg = context.getString(R.string.airplug_alarm_linkage);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * When on, joins the power-on text, a mode label and the temperature with its unit, with the
     * alarm separator resource between each part; when off, returns the power-down string alone.
     * Mode values 0 to 4 each pick one label; any other value appends nothing, leaving two
     * separators side by side before the temperature.
     */
    public String buildAlarmStatusDesc(Context context, boolean onoff, byte mode, byte temp) {
        String dev_status = "";
        if (onoff) {
            StringBuffer status = new StringBuffer(
                    context.getResources().getString(R.string.v3_board_power_on));
            status.append(context.getResources().getString(R.string.dev_alarm_sign));
            switch (mode) {
                case 0:
                    status.append(context.getResources().getString(R.string.airplug_alarm_auto));
                    break;
                case 1:
                    status.append(context.getResources().getString(R.string.airplug_alarm_cold));
                    break;
                case 2:
                    status.append(context.getResources().getString(R.string.airplug_alarm_hum));
                    break;
                case 3:
                    status.append(context.getResources().getString(R.string.airplug_alarm_wind));
                    break;
                case 4:
                    status.append(context.getResources().getString(R.string.airplug_alarm_hot));
                    break;
                default:
                    break;
            }
            status.append(context.getResources().getString(R.string.dev_alarm_sign));
            status.append(MyUtils.getDisplayTemp(context, temp)).append(
                    MyUtils.getTempUintString(context));
            dev_status = status.toString();
        } else {
            dev_status = context.getString(R.string.v3_board_power_down);
        }
        return dev_status;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wukong);
    }

    /**
     * Only an online device on panel type 0 with air-plug data gets the full status line including
     * indoor temperature; every other case ends in the parent's description.
     */
    @Override
    public String getDevDescText(Context context, DevInfo dev) {

        if (dev.is_online && dev.airPlug != null
                && dev.airPlug.current_pan_type == 0) {
            AirPlug airPlug = dev.airPlug;
            String statusDesc = buildListStatusDesc(context, airPlug.onoff,
                    airPlug.mode, airPlug.temp, airPlug.room_temp, true);
            return statusDesc;
        }

        if (dev.is_online && dev.airPlug != null && dev.airPlug.current_pan_type != 0) {
            String.format(context.getString(R.string.v3_list_indoor_temp)
                    + MyUtils.getTempUintString(context), MyUtils.getDisplayTemp(context, dev.airPlug.room_temp));
        }

        return super.getDevDescText(context, dev);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo info) {
        // The parent's result is kept whenever it is non-null; only a null result leads to
        // wrapping the plain description in a single colour span covering its full length.
        SpannableStringBuilder descColorInfo = super.getDevDescTextAndColor(
                context, info);

        if (descColorInfo == null) {

            int color = getDevDescColor(context, info);
            StringBuffer strHtml = new StringBuffer();
            strHtml.append(getDevDescText(context, info));
            int len = strHtml.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(strHtml);
            builder.setSpan(new ForegroundColorSpan(color), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        return descColorInfo;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        // Zero means no colour was chosen here: a logged-in, online device gets green when the air
        // plug is on and gray when it is off or has no air-plug data, and anything else falls back
        // to the shared communication status colour.
        int colorid = 0;
        if (dev.is_login && dev.is_online) {
            if (dev.airPlug != null && dev.airPlug.onoff)
                colorid = R.color.green;
            else
                colorid = R.color.read_gray;
        }
        if (colorid == 0)
            colorid = getDevCommStatusColor(dev);

        return context.getResources().getColor(colorid);
    }

    /**
     * Static so callers without an instance can format air-plug state. When on, modes 0, 2 and 3
     * give a fixed label, while modes 1 and 4 add a space, the display temperature and its unit;
     * an unknown mode yields the literal "Error". When off, the power-down string is used.
     */
    public static String buildListStatusDesc(Context context, boolean onoff, int mode, int temp, int room_temp, boolean forIndoor) {
        String desc = "";
        if (onoff) {
            switch (mode) {
                case 0:
                    desc = context.getResources().getString(
                            R.string.eq_air_btn_auto);
                    break;
                case 1:
                    StringBuffer cold = new StringBuffer(context.getResources()
                            .getString(R.string.eq_air_btn_cold));
                    cold.append(" ")
                            .append(MyUtils.getDisplayTemp(context, temp))
                            .append(MyUtils.getTempUintString(context));
                    desc = cold.toString();
                    break;
                case 2:
                    desc = context.getResources().getString(
                            R.string.eq_air_btn_hum);
                    break;
                case 3:
                    desc = context.getResources().getString(
                            R.string.eq_air_btn_wind);
                    break;
                case 4:
                    StringBuffer hot = new StringBuffer(context.getResources()
                            .getString(R.string.eq_air_btn_hot));
                    hot.append(" ")
                            .append(MyUtils.getDisplayTemp(context, temp))
                            .append(MyUtils.getTempUintString(context));
                    desc = hot.toString();
                    break;
                default:
                    desc = "Error";
                    break;
            }
        } else {
            desc = context.getString(R.string.v3_board_power_down);
        }

        // Appended in both the on and off branches, so a switched-off device still shows its room
        // temperature; the format string is the indoor-temperature resource followed by the unit,
        // filled with room_temp.
        if (forIndoor) {
            int indoor_temp = room_temp;
            desc += String.format(context.getString(R.string.v3_list_indoor_temp)
                            + MyUtils.getTempUintString(context),
                    MyUtils.getDisplayTemp(context, indoor_temp));
        }
        return desc;
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo info) {
        SpannableString ss;
        if (info.is_online && info.airPlug != null
                && info.airPlug.current_pan_type == 0) {
            String statusDesc = buildListStatusDesc(CLibApplication.getAppContext(),
                    info.airPlug.onoff, info.airPlug.mode, info.airPlug.temp, info.airPlug.room_temp, false);
            ss = new SpannableString(statusDesc);
        } else {
            ss = super.getDevMainDesc(info);
        }

        return ss;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo info) {
        Context context = CLibApplication.getAppContext();
        SpannableString ssDesc;
        if (info == null || !info.is_online || info.airPlug == null) {
            ssDesc = new SpannableString("");
        } else {
            // Only its length matters: the image span covers the first four characters, which are
            // the literal "room" at the start of deviceDesc, so the word is drawn as the icon and
            // the following space stays visible.
            String roomDesc = "room";
            int blackColor = context.getResources().getColor(R.color.black_20);
            String deviceDesc = "room " + MyUtils.getDisplayTemp(context, info.airPlug.room_temp) + MyUtils.getTempUintString(context);
            ssDesc = new SpannableString(deviceDesc);
            Drawable roomIcon = context.getResources().getDrawable(R.drawable.list_roomteper_icon);
            DrawableCompat.setTintList(DrawableCompat.wrap(roomIcon), ColorStateList.valueOf(blackColor));
            // An ImageSpan draws its drawable within the drawable's bounds, so they are set here
            // to a 14dp square converted to pixels for the screen density.
            roomIcon.setBounds(0, 0,
                    MyUtils.dip2px(context, 14), MyUtils.dip2px(context, 14));
            ssDesc.setSpan(new ImageSpan(roomIcon), 0, roomDesc.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return ssDesc;
    }

    @Override
    public boolean checkData(DevInfo info) {
        return info.airPlug != null;
    }

    @Override
    public ElecApi getElecApi(DevInfo dev) {
        // The AirPlug object serves as both the electricity and the timer API, so both return null
        // when no air-plug data has arrived.
        return dev.airPlug;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev) {
        return dev.airPlug;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Three-state result: NA when no air-plug data exists, otherwise ON or OFF from onoff;
        // online state is not checked here.
        if (dev.airPlug == null)
            return POWER_SWITCH_STAT_NA;
        return dev.airPlug.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // The whole && chain is the condition of the ternary, so a null device, an offline device
        // or missing air-plug data reports closed.
        return dev != null && dev.isDevOnline() && dev.airPlug != null ? dev.airPlug.onoff : false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean bOnOff) {
        // Sends the power command only to an online device; true means CLib returned RS_OK.
        return dev != null && dev.isDevOnline() && CLib.ClSaAirCtrlPower(dev.handle, bOnOff) == CLib.RS_OK;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean bIsOn) {
        // Unlike setDevOpen, this sends the command with no null or online check, so dev must be
        // non-null.
        return CLib.ClSaAirCtrlPower(dev.handle, bIsOn) == CLib.RS_OK;
    }

    @Override
    public void setPowerEffect(SoundUtls sound, boolean onoff) {
        if (onoff)
            sound.playSound(3);
        else
            sound.playSound(2);
    }

    /**
     * Compares two DevInfo objects through AirPlug.equals on their air-plug state; a null
     * argument, or a null airPlug on src, gives false, so two devices that both lack data never
     * compare equal.
     */
    @Override
    public boolean compareTo(Object src, Object dest) {
        if (src == null || dest == null)
            return false;
        AirPlug air_src = ((DevInfo) src).airPlug;
        AirPlug air_dest = ((DevInfo) dest).airPlug;

        if (air_src == null)
            return false;

        return air_src.equals(air_dest);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo master, Bundle bundle) {
        // Ignores master and opens WuKongActivity with the given bundle, reporting the navigation
        // as handled.
        gotoSpecificPage(act, bundle, WuKongActivity.class);
        return true;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong;
    }

    /**
     * Builds a linkage snapshot with device "wukong", then_result as an array of configs and
     * then_sn holding the serial number. When on, five entries are written: onoff, temperature
     * through the linkage helper, mode, fan from wind and direction from wind_direct. When off,
     * only the onoff entry is written, so restoring an off snapshot sets power alone. Without
     * air-plug data the parent's JSON is returned instead.
     */
    @Override
    public JSONObject toJsonObject(@NonNull DevInfo dev) {
        JSONObject finalRet;
        if (dev.airPlug != null) {
            AirPlug airPlug = dev.airPlug;
            JSONObject retObj = new JSONObject();
            retObj.put("snapshot", 1);
            retObj.put("device", "wukong");
            retObj.put("then_result", airPlug.onoff ?
                    buildJsonArray(
                    buildConfig("onoff", mapOnoffToJson(true)),
                    LinkageDeviceStatusRevertHelper.buildTempConfig("temp", airPlug.temp),
                    buildConfig("mode", airPlug.mode),
                    buildConfig("fan", airPlug.wind),
                    buildConfig("direction", airPlug.wind_direct)
                    ) :
                    buildJsonArray(
                            buildConfig("onoff", mapOnoffToJson(false))
                    )

            );

            retObj.put("then_sn", buildJsonArray(dev.sn));
            finalRet = retObj;
        }else{
            finalRet = super.toJsonObject(dev);
        }

        return finalRet;
    }

    // 联动配置中开为0，关为1
    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 0 : 1;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo info) {
        // Dereferences info, so callers must pass a non-null DevInfo; getSubDevInfo relies on this
        // check.
        return info.airPlug != null;
    }
}
