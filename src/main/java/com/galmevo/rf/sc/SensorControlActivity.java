/*
 * Shows and controls one RF detector (CO, smoke, gas or SOS) that sits behind a gateway, found by
 * the slave handle passed in the intent. initDevInfo reloads obj, dev, commStat and alarm_time
 * from that slave, and refreshUI then redraws the alarm circle, the battery icon and the history
 * timeline, and sets the alarm sound and pause countdown to match commStat. SDK events in
 * CallbackHandler and the delayed refreshRunnable drive refreshes. After a command is sent,
 * isEventRefresh stays false, so login and info events skip refreshUI until refreshRunnable runs
 * refreshSpace later. History takes one of two paths, chosen by commStat.is_support_new_history:
 * the shared helper in SensorTab, or a local JSON cache merged with the SDK's detector history and
 * saved back in onStop.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.CommHistoryUtils.CommHistory;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.wheel.OnWheelChangedListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorControlActivity extends BaseActivity{
    /**
     * Shared by every instance with an empty pattern; getFormatTime applies the caller's pattern
     * before each format, so no pattern carries over between calls.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
    /**
     * Slave handle from the "handle" extra; used both to look the slave up and as the target of
     * the CLib alarm commands.
     */
    private int handle;
    private DevInfo dev;
    /**
     * Null until initDevInfo finds a supported detector. refreshUI and the refresh helpers
     * dereference it unchecked, so they may only run after initDevInfo returned true.
     */
    private CommDetectorStat commStat;
    /**
     * refreshUI reads time[0] as an absolute pause end in epoch seconds and subtracts the current
     * time from it.
     */
    private CommDetectorAlarmTime alarm_time;

    private CircleFlowView mCircleFlowView;
    private ImageView  imgvPower;
    private TextView tvPower;
    private CurveScroll dCurveScroll;
    private TextView tvAlarmTime;
    private TextView tvCenter;
    private TextView tvAlarmTitle;
    private TextView tvAlarmMsg;
    private boolean showTitle;

    private ImageButton ibCheck;

    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleDateFormatYear;
    private SimpleDateFormat simpleDateFormatDay;


    private Bitmap mBitmap;
    private Obj obj;
    /**
     * Taken from the "devType" extra (default 0); D_T_HMQJ switches the page to SOS behaviour,
     * where the button clears the alarm instead of pausing it.
     */
    private int mDevType;
    private TimeTriggerUtils timeTriggerUtils;
    /**
     * One day in milliseconds (86,400,000), used to slide the day window in refreshHistory.
     */
    private long oneDayM = 24*3600*1000;
    private Calendar loCalendar;
    /**
     * Upper bound on day steps back from today in refreshHistory; an item older than this ends the
     * timeline.
     */
    private int maxDecNum = 365;
    private long sn;
    private CommHistoryUtils commHistoryUtils;
    private SoundUtls soundUtls;
    /**
     * Milliseconds before the first alarm sound and between repeats of the sound loop.
     */
    private final int SOUND_PLAY_SPACE = 2000;
    /**
     * In milliseconds; after this delay the demonstration alarm started by tapping the circle
     * resets.
     */
    private int SHOW_TIME = 2000;//演示时间
    /**
     * Window in milliseconds after a command during which event refreshes are skipped, before
     * refreshRunnable reloads the device state.
     */
    private int refreshSpace = 10*1000;
    private int querySpace = 5;
    /**
     * Cached history read from JSON in onResume; used only when the new history is not supported.
     */
    private List<CommHistory> localHis;
    /**
     * Rebuilt on each refreshHistory from the cache plus the SDK items, and written back (capped
     * at DOORLOCAL_INFO_NUM) in onStop.
     */
    private List<CommHistory> totalHis = new ArrayList<CommHistory>(100);;
    /**
     * time_stamp, in seconds, of the first history item after sorting; passed to the history query
     * and saved with the cache.
     */
    private int lastTime = 0;
    private boolean isSupportNewHistory = false;
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

    /**
     * Rows of the timeline, with a date title row before each day's events. The adapter reads this
     * list directly, so every rebuild must end with notifyDataSetChanged.
     */
    private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScrollData>();

    /**
     * Takes milliseconds. A negative value means the time is unknown and yields the lock_time and
     * lock_unsynchronous labels, so getFormatTime never sees it; otherwise the year is the action
     * and "MM<month>dd" the time.
     */
    private CurveScrollData buildTimeTitle(long timestamp) {
        CurveScrollData mCurveScrollData = new CurveScrollData();
        if (timestamp < 0) {
            mCurveScrollData.mAction = getString(R.string.lock_time);
            mCurveScrollData.mTime = getString(R.string.lock_unsynchronous);
        } else {
            mCurveScrollData.mAction = getFormatTime("yyyy", timestamp);
            mCurveScrollData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timestamp);
        }
        mCurveScrollData.mPointColor = Color.WHITE;
        return mCurveScrollData;
    }

    /**
     * Used by the old history path; it relies on the formatters created in onCreate, so it is only
     * valid after onCreate.
     */
    private CurveScrollData buildTimeTitle(Date tempDate) {
        CurveScrollData mCurveScrollData = new CurveScrollData();
        mCurveScrollData.mAction = simpleDateFormatYear.format(tempDate);
        mCurveScrollData.mTime = simpleDateFormatDay.format(tempDate);
        mCurveScrollData.mPointColor = Color.WHITE;
        return mCurveScrollData;
    }

    private CurveScrollDataAdapter adapter= new CurveScrollDataAdapter() {

        @Override
        public int getCount() {
            return curvList.size();
        }

        @Override
        public CurveScrollData getItemData(int index) {
            return curvList.get(index);
        }
    };
    /**
     * Gate for refreshUI and event refreshes; sendCmd and the SOS clear set it false, and
     * refreshRunnable sets it true again.
     */
    private boolean isEventRefresh = true;
    private Handler postHandler = new Handler();
    /**
     * Runs refreshSpace after a command; it re-enables event refreshes and redraws only if the
     * device can still be loaded.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            isEventRefresh = true;
            if (initDevInfo()) {
                refreshUI();
            }
        }
    };
    /**
     * True while the tap-to-demonstrate alarm is showing; refreshCircleUI then draws the alarm
     * state even when there is no alarm.
     */
    private boolean demonstraSign = false;
    /**
     * Seconds left in the alarm pause; set by sendCmd or from alarm_time, decremented by
     * TimeRefreshHandler, zeroed by stopCountDown.
     */
    private int remainTime = 0;
    private String sensorName = "";

    /**
     * Returns false only for a gas detector whose rfdev is present; a null obj or rfdev counts as
     * supporting a battery.
     */
    private boolean checkSupportBattery() {
        boolean retVal = true;
        if(obj==null){
            retVal = true;
        } else {
            RFDevStatu rfdev = ((Slave) obj).rfdev;
            if (rfdev == null) {
                retVal = true;
            } else {
                retVal = !(RFDevStatu.D_T_GAS == rfdev.dev_type);
            }
        }

        return retVal;
    }

    /**
     * Timestamp in milliseconds; negative returns an empty string. Each call re-applies its
     * pattern to the shared formatter before formatting.
     */
    private String getFormatTime(String format, long timestamp){
        if(timestamp<0){
            return "";
        }

        sDateFormat.applyPattern(format);
        return sDateFormat.format(new Date(timestamp));

    }

    /**
     * Login and info events reload and redraw the device unless a command's refresh window is
     * open. History summary events start a helper query, and history item events pull the items
     * and redraw the new-history timeline.
     */
    @Override
    protected void CallbackHandler(int event, int eventHandle, int param) {
        super.CallbackHandler(event, eventHandle, param);
        switch(event)
        {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                if (isEventRefresh && initDevInfo()) {
                    refreshUI();
                }
                // Runs even when the refresh was skipped, so the online and offline display still
                // follows the event.
                checkStatus(event, eventHandle, dev);
                doErrorStatus();
                break;

            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
                if (isSupportNewHistory) {
                    if(SensorTab.sharedHistoryQueryHelper != null) {
                        SensorTab.sharedHistoryQueryHelper.startQueryHistory();
                    }
                }
                break;

            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
                if (isSupportNewHistory) {
                    if(SensorTab.sharedHistoryQueryHelper != null) {
                        SensorTab.sharedHistoryQueryHelper.obtainHisFromSDK();
                        refreshNewHistory();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Both the check button and the circle are routed here; all clicks are ignored until commStat
     * has been loaded.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if(commStat!=null){
            switch (v.getId()) {
                case R.id.btn_check:
                    soundUtls.playSound(1);
                    // For SOS the button clears the alarm locally, sends the clear command and
                    // holds off event refreshes for refreshSpace, so the cleared state stays on
                    // screen until refreshRunnable reloads it.
                    if(mDevType == RFDevStatu.D_T_HMQJ){
                        commStat.is_alarm = false;
                        int ret = CLib.ClRfSetAlarmClc(handle);
                        // Removing the pending runnable first leaves only one refresh queued,
                        // measured from the latest command.
                        postHandler.removeCallbacks(refreshRunnable);
                        postHandler.postDelayed(refreshRunnable,refreshSpace);//10秒后刷新
                        isEventRefresh = false;
                        stopAlarmSound();
                        refreshStopButton(commStat.is_pause_alarm);
                        refreshCircleUI();
                        Log.Activity.d("==== ClRfSetAlarmClc ==== ret = " + ret);
                    }else {
                        // While paused, the button resumes: sendCmd(0) asks the device to end the
                        // pause. The local pause flag is cleared even if the command fails, and
                        // the alarm sound restarts if the detector is still alarming.
                        if (commStat.is_pause_alarm) {
                            if (sendCmd(0)) {
                                AlertToast.showShortAlertCenter(SensorControlActivity.this, getString(R.string.slave_rf_recovery));
                                stopCountDown();
                                // Both sendCmd(0) and stopCountDown leave remainTime at 0, so the
                                // label shows "00:00".
                                refreshCountDownTxt(remainTime);
                            }
                            commStat.is_pause_alarm = false;
                            tvAlarmTime.setVisibility(View.GONE);
                            refreshStopButton(commStat.is_pause_alarm);
                            if (commStat.is_alarm) {
                                startAlarmSound();
                            }
                        } else {
                            showTimeDialog();
                        }
                    }
                    break;
                case R.id.circleflowview:
                    // The demonstration runs only when the detector is not alarming and no
                    // demonstration is active. It plays the sound at start and again after
                    // SHOW_TIME, when it reverts the circle.
                    if(!demonstraSign && !commStat.is_alarm){
                        AlertToast.showShortAlertCenter(SensorControlActivity.this, getString(R.string.slave_rf_demo_desp));
                        demonstraSign = true;
                        refreshCircleUI();
                        soundUtls.playSound(4);
                        postHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                soundUtls.playSound(4);
                                demonstraSign = false;
                                refreshCircleUI();
                            }
                        },SHOW_TIME);
                    }
                    break;
            }
        }
    }
    /**
     * getExtraData must run first because initDevInfo looks the slave up by handle. If the device
     * is not found, a toast is shown and the activity finishes before any view is set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();

        // Created before the early finish because onDestroy calls stopCountDown, which calls
        // timeTriggerUtils.stop() unconditionally.
        timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);
        if(!initDevInfo()){
            AlertToast.showAlert(SensorControlActivity.this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        // 新历史警报信息
        if (!isSupportNewHistory) {
            // Only the old history path uses the JSON cache; onStop checks it for null before
            // saving.
            commHistoryUtils = new CommHistoryUtils(SensorControlActivity.this);
        }
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
        setContentView(R.layout.activity_sensor_ctrl_page);

        // initFlowView dereferences mCircleFlowView, so it must follow setContentView and the view
        // lookup in initSubView.
        initFlowView();

        setTitleVisibility(showTitle);

        soundUtls = new SoundUtls();
        soundUtls.initAlarmSoundPool(this);
        // Sound and vibration follow the values that ConfigUtils returns.
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

    }

    /**
     * Reloads the device on each return to the page. The new path marks the helper as on the
     * history page; the old path reloads the cache, queries history using the cached last time,
     * and queries the gateway for this slave's work state before redrawing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(initDevInfo()){

            if (isSupportNewHistory) {
                if(SensorTab.sharedHistoryQueryHelper != null) {
                    SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
                }
                isEventRefresh = true;
                refreshUI();
            } else {
                if(obj!=null){
                    localHis = commHistoryUtils.getHistoryJsonData(sn);
                    lastTime = commHistoryUtils.getHistoryLastTime(sn);
                    Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
                    int ret = CLib.ClRFDevQueryHistory(handle, lastTime);
                    CLib.ClRFGWDevWorkQuery(dev.handle, new int[]{obj.handle});
                    Log.Activity.d("query history ret=" + ret);
                }
                isEventRefresh = true;
                refreshUI();
            }
            // Event code 0 is passed because this check is not triggered by an SDK event.
            checkStatus(0, handle, dev);
            doErrorStatus();
        }
    }

    /**
     * Stops the sound loop and countdown, which also zeroes remainTime; refreshUI restores both
     * from commStat and alarm_time on the next refresh.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAlarmSound();
        stopCountDown();
    }

    /**
     * Saves the first DOORLOCAL_INFO_NUM merged items (or all, if fewer) and lastTime for the next
     * onResume; nothing is saved when the merged list is empty.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isSupportNewHistory) {
            if (commHistoryUtils != null && !totalHis.isEmpty()) {
                if(totalHis.size()>= DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM){
                    commHistoryUtils.saveHistoryToJSON(sn, totalHis.subList(0, DoorHistoryLocalUtil.DOORLOCAL_INFO_NUM));
                }else {
                    commHistoryUtils.saveHistoryToJSON(sn, totalHis);
                }
                commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
                Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
            }
        }
    }

    /**
     * isEventRefresh is cleared first so SDK callbacks arriving during teardown do not redraw.
     * soundUtls can be null here when onCreate finished early.
     */
    @Override
    protected void onDestroy() {
        isEventRefresh = false;
        stopCountDown();
        stopAlarmSound();
        super.onDestroy();
        if(mCircleFlowView!=null){
            mCircleFlowView.recly();
        }
        if(soundUtls!=null){
            soundUtls.release();
        }
    }

    /**
     * Binds the views and routes both clickable views through setSubViewOnClickListener; SOS
     * detectors get the cancel image in place of pause and resume.
     */
    @Override
    protected void initSubView() {
        super.initSubView();
        mCircleFlowView = (CircleFlowView)findViewById(R.id.circleflowview);
        imgvPower = (ImageView) findViewById(R.id.imgv_ws_power);
        tvPower = (TextView) findViewById(R.id.tv_ws_power);
        dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);

        tvAlarmTime = (TextView) findViewById(R.id.txtv_ws_alarm_time);
        tvCenter = (TextView)findViewById(R.id.txtv_center);
        tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
        tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);

        ibCheck = (ImageButton) findViewById(R.id.btn_check);
        setSubViewOnClickListener(ibCheck);
        setSubViewOnClickListener(mCircleFlowView);

        dCurveScroll.setCurveScrollAdapter(adapter);
        if(mDevType == RFDevStatu.D_T_HMQJ){
            ibCheck.setImageResource(R.drawable.rf_sos_btn_cancel);
        }
    }

    /**
     * Picks the circle type, icon and display name from rfdev.dev_type rather than from mDevType.
     * Any other type passes type 0 together with whatever mBitmap holds.
     */
    private void initFlowView() {
        /*** 初始化Flow控件 */
        if(obj!=null) {
            int type = 0;
            RFDevStatu rfdev = ((Slave) obj).rfdev;
            if (RFDevStatu.D_T_HMCO == rfdev.dev_type) { // CO
                type = CircleFlowView.SENSOR_CO;
                mBitmap = readBitMap(getApplicationContext(), R.drawable.co_icon);
                sensorName = "CO";
                // refreshCircleUI appends sensorName straight after a resource string in
                // non-Spanish text, so the English name carries its own leading space.
                if (language.equals("en")) {
                    sensorName = " CO";
                }
            } else if (RFDevStatu.D_T_HMYW == rfdev.dev_type) { // 烟感
                type = CircleFlowView.SENSOR_SMOKE;
                mBitmap = readBitMap(getApplicationContext(), R.drawable.smoke_ic);
                sensorName = getString(R.string.slave_rf_gas_smoke);
            } else if (RFDevStatu.D_T_GAS == rfdev.dev_type) {
                type = CircleFlowView.SENSOR_GAS;
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
                sensorName = getString(R.string.slave_rf_gas_desp);
            } else if (RFDevStatu.D_T_HMQJ == rfdev.dev_type) {
                type = CircleFlowView.SENSOR_SOS;
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_sos_ic);
                sensorName = "SOS";
                if (language.equals("en")) {
                    sensorName = " SOS";
                }
            }
            mCircleFlowView.initFlowView(mBitmap, type);
        }
    }

    /**
     * 以最省内存的方式读取本地资源的图片
     */
    public static Bitmap readBitMap(Context context, int resId){
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha channel.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }
    /**
     * Reloads obj, sn and dev from the slave handle. commStat and alarm_time are replaced only for
     * a gateway slave with one of the five detector ext types and non-null private data; otherwise
     * a previously loaded commStat is kept. Returns whether commStat is non-null.
     */
    private boolean initDevInfo(){
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            sn = obj.sn;
            dev = obj.dev_info;
            Slave slave = ((Slave) obj);
            RFDevStatu rfdev = slave.rfdev;
            int ext_type = slave.ext_type;
            if(Slave.IJ_RFGW == slave.dev_type && (Slave.RF_EXT_TYPE_HMCO == ext_type
                    || Slave.RF_EXT_TYPE_HMYW == ext_type || Slave.RF_EXT_TYPE_GAS == ext_type
                    || Slave.RF_EXT_TYPE_QSJC == ext_type || Slave.RF_EXT_TYPE_HMQJ == ext_type)) {
                if(rfdev.dev_priv_data != null){
                    commStat = ((CommDetector) rfdev.dev_priv_data).stat;
                    alarm_time = ((CommDetector) rfdev.dev_priv_data).alarm_time;
                    isSupportNewHistory = commStat.is_support_new_history;
                }
            }
        }else {
            // commStat is cleared only when the slave or its dev_info cannot be found.
            commStat = null;
        }
        return commStat != null;
    }

    /**
     * When the offline view from the base activity is visible, the countdown and sound stop; the
     * sound loop calls this on each tick, so it ends once the device goes offline.
     */
    private void doErrorStatus() {
        if(view_dev_offline.getVisibility() == View.VISIBLE){
            Log.Activity.d("view_dev_offline.getVisibility() = " + view_dev_offline.getVisibility());
            stopCountDown();
            stopAlarmSound();
        }
    }

    /**
     * With no extras, handle and mDevType stay 0 and showTitle stays false.
     */
    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
            mDevType = extras.getInt("devType",0);
            showTitle = extras.getBoolean("isShowTitle");
        }
    }

    /**
     * Does nothing while isEventRefresh is false; otherwise it needs a non-null commStat.
     */
    private void refreshUI(){
        if(isEventRefresh){
            refreshCircleUI();
            refreshPowerStatus(commStat.abc_battery);
            if (isSupportNewHistory) {
                refreshNewHistory();
            } else {
                refreshHistory();
            }
            // For SOS the button is visible only while alarming, and the sound follows is_alarm.
            if(mDevType == RFDevStatu.D_T_HMQJ){
                if(commStat.is_alarm){
                    startAlarmSound();
                    ibCheck.setVisibility(View.VISIBLE);
                }else{
                    stopAlarmSound();
                    ibCheck.setVisibility(View.INVISIBLE);
                }
            }else{
                if(commStat.is_pause_alarm){
                    // Remaining pause equals time[0] minus now in seconds; for example, an end 300
                    // s ahead gives remainTime 300, shown as "05:00". A non-positive result keeps
                    // the current remainTime.
                    if(alarm_time!=null && alarm_time.time !=null && alarm_time.time.length>=3){
                        int time = alarm_time.time[0] - (int) (System.currentTimeMillis()/1000);
                        if(time>0){
                            remainTime = time;
                        }
                    }
                    startCountDown();
                    stopAlarmSound();
                    tvAlarmTime.setVisibility(View.VISIBLE);
                }else{
                    tvAlarmTime.setVisibility(View.GONE);
                    stopCountDown();
                    if(commStat.is_alarm){
                        startAlarmSound();
                    }else{
                        stopAlarmSound();
                    }
                }
                refreshStopButton(commStat.is_pause_alarm);
            }
        }
    }

    /**
     * Plays the alarm and reschedules itself every SOUND_PLAY_SPACE ms while isStartAlarmSound is
     * set; stopAlarmSound clears the flag and removes the pending post, which ends the loop.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {
        public void run() {
            if (isStartAlarmSound) {
                soundUtls.playSound(4);
                soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
                doErrorStatus();
            }

        }
    };

    private final Handler soundPlayHandler = new Handler();
    private boolean isStartAlarmSound;

    private void stopAlarmSound() {
        soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        isStartAlarmSound = false;
    }

    /**
     * Does not restart a running timer, so repeated refreshUI calls during a pause leave the
     * ticking undisturbed.
     */
    private void startCountDown() {
        if(!timeTriggerUtils.isRunning()){
            timeTriggerUtils.reset();
            timeTriggerUtils.startSecondTimer();
        }
    }

    /**
     * The flag keeps a second loop from starting; the first sound plays only after
     * SOUND_PLAY_SPACE ms.
     */
    private void startAlarmSound() {
        if(!isStartAlarmSound){
            soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
            soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            isStartAlarmSound = true;
        }
    }

    /**
     * type is the pause state. The button hides when no countdown remains and there is no alarm;
     * otherwise non-SOS devices show start while paused and pause while not.
     */
    private void refreshStopButton(boolean type) {
        if(remainTime == 0 && !commStat.is_alarm){
            ibCheck.setVisibility(View.GONE);
        }else {
            ibCheck.setVisibility(View.VISIBLE);
            if(mDevType != RFDevStatu.D_T_HMQJ){
                if(type){
                    ibCheck.setImageResource(R.drawable.btn_start);
                }else{
                    ibCheck.setImageResource(R.drawable.btn_pause);
                }
            }
        }
    }

    /**
     * Zeroes remainTime as well as stopping the timer.
     */
    private void stopCountDown() {
        remainTime =0;
        timeTriggerUtils.stop();
    }

    /** 刷新UI */
    private void refreshCircleUI() {
        // Title and message come from the demo, alarm or guarded state, in that order of priority;
        // Spanish puts the sensor name before the phrase.
        String title;
        String msg;
        boolean status;
        boolean flowStatus;
        status = flowStatus = commStat.is_alarm;
        if (demonstraSign) {
            title = getString(R.string.slave_rf_alarminfo_alarm);
            if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)){
                msg = sensorName + getString(R.string.slave_rf_senser_desp_noti_after);
            }else{
                msg = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
            }
            // The demonstration forces the alarm appearance whatever is_alarm holds.
            flowStatus = status = true;
        } else {
            if (commStat.is_alarm) {
                title = getString(R.string.slave_rf_alarminfo_alarm);
                if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)){
                    msg = sensorName + getString(R.string.slave_rf_senser_desp_noti_after);
                }else{
                    msg = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
                }
            } else {
                title = getString(R.string.is_guard_open);
                if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ES)){
                    msg = sensorName + " " + getString(R.string.slave_rf_senser_desp_noti_no_after);
                }else {
                    msg = getString(R.string.slave_rf_senser_desp_noti_no) + sensorName;
                }
            }
        }
        // SOS devices show no title or message, only "SOS" or the safe text in the centre.
        if(mDevType == RFDevStatu.D_T_HMQJ){
            title = "";
            msg = "";
            if(commStat.is_alarm || demonstraSign){
                tvCenter.setText("SOS");
            }else {
                tvCenter.setText(getString(R.string.sos_stat_safe));
            }
        }

        tvAlarmTitle.setText(title);
        tvAlarmMsg.setText(msg);

        // The view is updated only when its status differs, and the flow status is always set to
        // the same value.
        if (status != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(status);
            mCircleFlowView.setFlowStatus(flowStatus);
        }

    }

    /**
     * Handles each message from timeTriggerUtils. It counts remainTime down and hides the label
     * once it reaches 0. Values of 3600 or more reset to 0 and stop the timer; for example, a
     * 60-minute pause of 3600 becomes 3599 on the first tick and shows "59:59".
     */
    private Handler TimeRefreshHandler = new Handler(new Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(remainTime>0) {
                remainTime--;
            }else {
                tvAlarmTime.setVisibility(View.INVISIBLE);
            }
            int time = remainTime ;
            if(time<0 || time>=3600){
                time = 0;
                stopCountDown();
            }
            refreshCountDownTxt(time);
            return true;
        }
    });

    /**
     * Formats seconds as zero-padded mm:ss; for example, 125 gives "02:05".
     */
    private void refreshCountDownTxt(int time){
        int min = time / 60;
        int sec = time % 60;
        StringBuffer sb = new StringBuffer();
        if(min<10) sb.append("0");
        sb.append(min).append(":");
        if(sec<10) sb.append("0");
        sb.append(sec);
        tvAlarmTime.setText(sb.toString());
    }

    /**
     * Maps the battery percentage to icon levels 0–4: 100 gives 4, 75–99 gives 3, 50–74 gives 2,
     * 25–49 gives 1, and below 25 gives 0. Above 100, only 102 (charging) gives 4 and any other
     * value gives 0. For example, 60 gives level 2.
     */
    private void refreshPowerStatus(int battery) {
        int powerLevel = 0;
        Log.Activity.d("error abc_battery=" + battery);
        if(battery>100){
            if(battery == 102){
                powerLevel = 4; //充电中
            }else {
                powerLevel = 0;
            }
        }else{
            if(battery == 100){
                powerLevel = 4; //满格
            }else if(battery<100 && battery>=75){
                powerLevel = 3;
            }else if(battery<75 && battery>=50){
                powerLevel = 2;
            }else if(battery<50 && battery>=25){
                powerLevel = 1;
            }else {
                powerLevel = 0;
            }
            tvPower.setVisibility(View.VISIBLE);
            tvPower.setText(String.valueOf(battery) + "%");
        }
        ((LevelListDrawable) imgvPower.getDrawable()).setLevel(powerLevel);
        // Hides the percentage text on every path, even after it was set above.
        tvPower.setVisibility(View.INVISIBLE);
        if (!checkSupportBattery()) {
            imgvPower.setVisibility(View.INVISIBLE);
            tvPower.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rebuilds the timeline from the helper's list in the order the helper returns it. The "#"
     * start value makes the first item always get a date title, and a new title is added whenever
     * the yyyy-MM-dd date changes between neighbouring items.
     */
    private void refreshNewHistory() {
        mHistoryList.clear();

        if(SensorTab.sharedHistoryQueryHelper != null) {
            List<RfCommHistoryItem> historyList =
                    SensorTab.sharedHistoryQueryHelper.getAllHistories();
            mHistoryList.addAll(historyList);
        }

        String lastYear = "#";
        curvList.clear();
        for (RfCommHistoryItem history : mHistoryList) {
            // The cast to long comes before multiplying by 1000; in int arithmetic any seconds
            // value above 2,147,483 would overflow.
            long nowTimeL = ((long) history.timestamp) * 1000;

            String nowYear = getFormatTime("yyyy-MM-dd", nowTimeL);
            if(!lastYear.equals(nowYear)){
                curvList.add(buildTimeTitle(nowTimeL));
                lastYear = nowYear;
            }
            CurveScrollData mCurveScrollData = new CurveScrollData();
            mCurveScrollData.mAction = getHistoryAction(history);
            mCurveScrollData.mTime = getFormatTime("HH:mm", nowTimeL);
            mCurveScrollData.mPointColor = getHistoryColor(history);
            curvList.add(mCurveScrollData);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * Collects the valid SDK items, reverses and sorts them, and takes lastTime from the first. It
     * then merges them with localHis into totalHis and lays the items out day by day, adding a
     * title row at each new day.
     */
    private void refreshHistory() {
        List<CommHistory> moreHisList = new ArrayList<CommHistory>();
        CommDetectorHistory[] histories = getHistories();
        if(histories!=null) {
            for (CommDetectorHistory item : histories) {
                if (item.is_valid) {
                    CommHistory history = new CommHistory(item);
                    moreHisList.add(history);
                }
            }
        }
        if (moreHisList.size() > 0) {
            Collections.reverse(moreHisList);
            Collections.sort(moreHisList);
            CommHistory temp = moreHisList.get(0);
            lastTime = temp.time_stamp;
        }
        totalHis.clear();
        SensorHistoryActivity.combineHistoryList(localHis,moreHisList);
        totalHis.addAll(moreHisList);
        initCalendar();
        // The window (t2, t1] covers one day ending at 23:59:59. It only moves back, so totalHis
        // must be newest first: an item newer than the current window, other than the first, uses
        // up all maxDecNum steps and ends the loop.
        Date t1 = loCalendar.getTime();
        // getTime returns a new Date, so shifting t1 and t2 leaves loCalendar unchanged.
        Date t2 = new Date(t1.getTime()-oneDayM);
        Date tempDate = new Date();
        curvList.clear();
        boolean isDecDay = false;
        for(int i=0; i<totalHis.size(); i++){
            CommHistory item = totalHis.get(i);
            tempDate.setTime(item.time_stamp*1000L);
            isDecDay = (i==0);
            boolean isRemoved = false;
            int k = 0;
            for(; k< maxDecNum; k++){
                // compareTo(t1) < 1 means at or before t1, while t2 is exclusive, so midnight
                // falls into the later day.
                if(tempDate.compareTo(t1)< 1 && tempDate.compareTo(t2) > 0){
                    break;
                }else{
                    // 晚于今天的首条记录直接移除
                    if (i == 0 && tempDate.compareTo(t1) > 0) {
                        // i-- makes the next item take index 0 and count as first, so every
                        // leading item later than today is removed in turn.
                        totalHis.remove(i);
                        i--;
                        isRemoved = true;
                        break;
                    }
                    t1.setTime(t1.getTime()-oneDayM);
                    t2.setTime(t2.getTime()-oneDayM);
                    // Any move of the window means a new day, so the item gets a title; for
                    // example, an item from yesterday shifts the window once and then gets
                    // yesterday's title.
                    isDecDay = true;
                }
            }

            // An item more than maxDecNum days back ends the timeline, and all items after it are
            // dropped.
            if(k==maxDecNum){
                break;
            }
            if (isRemoved) {
                continue;
            }
            // 新的一天先加时间标题
            if (isDecDay) {
                CurveScrollData mCurveScrollData = buildTimeTitle(tempDate);
                curvList.add(mCurveScrollData);
            }
            CurveScrollData mCurveScrollData = new CurveScrollData();
            mCurveScrollData.mAction = getHistoryAction(item);
            mCurveScrollData.mTime = simpleDateFormat.format(tempDate);
            mCurveScrollData.mPointColor = getHistoryColor(item);
            curvList.add(mCurveScrollData);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * For new-history items: type 0 is alarm or alarm cleared, type 3 is battery low or restored,
     * and type 1 is paused or restarted. Any other combination falls back to the alarm text.
     */
    private String getHistoryAction(RfCommHistoryItem his) {
        if (his.type == 0) {
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_realarm);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_alarm);
            }
        } else if (his.type == 3) {
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_rebattery);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_battery_low);
            }
        } else if (his.type == 1) {
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_restart);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_pause);
            }
        }
        return getString(R.string.slave_rf_alarminfo_alarm);
    }

    /**
     * The old history uses different codes: info_type 1 is battery and 2 is pause. Unknown
     * combinations fall back to the alarm-cleared text, not the alarm text.
     */
    private String getHistoryAction(CommHistory his) {
        if (his.info_type == 0) {
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_realarm);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_alarm);
            }
        } else if (his.info_type == 1) {
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_rebattery);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_battery_low);
            }
        } else if (his.info_type == 2) {
            if (his.value == 0) {
                return getString(R.string.slave_rf_alarminfo_restart);
            } else if (his.value == 1) {
                return getString(R.string.slave_rf_alarminfo_pause);
            }
        }
        return getString(R.string.slave_rf_alarminfo_realarm);
    }

    /**
     * Colours follow the same codes as the action text; unknown combinations use the alarm colour.
     */
    private int getHistoryColor(RfCommHistoryItem his) {
        Resources res = getResources();

        if (his.type == 0) {
            if (his.value == 0) {
                return res.getColor(R.color.rf_alarm_realarm);
            } else if (his.value == 1) {
                return res.getColor(R.color.rf_alarm_alarm);
            }
        } else if (his.type == 3) {
            if (his.value == 0) {
                return res.getColor(R.color.rf_alarm_rebattery);
            } else if (his.value == 1) {
                return res.getColor(R.color.rf_alarm_battery_low);
            }
        } else if (his.type == 1) {
            if (his.value == 0) {
                return res.getColor(R.color.rf_alarm_restart);
            } else if (his.value == 1) {
                return res.getColor(R.color.rf_alarm_pause);
            }
        }
        return res.getColor(R.color.rf_alarm_alarm);
    }

    /**
     * Same mapping as the old-history action text; unknown combinations are drawn black.
     */
    private int getHistoryColor(CommHistory his) {
        Resources res = getResources();

        if (his.info_type == 0) {
            if (his.value == 0) {
                return res.getColor(R.color.rf_alarm_realarm);
            } else if (his.value == 1) {
                return res.getColor(R.color.rf_alarm_alarm);
            }
        } else if (his.info_type == 1) {
            if (his.value == 0) {
                return res.getColor(R.color.rf_alarm_rebattery);
            } else if (his.value == 1) {
                return res.getColor(R.color.rf_alarm_battery_low);
            }
        } else if (his.info_type == 2) {
            if (his.value == 0) {
                return res.getColor(R.color.rf_alarm_restart);
            } else if (his.value == 1) {
                return res.getColor(R.color.rf_alarm_pause);
            }
        }
        return Color.BLACK;
    }
    /**
     * Set once per activity to 23:59:59 of the current day, with milliseconds left as they were at
     * creation; later refreshes keep that day even after midnight.
     */
    private void initCalendar(){
        if (loCalendar == null) {
            loCalendar = Calendar.getInstance();
            loCalendar.set(Calendar.HOUR_OF_DAY, 23);
            loCalendar.set(Calendar.MINUTE, 59);
            loCalendar.set(Calendar.SECOND, 59);
        }
    }
    /**
     * Returns the raw detector history only under the same slave and ext-type conditions as
     * initDevInfo; otherwise it returns null, and refreshHistory then adds no SDK items.
     */
    private CommDetectorHistory[] getHistories(){
        CommDetectorHistory[] his = null;
        if(obj==null || obj.dev_info==null){
            return his;
        }
        Slave slave = ((Slave) obj);
        if(Slave.IJ_RFGW == slave.dev_type
                && (Slave.RF_EXT_TYPE_QSJC == slave.ext_type
                || Slave.RF_EXT_TYPE_GAS == slave.ext_type
                || Slave.RF_EXT_TYPE_HMCO == slave.ext_type
                || Slave.RF_EXT_TYPE_HMYW == slave.ext_type
                || Slave.RF_EXT_TYPE_HMQJ == slave.ext_type ) ){
            if(slave.rfdev.dev_priv_data != null){
                his = ((CommDetector) slave.rfdev.dev_priv_data).his;
            }
        }

        return his;
    }


    /**
     * Offers pause durations of 5, 10, 15, 30, 45 and 60 minutes. Index 2 (15 minutes) is
     * preselected, which matches the initial description text.
     */
    private void showTimeDialog() {
        final List<String> alarmTimeList = new ArrayList<String>();
        for(int i=1;i<=3;i++){
            alarmTimeList.add(""+i*5);
        }
        for(int i=2;i<=4;i++){
            alarmTimeList.add(""+i*15);
        }

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                SensorControlActivity.this, null);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheelDesp.setText(15+ getString(R.string.slave_rf_pause_desp));
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setLabel(getString(R.string.timeformat_min));// 设置分的单位文本
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(
                alarmTimeList, 1));
        wheelDialogAttach.wheel1.setCurrentItem(2);
        wheelDialogAttach.wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int index = wheel.getCurrentItems();
                int time = 0;
                // Index 0–2 maps to (index+1)*5 and 3–5 to (index-1)*15; for example, index 3
                // gives 30 and index 5 gives 60.
                if(index<3){
                    time = (index+1)*5;
                }else if(index<6){
                    time = (index-1)*15;
                }
                wheelDialogAttach.wheelDesp.setText(time + getString(R.string.slave_rf_pause_desp));
            }
        });
        UIHelper.showDefualtDialog(SensorControlActivity.this, wheelDialogAttach, new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = wheelDialogAttach.wheel1.getCurrentItems();
                int time = 0;
                if (index < 3) {
                    time = (index + 1) * 5;
                } else if (index < 6) {
                    time = (index - 1) * 15;
                }
                // Minutes are sent as seconds; for example, 15 minutes gives 900. The local pause
                // state changes only when the command succeeds.
                boolean isOk = sendCmd(time * 60);
                if(isOk) {
                    commStat.is_pause_alarm = true;
                    startCountDown();
                    stopAlarmSound();
                    refreshStopButton(commStat.is_pause_alarm);
                    // Shows one second less than the pause (900 shows "14:59"), the same value the
                    // first tick will display.
                    refreshCountDownTxt(remainTime - 1);
                    tvAlarmTime.setVisibility(View.VISIBLE);
                }
            }
        },getString(R.string.slave_rf_pause));
    }

    /**
     * Sends the alarm pause length in seconds, where 0 ends the pause. On RS_OK it sets remainTime
     * and the pause flag. Whatever the result, it blocks event refreshes and schedules
     * refreshRunnable refreshSpace later.
     */
    private boolean sendCmd(int timeSecond) {
        boolean flag = false;
        if(CLib.RS_OK==CLib.ClRfSetAlarmTime(handle, (byte)1, timeSecond)){
            flag = true;
        }
        if(flag){
            remainTime = timeSecond;
            commStat.is_pause_alarm = (timeSecond==0)?false:true;
        }
        postHandler.removeCallbacks(refreshRunnable);
        postHandler.postDelayed(refreshRunnable,refreshSpace);//10秒后刷新
        isEventRefresh = false;
        return flag;
    }
}
