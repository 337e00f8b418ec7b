/*
 * Holds one RF device history record (the raw type, value, ex_type and ex_value bytes, plus the
 * index, timestamp and valid fields from CommDevHisItem) and turns it into a localized description
 * string. getHistoryDesc branches on slave_type first: detected devices get one fixed string, CH2O
 * devices go to getCh2oHistoryDesc, and all others switch on item.type. How value, ex_type and
 * ex_value are read depends on both codes. Type codes are reused across device families, so the
 * same type byte can mean different things for different slave types.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.Locale;

public class RfCommHistoryItem extends CommDevHisItem {
	private static final long serialVersionUID = 1L;
	/**
	 * DEVICE_TYPE_* values are compared with the slave_type argument of getHistoryDesc to choose
	 * how a record is decoded.
	 */
	public static final int DEVICE_TYPE_MAGNET_DOORLOCK = 1;
	public static final int DEVICE_TYPE_SECURITY = 2;
	public static final int DEVICE_TYPE_DETECTED = 3;
	public static final int DEVICE_TYPE_CH2O = 4;
	public static final byte TYPE_DOOR_ONOFF = 0; 
	public static final byte TYPE_FORCE_DOOR = 1;
	public static final byte TYPE_FORCE_LOCK = 2;
	public static final byte TYPE_LOW_POWER=3;
	public static final byte TYPE_LOCK_ONOFF=4;
	/**
	 * TYPE_HTL_LOCK_ONOFF and TYPE_YT_INBREAK share 5, and 6, 7 and 8 are also each used twice, so
	 * a switch can name only one constant per value; the slave_type chosen before the switch
	 * decides which meaning applies.
	 */
	public static final byte TYPE_HTL_LOCK_ONOFF=5;
	public static final byte TYPE_YT_INBREAK = 5;	// 设防撬门报警
	public static final byte TYPE_YT_DOORBELL = 6;	// 门铃
	public static final byte TYPE_PWD_ERROR = 7;
	public static final byte TYPE_HIJACK = 8;
	public static final byte TYPE_MECHANICAL = 9;
	public static final byte TYPE_FINGER_ERROR = 0xa;
	public static final byte TYPE_DOOR_UNLOCK = 6;	// 门锁未关
	public static final byte TYPE_CARD_ERROR=11;
	public static final byte TYPE_CH2O_EXCEED=7;	// 甲醛超标
	public static final byte TYPE_CH2O_SAFE=8;		// 甲醛正常
	public static final byte TYPE_CH2O_AVG_DENSITY=16;// 甲醛平均浓度
	
	
	public static final byte EX_TYPE_POWER_LOW=1;
	public static final byte EX_TYPE_POWER_EMPTY=2;
	public static final byte EX_TYPE_LOCK_APP=1;
	public static final byte EX_TYPE_LOCK_REMOTER=2;
	public static final byte EX_TYPE_LOCK_MANUAL=3;		// 手动
	public static final byte EX_TYPE_LOCK_WIFI=4;
	public static final byte EX_TYPE_LOCK_SYSTEM = 5;
	public static final byte VALUE_FALSE=0;
	public static final byte VALUE_TRUE=1;
	public static final byte VALUE_YT_CARD_ERROR = 10;
	public static final byte VALUE_YT_PWD_ERROR = 14;
	public static final byte VALUE_YT_FINGER_ERROR = 17;
	/**
	 * Raw record bytes; the meaning of value, ex_type and ex_value depends on type and on the
	 * device's slave type.
	 */
	public byte type;
	public byte value;
	public byte ex_type;
	public byte ex_value;
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RfCommHistoryItem other = (RfCommHistoryItem) obj;
		if (index != other.index)
			return false;
		if (timestamp != other.timestamp)
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, which keeps equal records at equal hash codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		result = prime * result + timestamp;
		result = prime * result + type;
		return result;
	}
	@Override
	public String toString() {
		return "RfCommHistoryItem [index=" + index + ", type=" + type + ", value=" + value + ", ex_type=" + ex_type
				+ ", ex_value=" + ex_value + ", timestamp=" + timestamp + ", valid=" + valid + "]";
	}
	/**
	 * Returns only the subtitle string, chosen by type: safe, low or normal power, over-limit
	 * density, or a generic alarm for any other code.
	 */
	private static String getCh2oHistoryDesc(Context context, RfCommHistoryItem item) {
		String title = context.getString(R.string.guard_title_alarm);
		String subTtl;
		switch (item.type){
			case (byte) TYPE_CH2O_SAFE:
				subTtl = context.getString(R.string.hcho_history_desc_normal);
				break;
			case (byte) TYPE_LOW_POWER:
				// Only value 1 means low power; any other value gives the normal-power text.
				subTtl = item.value == 1 ? context.getString(R.string.guard_desp_low_power) : context.getString(R.string.guard_desp_normal_power);
				break;
			case (byte) TYPE_CH2O_EXCEED:
				// Value is the low byte and ex_value the high byte, each masked so a negative byte
				// does not sign-extend; value 0x2C with ex_value 0x01 gives 0x012C = 300.
				int density = (item.value & 0xff) | (item.ex_value << 8 & 0xff00);
				String form = context.getString(R.string.hcho_history_desc_alrm);
				subTtl = String.format(Locale.getDefault(), form, RFCh2oStat.getDensityMgPerStere(density));
				break;
			default:{
				subTtl = context.getString(R.string.guard_desp_alarm);
			}
		}
		return subTtl;
	}

	/**
	 * Returns null for a null item; for other device types it may return an empty string when no
	 * branch appends anything, for example TYPE_FORCE_LOCK or a value other than 0 or 1.
	 */
	public static final String getHistoryDesc(Context context, RfCommHistoryItem item, byte slave_type) {
		String s = null;
		if (item == null) {
			return null;
		}
		// Detected and CH2O devices return before the type switch, so for them the type codes 7
		// and 8 are never read as password or hijack alarms.
		if (slave_type == DEVICE_TYPE_DETECTED){
			s=context.getString(R.string.rf_alarm_info_body);
			return s;
		}
		if(slave_type == DEVICE_TYPE_CH2O){
			return getCh2oHistoryDesc(context, item);
		}
		StringBuilder sb = new StringBuilder();
		switch (item.type)
		{
		// Magnet door locks report opened or closed and security devices report alarm or safe; any
		// value other than 0 or 1 appends nothing.
		case TYPE_DOOR_ONOFF:
			if (slave_type == DEVICE_TYPE_MAGNET_DOORLOCK){
				if (item.value == VALUE_TRUE){
					sb.append(context.getString(R.string.guard_desp_on));
				}
				else if (item.value == VALUE_FALSE){
					sb.append(context.getString(R.string.guard_desp_off));
				}
			}
			else if (slave_type == DEVICE_TYPE_SECURITY){
				if (item.value == VALUE_TRUE){
					sb.append(context.getString(R.string.guard_desp_alarm));
				}
				else if (item.value == VALUE_FALSE){
					sb.append(context.getString(R.string.guard_desp_safe));
				}
			}
			break;			
		case TYPE_FORCE_DOOR:
			if (slave_type == DEVICE_TYPE_MAGNET_DOORLOCK){
				sb.append(context.getString(R.string.guard_desp_nonnormal_vibrate2));
			}
			else if (slave_type == DEVICE_TYPE_SECURITY){
				if (item.value == VALUE_TRUE){
					sb.append(context.getString(R.string.guard_desp_pause));
				}
				else if (item.value == VALUE_FALSE){
					sb.append(context.getString(R.string.guard_desp_pause_canel));
				}
			}
			break;
		case TYPE_FORCE_LOCK:
			break;
		case TYPE_DOOR_UNLOCK:
			sb.append(context.getString(R.string.not_lock_alarm));
			break;
		// Security devices read value, and anything other than 1 counts as normal power; other
		// devices read ex_type and pass ex_value as the format argument, with a generic text for
		// unknown ex_type.
		case TYPE_LOW_POWER:
			if (slave_type == DEVICE_TYPE_SECURITY){
				if (item.value == VALUE_TRUE){
					sb.append(context.getString(R.string.guard_desp_low_power));
				}
				else{
					sb.append(context.getString(R.string.guard_desp_normal_power));
				}
				
			}
			else{
				if (item.ex_type == EX_TYPE_POWER_LOW){
					sb.append(String.format(context.getString(R.string.guard_desp_lower_battery), item.ex_value));
				}
				else if (item.ex_type == EX_TYPE_POWER_EMPTY){
					sb.append(String.format(context.getString(R.string.guard_desp_low_battery), item.ex_value));
				}
				else
					sb.append(context.getString(R.string.guard_comm_desp_low_battery));
			}
			break;
		// For magnet locks a source prefix is chosen from ex_type, and nothing is prefixed for an
		// unknown ex_type. The remote prefix is followed by the ex_value number and a space, then
		// value 1 appends open and any other value appends close.
		case TYPE_LOCK_ONOFF:
			if (slave_type == DEVICE_TYPE_MAGNET_DOORLOCK){
				if (item.ex_type == EX_TYPE_LOCK_APP){
					sb.append(context.getString(R.string.guard_desp_app));
				}
				else if (item.ex_type == EX_TYPE_LOCK_REMOTER){
					sb.append(context.getString(R.string.guard_desp_remote) + item.ex_value).append(" ");
				}				
				else if (item.ex_type == EX_TYPE_LOCK_MANUAL){
					sb.append(context.getString(R.string.guard_desp_physical));
				}
				else if (item.ex_type == EX_TYPE_LOCK_SYSTEM){
					sb.append(context.getString(R.string.guard_desp_system));
				}
				else if (item.ex_type == EX_TYPE_LOCK_WIFI){
					sb.append(context.getString(R.string.guard_desp_wifi));
				}

				if (item.value == VALUE_TRUE){
					sb.append(context.getString(R.string.guard_desp_lock_open));
				}
				else{
					sb.append(context.getString(R.string.guard_desp_lock_close));
				}
			}
			else if (slave_type == DEVICE_TYPE_SECURITY){
				sb.append(context.getString(R.string.slave_rf_alarminfo_alarm));
			}
			else{
				sb.append(context.getString(R.string.rf_alarminfo_unknow));
			}
			break;
		case TYPE_HTL_LOCK_ONOFF:
			// Packs value as the high byte and ex_value as the low byte; value 0x01 with ex_value
			// 0x02 gives 0x0102 = 258.
			String tmpStr = HtlHelper.getLockDesc(context, (short) (item.value << 8 & 0xff00 | item.ex_value & 0xff));
			// Removes each occurrence of a fixed literal from the helper text before a space and
			// the gatelock_open string are appended.
			tmpStr =  tmpStr.replace("开锁", "");
			sb.append(tmpStr).append(" ").append(context.getString(R.string.gatelock_open));
			break;
		case TYPE_HIJACK:
			sb.append(context.getString(R.string.rob_alarm));
			break;
		case TYPE_MECHANICAL:
			sb.append(context.getString(R.string.mechanical_lock_alarm));
			break;
		case TYPE_PWD_ERROR:
			sb.append(context.getString(R.string.error_pwd_alarm));
			break;
		case TYPE_FINGER_ERROR:
			sb.append(context.getString(R.string.error_finger_alarm));
			break;
		case TYPE_CARD_ERROR:
			sb.append(context.getString(R.string.error_card_alarm));
			break;
		// Any type code without a case, including some that are declared as constants, falls back
		// to the unknown-alarm text.
		default:
			sb.append(context.getString(R.string.rf_alarminfo_unknow));
			break;
		}
		
		s = sb.toString();
		
		return s;
	}
}
