/*
 * Records which reminder channels are on for one notice type: message, general, phone and a
 * trouble-free flag. Instances order by type and are equal only when the type and all four flags
 * match, and hashCode is built from the same five fields.
 */
package com.ixnezo.clib;

public class HtlNoticeStat implements Comparable<HtlNoticeStat> {
	public final static byte HTLLOCK_INFO_NOTICE_TYPE_APP = 0x01;

	/**
	 * These reuse the history names from HtlHistory, but each value here is one higher, so compare
	 * type only against this class's constants.
	 */
	public final static byte HTLLOCK_HISTORY_TYPE_LOCKONOFF = (byte) 0x02; // 通过app开锁、关锁
	public final static byte HTLLOCK_HISTORY_TYPE_LOWAC = (byte) 0x03; // 电池电量低
	public final static byte HTLLOCK_HISTORY_TYPE_FORCELOCK = (byte) 0x04; // 强制上锁
	public final static byte HTLLOCK_HISTORY_TYPE_DOORISOPEN = (byte) 0x05; // 门没关上
	public final static byte HTLLOCK_HISTORY_TYPE_ERRORINPUT = 0x06; // 错误
	public final static byte HTLLOCK_HISTORY_TYPE_HIJACK = (byte) 0x07; // 胁迫开锁
	public final static byte HTLLOCK_HISTORY_TYPE_MANDLE = (byte) 0x08; // 被强行撬锁

	public boolean support_msg_remind;
	public boolean support_remind;
	public boolean support_tel_remind;
	public boolean support_trouble_free;
	public byte type;

	@Override
    public int compareTo(HtlNoticeStat another) {
        // Byte difference, so types sort ascending: 0x02 against 0x05 gives -3. Both bytes widen
        // to int first, so the subtraction cannot overflow.
        return type - another.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HtlNoticeStat other = (HtlNoticeStat) obj;
        if (support_msg_remind != other.support_msg_remind)
            return false;
        if (support_remind != other.support_remind)
            return false;
        if (support_tel_remind != other.support_tel_remind)
            return false;
        if (support_trouble_free != other.support_trouble_free)
            return false;
        if (type != other.type)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (support_msg_remind ? 1231 : 1237);
        result = prime * result + (support_remind ? 1231 : 1237);
        result = prime * result + (support_tel_remind ? 1231 : 1237);
        result = prime * result + (support_trouble_free ? 1231 : 1237);
        result = prime * result + type;
        return result;
    }
	
	
}
