/*
 * Builds the settings list for an RF sensor, on top of the alarm-slave settings screen. For
 * devType 21 with a detector stat, it adds an expandable choice between pushing the alarm once or
 * repeatedly, and in repeated mode a period row. The parent's alarm-set row is then always
 * appended. A user choice first updates the local detector state, then goes through
 * `cmdHandler.onHappened`, which reaches `doSendCmd` and `CLib.ClRFDevComCtrl`, and then triggers
 * a refresh. A common control failure reported by the native callback shows a toast and
 * re-requests the device state.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;

import java.util.ArrayList;
import java.util.List;

public class SensorSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

    /**
     * Action codes passed as the fourth argument of `ClRFDevComCtrl`; the two alarm types are the
     * byte values sent with `ACT_COM_DETECTOR_CTRL_ALARM_TYPE`.
     */
    private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
    private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3;
    private final byte ALARM_TYPE_ALWAYS = 0;
    private final byte ALARM_TYPE_ONCE = 1;


    /**
     * Assigned in `initDevInfo` only when the private data is a `CommDetector`; otherwise they
     * keep their previous values, initially null.
     */
    private CommDetectorStat commStat;
    private CommDetectorAlarmTime alarm_time;

    /**
     * Whether the alarm-push item is expanded, kept in a field so the state survives list
     * rebuilds.
     */
    private boolean mChildExsensible = false;

    @Override
    protected void obtainExtrasData(Bundle savedInstanceState) {
        super.obtainExtrasData(savedInstanceState);
    }

    @Override
    protected void initUIParams() {
        super.initUIParams();
        setTitleVisibility(false);
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();

        if (!initDevInfo()) return items;

        if (devType == 21 && null != commStat) {

            List<SmartSettingsItem> children = new ArrayList<SmartSettingsItem>();
            // The two children mirror the current mode: exactly one of them is checked, depending
            // on `is_alarm_once`.
            children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_once),
                    getString(R.string.sos_alarm_push_once_desp), commStat.is_alarm_once));
            children.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.sos_alarm_push_always),
                    getString(R.string.sos_alarm_push_always_desp), !commStat.is_alarm_once));

            String alertTimer = commStat.is_alarm_once ? getString(R.string.sos_alarm_push_once) :  getString(R.string.sos_alarm_push_always);

            SmartSettingsItem<String> smartSettingsItem = SmartSettingsItem.buildExtensibleItem(getString(R.string.sos_alarm_push),
                    getString(R.string.sos_alarm_push_desp), alertTimer, mChildExsensible, children, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View clickedView, String curTitle, String curMsg) {
                            // An empty title with a "true"/"false" message is an expand/collapse
                            // toggle and only records the expanded state. Anything else is a child
                            // pick: a message equal to the "once" label means once, and any other
                            // message means always.
                            if (TextUtils.isEmpty(curTitle) && ("true".equalsIgnoreCase(curMsg) || "false".equalsIgnoreCase(curMsg))) {
                                mChildExsensible = Boolean.valueOf(curMsg);
                            }else {
                                if (getString(R.string.sos_alarm_push_once).equalsIgnoreCase(curMsg)) {
                                    commStat.is_alarm_once = true;
                                }else {
                                    commStat.is_alarm_once = false;
                                }
                                // After sending the new alarm type and refreshing, the item
                                // collapses again.
                                cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE, commStat.is_alarm_once);
                                cmdHandler.doRefreshNow();

                                mChildExsensible = false;
                            }
                        }
                        
                    });

            smartSettingsItem.setTitleMsg(getString(R.string.sos_alarm_push), null,
                    true, commStat.is_alarm_once, null);

            items.add(smartSettingsItem);

            // The period row only appears in always mode, because a one-time alarm has no repeat
            // period.
            if (!commStat.is_alarm_once) {
                smartSettingsItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.sos_alarm_push_period),
                        null, getPeriodTime() + getString(R.string.ele_units_second), new SmartSettingsItem.OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View clickedView, String curTitle, String curMsg) {

                                // The dialog opens with the current period preselected. The chosen
                                // seconds are stored locally first so `getPeriodTime` reflects
                                // them before the device confirms.
                                UIHelper.showSosAlertTimerSelectDialog(mActivity, getPeriodTime(), new UIHelper.OnTimeSelectedListener() {
                                    @Override
                                    public void onTimeSelected(int seconds) {
                                        setPeriodTime(seconds);
                                        cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, seconds);
                                        cmdHandler.doRefreshNow();
                                    }
                                });
                            }
                        });
                smartSettingsItem.setLastItem(true);

                items.add(smartSettingsItem);
            }

        }

        // Appended whether or not the devType 21 rows were added.
        SmartSettingsItem smartSettingsItem = obtainAlarmSetItem();
        smartSettingsItem.setTitleMsg(getString(R.string.device_control), null, true,
                false, null);
        items.add(smartSettingsItem);


        return items;
    }

    @Override
    protected void CallbackHandler(int op_code, int objHandle, int errNo) {
        super.CallbackHandler(op_code, objHandle, errNo);
        switch (op_code) {
            // The toast reports the failure, and the refresh asks for the device's actual state so
            // the UI drops the rejected local change.
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the period from `time[2]`. It falls back to 10 when the array is missing or shorter
     * than 3, or when the value is outside 10..60; for example, 75 gives 10 and 30 gives 30.
     */
    private int getPeriodTime() {
        int time = 10;
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
            time = alarm_time.time[2];
            if (time < 10 || time > 60) {
                time = 10;
            }
        }
        return time;
    }

    /**
     * Clamps with the same 10..60 rule, so 5 becomes 10. The value is only stored when `time` has
     * at least three entries; the command is sent either way.
     */
    private void setPeriodTime(int time) {
        if (time < 10 || time > 60) {
            time = 10;
        }

        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
            alarm_time.time[2] = time;
        }
    }

    private boolean initDevInfo() {

        // Looks up the slave for this handle. `devInfo` and the detector fields are only refreshed
        // when both `rfdev` and its private data exist.
        slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (null != slaveInfo && null != slaveInfo.rfdev ) {

            if (null != slaveInfo.rfdev.dev_priv_data) {
                devInfo = slaveInfo.dev_info;
                if (slaveInfo.rfdev.dev_priv_data instanceof CommDetector) {
                    commStat = ((CommDetector) slaveInfo.rfdev.dev_priv_data).stat;
                    alarm_time = ((CommDetector) slaveInfo.rfdev.dev_priv_data).alarm_time;
                }
            }

        }

        return true;

    }

    @Override
    protected void doSendCmd(int code, Object value, boolean bRfresh) {
        super.doSendCmd(code, value, bRfresh);
        switch (code) {

            case ACT_COM_DETECTOR_CTRL_REPORT_FREQ:
                // report cycle is sent divided by 5
                byte freqTime = (byte) ((Integer)value / 5);
                // Integer division truncates: 60 seconds is sent as 12, and 12 seconds would be
                // sent as 2.
                CLib.ClRFDevComCtrl(mHandle, (byte)0, (byte)0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ, freqTime);
                break;

            case ACT_COM_DETECTOR_CTRL_ALARM_TYPE:
                // 0代表不停报警, 1代表报警一次
                byte alarmType = ((boolean)value) ? ALARM_TYPE_ONCE : ALARM_TYPE_ALWAYS;
                // true (push once) is sent as 1 and false as 0, matching the device's alarm-type
                // byte.
                CLib.ClRFDevComCtrl(mHandle, (byte)0, (byte)0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, alarmType);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the sensor tab's history page as left, then forces a refresh so the rows show the
        // device's current state.
        if (SensorTab.sharedHistoryQueryHelper != null) {
            SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
        cmdHandler.doRefreshNow();

    }
}
