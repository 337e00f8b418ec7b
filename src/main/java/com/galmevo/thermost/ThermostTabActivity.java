/*
 * Builds a two-tab screen for one device, chosen by the "handle" intent extra: a control tab and a
 * smart-settings tab. Each tab is its own activity and gets a copy of the incoming extras. The
 * device is looked up again by handle on start, on each tab change and on each menu click, and its
 * name becomes the title. A more-menu offers system settings, reboot, upgrade when one is ready,
 * and about. The upgrade badge on the menu button stays until the menu is opened once for that
 * device serial.
 */
package com.galmevo.thermost;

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
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.ThermostSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *	地暖设备tab界面
 **/
public class ThermostTabActivity extends BaseTabActivity {
    /**
     * Indicator views of the two tabs, recoloured by clearTabImgFilter and the tab listener.
     */
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    /**
     * Device handle from the intent, or 0 when the extra is absent; used for every device lookup
     * and to filter callbacks.
     */
    private int handle;
    /**
     * Extras handed to both tab activities.
     */
    private Bundle Extras;
    /**
     * Tag of the selected tab, which is one of the localized tab labels.
     */
    private String currentPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPage, because initPage puts Extras into both tab intents.
        getExtraData();
        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        this.setTitle(this.getString(R.string.v3_tab));
        initPage();
        initMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the title from the current device each time the screen becomes visible.
        initData();
        if (null != currentPage) {
            if (this.getString(R.string.v3_tab_control).equals(currentPage)) {

            } else {

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void getExtraData() {
        final Intent intentExtras = getIntent();
        Bundle extras = intentExtras.getExtras();
        handle = extras.getInt("handle", 0);
        // A copy, so the flags added below do not change the intent's own bundle.
        Extras = new Bundle(extras);//数据传给各个tab页面
        // The tab pages hide their own title because this activity shows it.
        Extras.putBoolean("ShowTitle", false);
        // Tells the tab pages whether they were opened from the list, which holds when the user is
        // not a phone user.
        Extras.putBoolean("is_from_list", !isPhoneUser);
    }

    private void initMenu() {
        List<MoreMenuData> moreMenuList = new ArrayList<MoreMenuData>();
        moreMenuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, this.getString(R.string.system_settings)));
        moreMenuList.add(new MoreMenuData(R.drawable.more_menu_reboot, this.getString(R.string.sys_dev_reroot)));

        // The upgrade item and badge appear only when the device is found and an upgrade is ready.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.isUpgradeRead()) {

            moreMenuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, this.getString(R.string.more_menu_upgrade)));
            //升级角标
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
            }
        }
        //关于
        moreMenuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, this.getString(R.string.sys_settings_about)));

        CLib.UserLookup(handle);
        setMoreMenu(true, moreMenuList, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence itemStr) {
                // Fetches the device on each click so online and upgrade state are current; d may
                // be null.
                DevInfo d = initData();
                // Items are matched by label text, so each label must equal the one used when
                // building the list.
                if (itemStr.equals(ThermostTabActivity.this.getString(R.string.sys_settings_about))) {
                    Intent intent = new Intent();
                    intent.putExtra("handle", handle);
                    intent.putExtra("is_v3_list", true);
                    intent.setClass(ThermostTabActivity.this, AppAboutActivity.class);
                    startActivity(intent);
                } else if (itemStr.equals(ThermostTabActivity.this.getString(R.string.system_settings))) {
                    UIHelper.showSystemSettingPage(ThermostTabActivity.this, handle, 2);
                } else if (itemStr.equals(ThermostTabActivity.this.getString(R.string.sys_dev_reroot))) {
                    // Reboot is offered only for an online device; otherwise a toast reports it as
                    // offline.
                    if (null != d && d.is_online) {
                        showRebootDialog(d);
                    } else {
                        AlertToast.showAlert(ThermostTabActivity.this, ThermostTabActivity.this.getString(R.string.sys_dev_offline));
                    }
                } else if (itemStr.equals(ThermostTabActivity.this.getString(R.string.more_menu_upgrade))) {
                    if (d != null && d.isUpgradeRead()) {
                        // The download callback goes to the list activity that matches the user
                        // mode.
                        if (isPhoneUser) {
                            d.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        } else {
                            d.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        d.upInfo.download();
                        // The activity closes once the download has started.
                        finish();
                    }
                }
            }
        });
    }

    private void showRebootDialog(final DevInfo d) {
        // The dialog gets the device handle and a formatted serial for display.
        CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(ThermostTabActivity.this, d.handle, MyUtils.formatSnShow(d.sn));
        dialog.show();
    }


    /**
     * The first time the menu is opened for a serial, records it as checked and calls
     * restoreMoreMenu; after that, initMenu no longer sets the badge for that serial.
     */
    @Override
    public void onClickImageMore() {
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        //升级角标刷新
        if (dev != null && dev.isUpgradeRead()) {
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                restoreMoreMenu();
            }
        }
    }

    private void initPage() {
        // Tab 0 (control) is selected first, so currentPage starts with its tag.
        currentPage = this.getString(R.string.v3_tab_control);

        Intent commonDetail = new Intent(this, VRVCtrlActivity.class);
        commonDetail.putExtras(Extras);
        Intent commonSetting = new Intent(this, ThermostSmartSettingsActivity.class);
        commonSetting.putExtras(Extras);

        // TabHost needs setup before addTab.
        tabHost.setup();

        View v1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(v1);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

        View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(v2);
        tvTab2.tabwidget_title.setText(this.getString(R.string.tab_settings));
        tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_setting);


        // All indicators are greyed first, then tab 1 is highlighted because it starts selected.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);

        // Tab tags are the same strings that onTabChanged compares against, so changing one means
        // changing the other.
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.v3_tab_control)).setIndicator(v1).setContent(commonDetail));
        tabHost.addTab(tabHost.newTabSpec(this.getString(R.string.tab_settings)).setIndicator(v2).setContent(commonSetting));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setCurrentTabImg(0);
    }

    private void setCurrentTabImg(int current) {

    }

    private void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
    }

    /**
     * trg is the tag of the newly selected tab.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String trg) {
            boolean showback = false;
            boolean shownormor = false;
            currentPage = trg;
            initData();
            clearTabImgFilter();
            cleranTitleButton();
            // The control tab shows the back button and the more-menu; the settings tab hides
            // both, since the flags stay false.
            if (ThermostTabActivity.this.getString(R.string.v3_tab_control).equals(trg)) {
                showback = true;
                shownormor = true;
                ThermostTabActivity.this.setCurrentTabImg(0);
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
            } else if (ThermostTabActivity.this.getString(R.string.tab_settings).equals(trg)) {
                ThermostTabActivity.this.setCurrentTabImg(1);
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
            }

            setBackButtonVisibility(showback);
            setMoreMenuVisible(shownormor);
        }
    };

    @Override
    public void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        // Only callbacks for this screen's device handle are handled here.
        if (arg1 == handle) {
            switch (what) {
                default:
                    break;
            }
        }
    }


    private DevInfo dev;

    /**
     * Looks the device up by handle and stores it in dev, setting the title when it is found.
     * Returns null when no device matches, so callers must check for null.
     */
    public DevInfo initData() {
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != dev) {
            this.setTitle(WuDev.getWuDevName(dev));
        }
        return dev;
    }

    /**
     * Holds the title and image views of one tab indicator; initHolderView must be called before
     * the fields are used.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View to) {
            tabwidget_title = (TextView) to.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) to.findViewById(R.id.ImageView_tabwidget_line);
        }

    }
}
