/*
 * Android screen for one RF door magnet: it shows whether the door is open, whether guard is on,
 * the battery level and a scrolling history curve, and it lets the user switch guard on or off.
 * The device is found through UserManager by the handle passed in the intent extras, and each read
 * copies its door state into doorState. Native callbacks in CallbackHandler trigger refreshes,
 * history queries and alarm highlights. A switch toggle only records protectState; cmdHandler
 * later calls doSendCmd, which sends that value and redraws the screen. History comes from one of
 * two sources: the shared query helper of MagneticTabActivity, or the device's own history array
 * merged with records kept on the phone. Both are rendered into curvList, which the scroll adapter
 * reads.
 */
package com.galmevo.rf.magnetic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RFDoorMagnetState;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.AnimSwitchView.SwitchStatusChange;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import com.ixnezo.clib.RFDevStatu;

/**
 * Needs the extras "handle" and "devType"; without them both stay 0, and initDevInfo then usually
 * finds no state and the screen closes.
 */
public class DoorsensorActivity extends BaseActivity {

    /**
     * Native object handle of this device. It is used for every UserManager lookup, as the command
     * target when there is no group, and as the filter for alarm callbacks.
     */
    private int handle;
    /**
     * Selects how the battery is drawn: D_T_HM_MAGNET goes to setHmBattery, every other type goes
     * to setGatePower.
     */
    private int devType;

    private TextView tvPower;
    private BatteryView imgvPower;
    private CurveScroll dCurveScroll;
    private DoorsensorPanel dPanel;
    private AnimSwitchView dSwitchView;

    /**
     * Set to the end of the current day (23:59:59) by initCalendar; refreshHistory uses it as the
     * top of its first one-day window.
     */
    private Calendar loCalendar;

    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000. This fits in an int, so the product
     * does not overflow before it is widened to long.
     */
    private long oneDayM = 1000 * 60 * 60 * 24;
    /**
     * The most one-day steps refreshHistory may take back for a single record. When one record
     * uses all 356 steps, the list stops there.
     */
    private int maxDecNum = 356;
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleDateFormatYear;
    private SimpleDateFormat simpleDateFormatDay;

    private DevInfo devInfo = null;
    private Bundle Extras;
    /**
     * Door state taken from the device's private data. initDevInfo only assigns it when it finds
     * one, so after the first success it keeps its last value even if a later lookup fails.
     */
    private RFDoorMagnetState doorState = null;
    /**
     * Old-path records loaded from phone storage in onResume. They are folded into every
     * refreshHistory pass.
     */
    private List<RFDoorHistoryInfo> localHis = new ArrayList<RFDoorHistoryInfo>();
    /**
     * Merged old-path list that is shown and saved in onPause. refreshHistory walks it with day
     * windows that only move backward, so it expects the newest record first.
     */
    private List<RFDoorHistoryInfo> totalHis = new ArrayList<RFDoorHistoryInfo>();

    /**
     * Guard state the user asked for. The switch sets it before the command goes out, and
     * refreshUI overwrites it with the device's is_guard.
     */
    private boolean protectState = true;

    /**
     * Refreshed from doorState on every successful initDevInfo. It decides which history path runs
     * in refreshUI, onResume, onPause and the history callbacks.
     */
    private boolean isSupportNewHistory = false; // 是否支持新的历史记录方式
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    /**
     * Device object from the last initDevInfo call. Its sn is the key for the locally stored
     * history and lastTime.
     */
    private Obj obj;
    /**
     * Timestamp in seconds of the newest device record seen. onResume passes it to
     * ClRFDevQueryHistory and onPause stores it.
     */
    private int lastTime = 0;
    private DoorHistoryLocalUtil doorHistory;

    /**
     * cmdHandler decides when doRefresh, doFirst and doLast run. onCreate gives it its delays.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {
        @Override
        public void doRefresh() {
            // UI is only redrawn when device state exists, because refreshUI reads doorState
            // without a null check.
            if (initDevInfo()) {
                refreshUI();
            }
        }

        @Override
        public void doFirst(int cmd, Object arg) {
            // doFirst and doLast both send the current protectState, so whichever fires sends the
            // switch position as it stands at that moment, not the one passed in arg.
            doSendCmd();
        }

        @Override
        public void doLast(int cmd, Object arg) {
            doSendCmd();
        }
    };

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        // The base activity handles the event first; the cases below only add work for this
        // screen.
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // The return value is ignored, so checkStatus receives the devInfo from the last
                // lookup that succeeded.
                initDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            case CLib.UE_INFO_MODIFY:
                cmdHandler.doCmdRefresh();
                break;
            // After a failed control, the toast is shown and a refresh is requested, which resets
            // the switch to the device's reported is_guard.
            case CLib.SAE_COMMON_CTRL_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                cmdHandler.doCmdRefresh();
                break;
            // Both history events apply only on the new path. The summary starts the query, and
            // each item event pulls the fetched items from the library and redraws the curve.
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                if (isSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
                    MagneticTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                if (isSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
                    MagneticTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistory();
                }
                break;
            case CLib.SAE_RF_DEV_ALARM_INFO:
                alarmInfo(obj_handle);
                break;
            case CLib.SAE_RF_DEV_COMM_ALARM_INFO:
                comAlarmInfo(obj_handle);
                break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgvPower = (BatteryView) findViewById(R.id.imgv_door_power);
        tvPower = (TextView) findViewById(R.id.tv_door_power);
        dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
        dPanel = (DoorsensorPanel) findViewById(R.id.gatelock_panel);
        dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);

        dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
        dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));
        dSwitchView.setmCenterDesc(getString(R.string.rf_ds_switch_proteced), getString(R.string.rf_ds_switch_unproteced));
        // Each switch change goes through setDSProtect, so commands are sent only through
        // cmdHandler.
        dSwitchView.setSwitchStatusChangeListener(new SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean on) {
                setDSProtect(on);
            }
        });

        // The adapter reads curvList directly, so every refresh must rebuild curvList and then
        // call notifyDataSetChanged.
        dCurveScroll.setCurveScrollAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initDevInfo, because the lookup needs handle.
        getExtraData();
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        // Day title as month and day, with the month label taken from a resource placed between
        // the two numbers.
        simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());

        // finish() only schedules the close; the layout and the statements below still run on this
        // pass.
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
        setContentView(R.layout.activity_magnetic_control);
        // mGroupTitle comes from BaseActivity; the title bar is shown only when it is non-empty.
        if (TextUtils.isEmpty(mGroupTitle)) {
            setTitleVisibility(false);
        } else {
            setTitleVisibility(true);
            setTitle(mGroupTitle);
        }
        // Local storage is created only for the old path. The choice uses isSupportNewHistory as
        // read by initDevInfo just above.
        if (!isSupportNewHistory)
            doorHistory = new DoorHistoryLocalUtil(this);

        // Sets a 10 s refresh delay and a 600 ms command delay on cmdHandler.
        cmdHandler.setRefreshDelayMs(10 * 1000);
        cmdHandler.setCmdDelayMs(600);
    }

    /**
     * 获取额外的数据
     */
    private void getExtraData() {
        // With no extras, handle and devType keep their default of 0.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            devType = Extras.getInt("devType");
        }
    }

    /**
     * 初始化设备信息相关数据
     *
     * @return true 获取成功， false 获取失败（设备已移除）
     */
    private boolean initDevInfo() {
        // isPhoneUser comes from BaseActivity and selects which user's objects are searched.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;

            // Only a Slave carries RF private data. The cast assumes that data is an
            // RFDoorMagnetInfo.
            if (obj instanceof Slave) {
                Slave dev = (Slave) obj;
                if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
                    RFDoorMagnetInfo magnetInfo = (RFDoorMagnetInfo) dev.rfdev.dev_priv_data;
                    if (magnetInfo != null && magnetInfo.stat != null) {
                        doorState = magnetInfo.stat;
                        isSupportNewHistory = doorState.is_support_new_history;
                    }
                }
            }
        }

        return doorState != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only on the old path, and only when there is history and a device. At most
        // DOORLOCAL_INFO_NUM entries from the front of totalHis are kept, together with lastTime,
        // under obj.sn.
        if (!isSupportNewHistory && null != doorHistory && !totalHis.isEmpty() && null != obj) {
            if (totalHis.size() >= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM) {
                doorHistory.saveNewHistoryToJSON(obj.sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
            } else {
                doorHistory.saveNewHistoryToJSON(obj.sn, totalHis);
            }
            doorHistory.saveLastTimeToJSON(obj.sn, lastTime);
            Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (initDevInfo()) {
            // New path: tells the shared helper the page is visible again and redraws from its
            // cached records.
            if (isSupportNewHistory && null != MagneticTabActivity.sharedHistoryQueryHelper) {
                MagneticTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
                refreshNewHistory();
            } else if (null != obj && null != doorHistory) {
                // Old path: loads the stored list and lastTime, then asks the library for device
                // records newer than lastTime. Their arrival is picked up by later refreshes.
                lastTime = doorHistory.getDoorLastTime(obj.sn);
                localHis = doorHistory.getHistoryJsonData(obj.sn);
                Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
                CLib.ClRFDevQueryHistory(handle, lastTime);
            }
            cmdHandler.doRefreshNow();
            // Event 0 asks checkStatus for a status check that does not come from a callback.
            checkStatus(0, handle, devInfo);
        }
    }

    /**
     * 刷新所有UI
     */
    private void refreshUI() {
        // Device state wins over any pending switch position. The switch is re-enabled and moved
        // without animation to match.
        protectState = doorState.is_guard;
        dSwitchView.setSwitchEnable(true);
        dSwitchView.immeSwitch(protectState);
        // Order matters: setProtectSate reads dPanel.isOuterClosed, which setGateState sets just
        // before.
        setGateState();
        setProtectSate();
        if (devType == RFDevStatu.D_T_HM_MAGNET) {
            setHmBattery(doorState.battary);
        } else {
            setGatePower(doorState.battary);
        }

        if (isSupportNewHistory) {
            refreshNewHistory();
        } else {
            refreshHistory();
        }
    }

    /**
     * 刷新门状态
     */
    private void setGateState() {
        // Builds the device label plus open or closed, and draws the outer part closed exactly
        // when the door is shut.
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.rf_magnet_dev));
        if (doorState.is_door_open) {
            builder.append(getString(R.string.rf_ds_status_open));
        } else {
            builder.append(getString(R.string.rf_ds_status_close));
        }
        dPanel.setOuterClosed(!doorState.is_door_open);
        // Inner closed is the guard state stored by the previous setProtectSate call.
        dPanel.setPanelShowStatus(dPanel.isInnerClosed(), doorState.is_door_open);
        dPanel.setStatusStr(builder.toString());
        dPanel.refreshView();
    }

    /**
     * 刷新门电量信息
     *
     * @param power 电量值
     */
    private void setGatePower(int power) {
        // Values above 100 hide both the icon and the text. For 0–100 the icon shows the level and
        // the text shows, for example, 85 as "85%".
        if (power > 100) {
            imgvPower.setVisibility(View.INVISIBLE);
            tvPower.setVisibility(View.INVISIBLE);
        } else {
            imgvPower.setPower(power);
            tvPower.setVisibility(View.VISIBLE);
            tvPower.setText(String.valueOf(power) + "%");
        }
    }

    /**
     * 刷新设防状态
     */
    private void setProtectSate() {
        StringBuilder builder = new StringBuilder();
        if (protectState) {
            builder.append(getString(R.string.magnet_guard_open));
        } else {
            builder.append(getString(R.string.magnet_guard_close));
        }
        // When guarded, the first argument follows is_door_open; when unguarded it is true. The
        // second argument is true exactly when the outer part is not closed, that is, when the
        // door is open.
        dPanel.setPanelShowStatus(protectState ? doorState.is_door_open : true, dPanel.isOuterClosed() ? false : true);
        dPanel.setActionStr(builder.toString());
        // Stores the guard state in the panel; setGateState reads it back through isInnerClosed.
        dPanel.setInnerClosed(protectState);
        dPanel.refreshView();
    }

    /**
     * 刷新临时状态（设防撤防过程中）
     */
    private void setTempState(boolean protect) {
        // Shows the in-progress text and disables the switch until refreshUI enables it again.
        if (protect) {
            dPanel.setActionStr(getString(R.string.lock_state_opening));
        } else {
            dPanel.setActionStr(getString(R.string.lock_state_closing));
        }
        dSwitchView.setSwitchEnable(false);
        dPanel.setStatusStr("");
        dPanel.refreshView();
    }

    /**
     * 设置设备的设防非设防状态
     *
     * @param protect 是否设防
     */
    private void setDSProtect(boolean protect) {
        // Only records the wish and reports event 100 to cmdHandler. The command is sent later by
        // doFirst or doLast, so rapid toggles send only the latest value.
        this.protectState = protect;
        cmdHandler.onHappened(100, protect);
    }

    /**
     * 门磁 发送控制命令
     *
     * @param set true设防 false撤防
     */
    private void sendMagnetCmd(boolean set) {
        if (doorState != null) {
            // Arming with the door open shows a warning, but the command is still sent.
            if (set && doorState.is_door_open) {
                showRemind();
            }
            // Guard on is sent as 1, guard off as 0.
            int para = 1;
            if (!set) {
                para = 0;
            }

            // The local state and panel are updated before the device answers.
            // SAE_COMMON_CTRL_FAILED later triggers a refresh that restores the real state.
            doorState.is_guard = set;
            protectState = set;
            setProtectSate();
            // With no group handles the command goes to this device; otherwise every group member
            // gets the same bytes and this handle is not used.
            if (MyUtils.isArrayEmpty(mGroupHandles)) {
                CLib.ClRFDevComCtrl(handle, (byte) 0,
                        (byte) 0, (byte) 2, (byte) para);
            } else {
                for (int sData : mGroupHandles) {
                    CLib.ClRFDevComCtrl(sData, (byte) 0,
                            (byte) 0, (byte) 2, (byte) para);
                }
            }

            // Lets the shared history helper react to the control action.
            if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
                MagneticTabActivity.sharedHistoryQueryHelper.doControlCmd();
            }
        }
    }

    /**
     * 设防时门未关提示
     */
    private void showRemind() {
        if (null != obj) {
            String devName = obj.getObjName();
            // When the name is empty or equals the formatted serial number, the generic device
            // label is used instead. It replaces the "XX" placeholder in the message.
            if (TextUtils.isEmpty(devName) || devName.equals(MyUtils.FormatSn(obj.sn))) {
                devName = getString(R.string.rf_magnet_dev);
            }
            AlertToast.showAlertCenter(this, getString(R.string.rf_ds_protect_remind).replace("XX", devName));
        }
    }

    private void doSendCmd() {
        sendMagnetCmd(protectState);
        // sendMagnetCmd has already set is_guard; refreshUI then redraws everything from
        // doorState.
        doorState.is_guard = protectState;
        refreshUI();
    }

    /**
     * 曲线滚动数据及适配器
     */
    private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();
    /**
     * Serves curvList by index; getCount and getItemData must see the same list contents.
     */
    private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter() {

        @Override
        public CurveScrollData getItemData(int index) {
            return curvList.get(index);
        }

        @Override
        public int getCount() {
            return curvList.size();
        }
    };

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        // Old path: keeps only valid device records and reverses them. lastTime is then taken from
        // the first entry, the newest.
        RFDoorHistoryInfo[] history = getHistories();
        List<RFDoorHistoryInfo> dataList = new ArrayList<RFDoorHistoryInfo>();
        if (history != null)
            for (RFDoorHistoryInfo info : history) {
                if (info.is_valid) {
                    dataList.add(info);
                }
            }
        if (dataList.size() > 0) {
            Collections.reverse(dataList);
            lastTime = dataList.get(0).time_stamp;
            Log.Activity.d("lastTime = " + lastTime);
        }
        totalHis.clear();
        // combineHistoryList is relied on to fold localHis into dataList, which becomes totalHis.
        DoorHistoryLocalUtil.combineHistoryList(localHis, dataList);
        totalHis.addAll(dataList);

        initCalendar();
        // The first window is (end − 24 h, end]; for example, from yesterday 23:59:59, excluded,
        // up to today 23:59:59, included.
        Date endDate = loCalendar.getTime();
        long startTime = endDate.getTime() - oneDayM;
        Date startDate = new Date(startTime);
        Date recDate = new Date();

        curvList.clear();
        boolean needTitle;
        for (int i = 0; i < totalHis.size(); i++) {
            boolean canRemove = false;
            RFDoorHistoryInfo info = totalHis.get(i);
            recDate.setTime(info.time_stamp * 1000L);
            int k = 0;
            // The first record always gets a day title. Later records get one only when the window
            // had to move back.
            if (i == 0) {
                needTitle = true;
            } else {
                needTitle = false;
            }
            for (; k < maxDecNum; k++) {
                // compareTo < 1 means at or before endDate, and > 0 means after startDate. A
                // record at exactly startDate belongs to the day before.
                if (recDate.compareTo(endDate) < 1 && recDate.compareTo(startDate) > 0) {
                    if (needTitle) {
                        curvList.add(buildTimeTitle(recDate));
                        needTitle = false;
                    }
                    break;
                } else if (i == 0 && recDate.compareTo(endDate) > 0) {
                    totalHis.remove(i);
                    i--;
                    canRemove = true;
                    break;
                }
                // Windows move back one day and stay moved for later records. Example: a record
                // from two days ago moves the window twice and adds a title for its day.
                endDate.setTime(endDate.getTime() - oneDayM);
                startDate.setTime(startDate.getTime() - oneDayM);
                needTitle = true;
            }
            // A record that needed 356 steps ends the whole pass, so it and every later record are
            // left out.
            if (k == maxDecNum)
                break;
            // A dropped record adds no entry. Every other record adds its action, its HH:mm time
            // and its color.
            if (canRemove == false) {
                CurveScrollData nowData = new CurveScrollData();
                nowData.mAction = getHistoryAction(info);
                nowData.mTime = simpleDateFormat.format(recDate);
                nowData.mPointColor = getHistoryColor(info);
                curvList.add(nowData);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initCalendar() {
        // Set to 23:59:59 of the current day, and set again once that time has passed, so the day
        // advances while the activity stays alive.
        if (loCalendar == null || loCalendar.before(Calendar.getInstance())) {
            loCalendar = Calendar.getInstance();
            loCalendar.set(Calendar.HOUR_OF_DAY, 23);
            loCalendar.set(Calendar.MINUTE, 59);
            loCalendar.set(Calendar.SECOND, 59);
        }
    }

    /**
     * For on/off types, value true selects the "on" text. An unknown type shows the error text.
     */
    private String getHistoryAction(RFDoorHistoryInfo info) {
        String action;
        switch (info.info_type) {
            case RFDoorHistoryInfo.HISORY_TYPE_ONOFF:
                action = info.value ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
                break;
            case RFDoorHistoryInfo.HISORY_TYPE_DISTORY_DOOR:
                action = getString(R.string.his_type_unexpected_vibrate);
                break;
            case RFDoorHistoryInfo.HISORY_TYPE_LOW_POWER:
                action = getString(R.string.his_type_low_power);
                break;
            case RFDoorHistoryInfo.HISORY_TYPE_LOCK:
                action = info.value ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
                break;
            default:
                action = getString(R.string.guard_desp_error);
        }
        return action;
    }

    private int getHistoryColor(RFDoorHistoryInfo info) {
        int color;
        switch (info.info_type) {
            case RFDoorHistoryInfo.HISORY_TYPE_ONOFF:
                // Door open and closed get distinct colors. Forced door, lock-off and unknown
                // types share yellow.
                color = info.value ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
                break;
            case RFDoorHistoryInfo.HISORY_TYPE_DISTORY_DOOR:
                color = Color.parseColor("#FFFF00");
                break;
            case RFDoorHistoryInfo.HISORY_TYPE_LOW_POWER:
                color = Color.parseColor("#FB8797");
                break;
            case RFDoorHistoryInfo.HISORY_TYPE_LOCK:
                color = info.value ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
                break;
            default:
                color = Color.parseColor("#FFFF00");
        }
        return color;
    }

    /**
     * Returns null when the object is not a Slave or has no private data; otherwise returns its
     * his array, which may itself be null.
     */
    private RFDoorHistoryInfo[] getHistories() {
        if (null != obj && obj.dev_info != null && obj instanceof Slave) {
            Slave dev = (Slave) obj;
            if (dev == null || dev.rfdev == null || dev.rfdev.dev_priv_data == null)
                return null;
            RFDoorMagnetInfo magnetInfo = (RFDoorMagnetInfo) dev.rfdev.dev_priv_data;
            return magnetInfo == null ? null : magnetInfo.his;
        }
        return null;
    }

    /**
     * One static formatter shared by every call and every instance. getFormatTime sets the pattern
     * before each format, so callers must go through it.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

    private String getFormatTime(String formatPattern, long timeMillis) {
        // A negative time gives "" instead of a formatted date.
        if (timeMillis < 0) {
            return "";
        }
        sDateFormat.applyPattern(formatPattern);
        return sDateFormat.format(new Date(timeMillis));
    }

    private CurveScrollData buildTimeTitle(long timeMillis) {
        CurveScrollData retData = new CurveScrollData();
        // A negative time gives a title with the time label and the "unsynchronised" text.
        if ((timeMillis < 0)) {
            retData.mAction = getString(R.string.lock_time);
            retData.mTime = getString(R.string.lock_unsynchronous);
        } else {
            retData.mAction = getFormatTime("yyyy", timeMillis);
            retData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeMillis);
        }
        // A white point marks title entries; history entries use the colors from getHistoryColor.
        retData.mPointColor = Color.WHITE;
        return retData;
    }

    /**
     * Same title layout as the long version, but it uses the formatters built in onCreate.
     */
    private CurveScrollData buildTimeTitle(Date date) {
        CurveScrollData retData = new CurveScrollData();
        retData.mAction = simpleDateFormatYear.format(date);
        retData.mTime = simpleDateFormatDay.format(date);
        retData.mPointColor = Color.WHITE;
        return retData;
    }

    /**
     * 电池控件图标刷新
     */
    private void setHmBattery(int power) {
        // Only 103 and 102 show the icon, as empty and full; any other value hides it. The
        // percentage text is not touched.
        if (power == 103) {
            imgvPower.setPower(0.0F);
            imgvPower.setVisibility(View.VISIBLE);
        } else if (power == 102) {
            imgvPower.setPower(100.0F);
            imgvPower.setVisibility(View.VISIBLE);
        } else {
            imgvPower.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 新的历史记录刷新方式
     */
    private void refreshNewHistory() {
        // New path: copies the shared helper's records. With no helper the curve becomes empty.
        mHistoryList.clear();
        if (null != MagneticTabActivity.sharedHistoryQueryHelper) {
            List<RfCommHistoryItem> historyList = MagneticTabActivity.sharedHistoryQueryHelper.getAllHistories();
            mHistoryList.addAll(historyList);
        }

        curvList.clear();
        // "#" never equals a "yyyy-MM-dd" string, so the first item always gets a title. After
        // that, a title is added whenever the date differs from the previous item's.
        String lastTimeStr = "#";
        for (RfCommHistoryItem item : mHistoryList) {
            // Seconds to milliseconds; the 1000L factor makes the product a long.
            long itemTime = item.timestamp * 1000L;
            String itemDateStr = getFormatTime("yyyy-MM-dd", itemTime);
            if (!lastTimeStr.equals(itemDateStr)) {
                lastTimeStr = itemDateStr;
                CurveScrollData titleData = buildTimeTitle(itemTime);
                curvList.add(titleData);
            }

            CurveScrollData itemData = new CurveScrollData();
            itemData.mAction = getHistoryAction(item);
            itemData.mTime = getFormatTime("HH:mm", itemTime);
            itemData.mPointColor = getHistoryColor(item);
            curvList.add(itemData);
        }

        adapter.notifyDataSetChanged();
    }

    private String getHistoryAction(RfCommHistoryItem item) {
        String action;
        switch (item.type) {
            case RfCommHistoryItem.TYPE_DOOR_ONOFF:
                // Only value 1 counts as "on"; any other value shows the "off" text.
                action = 1 == item.value ? getString(R.string.his_type_door_on) : getString(R.string.his_type_door_off);
                break;
            case RfCommHistoryItem.TYPE_FORCE_DOOR:
                action = getString(R.string.his_type_unexpected_vibrate);
                break;
            case RfCommHistoryItem.TYPE_LOW_POWER:
                action = getString(R.string.his_type_low_power);
                break;
            case RfCommHistoryItem.TYPE_LOCK_ONOFF:
                action = 1 == item.value ? getString(R.string.his_type_lock_on) : getString(R.string.his_type_lock_off);
                break;
            default:
                action = getString(R.string.guard_desp_error);
        }
        return action;
    }

    private int getHistoryColor(RfCommHistoryItem item) {
        int color;
        switch (item.type) {
            case RfCommHistoryItem.TYPE_DOOR_ONOFF:
                // Uses the same colors as the old-path overload, with value 1 as the "on" case.
                color = 1 == item.value ? Color.parseColor("#FF70C7") : Color.parseColor("#28EDFF");
                break;
            case RfCommHistoryItem.TYPE_FORCE_DOOR:
                color = Color.parseColor("#FFFF00");
                break;
            case RfCommHistoryItem.TYPE_LOW_POWER:
                color = Color.parseColor("#FB8797");
                break;
            case RfCommHistoryItem.TYPE_LOCK_ONOFF:
                color = 1 == item.value ? Color.parseColor("#FE0770") : Color.parseColor("#FFFF00");
                break;
            default:
                color = Color.parseColor("#FFFF00");
        }
        return color;
    }

    /**
     * Only alarms for this activity's handle are shown; the lookup is kept local, so the obj field
     * stays this page's device whatever handle the alarm came for.
     */
    private void alarmInfo(int objHandle) {
        Obj obj = UserManager.getObjByHandle(objHandle, isPhoneUser);
        if (objHandle == handle && obj != null) {
            if (obj instanceof Slave) {
                Slave dev = (Slave) obj;
                if (dev == null || dev.rfdev == null || dev.rfdev.dev_priv_data == null)
                    return;
                RFDoorMagnetInfo magnetInfo = (RFDoorMagnetInfo) dev.rfdev.dev_priv_data;
                if (magnetInfo == null || magnetInfo.alarm_info == null)
                    return;
                RFDoorAlarmInfo info = magnetInfo.alarm_info;
                Log.Activity.d("RFDoorAlarmInfo  info.type = " + info.info_type + ",alarm info.time = " + info.time_stamp);
                // Only info_type 1 highlights the panel. format fills the resource's placeholder
                // with empty text.
                if (info != null && info.info_type == 1) {
                    String devName = getString(R.string.lock_state_unexcp_vibrance);
                    devName = String.format(devName, "");
                    Log.Activity.d("RFDoorAlarmInfo device tips = " + devName);
                    dPanel.setAlertStroke(true, devName);
                    // The view refresh is posted rather than run directly.
                    dPanel.postRefreshView();
                }
            }
        } else {
            Log.Activity.d("RFDoorAlarmInfo slave_handle is not right  ");
        }
    }

    /**
     * Handles the common alarm record in rfdev.cai. It shows the same highlight as alarmInfo, but
     * only for alarm type 0x08, and ignores alarms for other handles.
     */
    private void comAlarmInfo(int objHandle) {
        // The local obj leaves the field untouched, as in alarmInfo.
        Obj obj = UserManager.getObjByHandle(objHandle, isPhoneUser);
        if (objHandle == handle && obj != null) {
            if (obj instanceof Slave) {
                Slave dev = (Slave) obj;
                if (dev == null || dev.rfdev == null || dev.rfdev.cai == null)
                    return;
                RfCommAlarmInfo info = dev.rfdev.cai;
                Log.Activity.d("RfCommAlarmInfo  info.type = " + info.type + ",alarm info.time = " + info.record_time);
                if (info.type == 0x08) {
                    String buffer = getString(R.string.lock_state_unexcp_vibrance);
                    String devName = String.format(buffer, "");
                    dPanel.setAlertStroke(true, devName);
                    dPanel.postRefreshView();
                    Log.Activity.d("RfCommAlarmInfo info tips = " + devName);
                }
            }
        } else {
            Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
        }
    }
}
