/*
 * Builds the two-level device list model for the UI from the current community's Wi-Fi devices, RF
 * gateway slaves, remote-control entries, unbound slaves and LAN-probed devices. Group header rows
 * go into `list`, and each header's child rows go into the `childList` entry at the same index;
 * every filter method keeps that pairing by adding or inserting into both lists at matching
 * positions. filterDevToGroup clears both lists, groups devices by WuGroup, sorts, adds a virtual
 * remote row after each air-plug child, then puts an unbound group first and a LAN group last.
 * Device data comes from LinkageManager, UserManager and the CLib probe list. A single shared
 * instance is created lazily.
 */
package com.galmevo.deviceslist.data;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListDataHelper {
    /**
     * Threshold for isNeedMerge. When a group's running device count is above 3, later child rows
     * are built with onlyShowMain set, so they skip the extra fields in buildChildItem.
     */
    private static final int DEV_MERGE_NUM = 3;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ListDataHelper sInstance = null;

    private ListDataHelper() {
    }

    public static ListDataHelper getInstance() {
        // The check is repeated inside the lock, so a thread that waited for the lock does not
        // create a second instance.
        if (sInstance == null) {
            synchronized (ListDataHelper.class) {
                if (sInstance == null) {
                    sInstance = new ListDataHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 分类显示区分设备与分组
     */
    public boolean filterDevToGroup(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList) {
        // A null list returns false and leaves both lists untouched.
        if (list == null || childList == null) {
            return false;
        }
        // Both lists are cleared first, so the result replaces any earlier content.
        // filterSpecialDevToGroup also relies on this, because it indexes `list` by group
        // position.
        list.clear();
        childList.clear();
        // Adds one header per device group, in the order each group is first met, with its
        // children at the same index in childList.
        filterSpecialDevToGroup(context, list, childList, getAllWifiRfDevs());
        // Sorting happens before the remote rows and the unbound and LAN groups are added, so
        // those groups are not reordered by it. handleWukongRcPanel relies on the sorted lists
        // still being paired by index.
        LabelHelper.getInstance().sortGroupAndChildList(list, childList, 2);

        //悟空空调面板处理
        handleWukongRcPanel(context, list, childList);

        // The unbound group is inserted at index 0 of both lists, which shifts every other group
        // by one. The LAN group is then appended at the end.
        filterUnBindDevToGroup(context, list, childList);
        filterLanScanDevToGroup(context, list, childList);
        return true;
    }


    /**
     * 分类显示区分设备
     */
    public boolean filterGwDevToGroup(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList) {
        List<DevInfo> devs = getAllWifiDevs();
        if (list == null || childList == null) {
            return false;
        }
        list.clear();
        childList.clear();
        // With no devices, only the unbound and LAN groups can appear. Even so, the method still
        // returns true.
        if (devs != null && !devs.isEmpty()) {
            filterGwDevToGroup(context, list, childList, devs);
        }

        filterUnBindDevToGroup(context, list, childList);
        filterLanScanDevToGroup(context, list, childList);
        return true;
    }

    /**
     * 遥控器按钮列表
     */
    public boolean filterRemoterToClassic(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList) {
        // Lists are not cleared here. The header goes to index 0 before any device check, and its
        // child list is inserted at index 0 only when the method succeeds.
        DevLabelItem groupItem = new DevLabelItem();
        groupItem.devIsChild = false;
        groupItem.devIcon = R.drawable.tab_dev;
        groupItem.devAttr = 0;
        groupItem.devType = 5;
        list.add(0, groupItem);

        List<DevInfo> rmtDevs = new ArrayList<DevInfo>();
        // Each RF gateway is expanded into its remote-control entries by
        // RFDevGwInfo.buildRmtCtrlDevInfo. The method returns false when there are no gateways or
        // no entries.
        List<DevInfo> allWifiRfDevs = UserManager.sharedUserManager().getAllRFDevInfo();
        if (allWifiRfDevs == null || allWifiRfDevs.size() == 0) {
            return false;
        }

        for (DevInfo devInfo : allWifiRfDevs) {
            if (devInfo == null) {
                continue;
            }
            List<DevInfo> remoterDevInfos = RFDevGwInfo.buildRmtCtrlDevInfo(devInfo);
            rmtDevs.addAll(remoterDevInfos);
        }
        if (rmtDevs == null || rmtDevs.size() == 0) {
            return false;
        }
        List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
        // Children that buildChildItem rejects are dropped, because they have no known device
        // type. Every kept child is tagged devType 5, the same as the header.
        for (DevInfo rmtCtrlDevInfo : rmtDevs) {
            DevLabelItem childItem = buildChildItem(context, rmtCtrlDevInfo, false);

            if (childItem != null) {
                childItem.devType = 5;
                childLabel.add(childItem);
            }
        }
        childList.add(0, childLabel);
        return true;
    }


    /**
     * 通过sn list 分类显示
     */
    public boolean filterSnsToClassic(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList,
                                      long getwaySn, ArrayList<Long> snList, byte type) {
        // The header stores snList. Only the default branch actually uses the serials; types 1 and
        // 2 list all unbound or all LAN devices whatever snList holds.
        DevLabelItem groupItem = new DevLabelItem();
        groupItem.devIsChild = false;
        groupItem.devIcon = R.drawable.tab_dev;
        groupItem.devAttr = 0;
        groupItem.devType = 5;
        groupItem.sns = snList;
        list.add(0, groupItem);

        // Type 2 lists the LAN-probed devices from getLanDevs. Each child is labelled with the LAN
        // name string and tagged devType 2.
        if (type == 2) {
            List<DevInfo> lanDevList = getLanDevs();
            List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : lanDevList) {
                DevLabelItem childItem = buildChildItem(context, devInfo, false);
                if (childItem != null) {
                    childItem.devType = 2;
                    childItem.devDescState = new SpannableString(context.getString(R.string.f_list_lan_name));
                    childLabel.add(childItem);
                }
            }
            childList.add(0, childLabel);

        } else if (type == 1) {
            List<DevInfo> unbindDevList = getUnbindDevs();
            List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
            for (DevInfo devInfo : unbindDevList) {
                DevLabelItem childItem = buildChildItem(context, devInfo, false);
                if (childItem != null) {
                    childItem.devType = 1;
                    childItem.devDescState = new SpannableString(context.getString(R.string.f_list_unbind_name));
                    childLabel.add(childItem);
                }
            }
            childList.add(0, childLabel);
        } else {
            //添加controler 到childlist中
            List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
            // Other types first add the gateway's remote-control entries, and those keep the
            // devType 0 that buildChildItem gives them. The devices behind snList follow.
            DevInfo gwDevInfo = UserManager.sharedUserManager().findDevBySn(getwaySn);
            if (gwDevInfo != null) {
                List<DevInfo> remoterDevInfos = RFDevGwInfo.buildRmtCtrlDevInfo(gwDevInfo);
                for (DevInfo devInfo : remoterDevInfos) {
                    DevLabelItem childItem = buildChildItem(context, devInfo, false);
                    if (childItem != null) {
                        childLabel.add(childItem);
                    }
                }
            }

            // Type is never 1 here, so getDevRfsBySns looks up bound devices and RF slaves and
            // skips unbound ones. For example, filterWatewayToClassic passes 3.
            List<DevInfo> allWifiRfDevs = getDevRfsBySns(snList, type);
            // If no serial resolves to a device, the child list holds only the remote entries
            // built above, and the method returns false.
            if (allWifiRfDevs == null || allWifiRfDevs.size() == 0) {
                childList.add(0, childLabel);
                return false;
            }
            for (DevInfo devInfo : allWifiRfDevs) {
                DevLabelItem childItem = buildChildItem(context, devInfo, false);

                if (childItem != null) {
                    childItem.devType = 5;
                    childLabel.add(childItem);
                    // An air-plug ENH device is followed directly by its virtual remote row. This
                    // matches what handleWukongRcPanel does for the grouped view.
                    if (childItem.wuDev instanceof WukongENHDev) {
                        DevLabelItem childRemoteItem = buildChildItem(context, childItem.devInfo.buildAirPlugRcVirtualDevInfo(), false);
                        if (childRemoteItem != null) {
                            childRemoteItem.devType = 5;
                            childLabel.add(childRemoteItem);
                        }
                    }
                }
            }
            childList.add(0, childLabel);
        }
        return true;

    }

    /**
     * 网关
     */
    public boolean filterWatewayToClassic(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList, long getwaySn) {

        // Collects the serials of the gateway's slaves and lists them through the default branch
        // with type 3. The method returns false whatever that call reported.
        ArrayList<Long> snList = getGateWaySlaves(getwaySn);
        filterSnsToClassic(context, list, childList, getwaySn, snList, (byte) 3);
        return false;
    }

    /**
     * 无线组件group
     */
    public boolean filterWugroupToClassic(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList, WuGroup wuGrooup) {
        // Uses the full device set, including remote entries and virtual RF slaves, and keeps
        // those whose WuDev group is the given one, compared by reference. The lists are not
        // cleared first, and the method always returns false.
        List<DevInfo> allWifiRfDevs = getAllWifiRfDevs();
        DevLabelItem groupItem = new DevLabelItem();
        groupItem.devIsChild = false;
        groupItem.devIcon = R.drawable.tab_dev;
        groupItem.devAttr = 0;
        groupItem.devType = 5;
        list.add(0, groupItem);

        //添加childlist
        List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
        if (allWifiRfDevs != null && allWifiRfDevs.size() > 0) {
            for (DevInfo devInfo : allWifiRfDevs) {
                if (devInfo == null)
                    continue;

                WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                if (wudev != null) {
                    if (wudev.getDevGroup() == wuGrooup) {
                        DevLabelItem childItem = buildChildItem(context, devInfo, false);
                        if (childItem != null) {
                            childItem.devType = 5;
                            childLabel.add(childItem);
                        }
                    }
                }
            }
        }
        childList.add(0, childLabel);
        return false;
    }


    /**
     * 将分组规则和读取到的设备对应起来
     */
    private boolean filterSpecialDevToGroup(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList,
                                            List<DevInfo> devs) {
        // Precondition: list and childList are empty on entry. The header for a group is fetched
        // with list.get(groupPos), so earlier items would break the pairing.
        if (context == null || devs == null || devs.isEmpty()) {
            return false;
        }
        // Groups in first-seen order. A group's index here equals its header's index in list and
        // its child list's index in childList.
        List<WuGroup> wuGroupList = new ArrayList<>();
        for (int i = 0; i < devs.size(); i++) {
            DevInfo devInfo = devs.get(i);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            // Devices whose type is unknown or does not support grouping are left out of this view
            // entirely.
            if (wuDev == null || !wuDev.isSupportGroup()) {
                continue;
            }
            WuGroup wuGroup = wuDev.getDevGroup();
            // Only the first device of a group creates its header, so the header's name, icons,
            // open state and initial upgrade icon come from that device.
            if (!wuGroupList.contains(wuGroup)) {
                wuGroupList.add(wuGroup);
                DevLabelItem groupItem = new DevLabelItem();
                groupItem.devIsChild = false;

                int nameResId = wuDev.getGroupNameRid();
                if (nameResId > 0) {
                    groupItem.devName = context.getString(nameResId);
                } else {
                    // Without a group name resource, the header shows the serial number of the
                    // first device seen.
                    groupItem.devName = "" + devInfo.sn;
                }

                groupItem.devIcon = wuDev.getDevIconNewRid();
                groupItem.devBigIcon = wuDev.getGroupIconRid();

                groupItem.devType = 0;
                groupItem.groupType = 1;
                groupItem.devAttr = LabelHelper.getInstance().getGroupSlideAttr(wuGroup);
                groupItem.isOpen = wuDev.isDevOpen(devInfo);
                groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                groupItem.itemType = 1;
                groupItem.devMainContent = new SpannableStringBuilder(groupItem.devName);
                groupItem.devRightArrowExist = true;
                groupItem.devDescStateColor = DevLabelItem.getMainDescColor(context, groupItem);
                // The header gets the upgrade icon when the first device can show an upgrade, or
                // when it has slave upgrades pending and at least one slave.
                if ((devInfo.upInfo != null && devInfo.upInfo.getCanShowUpgrade(devInfo)) || (devInfo.rfSlaveUpgrade != null
                        && devInfo.rfSlaveUpgrade.canUpgrade() && devInfo.num_slave != 0)) {
                    groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
                }
                groupItem.wuDev = wuDev;
                groupItem.devInfo = devInfo;
                list.add(groupItem);
            }

            //查找wuGroup在wuGroupList中的位置
            int groupPos = wuGroupList.indexOf(wuDev.getDevGroup());
            if (groupPos >= childList.size()) {
                ArrayList<DevLabelItem> child = new ArrayList<>();
                childList.add(child);
            }
            //拿到分组
            DevLabelItem groupItem = list.get(groupPos);
            // Counts non-virtual devices that are fully online. The device matching isMyDev(152,
            // 3) is counted whatever its online state.
            if ((!wuDev.isVirtualDev() && devInfo.isDevAllOnline())
                    || wuDev.isMyDev(152, 3)) {
                groupItem.onlineDevNum++;
            }

            //设备数量统计
            if (!wuDev.isVirtualDev() || wuDev.isMyDev(152, 3)) {
                groupItem.totalDevNum++;
            }

            //报警判断
            if (devInfo.obj_status == 2) {
                int alarm = wuDev.hasAlarm(devInfo);
                if (alarm == 1) {
                    groupItem.isAlarm = alarm;
                } else if (alarm == 3 ||
                        alarm == 2) {
                    groupItem.alarmOtherNum++;
                    groupItem.isAlarm = alarm;
                }
            }

            // Any device in the group that can show an upgrade switches the header to the upgrade
            // icon and colour. Later steps may still override the icon.
            if (devInfo != null && devInfo.upInfo != null && devInfo.upInfo.getCanShowUpgrade(devInfo)) {
                groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
                groupItem.devIconColor = context.getResources().getColor(R.color.upgrade);
            }
            List<DevLabelItem> childLabel = childList.get(groupPos);

            // This runs after every device, so the header reflects all devices seen so far. For
            // example, alarms 3 then 1 leave isAlarm 1 with alarmOtherNum 1, so the battery icon
            // is shown.
            if (groupItem.isAlarm == 3
                    || groupItem.isAlarm == 2) {
                if (groupItem.alarmOtherNum > 0) {
                    groupItem.devRightIconRid = R.drawable.icon_alarm;
                    groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
                }
                // The text is the count followed by a string resource. For example, two devices
                // with alarm 2 or 3 give "2" plus alarm_num_desc.
                groupItem.devDescState = new SpannableString(groupItem.alarmOtherNum + context.getString(R.string.alarm_num_desc));
                groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
            } else if (groupItem.isAlarm == 1) {
                groupItem.devRightIconRid = R.drawable.battery20;
            }

            // The count includes this device. So in a group of five counted devices, the fourth
            // and fifth children are built with onlyShowMain true.
            DevLabelItem childItem = buildChildItem(context, devInfo, isNeedMerge(groupItem.totalDevNum));
            if (childItem != null) {
                childLabel.add(childItem);
            }

        }
        return true;
    }


    /**
     * 分类显示区分设备
     */
    private boolean filterGwDevToGroup(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList,
                                       List<DevInfo> devs) {
        // With no devices, nothing is added, including the trailing catch-all group.
        if (devs == null || devs.isEmpty()) {
            return false;
        }
        // Collects every device that is not a gateway. These children go to the single devType 4
        // header appended after the loop.
        List<DevLabelItem> child = new ArrayList<>();
        for (int i = 0; i < devs.size(); i++) {
            DevInfo devInfo = devs.get(i);
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wuDev == null) {
                continue;
            }
            // Each RF gateway becomes its own header with an empty child list. Its counts and
            // alarms come from its slave objects instead.
            if (wuDev instanceof RFGWDev) {
                DevLabelItem groupItem = new DevLabelItem();
                groupItem.devType = 3;
                groupItem.devIsChild = false;

                groupItem.devIcon = wuDev.getDevIconNewRid();
                groupItem.devBigIcon = wuDev.getDevBigIconNewRid(devInfo);

                groupItem.devAttr = 3;
                groupItem.groupType = 2;
                groupItem.itemType = 1;
                groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                groupItem.devMainContent = new SpannableStringBuilder(WuDev.getWuDevName(devInfo));
                groupItem.devDescStateColor = DevLabelItem.getMainDescColor(context, groupItem);
                // A pending slave upgrade on a gateway with slaves shows the upgrade icon and
                // reminder text, and clears the right-side text.
                if (devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.canUpgrade() && devInfo.num_slave != 0) {
                    groupItem.devRightIconRid = R.drawable.list_dev_upgrade;
                    groupItem.devIconColor = context.getResources().getColor(R.color.main_color);
                    groupItem.devDescState = new SpannableString(context.getString(R.string.rf_gw_remind_upgrade));
                    groupItem.devRightDesc = "";
                }

                // A gateway firmware upgrade sets the right-side prompt and the upgrade colour,
                // replacing the colour chosen above.
                if (devInfo != null && devInfo.upInfo != null && devInfo.upInfo.getCanShowUpgrade(devInfo)) {
                    groupItem.devRightDesc = context.getString(R.string.rf_slave_click_update);
                    groupItem.devIconColor = context.getResources().getColor(R.color.upgrade);
                }
                //查找子设备数量
                List<Long> ch_dev_sns = new ArrayList<Long>();
                // Deduplicates slave serials, so a slave listed twice in objs is counted once.
                // ch_dev_sns keeps the first-seen order for counting.
                Set<Long> wan_rf_sns = new HashSet<Long>();
                if (devInfo.objs != null) {
                    for (Obj ch_dev : devInfo.objs) {
                        if (ch_dev != null && ch_dev instanceof Slave
                                && !wan_rf_sns.contains(ch_dev.sn) && ch_dev.slaveBelongsGateway()) {
                            ch_dev_sns.add(ch_dev.sn);
                            wan_rf_sns.add(ch_dev.sn);
                            //查找设备 用于统计报警
                            DevInfo tempDevInfo = UserManager.sharedUserManager().findDevOrRfBySn(ch_dev.sn);
                            if (tempDevInfo != null && ShareData.getDevTypeCallback().getDevTypeClass(tempDevInfo) != null) {
                                //判断是否存在报警
                                int alarm = ShareData.getDevTypeCallback().getDevTypeClass(tempDevInfo).hasAlarm(tempDevInfo);
                                // The last slave with a non-zero alarm sets isAlarm. Alarms 2 and
                                // 3 add to alarmOtherNum, and alarm 1 adds to alarmLowBatteryNum.
                                if (alarm != 0) {
                                    groupItem.isAlarm = alarm;
                                    groupItem.childAlarm = alarm;
                                }
                                if (alarm == 2 ||
                                        alarm == 3) {
                                    groupItem.alarmOtherNum++;
                                } else if (alarm == 1) {
                                    groupItem.alarmLowBatteryNum++;
                                }
                            }
                        }
                    }
                }
                //报警显示
                if (groupItem.isAlarm == 2) {
                    groupItem.devRightIconRid = R.drawable.icon_alarm;
                    groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                    groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
                } else if (groupItem.isAlarm == 3) {
                    if (groupItem.alarmOtherNum > 0) {
                        groupItem.devRightIconRid = R.drawable.icon_alarm;
                    }
                    groupItem.devDescState = new SpannableString(groupItem.alarmOtherNum + context.getString(R.string.alarm_num_desc));
                    groupItem.devIconColor = context.getResources().getColor(R.color.alarm_color_4);
                    groupItem.devDescStateColor = context.getResources().getColor(R.color.alarm_color_4);
                } else if (groupItem.isAlarm == 1) {
                    groupItem.devRightIconRid = R.drawable.battery20;
                }
                // The online count uses LinkageManager's objects, and the total is the number of
                // distinct slave serials. For example, serials [5, 5, 7] give a total of 2.
                groupItem.onlineDevNum = calculateOnlineNum(ch_dev_sns);
                groupItem.totalDevNum = ch_dev_sns.size();
                groupItem.devRightArrowExist = true; //显示右向箭头
                groupItem.devInfo = devInfo;
                groupItem.wuDev = wuDev;
                list.add(groupItem);
                childList.add(new ArrayList<DevLabelItem>());
            } else {
                DevLabelItem childItem = buildChildItem(context, devInfo, false);
                if (childItem != null) {
                    child.add(childItem);
                    if (childItem.wuDev instanceof WukongENHDev) {
                        DevLabelItem childRemoteItem = buildChildItem(context, childItem.devInfo.buildAirPlugRcVirtualDevInfo(), false);
                        if (childRemoteItem != null) {
                            child.add(childRemoteItem);
                        }
                    }
                }
            }
        }
        // Appended whenever devs is non-empty, even if no device other than a gateway was found,
        // so it can have an empty child list.
        DevLabelItem groupItem = new DevLabelItem();
        groupItem.devIsChild = false;
        groupItem.devType = 4;
        list.add(groupItem);
        childList.add(child);
        return true;
    }


    private void handleWukongRcPanel(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList) {
        // groupIndex advances for every header, including ones without wuDev. That keeps it equal
        // to the header's index in childList.
        int groupIndex = 0;
        for (DevLabelItem item : list) {
            if (item.wuDev != null && item.wuDev.getDevGroup() == WuGroup.GROUP_AIRPLUG_ENH) {
                List<DevLabelItem> wukongLabels = childList.get(groupIndex);
                for (int i = 0; i < wukongLabels.size(); i++) {
                    DevLabelItem label = wukongLabels.get(i);
                    if (label == null || label.devInfo == null) {
                        continue;
                    }
                    // Builds a virtual remote device from each air-plug child. Children without
                    // devInfo, or whose remote cannot be built, get no extra row.
                    DevLabelItem childItem = buildChildItem(context, label.devInfo.buildAirPlugRcVirtualDevInfo(), false);
                    if (childItem != null) {
                        // Inserts the remote row right after its source row. The increment skips
                        // it, so the loop never builds a remote from a remote. For example, [A, B]
                        // becomes [A, A-rc, B, B-rc].
                        wukongLabels.add(i + 1, childItem);
                        i++;
                    }

                }
            }
            ++groupIndex;
        }
    }

    private int calculateOnlineNum(List<Long> chSns) {
        int onlineChDevNum = 0;
        // Null or empty input gives 0.
        if (chSns == null || chSns.isEmpty()) {
            return onlineChDevNum;
        }

        for (Long sn : chSns) {
            Obj chDev = LinkageManager.getInstance().findObjBySn(sn);
            // A serial counts only when LinkageManager maps it to a Slave that reports all parts
            // online. Unknown serials count as offline.
            if (chDev != null && chDev instanceof Slave && ((Slave) chDev).isSlaveAllOnline()) {
                onlineChDevNum++;
            }
        }
        return onlineChDevNum;
    }

    private boolean filterUnBindDevToGroup(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList) {
        // With no unbound slaves, no group is added and the method returns false.
        List<DevInfo> unbindDevList = getUnbindDevs();
        if (unbindDevList == null || unbindDevList.isEmpty()) {
            return false;
        }
        DevLabelItem groupItem = new DevLabelItem();
        groupItem.devIsChild = false;
        groupItem.devIcon = R.drawable.tab_dev;
        groupItem.devBigIcon = R.drawable.group_icon_unbind;
        groupItem.devAttr = 0;
        groupItem.itemType = 1;
        groupItem.devType = 1;
        groupItem.devIconColor = context.getResources().getColor(R.color.black_20);
        groupItem.devMainContent = new SpannableStringBuilder(context.getString(R.string.f_list_unbind_desc));
        groupItem.devRightArrowExist = true;
        // The total is the number of unbound slaves found, even if some are later dropped by
        // buildChildItem.
        groupItem.totalDevNum = unbindDevList.size();
        // Inserted at index 0 together with its child list below, so the index pairing holds.
        list.add(0, groupItem);

        List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
        for (DevInfo devInfo : unbindDevList) {
            ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            DevLabelItem childItem = buildChildItem(context, devInfo, false);
            if (childItem != null) {
                childItem.devType = 1;
                childItem.devDescState = new SpannableString(context.getString(R.string.f_list_unbind_name));
                childLabel.add(childItem);
            }
        }
        childList.add(0, childLabel);
        return true;
    }

    /**
     * With no LAN devices, no group is added and the method returns false.
     */
    private boolean filterLanScanDevToGroup(Context context, List<DevLabelItem> list, List<List<DevLabelItem>> childList) {
        List<DevInfo> lanDevList = getLanDevs();
        if (lanDevList == null || lanDevList.isEmpty()) {
            return false;
        }
        DevLabelItem groupItem = new DevLabelItem();
        groupItem.devIsChild = false;
        groupItem.devIcon = R.drawable.tab_dev;
        groupItem.devBigIcon = R.drawable.group_icon_lans;
        groupItem.devAttr = 0;
        groupItem.devType = 2;
        groupItem.itemType = 1;
        groupItem.devIconColor = context.getResources().getColor(R.color.black_20);
        groupItem.devMainContent = new SpannableStringBuilder(context.getString(R.string.f_list_lan_name));
        groupItem.devRightArrowExist = true;
        // The header keeps the serials of all LAN devices shown in this group.
        groupItem.sns = getArrLongSn(lanDevList);
        groupItem.totalDevNum = lanDevList.size();
        // Appended at the end of both lists, after every other group.
        list.add(groupItem);

        List<DevLabelItem> childLabel = new ArrayList<DevLabelItem>();
        for (DevInfo devInfo : lanDevList) {
            DevLabelItem childItem = buildChildItem(context, devInfo, false);
            if (childItem != null) {
                childItem.devType = 2;
                childItem.devRightArrowExist = true;
                childItem.devDescState = new SpannableString(context.getString(R.string.f_list_lan_name));
                childLabel.add(childItem);
            }
        }
        childList.add(childLabel);
        return true;
    }

    private ArrayList<Long> getArrLongSn(List<DevInfo> devList) {
        // Null input gives null rather than an empty list. Null entries are skipped.
        if (devList == null) {
            return null;
        }
        ArrayList<Long> snList = new ArrayList<Long>();
        for (DevInfo devInfo : devList) {
            if (devInfo != null) {
                snList.add(devInfo.sn);
            }
        }
        return snList;
    }

    /**
     * 获取未绑定设备
     */
    public ArrayList<DevInfo> getUnbindDevs() {
        // Unbound slaves are taken from online devices of the current community. A slave is kept
        // only if no gateway reports it with a non-zero status.
        ArrayList<DevInfo> unbindDevList = new ArrayList<DevInfo>();

        Set<Long> unbindSets = new HashSet<Long>();
        Set<Long> bindSets = new HashSet<Long>();

        ArrayList<DevInfo> allWifiDevs = LinkageManager.getInstance().getCurCommunityDevs();
        if (allWifiDevs == null) {
            return unbindDevList;
        }

        for (int i = 0; i < allWifiDevs.size(); i++) {
            DevInfo devInfo = allWifiDevs.get(i);
            if (devInfo == null || !devInfo.is_online) {
                continue;
            }

            if (devInfo.objs != null && devInfo.objs.length > 0) {
                for (Obj obj : devInfo.objs) {
                    // Any non-zero status anywhere marks the serial as bound. This is checked
                    // again after the loop across all gateways.
                    if (obj != null && obj.status != 0) {
                        bindSets.add(obj.sn);
                    }

                    if (obj != null && obj.status == 0) {
                        // Only the first status-0 occurrence of a serial is turned into a virtual
                        // slave. Later ones are skipped.
                        if (unbindSets.contains(obj.sn)) {
                            continue;
                        }

                        // Casts to Slave, so every object with status 0 in objs must be a Slave or
                        // this throws ClassCastException.
                        DevInfo unbindDev = LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj);
                        if (unbindDev != null) {
                            unbindDevList.add(unbindDev);
                            unbindSets.add(obj.sn);
                        }
                    }
                }
            }
        }

        // Removes serials that another gateway reported as bound. Decrementing i after a removal
        // revisits the element that shifted into that slot. For example, serial S with status 0 on
        // gateway A and status 1 on gateway B is removed.
        for (int i = 0; i < unbindDevList.size(); ++i) {
            if (bindSets.contains(unbindDevList.get(i).sn)) {
                unbindDevList.remove(i);
                --i;
            }
        }

        return unbindDevList;
    }

    /**
     * 获取局域网内所有设备
     */
    public ArrayList<DevInfo> getLanDevs() {
        ArrayList<DevInfo> lanDevList = new ArrayList<DevInfo>();
        Set<Long> lanSets = new HashSet<Long>();

        ArrayList<DevInfo> allWifiDevs = getAllWifiDevs();
        // Probe results from the native library are skipped when null, already linked and in a
        // community, invalid, unsupported, already known, or duplicated by serial.
        LanDevInfo[] lanDevInfos = CLib.ClGetProbeList();
        if (lanDevInfos != null) {
            for (LanDevInfo devInfo : lanDevInfos) {
                if (devInfo == null || devInfo.isLnkgAndJoinedCommunity()) {
                    continue;
                }

                if (!isLanDevVaild(devInfo, allWifiDevs)) {
                    continue;
                }

                if (lanSets.contains(devInfo.dev_sn)) {
                    continue;
                }

                // Each LAN entry is a bare DevInfo with only the type fields, serial and LAN flag
                // set.
                DevInfo lanDev = new DevInfo();
                lanDev.sub_type = devInfo.dev_type;
                lanDev.ext_type = devInfo.ext_type;
                lanDev.sn = devInfo.dev_sn;
                lanDev.isLanDev = true;
                lanDevList.add(lanDev);
                lanSets.add(devInfo.dev_sn);
            }
        }
        return lanDevList;
    }

    /**
     * 查找包含该子设备的网关
     */
    public ArrayList<DevInfo> findGetawayBySlaveSn(long rfSn) {
        ArrayList<UserInfo> allDevList = UserManager.sharedUserManager().getAllUserInfo();
        ArrayList<DevInfo> findDevList = new ArrayList<DevInfo>(6);
        if (allDevList == null || allDevList.size() == 0) {
            return findDevList;
        }
        for (UserInfo devInfo : allDevList) {
            DevInfo masterDeviceInfo = devInfo.getMasterDeviceInfo();
            if (masterDeviceInfo == null) {
                continue;
            }
            // Only RF gateways with ext_type below 33 are searched.
            if (masterDeviceInfo.sub_type == Slave.IJ_RFGW
                    && masterDeviceInfo.ext_type < 33) {
                if (masterDeviceInfo.objs != null) {
                    boolean find = false;
                    // Each gateway is added once, however many of its objects match the serial.
                    for (Obj obj : masterDeviceInfo.objs) {
                        if (obj.sn == rfSn)
                            find = true;
                    }
                    if (find) {
                        findDevList.add(masterDeviceInfo);
                    }
                }
            }
        }
        return findDevList;
    }

    /**
     * 获取当前社区的wifi设备
     */
    public ArrayList<DevInfo> getAllWifiDevs() {
        // Returns a new list with the current community's devices in order, including any null
        // entries. A null source gives an empty list.
        ArrayList<DevInfo> rfdevList = new ArrayList<>();
        ArrayList<DevInfo> wifiList = LinkageManager.getInstance().getCurCommunityDevs();
        if (wifiList != null) {
            for (DevInfo devInfo : wifiList) {
                Set<Long> rfSns = new HashSet<Long>();
                rfSns.add(devInfo.sn);
                rfdevList.add(devInfo);
            }
        }

        return rfdevList;
    }

    /**
     * 获取当前社区的wifi设备及网关子设备
     */
    public ArrayList<DevInfo> getAllWifiRfDevs() {
        // Devices are deduplicated by serial. Each gateway is followed by its remote-control
        // entries and then its slaves, so a serial already listed is not repeated later.
        ArrayList<DevInfo> rfdevList = new ArrayList<>();
        Set<Long> rfSns = new HashSet<>();
        ArrayList<DevInfo> wifiList = LinkageManager.getInstance().getCurCommunityDevs();
        Log.Activity.e("getAllWifiRfDevs ----  wifidev size = " + (wifiList != null ? wifiList.size() : 0));
        if (wifiList != null) {
            for (DevInfo devInfo : wifiList) {
                //如果列表中已经存在了该设备，则不展示该设备
                if (devInfo == null || rfSns.contains(devInfo.sn)) {
                    continue;
                }

                rfdevList.add(devInfo);
                rfSns.add(devInfo.sn);
                if (devInfo.isRFGwDev()) {
                    // Remote entries are added without checking rfSns. Their serials are still
                    // recorded, so a later device or slave with the same serial is skipped.
                    List<DevInfo> devInfos = RFDevGwInfo.buildRmtCtrlDevInfo(devInfo);
                    if (devInfos != null && !devInfos.isEmpty()) {
                        for (DevInfo remoteDevInfo : devInfos) {
                            rfdevList.add(remoteDevInfo);
                            rfSns.add(remoteDevInfo.sn);
                        }
                    }
                }
                if (devInfo != null && devInfo.objs != null && devInfo.objs.length > 0) {
                    for (Obj obj : devInfo.objs) {
                        // Keeps only Slave objects that belong to the gateway, are not the gateway
                        // itself and are not already listed. Each is wrapped as a virtual RF
                        // slave.
                        if (obj == null || !(obj instanceof Slave) ||
                                !obj.slaveBelongsGateway()
                                || obj.sn == devInfo.sn || rfSns.contains(obj.sn)) {
                            continue;
                        }
                        DevInfo unbindDev = LabelHelper.getInstance().buildVirturalRFSlave((Slave) obj);
                        rfdevList.add(unbindDev);
                        rfSns.add(unbindDev.sn);
                    }
                }
            }
        }

        return rfdevList;
    }

    /**
     * 根据sns 组织无线子设备信息
     */
    private ArrayList<DevInfo> getDevRfsBySns(ArrayList<Long> snList, int type) {
        // Null or empty input returns null, which the caller treats as no devices.
        if (snList == null || snList.isEmpty()) {
            return null;
        }

        ArrayList<DevInfo> rfdevList = new ArrayList<DevInfo>();
        // For types other than 1, bound devices and RF slaves are resolved, skipping slaves whose
        // status is 0. Type 1 resolves unbound RF slaves only and keeps those with status 0.
        if (type != 1) {
            for (Long sn : snList) {
                DevInfo rfDevInfo = UserManager.sharedUserManager().findDevOrRfBySn(sn);
                if (rfDevInfo == null || (rfDevInfo.is_slave && rfDevInfo.obj_status == 0)) {
                    continue;
                }
                rfdevList.add(rfDevInfo);
            }
        } else {
            for (Long sn : snList) {
                DevInfo rfDevInfo = UserManager.sharedUserManager().findUnbindRfBySn(sn);
                if (rfDevInfo != null && rfDevInfo.obj_status == 0) {
                    rfdevList.add(rfDevInfo);
                }
            }
        }
        return rfdevList;
    }

    /**
     * 读取当前设备的网关的名称
     */
    public String[] GetaWayNames(int slaveSn) {
        // The int serial is widened to long for the search. The result is an empty array when no
        // gateway contains the slave.
        ArrayList<DevInfo> gw_dev_list = findGetawayBySlaveSn(slaveSn);
        String[] items = new String[gw_dev_list.size()];

        for (int i = 0; i < gw_dev_list.size(); i++) {
            items[i] = gw_dev_list.get(i).name;
        }
        return items;
    }


    /**
     * 获取网关 网关子设备
     */
    public ArrayList<Long> getGateWaySlaves(long getwaySn) {
        // Returns the serials of the gateway's own slaves, excluding the gateway's serial, in objs
        // order. Duplicate entries are not removed, and an unknown gateway gives an empty list.
        ArrayList<Long> snList = new ArrayList<>();
        DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(getwaySn);

        if (devInfo != null && devInfo.objs != null) {
            for (Obj obj : devInfo.objs) {

                if (obj == null || !obj.slaveBelongsGateway() || obj.sn == devInfo.sn) {
                    continue;
                }

                snList.add(obj.sn);
            }
        }
        return snList;
    }

    private boolean isSupportDev(LanDevInfo info) {
        return Config.getInstance().isAppSupportDevice(info.dev_type, info.ext_type);
    }

    private boolean isLanDevValid(LanDevInfo info) {
        // Only probe entries running as master or independent count as valid LAN devices.
        return info.dev_run_mode == DevInfo.DR_MODE_MASTER || info.dev_run_mode == DevInfo.DR_MODE_INDPD;
    }

    private boolean foundInList(LanDevInfo lanDev, ArrayList<DevInfo> gwdevInfos) {
        if (lanDev != null) {
            // With linkage support the check uses LinkageManager; without it, the given device
            // list is scanned. A null probe entry is never found.
            if (Config.getInstance().is_support_linkage) {
                return LinkageManager.getInstance().findDevBySn(lanDev.dev_sn) != null;
            } else {
                for (DevInfo wifiDev : gwdevInfos) {
                    if (wifiDev != null && wifiDev.sn == lanDev.dev_sn) return true;
                }
            }
        }
        return false;
    }

    private boolean isLanDevVaild(LanDevInfo lanDev, ArrayList<DevInfo> gwdevInfos) {
        // A probed device is shown only when its run mode is valid, the app supports its type, and
        // it is not already a known device.
        return isLanDevValid(lanDev) && isSupportDev(lanDev) && !foundInList(lanDev, gwdevInfos);
    }

    private DevLabelItem buildChildItem(Context context, DevInfo devInfo, boolean onlyShowMain) {
        DevLabelItem childItem = null;
        // Returns null for a null device or an unknown device type. Every caller drops null
        // results.
        if (devInfo != null) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (wuDev == null) {
                return null;
            }
            childItem = new DevLabelItem();
            childItem.devIcon = wuDev.getDevIconNewRid();
            childItem.devName = WuDev.getWuDevName(devInfo);
            childItem.devIsChild = true;
            childItem.sn = devInfo.sn;
            childItem.devInfo = devInfo;
            childItem.wuDev = wuDev;
            childItem.isAlarm = wuDev.hasAlarm(devInfo);
            childItem.devType = 0;
            childItem.itemType = 1;
            childItem.devIconColor = DevLabelItem.getMainIconColor(context, childItem, devInfo, false);
            childItem.devAttr = wuDev.getDevAttribute(); //获取设备滑动属性
            childItem.devBigIcon = wuDev.getDevBigIconNewRid(devInfo);
            childItem.devMainContent = wuDev.getDevListItemTitle(context, devInfo);
            childItem.devDescState = DevLabelItem.getMainDesc(context, childItem, wuDev, devInfo);
            childItem.devRealTimeState = wuDev.getDevMoreDesc(devInfo);
            // The right arrow shows only for online devices.
            childItem.devRightArrowExist = devInfo.is_online;
            childItem.devDescStateColor = DevLabelItem.getMainDescColor(context, childItem);

            // Merged rows skip the handle, type fields, label flag, open state and description
            // text.
            if (!onlyShowMain) {
                childItem.handle = devInfo.handle;
                childItem.subType = devInfo.sub_type;
                childItem.extType = devInfo.ext_type;
                childItem.devExistLabel = LabelHelper.getInstance().existSnInCurCommunity(devInfo.sn);
                childItem.devIcon = wuDev.getDevIconNewRid();
                childItem.isOpen = wuDev.isDevOpen(devInfo);
                childItem.devDesc = wuDev.getDevDescTextAndColor(context, devInfo);
            }

            // Upgrade display needs upInfo; a pending slave upgrade alone shows nothing. The
            // checks run in order, so an upgrade in progress replaces the icon, colour and text
            // set just before.
            if (devInfo.upInfo != null) {
                if ((devInfo.rfSlaveUpgrade != null && devInfo.rfSlaveUpgrade.canUpgrade()
                        && devInfo.num_slave != 0)) {
                    childItem.devRightIconRid = R.drawable.list_dev_upgrade;
                    childItem.devIconColor = context.getResources().getColor(R.color.main_color);
                }
                if (devInfo.upInfo.getCanShowUpgrade(devInfo)) {
                    childItem.devRightDesc = context.getString(R.string.rf_slave_click_update);
                    childItem.devIconColor = context.getResources().getColor(R.color.upgrade);
                }
                // 升级进行中，显示进度图标
                if (devInfo.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.UPLOADING &&
                        devInfo.upInfo.getCurrentStatus() <= PhoneHandleDevUpgrade.UPGRADE_COMPLETE) {
                    childItem.devRightIconRid = devInfo.upInfo.getUpgradeLevel(devInfo.upInfo.getProcess());
                    childItem.devIconColor = context.getResources().getColor(R.color.upgrade);
                    childItem.devRightDesc = "";
                }
            }
        }
        return childItem;
    }

    private boolean isNeedMerge(int totalDevNum) {
        // Strictly greater than: a count of 3 gives false and a count of 4 gives true.
        return totalDevNum > DEV_MERGE_NUM ? true : false;

    }
}
