/*
 * Adapts a lamp whose live state arrives as a LedeLampInfo in devInfo.com_udp_info.device_info to
 * the WuDev hooks: JSON export, power reads and writes, list status text and colours, and screen
 * navigation. Most readers go through getLampInfo, which yields null when that info is absent or
 * of another type, so callers fall back to superclass output, POWER_SWITCH_STAT_NA or false. The
 * description methods fetch the info through getSubDevInfo and cast it instead. Power writes
 * change the shared LedeLampInfo in place and then send the whole object through
 * CLib.ClLEDECtrState, and success means an RS_OK result.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.ledelight.LedePanelActivity;
import com.galmevo.ledelight.LedeTabActivityV2;

import java.util.ArrayList;

public class LedeLightDev extends WuDev {
    public LedeLightDev(int[] category_code, ArrayList<String> loc_reg) {
        super(category_code, loc_reg);
    }

    public LedeLightDev(int[] category_code, int[][] sub_category_code, ArrayList<String> loc_reg) {
        super(category_code, sub_category_code, loc_reg);
    }

    /**
     * Returns null when com_udp_info is null or device_info is not a LedeLampInfo, since
     * instanceof is also false for null. devInfo itself is dereferenced unchecked, so it must be
     * non-null.
     */
    private LedeLampInfo getLampInfo(DevInfo devInfo) {
        LedeLampInfo lampInfo = null;
        if (devInfo.com_udp_info != null && devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
            lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
        }
        return lampInfo;
    }

    private int mapOnoffToJson(boolean onoff) {
        return onoff ? 1 : 0;
    }

    // 0 and 1..3 are kept, any other mode maps to 1
    private int mapModeToJson(int modeId) {
        if (modeId == 0 || (1 <= modeId && modeId <= 3))
            return modeId;
        return 1;
    }

    // brightness in the top byte, rgb in the lower three bytes
    private int mapLightAndColorToJson(int onoff, int r, int g, int b) {
        // Color.rgb puts 0xff alpha in the top byte, so the mask clears it before the shift fills
        // that byte. Example: r=255, g=0, b=0 gives 0xFF0000, and a first argument of 0x50 (80)
        // then gives 0x50FF0000. Any value of 128 or more in the top byte makes the int negative.
        int color = android.graphics.Color.rgb(r, g, b) & 0xffffff;
        color |= (onoff << 24);
        return color;
    }

    // JSON定制化
    @Override
    public JSONObject toJsonObject(DevInfo devInfo) {
        JSONObject jsonObject;
        // With no lamp info the generic superclass JSON is used. Otherwise a fixed "magic lamp"
        // snapshot is built from the lamp's current state.
        LedeLampInfo lampInfo = getLampInfo(devInfo);

        if (lampInfo == null) {
            jsonObject = super.toJsonObject(devInfo);
        } else {
            jsonObject = new JSONObject();
            int light = mapLightAndColorToJson(lampInfo.l, lampInfo.r, lampInfo.g, lampInfo.b);
            jsonObject.put("device", "magic lamp");
            jsonObject.put("snapshot", 1);
            // A non-zero mode is exported as a scene; mode 0 exports the packed brightness and
            // colour instead. Example: modeId 2 gives scene 2, modeId 9 gives scene 1, and modeId
            // 0 gives bright_rgb.
            if (lampInfo.modeId != 0) {
                jsonObject.put("then_result", buildJsonArray(new JSONObject[]{
                        buildConfig("onoff", mapOnoffToJson(lampInfo.onoff)),
                        buildConfig("scene", mapModeToJson(lampInfo.modeId))
                }));
            } else {
                jsonObject.put("then_result", buildJsonArray(new JSONObject[]{
                        buildConfig("onoff", mapOnoffToJson(lampInfo.onoff)),
                        buildConfig("bright_rgb", light)
                }));
            }
            // The result targets only this device, by its serial number.
            jsonObject.put("then_sn", buildJsonArray(new long[]{devInfo.sn}));
        }

        return jsonObject;
    }

    // 公用api
    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_LEDE_LIGHT;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_lede;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        LedeLampInfo info = getLampInfo(dev);
        // No lamp info means the power state is unknown rather than off.
        if (info == null)   return POWER_SWITCH_STAT_NA;
        return info.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_lede_list_icon;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_lede_light;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_lede_light;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getRealDeviceType() {
        return SF_REAL_DEV_TYPE_MAGICLIGHT;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_LIGHTING;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public int getUpgradeTipRid()  {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_lede_light1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }


    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.dev_category_wuneng);
    }

    @Override
    public String getDevDescText(Context context, DevInfo devInfo) {
        return super.getDevDescText(context, devInfo);
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo) {
        // Zero marks "no colour chosen yet"; it is replaced by the communication-status colour
        // before the resource lookup, so getColor never sees 0.
        int ret = 0;
        LedeLampInfo lampInfo;
        // 状态字(app可见,未配网状态照搬通用解决方案)
        if (devInfo.is_login && devInfo.is_online) {
            // The cast assumes that any non-null sub-device info is a LedeLampInfo. Null info
            // gives the gray colour, because the null test comes before reading onoff.
            lampInfo = (LedeLampInfo) getSubDevInfo(devInfo);
            ret = lampInfo != null && lampInfo.onoff ? R.color.green : R.color.read_gray;
        }
        if (ret == 0)   ret = getDevCommStatusColor(devInfo);
        return context.getResources().getColor(ret);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
        // The superclass result wins when it is non-null. Otherwise the whole status text is
        // coloured with getDevDescColor.
        SpannableStringBuilder build = super.getDevDescTextAndColor(context, dev);
        if (build == null) {
            StringBuffer desc = new StringBuffer();
            String status = getDevDescText(context, dev);
            desc.append(status);
            int end = desc.length();
            build = new SpannableStringBuilder(desc);
            int color = getDevDescColor(context, dev);
            build.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return build;
    }

    @Override
    public boolean compareTo(Object info1, Object info2) {
        // Two devices match only when the first has lamp info and LedeLampInfo.equals accepts the
        // second, so two devices without lamp info never compare equal. Both arguments must be
        // DevInfo for the casts.
        if(info1 == null || info2 == null)  return false;
        LedeLampInfo i1 = getLampInfo((DevInfo)info1);
        LedeLampInfo i2 = getLampInfo((DevInfo)info2);
        if (i1 != null) return i1.equals(i2);
        else            return false;
    }

    @Override
    public void gotoControlPage(BaseActivity thisActivity, Bundle bundle) {
        // The caller's bundle is forwarded unchanged to the tabbed lamp screen.
        Intent i = new Intent(thisActivity, LedeTabActivityV2.class);
        i.putExtras(bundle);
        thisActivity.startActivity(i);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity thisActivity, DevInfo dev, Bundle bundle) {
        gotoSpecificPage(thisActivity, bundle, LedePanelActivity.class);
        return true;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity thisActivity, Bundle bundle) {
        // The caller's bundle is changed in place: it gets the lamp control activity's class name
        // and the lamp title before the module info screen starts.
        bundle.putString("class_name", LedeTabActivityV2.class.getName());
        bundle.putString("slave_dev_name", thisActivity.getString(R.string.lede_panel_title));
        Intent i = new Intent(thisActivity, EplugModInfoActivity.class);
        i.putExtras(bundle);
        thisActivity.startActivity(i);
    }

    // 实现
    @Override
    public SpannableString getDevMainDesc(DevInfo devInfo) {
        SpannableString s;
        Context context = CLibApplication.getAppContext();
        LedeLampInfo lampInfo;

        // Custom text is built only when the device is online and has sub-device info. Every other
        // case, including null devInfo, uses the superclass text.
        if (devInfo != null && devInfo.is_online) {
            lampInfo = (LedeLampInfo)getSubDevInfo(devInfo);
            if (lampInfo != null) {
                StringBuffer desc = new StringBuffer();
                String status;
                if (lampInfo.onoff) {
                    // In WC mode the brightness shown is the cold-light value, otherwise l.
                    // Example: l=80 outside WC mode gives the brightness label followed by "80%".
                    status = context.getResources().getString(R.string.rf_light_string_light_value)
                            + (lampInfo.isWcMode() ? lampInfo.getColdLight() : lampInfo.l) + "%";
                    desc.append(status);
                    // When action is 0, a "   color" placeholder is appended and later covered by
                    // a colour swatch image. For other actions only the brightness text is shown.
                    if (lampInfo.action == 0) {
                        status = "   color";
                        desc.append(status);
                        status = desc.toString();
                        s = new SpannableString(status);
                        int color = android.graphics.Color.argb(255, lampInfo.r, lampInfo.g, lampInfo.b);
                        Drawable drawable = context.getResources().getDrawable(R.drawable.light_color_for);
                        Drawable drawable2 = context.getResources().getDrawable(R.drawable.light_color_bg);
                        // The swatch drawable is tinted with the lamp's RGB at full opacity. Both
                        // drawables get the same 36x24 dp bounds so either can fill the
                        // placeholder.
                        DrawableCompat.setTintList(DrawableCompat.wrap(drawable), ColorStateList.valueOf(color));
                        drawable.setBounds(0, 0, MyUtils.dip2px(context, 36), MyUtils.dip2px(context, 24));
                        drawable2.setBounds(0, 0, MyUtils.dip2px(context, 36), MyUtils.dip2px(context, 24));
                        // Pure white (255,255,255) uses the untinted background drawable rather
                        // than a white-tinted swatch.
                        if (lampInfo.r == 255 && lampInfo.g == 255 && lampInfo.b == 255) {
                            // The span covers the last five characters, the word "color". Example:
                            // in a 17-character text the span runs from 12 to 17.
                            s.setSpan(new ImageSpan(drawable2), status.length() - "color".length(), status.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            s.setSpan(new ImageSpan(drawable), status.length() - "color".length(), status.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        status = desc.toString();
                        s = new SpannableString(status);
                    }
                } else {
                    status = context.getResources().getString(R.string.lede_timer_set_power_off);
                    s = new SpannableString(status);
                }
                return s;
            }
        }
        return super.getDevMainDesc(devInfo);
    }

    @Override
    public boolean checkData(DevInfo dev) {
        // Returns false when com_udp_info or its device info is null, like the other getters here.
        if(!isSubDevInfoValid(dev)){
            return false;
        }
        return true;
    }

    @Override
    public TimerApi getTimerApi(DevInfo d) {
        LedeLampInfo info = null;
        // LedeLampInfo itself is returned as the TimerApi. Any other or missing device info gives
        // null.
        if(d.com_udp_info != null && d.com_udp_info.device_info != null && d.com_udp_info.device_info instanceof LedeLampInfo){
            info = (LedeLampInfo)d.com_udp_info.device_info;
        }
        return info;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Returns false when the device is null, offline, or has no LedeLampInfo.
        if (dev != null && dev.isDevOnline()) {
            Object info = getSubDevInfo(dev);
            if (info != null && info instanceof LedeLampInfo) {
                LedeLampInfo lede_info = (LedeLampInfo)info;
                return lede_info.onoff;
            }
        }
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        if (dev != null && dev.isDevOnline()) {
            Object info = getSubDevInfo(dev);
            if (info != null && info instanceof LedeLampInfo) {
                LedeLampInfo lede_info = (LedeLampInfo)info;
                // The command is sent only when the requested state differs, so a matching state
                // returns true with no call. The flag is set before the call because
                // ClLEDECtrState sends the whole info object.
                if (lede_info.onoff != open) {
                    lede_info.onoff = open;
                    return CLib.ClLEDECtrState(dev.handle,lede_info) == CLib.RS_OK;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean onoff) {
        // Unlike setDevOpen, there is no online check and the command is sent even when onoff
        // already matches. dev must be non-null.
        LedeLampInfo info = getLampInfo(dev);
        if (info == null)   return false;
        info.onoff = onoff;
        return CLib.ClLEDECtrState(dev.handle, info) == CLib.RS_OK;
    }
}
