/*
 * Holds an RF gateway's group, remote-control and upgrade state, which is reached through a
 * gateway DevInfo's com_udp_info.device_info. Its static helpers wrap each group or remote as a
 * DevInfo or UserInfo entry that reuses the gateway's handle, so actions on an entry go to the
 * gateway. filterGwSlaves reorders a gateway's slave list and collapses online lights that share
 * one big-light record into a single kept light, recording the merged serials and handles in its
 * RFLightState. Those records are then read back by deletion, group expansion and printLight.
 * Deletions go through CLib native calls after the slaves are marked invalid in local storage.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLampRmtCtrlDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RFDevGwInfo
{
    public final static int MAX_NICKNAME_LENTH = 15;
    public final static byte UP_STATUS_NONE = 0;//表示未升级
    public final static byte UP_STATUS_NEED_UPGRADE = 1;//表示需要升级,用户可以点击升级
    public final static byte UP_STATUS_UPGRADING = 2;//表示正在升级

    /**
     * 灯分组信息
     */
    public RFDevGroupInfo[] groupInfos;


    /**
     * 遥控器信息
     */
    public RFRmtCtrlInfo[] rmtCtrlInfos;

    /**
     * 网关信号通道
     */
    public byte channel;
    /**
     * 网关一对多
     */
    public byte commpat;
    /**
     * 提示网关是否升级成功
     */
    public boolean is_upgrade;

    /**
     * 用于查询rf设备的升级状态
     */
    public byte[] upgrade_status;
    /**
     * 用于升级rf设备的升级url
     */
    public String[] upgrade_url;



    /**
     * Marks the serial invalid locally before the native call. If the serial resolves to a merged
     * light, the caller's oids are replaced by every merged handle, so deleting the one visible
     * entry deletes all the lights it stands for. The gateway is looked up with the phone-user
     * flag from Config.
     */
    public static int RFGWDevDel(int handle, int[] oids, long dev_sn)
    {
        LocalSlaveInfoUtils utils = new LocalSlaveInfoUtils();
        utils.setSlaveInvalid(dev_sn, true);
        DevInfo gwDev = MyUtils.getDevByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        //如果是预分组灯，那么需要把所有集合都传下去
        if (gwDev != null)
        {
            Obj obj = gwDev.findObjBySn(dev_sn);
            if (obj != null)
            {
                RFLightState rfLightState = RFLightState.getRFLightStateBySlave((Slave) obj);
                if (rfLightState != null && rfLightState.isAdvLight())
                {
                    oids = rfLightState.getAdvHandles();
                }
            }

        }
        return CLib.ClRFGWDevDel(handle, oids);
    }

    public static int RFGWDevDelAll(@NonNull DevInfo dev)
    {
        LocalSlaveInfoUtils utils = new LocalSlaveInfoUtils();
        // Only slots from idx_slave up to num_slave hold slaves. Of those, only objects with
        // status 3 or BMS_BIND_ONLINE are marked invalid.
        for (int i = dev.idx_slave; i < dev.num_slave; i++)
        {
            Obj obj = dev.objs[i];
            if (obj.status == 3 || obj.status == Obj.BMS_BIND_ONLINE)
            {
                utils.setSlaveInvalid(obj.sn, true);
            }
        }
        // The modify event is sent before the delete-all request, not after its result.
        CLib.sendEvent(0, CLib.UE_INFO_MODIFY, dev.handle, 0);
        return CLib.ClRFGWDevDelAll(dev.handle);
    }

    public static int RFGWDevModeName(Slave dev, @NonNull String name)
    {
        // Returns -5 without any native call when there is no slave.
        return dev != null ? CLib.ClRFChangeSlaveName(dev.handle, name) : -5;
    }


    /**
     * 这是一个特殊的初始化“设备”的入口，主要功能是将分组按照设备的形式包装下，以供灯管理界面使用，
     */
    public static List<UserInfo> buildGroupUserInfo(@NonNull DevInfo rootDev)
    {
        // Each group becomes its own DevInfo copy of the gateway, with sub_type 152 and ext_type
        // 2. It shares the gateway's handle, objs, com_udp_info and sn, so later lookups such as
        // getRFGroupInfo find the group again through group_id.
        List<UserInfo> groupDevs = new ArrayList<>();
        RFDevGroupInfo groupInfos[] = RFDevGwInfo.getRFGroupInfos(rootDev);
        if (groupInfos != null && groupInfos.length > 0)
        {
            for (int i = 0; i < groupInfos.length; i++)
            {
                // Building the list also issues a query for each group whose needToQuery holds, so
                // calling this repeatedly can send more queries.
                if (groupInfos[i].needToQuery())
                {
                    // 分组需要查询时才查询，避免反复查询
                    CLib.ClRFGroupQuery(rootDev.handle, groupInfos[i].group_id);
                }
                DevInfo groupDev = new DevInfo(rootDev);
                groupDev.sub_type = 152;
                groupDev.ext_type = 2;
                groupDev.nickname = groupInfos[i].name;
                groupDev.handle = rootDev.handle;
                groupDev.objs = rootDev.objs;
                groupDev.com_udp_info = rootDev.com_udp_info;
                groupDev.sn = rootDev.sn;
                // Unnamed groups are named by array index. The third unnamed group, for example,
                // becomes "Group-2".
                if (TextUtils.isEmpty(groupDev.nickname))
                {
                    groupDev.nickname = "Group-" + i;
                }
                groupDev.group_id = groupInfos[i].group_id;
                groupDev.group_type = groupInfos[i].group_type;

                UserInfo tuser = new UserInfo();
                tuser.is_login = groupDev.is_login;
                tuser.last_err = groupDev.last_err;
                tuser.local_nickname = groupDev.nickname;
                tuser.username = String.valueOf(rootDev.sn);
                tuser.dev = new DevInfo[] { groupDev };
                groupDevs.add(tuser);
            }
        }

        return groupDevs;
    }

    /**
     * 获取某一分组类型的设备列表
     */
    public static List<UserInfo> buildGroupUserInfoByType(@NonNull DevInfo rootDev, int dev_type)
    {
        List<UserInfo> groupDevs = new ArrayList<>();
        // Reuses buildGroupUserInfo, so the same group queries are sent, and then keeps only
        // entries whose group_type equals dev_type.
        List<UserInfo> tempList = buildGroupUserInfo(rootDev);

        if (tempList != null || tempList.size() > 0)
        {
            for (UserInfo gdev : tempList)
            {
                if (gdev.dev != null && gdev.dev.length > 0 && gdev.dev[0] != null
                        && gdev.dev[0].group_type == dev_type)
                {
                    groupDevs.add(gdev);
                }
            }
        }

        return groupDevs;
    }

    public static List<DevInfo> buildRmtCtrlDevInfo(@NonNull DevInfo rootDev)
    {
        LocalInfoStoreUtils storeUtils = LocalInfoStoreUtils.getInstance();
        List<DevInfo> groupDevs = new ArrayList<>();
        RFRmtCtrlInfo[] infos = getRmtCtrlInfos(rootDev);
        if (infos != null && infos.length > 0)
        {
            System.out.println("---dbg remoter length:" + infos.length);
            for (int i = 0; i < infos.length; i++)
            {
                // Remotes whose isValid fails are skipped, so the result can be shorter than the
                // remote array.
                if (!infos[i].isValid())
                {
                    continue;
                }
                // The display name is read from local storage under "rf_rmt_id_" plus the remote
                // id. If nothing is stored, it is empty.
                String remoteName = storeUtils.restoreString("rf_rmt_id_" + String.valueOf(infos[i].r_id), "");
                DevInfo groupDev = new DevInfo(rootDev);
                groupDev.sub_type = 152;
                groupDev.ext_type = 3;
                groupDev.nickname = remoteName;
                groupDev.handle = rootDev.handle;
                // The remote id doubles as the entry's sn, replacing the gateway serial copied
                // from rootDev.
                groupDev.sn = infos[i].r_id;
                groupDev.rmt_id = infos[i].r_id;
                groupDevs.add(groupDev);
            }

        }

        return groupDevs;
    }

    /**
     * Builds the same remote entries as buildRmtCtrlDevInfo, but wraps each one in a UserInfo that
     * also carries its sub_type and ext_type.
     */
    public static List<UserInfo> buildRmtCtrlUserInfo(@NonNull DevInfo rootDev)
    {
        LocalInfoStoreUtils storeUtils = LocalInfoStoreUtils.getInstance();
        List<UserInfo> groupDevs = new ArrayList<>();
        RFRmtCtrlInfo[] infos = getRmtCtrlInfos(rootDev);
        if (infos != null && infos.length > 0)
        {
            for (int i = 0; i < infos.length; i++)
            {
                if (!infos[i].isValid())
                {
                    continue;
                }
                String remoteName = storeUtils.restoreString("rf_rmt_id_" + String.valueOf(infos[i].r_id), "");
                DevInfo groupDev = new DevInfo(rootDev);
                groupDev.sub_type = 152;
                groupDev.ext_type = 3;
                groupDev.nickname = remoteName;
                groupDev.handle = rootDev.handle;
                groupDev.sn = infos[i].r_id;
                groupDev.rmt_id = infos[i].r_id;

                UserInfo tuser = new UserInfo();
                tuser.is_login = groupDev.is_login;
                tuser.last_err = groupDev.last_err;
                tuser.local_nickname = groupDev.nickname;
                tuser.username = String.valueOf(rootDev.sn);
                tuser.dev = new DevInfo[] { groupDev };
                tuser.local_devExtType = groupDev.ext_type;
                tuser.local_devtype = groupDev.sub_type;
                groupDevs.add(tuser);
            }
        }
        return groupDevs;
    }

    //针对rf设备做一次输出过滤
    public static void filterGwSlaves(@NonNull DevInfo dev, @NonNull ArrayList<Slave> slaves)
    {
        if (slaves.size() == 0)
        {
            return;
        }
        // Lights go in a separate list so they can be merged in place. The other slaves keep their
        // relative order and are appended after the lights at the end.
        LinkedList<Slave> lightSlaves = new LinkedList<>();
        ArrayList<Slave> otherSlaves = new ArrayList<>();
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        // If the light device type is not registered, the list is left exactly as passed in.
        if (wuDev != null)
        {
            for (Slave slave : slaves)
            {
                if (wuDev.isMyDev(slave.dev_type, slave.ext_type))
                {
                    // Every light is given an RFDevStatu and an RFLightState when missing, and is
                    // registered with RFLightUtils. Later steps can therefore rely on a state
                    // being present.
                    if (slave.rfdev == null)
                    {
                        slave.rfdev = new RFDevStatu();
                    }
                    if (slave.rfdev.dev_priv_data == null)
                    {
                        slave.rfdev.dev_priv_data = new RFLightState(0);
                    }
                    RFLightState lightState = (RFLightState) slave.rfdev.dev_priv_data;
                    RFLightUtils.getInstance().setRFLight(slave.sn, lightState);
                    lightSlaves.add(slave);
                }
                else
                {
                    otherSlaves.add(slave);
                }
            }


            //如果是灯就检查是不是预分组的灯
            for (int j = 0; j < lightSlaves.size(); j++)
            {
                Slave lightSlave= lightSlaves.get(j);
                RFLightState lightState = RFLightState.getRFLightStateBySlave(lightSlave);
                // Only an online light that is not already merged and has a big-light record
                // starts a merge. Lights after it in the list are then compared against that
                // record.
                if (lightState != null && !lightState.isAdvLight() && !lightSlave.isOffline())
                {
                    RFLampRmtCtrlInfo bigLightInfo = lightState.isBigLight();
                    if (bigLightInfo != null)
                    {
                        ArrayList<Long> advSns = new ArrayList<>();
                        ArrayList<Integer> advOids = new ArrayList<>();
                        advSns.add(lightSlave.sn);
                        advOids.add(lightSlave.handle);
                        int k = j + 1;
                        // 当前保留的（sn最小的）灯在列表中的位置
                        int headIndex = j;
                        while (k < lightSlaves.size())
                        {
                            Slave slaveTmp = lightSlaves.get(k);
                            RFLightState stateTmp = RFLightState.getRFLightStateBySlave(slaveTmp);
                            //是电灯，并且不是预分灯
                            if (stateTmp != null && !slaveTmp.isOffline())
                            {
                                RFLampRmtCtrlInfo tmpBigLightInfo = stateTmp.isBigLight();
                                //判断bigLightGroup信息, 拥有相同的bigLightGroup的，则是预分组里面的灯
                                if (tmpBigLightInfo != null && tmpBigLightInfo.equals(bigLightInfo))
                                {
                                    advSns.add(slaveTmp.sn);
                                    advOids.add(slaveTmp.handle);

                                    // The light with the smallest serial is kept at headIndex.
                                    // Example: serials 9, 4, 6 in the same group. At j=0, 4
                                    // replaces 9 and is removed from its old slot, then 6 is
                                    // removed. The list keeps only 4, and advSns is {9,4,6}.
                                    if (slaveTmp.sn < lightSlave.sn)
                                    {
                                        // The candidate at k takes the kept light's place at
                                        // headIndex and is then removed from position k.
                                        lightSlaves.set(headIndex, slaveTmp);
                                        //当前灯替换到保留位置
                                        lightSlaves.remove(k);
                                        // The kept light, its state and its record switch to the
                                        // candidate, so later comparisons and the final
                                        // bookkeeping use the new holder.
                                        lightSlave = slaveTmp;
                                        lightState = stateTmp;
                                        bigLightInfo = tmpBigLightInfo;
                                    }
                                    else
                                    {
                                        lightSlaves.remove(k);
                                    }
                                }
                                else
                                {
                                    //不一样的不处理
                                    k++;
                                }
                            }
                            else
                            {
                                k++;
                            }
                        }

                        //记录分灯信息
                        lightState.advanceGroup = bigLightInfo;
                        lightState.advanceSns = advSns;
                        lightState.advanceHandles = advOids;
                        lightState.gwHandle = dev.handle;
                    }
                }
            }


            // The caller's list is rewritten in place with merged lights first and the other
            // slaves after them.
            slaves.clear();
            slaves.addAll(lightSlaves);
            slaves.addAll(otherSlaves);
        }
    }


    /**
     * 获取某个组的第一个设备的信息
     *
     * @param gw_handle 　网关的handle
     * @param group_id　 组ｉｄ
     */
    public static Slave getFirstGroupSlave(int gw_handle, int group_id)
    {
        Slave subDev = null;
        // Looks up the gateway with the phone-user flag false. It returns null if the gateway, its
        // info or the group is missing.
        DevInfo rootDev = MyUtils.getDevByHandle(gw_handle, false);
        if (rootDev != null)
        {
            RFDevGwInfo info = getGwInfoFromDev(rootDev);
            if (info != null)
            {
                RFDevGroupInfo groupInfo = info.getGroupInfoById(group_id);
                if (groupInfo != null)
                {
                    subDev = RFGWGroupDev.getGroupFirstSlave(rootDev, groupInfo);
                }
            }
        }
        return subDev;
    }

    /**
     * 获得遥控器某个按键的第一个子设备，key为7时依次查找0~3号按键，
     * 优先返回在线的设备，否则返回找到的第一个设备
     */
    public static Slave getFirstRmtSlave(int gw_handle, int rmt_id, int key)
    {
        Slave subDev = null;
        Slave openDev = null;

        DevInfo rootDev = MyUtils.getDevByHandle(gw_handle, false);
        if (rootDev != null)
        {
            RFDevGwInfo info = getGwInfoFromDev(rootDev);
            if (info != null)
            {
                RFRmtCtrlInfo rmtInfo = info.getRmtCtrlInfoById(rmt_id);
                if (rmtInfo != null)
                {
                    // Key 7 tries keys 0 to 3 in order and returns the first online first-slave.
                    // Failing that, it returns the earliest non-null first-slave found. Example:
                    // key 0 offline, key 1 empty, key 2 online gives key 2's slave; if all are
                    // offline, key 0's is returned.
                    if (key == 7)
                    {
                        RFRmtCtrlKeyInfo keyInfo = rmtInfo.getKeyInfoById(0);
                        if (keyInfo != null)
                        {
                            // Key 0's slave becomes the fallback even when offline, because it is
                            // checked first.
                            openDev = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                            if (openDev != null)
                            {
                                if (!openDev.isOffline())
                                {
                                    subDev = openDev;
                                }
                            }
                        }
                        RFRmtCtrlKeyInfo keyInfo1 = rmtInfo.getKeyInfoById(1);
                        if (subDev == null && keyInfo1 != null)
                        {
                            Slave dev1 = RFLampRmtCtrlDev.getFirstSlave(keyInfo1);
                            if (dev1 != null)
                            {
                                if (!dev1.isOffline())
                                {
                                    subDev = dev1;
                                }
                                else if (openDev == null)
                                {
                                    openDev = dev1;
                                }
                            }
                        }

                        RFRmtCtrlKeyInfo keyInfo2 = rmtInfo.getKeyInfoById(2);
                        if (subDev == null && keyInfo2 != null)
                        {
                            Slave dev2 = RFLampRmtCtrlDev.getFirstSlave(keyInfo2);
                            if (dev2 != null)
                            {
                                if (!dev2.isOffline())
                                {
                                    subDev = dev2;
                                }
                                else if (openDev == null)
                                {
                                    openDev = dev2;
                                }
                            }
                        }
                        RFRmtCtrlKeyInfo keyInfo3 = rmtInfo.getKeyInfoById(3);
                        if (subDev == null && keyInfo3 != null)
                        {
                            Slave dev3 = RFLampRmtCtrlDev.getFirstSlave(keyInfo3);
                            if (dev3 != null)
                            {
                                if (!dev3.isOffline())
                                {
                                    subDev = dev3;
                                }
                                else if (openDev == null)
                                {
                                    openDev = dev3;
                                }
                            }
                        }

                        if (subDev == null && openDev != null)
                        {
                            subDev = openDev;
                        }
                    }
                    else
                    {
                        RFRmtCtrlKeyInfo keyInfo = rmtInfo.getKeyInfoById(key);
                        if (keyInfo != null)
                        {
                            // Any other key returns that key's first slave whether it is online or
                            // not.
                            subDev = RFLampRmtCtrlDev.getFirstSlave(keyInfo);
                        }
                    }
                }
            }
        }

        return subDev;
    }


    /**
     * 获取网关设备Info
     */
    public static RFDevGwInfo getGwInfoFromDev(DevInfo rootdev)
    {
        // The cast rests on sub_type and com_udp_info alone; a null device_info yields null.
        if (rootdev == null || rootdev.sub_type != Slave.IJ_RFGW || rootdev.com_udp_info == null)
        {
            return null;
        }
        RFDevGwInfo rfDevGwInfo = (RFDevGwInfo) rootdev.com_udp_info.device_info;

        return rfDevGwInfo;
    }


    public static boolean isRFGwDevinfo(DevInfo dev)
    {
        // Checks the actual object type, not sub_type, so it accepts any DevInfo carrying gateway
        // info.
        if (dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null && dev.com_udp_info.device_info instanceof RFDevGwInfo)
        {
            return true;
        }
        return false;
    }

    public static ArrayList<RFDevGroupInfo> getRFGroupInfos(@NonNull DevInfo rootdev, int group_type)
    {
        // Never returns null: a gateway without info or groups yields an empty list. The entries
        // are the gateway's own group objects, not copies.
        ArrayList<RFDevGroupInfo> groupInfos = new ArrayList<>();
        if (rootdev.com_udp_info == null || rootdev.com_udp_info.device_info == null)
        {
            return groupInfos;
        }
        if (rootdev.com_udp_info.device_info instanceof RFDevGwInfo)
        {
            RFDevGwInfo info = (RFDevGwInfo) rootdev.com_udp_info.device_info;
            if (info.groupInfos != null)
            {
                for (RFDevGroupInfo groupInfo : info.groupInfos)
                {
                    if (groupInfo.group_type == group_type)
                    {
                        groupInfos.add(groupInfo);
                    }
                }
            }
        }
        return groupInfos;
    }

    public static RFDevGroupInfo[] getRFGroupInfos(@NonNull DevInfo rootdev)
    {
        if (rootdev.com_udp_info == null || rootdev.com_udp_info.device_info == null)
        {
            return null;
        }

        if (rootdev.com_udp_info.device_info instanceof RFDevGwInfo)
        {
            RFDevGwInfo rfGwDevInfo = (RFDevGwInfo) rootdev.com_udp_info.device_info;
            // Returns the gateway's own array, so changes to its elements are seen by every
            // caller.
            return rfGwDevInfo.groupInfos;

        }
        return null;
    }

    public static RFRmtCtrlInfo[] getRmtCtrlInfos(@NonNull DevInfo rootdev)
    {
        if (rootdev.com_udp_info == null || rootdev.com_udp_info.device_info == null)
        {
            return null;
        }

        if (rootdev.com_udp_info.device_info instanceof RFDevGwInfo)
        {
            RFDevGwInfo rfGwDevInfo = (RFDevGwInfo) rootdev.com_udp_info.device_info;
            return rfGwDevInfo.rmtCtrlInfos;

        }
        return null;
    }

    public static RFDevGwInfo getRFGwInfo(DevInfo devInfo)
    {
        if (isRFGwDevinfo(devInfo))
        {
            return (RFDevGwInfo) devInfo.com_udp_info.device_info;
        }
        return null;
    }

    public static RFDevGroupInfo getRFGroupInfo(@NonNull DevInfo devInfo)
    {
        // Meant for group entries built by buildGroupUserInfo. These share the gateway's
        // com_udp_info, so the group array is found and matched on the entry's group_id.
        RFDevGroupInfo[] groupInfos = getRFGroupInfos(devInfo);
        if (groupInfos != null && groupInfos.length > 0)
        {
            for (RFDevGroupInfo groupInfo : groupInfos)
            {
                if (devInfo.group_id == groupInfo.group_id)
                {
                    return groupInfo;
                }
            }
        }
        return null;
    }

    public static RFDevGroupInfo getRFGroupInfoByDev(@NonNull DevInfo gwDev, byte group_id)
    {
        RFDevGroupInfo[] groupInfos = RFDevGwInfo.getRFGroupInfos(gwDev);
        if (groupInfos != null && groupInfos.length > 0)
        {
            for (RFDevGroupInfo groupInfo : groupInfos)
            {
                if (group_id == groupInfo.group_id)
                {
                    return groupInfo;
                }
            }
        }
        return null;
    }

    /**
     * 根据分组id获取分组信息
     */
    public static RFDevGroupInfo getGroupInfoById(@NonNull DevInfo userInfo, byte id)
    {
        if (userInfo == null)
        {
            return null;
        }

        RFDevGroupInfo[] groupInfos = RFDevGwInfo.getRFGroupInfos(userInfo);
        if (groupInfos == null)
        {
            return null;
        }

        for (RFDevGroupInfo groupInfo : groupInfos)
        {
            if (groupInfo.group_id == id)
            {
                return groupInfo;
            }
        }
        return null;
    }

    public static void replaceRfLightInfo(Slave realDev, Slave newSlave)
    {
        // Copies merge data only when realDev is a merged light and newSlave has a light state;
        // otherwise it does nothing.
        RFLightState realLightState = RFLightState.getRFLightStateBySlave(realDev);

        if (realLightState != null && realLightState.isAdvLight())
        {
            RFLightState slaveLightState = RFLightState.getRFLightStateBySlave(newSlave);
            if (slaveLightState != null)
            {
                slaveLightState.setAdvance(realLightState);
            }

        }
    }

    // 只输出列表中第一个灯的信息
    public static String printLight(List<Slave> slaves)
    {
        // Only the first light is described. An empty list returns the initial "list is null"
        // text.
        String msg = "list is null";
        Iterator<Slave> iterator = slaves.iterator();
        if (iterator.hasNext())
        {
            Slave slave = iterator.next();
            RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
            if (lightState == null)
            {
                msg = "sn[" + slave.sn + "] light status is null";
            }
            else if (lightState.isAdvLight())
            {
                // For a merged light, this prints the serials and handles recorded by
                // filterGwSlaves.
                msg = "sn[" + slave.sn + "], yufenzu sns=" + lightState.advanceSns.toString() + ", " + lightState.advanceHandles;
            }
            else
            {
                msg = "sn[" + slave.sn + "] normal light";
            }

        }
        return msg;
    }


    /**
     * The byte group_id is widened and compared with the int id. A byte stays within -128 to 127.
     */
    public RFDevGroupInfo getGroupInfoById(int group_id)
    {
        if (groupInfos == null)
        {
            return null;
        }
        for (RFDevGroupInfo info : groupInfos)
        {
            if (info.group_id == group_id)
            {
                return info;
            }
        }
        return null;
    }

    public RFRmtCtrlInfo getRmtCtrlInfoById(int r_id)
    {
        if (rmtCtrlInfos == null)
        {
            return null;
        }
        for (RFRmtCtrlInfo info : rmtCtrlInfos)
        {
            if (info.r_id == r_id)
            {
                return info;
            }
        }
        return null;
    }

    public String toUpgradeDebugString(){
        StringBuffer buf = new StringBuffer();
        buf.append("isUpgrading=").append(is_upgrade).append("\n");
        // Prints each upgrade_status entry with its index, or a single note when the array is null
        // or empty.
        if (upgrade_status == null ||upgrade_status.length ==0){
            buf.append("upgrade_status is null");
        }else{
            buf.append("upgrade_status array elem:\n");
            for (int i=0;i<upgrade_status.length;i++){
                buf.append("idx=").append(i).append(",val=").append(upgrade_status[i]).append("\n");
            }
        }
        return buf.toString();
    }
}
