/*
 * Holds one lock history entry: an event type code, a value byte, an integer timestamp and a
 * creator id. Entries sort newest first by timestamp, and two entries are equal when those four
 * fields match, so duplicates collapse in hash sets. The is_valid flag stays in memory and in
 * toString, but fastjson leaves it out of JSON, and equals and hashCode ignore it.
 */
package com.ixnezo.clib;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HtlHistory implements Serializable, Comparable<HtlHistory> {
    
    /**
     * Event type codes stored in info_type.
     */
    public final static byte HTLLOCK_HISTORY_TYPE_LOCKONOFF = (byte) 0x01; // 通过app开锁、关锁
    public final static byte HTLLOCK_HISTORY_TYPE_LOWAC = (byte) 0x02; // 电池电量低
    public final static byte HTLLOCK_HISTORY_TYPE_FORCELOCK = (byte) 0x03; // 强制上锁
    public final static byte HTLLOCK_HISTORY_TYPE_DOORISOPEN = (byte) 0x04; // 门没关上
    public final static byte HTLLOCK_HISTORY_TYPE_ERRORINPUT = (byte)0x05; // 错误次数多
    public final static byte HTLLOCK_HISTORY_TYPE_HIJACK = (byte)0x06; // 胁迫开锁
    public final static byte HTLLOCK_HISTORY_TYPE_MANDLE = (byte)0x07; //被强行撬锁
    
    private static final long serialVersionUID = 1L;
    
    @JSONField(serialize = false)
    public boolean is_valid; //标记该条数据是否有效
    public byte value;
    public byte info_type;
    public int time_stamp;
    public short create_id;
    
    @Override
    public int compareTo(HtlHistory another) {
        // A larger timestamp returns -1, so a sort puts the latest event first: timestamps 200 and
        // 100 sort as 200, 100. Comparing the values, rather than subtracting them, avoids int
        // overflow when two timestamps are far apart.
        return time_stamp > another.time_stamp ? -1 : (time_stamp == another.time_stamp ? 0 : 1);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HtlHistory other = (HtlHistory) obj;
        if (create_id != other.create_id)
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
        int prime = 31;
        int result = 1;
        result = prime * result + create_id;
        result = prime * result + info_type;
        result = prime * result + time_stamp;
        result = prime * result + value;
        return result;
    }
    
    @Override
    public String toString() {
        return "HtlHistory [is_valid=" + is_valid + ", value=" + value + ", info_type=" + info_type
                + ", time_stamp=" + time_stamp + ", create_id=" + create_id + "]";
    }

}
