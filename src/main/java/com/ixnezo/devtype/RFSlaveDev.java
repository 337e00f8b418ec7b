/*
 * Shared behavior for RF slave devices. It turns a DevInfo's network, bind and display state into
 * a status message, and derives the description text, color and click handling from that message.
 * A null message means there is nothing to report: the text is green and the click is left to the
 * parent class. Static helpers build localized alarm messages for detectors, door sensors and
 * locks from their alarm type and value codes, filling XX/YY/ZZ placeholders where needed. A
 * static map records, per serial number, which response messages have been queried.
 */
package com.ixnezo.devtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public abstract class RFSlaveDev extends WuDev {

	protected RFSlaveDev(int model_id[], ArrayList<String> market_name_res) {
		super(model_id, market_name_res);
	}

	protected RFSlaveDev(int[] model_ids, int sub_type_ids[][], ArrayList<String> market_name_res) {
		super(model_ids, sub_type_ids, market_name_res);
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return dev != null;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo devInfo) {
		String msg = getSlaveStatuString(ctx, devInfo);
		if (msg == null) {
			return ctx.getResources().getColor(R.color.green);
		} else if (msg.equals(ctx.getString(R.string.sys_connecting)) || msg.equals(ctx.getString(R.string.sys_dev_state_online))) {
			return ctx.getResources().getColor(R.color.green);
		}

		return ctx.getResources().getColor(R.color.red);
	}

	/**
	 * Checks run in a fixed order and the first match wins, so a disabled network hides every
	 * device state. Config.is_support_dev_display_stat chooses between two sets of rules. Without
	 * it, the login/online flags and obj_status decide. With it, display_stat, obj_status 6 and
	 * status_valid decide. Returns null when the device needs no status message.
	 */
	protected String getSlaveStatuString(Context ctx, DevInfo devInfo) {

		if (devInfo != null) {
			Log.Activity.e("hhhhh---   ,sn = " + devInfo.sn + ",obj_status = " + devInfo.obj_status + ",status_valid = " + devInfo.status_valid + ",display_stat = " + (int) devInfo.display_stat);
		}

		String msg = null;
		String netErr = ctx.getString(R.string.sys_net_err);
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED) {
			msg = netErr;
		} else if (!Config.getInstance().is_support_dev_display_stat && !(devInfo.is_login == true && devInfo.is_online == true)) {
			msg = ctx.getString(R.string.sys_connecting);
		} else if (Config.getInstance().is_support_dev_display_stat && devInfo.display_stat == DevInfo.DISPLAY_STAT_OFF_LINE) {
			msg = netErr;
		} else if (devInfo.obj_status == 0) {
			msg = ctx.getString(R.string.rf_unbind_dev);
		} else if (devInfo.obj_status == 1) {
			msg = ctx.getString(R.string.sys_dev_binding);
		} else if (devInfo.obj_status == 3) {
			msg = ctx.getString(R.string.sys_connecting);
		} else if (!Config.getInstance().is_support_dev_display_stat && devInfo.obj_status == Obj.BMS_BIND_ONLINE) {
			if (slaveDataIsValid(devInfo.handle)) {
				msg = null;
			} else {
				msg = ctx.getString(R.string.sys_dev_state_logining);
			}
		} else if (!Config.getInstance().is_support_dev_display_stat && devInfo.obj_status != Obj.BMS_BIND_ONLINE) {
			msg = ctx.getString(R.string.sys_dev_state_logining);
		} else if (Config.getInstance().is_support_dev_display_stat && devInfo.obj_status == 6) {
			msg = ctx.getString(R.string.sys_connecting);
		} else if (Config.getInstance().is_support_dev_display_stat && devInfo.status_valid == false) {
			// Under display-stat support, a status that is not yet valid shows the online text,
			// which getDevDescColor also colors green.
			msg = ctx.getString(R.string.sys_dev_state_online);
		} else
			msg = null;

		return msg;
	}

	/**
	 * First asks for status when the slave has a DevInfo but no RF private data. Then reports true
	 * only if that data is present afterwards.
	 */
	protected boolean slaveDataIsValid(int handle) {
		boolean ret = false;
		Slave dev = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (dev != null && dev.dev_info != null && (dev.rfdev == null || dev.rfdev.dev_priv_data == null)) {
			querySlaveStatus(dev, dev.dev_info.handle, dev.dev_info.sn);
		}
		if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
			ret = true;
		}
		return ret;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo devInfo) {
		return getSlaveStatuString(ctx, devInfo);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo devInfo) {
		// When the parent gives no text, one color span covers the whole message.
		// SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted later at either end uncolored.
		SpannableStringBuilder descStr = super.getDevDescTextAndColor(ctx, devInfo);
		if (null == descStr) {
			StringBuffer msg = new StringBuffer();
			msg.append(getDevDescText(ctx, devInfo));
			int msgLen = msg.length();

			descStr = new SpannableStringBuilder(msg);
			ForegroundColorSpan descColor = new ForegroundColorSpan(getDevDescColor(ctx, devInfo));
			descStr.setSpan(descColor, 0, msgLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return descStr;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}

	@Override
	public abstract int getCategoryColor(Context ctx);



	private static final boolean SF_EANABLE_QUERY_STATUS = false;


	/**
	 * Keyed by serial number. Each inner array maps a response message value to whether it was
	 * queried. The map is static, so every device type instance shares it.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Long, LongSparseArray<Boolean>> queryList = new HashMap<Long, LongSparseArray<Boolean>>();

	/**
	 * Creates the inner array on first use for an sn. A later call with the same sn and message
	 * value overwrites the flag.
	 */
	public static void setQueried(long sn, long sponse_msg_data, boolean q) {
		LongSparseArray<Boolean> q_list;
		if (queryList.containsKey(sn)) {
			q_list = queryList.get(sn);
		} else {
			q_list = new LongSparseArray<Boolean>();
			queryList.put(sn, q_list);
		}
		q_list.put(sponse_msg_data, q);
	}

	/**
	 * Unknown pairs read as false. For an unknown sn this also adds an empty entry, which a later
	 * setQueried reuses.
	 */
	public static boolean isQueriedStatus(long sn, long sponse_msg_data) {

		boolean ret;
		if (queryList.containsKey(sn)) {
			ret = queryList.get(sn).get(sponse_msg_data, false);
		} else {
			LongSparseArray<Boolean> q_list = new LongSparseArray<Boolean>();
			queryList.put(sn, q_list);
			ret = false;
		}
		return ret;
	}

	public static void querySlaveStatus(@NonNull Slave slave, int handle, long sn) {
		if (slave.status == Obj.BMS_BIND_ONLINE) {
			// 我们没有类似query实现暂时
		}
	}

	
	/**
	 * The unbind message returns false with no toast. Any other message is shown as a toast and
	 * the click is consumed. No message falls through to the parent.
	 */
	@Override
	public boolean itemClickAction(Activity act, DevInfo v) {
		String msg = getSlaveStatuString(act, v);
		if (msg != null) {
			if (msg.equals(act.getString(R.string.rf_unbind_dev))) {
				return false;
			}
			AlertToast.showAlert(act, msg);
			return true;
		}
		return super.itemClickAction(act, v);
	}

	/**
	 * Starts from the common RF alarm text and overrides types 23, 26, 27 and 28 with
	 * lock-specific strings. Type 28 has no common text, so without the override it would be
	 * empty.
	 */
	public static String getYTLockAlarmMsg(Context ctx, RfCommAlarmInfo alarminfo) {
		String m = getRFDevCommAlarmMsg(ctx, alarminfo);
		switch (alarminfo.type) {
		case 23:
			m = ctx.getString(R.string.yt_error_pwd_alarm);
			break;
		case 26:
			m = ctx.getString(R.string.yt_error_finger_alarm);
			break;
		case 27:
			m = ctx.getString(R.string.yt_error_card_alarm);
			break;
		case 28:
			m = ctx.getString(R.string.yt_doorbell_alarm);
			break;
		}
		return m;
	}

	/**
	 * Returns null for any info_type other than 0 to 2, or any value other than 0 or 1. The XX
	 * prefix is left for the caller to replace.
	 */
	public static String getDevAlarmMsg(Context ctx, @NonNull CommDetectorAlarm alarminfo) {
		String m = null;
		if (alarminfo.info_type == 0) {
			if (alarminfo.value == 0) {
				m = "XX" + ctx.getString(R.string.slave_rf_alarminfo_realarm);
			} else if (alarminfo.value == 1) {
				m = "XX" + ctx.getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (alarminfo.info_type == 1) {
			if (alarminfo.value == 0) {
				m = "XX" + ctx.getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (alarminfo.value == 1) {
				m = "XX" + ctx.getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (alarminfo.info_type == 2) {
			if (alarminfo.value == 0) {
				m = "XX" + ctx.getString(R.string.slave_rf_alarminfo_restart);
			} else if (alarminfo.value == 1) {
				m = "XX" + ctx.getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return m;
	}

	/**
	 * Unlike the detector variant, info_type 0 treats every value except 1 as closed. Type 1 picks
	 * its text by the ischina flag. Unknown types give null.
	 */
	public static String getDevAlarmMsg(Context ctx, @NonNull RFDoorAlarmInfo alarminfo, boolean ischina) {
		String m = null;
		if (alarminfo.info_type == 0) {
			if (alarminfo.value == 1) {
				m = ctx.getString(R.string.com_alarm_open_door);
			} else {
				m = ctx.getString(R.string.com_alarm_close_door);
			}
		} else if (alarminfo.info_type == 1) {
			if (ischina == false) {
				m = ctx.getString(R.string.com_alarm_unexpect_vibrate);
			} else {
				m = ctx.getString(R.string.com_alarm_force_open_door);
			}
		} else if (alarminfo.info_type == 2) {// 撬锁
			m = ctx.getString(R.string.com_alarm_force_open_lock);
		} else if (alarminfo.info_type == 3) {// 人体靠近
			m = "XX" + ctx.getString(R.string.rf_alarm_info_body);
		} else if (alarminfo.info_type == 4) {// 低电量
			m = ctx.getString(R.string.com_alarm_low_power);
		}
		return m;
	}

	/**
	 * Each missing input returns null with a log line, so callers get either a complete message or
	 * nothing. The inputs are the alarm, the slave, the gateway or slave name, the lock data, the
	 * user name and the alarm text.
	 */
	public static String getHutlonAlarmMsg(Context con, RfCommAlarmInfo info, Slave slave) {
		String msg = null;

		if (info == null || slave == null || slave.dev_info == null) {
			Log.Activity.e("some null ,info = " + info + ",slave = " + slave + ",devInfo = " + (slave == null ? null : slave.dev_info));
			return msg;
		}

		// gateway
		String gatewayName = WuDev.getWuDevName(slave.dev_info);
		if (TextUtils.isEmpty(gatewayName)) {
			Log.Activity.e("gateway name is null.");
			return msg;
		}

		// slave （慧通盛的就是一把锁）
		String slaveName = WuDev.getWuDevName(slave);
		if (TextUtils.isEmpty(slaveName)) {
			Log.Activity.e("slave name is null.");
			return msg;
		}

		// user
		String userName = "";
		if (info.type == 20/*开锁报警*/|| info.type == 21/*关锁报警*/) {
			// The user id is the low 16 bits of value, so value 0x10005 gives id 5. Admin ids keep
			// the empty user name.
			short userId = (short) (0xFFFF & info.value);
			if (HtlHelper.isAdminUser(userId)) {
				// 管理员不处理
			} else {
				if (slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
					Log.Activity.e("hutlon info is null.");
					return msg;
				} else {
					// 此处得到的是AlarmInfo.value(用户名)
					HtlLockInfo htlInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
					userName = HtlHelper.getNameByCreateId(con, htlInfo.user_manage, userId);
					if (TextUtils.isEmpty(userName)) {
						Log.Activity.e("lock name is null.");
						return msg;
					}
				}
			}
		}

		// 报警（警告）描述
		String htlMsg = "";
		switch (info.type) {
		case 9:
			htlMsg = con.getString(R.string.htl_pry_alarm);
			break;
		case 10:
			htlMsg = con.getString(R.string.htl_low_electric_alarm);
			break;
		case 20:
			htlMsg = con.getString(R.string.htl_open_door_alarm);
			// 中文环境中，如果userName是 RC（远程开锁）
			// 报警信息只需要显示XX打开了门
			if (Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
				if (userName.equals(con.getString(R.string.opendoor_category_remote_lock))) {
					htlMsg = htlMsg.replace("开锁", "");
				}
			}
			break;
		case 21:
			htlMsg = con.getString(R.string.htl_close_door_alarm);
			break;
		case 22:
			htlMsg = con.getString(R.string.htl_not_lock_alarm);
			break;
		case 23:
			htlMsg = con.getString(R.string.htl_error_pwd_alarm);
			break;
		case 24:
			htlMsg = con.getString(R.string.htl_rob_alarm);
			break;
		case 25:
			htlMsg = con.getString(R.string.htl_mechanical_lock_alarm);
			break;
		case 26:
			htlMsg = con.getString(R.string.htl_error_finger_alarm);
			break;
		case 27:
			htlMsg = con.getString(R.string.htl_error_card_alarm);
			break;
		}
		// Types outside 9, 10 and 20 to 27 leave htlMsg empty and yield null.
		if (TextUtils.isEmpty(htlMsg)) {
			// 不是指定的类型，不处理
			Log.Activity.e("alarm desc message is null.");
			return msg;
		}

		// 替代 XX YY ZZ
		msg = htlMsg.replace("XX", gatewayName).replace("YY", slaveName).replace("ZZ", userName);
		Log.Activity.i("hutlon alarm msg : " + msg);
		return msg;
	}

	/**
	 * Only Slave.IJ_RFGW slaves get a type name: its scan description, or an empty string when no
	 * type class matches. Every other slave gets null.
	 */
	public static String getRFDevTypeName(Context con, @NonNull Slave slave) {

		String devTypeName = null;

		WuDev snD = null;
		if (slave.dev_type == Slave.IJ_RFGW) {
			snD = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			devTypeName = (snD != null ? con.getString(snD.getScanDevDescRid()) : "");
		}

		return devTypeName;
	}

	public static String getCommAlarmName(Context con, @NonNull Slave slave) {
		String devName;
		// A name that is empty, or that is just the decimal sn, counts as unnamed and is replaced.
		// Slaves other than IJ_RFGW get the formatted sn. IJ_RFGW slaves get the type name plus
		// formatSnLast4Show of the sn in brackets. An IJ_RFGW slave with no type class gives null.
		if (TextUtils.isEmpty(slave.name) || slave.name.equals(String.valueOf(slave.sn))) {
			String devTypeName = getRFDevTypeName(con, slave);
			if (devTypeName == null) {
				devName = MyUtils.FormatSn(slave.sn);
			} else if ("".equalsIgnoreCase(devTypeName)) {
				return null;
			} else {
				devName = devTypeName + "[" + MyUtils.formatSnLast4Show(slave.sn) + "]";
			}
		} else {
			devName = slave.name;
		}
		return devName;
	}

	/**
	 * Unlisted types, including 15 to 19 and 28, give an empty string rather than null.
	 */
	public static String getRFDevCommAlarmMsg(Context con, RfCommAlarmInfo alarminfo) {
		String m = "";
		switch (alarminfo.type) {
		case 8:
			m = con.getString(R.string.com_alarm_unexpect_vibrate);
			break;
		case 9:
			m = con.getString(R.string.com_alarm_force_open_lock);
			break;
		case 10:
			m = con.getString(R.string.com_alarm_low_power);
			break;
		case 11:
			m = con.getString(R.string.com_alarm_open_door);
			break;
		case 12:
			m = con.getString(R.string.com_alarm_close_door);
			break;
		case 13:
			m = con.getString(R.string.lock_alarm_unlock_timeout);
			break;
		case 14:
			m = con.getString(R.string.sos_alarm_notification_desp);
			break;
		case 20:
			m = con.getString(R.string.com_open_door_alarm);
			break;
		case 21:
			m = con.getString(R.string.com_close_door_alarm);
			break;
		case 22:
			m = con.getString(R.string.com_not_lock_alarm);
			break;
		case 23:
			m = con.getString(R.string.com_error_pwd_alarm);
			break;
		case 24:
			m = con.getString(R.string.com_rob_alarm);
			break;
		case 25:
			m = con.getString(R.string.com_mechanical_lock_alarm);
			break;
		case 26:
			m = con.getString(R.string.com_error_finger_alarm);
			break;
		case 27:
			m = con.getString(R.string.com_error_card_alarm);
			break;
		case 29:
			m = con.getString(R.string.hcho_alarm_exceed);// 超标
			break;
		case 30:
			m = con.getString(R.string.hcho_alarm_safe);// 安全
			break;
		default:
			break;
		}
		return m;
	}


	/**
	 * These default conversions ignore their argument, and subclasses can override them.
	 */
	public int dttype2Exttype(int dt_type) {
		return 255;
	}

	public int exttype2DtType(int ext_type) {
		return 0;
	}



	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		// Only the edit slide action is offered.
		BitSet set = new BitSet();
		set.set(SLIDE_ACTION_EDIT);
		return set;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle extra) {
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}
	
	
}
