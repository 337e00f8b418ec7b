/*
 * Hosts a four-tab device screen (control panel, records, chart and smart settings), where each
 * tab is a child activity launched with a copy of the incoming extras. onCreate reads the device
 * handle from the intent and resolves the device object. It adds the device type and serial number
 * to the extras, then builds the tabs through initPage. On each tab switch the listener resets all
 * four indicators through clearTabImgFilter and highlights the selected one. Between onStart and
 * onPause a shared static history query helper is kept for the device handle.
 */
package com.galmevo.rf.ch2o;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.common.CommHistoryQueryHelper;

public class Ch2oTabActivity extends BaseTabActivity {
    /**
     * Icon padding in pixels; onCreate replaces this default with 2dp converted for the screen
     * before any tab holder reads it.
     */
    private int imgPadding = 2;
    /**
     * White for the selected tab title and a resource color for the others; both are set in
     * onCreate before super.onCreate, so they exist when the tabs are built.
     */
    private int fontFocusColor, fontColor;
    private int panelTabBgColor;// 设备界面tab背景色
    /**
     * Holders for the four tab indicators, in tab order; they are null until initPage runs, and
     * the listener and helpers below assume all four exist.
     */
    private TabwidgetHolder tvTab1, tvTab2, tvTab3, tvTab4;

    /**
     * Intent extras, reused as the base extras for every tab's intent after onCreate adds device
     * data to them.
     */
    private Bundle Extras;
    private int handle;
    private Obj obj;
    private boolean isShowHistory;
    private int devType;
    /**
     * Tab ids are the localized tab titles, so each branch matches by comparing with the same
     * string resources used in initPage; an id that matches none leaves every tab in the unfocused
     * style.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            boolean isPanel = false;
            // Re-reads the device object and title on every switch, so the title reflects the
            // current device name.
            initData();
            // Resets all tabs first so that only the newly selected one ends up highlighted.
            clearTabImgFilter();
            if (getString(R.string.gatelock_control).equals(tabId)) {
                isPanel = true;
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.gatelock_record).equals(tabId)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.hcho_tab_chart).equals(tabId)) {
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart_foc);
                tvTab3.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.tab_settings).equals(tabId)) {
                tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
                tvTab4.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            // 仅在控制面板tab显示返回按钮
            setBackButtonVisibility(isPanel);
        }
    };
    /**
     * Restores every indicator to its unfocused icon and title color and drops any color filter
     * left on the icons; callers then highlight the selected tab.
     */
    private void clearTabImgFilter(){
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
        tvTab4.img_line.clearColorFilter();

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart);
        tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);

        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
        tvTab4.tabwidget_title.setTextColor(fontColor);
    }
    /**
     * Without extras, handle stays 0 and the history tab is not preselected.
     */
    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
        }
    }

    /**
     * Each child activity gets a copy of the same extras, including the handle, and the device
     * type and serial number when onCreate found them.
     */
    private void initPage(){
        Intent tab1Intent = new Intent(this, Ch2oControlActivity.class);
        tab1Intent.putExtras(Extras);
        Intent tab2Intent = new Intent(this, Ch2oHistoryActivity.class);
        tab2Intent.putExtras(Extras);
        Intent tab3Intent = new Intent(this, Ch2oChartActivity.class);
        tab3Intent.putExtras(Extras);
        Intent tab4Intent = new Intent(this, Ch2oSmartSettingActivity.class);
        tab4Intent.putExtras(Extras);
        // setup must run before tabs can be added to the host.
        tabHost.setup();

        View v_tab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(v_tab1);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        View v_tab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(v_tab2);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        View v_tab3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(v_tab3);
        tvTab3.tabwidget_title.setText(getString(R.string.hcho_tab_chart));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart);
        View settingView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab4 = new TabwidgetHolder();
        tvTab4.initHolderView(settingView);
        tvTab4.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);


        // The first tab is styled as focused here directly, since the change listener is only
        // registered after the tabs are added.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(v_tab1).setContent(tab1Intent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
                .setIndicator(v_tab2)
                .setContent(tab2Intent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hcho_tab_chart))
                .setIndicator(v_tab3)
                .setContent(tab3Intent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
                .setIndicator(settingView)
                .setContent(tab4Intent));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);

    }

    private void setTabItemBackgroudColor(int color) {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
        tvTab4.content.setBackgroundColor(color);

    }
    
    /**
     * Looks up the device object by handle for the current user kind and shows the device name as
     * the title; obj stays null if the lookup finds nothing.
     */
    public void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These values are read by TabwidgetHolder while initPage builds the indicators, so they
        // must be set before that call.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(Ch2oTabActivity.this, 2);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        initData();
        // The handle is written back into the bundle that every tab intent copies.
        Extras.putInt("handle", handle);
        if (obj != null) {
            // Device type and serial number are added only when the device has RF data; the cast
            // assumes the handle resolves to a Slave.
            if (((Slave) obj).rfdev != null) {
                devType = ((Slave) obj).rfdev.dev_type;
                Extras.putInt("devType", devType);
                Extras.putLong("sn", obj.sn);
            }
        }
        initPage();
        // Starting on the second tab lets a caller jump straight to the records tab by passing
        // is_show_history.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    /**
     * Public and static, so other classes can reach the helper for this device between onStart and
     * onPause; it is null at other times.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;

    @Override
    protected void onPause() {
        super.onPause();
        //停止查询sharedQueryHelper
        if (sharedHistoryQueryHelper != null) {
            // Stops outstanding queries and saves what has been fetched, then releases the helper;
            // onStart creates a fresh one next time.
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        try {
            // If construction throws, the helper stays null and no history query is started.
            sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
        } catch (Exception e) {
            e.printStackTrace();
            sharedHistoryQueryHelper = null;
        }
        if (sharedHistoryQueryHelper != null) {
            sharedHistoryQueryHelper.startQueryHistory();
        }
    }

    /**
     * An inner class, so it can read the outer fontFocusColor and imgPadding; it wraps one
     * inflated tabwidget layout.
     */
    public class TabwidgetHolder {
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View view) {
            content = view;
            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
            // 设置分割线色值
            content.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
            // 设置图标四周的内边距
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

}
