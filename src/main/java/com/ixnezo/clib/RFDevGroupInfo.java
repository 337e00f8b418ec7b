/*
 * Describes one light group on an RF gateway: its id, type, member count and member serial
 * numbers. Each build method copies the group and then rewrites only the copy's member list
 * against a gateway DevInfo. buildDisplayGroupInfo drops members the gateway no longer reports,
 * and buildRealGroupInfo expands merged lights into the serials they stand for. A first serial of
 * zero marks a member list that is not yet filled in.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class RFDevGroupInfo
{
    public final static int SF_MAX_GROUP_NUM = 31;

    public final static int RF_GPT_KNOWN = 0; /*!< 未知类型 */
    public final static int RF_GPT_LAMP = 1; /*!< 灯 */

    public final static int RF_GPT_DOOR = 2; /*!< 门磁 */

    public final static int RF_GPT_MAGNET = 3; /*!< 磁铁 */

    public final static int RF_GPT_DHX_SWITCH = 4;/*!< 带灯开关 */

    public byte group_id;
    public byte group_type;
    public byte dev_cnt;
    public boolean query_dev;

    public byte reserved;
    public String name;
    public long[] dev_sn;

    public RFDevGroupInfo()
    {

    }

    /**
     * Shallow copy: dev_sn is shared with rhs. The build methods therefore assign a new array to
     * the copy instead of writing into the shared one, which leaves this group's own list
     * untouched.
     */
    public RFDevGroupInfo(RFDevGroupInfo rhs)
    {
        group_id = rhs.group_id;
        group_type = rhs.group_type;
        dev_cnt = rhs.dev_cnt;
        query_dev = rhs.query_dev;
        reserved = rhs.reserved;
        name = rhs.name;
        dev_sn = rhs.dev_sn;
    }

    /**
     * 剔除分组成员列表中网关已不存在的子设备，<br/>
     * 保证列表中的设备确实存在于网关。
     *
     * @param dev 网关类型设备对象
     * @return 修正后的分组对象
     */
    public RFDevGroupInfo buildDisplayGroupInfo(@NonNull DevInfo dev)
    {
        RFDevGroupInfo newGropInfo = new RFDevGroupInfo(this);

        // A leading zero serial means the list is not filled yet, so the copy is returned
        // unfiltered. Example: {5,7,9} with only 5 and 9 known to the gateway becomes {5,9} with
        // dev_cnt 2; if none are known, dev_sn becomes null and dev_cnt 0.
        if (newGropInfo.dev_sn != null && newGropInfo.dev_sn.length != 0 && newGropInfo.dev_sn[0] != 0)
        {
            List<Long> filterSn = new ArrayList<>();
            for (long sn : newGropInfo.dev_sn)
            {
                if (dev.findObjBySn(sn) != null)
                {
                    filterSn.add(sn);
                }
            }

            if (filterSn.size() > 0)
            {
                long[] array = new long[filterSn.size()];
                for (int i = 0; i < filterSn.size(); i++)
                {
                    array[i] = filterSn.get(i);
                }

                newGropInfo.dev_cnt = (byte) filterSn.size();
                newGropInfo.dev_sn = array;
            }
            else
            {
                newGropInfo.dev_cnt = 0;
                newGropInfo.dev_sn = null;
            }
        }

        return newGropInfo;
    }

    /**
     * 将分组中带有预分组灯替换成原始成员设备。
     * @param gwDev 网关设备
     * @return 预分组灯还原成原始灯的新分组对象
     */
    public RFDevGroupInfo buildRealGroupInfo(@NonNull DevInfo gwDev)
    {
        RFDevGroupInfo newGropInfo = new RFDevGroupInfo(this);

        if (newGropInfo.dev_sn != null && newGropInfo.dev_sn.length != 0)
        {
            List<Long> snList = new ArrayList<>();
            for (long sn : newGropInfo.dev_sn)
            {
                // Unknown serials are dropped, and a merged light adds all its advanceSns in place
                // of its own serial. Example: {5,7}, where 5 merges {5,6,8}, gives {5,6,8,7} with
                // dev_cnt 4.
                Slave slave = (Slave) gwDev.findObjBySn(sn);
                if (slave != null)
                {
                    RFLightState lightState = RFLightState.getRFLightStateBySlave(slave);
                    if (lightState != null && lightState.isAdvLight())
                    {
                        // 是预分组灯
                        snList.addAll(lightState.advanceSns);
                    }
                    else
                    {
                        snList.add(sn);
                    }
                }
            }

            // Unlike buildDisplayGroupInfo, an empty result leaves the copied list and count as
            // they were.
            if (snList.size() > 0)
            {
                long[] array = new long[snList.size()];
                for (int i = 0; i < snList.size(); i++)
                {
                    array[i] = snList.get(i);
                }

                newGropInfo.dev_cnt = (byte) snList.size();
                newGropInfo.dev_sn = array;
            }
        }

        return newGropInfo;
    }

    public boolean isEmptyGroup()
    {
        return dev_sn == null || dev_sn.length == 0 || dev_cnt == 0;
    }

    /**
     * True for a non-empty group whose member list starts with a zero serial, the same marker the
     * display filter skips.
     */
    public boolean isLogining()
    {
        return !isEmptyGroup() && dev_sn[0] == 0;
    }

    /**
     * 检查分组是否需要查询
     */
    public boolean needToQuery()
    {
        // Always true when query_dev is false. Otherwise a list whose first serial is zero needs a
        // query, and with no list at all a nonzero dev_cnt does: members are counted but not
        // listed.
        boolean need = true;

        if (query_dev)
        {
            if (dev_sn != null && dev_sn.length > 0)
            {
                need = dev_sn[0] == 0;
            }
            else
            {
                need = dev_cnt != 0;
            }
        }

        return need;
    }
}
