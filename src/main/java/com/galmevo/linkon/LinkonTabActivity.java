/*
 * Hosts a two-tab screen, control and settings, for the device named by the "handle" extra.
 * onCreate copies the extras with two flags added and loads the device. It then builds both tabs,
 * whose intents carry that copy, and adds the title button. On each tab switch the listener
 * reloads the device, recolours both indicators and rebuilds the title buttons. A popup for the
 * 24-hour curve is added only on the control tab, and only when the device has a valid
 * room-temperature or humidity line. dev and currentPage are shared between the listener and
 * addHour24Curve.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动器标签页Activity
 */
public class LinkonTabActivity extends BaseTabActivity {

    /**
     * Tab id of the visible tab; addHour24Curve compares it with v3_tab_control.
     */
    private String currentPage;
    /**
     * Copy of the launching extras with ShowTitle and is_from_list added, given to both tab
     * activities.
     */
    private Bundle Extras;
    private int handle;
    private DevInfo dev;
    private TabwidgetHolder tvTab1, tvTab2;
    private PopMenu mMenu;



    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            boolean isBackBtnVisibilty = false;
            currentPage = tabId;
            // Reloads dev first so addHour24Curve below sees the current device.
            initData();
            clearTabImgFilter();
            if (getString(R.string.v3_tab_control).equals(tabId)) {

                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
                isBackBtnVisibilty = true;
            } else if (getString(R.string.tab_settings).equals(tabId)) {
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
                cleranTitleButton();
            }
            setMoreMenuGone(true);
            setBackButtonVisibility(isBackBtnVisibilty);
            addHour24Curve();

        }
    };

    private void addHour24Curve() {
        // Clearing first keeps buttons from stacking, since this runs on every tab change.
        cleranTitleButton();
        if (isSupportHour24Curve() && getString(R.string.v3_tab_control).equals(currentPage)) {
            addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The popup is built on the first tap and reused; its single item opens the
                    // curve page for this handle.
                    if (mMenu == null) {
                        mMenu = new PopMenu(LinkonTabActivity.this);
                        mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve, getString(R.string.curve_title)));
                        mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                            @Override
                            public void onItemClick(String popMenuItemTitle) {
                                if (getString(R.string.curve_title).equals(popMenuItemTitle)) {
                                    UIHelper.showAirplugCurve(LinkonTabActivity.this, handle);
                                }
                            }
                        });
                    }
                    mMenu.show(view);

                }
            });
        }
    }

    /**
     * True when either the room-temperature line or the humidity line exists and is valid.
     */
    private boolean isSupportHour24Curve() {
        return dev != null && dev.com_udp_info != null
                && ((dev.com_udp_info.room_temp_line != null && dev.com_udp_info.room_temp_line.is_valid)
                || (dev.com_udp_info.humi_line != null && dev.com_udp_info.humi_line.is_valid));
    }

    // 标签按钮内容对象
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View v) {
            tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
        }
    }

    private void initPage() {
        // Set before the tabs are added, so the first addHour24Curve call in onCreate treats the
        // control tab as visible.
        currentPage = getString(R.string.v3_tab_control);

        Intent control = new Intent(this, LinkonControlActivity.class);
        control.putExtras(Extras);
        Intent setting = new Intent(this, LinkonSettingActivity.class);
        setting.putExtras(Extras);

        tabHost.setup();

        View viewTab_control = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(viewTab_control);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

        View viewTab_setting = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(viewTab_setting);
        tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_setting);

        // Both indicators are reset to gray and then the first is coloured, matching the tab shown
        // first.
        clearTabImgFilter();

        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control)).setIndicator(viewTab_control)
                .setContent(control));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(viewTab_setting).setContent(setting));

        // The listener is attached only after both tabs exist.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
    }

    private void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);

        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
    }

    private void getExtraData() {
        Bundle b = getIntent().getExtras();
        // The handle defaults to 0 when the extra is missing; the intent must carry extras.
        handle = b.getInt("handle", 0);
        Extras = new Bundle(b);
        Extras.putBoolean("ShowTitle", false);
        // is_from_list is the inverse of isPhoneUser.
        Extras.putBoolean("is_from_list", !isPhoneUser);
    }


    @Override
    protected void CallbackHandler(int reason, int handle, int param) {
        super.CallbackHandler(reason, handle, param);
        switch (reason) {
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    public DevInfo initData() {
        // Looks up the device by handle again on each call; the title changes only when a device
        // is found, and the result may be null.
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null) {
            setTitle(WuDev.getWuDevName(dev));
        }
        return dev;
    }

    @Deprecated
    private void initMenu() {
        // Menu order is system settings, optional curve, reboot, optional upgrade, then about; the
        // click handler matches entries by their title strings.
        List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
        DevInfo currentDev = initData();
        if (currentDev != null
                && currentDev.com_udp_info != null
                && ((currentDev.com_udp_info.room_temp_line != null && currentDev.com_udp_info.room_temp_line.is_valid)
                || (currentDev.com_udp_info.humi_line != null && currentDev.com_udp_info.humi_line.is_valid))) {
            moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_curve, getString(R.string.curve_title)));
        }
        moreMenuDatas.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (devInfo != null && devInfo.isUpgradeRead()) {
            moreMenuDatas.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
            // The upgrade badge goes on the menu icon only while this serial is not yet recorded
            // as checked.
            if(DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn) == false)
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
        }
        moreMenuDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));

        CLib.UserLookup(handle);
        setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int id, CharSequence item) {
                DevInfo devInfo = initData();
                if (item.equals(getString(R.string.sys_settings_about))) {// 产品说明
                    Intent i = new Intent();
                    i.putExtra("handle", handle);
                    i.putExtra("is_v3_list", true);
                    i.setClass(LinkonTabActivity.this, AppAboutActivity.class);
                    startActivity(i);
                } else if (item.equals(getString(R.string.system_settings))) {// 系统设置;
                    UIHelper.showSystemSettingPage(LinkonTabActivity.this, handle, 2);
                } else if (item.equals(getString(R.string.curve_title))) {// 24小时曲线
                    UIHelper.showAirplugCurve(LinkonTabActivity.this, handle);
                } else if (item.equals(getString(R.string.sys_dev_reroot))) {// 重启设备
                    // Reboot is offered only for an online device; otherwise a toast is shown.
                    if (devInfo != null && devInfo.is_online) {
                        showRebootDialog(devInfo);
                    } else {
                        AlertToast.showAlert(LinkonTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                } else if (item.equals(getString(R.string.more_menu_upgrade))) {// 设备升级
                    if (devInfo != null && devInfo.isUpgradeRead()) {
                        // The download callback is chosen by user type, and the activity finishes
                        // once the download starts.
                        if(isPhoneUser)
                            devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        else
                            devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        devInfo.upInfo.download();
                        finish();
                    }
                }
            }
        });

    }

    private void showRebootDialog(DevInfo dev) {
        CustomSlidDialog rebootDialog = null;
        // The dialog shows the serial in its display format.
        String dev_sn = MyUtils.formatSnShow(dev.sn);
        rebootDialog = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, dev_sn);
        rebootDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads the device on every start.
        initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initPage, because both tab intents carry the copy.
        getExtraData();

        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        initData();
        initPage();
        addHour24Curve();
    }

    @Override
    public void onClickImageMore() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev!=null && dev.isUpgradeRead()) {
            // The first tap on the more button records the serial as checked and restores the
            // plain menu icon, so the upgrade badge is shown only once.
            if(DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn) == false) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                restoreMoreMenu();
            }
        }
    }
}
