/*
 * Builds the smart-settings list for an RF door lock and turns each toggle or picker into a device
 * command. onProvideItems first loads the lock's Wi-Fi lock rules and state through initDevInfo,
 * and returns an empty list if either is missing. Each listener writes into the shared
 * mDoorWifiLock or mDoorLockState object, then hands a command type to cmdHandler. doSendCmd maps
 * the same command types to native library calls that read those objects. Control failures
 * reported to CallbackHandler show a toast and trigger a command refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.RfDoorWifiLock;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorLockTabActivity;
import com.galmevo.rf.lock.RemoteCtrlManageActivity;

import java.util.ArrayList;
import java.util.List;

public class DoorLockSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

    /**
     * Wi-Fi auto lock/unlock rules, held by reference from the lock's private data, so edits here
     * change that data in place.
     */
    private RfDoorWifiLock mDoorWifiLock = null; // 门锁的自动开关定义
    /**
     * Lock state (guard flag, unlock timeout), taken from the same device data; listeners write
     * into it before sending commands.
     */
    private RFDoorLockState mDoorLockState = null;

    /**
     * Command types passed to cmdHandler and dispatched in doSendCmd; the values only need to be
     * distinct.
     */
    private static final int CMD_TYPE_WIFI_ON = 1;
    private static final int CMD_TYPE_WIFI_OFF = 2;
    private static final int CMD_TYPE_PUSH_WARN = 3;
    private static final int CMD_TYPE_NOTIFY_UNCLOSE = 4;
    @Override
    protected void initUIParams() {
        super.initUIParams();
        setTitleVisibility(false);
    }

    @Override
    protected String obtainListHead() {
        return getString(R.string.lock_auto_guard_des);
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_LOCK;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        // Every item needs both lock objects, so without them the list stays empty.
        if (initDevInfo()) {
            SmartSettingsItem<Boolean> wifiOnItem = SmartSettingsItem.buildSingleChoiceItem(
                    getString(R.string.lock_unguard),
                    getString(R.string.lock_unguard_des),
                    mDoorWifiLock.don_enable,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {

                        @Override
                        public void onSelected(View view, Boolean oldValue,
                                Boolean newValue) {
                            Log.Activity.d(" 接入开锁 = " + newValue);
                            mDoorWifiLock.don_enable = newValue;
                            // Both hours are set to 8 and 24 on every toggle, replacing whatever
                            // the device reported, before the whole rule object is sent.
                            mDoorWifiLock.don_starthour = 8;
                            mDoorWifiLock.don_endhour = 24;
                            cmdHandler.onHappened(CMD_TYPE_WIFI_ON, mDoorWifiLock);

                        }
                    });
            // Only this first item carries the section title; the next item closes the section
            // with setLastItem.
            wifiOnItem.setTitleMsg(getString(R.string.smart_control), null, true, false, null);
            wifiOnItem.setLargeItem(true);
            items.add(wifiOnItem);
            
            SmartSettingsItem<Boolean> wifiOffItem = SmartSettingsItem.buildSingleChoiceItem(
                    getString(R.string.lock_guard),
                    getString(R.string.lock_guard_des),
                    mDoorWifiLock.doff_enable,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {

                        @Override
                        public void onSelected(View view, Boolean oldValue,
                                Boolean newValue) {
                            Log.Activity.d(" 断开关锁 = " + newValue);
                            mDoorWifiLock.doff_enable = newValue;
                            mDoorWifiLock.doff_starthour = 8;
                            mDoorWifiLock.doff_endhour = 24;
                            cmdHandler.onHappened(CMD_TYPE_WIFI_OFF, mDoorWifiLock);
                        }
                    });
            wifiOffItem.setLastItem(true);
            wifiOffItem.setLargeItem(true);
            items.add(wifiOffItem);
            
            SmartSettingsItem<Boolean> warnNotifyItem = SmartSettingsItem.buildSingleChoiceItem(
                    getString(R.string.push_warn_notify),
                    null,
                    mDoorLockState.is_guard,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {

                        @Override
                        public void onSelected(View view, Boolean oldValue,
                                Boolean newValue) {
                        	// The guard flag is written locally before the command, so the
                        	// unclosed-door switch below can check it without waiting for the
                        	// device.
                        	mDoorLockState.is_guard = newValue;
                        	cmdHandler.onHappened(CMD_TYPE_PUSH_WARN, newValue);
                        }
                    });
            warnNotifyItem.setTitleMsg(getString(R.string.push_message), null, true, false, null);
            items.add(warnNotifyItem);
            
            // Shows the stored timeout in minutes: 5 becomes "5 " plus the minute unit. 5 is also
            // the value initDevInfo substitutes when the device reports 0.
            String timeStr = String.valueOf(mDoorLockState.unlock_timeout) + " " +
            		getString(R.string.common_time_unit_min);
        	SmartSettingsItem<String> onTimeItem = SmartSettingsItem.buildExtensibleSwitchChild(
        			 getString(R.string.warn_notify_unlock_door_time), null, timeStr,
                     new SmartSettingsItem.OnSelectedListener<String>() {

						@Override
						public void onSelected(View view, String oldText,
								String newText) {
							
							// The picker starts at the current timeout. The chosen minute is
							// stored as a byte, and the command is sent with the switch forced on.
							UIHelper.showLockAlertTimerSelectDialog(
									mActivity, 
									mDoorLockState.unlock_timeout, 
									new UIHelper.OnTimeSelectedListener() {
										
										@Override
										public void onTimeSelected(int minute) {
											Log.Activity.d("minute:" + minute);
											mDoorLockState.unlock_timeout = (byte) minute;
											cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, true);
										}
									});
						}
            });
            
            List<SmartSettingsItem> childs = new ArrayList<SmartSettingsItem>();
            childs.add(onTimeItem);
            // The switch shows on only when push warnings and the timeout alarm are both enabled.
            boolean isOpen = mDoorLockState.is_guard && 
            		mDoorLockState.unlock_timeout_enable;
            SmartSettingsItem<Boolean> notifyUnclosedItem = SmartSettingsItem.buildExtensibleSwitchItem(getString(R.string.warn_notify_unlock_door),
                    null,
                    isOpen,
                    childs,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {

						@Override
						public void onSelected(View view, Boolean oldValue,
								Boolean newValue) {
							// With push warnings off, no command is sent. The refresh redraws the
							// list from the stored state, so the switch falls back, and a toast
							// asks the user to enable push warnings first.
							if(!mDoorLockState.is_guard) {
								cmdHandler.doRefreshNow();
								AlertToast.showAlert(mActivity, getString(R.string.open_push_warn));
								return;
							}
							cmdHandler.onHappened(CMD_TYPE_NOTIFY_UNCLOSE, newValue);
							
						}
                    });
            notifyUnclosedItem.setLastItem(true);
            items.add(notifyUnclosedItem);

            SmartSettingsItem<String> remoteCtrlItem = SmartSettingsItem.buildRightMoreItem(
            		getString(R.string.remote_controller_manage),
                    null,
                    null,
                    new SmartSettingsItem.OnSelectedListener<String>() {

                        @Override
                        public void onSelected(View view, String oldText,
                                String newText) {
                            gotoPage(RemoteCtrlManageActivity.class, null);
                        }
                   });
            remoteCtrlItem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            items.add(remoteCtrlItem);
            // The parent class's alarm settings item closes the list.
            items.add(obtainAlarmSetItem());
        }

        return items;
    }
    
    @Override
    protected void doSendCmd(int cmdType, Object obj, boolean needRefreshNow) {
        Log.Activity.d("obj = " + obj);
        // Each case reads the current field values, not only obj, so listeners must update the
        // fields before reaching here.
        switch (cmdType) {
        case CMD_TYPE_NOTIFY_UNCLOSE: {
        	// obj is cast to Boolean, so callers using this type must pass a Boolean.
        	boolean isEnable = (Boolean) obj;
        	int ret = CLib.ClRFDoorSetUnlockTimeout(mHandle, isEnable, 
        			(short)mDoorLockState.unlock_timeout);
        	Log.Activity.d("设置门未关报警提醒开关：" + isEnable + "，设置结果：" + ret);
        }
        	break;
        case CMD_TYPE_PUSH_WARN: {
        	boolean isGuard = (Boolean) obj;
        	// Sets the guard flag through the lock control call, using the fixed byte arguments 0
        	// and 2.
        	int ret = CLib.ClRFDoorLockCtrl(mHandle, (byte) 0, 
        			(byte) 2, isGuard);
        	Log.Activity.d("设置报警提醒开关：" + isGuard + "，设置结果：" + ret);
        }
        	break;
        case CMD_TYPE_WIFI_ON:
            // This ret stays in scope for the rest of the switch body, and the off case below
            // reuses it; the braced cases above declare their own ret to avoid a clash. Type 1
            // goes with the don_ fields, type 2 with the doff_ fields.
            int ret = CLib.ClRFDoorSetWifiLock(mHandle, (byte) 1,
                    mDoorWifiLock.don_enable, mDoorWifiLock.don_starthour,
                    mDoorWifiLock.don_endhour);
            Log.Activity.d(" 设置自动开锁[" + mDoorWifiLock.don_enable + "]" + "的结果："
                    + ret);
            break;

        case CMD_TYPE_WIFI_OFF:
            ret = CLib.ClRFDoorSetWifiLock(mHandle, (byte) 2,
                    mDoorWifiLock.doff_enable, mDoorWifiLock.doff_starthour,
                    mDoorWifiLock.doff_endhour);
            Log.Activity.d(" 设置自动关锁[" + mDoorWifiLock.doff_enable + "]" + "的结果："
                    + ret);
            break;
        default:
            break;
        }
    }

    /**
     * 初始化设备信息
     */
    private boolean initDevInfo() {
        // Fields are assigned only when every level of the device data is present; if loading
        // fails, they keep any earlier values.
        if (initDefaultSlaveInfo()) {
            if (slaveInfo.rfdev != null
                    && slaveInfo.rfdev.dev_priv_data != null) {
                // Assumes the slave's private data is door lock info; any other type would throw
                // ClassCastException here.
                RFDoorLockInfo rfDoorLockInfo = (RFDoorLockInfo) slaveInfo.rfdev.dev_priv_data;
                if (rfDoorLockInfo.wifilock != null && rfDoorLockInfo.stat != null) {
                    mDoorWifiLock = rfDoorLockInfo.wifilock;
                    mDoorLockState = rfDoorLockInfo.stat;
                    // A timeout of 0 is replaced with 5 minutes in the shared state, so the label
                    // and the picker never start at 0.
                    if(mDoorLockState.unlock_timeout == 0) {
                    	mDoorLockState.unlock_timeout = 5;
                    }
                }

            }
        }
        if (mDoorWifiLock == null || mDoorLockState == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void CallbackHandler(int type, int objHandle, int errNo) {
        super.CallbackHandler(type, objHandle, errNo);
        switch (type) {
        // On a failed control command, shows a failure toast and refreshes, so the list returns to
        // the device's actual values.
        case CLib.SAE_COMMON_CTRL_FAILED:
            AlertToast.showAlert(this, getString(R.string.common_fail));
            cmdHandler.doCmdRefresh();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the leave flag on the shared history helper, if the lock tab has created one.
        if (DoorLockTabActivity.sharedHistoryQueryHelper != null) {
            DoorLockTabActivity.sharedHistoryQueryHelper
                    .setLeaveHistoryPage(false);
        }
    }
}
