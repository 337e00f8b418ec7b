/*
 * Shows and controls the armed state of one RF door lock, along with its battery level, alarms and
 * event history. initDevInfo reads the device object for the intent's handle and caches its lock
 * state, and refreshUI redraws the panel, switch and battery from that cached state. Toggling the
 * switch stores the wanted state and reports it to cmdHandler, whose doFirst and doLast callbacks
 * run doSendCmd to send the command to this lock or to each grouped handle. SDK events arrive in
 * CallbackHandler, which routes them to alarm display, a history reload or a refresh. History
 * items from DoorLockTabActivity.sharedHistoryQueryHelper are flattened into curvList, with a date
 * title row before each new day, and shown through adapter.
 */
package com.galmevo.rf.lock;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomPopupWindow;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.magnetic.AnimSwitchView;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;
import com.galmevo.rf.magnetic.DoorsensorPanel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.RFDevStatu;

public class DoorLockControlActivity extends BaseActivity {
	/**
	 * Shared by every instance; getFormatTime applies a pattern before each format, so the empty
	 * starting pattern is never used.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

	private DevInfo devInfo = null;
	/**
	 * handle and devType come from the intent extras; obj and devInfo are looked up again on each
	 * initDevInfo call.
	 */
	private int handle;
	private int devType;
	private Obj obj;

	private RFDoorMagnetState doorState = null;
	/**
	 * Last lock state read from the device; initDevInfo keeps the old value when a new lookup
	 * finds no data, so the UI can still draw from it.
	 */
	private RFDoorLockState gateLockState = null;
	
	private CustomPopupWindow popupWindow = null;

	/**
	 * Wanted armed state, where true means protected; refreshUI derives it as the inverse of
	 * is_look_open, and the switch sets it directly.
	 */
	private boolean protectState = true;

	private ImageView imgvPower;// 门磁电量图片
	private TextView tvPower;// 门磁电量文字

	private DoorsensorPanel dPanel;
	private AnimSwitchView dSwitchView;
	private CurveScroll dCurveScroll;// 门锁历史曲线
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

	/**
	 * doFirst and doLast both send whatever protectState holds when they run, so the latest switch
	 * position is the one that is sent; doRefresh redraws only when a lock state is cached.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int event, Object obj) {
			doSendCmd();
		}

		@Override
		public void doLast(int event, Object obj) {
			doSendCmd();
		}

		@Override
		public void doRefresh() {
			if (initDevInfo()) {
				refreshUI();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// With no lock state readable, an offline toast is shown and the activity is finished.
		if (!initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		setContentView(R.layout.activity_gatelock_control);

		// An empty mGroupTitle hides the title bar; otherwise the group title is shown.
		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}

		// 10 * 1000 gives a 10000 ms refresh delay; commands use a 600 ms delay.
		cmdHandler.setRefreshDelayMs(10 * 1000);
		cmdHandler.setCmdDelayMs(600);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the motor-fault popup so it is not left open while the screen is paused.
		cancelCenterTips();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initDevInfo()) {
			// Marks the history page as active again before history is reloaded and the state
			// refreshed.
			if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
				DoorLockTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
			}

			refreshHistory();
			cmdHandler.doRefreshNow();
			checkStatus(0, handle, devInfo);
		}

	}

	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			devType = bundle.getInt("devType");
		}
	}

	@Override
	public void CallbackHandler(int event, int handler, int param) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handler,
				param));
		super.CallbackHandler(event, handler, param);
		// Login-state events reload device info and pass it to checkStatus; a history summary
		// starts a query, each history item is pulled into the helper and redrawn, and info
		// changes or control failures ask cmdHandler to refresh.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(event, handler, devInfo);
			break;

		case CLib.SAE_RF_DEV_ALARM_INFO:
			alarmInfo(handler);
			break;

		case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
			comAlarmInfo(handler);
			break;

		case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
			if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
				DoorLockTabActivity.sharedHistoryQueryHelper.startQueryHistory();
			}
			break;
		case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
			if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
				DoorLockTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
				refreshHistory();
			}
			break;
		case CLib.UE_INFO_MODIFY:
			cmdHandler.doCmdRefresh();
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores events for other handles, then reads alarm_info from the lock's private data and
	 * marks the panel alert with the vibration text, formatted with an empty argument.
	 */
	private void alarmInfo(int slave_handle) {
		Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
		if (slave_handle != handle || obj == null) {
			Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
			return;
		}
		if (obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
				RFDoorLockInfo doorInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
				if (doorInfo != null && doorInfo.alarm_info != null) {
					RFDoorAlarmInfo info = doorInfo.alarm_info;
					Log.Activity.d("RFDoorAlarmInfo  info.type = " + info.info_type + ",alarm info.time = " + info.time_stamp);
					// Only alarm type 1, the vibration, shows the alert on the panel.
					if (info == null || info.info_type != 1) {
						return;
					}
					String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
					Log.Activity.d("RFDoorAlarmInfo device tips = " + tips);
					dPanel.setAlertStroke(true, tips);
					dPanel.postRefreshView();
				}
			}
		}

	}

	/**
	 * Works like alarmInfo but reads the common alarm record cai and reacts only to type 8.
	 */
	private void comAlarmInfo(int slave_handle) {
		Obj obj = UserManager.getObjByHandle(slave_handle, isPhoneUser);
		if (slave_handle != handle || obj == null) {
			Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
			return;
		}

		if (obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null) {
				RfCommAlarmInfo info = slave.rfdev.cai;
				Log.Activity.d("RfCommAlarmInfo  info.type = " + info.type + ",alarm info.time = " + info.record_time);
				if (info.type != 8) {
					return;
				}

				String tips = String.format(getString(R.string.lock_state_unexcp_vibrance), "");
				dPanel.setAlertStroke(true, tips);
				dPanel.postRefreshView();
				Log.Activity.d("RfCommAlarmInfo info tips = " + tips);
			}
		}

	}

	/**
	 * Returns whether a lock state is cached, not whether this lookup succeeded; for example, if
	 * the object vanishes after an earlier success, this still returns true with the older state.
	 */
	private boolean initDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj == null || obj.dev_info == null) {
			return gateLockState != null;
		}
		devInfo = obj.dev_info;

		if (obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
				RFDoorLockInfo rfLockInfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
				if (rfLockInfo != null) {
					if (rfLockInfo.stat != null) {
						gateLockState = rfLockInfo.stat;
					}
				}
			}
		}
		return gateLockState != null;
	}

	/**
	 * For the door-lock type, protectState becomes !is_look_open, so an open lock shows as
	 * unprotected; a motor fault shows the center popup, otherwise the popup is closed.
	 */
	private void refreshUI() {
		if (devType == RFDevStatu.D_T_DOOR_LOCK) {
			protectState = !(gateLockState.is_look_open);

			if (gateLockState.has_moto_fault) {
				showCenterTips(getString(R.string.lock_tip_open_fail));
			} else {
				cancelCenterTips();
			}

		} else {
			protectState = doorState.is_guard;
		}

		// Re-enables the switch and moves it without triggering a new command, then redraws status
		// text, protect text and battery in that order.
		dSwitchView.setSwitchEnable(true);
		dSwitchView.immeSwitch(protectState);
		setGateState();

		setProtectSate();
		setGatePower(gateLockState.battary);
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		imgvPower = (ImageView) findViewById(R.id.imgv_door_power);
		tvPower = (TextView) findViewById(R.id.tv_door_power);

		dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
		dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
		dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);

		dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.lock_unprotected));
		dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.lock_protected));
		dSwitchView.setmCenterDesc(getString(R.string.lock_switch_proteced), getString(R.string.lock_switch_unproteced));
		
		dSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView view, boolean on) {
				setDSProtect(on);
			}
		});

		dCurveScroll.setCurveScrollAdapter(adapter);

	}
	
	/**
	 * Reports event 100 with the new state to cmdHandler, which later calls back into doSendCmd.
	 */
	private void setDSProtect(boolean on) {
		protectState = on;
		cmdHandler.onHappened(100, on);
		Log.Activity.d("lock control result : " + on);
	}

	private void doSendCmd() {
		Log.Activity.d("start send lock control cmd:" + protectState);
		// After a send, the cached state is updated at once, ahead of any device report: arming
		// (protectState true) sets is_look_open to false.
		if (sendGateLockCmd(protectState)) {
			gateLockState.is_look_open = !(protectState);
			Log.Activity.d("sended lock control cmd:" + gateLockState.is_look_open);
			refreshUI();
		}
	}

	/**
	 * Returns true only when a command went out; with no cached state, nothing is sent.
	 */
	private boolean sendGateLockCmd(boolean state) {
		boolean success = false;
		if (gateLockState == null) {
			return false;
		}
		// Arming while the door is open is refused: the switch is moved back to off, a reminder is
		// shown and false is returned.
		if (state && gateLockState.is_door_open) {
			dSwitchView.immeSwitch(state ? false : true);
			showRemind();
		} else {// 控制布防状态 
			Log.Activity.d("real send cmd:" + state);
			if (MyUtils.isArrayEmpty(mGroupHandles)) {
				// The last argument is !state, so arming sends false; with group handles, the same
				// command goes to each of them instead of to handle.
				CLib.ClRFDoorLockCtrl(handle, (byte) 0, (byte) 1, !state);
			} else {
				for (int hand : mGroupHandles) {
					CLib.ClRFDoorLockCtrl(hand, (byte) 0, (byte) 1, !state);
				}
			}

			// Tells the history helper that a control command was issued.
			if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
				DoorLockTabActivity.sharedHistoryQueryHelper.doControlCmd();
			}
			success = true;
		}
		return success;
	}

	/**
	 * Door open gives "door open | lock open" or "door open | lock closed"; door closed with the
	 * lock open gives only the lock-open text; with both closed, both closed texts are joined.
	 */
	private void setGateState() {
		StringBuilder builder = new StringBuilder();
		if (gateLockState.is_door_open) {
			builder.append(getString(R.string.door_state_open));
			builder.append(" | ");
			if (gateLockState.is_look_open) {
				builder.append(getString(R.string.lock_state_open));
			} else {
				builder.append(getString(R.string.lock_state_close));
			}
		} else {
			if (gateLockState.is_look_open) {
				builder.append(getString(R.string.lock_state_open));
			} else {
				builder.append(getString(R.string.door_state_close));
				builder.append(" | ");
				builder.append(getString(R.string.lock_state_close));
			}
		}

		dPanel.setStatusStr(builder.toString());
		dPanel.refreshView();
	}

	/**
	 * A limit fault overrides the other results; the success text needs both a closed door and
	 * protectState true, and any other case shows the failure text.
	 */
	private void setProtectSate() {
		StringBuilder builder = new StringBuilder();

		if (gateLockState.has_limit_fault) {
			builder.append(getString(R.string.lock_brokedown));
		} else if (!gateLockState.is_door_open && protectState) {
			builder.append(getString(R.string.lock_close_succ));
		} else {
			builder.append(getString(R.string.lock_close_fail));
		}

		// The outer ring is drawn closed when the door is closed, and an open door forces the
		// first show flag to true.
		dPanel.setOuterClosed(!gateLockState.is_door_open);
		if (gateLockState.is_door_open) {
			dPanel.setPanelShowStatus(true, gateLockState.is_door_open);
		} else {
			dPanel.setPanelShowStatus(gateLockState.is_look_open, gateLockState.is_door_open);
		}
		dPanel.setActionStr(builder.toString());
		dPanel.setInnerClosed(protectState);
		dPanel.refreshView();
	}

	/**
	 * Shows the opening or closing text and disables the switch until refreshUI enables it again.
	 */
	private void setTempState(boolean state) {
		if (state) {
			dPanel.setActionStr(getString(R.string.lock_state_opening));
		} else {
			dPanel.setActionStr(getString(R.string.lock_state_closing));
		}
		dSwitchView.setSwitchEnable(false);
		dPanel.setStatusStr("");
		dPanel.refreshView();
	}

	/**
	 * Rebuilds the whole list on each call. For example, two items on one day and one on the next
	 * give: title, item, item, title, item.
	 */
	private void refreshHistory() {
		mHistoryList.clear();
		if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
			mHistoryList.addAll(DoorLockTabActivity.sharedHistoryQueryHelper.getAllHistories());
		}

		curvList.clear();
		String timeStampStr;
		// "#" never equals a formatted date, so the first item always gets a title row.
		String lastStr = "#";
		for (RfCommHistoryItem item : mHistoryList) {
			// Timestamps are in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic before the Date is built.
			long ts = item.timestamp * 1000L;
			timeStampStr = getFormatTime("yyyy-MM-dd", ts);
			if (!lastStr.equals(timeStampStr)) {
				curvList.add(buildTimeTitle(ts));
				lastStr = timeStampStr;
			}

			CurveScrollData data = new CurveScrollData();
			data.mAction = getHistoryAction(item);
			data.mTime = getFormatTime("HH:mm", ts);
			data.mPointColor = getHistoryColor(item);
			curvList.add(data);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Backing list for adapter; refreshHistory must call notifyDataSetChanged after changing it.
	 */
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();

	/**
	 * A value of 1 selects the "on" text and any other value the "off" text; unknown types get
	 * guard_desp_error.
	 */
	private String getHistoryAction(RfCommHistoryItem item) {
		String action = "";
		switch (item.type) {
		case RfCommHistoryItem.TYPE_LOCK_ONOFF:
			if (item.value == 1) {
				action = getString(R.string.his_type_lock_on);
			} else {
				action = getString(R.string.his_type_lock_off);
			}
			;
			break;
		case RfCommHistoryItem.TYPE_FORCE_DOOR:
			action = getString(R.string.his_type_unexpected_vibrate);
			break;
		case RfCommHistoryItem.TYPE_DOOR_ONOFF:
			if (item.value == 1) {
				action = getString(R.string.his_type_door_on);
			} else {
				action = getString(R.string.his_type_door_off);
			}
			break;
		case RfCommHistoryItem.TYPE_LOW_POWER:
			action = getString(R.string.his_type_low_power);
			break;
		default:
			action = getString(R.string.guard_desp_error);
			break;
		}
		return action;
	}

	/**
	 * Follows the same type and value branches as getHistoryAction, so each action text keeps a
	 * matching point color.
	 */
	private int getHistoryColor(RfCommHistoryItem item) {
		int color;
		switch (item.type) {
		case RfCommHistoryItem.TYPE_LOCK_ONOFF:
			if (item.value == 1) {
				color = Color.parseColor("#FE0770");
			} else {
				color = Color.parseColor("#FFFF00");
			}
			;
			break;
		case RfCommHistoryItem.TYPE_FORCE_DOOR:
			color = Color.parseColor("#FFFF00");
			break;
		case RfCommHistoryItem.TYPE_DOOR_ONOFF:
			if (item.value == 1) {
				color = Color.parseColor("#FF70C7");
			} else {
				color = Color.parseColor("#28EDFF");
			}
			break;
		case RfCommHistoryItem.TYPE_LOW_POWER:
			color = Color.parseColor("#FB8797");
			break;
		default:
			color = Color.parseColor("#FFFF00");
			break;
		}
		return color;
	}

	/**
	 * A negative timestamp gives the "time unsynchronized" title; otherwise the year is the action
	 * and month, localized month suffix and day are the time.
	 */
	private CurveScrollData buildTimeTitle(long timeStamp) {
		CurveScrollData data = new CurveScrollData();

		if (timeStamp < 0) {
			data.mAction = getString(R.string.lock_time);
			data.mTime = getString(R.string.lock_unsynchronous);
		} else {
			data.mAction = getFormatTime("yyyy", timeStamp);
			data.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeStamp);
		}

		data.mPointColor = Color.WHITE;
		return data;
	}

	/**
	 * Above 100 the battery icon is hidden; otherwise the level is passed on as the drawable's
	 * image level.
	 */
	private void setGatePower(int level) {
		if (level > 100) {
			imgvPower.setVisibility(View.INVISIBLE);
			tvPower.setVisibility(View.GONE);
		} else {
			imgvPower.setImageLevel(level);
			tvPower.setVisibility(View.GONE);
			tvPower.setText(level + "%");
		}
	}

	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {

		@Override
		public CurveScrollData getItemData(int position) {
			return curvList.get(position);
		}

		@Override
		public int getCount() {
			return curvList.size();
		}

	};

	/**
	 * Negative timestamps return an empty string; the shared formatter's pattern is replaced on
	 * every call.
	 */
	private String getFormatTime(String pattern, long timeStamp) {
		if (timeStamp < 0) {
			return "";
		}

		sDateFormat.applyPattern(pattern);

		String date;
		Date dt = new Date(timeStamp);
		date = sDateFormat.format(dt);
		return date;
	}

	private void showCenterTips(String tips) {
		// Only one popup exists at a time; new tips are dropped while one is open, until
		// cancelCenterTips clears it.
		if (popupWindow == null) {
			popupWindow = new CustomPopupWindow(this, tips, true);
			popupWindow.showCenter();
		}
	}

	private void cancelCenterTips() {
		if (popupWindow != null) {
			popupWindow.cancel();
			popupWindow = null;
		}
	}

	private void showRemind() {
		// replaceAll reads "XX" as a regex, and it matches literally here, swapping the
		// placeholder for the door name.
		if (obj != null) {
			String tmp = getString(R.string.rf_ds_protect_remind);
			tmp = tmp.replaceAll("XX", getString(R.string.rf_door));
			AlertToast.showAlertCenter(this, tmp);
		}
	}
}
