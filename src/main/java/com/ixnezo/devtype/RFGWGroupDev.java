/*
 * Represents one group of RF sub-devices under a gateway as its own list entry. The group record
 * is found by matching the entry's group_id against the gateway's group list, and its members are
 * found by matching the group's serial numbers against the gateway's slave objects. For light
 * groups, the first usable member stands in for the group's power state and control, and the lamp
 * types of all members are OR-ed into a layout bitmap that chooses the icon and the light group
 * page. Group types 1 to 4 select the icon and colour.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * RF网关下的分组
 * @see RFDevGroupInfo
 */
public class RFGWGroupDev extends WuDev {

    public RFGWGroupDev(int[] subtypes, ArrayList<String> packids_list) {
        super(subtypes, packids_list);
    }

    public RFGWGroupDev(int[] subtypes, int[][] ext_types, ArrayList<String> packids_list) {
        super(subtypes, ext_types, packids_list);
    }

    /**
     * No-op: a group entry has no smart-config next page.
     */
    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {

    }

    @Override
    public boolean checkData(DevInfo dev) {
        return dev != null;
    }

    @Override
    public int getDevIconRid() {
        return 0;
    }

    @Override
    public int getDevIconRid(DevInfo dev) {
        // Uses the unknown-device icon when no group is found or its type is outside 1 to 4.
        int znid = R.drawable.device_unknown;
        RFDevGroupInfo zn = getGroup(dev);
        if (null != zn) {
            if (zn.group_type == 1) {
                // Passing true keeps colour-temperature lamps from adding 0x02. Lamp types 1 or 3
                // alone give 1 and the RGB icon; adding a type-4 member gives 1|12 = 13, which is
                // odd but not 1, so the RGB+WC icon is used. A bitmap with bit 0 clear, such as 2
                // or 12, gets the plain light group icon.
                int type = getGroupLightType(dev, zn, true);
                if ((type & 0x01) == 1) {
                    //如果要显示色温
                    znid = ((type == 1) ? R.drawable.img_rf_light_group_rgb : R.drawable.img_rf_light_group_rgb_wc);
                } else {
                    znid = R.drawable.img_rf_light_group;
                }
            } else if (zn.group_type == 2) {
                znid = R.drawable.img_door_group;
            } else if (zn.group_type == 3) {
                znid = R.drawable.img_magnet_group;
            } else if (zn.group_type == 4) {
                znid = R.drawable.img_sf_switch_group;
            }
        }
        return znid;
    }

    @Override
    public int getDevIconNewRid() {
        return 0;
    }

    @Override
    public int getAppliType() {
        return APPLI_TYPE_IGNORE_CNT;
    }

    @Override
    public WuGroup getDevGroup() {
        return null;
    }

    @Override
    public int getCategoryColor(Context context, DevInfo dev) {
        // Types 2 and 3 share the main colour, while unknown types and a missing group fall back
        // to light_grey.
        int color;
        RFDevGroupInfo zn = getGroup(dev);
        if (null != zn) {
            switch (zn.group_type) {
                case 1:
                    color = context.getResources().getColor(R.color.orange_warm);
                    break;
                case 2:
                    color = context.getResources().getColor(R.color.main_color);
                    break;
                case 3:
                    color = context.getResources().getColor(R.color.main_color);
                    break;
                case 4:
                    color = context.getResources().getColor(R.color.purple);
                    break;
                default:
                    color = context.getResources().getColor(R.color.light_grey);
                    break;
            }
        } else {
            color = context.getResources().getColor(R.color.light_grey);
        }
        return color;
    }

    @Override
    public int getDevBigIconNewRid() {
        return 0;
    }

    @Override
    public int getLnkgType() {
        return LNKG_TYPE_NOT_SUPPORT;
    }

    @Override
    public int getDevAttribute() {
        return DEV_ATTR_NONE;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo dev) {
        int color = context.getResources().getColor(R.color.read_gray);
        // When the network is disabled, the warning colour replaces gray, matching the network
        // error text from getDevDescText.
        if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
            return context.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return color;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
            return context.getString(R.string.sys_net_err);
        } else {
            RFDevGroupInfo zn = getGroup(dev);
            if(null != zn) {
                // The display copy replaces the raw record for the count and serial checks below;
                // if it is null, dev_cnt stays 0 and the group reads as empty.
                zn = zn.buildDisplayGroupInfo(dev);
            }
            byte dev_cnt = 0;
            if (null != zn) {
                dev_cnt = zn.dev_cnt;
            }
            StringBuffer sb = new StringBuffer();
            // Checks run in order. Zero members gives the empty text. A null serial array or a
            // first serial of 0 means the members are still loading. Otherwise, for 3 members, the
            // text is the type label, 3, the plural unit, the gateway label and the gateway's
            // short name.
            if (dev_cnt == 0) {
                sb.append(context.getString(R.string.rf_group_empty));
            } else if (null != zn && (null == zn.dev_sn || zn.dev_sn[0] == 0)) {
                sb.append(context.getString(R.string.sys_dev_state_logining));
            } else {
                sb.append(context.getString(R.string.group_list_device_type));
                sb.append(dev_cnt);
                if (dev_cnt > 1) {
                    sb.append(context.getString(R.string.group_list_device_unit_plu));
                } else {
                    sb.append(context.getString(R.string.group_list_device_unit));
                }
                sb.append(context.getString(R.string.group_list_belong_gw));
                sb.append(dev.getGroupDevShowShortName());
            }
            return sb.toString();
        }
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
        SpannableStringBuilder ssb = super.getDevDescTextAndColor(context, dev);
        if (ssb == null) {
            StringBuffer sb = new StringBuffer();
            sb.append(getDevDescText(context, dev));
            // Unlike the gateway entry, no '|' split is done, so the whole text takes one colour.
            int dev_cnt_len = sb.length();
            ssb = new SpannableStringBuilder(sb);
            ssb.setSpan(new ForegroundColorSpan(getDevDescColor(context, dev)), 0, dev_cnt_len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean open) {
        return false;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // Stays 2 unless the group is a light group (type 1) whose first member carries an
        // RFLightState; then it is 0 for power on and 1 for off.
        int stat = 2;
        RFDevGroupInfo group = getGroup(dev);
        // group may be null. In that case no slaves match, sl is null, and group.group_type is
        // never read.
        Slave sl = getGroupFirstSlave(dev, group);
        if (null != sl && null != sl.rfdev) {
            if (null != sl.rfdev.dev_priv_data) {
                Object obj = sl.rfdev.dev_priv_data;
                if (obj instanceof RFLightState) {
                    if(group.group_type == 1)
                    {
                        RFLightState state = (RFLightState) obj;
                        stat = state.power ? 0 : 1;
                    }
                }
            }
        }
        return stat;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean power_on) {
        RFDevGroupInfo group = getGroup(dev);
        Slave sl = getGroupFirstSlave(dev, group);
        if (null != sl && null != sl.rfdev) {
            if (null != sl.rfdev.dev_priv_data) {
                Object obj = sl.rfdev.dev_priv_data;
                if (null != sl  && obj instanceof RFLightState) {
                    if(group.group_type == 1) {
                        RFLightState state = (RFLightState) obj;
                        // Changes the first member's state object in place and sends it as the
                        // control for the whole group, so the other fields of that state go along
                        // as they are.
                        state.power = power_on;
                        CLib.ClRFGroupCtrl(new RFGroupCtrlParam(dev.handle, group.group_id, state));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isSupportGroup() {
        return false;
    }

    @Override
    public int getGroupIconRid() {
        return 0;
    }

    @Override
    public int getGroupNameRid() {
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.app_name;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public BitSet getSlideActions(DevInfo lkn_dev) {
        BitSet groupActions = new BitSet();
        // Bit 10 is always set; bit 16 is set only when the group record is found and has members.
        groupActions.set(10);

        RFDevGroupInfo group = getGroup(lkn_dev);
        if(null != group){
            if(group.dev_cnt != 0){
                groupActions.set(16);
            }
        }
        return groupActions;
    }

    @Override
    public TimerApi getTimerApi(DevInfo devinfo) {
        return super.getTimerApi(devinfo);
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle bundle) {

    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity,
                                        DevInfo dev, Bundle bundle) {
        return false;
    }

    @Override
    public boolean itemClickAction(Activity activity, DevInfo dev) {
        // Always returns true, so the tap counts as handled even when only a toast appears. A
        // missing or empty group, or one with no serial array, shows the empty toast. A first
        // serial of 0 re-queries the group. Otherwise the first member must be bound online with
        // rfdev and private data, or an offline or loading toast is shown.
        RFDevGroupInfo group = getGroup(dev);
        if (null != group && group.dev_cnt != 0 && null != group.dev_sn) {
            if (group.dev_sn[0] == 0) {
                // 组信息尚未获取完成，重新查询
                CLib.ClRFGroupQuery(dev.handle, group.group_id);
                AlertToast.showAlert(activity, activity.getString(R.string.rf_group_login_status));
            } else {
                Slave sl = getGroupFirstSlave(dev, group);
                if (null != sl && null != sl.rfdev && sl.status == Obj.BMS_BIND_ONLINE) {
                    if (null != sl.rfdev.dev_priv_data) {
                        // The lock page gets the slave's own handle, while the light page gets the
                        // handle of the slave's dev_info plus the group id.
                        int handle = sl.handle;
                        if (group.group_type == 1) {
                            // false lets colour-temperature lamps (types 1 and 3) contribute 1|2 =
                            // 3, so the page can tell them apart. A bitmap of 0 opens nothing, and
                            // group types other than 1 and 2 open nothing either.
                            int type = getGroupLightType(dev, group, false);
                            if (type != 0) {
                                UIHelper.showRFLightGroupPage(activity, sl.dev_info.handle, group.group_id, type);
                            }
                        } else if (group.group_type == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("handle", handle);
                            UIHelper.showGatelockControlPage(activity, bundle);
                        }
                    } else {
                        AlertToast.showAlert(activity, activity.getString(R.string.rf_group_login_status));
                    }
                } else {
                    AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_state_offline));
                }
            }
        } else {
            AlertToast.showAlert(activity, activity.getString(R.string.rf_group_empty));
        }
        return true;
    }


    /**
     * Returns the member's private data only when it is an RFLightState, and null in any other
     * case.
     */
    private RFLightState getRFligthState(DevInfo agDev, Slave sl) {
        RFLightState state = null;
        if (null != sl && null != sl.rfdev) {
            if (null != sl.rfdev.dev_priv_data) {
                Object obj = sl.rfdev.dev_priv_data;
                if (null != sl.rfdev && obj instanceof RFLightState) {
                    state = (RFLightState) obj;
                }
            }
        }
        return state;
    }

    /**
     * 获取设备所属的组信息
     */
    public static RFDevGroupInfo getGroup(DevInfo dev) {
        // Scans the gateway's group list and returns the first record whose group_id equals
        // dev.group_id. Returns null when the list is null, empty or has no match.
        RFDevGroupInfo zn = null;
        RFDevGroupInfo[] znInfoes = RFDevGwInfo.getRFGroupInfos(dev);
        if (null != znInfoes && znInfoes.length > 0) {
            for (RFDevGroupInfo rfGroupInfo : znInfoes) {
                if (dev.group_id == rfGroupInfo.group_id) {
                    zn = rfGroupInfo;
                    break;
                }
            }
        }
        return zn;
    }

    public static List<Slave> getGroupAllSlave(DevInfo dev, RFDevGroupInfo zn) {
        // Never returns null: bad input gives an empty list. Members keep the order of dev.objs.
        // Each Slave is checked against every serial, so a serial repeated in dev_sn adds that
        // slave twice, and a serial of zero or less never matches.
        List<Slave> slaves = new ArrayList<Slave>();
        if (null != zn && null != zn.dev_sn && zn.dev_sn.length > 0  && null != dev && null != dev.objs && dev.objs.length > 0) {
            for (Obj obj : dev.objs) {
                if (obj instanceof Slave) {
                    for (int i = 0; i < zn.dev_sn.length; i++) {
                        long devSN = zn.dev_sn[i];
                        //sn不为0 并且 sn对应obj数组中的序列号  认为该子设备从属于该组
                        if (devSN > 0 && devSN == obj.sn) {
                            slaves.add((Slave) obj);
                        }
                    }
                }
            }
        }
        return slaves;
    }

    /**
     * 获取首个可用子设备  优先获取初始化完成的可用子设备
     */
    public static Slave getGroupFirstSlave(DevInfo dev, RFDevGroupInfo zn) {
        // Picks the first member in dev.objs order that is bound online and has rfdev. Failing
        // that, it takes the first member whatever its state, and that member may lack rfdev.
        // Returns null only when no member matches.
        Slave oneInitOKSlave = null;
        List<Slave> slaves = getGroupAllSlave(dev, zn);
        for (Slave slave : slaves) {
            if (slave.status == Obj.BMS_BIND_ONLINE && slave.rfdev != null) {
                oneInitOKSlave = slave;
                break;
            }
        }
        if(oneInitOKSlave == null && slaves.size() > 0) {
            oneInitOKSlave = slaves.get(0);
        }
        return oneInitOKSlave;
    }

    private int getLigthTypeBySlave(@NonNull Slave sl) {
        // 0 when the slave has no light state, and buildPageUIStyle maps 0 to no layout bits.
        int mode = 0;
        RFLightState state = getRFligthState(null, sl);
        if (null != state) {
            mode = state.lamp_type;
        }
        return mode;
    }

    private int getGroupLightType(DevInfo dev, RFDevGroupInfo zn, boolean supportColorTemperature) {
        // ORs the layout bits of every member matched by serial: one type-2 member and one type-5
        // member give 2|16 = 18. Because OR is used, a repeated member changes nothing.
        int bitmap = 0;
        if (null != zn && null != zn.dev_sn && zn.dev_sn.length > 0) {
            for (int i = 0; i < zn.dev_sn.length; i++) {
                long devSN = zn.dev_sn[i];
                //sn不为0 并且 sn对应obj数组中的序列号  认为该子设备从属于该组
                if (devSN > 0) {
                    if (null != dev.objs && dev.objs.length > 0) {
                        for (Obj obj : dev.objs) {
                            // 找到其对应的子设备信息
                            if (obj.sn == devSN && obj instanceof Slave) {
                                bitmap |= buildPageUIStyle((Slave) obj, supportColorTemperature);
                            }
                        }
                    }

                }
            }
        }
        return bitmap;
    }

    /**
     * 根据不同类型子设备来确定页面的布局
     * @param slave   子设备
     */
    private int buildPageUIStyle(@NonNull Slave slave,boolean supportColorTemperature) {
        // Some lamp types set more than one bit. Type 4 gives 12 (0x04|0x08), type 7 gives 32|1 =
        // 33, and types 1 and 3 give 3 instead of 1 when colour temperature is not supported.
        // Types outside 1 to 9 give 0.
        int uiType = 0;
        int slaveType = getLigthTypeBySlave(slave);
        switch( slaveType){
            case 1:
            case 3:
                uiType = 1;
                if(!supportColorTemperature){
                    uiType |= 0x02;
                }
                break;
            case 2:
                uiType = 2;
                break;
            case 4:
                uiType = 12;
                break;
            case 5:
                uiType = 1<<4;
                break;
            case 6:
                uiType = 1<<5;
                break;
            case 7:
                uiType = 1<<5;
                uiType |= 1;
                break;
            case 8:
                uiType = 1;
                break;
            case 9:
                uiType = 1<<6;
                break;
            default:
                break;
        }
        return uiType;
    }


}
