/*
 * Shows a chart of formaldehyde average-density history for the device whose int handle comes from
 * the intent's "handle" extra. On every resume, and on login or info events for that handle,
 * refreshData fetches the device object, its state and its average history. It keeps only positive
 * readings as chart points, labels each with its day of month and tracks the largest and smallest.
 * refreshUI then prints that max and min with three decimals and compares each against the
 * standard chosen in the state, so refreshData must run first because refreshUI only reads the
 * fields it fills.
 */
package com.galmevo.rf.ch2o;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oHistoryItem;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 甲醛平均密度图表activity
 */
public class Ch2oChartActivity extends BaseActivity {

    /** 图表数据的初始个数 */
    private final static int MAX_DATA_SIZE = 30;
    /**
     * 数据中最大密度的初始值, 大于此值的有效数据均可更新, 默认为0, 即所有正常有效数据均可更新
     */
    private final static float INIT_MAX = 0;
    /**
     * 数据中最小密度的初始值, 小于初始值的有效数据均可更新, 默认为255, 即所有正常有效数据均可更新
     */
    private final static float INIT_MIN = 255;

    private Obj mObj;
    /**
     * Stays 0 when the intent has no extras; every device lookup and the callback filter use this
     * value.
     */
    private int mHandle;
    private RFCh2oStat mStat;
    private Ch2oDensityChartView mCh2oChart;
    private TextView mTvDensityMax;
    private TextView mTvDensityMin;
    private TextView mTvMaxExceedTip;
    private TextView mTvMinExceedTip;


    /** 图表数据的所有Y轴数据 */
    private float[] mData = new float[MAX_DATA_SIZE];
    /** 图表数据的X轴数据 */
    private String[] mXAxis;

    /**
     * Raw history from the device; entries whose converted density is not above 0 get no chart
     * point.
     */
    private RFCh2oHistoryItem[] mAvgDensityHistory;

    /** 数据中最大的甲醛密度(默认数据0单位mg/m³) */
    private float mMaxDensity = INIT_MAX;
    /** 数据中最小的甲醛密度(默认数据0单位mg/m³) */
    private float mMinDensity = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(R.layout.activity_hcho_chart);
    }

    private void getExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有数据，则进行提示
        if (!refreshData()) {
            AlertToast.showAlert(this, this.getString(R.string.info_cannot_get_data));
        } else{
            refreshUI();
        }
    }

    @Override
    protected void initSubView() {
        setTitleVisibility(false);

        mTvDensityMax = (TextView) findViewById(R.id.hcho_tv_hcho_density_max);
        mTvDensityMin = (TextView) findViewById(R.id.hcho_tv_hcho_density_min);
        mTvMaxExceedTip = (TextView) findViewById(R.id.hcho_tv_density_max_exceed_tips);
        mTvMinExceedTip = (TextView) findViewById(R.id.hcho_tv_density_min_exceed_tips);
        mCh2oChart = (Ch2oDensityChartView) findViewById(R.id.hcho_density_chart);

    }

    /**
     * Returns true only when the object, a valid state and the history are all present. The custom
     * line and the chart data can still be updated when it returns false.
     */
    private boolean refreshData() {
        mObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        mStat = RFCh2oDev.getState(mHandle);
        // 是否显示自定义标准线(2为自定义标准)
        if(mStat != null && mStat.std == 2){
            mCh2oChart.setCustomLineVisible(true);
            mCh2oChart.setCustomStandard(mStat.getCusStdMgPerStereF());

        }else {
            mCh2oChart.setCustomLineVisible(false);
        }
        mAvgDensityHistory = RFCh2oDev.getAvgHistory(mHandle);

        if (mAvgDensityHistory != null && mAvgDensityHistory.length > 0) {
            Calendar calendar = Calendar.getInstance();
            // Both arrays are sized to this count so the write index, which grows only for
            // accepted entries, stays within them.
            int dataLen = getValidCount(mAvgDensityHistory);
            Log.Activity.d("dataLen:" + dataLen);
            mXAxis = new String[dataLen];
            mData = new float[dataLen];

            // Resetting before the loop makes max and min reflect only this history; with min at
            // 255, the first positive reading replaces it.
            mMaxDensity = INIT_MAX;
            mMinDensity = INIT_MIN;

            int index = 0;
            for (int i = 0; i < mAvgDensityHistory.length; i++) {
                // time holds seconds; multiplying by the long 1000L keeps the product from
                // overflowing int, for example 1,700,000,000 × 1000.
                long day = 1000L * mAvgDensityHistory[i].time;
                float density = RFCh2oStat.getDensityMgPerStereF(mAvgDensityHistory[i].ch2o);
                Date date = new Date(day);
                Log.Activity.d("time:"+date.toGMTString()+", density=" + density);
                if (density > 0) {
                    calendar.setTimeInMillis(day);
                    mXAxis[index] = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                    // 必须是有效的
                    mData[index] = density;
                    if (mData[index] > mMaxDensity) {
                        mMaxDensity = mData[index];
                    }

                    if (mData[index] < mMinDensity) {
                        mMinDensity = mData[index];
                    }

                    // 最后一个有效数据若为当天，替换成"今天"
                    if (index == dataLen - 1){
                        if(isCurrentDate(calendar)){
                            mXAxis[index] = getResources().getString(
                                    R.string.v3_electric_today);
                        }
                    }

                    index++;
                }
            }

            // With no accepted readings, min would stay at 255; zeroing both makes the labels show
            // 0.000.
            if (index == 0) {
                mMaxDensity = 0;
                mMinDensity = 0;
            }

            mCh2oChart.setXAxisDesc(mXAxis);
            mCh2oChart.setData(mData);
        }

        return mObj != null && mStat != null && mStat.valid && mAvgDensityHistory != null;
    }

    /**
     * Counts entries with a raw ch2o above 0; a null array gives 0.
     */
    private int getValidCount(RFCh2oHistoryItem[] history) {
        int ret = 0;
        if (history != null) {
            for (int i = 0; i < history.length; i++) {
                if (history[i].ch2o > 0) {
                    ret += 1;
                }
            }
        }
        return ret;
    }

    /** 是否是当前日期 */
    private boolean isCurrentDate(Calendar calendar){
        // Compares year, month and day of month with the current time in the default time zone;
        // time of day is ignored.
        Calendar curr = Calendar.getInstance();
        int ndx = calendar.get(Calendar.YEAR);
        int cur = curr.get(Calendar.YEAR);
        if(ndx == cur){
            ndx = calendar.get(Calendar.MONTH);
            cur = curr.get(Calendar.MONTH);
            if(ndx == cur){
                ndx = calendar.get(Calendar.DATE);
                cur = curr.get(Calendar.DATE);
                if(ndx == cur){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void CallbackHandler(int type, int handle, int param) {
        super.CallbackHandler(type, handle, param);
        // Events for other handles are ignored. checkStatus runs only after refreshData succeeds,
        // which guarantees mObj is non-null when dev_info is read.
        if (handle == mHandle) {
            // 设备状态或数据更新事件
            switch (type) {
                case CLib.UE_LOGOUT:
                case CLib.UE_LOGIN_OFFLINE:
                case CLib.UE_LOGIN_ONLINE:
                case CLib.UE_INFO_MODIFY:
                case CLib.UE_LOGIN_ERROR:
                    if(refreshData()){
                        refreshUI();
                        checkStatus(type, handle, mObj.dev_info);
                    }
                    break;
            }
        }
    }

    private void refreshUI() {
        // Always three decimals, for example 0.08 shows as "0.080".
        DecimalFormat df = new DecimalFormat("0.000");
        mTvDensityMax.setText(df.format(mMaxDensity));
        mTvDensityMin.setText(df.format(mMinDensity));
        refreshExceed();

        mCh2oChart.setXAxisDesc(mXAxis);
        mCh2oChart.setData(mData);
    }

    private void refreshExceed(){
        if(mStat != null){
            // Standards other than the three handled cases leave both tip views as they were.
            switch (mStat.std){
                // 0.08mg/m³标准
                case RFCh2oStat.STD_CN:
                    refreshExceedView(mMaxDensity, RFCh2oStat.STD_CN_V, mTvMaxExceedTip);
                    refreshExceedView(mMinDensity, RFCh2oStat.STD_CN_V, mTvMinExceedTip);
                    break;
                // 0.05mg/m³标准
                case RFCh2oStat.STD_EU:
                    refreshExceedView(mMaxDensity, RFCh2oStat.STD_EU_V, mTvMaxExceedTip);
                    refreshExceedView(mMinDensity, RFCh2oStat.STD_EU_V, mTvMinExceedTip);
                    break;
                // 自定义标准
                case RFCh2oStat.STD_CUSTOM:
                    float customStd = mStat.getCusStdMgPerStereF();
                    refreshExceedView(mMaxDensity, customStd, mTvMaxExceedTip);
                    refreshExceedView(mMinDensity, customStd, mTvMinExceedTip);
                    break;
            }
        }
    }

    private void refreshExceedTips(float density, float std, TextView tvTip){
        String format = getString(R.string.hcho_density_exceed_times);
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // Excess as a fraction of the standard: density 0.12 against 0.08 gives 0.04 / 0.08 = 0.5,
        // shown as "0.5" with at most two decimals.
        String result = numberFormat.format((density - std) / std);
        String.format(Locale.getDefault(), format, result);
        tvTip.setText(String.format(Locale.getDefault(), format, result));
    }

    private void refreshExceedView(float density, float std, TextView tvTip){
        // A density equal to the standard counts as not exceeded.
        if(density <= std){
            tvTip.setText(getString(R.string.hcho_density_not_exceed));
        }else{
            refreshExceedTips(density, std, tvTip);
        }
    }
}
