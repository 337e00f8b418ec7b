/*
 * Builds a settings list screen for one smart device and fills a ListView with SmartSettingsItem
 * rows chosen by a device type index passed in the launch extras. getExtraData reads the device
 * handle, serial number and type; onStart and the volume keys call refreshUI, which rebuilds the
 * whole list through initListData and hands it to the adapter in notifyDataChange. initListData
 * picks one type-specific builder, and every type then gets the same common rows from
 * initCommItems. Most row listeners only show a toast; the eplug LED mode, device info, Wi-Fi
 * reset and reboot rows also call into the device library or open other pages. Door-lock and
 * door-sensor screens also set up a ring helper, whose alarm volume the hardware volume keys
 * adjust.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 智能设置界面<br>
 */
@Deprecated
public class SmartSettingsActivity extends BaseActivity {

    /**
     * The launcher passes the ordinal of one of these values as the "type" extra, so reordering
     * the constants changes which screen an index opens; SMART_MAX is the sentinel bound that
     * getExtraData rejects.
     */
    public enum UIType {
        SMART_EPLUG,
        SMART_CURTAIN,      // 窗帘
        SMART_MAGNETIC,     // 门磁
        SMART_LOCK,         // 门锁
        SMART_LEDELIGHT,    // 夜灯
        SAMRT_SCENE,        // 场景
        SMART_GATEWAY,      // 网关
        SMART_AIRPLUG,      // 空调
        SMART_SECURITY,     // 安防设备
        SMART_MAX           // 非法
    }

    /**
     * Header text view for the door-sensor and door-lock screens, created lazily by
     * initListHeaderTips and reused on every later refresh.
     */
    private TextView            mTxtTips = null;
    private ListView            mLvSettings = null;
    private LinearLayout        mLlContent = null;

    /**
     * Created on the first notifyDataChange and kept; later refreshes only pass it the new list.
     */
    private SmartSettingAdapter mAdapter = null;
    /**
     * Set only from a validated index in getExtraData; initListData switches on it to pick the
     * builder, and the common rows check it for the night-light palette.
     */
    private UIType              mUiType = null;
    private int                  mHandle = 0;     // 设备句柄
    /**
     * Serial number from the extras, used only to look up this device's ring item in
     * initRingHelper.
     */
    private long                 mSn = 0;
    /**
     * Filled only by initLedeLightItems; that screen's reboot listener reads it when tapped.
     */
    private DevInfo              devInfo = null;

    private boolean             mIsAlarmSet = false;    // 是否需要声音设置
    private CommRingHelper      mRingHelper = null;     // 闹铃
    private RingItem            mRingItem = null;       // 当前闹铃信息
    private int                 volM = 0;               // 当前启动音量

    /**
     * Replaced by a new list on every initListData call, so rows from the previous refresh never
     * pile up.
     */
    private List<SmartSettingsItem> mDataSouce = null;  // UI数据源

    /**
     * Returns false when there are no extras or the type index is out of range, and onCreate then
     * closes the activity. Missing handle or serial keys read as 0, as Bundle.getInt and getLong
     * return 0 for an absent key.
     */
    private boolean getExtraData(){
        Bundle data = getIntent().getExtras();
        if(data != null){
            mHandle = data.getInt("handle");
            mSn = data.getLong("sn");

            int typeIndex = data.getInt("type");
            // The bound is exclusive of SMART_MAX: with ten constants, index 8 maps to
            // SMART_SECURITY and is accepted, while 9 (SMART_MAX) or -1 is rejected.
            if(typeIndex < 0 || typeIndex >= UIType.SMART_MAX.ordinal()){
                return false;
            }

            mUiType = UIType.values()[typeIndex];
            return true;
        }

        return false;
    }

    /**
     * Looks up the list and its container; mLvSettings is used by the header and adapter code,
     * mLlContent only to darken the night-light screen.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        mLvSettings = (ListView) subFindViewById(R.id.lv_smart_settings);
        mLlContent = (LinearLayout) subFindViewById(R.id.ll_smart_setting_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks the extras before setContentView, so an invalid launch closes without inflating
        // the layout or setting the title.
        if(!getExtraData()){
            finish();
            return;
        }

        setContentView(R.layout.activity_smart_settings);

        setTitleVisibility(true);
        setTitle("\u667a\u80fd\u8bbe\u7f6e");
        setBackButtonVisibility(true);
    }

    /**
     * 拦截音量键事件按下
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken over only once a ring helper exists, which happens only after a
        // door-sensor or door-lock list has been built; other screens keep the default key
        // handling.
        if (mRingHelper == null) {
            return super.onKeyDown(keyCode, event);
        }

        // Returning true marks the volume key as handled; only the default branch falls back to
        // the superclass result.
        boolean ret = true;
        switch (keyCode){
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Raises both helper volume indices by one step; refreshUI then rebuilds the list
                // so the alarm row, which reads getVolume(5), shows the new level.
                mRingHelper.addVolume(5, 1);
                mRingHelper.addVolume(3, 1);
                refreshUI();
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Lowers both indices by one step, mirroring the volume-up branch, then rebuilds
                // the rows.
                mRingHelper.subVolume(5, 1);
                mRingHelper.subVolume(3, 1);
                refreshUI();
                break;

            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 关闭闹铃
        if (mRingHelper != null) {
            // The helper is released only when it was created, so screens without an alarm row
            // skip this.
            mRingHelper.releaseMediaPlay();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The list is rebuilt each time the activity becomes visible, so returning from a sub-page
        // reflects the current device data rather than the previous rows.
        refreshUI();
    }

    /**
     * 刷新界面
     */
    private void refreshUI(){
        // Order matters: the new list must be filled before notifyDataChange hands it to the
        // adapter.
        initListData();
        notifyDataChange();
    }

    /**
     * 初始化ListView数据源
     */
    private void initListData(){
        // Always a fresh list; the adapter is given this new reference each time, and the old list
        // is dropped.
        mDataSouce = new ArrayList<SmartSettingsItem>();

        // SMART_SECURITY and any other type with no case here fall to default and get only the
        // common rows.
        switch (mUiType) {
            case SMART_EPLUG:       { initEPlugItems();     break; }
            case SMART_CURTAIN:     { initCurtainItems();   break; }
            case SMART_MAGNETIC: {
                // The header and ring helper must be ready before the sensor rows, because
                // initMagneticItems reads mRingItem and mRingHelper without a null check.
                initListHeaderTips();
                initRingHelper();
                initMagneticItems();
                break;
            }
            case SMART_LOCK: {
                 // Same order as the door-sensor case, for the same reason: initDoorLockItems
                 // reads mRingItem and mRingHelper.
                 initListHeaderTips();
                 initRingHelper();
                 initDoorLockItems();
                 break;
            }
            // The dark container background pairs with the setColorItem palette that the
            // night-light rows and the common rows apply for this type.
            case SMART_LEDELIGHT: { mLlContent.setBackgroundColor(getResources().getColor(R.color.black_90)); initLedeLightItems(); break; }
            case SAMRT_SCENE: { initSceneItems(); break; }
            case SMART_GATEWAY:{ initGatewayItems(); break;  }
            case SMART_AIRPLUG:{ initAirplugItems();  break; }
            default: break;
        }

        // Appended after the type rows for every type, including the default branch.
        initCommItems();
    }

    /**
     * Description 空调设备设置列表<br>
     */
    private void initAirplugItems(){
        // When the device or its air-conditioner data is missing, the activity finishes and no
        // air-conditioner rows are added; initListData still appends the common rows afterwards.
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (dev == null || dev.airPlug == null) {
            finish();
            return;
        }

        AirPlug air = dev.airPlug;

        // 基本控制
        {
            // 智能开机
            {
                // The switch starts from the device's smart_on_enable flag; its listener only
                // shows a toast with the new value and does not send a command.
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        getString(R.string.v3_smart_open),
                        null,
                        air.smart_on_enable,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue,
                                                   Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this,
                                        "\u667a\u80fd\u5f00\u673a:" + currentValue);
                            }
                        }
                );
                // setTitleMsg makes this first row open a section, with a header and a clickable
                // detail link whose listener only shows a toast.
                item.setTitleMsg("\u667a\u80fd\u63a7\u5236", "\u70b9\u51fb\u4e86\u89e3\u8be6\u60c5", true, false, new OnSelectedListener<Void>() {
                    @Override
                    public void onSelected(View view, Void lastValue, Void currentValue) {
                        AlertToast.showAlert(SmartSettingsActivity.this, "\u70b9\u51fb\u4e86\u89e3\u8be6\u60c5");
                    }
                });
                mDataSouce.add(item);
            }

            // 智能恒温
            {
                AcTempCtrl ctrl = air.tempCtrl;
                // The temperature-control row appears only when the device reports a tempCtrl
                // object; its switch starts from ctrl.enable.
                if (ctrl != null) {
                    SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                            getString(R.string.smart_tempe),
                            null,
                            ctrl.enable,
                            new OnSelectedListener<Boolean>() {
                                @Override
                                public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                    AlertToast.showAlert(SmartSettingsActivity.this, "\u667a\u80fd\u6052\u6e29:" + currentValue);
                                }
                            }
                    );
                    mDataSouce.add(item);
                }
            }

            // 智能睡眠
            {
                // Always added, so the section has at least two rows even when tempCtrl and the
                // curve are absent.
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        getString(R.string.v3_smart_sleep),
                        null,
                        air.smart_sleep_enable,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u667a\u80fd\u7761\u7720:" + currentValue);
                            }
                        }
                );
                mDataSouce.add(item);
            }

            // 温度曲线调节
            {
                AcTempCurve[] curve = air.tempCurve;
                // Only the first curve's enable flag drives the switch. After this block the
                // current last entry of the list is marked as the section end: the curve row when
                // it was added, otherwise the sleep row.
                if (curve != null && curve.length > 0) {
                    SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                            getString(R.string.tempe_curve),
                            null,
                            curve[0].enable,
                            new OnSelectedListener<Boolean>() {
                                @Override
                                public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                    AlertToast.showAlert(SmartSettingsActivity.this, "\u6e29\u5ea6\u66f2\u7ebf:" + currentValue);
                                }
                            }
                    );
                    mDataSouce.add(item);
                }

                // 最后一个（温度曲线或智能睡眠）
                mDataSouce.get(mDataSouce.size() - 1).setLastItem(true);
            }

            // 定时
            {
                // The timer row starts a new section through the setTitleMsg call below; the row
                // carries no current value.
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        getString(R.string.lede_panel_timer),
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u5b9a\u65f6");
                            }
                        }
                );

                item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, false, null);
                mDataSouce.add(item);
            }
        }

        // 儿童锁
        {
            List<SmartSettingsItem> modes = new ArrayList<SmartSettingsItem>();
            // Each of the three lock modes is marked selected when child_lock_value equals 0, 1 or
            // 2 respectively.
            modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_off), getString(R.string.childlock_desp_off), air.child_lock_value == 0));
            modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_all), getString(R.string.childlock_desp_all), air.child_lock_value == 1));
            modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.childlock_desp_short_power), getString(R.string.childlock_desp_power), air.child_lock_value == 2));

            // Maps the lock value to the collapsed row text: 1 shows the all label, 2 shows the
            // power label, and 0 or any other value shows the off label; for a value such as 5 no
            // child is marked selected.
            String curDesp = getString(R.string.childlock_desp_short_off);
            if (air.child_lock_value == 1) {
                curDesp = getString(R.string.childlock_desp_short_all);
            } else if (air.child_lock_value == 2) {
                curDesp = getString(R.string.childlock_desp_short_power);
            }

            SmartSettingsItem<String> item = SmartSettingsItem.buildExtensibleItem(
                    getString(R.string.childlock_title),
                    null, curDesp, false, modes,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u7ae5\u9501:" + lastValue + "," + currentValue);
                        }
                    }
            );

            // The row is always built but is added only when both the app-level flag and the
            // device's is_support_child_lock are true.
            if (ConfigUtils.is_support_child_lock && air.is_support_child_lock) {
                mDataSouce.add(item);
            }
        }

        // 指示灯控制
        {
            List<SmartSettingsItem> modes = new ArrayList<SmartSettingsItem>();
            // Same pattern as the child lock, driven by air_led_smart_on_off with modes 0, 1 and
            // 2.
            modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), air.air_led_smart_on_off == 0));
            modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), air.air_led_smart_on_off == 1));
            modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_smart), getString(R.string.v3_led_mode_smart_desc), air.air_led_smart_on_off == 2));

            String curDesp = getString(R.string.v3_led_mode_off);
            if (air.air_led_smart_on_off == 1) {
                curDesp = getString(R.string.v3_led_mode_on);
            } else if (air.air_led_smart_on_off == 2) {
                curDesp = getString(R.string.v3_led_mode_smart);
            }

            SmartSettingsItem<String> item = SmartSettingsItem.buildExtensibleItem(
                    getString(R.string.v3_led_mode_ctl),
                    null, curDesp, false, modes,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u6307\u793a\u706f\u63a7\u5236:" + lastValue + "," + currentValue);
                        }
                    }
            );
            // Closes the section that the timer row opened; the child-lock row, when present, sits
            // inside it.
            item.setLastItem(true);

            mDataSouce.add(item);
        }
        // 电量管理设置
        {
            // Starts another section through setTitleMsg, followed by the parameter, on/off,
            // direction and match-type rows with no section end until reboot.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    "\u7535\u91cf\u7ba1\u7406\u8bbe\u7f6e",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u7535\u91cf\u7ba1\u7406\u8bbe\u7f6e");
                        }
                    }
            );

            item.setTitleMsg("\u53c2\u6570\u77eb\u6b63", null, true, false, null);
            mDataSouce.add(item);
        }
        // 参数矫正
        {
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    "\u53c2\u6570\u77eb\u6b63",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u53c2\u6570\u77eb\u6b63");
                        }
                    }
            );

            mDataSouce.add(item);
        }
        // 开关机矫正
        {
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.rf_wukong_onoff_check),
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u5f00\u5173\u673a\u77eb\u6b63");
                        }
                    }
            );

            mDataSouce.add(item);
        }
        // 方向适配
        {
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.rf_wukong_adjust_orientation),
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u65b9\u5411\u9002\u914d");
                        }
                    }
            );

            mDataSouce.add(item);
        }
        // 匹配类型
        {
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.v3_list_long_changmatch),
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u5339\u914d\u7c7b\u578b");
                        }
                    }
            );

            mDataSouce.add(item);
        }
        // 远程重启
        {
            // A row with no right-side arrow; it ends the air-conditioner list before the common
            // rows are appended.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                    getString(R.string.sys_dev_reroot),
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u8fdc\u7a0b\u91cd\u542f");
                        }
                    }
            );
            item.setLastItem(true);

            mDataSouce.add(item);
        }
    }

    /**
     * Description 通用条目设置<br>
     */
    private void initCommItems(){
        // 设备信息
        {
            // Common device-info row, added after the type-specific rows for every screen.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    getString(R.string.dev_settings_info),
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue,
                                               String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u8bbe\u5907\u4fe1\u606f");
                            // The device is looked up again at tap time; a null result means the
                            // handle is no longer known, and an offline toast is shown instead of
                            // the info page.
                            DevInfo dev_info = MyUtils.getDevByHandle(mHandle, isPhoneUser);
                            if (dev_info != null) {
                                UIHelper.showEPlugDevInfoPage(SmartSettingsActivity.this,dev_info);
                            } else {
                                AlertToast.showAlert(SmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                            }

                        }
                    }
            );

            item.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
            // On the night-light screen the common rows switch to the same dark palette as that
            // screen's own rows.
            if (mUiType == UIType.SMART_LEDELIGHT) {
                item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, R.color.white_30, R.color.white_30, R.color.black_95);
            }
            mDataSouce.add(item);
        }

        // 检查更新
        {
            // Check-update row; its listener only shows a toast.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                    "\u68c0\u67e5\u66f4\u65b0",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue,
                                               String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u68c0\u67e5\u66f4\u65b0");
                        }
                    }
            );

            // Marks the end of the common section, which is also the last row of every screen.
            item.setLastItem(true);
            if (mUiType == UIType.SMART_LEDELIGHT) {
                item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, R.color.white_30, R.color.white_30, R.color.black_95);
            }
            mDataSouce.add(item);
        }
    }

    /**
     * Description 窗帘设备设置列表<br>
     */
    private void initCurtainItems(){
        // 定时
        {
            // The curtain timer row opens the device-control section; it has no current value.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    "\u5b9a\u65f6",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u5b9a\u65f6");
                        }
                    }
            );

            item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, false, null);
            mDataSouce.add(item);
        }
        // 开合方式
        {
            // Two fixed options, with the second preselected; they are not read from device state.
            List<SmartSettingsItem> outside = new ArrayList<SmartSettingsItem>();
                {
                    outside.add(SmartSettingsItem.buildExtensibleChild("\u5377\u5e18", null, false));
                    outside.add(SmartSettingsItem.buildExtensibleChild("\u95ed\u5408\u5e18", null, true));
                }

            // The collapsed text is the same literal as the preselected child, so the row shows
            // that option before any selection.
            SmartSettingsItem<String> item = SmartSettingsItem.buildExtensibleItem(
                    "\u5f00\u5408\u65b9\u5f0f",
                    null, "\u95ed\u5408\u5e18", true,
                    outside, new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue,
                                               String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u5f00\u5408\u65b9\u5f0f:" + lastValue + "," + currentValue);
                        }
                    }
            );
            // Single-section list apart from the timer row; this row closes it.
            item.setLastItem(true);

            mDataSouce.add(item);
        }
    }
    /**
     * Description 门锁设备设置列表<br>
     */
    private void initDoorLockItems(){
        // Marks that this screen has an alarm-sound row; the ring helper it needs is set up
        // earlier in initListData.
        mIsAlarmSet = true; // 设置报警声音

        // 智能控制
        {
            // 接入Wi-Fi撤防
            {
                // Both Wi-Fi arming switches start from a fixed true and carry a fixed subtitle;
                // their listeners only show toasts.
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        "\u63a5\u5165Wi-Fi\u64a4\u9632",
                        "8:00~24:00,\u624b\u673a\u8fde\u63a5\u540c\u4e00Wi-Fi\u7f51\u7edc\u89e3\u9664\u5e03\u9632",
                        true,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u63a5\u5165Wi-Fi\u64a4\u9632:" + currentValue);
                            }
                        }
                );

                item.setTitleMsg("\u667a\u80fd\u63a7\u5236", null, true, false, null);
                mDataSouce.add(item);
            }

            // 断开Wi-Fi布防
            {
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        "\u65ad\u5f00Wi-Fi\u5e03\u9632",
                        "\u65ad\u5f00\u540c\u4e00Wi-Fi\u94fe\u63a51\u5206\u949f\u540e\u81ea\u52a8\u5e03\u9632",
                        true,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u65ad\u5f00Wi-Fi\u5e03\u9632:" + currentValue);
                            }
                        }
                );

                // Closes the smart-control section opened by the first Wi-Fi row.
                item.setLastItem(true);
                mDataSouce.add(item);
            }
        }

        // 消息推送
        {
            // 推送报警提醒
            SmartSettingsItem<Boolean> pushSetting =SmartSettingsItem.buildSingleChoiceItem(
                    "\u63a8\u9001\u62a5\u8b66\u63d0\u9192",
                    null,
                    false,
                    new OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u63a8\u9001\u62a5\u8b66\u63d0\u9192:" + currentValue);
                        }
                    }
            );

            pushSetting.setTitleMsg("\u6d88\u606f\u63a8\u9001", null, true, false, null);
            mDataSouce.add(pushSetting);

            // 多久未关门报警
            SmartSettingsItem<String> noCloseDoor = SmartSettingsItem.buildExtensibleSwitchChild(
                    "\u591a\u4e45\u672a\u5173\u95e8\u62a5\u8b66",
                    null,
                    "20\u5206\u949f",
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u591a\u4e45\u672a\u5173\u95e8\u62a5\u8b66");
                        }
                    }
            );

            // 门未关好报警提醒
            List<SmartSettingsItem> child = new ArrayList<SmartSettingsItem>();
            // The duration row is nested as the only child of the expandable switch below, so it
            // belongs to that parent rather than to mDataSouce directly.
            child.add(noCloseDoor);

            // Expandable switch starting on, with the duration row as its only child; it closes
            // the push section.
            SmartSettingsItem<Boolean> lastOne = SmartSettingsItem.buildExtensibleSwitchItem(
                    "\u95e8\u672a\u5173\u597d\u62a5\u8b66\u63d0\u9192",
                    null,
                    true,
                    child,
                    new OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u95e8\u672a\u5173\u597d\u62a5\u8b66\u63d0\u9192:" + currentValue);
                        }
                    }
            );

            lastOne.setLastItem(true);
            mDataSouce.add(lastOne);
        }

        // 设备控制
        {
            // The remote-control row opens the device-control section; no section end is set after
            // it.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    "\u9065\u63a7\u5668\u7ba1\u7406",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u9065\u63a7\u5668\u7ba1\u7406");
                        }
                    }
            );

            item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, false, null);
            mDataSouce.add(item);
        }

        // Needs initRingHelper to have run, which initListData ensures for this type.
        String dft = getResources().getString(R.string.magnet_system_default);
        // Shows the saved ring's name only when its uri is non-empty, otherwise the system-default
        // label; an empty or null uri falls back to the default.
        String uri = !TextUtils.isEmpty(mRingItem.uri) ? mRingItem.name : dft;
        // Both the maximum and the current level come from index 5; the volume keys also step
        // index 5, so the refreshed row tracks them.
        int max = mRingHelper.getMaxVolume(5);
        SmartSettingsItem<Integer>  item =  SmartSettingsItem.buildAlarmVoiceItem(
                uri,
                mRingHelper.getVolume(5),
                max,
                new OnSelectedListener<Integer>() {
                    @Override
                    public void onSelected(View view, Integer lastValue, Integer currentValue) {
                        AlertToast.showAlert(SmartSettingsActivity.this, "\u62a5\u8b66\u58f0\u97f3\uff1a" + lastValue + "," + currentValue);
                    }
                }
        );

        mDataSouce.add(item);
    }

    private void initEPlugItems(){
        // This local shadows the devInfo field; the reboot listener below uses the object fetched
        // here, not the field.
        DevInfo devInfo = MyUtils.getDevByHandle(mHandle,isPhoneUser);

        // With no device or no eplug data, the screen shows an offline toast and finishes without
        // eplug rows; the common rows are still appended by initListData.
        if (devInfo == null || devInfo.eplug == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            EPlug eplug = devInfo.eplug;


            // 定时
            {
                // The timer row opens the device-control section; its listener only shows a toast.
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        getString(R.string.lede_panel_timer),
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u5b9a\u65f6");
                            }
                        }
                );

                item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, false, null);
                mDataSouce.add(item);
            }

            // 指示灯控制
            {
                List<SmartSettingsItem> modes = new ArrayList<SmartSettingsItem>();
                // Eplug offers only off and on, selected when led_onoff is 0 or 1.
                modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_off), getString(R.string.v3_led_mode_off_desc), eplug.led_onoff == 0));
                modes.add(SmartSettingsItem.buildExtensibleChild(getString(R.string.v3_led_mode_on), getString(R.string.v3_led_mode_on_desc), eplug.led_onoff == 1));

                // Any led_onoff value other than 1 shows the off label.
                String curDesp = getString(R.string.v3_led_mode_off);
                if (eplug.led_onoff == 1) {
                    curDesp = getString(R.string.v3_led_mode_on);
                }

                SmartSettingsItem<String> item = SmartSettingsItem.buildExtensibleItem(
                        getString(R.string.v3_led_mode_ctl),
                        null, curDesp, false, modes,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u6307\u793a\u706f\u63a7\u5236:" + lastValue + "," + currentValue);
                                // Maps the chosen label to the device value: the on label gives 1,
                                // and every other label, including off, gives 0.
                                int v = getString(R.string.v3_led_mode_on).equals(currentValue) ? 1 : 0;
                                // The value is sent as a byte through the device library; any
                                // result other than RS_OK is shown as an error message.
                                int rs = CLib.ClEbCtrlLedPower(mHandle, (byte) v);
                                if (rs != CLib.RS_OK) {
                                    CLib.showRSErro(getBaseContext(), rs);
                                }
                            }
                        }
                );
                // Closes the device-control section that the timer row opened.
                item.setLastItem(true);

                mDataSouce.add(item);
            }

            // 峰谷电
            {
                // The peak-valley row opens the parameter section, which the reboot row closes.
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        "\u5cf0\u8c37\u7535",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u5cf0\u8c37\u7535");
                            }
                        }
                );

                item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
                mDataSouce.add(item);
            }

            // 远程重启
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                        getString(R.string.sys_dev_reroot),
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue,
                                                   String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u8fdc\u7a0b\u91cd\u542f");
                                // Reboot is offered only when the captured device object reports
                                // is_online; otherwise only the offline toast is shown.
                                if (devInfo != null && devInfo.is_online) {
                                    // The reboot dialog gets the device handle and a display form
                                    // of its serial number.
                                    CustomSlidDialog.msgDevRebootDialog(SmartSettingsActivity.this,devInfo.handle,MyUtils.formatSnShow(devInfo.sn)).show();

                                } else {
                                    AlertToast.showAlert(SmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                                }
                            }
                        }
                );

                item.setLastItem(true);
                mDataSouce.add(item);
            }

        }
    }

    /**
     * Description 网关设备设置列表<br>
     */
    private void initGatewayItems(){

        // 设置列表
        {
            // 智能安防
            {
                // Every gateway row uses fixed values and toast-only listeners; none reads device
                // state.
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        "\u667a\u80fd\u5b89\u9632",
                        null,
                        true,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u667a\u80fd\u5b89\u9632:" + currentValue);
                            }
                        }
                );

                // Opens the smart-control section, which the alarm-settings row below closes.
                item.setTitleMsg("\u667a\u80fd\u63a7\u5236", null, true, false, null);
                mDataSouce.add(item);
            }

            // 报警设置
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        "\u62a5\u8b66\u8bbe\u7f6e",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u62a5\u8b66\u8bbe\u7f6e");
                            }
                        }
                );

                item.setLastItem(true);
                mDataSouce.add(item);
            }

            // Wi-Fi管理
            {
                // The Wi-Fi row opens the device-control section, which the clear-sub-devices row
                // closes.
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        "Wi-Fi\u7ba1\u7406",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "Wi-Fi\u7ba1\u7406");
                            }
                        }
                );

                item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, false, null);
                mDataSouce.add(item);
            }

            // 兼容级别
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        "\u517c\u5bb9\u7ea7\u522b",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u517c\u5bb9\u7ea7\u522b");
                            }
                        }
                );

                mDataSouce.add(item);
            }

            // 清除子设备
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        "\u6e05\u9664\u5b50\u8bbe\u5907",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u6e05\u9664\u5b50\u8bbe\u5907");
                            }
                        }
                );

                item.setLastItem(true);
                mDataSouce.add(item);
            }

            // 远程重启
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                        "\u8fdc\u7a0b\u91cd\u542f",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u8fdc\u7a0b\u91cd\u542f");
                            }
                        }
                );

                // The reboot row carries its own section header, so it forms a section of one row.
                item.setTitleMsg("\u53c2\u6570\u77eb\u6b63", null, true, true, null);
                mDataSouce.add(item);
            }
        }
    }

    /**
     * Description 夜灯设备设置列表<br>
     */
    private void initLedeLightItems() {

        // 设置列表
        {
            // Stored in the field because this screen's reboot listener reads devInfo when it is
            // tapped.
            devInfo = MyUtils.getDevByHandle(mHandle,isPhoneUser);

            // An unknown handle closes the screen with an offline toast and adds no night-light
            // rows.
            if(devInfo == null){
                AlertToast.showAlert(SmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                finish();
                return;
            }
            // 定时
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                        getString(R.string.lede_panel_timer),
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u5b9a\u65f6");
                            }
                        }
                );

                // Opens the device-control section, which has the timer as its only row.
                item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, true, null);
                // Each night-light row sets the same dark palette to match the black container
                // background set in initListData.
                item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, R.color.white_30, R.color.white_30, R.color.black_95);
                mDataSouce.add(item);
            }

            // 重置链接
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                        getString(R.string.dev_reset_wifi),
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u91cd\u7f6e\u94fe\u63a5");
                                // Besides the toast, this opens the Wi-Fi reset page for the
                                // current handle.
                                UIHelper.showResetDevWifiPage(SmartSettingsActivity.this,mHandle);
                            }
                        }
                );
                // Opens the parameter section, which runs through reboot and ends at the
                // factory-reset row.
                item.setTitleMsg(getString(R.string.parameter_adjust), null, true, false, null);
                item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, R.color.white_30, R.color.white_30, R.color.black_95);
                mDataSouce.add(item);
            }

            // 远程重启
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                        getString(R.string.sys_dev_reroot),
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue,
                                                   String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u8fdc\u7a0b\u91cd\u542f");
                                // Same online check as the eplug reboot row, reading the devInfo
                                // field that initLedeLightItems filled.
                                if (devInfo != null && devInfo.is_online) {
                                    CustomSlidDialog.msgDevRebootDialog(SmartSettingsActivity.this,devInfo.handle,MyUtils.formatSnShow(devInfo.sn)).show();

                                } else {
                                    AlertToast.showAlert(SmartSettingsActivity.this, getString(R.string.sys_dev_offline));
                                }
                            }
                        }
                );

                item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, R.color.white_30, R.color.white_30, R.color.black_95);
                mDataSouce.add(item);
            }

            // 恢复出厂
            {
                SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                        "\u6062\u590d\u51fa\u5382",
                        null,
                        null,
                        new OnSelectedListener<String>() {
                            @Override
                            public void onSelected(View view, String lastValue, String currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u6062\u590d\u51fa\u5382");
                            }
                        }
                );

                item.setColorItem(R.color.setting_item_bg, R.color.setting_item_bg_pre, R.color.white, R.color.white_30, R.color.white_30, R.color.white_30, R.color.white_30, R.color.black_95);
                // Ends the night-light rows; the common rows that follow use the same dark
                // palette.
                item.setLastItem(true);
                mDataSouce.add(item);
            }
        }
    }

    /**
     * Description 场景设备设置列表<br>
     */
    private void initSceneItems(){
        // 编辑按钮
        {
            // Two rows, each with its own section header; both listeners only show toasts.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    "\u7f16\u8f91\u6309\u94ae",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u7f16\u8f91\u6309\u94ae");
                        }
                    }
            );

            item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, true, null);
            mDataSouce.add(item);
        }

        // 远程重启
        {
            // The scene reboot row has only a toast and sends no reboot request.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightNoneItem(
                    "\u8fdc\u7a0b\u91cd\u542f",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u8fdc\u7a0b\u91cd\u542f");
                        }
                    }
            );

            item.setTitleMsg("\u53c2\u6570\u77eb\u6b63", null, true, true, null);
            mDataSouce.add(item);
        }
    }

    /**
     * Description 门磁设备设置列表<br>
     */
    private void initMagneticItems(){
        // Same flag as the door-lock screen; the ring helper it needs is set up earlier in
        // initListData.
        mIsAlarmSet = true; // 设置报警声音

        // 智能控制
        {
            // 接入Wi-Fi撤防
            {
                // The Wi-Fi arming switches match the door-lock screen, with fixed values and
                // toast-only listeners.
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        "\u63a5\u5165Wi-Fi\u64a4\u9632",
                        "8:00~24:00,\u624b\u673a\u8fde\u63a5\u540c\u4e00Wi-Fi\u7f51\u7edc\u89e3\u9664\u5e03\u9632",
                        true,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u63a5\u5165Wi-Fi\u64a4\u9632:" + currentValue);
                            }
                        }
                );

                item.setTitleMsg("\u667a\u80fd\u63a7\u5236", null, true, false, null);
                mDataSouce.add(item);
            }

            // 断开Wi-Fi布防
            {
                SmartSettingsItem<Boolean> item = SmartSettingsItem.buildSingleChoiceItem(
                        "\u65ad\u5f00Wi-Fi\u5e03\u9632",
                        "\u65ad\u5f00\u540c\u4e00Wi-Fi\u94fe\u63a51\u5206\u949f\u540e\u81ea\u52a8\u5e03\u9632",
                        true,
                        new OnSelectedListener<Boolean>() {
                            @Override
                            public void onSelected(View view, Boolean lastValue, Boolean currentValue) {
                                AlertToast.showAlert(SmartSettingsActivity.this, "\u65ad\u5f00Wi-Fi\u5e03\u9632:" + currentValue);
                            }
                        }
                );

                // Closes the smart-control section.
                item.setLastItem(true);
                mDataSouce.add(item);
            }
        }

        // 设备控制
        {
            // The timer row opens the device-control section; no section end is set after it.
            SmartSettingsItem<String> item = SmartSettingsItem.buildRightMoreItem(
                    "\u5b9a\u65f6",
                    null,
                    null,
                    new OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String lastValue, String currentValue) {
                            AlertToast.showAlert(SmartSettingsActivity.this, "\u5b9a\u65f6");
                        }
                    }
            );

            item.setTitleMsg("\u8bbe\u5907\u63a7\u5236", null, true, false, null);
            mDataSouce.add(item);
        }

        // Relies on initRingHelper having set mRingHelper and mRingItem; initListData runs it
        // first for this type.
        String dft = getResources().getString(R.string.magnet_system_default);
        // Example: a ring item with a non-empty uri shows its name, an empty uri shows the
        // system-default text.
        String uri = !TextUtils.isEmpty(mRingItem.uri) ? mRingItem.name : dft;
        int max = mRingHelper.getMaxVolume(5);
        // Alarm-sound row built from index 5, the same index the volume keys step.
        SmartSettingsItem<Integer>  item =  SmartSettingsItem.buildAlarmVoiceItem(
                uri,
                mRingHelper.getVolume(5),
                max,
                new OnSelectedListener<Integer>() {
                    @Override
                    public void onSelected(View view, Integer lastValue, Integer currentValue) {
                        AlertToast.showAlert(SmartSettingsActivity.this, "\u62a5\u8b66\u58f0\u97f3:" + lastValue + "," + currentValue);
                    }
                }
        );


        mDataSouce.add(item);
    }

    /**
     * 初始化List HeaderView
     */
    private void initListHeaderTips(){
        // The header view is built once and reused; its text and style do not change between
        // refreshes.
        if(mTxtTips == null){
            mTxtTips = new TextView(this);
            mTxtTips.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Padding is given in raw pixels, not density-scaled units.
            mTxtTips.setPadding(16, 20, 0, 10);
            mTxtTips.setVisibility(View.VISIBLE);
            mTxtTips.setLineSpacing(0, 1.5f);
            mTxtTips.setSingleLine(false);
            mTxtTips.setBackgroundColor(getResources().getColor(R.color.transparent));

            mTxtTips.setText(this.getString(R.string.magnet_auto_guard_des));
            mTxtTips.setTextColor(getResources().getColor(R.color.background_grayer));
            mTxtTips.setTextSize(12.0f);
        } else {
            // Removing the view before adding it again keeps a refresh from showing the same
            // header twice.
            mLvSettings.removeHeaderView(mTxtTips);
        }

        // On the first refresh this runs before notifyDataChange sets the adapter; older Android
        // releases accept headers only before setAdapter.
        mLvSettings.addHeaderView(mTxtTips);
    }

    /**
     * Description 初始化闹铃帮助类<br>
     */
    private void initRingHelper() {
        // Runs once per activity instance; later refreshes reuse the same ring item and cached
        // volM instead of reading them again.
        if (mRingHelper == null) {
            mRingHelper = CommRingHelper.getHelper(this);
            // The ring item is looked up by this device's serial number.
            mRingItem = mRingHelper.getRingItemBySn(mSn);
            volM = mRingHelper.getVolume(3);
        }
    }

    /**
     * 数据源发生变化时设置给Adapter
     */
    private void notifyDataChange(){
        // The adapter and its ListView binding are created only on the first call.
        if(mAdapter == null){
            mAdapter = new SmartSettingAdapter(this, mDataSouce);
            mLvSettings.setAdapter(mAdapter);
        } else{
            // initListData() creates a new list on every refresh, so the adapter is handed that
            // list; setDataSource() also notifies the ListView.
            mAdapter.setDataSource(mDataSouce);
        }
    }
}
