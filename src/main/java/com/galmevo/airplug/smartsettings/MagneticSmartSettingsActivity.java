/*
 * Settings page for a door-magnet slave that puts two auto-guard switches above the inherited
 * alarm item. onProvideItems first calls initDevInfo, which looks up the slave's RFDoorMagnetInfo
 * and keeps its auto_on and auto_off records in onGuardInfo and offGuardInfo. The list stays empty
 * until both records are found. Toggling a switch writes enable into the shared record and passes
 * it to cmdHandler, which comes back to doSendCmd to push that record to the device. A control
 * failure reported to CallbackHandler shows a toast and asks for a refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFAutoGuardInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.util.ArrayList;

public class MagneticSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {
	/**
	 * Command codes given to cmdHandler: WIFI_ON carries the unguard record (offGuardInfo) and
	 * WIFI_OFF carries the guard record (onGuardInfo).
	 */
	private final static int CMD_TYPE_WIFI_ON = 0x01, CMD_TYPE_WIFI_OFF = 0x02;
	private int devType = 0;
	/**
	 * These hold references to the records inside the device's RFDoorMagnetInfo and are null until
	 * initDevInfo finds both. The list listeners change these objects in place before they are
	 * sent.
	 */
	private RFAutoGuardInfo onGuardInfo = null, offGuardInfo = null;

	@SuppressWarnings("unchecked")
	@Override
	protected void CallbackHandler(int reason, int handle, int error) {
		super.CallbackHandler(reason, handle, error);

		switch (reason) {
		// After the failure toast, a refresh is requested through cmdHandler.
		case CLib.SAE_COMMON_CTRL_FAILED:
			AlertToast.showAlert(MagneticSmartSettingsActivity.this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
		default:
			break;
		}
	}

	@Override
	protected void doSendCmd(int cmd, Object obj, boolean showProgress) {
		super.doSendCmd(cmd, obj, showProgress);

		switch (cmd) {
		case CMD_TYPE_WIFI_ON:
			// Sends the whole unguard record, whose enable field the list listener has already
			// set.
			CLib.ClRFCtrlAutoGuard(mHandle, offGuardInfo);
			Log.Activity.d(" autoUnLock = " + offGuardInfo.enable);
			break;

		case CMD_TYPE_WIFI_OFF:
			CLib.ClRFCtrlAutoGuard(mHandle, onGuardInfo);
			Log.Activity.d(" autoGuard = " + onGuardInfo.enable);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initUIParams() {
		super.initUIParams();
		setTitleVisibility(false);
	}

	@Override
	protected void obtainExtrasData(Bundle savedInstanceState) {
		super.obtainExtrasData(savedInstanceState);
		// Read by onProvideItems, where type 6 hides both guard switches.
		devType = savedInstanceState.getInt("devType");
	}

	@Override
	protected String obtainListHead() {
		return getString(R.string.magnet_auto_guard_des);
	}

	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_MAGNETIC;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

		// If either guard record is missing, nothing is added, not even the alarm item.
		if (initDevInfo()) {
			// device type 6 has no auto guard items
			if (devType != 6) {
				SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
						getString(R.string.magnet_unguard),
						getString(R.string.magnet_unguard_des),
						offGuardInfo.enable,
						new SmartSettingsItem.OnSelectedListener<Boolean>() {
							@Override
							public void onSelected(View view, Boolean oldLeftInfo, Boolean newRightInfo) {
								offGuardInfo.enable = newRightInfo;
								cmdHandler.onHappened(CMD_TYPE_WIFI_ON, offGuardInfo);
							}
						}
				);
				// The first switch opens the smart-control section. The second switch closes it
				// with setLastItem.
				item.setTitleMsg(getString(R.string.smart_control), null, true, false, null);
				item.setLargeItem(true);
				items.add(item);

				item = SmartSettingsItem.buildSingleChoiceItem(
						getString(R.string.magnet_guard),
						getString(R.string.magnet_guard_des),
						onGuardInfo.enable,
						new SmartSettingsItem.OnSelectedListener<Boolean>() {
							@Override
							public void onSelected(View view, Boolean oldLeftInfo, Boolean newRightInfo) {
								onGuardInfo.enable = newRightInfo;
								cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, onGuardInfo);
							}
						}
				);
				item.setLastItem(true);
				item.setLargeItem(true);
				items.add(item);
			}

			SmartSettingsItem item = obtainAlarmSetItem();
			item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			items.add(item);
		}
		return items;
	}

	private boolean initDevInfo() {
		slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		// Every link is null-checked. If any link is null, or the private data is another type,
		// the fields keep what they held, so values from an earlier call can still make this
		// return true.
		if (slaveInfo != null && slaveInfo.rfdev != null && slaveInfo.rfdev.dev_priv_data != null) {
			devInfo = slaveInfo.dev_info;
			if (slaveInfo.rfdev.dev_priv_data instanceof RFDoorMagnetInfo) {
				RFDoorMagnetInfo magnetInfo = (RFDoorMagnetInfo) slaveInfo.rfdev.dev_priv_data;
				if (magnetInfo.auto_off != null && magnetInfo.auto_on != null) {
					onGuardInfo = magnetInfo.auto_on;
					offGuardInfo = magnetInfo.auto_off;
				}
			}
		}
		return onGuardInfo != null && offGuardInfo != null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If a shared history helper exists, it is told that the history page has been left.
		if (MagneticTabActivity.sharedHistoryQueryHelper != null) {
			MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
		}
	}
}
