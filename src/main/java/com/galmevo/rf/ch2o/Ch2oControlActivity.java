/*
 * Shows one formaldehyde sensor: its density against a chosen standard, its battery level, an
 * alarm animation with a looping sound, and a scrolling timeline of past events. onCreate reads
 * the device handle from the intent and loads the device state through initDevInfo, closing the
 * screen if no valid state exists yet. After that, onResume and the login/info events handled in
 * CallbackHandler reload the state and redraw through refreshUI. History events go through the
 * static helper on Ch2oTabActivity, and refreshNewHistory turns its items into the rows that the
 * CurveScroll adapter reads. The isEventRefresh and isStartAlarmSound flags control whether events
 * may redraw the screen and whether the alarm sound loop keeps running.
 */
package com.galmevo.rf.ch2o;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.sc.CircleFlowView;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Ch2oControlActivity extends BaseActivity {
    /**
     * getFormatTime applies a new pattern to this shared static formatter before every format, so
     * each caller must pass its full pattern and must not rely on the pattern left by an earlier
     * call.
     */
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());

    private DevInfo mDev;
    private Obj mObj;
    /* 设备句柄 */
    private int mHandle;
    /* 设备类型 */
    private int mDevType;
    /* 是否显示标题 */
    private boolean mShowTitle;
    /* 设备的唯一标识号 */
    private long mSn;
    /* 设备状态 */
    private RFCh2oStat mCh2oStat;
    private SoundUtls mSoundUtls;
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private long ONE_DAY_MINS = 24 * 60 * 60 * 1000L;
    private int MAX_DEC_NUM = 365;
    /**
     * Milliseconds used both as the toast duration and as the length of the demo animation started
     * by tapping the circle.
     */
    private int SHOW_TIME = 2000;
    private int REFRESH_INTERVAL = 10 * 1000;
    private SimpleDateFormat mSimpleDateFormat;// 时间格式化
    private CommDetectorAlarmTime mAlarmtime;

    private SimpleDateFormat mSimpleDateFormatYear;
    private SimpleDateFormat mSimpleDateFormatDay;
    private List<CommHistoryUtils.CommHistory> mTotalHis = new ArrayList<>(100);
    private int mLastTime = 0;
    private Calendar mLocCalendar;
    private List<CommHistoryUtils.CommHistory> mLocalHis;

    /**
     * A fresh copy of the shared helper's histories, rebuilt on every refreshNewHistory call.
     */
    private List<RfCommHistoryItem> mHistoryList = new ArrayList<>();
    /**
     * A flat list that mixes day-title rows and event rows in display order. The adapter below
     * reads it by position, so after any change to it notifyDataSetChanged must be called.
     */
    private ArrayList<CurveScroll.CurveScrollData> mCurvList = new ArrayList<>();
    private CurveScroll.CurveScrollDataAdapter mCurveAdapter = new CurveScroll.CurveScrollDataAdapter() {

        @Override
        public CurveScroll.CurveScrollData getItemData(int position) {
            return mCurvList.get(position);
        }

        @Override
        public int getCount() {
            return mCurvList.size();
        }
    };
    /**
     * Gates redraws triggered by events. onDestroy clears it so that late SDK callbacks no longer
     * touch views, and onResume sets it again.
     */
    private boolean isEventRefresh = true;
    private CurveScroll mCurveScroll;
    private Bitmap mBitmap;
    private ImageButton mBtnRefresh;
    private Handler mPostHandler = new Handler();

    /**
     * True only during the two-second demo. While it is set, refreshCircleUI forces the alarm look
     * and further taps on the circle are ignored.
     */
    private boolean isDemoSign = false;
    private CircleFlowView mCircleFlowView;
    private TextView mTvExceedTips;
    private TextView mTvDensity;
    private TextView mTvStandard;
    private TextView mTvTimer;
    private ImageView mIvPower;
    private TextView mTvPower;

    @Override
    protected void CallbackHandler(int what, int iParam1, int iParam2) {
        super.CallbackHandler(what, iParam1, iParam2);
        // iParam1 carries the device handle, so events for every other device are dropped here.
        if (iParam1 != mHandle) {
            return;
        }

        switch (what) {
            // Both history events do nothing when Ch2oTabActivity's static helper is null. When an
            // item arrives, it is first pulled from the SDK into the helper and then the timeline
            // is rebuilt.
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY: // history summary received
                Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_SUMMARY");
                if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
                    Ch2oTabActivity.sharedHistoryQueryHelper.startQueryHistory();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM: // history item received
                Log.Activity.d("SAE_RF_DEV_COMM_HISTORY_ITEM");
                if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
                    Ch2oTabActivity.sharedHistoryQueryHelper.obtainHisFromSDK();
                    refreshNewHistory();
                }
                break;

            // device state / data updates
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                if (isEventRefresh) {
                    if (initDevInfo()) {
                        refreshUI();
                    }
                }
                checkStatus(what, iParam1, mDev);
                doErrorStatus();
                break;
        }

    }

    /**
     * Marks the sound loop as running. The runnable also checks it, so clearing it ends the loop
     * even if a tick is already queued.
     */
    private boolean isStartAlarmSound;
    private final int SOUND_PLAY_SPACE = 2 * 1000;
    private final Handler mSoundPlayHandler = new Handler();
    /**
     * Plays sound 4, then schedules itself again after SOUND_PLAY_SPACE (2000 ms). Each tick also
     * runs doErrorStatus, so the loop stops by itself once the offline overlay is visible.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStartAlarmSound) {
                mSoundUtls.playSound(4);
                mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
                doErrorStatus();
            }
        }
    };

    private void doErrorStatus() {
        // Offline overlay showing means the alarm sound is stopped, whatever the last known alarm
        // state was.
        if (view_dev_offline.getVisibility() == View.VISIBLE) {

            Log.Activity.d("view_dev_offline.getVisibility() = " + view_dev_offline.getVisibility());

            stopAlarmSound();
        }
    }

    /**
     * Does nothing while the loop is already running, so repeated refreshUI calls in alarm state
     * neither stack runnables nor push back the next tick. The first sound plays 2000 ms after the
     * start, not at once.
     */
    private void startAlarmSound() {
        if (!isStartAlarmSound) {
            mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
            mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            isStartAlarmSound = true;
        }
    }

    /**
     * Removing the pending runnable and clearing the flag are both harmless when no loop is
     * running.
     */
    private void stopAlarmSound() {
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        isStartAlarmSound = false;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);

        // Clicks are ignored while no device state is loaded, because both branches below read
        // mCh2oStat.
        if (mCh2oStat == null) {
            return;
        }

        switch (view.getId()) {

            // The fast double-click guard keeps rapid taps from sending several flush requests.
            // The toast only reports whether ClRfJqFlushCh2o returned RS_OK.
            case R.id.hcho_btn_refresh:
                if (MyUtils.isFastDoubleClick()) {
                    return;
                }
                mSoundUtls.playSound(1);

                if (CLib.ClRfJqFlushCh2o(mHandle) == CLib.RS_OK) {
                    AlertToast.showCenterTips(Ch2oControlActivity.this, getString(R.string.hcho_refresh_ok), SHOW_TIME);
                } else {
                    AlertToast.showCenterTips(Ch2oControlActivity.this, getString(R.string.common_fail), SHOW_TIME);
                }
                break;
            case R.id.hcho_circleflowview:
                // The demo runs only when no demo is active and the device is not alarming. It
                // plays the sound, shows the alarm look, and after SHOW_TIME plays the sound again
                // and restores the real state.
                if (!isDemoSign) {
                    if (!mCh2oStat.isAlarm()) {
                        AlertToast.showShortAlertCenter(Ch2oControlActivity.this, getString(R.string.slave_rf_demo_desp));
                        isDemoSign = true;
                        refreshCircleUI();
                        mSoundUtls.playSound(4);
                        mPostHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSoundUtls.playSound(4);
                                isDemoSign = false;
                                refreshCircleUI();
                            }
                        }, SHOW_TIME);
                    }
                }

                break;

        }

    }

    /**
     * Decodes a raw resource as RGB_565, which has no alpha channel and uses 2 bytes per pixel
     * instead of 4.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void getExtraData() {
        // Without extras, the handle and devType stay 0 and the title flag stays false, so the
        // lookup in initDevInfo uses handle 0.
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            mHandle = extras.getInt("handle");
            mDevType = extras.getInt("devType", 0);
            mShowTitle = extras.getBoolean("isShowTitle");
        }
    }

    /**
     * Looks up the slave by handle. mSn and mDev change only when the object and its dev_info are
     * found, so on failure they keep their old values while mCh2oStat becomes null. Returns true
     * only for a non-null state whose valid flag is set.
     */
    private boolean initDevInfo() {
        mObj = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
        if (mObj != null && mObj.dev_info != null) {
            mSn = mObj.sn;
            mDev = mObj.dev_info;
            mCh2oStat = RFCh2oDev.getState(mHandle);
        } else {
            mCh2oStat = null;
        }

        return !(null == mCh2oStat || !mCh2oStat.valid);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mCircleFlowView = (CircleFlowView) findViewById(R.id.hcho_circleflowview);
        mTvExceedTips = (TextView) findViewById(R.id.hcho_tv_exceed_tips);
        mTvDensity = (TextView) findViewById(R.id.hcho_tv_hcho_density);
        mTvStandard = (TextView) findViewById(R.id.hcho_tv_hcho_standard);
        mTvTimer = (TextView) findViewById(R.id.hcho_tv_countdown_timer);
        mIvPower = (ImageView) findViewById(R.id.hcho_imgv_ws_power);
        mTvPower = (TextView) findViewById(R.id.hcho_tv_ws_power);
        mCurveScroll = (CurveScroll) findViewById(R.id.hcho_cs_ws_his);
        mBtnRefresh = (ImageButton) findViewById(R.id.hcho_btn_refresh);

        // Tints the refresh icon white.
        mBtnRefresh.setColorFilter(getResources().getColor(R.color.white));

        // Registered views report clicks through baseViewOnClickListerCallBack.
        setSubViewOnClickListener(mBtnRefresh);
        setSubViewOnClickListener(mCircleFlowView);

        // The adapter is attached while mCurvList is still empty. Rows appear after the first
        // refreshNewHistory.
        mCurveScroll.setCurveScrollAdapter(mCurveAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtraData();

        // Without a valid state, the screen shows a connecting notice and closes before any
        // layout, sound or bitmap setup. The early return keeps the rest of onCreate from running.
        if (!initDevInfo()) {
            AlertToast.showAlert(this, getString(R.string.sys_connecting));
            finish();
            return;
        }

        mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mSimpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        mSimpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());

        // initFlowView uses mCircleFlowView, so the layout must be set and the view lookups in
        // initSubView must have run before it is called.
        setContentView(R.layout.activity_hcho_control);
        initFlowView();
        setTitleVisibility(mShowTitle);

        mSoundUtls = new SoundUtls();
        mSoundUtls.initAlarmSoundPool(this);
        // Sound and vibration follow the user's saved settings.
        mSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());

    }

    private void initFlowView() {
        // The alarm icon is decoded once per screen and handed to the circle view. onDestroy calls
        // recly on that view.
        mBitmap = readBitMap(getApplicationContext(), R.drawable.rf_ch2o_alarm_ic);
        mCircleFlowView.initFlowView(mBitmap, 4);
    }

    /**
     * The battery is shown only for a Slave with rfdev set and a battery value other than
     * BATTERY_UNKNOWN. The cast assumes that mObj is a Slave.
     */
    private boolean checkSupportBattery() {
        return mObj != null && ((Slave) mObj).rfdev != null && mCh2oStat != null && mCh2oStat.battery != RFCh2oStat.BATTERY_UNKNOWN;
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared and the sound stopped before super.onDestroy, so callbacks arriving
        // during teardown skip all redraws.
        isEventRefresh = false;
        stopAlarmSound();
        super.onDestroy();

        if (mCircleFlowView != null) {
            mCircleFlowView.recly();
        }

        if (null != mSoundUtls) {
            mSoundUtls.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always silences the alarm. onResume starts it again through refreshUI
        // if the device is still alarming.
        stopAlarmSound();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only with a valid state. It also marks the history page as visited on the shared
        // helper and calls checkStatus with what = 0, because no event triggered this check.
        if (initDevInfo()) {
            if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
                Ch2oTabActivity.sharedHistoryQueryHelper.setLeaveHistoryPage(false);
            }
            isEventRefresh = true;
            refreshUI();
            checkStatus(0, mHandle, mDev);
            doErrorStatus();
        }
    }

    /**
     * Dereferences mCh2oStat without a check, so callers call it only after initDevInfo has
     * returned true. The countdown text is always hidden here.
     */
    private void refreshUI() {

        if (isEventRefresh) {
            refreshCircleUI();
            refreshPowerStatus(mCh2oStat.battery);

            refreshNewHistory();

            mTvTimer.setVisibility(View.GONE);

            if (mCh2oStat.isAlarm()) {
                startAlarmSound();
            } else {
                stopAlarmSound();
            }
        }

    }

    /**
     * The demo forces the alarm look with text shown. A density of 0.0 shows the gathering message
     * and hides the exceed tips. In real alarm the flow number is the whole exceed times. Outside
     * alarm, both flags end up false.
     */
    private void refreshCircleUI() {
        boolean isAlarm = false;
        boolean isTextMsg = true;
        if (isDemoSign) {
            isAlarm = true;
        } else {
            if (mCh2oStat.getDensityMgPerStereF() == 0.0f) {
                mTvExceedTips.setVisibility(View.INVISIBLE);
                mTvDensity.setText(R.string.hcho_density_gathering);
            } else {
                mTvExceedTips.setVisibility(View.VISIBLE);
                mTvDensity.setText(RFCh2oStat.getDensityMgPerStere(mCh2oStat.cur_ch2o));
            }

            refreshExceedAndStd();

            if (mCh2oStat.isAlarm()) {
                mCircleFlowView.setCh2oFlowNum(mCh2oStat.getExceedTimesInt());
                isAlarm = true;
            } else {
                isTextMsg = false;
            }
        }

        // The status and flow mode are pushed to the view only when the alarm look changes, so
        // repeated refreshes do not reset the circle animation.
        if (isAlarm != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(isAlarm);
            mCircleFlowView.setFlowStatus(isTextMsg);
        }

    }

    /**
     * Formats seconds as zero-padded mm:ss; for example, 125 seconds gives 2 minutes and 5
     * seconds, shown as "02:05". The handler below caps its input below 3600, so the largest
     * output is "59:59".
     */
    private void refreshCountDownTxt(int currentTime) {
        int minuter = currentTime / 60;
        int second = currentTime % 60;
        StringBuffer stringBuffer = new StringBuffer();
        if (minuter < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(minuter).append(":");
        if (second < 10) {
            stringBuffer.append("0");
        }
        stringBuffer.append(second);

        mTvTimer.setText(stringBuffer.toString());
    }


    /**
     * Chooses the threshold from the device's standard. For any other std value, the tips and the
     * standard label keep their earlier text.
     */
    private void refreshExceedAndStd() {
        float density = mCh2oStat.getDensityMgPerStereF();
        float stdFloat;
        switch (mCh2oStat.std) {
            case RFCh2oStat.STD_CN: // national standard
                stdFloat = RFCh2oStat.STD_CN_V;
                refreshExceedView(density, stdFloat, mTvExceedTips);
                mTvStandard.setText(getString(R.string.hcho_circle_standard_cn));
                break;
            case RFCh2oStat.STD_EU: // EU standard
                stdFloat = RFCh2oStat.STD_EU_V;
                refreshExceedView(density, stdFloat, mTvExceedTips);
                mTvStandard.setText(getString(R.string.hcho_circle_standard_eu));
                break;
            case RFCh2oStat.STD_CUSTOM: // custom standard
                stdFloat = mCh2oStat.getCusStdMgPerStereF();
                refreshExceedView(density, stdFloat, mTvExceedTips);
                String standardCusTips = getString(R.string.hcho_circle_standard_custom);
                mTvStandard.setText(String.format(Locale.getDefault(), standardCusTips, mCh2oStat.getCusStdMgPerStere()));
                break;
            default:
        }

    }

    private void refreshExceedView(float density, float stdFloat, TextView tvExceedTips) {
        // A density exactly equal to the standard counts as not exceeded.
        if (density <= stdFloat) {
            tvExceedTips.setText(getString(R.string.hcho_density_not_exceed));
        } else {
            refreshExceedTips(density, stdFloat, tvExceedTips);
        }
    }

    /**
     * The exceed ratio is (density − std) / std, with at most two fraction digits and the default
     * locale's number style. For example, density 0.15 against std 0.10 gives 0.5, shown as "0.5".
     */
    private void refreshExceedTips(float density, float stdFloat, TextView tvExceedTips) {
        String exceedTips = getString(R.string.hcho_density_exceed_times);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        String result = numberFormat.format((density - stdFloat) / stdFloat);
        String.format(Locale.getDefault(), exceedTips, result);
        tvExceedTips.setText(String.format(Locale.getDefault(), exceedTips, result));
    }

    /**
     * Maps the percentage to a drawable level: 100 → 4, 75–99 → 3, 50–74 → 2, 25–49 → 1, anything
     * else → 0, so 80 gives 3. BATTERY_NORMAL and BATTERY_LOW then override the level with 4 and
     * 0. The image's drawable must be a LevelListDrawable, or the cast throws.
     */
    private void refreshPowerStatus(int battery) {
        Log.Activity.d("error abc_battery=" + battery);
        if (!checkSupportBattery()) {
            mIvPower.setVisibility(View.INVISIBLE);
            mTvPower.setVisibility(View.INVISIBLE);
        } else {
            int power;
            if (battery == 100) {
                power = 4;
            } else if (battery < 100 && battery >= 75) {
                power = 3;
            } else if (battery < 75 && battery >= 50) {
                power = 2;
            } else if (battery < 50 && battery >= 25) {
                power = 1;
            } else {
                power = 0;
            }

            // charging
            if (mCh2oStat.battery == RFCh2oStat.BATTERY_NORMAL) {
                power = 4;
            }

            // low battery
            if (mCh2oStat.battery == RFCh2oStat.BATTERY_LOW) {
                power = 0;
            }

            mTvPower.setVisibility(View.VISIBLE);
            mTvPower.setText(String.valueOf(battery) + "%");
            Drawable drawable = mIvPower.getDrawable();
            LevelListDrawable level = (LevelListDrawable) drawable;
            level.setLevel(power);

            mTvPower.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * For a low-power item, value 1 means low battery and any other value means normal power.
     * Exceed items and every unknown type fall back to the alarm text.
     */
    private String getHistoryAction(RfCommHistoryItem rfCommHistoryItem) {
        String result = "";
        String defResult = getString(R.string.hcho_history_ctrl_alrm);
        switch (rfCommHistoryItem.type) {
            case RfCommHistoryItem.TYPE_LOW_POWER: // battery
                result = rfCommHistoryItem.value == 1 ? getString(R.string.guard_desp_low_power) : getString(R.string.guard_desp_normal_power);
                break;
            case RfCommHistoryItem.TYPE_CH2O_SAFE: // back to normal
                result = getString(R.string.hcho_history_ctrl_normal);
                break;
            case RfCommHistoryItem.TYPE_CH2O_EXCEED: // over the standard
                result = defResult;
                break;
            default:
                result = defResult;
                break;
        }
        return result;
    }

    /**
     * Uses the same type branches as getHistoryAction, so text and point color stay paired. Any
     * new type must be added to both methods.
     */
    private int getHistoryColor(RfCommHistoryItem rfCommHistoryItem) {
        int result = 0;
        Resources resources = getResources();
        int defResult = resources.getColor(R.color.ch2o_alarm_alarm);
        switch (rfCommHistoryItem.type) {
            case RfCommHistoryItem.TYPE_LOW_POWER: // battery
                result = rfCommHistoryItem.value == 1 ? resources.getColor(R.color.ch2o_alarm_battery_low) : resources.getColor(R.color.ch2o_alarm_safe);
                break;
            case RfCommHistoryItem.TYPE_CH2O_SAFE: // back to normal
                result = resources.getColor(R.color.ch2o_alarm_safe);
                break;
            case RfCommHistoryItem.TYPE_CH2O_EXCEED: // over the standard
                result = defResult;
                break;
            default:
                result = defResult;
                break;
        }
        return result;
    }

    /**
     * Expects milliseconds. A negative timestamp skips formatting and returns an empty string.
     */
    private String getFormatTime(String pattern, long timestamp) {
        String formatTime = "";
        if (timestamp < 0L) {
            return formatTime;
        }

        sDateFormat.applyPattern(pattern);
        formatTime = sDateFormat.format(new Date(timestamp));
        return formatTime;
    }

    /**
     * Each message counts mRemainTime down by one second and hides the timer once it reaches zero.
     * Values below 0, or of 3600 or more, are shown as 0.
     */
    private Handler mTimeRefreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            if (mRemainTime > 0) {
                mRemainTime--;
            } else {
                mTvTimer.setVisibility(View.INVISIBLE);
            }

            int currentTime = mRemainTime;

            if (currentTime < 0 || currentTime >= 60 * 60) {
                currentTime = 0;
            }

            refreshCountDownTxt(currentTime);
            return true;
        }
    });
    private int mRemainTime = 0;

    /**
     * A negative timestamp gives a "time / unsynchronized" title. Otherwise the action shows the
     * year and the time shows month and day. Title rows carry point color -1, while event rows
     * take a resource color from getHistoryColor.
     */
    private CurveScroll.CurveScrollData buildTimeTitle(long timestamp) {
        CurveScroll.CurveScrollData titleCurveScrollData = new CurveScroll.CurveScrollData();
        if (timestamp < 0) {
            titleCurveScrollData.mAction = getString(R.string.lock_time);
            titleCurveScrollData.mTime = getString(R.string.lock_unsynchronous);
        } else {
            titleCurveScrollData.mAction = getFormatTime("yyyy", timestamp);
            titleCurveScrollData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timestamp);
        }

        titleCurveScrollData.mPointColor = -1;
        return titleCurveScrollData;
    }

    private void refreshNewHistory() {
        mHistoryList.clear();
        // A null helper leaves the history empty, so the timeline clears.
        if (Ch2oTabActivity.sharedHistoryQueryHelper != null) {
            mHistoryList.addAll(Ch2oTabActivity.sharedHistoryQueryHelper.getAllHistories());
        }

        mCurvList.clear();
        RfCommHistoryItem rfCommHistoryItem;
        // "#" never equals a formatted date, so the first item always gets a title row.
        String formatLastDay = "#";
        for (int i = 0, len = mHistoryList.size(); i < len; i++) {
            rfCommHistoryItem = mHistoryList.get(i);

            // Item timestamps are in seconds. The 1000L literal keeps the product in long
            // arithmetic.
            long timestamp = rfCommHistoryItem.timestamp * 1000L;
            String formatDay = getFormatTime("yyyy-MM-dd", timestamp);
            // A title is inserted whenever the day differs from the previous item's day, so only
            // consecutive same-day items are grouped. For example, items at A 08:00, A 09:30 and B
            // 07:15 give five rows: title A, 08:00, 09:30, title B, 07:15.
            if (!formatLastDay.equals(formatDay)) {
                mCurvList.add(buildTimeTitle(timestamp));
                formatLastDay = formatDay;
            }

            CurveScroll.CurveScrollData curveScrollData = new CurveScroll.CurveScrollData();
            curveScrollData.mAction = getHistoryAction(rfCommHistoryItem);
            curveScrollData.mTime = getFormatTime("HH:mm", timestamp);
            curveScrollData.mPointColor = getHistoryColor(rfCommHistoryItem);

            mCurvList.add(curveScrollData);
        }

        // Makes CurveScroll read the count and rows again after the rebuild.
        mCurveAdapter.notifyDataSetChanged();

    }
}
