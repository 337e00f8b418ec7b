/*
 * Holds one history or alarm record of a door device: a major type, an extra type and value, a
 * boolean state and a time stamp. getHistoryDesc turns a record into localized text. compareTo
 * sorts records newest first. equals and hashCode both use the same five fields and leave out
 * is_valid.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {
    /**
     * These HISORY_TYPE_ values are what info_type holds and what getHistoryDesc switches on.
     */
    public static final byte HISORY_TYPE_ONOFF = 0;
    public static final byte HISORY_TYPE_DISTORY_DOOR = 1;
    public static final byte HISORY_TYPE_DISTORY_LOCK = 2;
    public static final byte HISORY_TYPE_LOW_POWER = 0x03;
    public static final byte HISORY_TYPE_LOCK = 0x04;

    public static final byte TYPE_POWER_LOW = 0x01;            // 电量低
    public static final byte TYPE_POWER_EMPTY = 0x02;        // 电量空

    public static final byte TYPE_CTRL_LOCK_APP = 0x01;    // 手机app 上锁
    public static final byte TYPE_CTRL_LOCK_REMOTE = 0x02;   // 遥控器上锁
    public static final byte TYPE_CTRL_LOCK_PHYSICAL = 0x03; //钥匙上锁
    public static final byte TYPE_CTRL_LOCK_WIFI = 0x04;        //wifi上锁
    public static final byte TYPE_CTRL_LOCK_SYSTEM = 0x05;        //系统上锁

    public byte info_type;      ///< 大类别 如开关 震动，电量低 标签鼓掌 等
    public byte ex_type;            ///< 附加类型 如当 上锁时 表示是哪种锁锁
    public byte ex_value;           ///< 附加类型的值 
    public boolean value;
    public int time_stamp;
    public boolean is_valid;

    /**
     * When isAlarm is true, returns the generic alarm text and never reads hi. Otherwise only
     * on/off, door vibration and low power have text. HISORY_TYPE_DISTORY_LOCK, HISORY_TYPE_LOCK
     * and any other info_type return null, so callers must handle null.
     */
    public static String getHistoryDesc(Context context, RFDoorHistoryInfo hi, boolean isAlarm) {
        String desc = null;

        if (isAlarm) {
            desc = context.getString(R.string.rf_alarm_info_body);
        } else {
            switch (hi.info_type) {
                case HISORY_TYPE_ONOFF:
                    if (hi.value)
                        desc = context.getString(R.string.guard_desp_on);
                    else
                        desc = context.getString(R.string.guard_desp_off);
                    break;
                case HISORY_TYPE_DISTORY_DOOR:
                    desc = context.getString(R.string.guard_desp_nonnormal_vibrate2);
                    break;
                case HISORY_TYPE_LOW_POWER:
                    desc = context.getString(R.string.guard_comm_desp_low_battery);
                    break;
            }
        }
        return desc;
    }

    @Override
    public int compareTo(RFDoorHistoryInfo another) {

        // Orders by descending time_stamp; for example, 200 versus 100 gives -1, so 200 sorts
        // first. Equal stamps give 0 even when other fields differ and equals returns false.
        if (time_stamp > another.time_stamp)
            return -1;
        else if (time_stamp == another.time_stamp)
            return 0;

        return 1;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Requires the exact same class, so a subclass instance is never equal to this one.
        if (getClass() != o.getClass())
            return false;
        RFDoorHistoryInfo other = (RFDoorHistoryInfo) o;
        if (ex_type != other.ex_type)
            return false;
        if (ex_value != other.ex_value)
            return false;
        if (info_type != other.info_type)
            return false;
        if (time_stamp != other.time_stamp)
            return false;
        if (value != other.value)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares. 1231 and 1237 are the values
        // Boolean.hashCode uses for true and false.
        final int prime = 31;
        int result = 1;
        result = prime * result + ex_type;
        result = prime * result + ex_value;
        result = prime * result + info_type;
        result = prime * result + time_stamp;
        result = prime * result + (value ? 1231 : 1237);
        return result;
    }

    @Override
    public String toString() {
        return "RFDoorHistoryInfo [value=" + value + ", info_type=" + info_type + ", time_stamp=" + time_stamp
                + ", ex_type=" + ex_type + ", ex_value=" + ex_value + "]";
    }


}
