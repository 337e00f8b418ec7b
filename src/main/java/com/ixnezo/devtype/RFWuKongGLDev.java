/*
 * A variant of the temperature-control RF device that reuses all of its state lookup, control and
 * linkage logic. It turns off battery, auto mode, on/off check, orientation and LED smart mode,
 * and turns on LED open mode and address setting. Its list line shows only the room temperature.
 * Before building the status text, a mode value of 0 is replaced with 1 through the
 * `resetModeValue` hook, which is a no-op in the parent.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFWuKongGLDev extends RFWuKongDev {

    public RFWuKongGLDev(int[] appli_type, int[][] lnk, ArrayList<String> sn_pres) {
        super(appli_type, lnk, sn_pres);
    }

    public RFWuKongGLDev(int[] appli_type, ArrayList<String> sn_pres) {
        super(appli_type, sn_pres);
    }

    @Override
    public boolean isSupportLedSmartMode() {
        return false;
    }

    @Override
    public boolean isSupportLedOpenMode() {
        return true;
    }

    @Override
    public boolean isSupportBattery() {
        return false;
    }

    @Override
    public boolean isSupportAutoMode() {
        return false;
    }

    /** 自动扫描接口关闭/开启 */
    @Override
    public boolean isSupportOnoffCheck() {
        return false;
    }

    @Override
    public boolean isSupportAddrSet() {
        return true;
    }

    @Override
    public boolean isSupportOrientation() {
        return false;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_mini_wukong1;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String desc = super.getDevDescText(ctx, dev);
        if (desc == null) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isRoomtempInvalid()) {
                // `resetModeValue` writes into the shared stat object, so every later reader of
                // this same stat also sees mode 1 instead of 0.
                resetModeValue(stat);
                desc = WukongDev.buildListStatusDesc(ctx, stat.isPowerOn(), stat.mode, stat.temp, stat.room_temp, false);
            } else {
                desc = ctx.getString(R.string.sys_dev_state_online);
            }
        }
        return desc;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        Context ctx = CLibApplication.getAppContext();
        RfWukongStat stat;
        if (dev != null && dev.is_online && dev.obj_status == Obj.BMS_BIND_ONLINE
                && (stat = getRfWukongStat(dev.handle)) != null) {
            int iconColor = ctx.getResources().getColor(R.color.black_20);
            // There is no humidity part here, so only one icon span is needed. For example, the
            // text is "room26°C" for a display temperature of "26" with unit "°C".
            String moreTxt = "room" + MyUtils.getDisplayTemp(ctx, stat.room_temp) + MyUtils.getTempUintString(ctx);
            SpannableString spanTxt = new SpannableString(moreTxt);
            Drawable tempIcon = ctx.getResources().getDrawable(R.drawable.list_roomteper_icon);
            DrawableCompat.setTintList(DrawableCompat.wrap(tempIcon), ColorStateList.valueOf(iconColor));
            tempIcon.setBounds(0, 0, MyUtils.dip2px(ctx, 14.0F), MyUtils.dip2px(ctx, 14.0F));
            // "room" 占位文字替换为图标
            spanTxt.setSpan(new ImageSpan(tempIcon), 0, "room".length(), 17);
            return spanTxt;
        }
        // When the device is offline, unbound or has no stat, an empty span is returned.
        return new SpannableString("");
    }


    /**
     * 重新设置模式默认值
     * @param rfWukongStat 设备状态
     */
    @Override
    public void resetModeValue(@NonNull RfWukongStat rfWukongStat) {
        // Only mode 0 is rewritten, to 1; every other mode value is left as received.
        if (rfWukongStat.mode == 0) {
            rfWukongStat.mode = 1;
        }
    }
}
