/*
 * Holds the on/off state of a multi-way switch as a bit mask, with bit i for way i. The control
 * methods first rewrite the local mask, then send it as one byte through CLib.ClRFDevComCtrl to
 * one or more device handles. Renaming goes straight to CLib.ClRfMlRename.
 */
package com.ixnezo.clib;

public class RFSwitchStat {
    /**
     * Used only as the bit mask in sendCtrlCmd; -2 is all ones except bit 0.
     */
    public static final int ret = -2;

    public static final int SF_SWITCH_PATH1 = 0; // 总路
    public static final int SF_SWITCH_PATH2 = 1; // 支路1
    public static final int SF_SWITCH_PATH3 = 2; // 支路2

    public byte group_num;                    // 开关的路数，单路电荣器为1
    public int on_off_stat;                    // 每路开关的状态，第0位为第1路，第1位为第2路，其它以此类推
    public RFSwitchName[] keys;                // 各路开关的名称
    public boolean support_name_set;        // 是否支持名字设定
    public boolean support_time;            // 是否支持定时

    /**
     * Indexes at or above group_num read as off. For example, on_off_stat 0b101 with index 2 gives
     * true.
     */
    public boolean getSwitchStat(int index) {
        if (index < group_num) {
            return (on_off_stat >> index & 0x1) == 1;
        }

        return false;
    }

    public boolean isSingleSwitch() {
        return group_num <= 1;
    }

    public int sendAllCtrlCmd(boolean isOn, int... dev_handle) {
        // -1 sets every bit to on; stored into the int field, it sign-extends to -1.
        byte ctrl = (byte) (isOn ? (-1) : 0);
        on_off_stat = ctrl;
        if (dev_handle != null && dev_handle.length == 1)
            return CLib.ClRFDevComCtrl(dev_handle[0], (byte) 0, (byte) 0, (byte) 0, ctrl);

        for (int dh : dev_handle) {
            CLib.ClRFDevComCtrl(dh, (byte) 0, (byte) 0, (byte) 0, ctrl);
        }

        return 0;
    }

    /**
     * A null or empty name returns -1 without calling CLib.
     */
    public int sendCtrlRename(int idx, byte name_tp, String name) {
        if (name != null && name.length() > 0) {
            return CLib.ClRfMlRename(idx, name_tp, name);
        }

        return -1;
    }

    /**
     * Clearing bit idx builds a mask with only that bit zero. For idx=1, 0x7FFFFFFF>>30 = 1 and
     * -2<<1 = ...11111100, and their OR is ...11111101. The byte cast keeps only ways 0 to 7.
     */
    public int sendCtrlCmd(int idx, boolean isOn, int... dev_handle) {
        byte ctrl = 0;
        if (isOn)
            ctrl = (byte) (on_off_stat | 1 << idx);
        else
            ctrl = (byte) (on_off_stat & ((0x7FFFFFFF >> 31 - idx) | (ret << idx)));

        on_off_stat = ctrl;
        if (dev_handle != null && dev_handle.length == 1)
            return CLib.ClRFDevComCtrl(dev_handle[0], (byte) 0, (byte) 0, (byte) 0, ctrl);

        for (int dh : dev_handle) {
            CLib.ClRFDevComCtrl(dh, (byte) 0, (byte) 0, (byte) 0, ctrl);
        }

        return 0;
    }

    @Override
    public boolean equals(Object dd) {
        // Compares only on_off_stat, not group_num or the key names.
        return !(dd == null || !(dd instanceof RFSwitchStat))
                && (this == dd || (on_off_stat == ((RFSwitchStat) dd).on_off_stat));
    }

}
