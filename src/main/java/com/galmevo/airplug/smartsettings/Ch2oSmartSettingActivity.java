/*
 * Lets the user pick one of three detection thresholds for the device behind mHandle and set an
 * alarm period in days and hours. The two fixed standards send 80 or 50, and the custom one sends
 * a value chosen on a wheel. Device state is read into mStat by refreshData() on page start, on
 * resume and on login or info events, and refreshUI() then copies it into the list items. Taps
 * reach mItemListener, which either sends at once or opens a wheel dialog that sends when
 * confirmed. refreshUI() uses the items, so onProvideItems() must have built them first.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 甲醛检测 智能设置 页面.
 * 
 */
public class Ch2oSmartSettingActivity extends BaseSmartSettingsActivity {

    // 一天的分钟数
    private static final int MINUTE_PER_DAY = (24 * 60);
    // 日 最大值
    private static final int ALARM_PERIOD_DAY_MAX = 30;
    // 时 最大值
    private static final int ALARM_PERIOD_HOUR_MAX = 24;

    // 自定义 标准 对话框 最大值
    private static final float CUSTOM_STD_MAX = .2f;
    // 自定义 标准 对话框 最小值
    private static final float CUSTOM_STD_MIN = .01f;
    // 自定义 标准 对话框 步进
    private static final float CUSTOM_STD_STEP = .01f;

    // 甲醛 设备 状态
    private RFCh2oStat mStat;

    // 标准 选项
    private SmartSettingsItem mCnStdItem;
    private SmartSettingsItem mEuStdItem;
    private SmartSettingsItem mCusStdItem;
    // 警报间隔 选项
    private SmartSettingsItem mAlarmItem;

    // 公共 选择 项
    private int mSelItem;
    /**
     * Labels for the custom-threshold wheel, built once by prepareDialogItems(). An entry's index
     * is also used to recompute its numeric value on confirm.
     */
    private ArrayList<String> mCustomItems;

    // 日
    private ArrayList<String> mAlarmDayItems;
    /**
     * Index into mAlarmDayItems, which equals the number of days because entry i is labelled i
     * days.
     */
    private int mSelDay;
    // 小时
    private ArrayList<String> mAlarmHourItems;
    /**
     * Index into mAlarmHourItems, which equals the number of hours (0 to 23).
     */
    private int mSelHour;

    // 自定义的 标准
    private short mCusUgPerStere;
    // 选择的 标准
    private byte mSelStandard;

    // 选择监听
    private SmartSettingsItem.OnSelectedListener<String> mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {

        // Matches the tapped item by its title string. The two fixed standards are sent right
        // away. The custom standard and the alarm period open a wheel dialog and send only when it
        // is confirmed.
        @Override
        public void onSelected(View v, String title, String msg) {
            if (getString(R.string.hcho_standard_cn_tip).equals(title)) {
                // 国标
                mSelStandard = 0;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();

            } else if (getString(R.string.hcho_standard_eu_tip).equals(title)) {
                // 欧标
                mSelStandard = 1;
                refreshSelStandard(mSelStandard, true);
                cmdHandler.doRefreshNow();

            } else if (getString(R.string.hcho_standard_custom).equals(title)) {
                showCustomStandardDialog();

            } else if (getString(R.string.rf_induction_settime).equals(title)) {
                showAlarmIntervalDialog();

            }
        }
    };


    /**
     * 准备 警报间隔 的 子项
     */
    private void prepareAlarmIntervalItems() {
        // 准备 日 的 子项
        if (mAlarmDayItems == null || mAlarmDayItems.isEmpty()) {
            // Builds 31 labels for 0 through 30 days inclusive, so any day count from 0 to
            // ALARM_PERIOD_DAY_MAX is a valid index.
            mAlarmDayItems = new ArrayList<>();
            String unit = getString(R.string.timeformat_day);
            for (int i = 0; i <= ALARM_PERIOD_DAY_MAX; i++) {
                String timer = String.format(Locale.getDefault(), "%d%s", i, unit);
                mAlarmDayItems.add(timer);
            }
        }

        // 准备 小时 的 子项
        if (mAlarmHourItems == null || mAlarmHourItems.isEmpty()) {
            mAlarmHourItems = new ArrayList<>();
            String unit = getString(R.string.appli_timer_unit);
            String units = getString(R.string.appli_timer_units);
            // Builds 24 labels for 0 to 23 hours. Hours 0 and 1 take the singular unit string and
            // all others the plural one.
            for (int i = 0; i < ALARM_PERIOD_HOUR_MAX; i++) {
                String timer = null;
                if (i == 0 || i == 1) {
                    timer = String.format(Locale.getDefault(), "%d%s", i, unit);
                } else {
                    timer = String.format(Locale.getDefault(), "%d%s", i, units);
                }
                mAlarmHourItems.add(timer);
            }
        }
    }

    /**
     * Builds the custom wheel labels only once, so the later indexOf lookups and mSelItem indices
     * all refer to the same list.
     */
    private void prepareDialogItems() {
        if (mCustomItems == null || mCustomItems.isEmpty()) {
            mCustomItems = new ArrayList<>();
            float std = CUSTOM_STD_MIN;
            // Steps up from 0.01 in 0.01 increments while i is below the float quotient 0.2 /
            // 0.01. Formatting with %.2f hides the drift that builds up in the float sum.
            for (int i = 0; i < CUSTOM_STD_MAX / CUSTOM_STD_STEP; i++) {
                String stdStr = String.format(Locale.getDefault(), "%.2f", std);
                mCustomItems.add(stdStr);
                std += CUSTOM_STD_STEP;
            }
        }
    }

    /**
     * 刷新 警报间隔
     */
    private void refreshAlarmPeriod() {
        prepareAlarmIntervalItems();

        // The short holds the minutes unsigned, as the day wheel's 30 days need. A period of 0
        // leaves the previous mSelDay and mSelHour unchanged, so the last chosen or default entry
        // stays selected.
        int period = mStat.period & 0xFFFF;
        if (period > 0) {
            if (period < MINUTE_PER_DAY) {
                // 0天, 有小时
                mSelDay = 0;
                // Minutes that don't make a whole hour are dropped, so a period of 90 shows as 0
                // days and 1 hour.
                mSelHour = period / 60;
            } else {
                // 有天, 有小时
                mSelDay = period / MINUTE_PER_DAY;
                // Example: 1500 minutes gives 1500 / 1440 = 1 day and (1500 % 1440) / 60 = 60 / 60
                // = 1 hour. The hour index is always at most 23.
                mSelHour = (period % MINUTE_PER_DAY) / 60;
            }
        }

        String day = mAlarmDayItems.get(mSelDay);
        String hour = mAlarmHourItems.get(mSelHour);

        // The label joins the two wheel strings, so it reads the same as the dialog's current
        // choice.
        mAlarmItem.mSelectDesc = day + hour;
    }

    /**
     * 刷新 自定义 标准
     */
    private void refreshCustomStd() {
        // The custom label and wheel position are updated only when the device threshold differs
        // from mCusUgPerStere. That field is 0 until a custom value is confirmed on this page.
        if (mStat.thr_ch2o != mCusUgPerStere) {
            String stdStr = mStat.getCusStdMgPerStere();
            String std = String.format(Locale.getDefault(), "%smg/m³", stdStr);
            mCusStdItem.mSelectDesc = std;

            prepareDialogItems();
            // Looks up the device value's text among the wheel labels. If it isn't there, mSelItem
            // keeps its previous position.
            int itemPosition = mCustomItems.indexOf(stdStr);
            if (itemPosition != -1) {
                mSelItem = itemPosition;
            }
        }
    }

    /**
     * 刷新 数据
     */
    private boolean refreshData() {
        mStat = RFCh2oDev.getState(mHandle);

        // True only when the device returned a state and marks it valid. Callers skip the UI
        // refresh otherwise.
        return mStat != null && mStat.valid;
    }

    /**
     * 刷新 选中的 标准
     * @param sel 选中的 标准
     */
    private void refreshSelStandard(int sel, boolean send) {
        // 先清 选中 状态
        mCnStdItem.mSelectStat = false;
        mEuStdItem.mSelectStat = false;
        mCusStdItem.mSelectStat = false;

        // 读取 选中项 的 值
        short thr = 0;
        // Only one of the three items is checked. Standard 0 maps to 80, 1 to 50 and 2 to the
        // custom value. Any other value leaves all three unchecked and thr at 0.
        switch (sel) {
            case 0:
                // 国标
                mCnStdItem.mSelectStat = true;
                thr = 80;
                break;

            case 1:
                // 欧标
                mEuStdItem.mSelectStat = true;
                thr = 50;
                break;

            case 2:
                // 自定义
                mCusStdItem.mSelectStat = true;
                thr = mCusUgPerStere;
                break;
        }

        // 发送
        if (send) {
            // Sends mSelStandard, not sel. Both callers that pass send = true set mSelStandard to
            // the same value first.
            int code = CLib.ClRfJqSetThreshold(mHandle, mSelStandard, thr);
            if (code != CLib.RS_OK) {
                // On failure the checkmarks are redrawn from the device's reported standard with
                // send = false. That call cannot send again, so the recursion stops after one
                // level.
                refreshSelStandard(mStat.std, false);
                AlertToast.showCenterTips(this, getString(R.string.common_fail), 2000);
            }
        }
    }

    /**
     * 刷新 界面
     */
    private void refreshUI() {
        // Runs nothing until a state has been read. The order is checkmarks first, then the custom
        // label and wheel index, then the alarm period label.
        if (mStat != null) {
            refreshSelStandard(mStat.std, false);
            refreshCustomStd();
            refreshAlarmPeriod();
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int err) {
        super.CallbackHandler(event, handle, err);
        // Ignores events for other devices.
        if (handle != mHandle) {
            return;
        }

        // These five events re-read the state. When the state is missing or invalid, the page
        // keeps its current display.
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                // 刷新 数据
                if (refreshData()) {
                    refreshUI();
                    cmdHandler.doRefreshNow();
                }
                break;
        }
    }

    @Override
    protected void initUIParams() {
        // 不显示 标题
        setTitleVisibility(false);
    }

    @Override
    protected void obtainExtrasData(Bundle infos) {
        // 尝试 刷新 数据
        if (!refreshData()) {
            // 数据错误, 提示并关闭 页面
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected boolean obtainDevFlag() {
        return false;
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected String obtainListHead() {
        return getString(R.string.hcho_standard_desc);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<>();

        // Each item is built once and reused on later calls, so checkmarks, descriptions and
        // listeners carry over between list rebuilds.
        if (mCnStdItem == null) {
            mCnStdItem = SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_cn_tip),
                null, getString(R.string.hcho_standard_cn),
                R.drawable.air_plug_led_stat, true, mItemListener);
            mCnStdItem.setFirtItem(true);
        }
        items.add(mCnStdItem);

        if (mEuStdItem == null) {
            mEuStdItem = SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_eu_tip),
                    null, getString(R.string.hcho_standard_eu),
                    R.drawable.air_plug_led_stat, true, mItemListener);
        }
        items.add(mEuStdItem);

        if (mCusStdItem == null) {
            mCusStdItem = SmartSettingsItem.buildRightCheckItem(getString(R.string.hcho_standard_custom),
                    null, "", R.drawable.air_plug_led_stat, true, mItemListener);
            mCusStdItem.setLastItem(true);
        }
        items.add(mCusStdItem);

        if (mAlarmItem == null) {
            mAlarmItem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_induction_settime),
                    null, "", mItemListener);
            mAlarmItem.setTitleMsg(" ", null, true, true, null);
        }
        items.add(mAlarmItem);

        return items;
    }

    /**
     * 显示 设置警报间隔 对话框
     */
    private void showAlarmIntervalDialog() {
        // 准备 警报间隔 子项
        prepareAlarmIntervalItems();

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach
            = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        // Both dialogs show three rows per wheel.
        wheelDialogAttach.initWheelVisibleItems(3);

        // 填入天数
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(mAlarmDayItems, 0));
        // Opens the wheels at the current selection: the device period as last read, or the last
        // confirmed choice.
        wheelDialogAttach.wheel1.setCurrentItem(mSelDay);
        // 填入小时
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setAdapter(new StringWheelAdapter(mAlarmHourItems, 0));
        wheelDialogAttach.wheel2.setCurrentItem(mSelHour);
        UIHelper.showDefualtDialog(this, wheelDialogAttach,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelDay = wheelDialogAttach.wheel1.getCurrentItems();
                    mSelHour = wheelDialogAttach.wheel2.getCurrentItems();

                    // 更新 子项状态
                    String day = mAlarmDayItems.get(mSelDay);
                    String hour = mAlarmHourItems.get(mSelHour);
                    mAlarmItem.mSelectDesc = day + hour;

                    // 发送命令
                    short period = (short) (mSelDay * MINUTE_PER_DAY + mSelHour * 60);
                    int code = CLib.ClRfJqSetAlarmPeriod(mHandle, period);
                    if (code != CLib.RS_OK) {
                        // On failure the label is redrawn from the last state read from the
                        // device, replacing the text just set.
                        refreshAlarmPeriod();
                        AlertToast.showCenterTips(Ch2oSmartSettingActivity.this,
                                getString(R.string.common_fail), 2000);
                    }

                    cmdHandler.doRefreshNow();
                }
            }, getString(R.string.rf_induction_settime_set));
    }

    /**
     * 显示 设置自定义标准值 对话框
     */
    private void showCustomStandardDialog() {
        // 准备 子项
        prepareDialogItems();
        // 显示 对话框
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach
                = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(3);

        // 填入数据
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(mCustomItems, 0));
        wheelDialogAttach.wheel1.setCurrentItem(mSelItem);

        UIHelper.showDefualtDialog(this, wheelDialogAttach, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The wheel position is kept so the dialog reopens at the same entry.
                        mSelItem = wheelDialogAttach.wheel1.getCurrentItems();

                        // 记录选择项
                        String stdStr = mCustomItems.get(mSelItem);
                        String std = String.format(Locale.getDefault(), "%smg/m³", stdStr);
                        mCusStdItem.mSelectDesc = std;

                        // 记录自定义标准
                        float std2 = Float.valueOf(String.format(Locale.US, "%.2f", CUSTOM_STD_MIN + mSelItem * CUSTOM_STD_STEP));
                        // Scales by 1000 into the same unit as the fixed thresholds 80 and 50. The
                        // cast drops any fraction.
                        mCusUgPerStere = (short) (std2 * 1000);

                        // 发送命令
                        mSelStandard = 2;
                        refreshSelStandard(mSelStandard, true);
                        cmdHandler.doRefreshNow();
                    }
                }, getString(R.string.hcho_custom_standard_dialog_title));
    }

    @Override
    protected void onResume() {
        // Re-reads the state on every return to the page so values changed elsewhere show up.
        super.onResume();
        // 刷新 数据
        if (refreshData()) {
            refreshUI();
            cmdHandler.doRefreshNow();
        }
    }

}
