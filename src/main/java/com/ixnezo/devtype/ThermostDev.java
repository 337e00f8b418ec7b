/*
 * Describes the KxmThermost thermostat device type: icons, colors, group and timer resources.
 * On/off state is read from the KxmThermost object in the device's com_udp_info, and power
 * commands go through CLib.ClKxmTherCtrl. The supoortCtrl flag is fixed at construction. It
 * switches the icon, category color, scan text and power support, and decides whether the control
 * and configuration pages open or only a not-supported toast shows. getKxmThermostInfo is the
 * shared accessor for the info. buildDescText composes the mode and temperature text for
 * getDevDescText, with the indoor temperature, and for getDevMainDesc, without it, while
 * getDevMoreDesc builds a separate room temperature line.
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
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketConfigerTwoActivity;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.thermost.ThermostTabActivity;
import com.galmevo.thermost.VRVCtrlActivity;
import com.galmevo.thermost.VRVTimerEditActivity;

import java.util.ArrayList;

public class ThermostDev extends WuDev
{
    /**
     * Defaults to true; only the four-argument constructor can clear it, and it is not reassigned
     * afterwards.
     */
    private boolean supoortCtrl = true;

    public ThermostDev(int [] panel_dev, ArrayList<String> dev_desc_list)
    {
        super(panel_dev, dev_desc_list);
    }

    /**
     *
     * @param sub_dev
     *            从设备信息
     * @param panel_dev
     *            主机信息
     * @param dev_desc_list
     *            版本号说明
     */
    public ThermostDev(int[] panel_dev, int[][] sub_dev,
            ArrayList<String> dev_desc_list)
    {
        super(panel_dev, sub_dev, dev_desc_list);
    }

    /**
     * Passing supportCtrl false makes isSupportSetPower report false and replaces the control and
     * configuration pages with a toast.
     */
    public ThermostDev(int[] panel_dev, int[][] sub_dev,
            ArrayList<String> dev_desc_list, boolean supportCtrl)
    {
        super(panel_dev, sub_dev, dev_desc_list);
        this.supoortCtrl = supportCtrl;
    }

    @Override
    public int getDevBigIconNewRid()
    {
        return R.drawable.dev_icon_thermost1;
    }

    @Override
    public int getDevIconRid()
    {
        // When control is unsupported, the _web icon variant is used.
        return supoortCtrl ? R.drawable.img_list_kochem_therm
                : R.drawable.img_list_kochem_therm_web;
    }

    @Override
    public int getDevIconNewRid()
    {
        return R.drawable.dev_icon_thermost;
    }

    @Override
    public int getCategory()
    {
        return CATEGORY_WUKONG;
    }

    @Override
    public int getAppliType()
    {
        return APPLI_TYPE_TEMP_CONTROL;
    }

    @Override
    public int getDevAttribute()
    {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        // 0: on, 1: off, 2: no data
        KxmThermost safe = getKxmThermostInfo(dev);
        // A null result from getKxmThermostInfo, from a null device or a missing com_udp_info or
        // device_info, gives POWER_SWITCH_STAT_NA.
        if (null != safe)
        {
            return safe.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
        } else
        {
            return POWER_SWITCH_STAT_NA;
        }
    }

    @Override
    public boolean isDevOpen(DevInfo dev)
    {

        // Unlike setDevOpen, this does not check the online flag; the last known onoff value is
        // returned whenever info exists.
        if (dev != null)
        {
            KxmThermost kxmInfo = getKxmThermostInfo(dev);
            if (kxmInfo != null)
            {
                return kxmInfo.onoff;
            }
        }
        return false;
    }

    @Override
    public boolean checkData(DevInfo dev)
    {
        return getSubDevInfo(dev) != null ;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean open)
    {
        // Both branches pass the same second argument, byte 1; only the third differs, 1 to open
        // and 0 to close. Success means RS_OK.
        return open ? (CLib.RS_OK == CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 1))
                : (CLib.RS_OK == CLib.ClKxmTherCtrl(dev.handle, (byte) 1, (byte) 0));
    }

    @Override
    public void setPowerEffect(SoundUtls soundUtls, boolean powerOn)
    {
        if (powerOn)
        {
            soundUtls.playSound(3);
        } else
        {
            soundUtls.playSound(2);
        }
    }

    @Override
    public boolean isSupportSetPower()
    {
        // Power control availability follows the supoortCtrl flag set at construction.
        return supoortCtrl;
    }


    @Override
    public boolean setDevOpen(DevInfo dev, boolean open)
    {
        boolean result = true;
        // A null or offline device fails without sending anything; otherwise the same
        // ClKxmTherCtrl call as setPower is made.
        if (dev != null && dev.isDevOnline())
        {
            byte on = (byte) (open ? 1 : 0);
            if ((CLib.RS_OK != CLib.ClKxmTherCtrl(dev.handle, (byte) 1, on)))
            {
                result = false;
            }

        } else
        {
            result = false;
        }

        return result;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev)
    {
        int id = 0;
        // id stays 0 when the device is null, not logged in, offline or without info, and in those
        // cases the communication-status color applies.
        if (dev != null && dev.is_login && dev.is_online)
        {
            KxmThermost kxmInfo = getKxmThermostInfo(dev);
            if (kxmInfo != null && kxmInfo.onoff)
            {
                id = R.color.green;
            } else if (kxmInfo != null && !kxmInfo.onoff)
            {
                id = R.color.read_gray;
            }
        }
        int colorId = (id == 0) ? this.getDevCommStatusColor(dev) : id;
        return ctx.getResources().getColor(colorId);
    }



    @Override
    public WuGroup getDevGroup()
    {
        return WuGroup.GROUP_THERMOST;
    }

    @Override
    public boolean isSupportGroup()
    {
        // Grouping is supported, and gotoGroupControlPage opens VRVCtrlActivity for it.
        return true;
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public int getGroupIconRid()
    {
        return R.drawable.group_icon_thermost;
    }

    @Override
    public int getGroupNameRid()
    {
        return R.string.slave_gwcd_thermost;
    }

    @Override
    public int getUpgradeTipRid()
    {
        return R.string.v3_dev_upgrate_desc;

    }

    @Override
    public int getDevListTabColorRid()
    {
        return R.color.tab_color_wukong;
    }

    @Override
    public int getCategoryColor(Context context)
    {
        // Non-controllable thermostats use thermost_web_blue; controllable ones use
        // thermost_green.
        return !supoortCtrl ? context.getResources().getColor(
                R.color.thermost_web_blue) : context.getResources().getColor(
                R.color.thermost_green);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev)
    {
        String desc = buildDescText(ctx, dev, true);

        // The empty string from buildDescText marks a null, offline or info-less device, and those
        // cases take the base class text.
        return TextUtils.isEmpty(desc) ? super.getDevDescText(ctx, dev) : desc;
    }

    @Override
    public SpannableString getDevMainDesc(DevInfo dev)
    {
        // No Context is passed in, so the application context supplies resources.
        Context ctx = CLibApplication.getAppContext() ;
        // false leaves the indoor temperature suffix out of this text; getDevMoreDesc builds a
        // room temperature line of its own.
        String desc = buildDescText(ctx, dev, false);
        if(TextUtils.isEmpty(desc)){
            desc = super.getDevDescText(ctx, dev) ;
        }
        SpannableString spanStr = new SpannableString(desc) ;
        return spanStr ;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev)
    {
        SpannableString desc ;
        Context ctx = CLibApplication.getAppContext() ;
        // A null, offline or info-less device falls through to an empty SpannableString.
        if(dev != null && dev.is_online){
            KxmThermost safe = getKxmThermostInfo(dev);
            if (safe != null)
            {
                int color = ctx.getResources().getColor(R.color.black_20) ;

                // The text is the placeholder word, a space, the display room temperature and the
                // unit. Only the first four characters are spanned below, so the space stays as a
                // gap between the icon and the number.
                String roomKey = "room ";
                String tmpVal = roomKey
                        + MyUtils.getDisplayTemp(ctx, safe.room_temp)
                        + MyUtils.getTempUintString(ctx);

                desc = new SpannableString(tmpVal);

                Drawable img = ctx.getResources()
                        .getDrawable(R.drawable.list_roomteper_icon) ;

                Drawable wrappedIcon = DrawableCompat.wrap(img) ;
                DrawableCompat.setTintList(wrappedIcon, ColorStateList.valueOf(color));
                // ImageSpan draws the drawable at its bounds, so the 14 dp square size is
                // converted to pixels for both sides.
                img.setBounds(0, 0, MyUtils.dip2px(ctx, 14.0F), MyUtils.dip2px(ctx, 14.0F));
                // the icon replaces the "room" placeholder word
                ImageSpan imgSpan = new ImageSpan(img);
                desc.setSpan(imgSpan, 0, "room".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                return desc ;
            }
        }

        desc = new SpannableString("") ;
        return desc ;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
    {
        // Base text is used when present; only a null result leads to the local text being built
        // and colored.
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
        if (ssb == null)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(ctx, dev));
            int end = sb.length();
            ssb = new SpannableStringBuilder(sb);
            ForegroundColorSpan fc = new ForegroundColorSpan(
                    getDevDescColor(ctx, dev));
            ssb.setSpan(fc, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return ssb;
    }

    @Override
    public int getScanDevDescRid()
    {
        // The scan list uses the _web string when control is unsupported.
        return supoortCtrl ? R.string.slave_gwcd_thermost
                : R.string.slave_gwcd_thermost_web;
    }

    @Override
    public int getLnkgType()
    {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle bd)
    {
        // Without control support, no page opens and only the not-supported toast shows.
        if (supoortCtrl)
        {
            Intent intent = new Intent();
            intent.setClass(act, ThermostTabActivity.class);
            intent.putExtras(bd);
            act.startActivity(intent);
        } else
        {
            AlertToast.showAlert(
                    CLibApplication.getAppContext(),
                    CLibApplication.getAppContext().getString(
                            R.string.common_not_support_dev_type));
        }
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo group,
            Bundle bd)
    {
        // VRVCtrlActivity opens and true is returned whatever supoortCtrl is.
        gotoSpecificPage(act, bd, VRVCtrlActivity.class);
        return true;

    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity act, Bundle bd)
    {
        if (supoortCtrl)
        {
            Intent intent = new Intent();
            intent.putExtras(bd);
            intent.setClass(act, EplugModInfoActivity.class);
            act.startActivity(intent);
        } else
        {
            AlertToast.showAlert(
                    CLibApplication.getAppContext(),
                    CLibApplication.getAppContext().getString(
                            R.string.common_not_support_dev_type));
            // Besides the toast, SmartSocketConfigerTwoActivity is finished through
            // ActivityManagement.
            ActivityManagement.getInstance().finishActivity(
                    SmartSocketConfigerTwoActivity.class);
        }
    }

    /**
     * Static accessor shared by the state, color and text methods. It returns null when the
     * device, com_udp_info or device_info is null; otherwise it returns device_info cast to
     * KxmThermost.
     */
    public static KxmThermost getKxmThermostInfo(DevInfo dev)
    {
        if ((dev == null) || (dev.com_udp_info == null)
                || (dev.com_udp_info.device_info == null))
        {
            return null;
        } else
        {
            return (KxmThermost) dev.com_udp_info.device_info;
        }
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev)
    {
        // Checks the same null chain as getKxmThermostInfo, without the cast.
        return null != dev && null != dev.com_udp_info && null != dev.com_udp_info.device_info ;
    }

    @Override
    public TimerApi getTimerApi(DevInfo dev)
    {
        // com_udp_info itself serves as the TimerApi, so a device without it gets no timer API.
        if (null == dev.com_udp_info)
        {
            return null;
        }
        return dev.com_udp_info;
    }

    @Override
    public Class<?> getTimerEditPageClass()
    {

        return VRVTimerEditActivity.class;
    }

    /**
     * Returns an empty string for a null device, an offline device or missing info. Otherwise it
     * returns the mode text, or the power-down text when off, optionally followed by the indoor
     * temperature.
     */
    private String buildDescText(Context ctx, DevInfo dev, boolean hasRoomTemp)
    {
        String desc = "";
        KxmThermost safe = getKxmThermostInfo(dev);
        if (dev != null && dev.is_online)
        {
            if (safe != null)
            {
                if (safe.onoff)
                {
                    // Modes 1 to 4 each give a label, a space, the display setting temperature and
                    // the unit; for example, mode 3 gives the water-hot label followed by
                    // temperature and unit. Any other mode while on leaves desc empty before the
                    // room suffix.
                    switch (safe.mode)
                    {
                        case 1:
                            StringBuffer cold = new StringBuffer(ctx
                                    .getResources().getString(
                                            R.string.eq_air_btn_cold));
                            cold.append(" ").append(
                                    MyUtils.getDisplayTemp(ctx,
                                            safe.setting_temp));
                            cold.append(MyUtils.getTempUintString(ctx));
                            desc = cold.toString();
                            break;
                        case 2:
                            StringBuffer hot = new StringBuffer(ctx
                                    .getResources().getString(
                                            R.string.thermost_btn_fan_hot));
                            hot.append(" ").append(
                                    MyUtils.getDisplayTemp(ctx,
                                            safe.setting_temp));
                            hot.append(MyUtils.getTempUintString(ctx));
                            desc = hot.toString();
                            break;
                        case 3:
                            StringBuffer weter_hot = new StringBuffer(ctx
                                    .getResources().getString(
                                            R.string.thermost_btn_water_hot));
                            weter_hot.append(" ").append(
                                    MyUtils.getDisplayTemp(ctx,
                                            safe.setting_temp));
                            weter_hot.append(MyUtils.getTempUintString(ctx));
                            desc = weter_hot.toString();
                            break;
                        case 4:
                            StringBuffer gas_hot = new StringBuffer(ctx
                                    .getResources().getString(
                                            R.string.thermost_btn_hot));
                            gas_hot.append(" ").append(
                                    MyUtils.getDisplayTemp(ctx,
                                            safe.setting_temp));
                            gas_hot.append(MyUtils.getTempUintString(ctx));
                            desc = gas_hot.toString();
                            break;
                    }
                }else{
                    desc = ctx.getString(R.string.v3_board_power_down);
                }

                // The suffix is appended directly with no separator, even when the device is off
                // or desc is empty. An on device in an unlisted mode therefore still yields
                // non-empty text here.
                if (hasRoomTemp)
                {
                    // The indoor-temp string with the unit appended acts as the format pattern,
                    // and the display room temperature is its one argument.
                    String roomKey = ctx.getString(R.string.v3_list_indoor_temp)
                            + MyUtils.getTempUintString(ctx) ;
                    String tmpVal = String.format(roomKey,
                            MyUtils.getDisplayTemp(ctx, safe.room_temp)) ;
                    desc = desc + tmpVal;
                }
            }
        }
        return desc;
    }
}
