/*
 * Adapts a curtain motor to the generic device framework, reporting its state from ZhMotorInfo.
 * Live status, text and navigation look the motor up through ZhCurtainDevUtils.getMotorInfo by
 * handle, while comparison and JSON export read the motor object stored in the device's UDP info.
 * Open means a position percent above zero, and the only command sent is an open or close status
 * through CLib. Power queries are fixed: getPowerStat returns 0, setPower returns false and
 * isSupportSetPower reports false. Descriptions turn the percent into a closed, fully open or
 * open-percentage text.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainControlActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainDevUtils;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTabActivity;
import com.galmevo.rf.curtain.zhihuang.ZhCurtainTypeSelectActivity;

import java.util.ArrayList;

public class ZhCurtainDev extends WuDev {

    public ZhCurtainDev(int[] super_bytes, int[][] starts_idx,
            ArrayList<String> def_info_bytes) {
        super(super_bytes, starts_idx, def_info_bytes);
    }

    protected ZhCurtainDev(int[] super_bytes, ArrayList<String> def_info_bytes) {
        super(super_bytes, def_info_bytes);
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_MINI_APPLIANCE;
    }

    @Override
    public WuGroup getDevGroup(){
        return WuGroup.GROUP_ZHCURTAIN;
    }

    @Override
    public boolean isSupportGroup(){
        return true;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getGroupTitleRid(){
        return R.string.curtain_dev_list_title;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_curtain;
    }

    @Override
    public int getPowerStat(DevInfo devInfo) {
        int val = 0;

        return val;
    }

    @Override
    public boolean setPower(DevInfo dev_info,boolean power) {
        boolean result = false;

        return result;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_curtain;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_curtain;
    }

    @Override
    public int getDevBigIconNewRid(){
        return R.drawable.dev_icon_curtain1;
    }


    @Override
    public boolean checkData(DevInfo devInfo) {
        return super.isSubDevInfoValid(devInfo);
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_SWITCH;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_def;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_EXECUTOR;
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        boolean open = false;

        if(null == devInfo){
            return open;
        }

        ZhMotorInfo motorInfo = ZhCurtainDevUtils.getMotorInfo(devInfo.handle);
        if(null != motorInfo){
            if(motorInfo.percent > 0){
                open = true;
            }
        }

        return open;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean b) {
        boolean result = false;
        if(null == devInfo) {
            return result;
        }

        if (devInfo.isDevOnline()) {
            result = (CLib.ClZhclSetStatus(devInfo.handle, (byte) (b ? 0x00: 1)) == CLib.RS_OK);
        }

        return result;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act, DevInfo devinfo, Bundle extras){
        gotoSpecificPage(act, extras, ZhCurtainControlActivity.class);
        return true;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo devinfo) {
        int resid = getDevCommStatusColor(devinfo);
        return ctx.getResources().getColor(resid);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo devinfo) {
        StringBuffer sb = new StringBuffer();
        if (devinfo.isDevOnline()) {
            ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(devinfo.handle);
            if(null != motor){
                if (motor.percent == 0){
                    sb.append(ctx.getString(R.string.curtain_dev_desc_close));
                }else if (motor.percent == 100){
                    sb.append(ctx.getString(R.string.curtain_dev_desc_full_open));
                }else{
                    sb.append(ctx.getString(R.string.curtain_dev_desc_open)+motor.percent+"%");
                }
            }else{
                sb.append(super.getDevDescText(ctx,devinfo));
            }
        }else{
            sb.append(super.getDevDescText(ctx,devinfo));
        }
        return sb.toString();
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo devinfo) {
        SpannableStringBuilder ret = super.getDevDescTextAndColor(ctx, devinfo);
        if(ret == null){
            ret = new SpannableStringBuilder();
            if (devinfo.is_online) {
                ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(devinfo.handle);
                if(null != motor){
                    Log.Activity.d("sn:" + devinfo.sn);
                    Log.Activity.d("motor.index:" + motor.index);
                    Log.Activity.d("motor.type:" + motor.type);
                    Log.Activity.d("motor.status" + motor.status);
                    Log.Activity.d("motor.magic:" + motor.magic);
                    Log.Activity.d("motor.percent:" + motor.percent);

                    if (motor.percent == 0){
                        ret.append(ctx.getString(R.string.curtain_dev_desc_close));
                    }else if (motor.percent == 100){
                        ret.append(ctx.getString(R.string.curtain_dev_desc_full_open));
                    }else{
                        ret.append(ctx.getString(R.string.curtain_dev_desc_open)+motor.percent+"%");
                    }

                }else{
                    ret.append(super.getDevDescText(ctx,devinfo));
                }
                ret.setSpan(new ForegroundColorSpan(getDevDescColor(ctx,devinfo)), 0, ret.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else{
                ret.append(super.getDevDescText(ctx,devinfo));
                ret.setSpan(new ForegroundColorSpan(getDevDescColor(ctx,devinfo)), 0, ret.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ret;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle extras) {
        int handle = extras.getInt("handle");
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
        if(null != motor){
            if(motor.type == 0 || motor.type == 1){
                UIHelper.showPage(act, ZhCurtainTabActivity.class,extras);
            } else {
                UIHelper.showPage(act, ZhCurtainTypeSelectActivity.class,extras);
            }
        }
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity act, Bundle extras) {
        Intent it = null;
        extras.putString("slave_dev_name", act.getString(R.string.curtain_dev_list_title));
        it = new Intent(act, EplugModInfoActivity.class);
        it.putExtras(extras);
        act.startActivity(it);
    }

    @Override
    public boolean isDevRunning(DevInfo devinfo) {
        boolean has_open = false;
        if (devinfo != null && devinfo.isDevOnline()) {
            has_open = true;
        }
        return has_open;
    }

    @Override
    public boolean compareTo(Object src, Object des) {
        if (src == null || des == null)
            return false;

        DevInfo dev1 = (DevInfo) src;
        DevInfo dev2 = (DevInfo) des;


        ZhMotorInfo info1 = getWifiMotorInfo(dev1);
        ZhMotorInfo info2 = getWifiMotorInfo(dev2);
        boolean ret = false;
        if (info1 != null) {
            ret = info1.equals(info2);
        }
        return ret;
    }

    /**
     * Returns the UDP info's device_info cast to ZhMotorInfo, or null when either level is
     * missing.
     */
    private static ZhMotorInfo getWifiMotorInfo(DevInfo devInfo) {
        ZhMotorInfo info = null;
        if (devInfo != null && devInfo.com_udp_info != null) {
            if (devInfo.com_udp_info.device_info != null) {
                info = (ZhMotorInfo) devInfo.com_udp_info.device_info;
            }
        }
        return info;
    }


    /**
     * Inverts the position for the JSON export, so 30 becomes 70.
     */
    private int getRealPercent(int percent){
        return (100-percent);
    }

    private int mapOnoffToJson(byte onoff){
        int ret = 0x01;
        if(onoff == 0x00){
            ret = 0x00;
        }
        return ret;
    }

    private int mapPercentToJsonOnoff(byte percent){
        int ret = 0x01;
        if(percent > 50){
            ret = 0x00;
        }
        return ret;
    }

    @Override
    public JSONObject toJsonObject(DevInfo dev){
        ZhMotorInfo info = getWifiMotorInfo(dev);
        if(info!=null){
            JSONObject action_device = new JSONObject();
            action_device.put("snapshot", 0x01);
            action_device.put("device","ZH curtain");

            JSONObject[] t0 = new JSONObject[1];
            t0[0] = buildConfig("percent", getRealPercent(info.percent));
            action_device.put("then_result",buildJsonArray(t0));

            long[] ss = new long[1];
            ss[0] = dev.sn;
            action_device.put("then_sn",buildJsonArray(ss));

            return action_device;
            
        }
        return super.toJsonObject(dev);
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }
}
