/*
 * Hosts a three-tab door lock screen (control, record, settings), each tab a child activity
 * started with the same extras bundle. onCreate reads the extras, resolves the device object by
 * handle, sets the title, adds devType and sn to the bundle when the object is a Slave with rfdev,
 * then builds the tabs. The tab change listener restyles the tab indicators and refreshes the
 * title on every switch. onStart creates the static history query helper and starts querying, and
 * onPause saves its histories and clears it, so other code sees a non-null helper only between
 * those two callbacks.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.DoorLockSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;

import java.util.ArrayList;
import java.util.List;

public class DoorLockTabActivity extends BaseTabActivity
{
    /**
     * Bundle from the launching intent; it is augmented in onCreate and then copied into every
     * tab's intent.
     */
    private Bundle Extras;    //传递过来的参数设置
    /**
     * Read from the "handle" extra (0 if the key is absent); used to look up the object, the
     * device and the history helper.
     */
    private int handle;    //在线设备的handle
    /**
     * When true, onCreate switches to the record tab (index 1) after the tabs are built.
     */
    private boolean isShowHistory;    //是否显示历史界面
    private Obj obj;


    /**
     * Tab ids are the localized tab labels, so this holds the label of the last selected tab.
     */
    private String currentPage; //当前正在显示的tab页面

    /**
     * Static so other classes can reach the helper; it is rebuilt on each onStart and is null
     * after onPause or a failed construction.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
    private int devType;

    private int fontColor;
    /**
     * Set to -1 in onCreate, which as an ARGB int is opaque white; also used for each tab's
     * divider line.
     */
    private int fontFocusColor;

    private TabwidgetHolder tvTab3, tvTab1, tvTab2;
    /**
     * Pixel padding for each tab icon; onCreate replaces the default with 2dp converted for the
     * screen.
     */
    private int imgPadding = 2;

    private int panelTabBgColor; // Tab背景色

    private DevInfo devInfo = null;

    /**
     * With no extras, handle and isShowHistory keep their defaults of 0 and false.
     */
    private void getExtraData()
    {
        Extras = getIntent().getExtras();
        if (Extras != null)
        {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean(
                    "is_show_history", false);
        }
    }

    /**
     * Picks the title in this order: a non-empty group name in group control mode; otherwise the
     * WuDev name for a Slave; otherwise the object's own name if the choice so far is empty; and
     * the default string if no object is found. Example: in group mode with an empty group name,
     * defName stays the default string, which is not empty, so getObjName is not used. It runs
     * again on every tab change, so renames show up on the next switch.
     */
    private void initData(){
        obj = UserManager.getObjByHandle(handle,isPhoneUser);
        String defName = getString(R.string.slave_hutlon_lock);
        if (null!=obj){
            if (Extras.getBoolean("is_group_ctrl", false)){
                // 组控制
                byte gid = Extras.getByte("group_id", (byte) 0);
                RFDevGroupInfo rfGroupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, gid);
                if (null != rfGroupInfo && !TextUtils.isEmpty(rfGroupInfo.name)) {
                    defName = rfGroupInfo.name;
                }
            }else{
                // 子设备处理
                if (obj instanceof Slave){
                    defName = WuDev.getWuDevName((Slave) obj);
                }
            }
            if (TextUtils.isEmpty(defName)){
                defName = obj.getObjName();
            }
        }
        setTitle(defName);
    }

    /**
     * Builds one intent per tab, each carrying the bundle's mappings. The fields must be filled in
     * onCreate before this runs, or the children miss devType and sn.
     */
    private void initPage()
    {
        currentPage = getString(R.string.gatelock_control);
        Intent intent_control = new Intent(this, DoorLockControlActivity.class);
        intent_control.putExtras(Extras);

        Intent intent_record = new Intent(this, DoorLockRecordActivity.class);
        intent_record.putExtras(Extras);

        Intent intent_settings = new Intent(this, DoorLockSmartSettingsActivity.class);
        intent_settings.putExtras(Extras);


        // Prepares the host before any addTab call.
        tabHost.setup();
        View tabItemView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabItemView);

        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        tabItemView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabItemView);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        tabItemView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabItemView);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        // Resets every tab to the unfocused style, then highlights tab 1 before the tabs are
        // added, so the initial selection looks right.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        // The tab spec id equals its label, which is what the listener compares against with
        // getString.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tvTab1.content).setContent(intent_control));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tvTab2.content).setContent(intent_record));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tvTab3.content).setContent(intent_settings));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);

    }

    /**
     * Marks the upgrade notice as seen once per serial: only for an upgrade-ready device whose
     * serial is not yet recorded, it records the serial and then restores the more-menu.
     */
    @Override
    public void onClickImageMore(){
        // 去掉升级消息
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null != dev && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
            DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
            restoreMoreMenu();
        }
    }


    // 无用代码，未被调用
    @Deprecated
    private void initMoreMenu()
    {
        List<MoreMenuData> model = new ArrayList<MoreMenuData>();

        int imgId = R.drawable.img_gate_lock;

        model.add(new MoreMenuData(imgId, getString(R.string.dev_info_title)));
        setMoreMenu(true, model, new CustomDialogInterface.OnClickListener()
        {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence tag)
            {
                if (tag.equals(getString(R.string.sys_settings_about)))
                {

                        Intent intent = new Intent();
                        intent.putExtra("handle", handle);
                        intent.putExtra("is_v3_list", true);
                        intent.setClass(DoorLockTabActivity.this, AppAboutActivity.class);
                        startActivity(intent);

                }
                else if (tag.equals(getString(R.string.dev_info_title)))
                {

                    if (null != obj){
                        UIHelper.showSlaveInfoPage(DoorLockTabActivity.this, obj);
                    }

                }else if (tag.equals(getString(R.string.sys_dev_reroot))){
                    // 重启
                    if (null != devInfo && devInfo.is_online){
                        showRebootDialog(devInfo);
                    }else{
                        AlertToast.showAlert(DoorLockTabActivity.this, getString(R.string.sys_dev_offline));
                    }
                }else if (tag.equals(getString(R.string.more_menu_upgrade))){

                    if (null != devInfo &&  devInfo.isUpgradeRead()){
                        if (ConfigUtils.is_support_group){
                            devInfo.upInfo
                                    .setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        }else if (isPhoneUser){
                            devInfo.upInfo
                                    .setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                        }else{
                            devInfo.upInfo
                            .setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        devInfo.upInfo.download();
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Colours and padding are resolved before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        fontFocusColor = -1;
        fontColor = this.getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0F);

        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);

        super.onCreate(savedInstanceState);
        getExtraData();

        setContentView(R.layout.viewpager);
        setTitleVisibility(true);
		// This is only a placeholder; initData overwrites it with the resolved name.
		setTitle(getString(R.string.slave_magnet));

		initData();

		// These puts must happen before initPage, because initPage copies the bundle into the tab
		// intents; that is how the children receive handle, devType and sn.
		Extras.putInt("handle", handle);
		// Only a Slave carries rfdev, so devType and sn are added only when obj is a Slave.
		if(obj instanceof Slave &&  ((Slave) obj).rfdev != null){
		    devType = ((Slave) obj).rfdev.dev_type;
		    Extras.putInt("devType", devType);

		    Extras.putLong("sn",obj.sn);
		}
		
        initPage();

        // Runs after initPage, so it overrides the default selection of tab 0.
        if(isShowHistory){
            tabHost.setCurrentTab(1);
        }

    }

    /**
     * Clears pending request counts before saving, then drops the helper so the next onStart
     * builds a fresh one.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        //每当离开当前的Activity，保存整个缓存文件
        if (null != sharedHistoryQueryHelper)
        {
            //清掉所有非预期的请求
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }

    private void setTabItemBackgroudColor(int color)
    {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }
    /**
     * A new helper is created on every start; if its constructor throws, the field stays null and
     * both the query start and the onPause cleanup are skipped.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if(null!=currentPage && getString(R.string.gatelock_control).equals(currentPage)){
        }
        try
        {
            sharedHistoryQueryHelper = new CommHistoryQueryHelper(
                    CLibApplication.getAppContext(),
                    handle, isPhoneUser);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sharedHistoryQueryHelper = null;
        }

        if (null != sharedHistoryQueryHelper)
        {
            sharedHistoryQueryHelper.startQueryHistory();
        }

    }


    /**
     * Returns all three tabs to their unfocused icon, no tint and the unfocused text colour;
     * callers then highlight the selected tab.
     */
    private void clearTabImgFilter()
    {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);

    }

    /**
     * Each switch records the tab, refreshes the title, resets the styles and clears the title
     * buttons, then highlights the chosen tab.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
    {

        @Override
        public void onTabChanged(String tabId)
        {
            boolean isShow = false;
            currentPage = tabId;
            initData();
            clearTabImgFilter();
            cleranTitleButton();

            if (getString(R.string.gatelock_control).equals(tabId))
            {
                isShow = true;
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            else if (getString(R.string.gatelock_record).equals(tabId))
            {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                setTabItemBackgroudColor(panelTabBgColor);
            }
            else if (getString(R.string.tab_settings).equals(tabId))
            {
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
                tvTab3.tabwidget_title.setTextColor(main_color);

                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);
                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);

                setTabItemBackgroudColor(Color.WHITE);
            }

            // The more-menu is hidden on every tab, and the back button is shown only on the
            // control tab, since isShow is set only there.
            setMoreMenuGone(true);
            // 设置左上角是显示
            setBackButtonVisibility(isShow);
        }
    };

    /**
     * Holds the views of one inflated tabwidget layout; content is the view used as the tab
     * indicator.
     */
    public class TabwidgetHolder
    {
        TextView tabwidget_title;
        ImageView img_line;
        View content;

        public void initHolderView(View tabItemView)
        {
            content = tabItemView;
            tabwidget_title = (TextView) tabItemView
                    .findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) tabItemView
                    .findViewById(R.id.ImageView_tabwidget_line);
            View vLine = tabItemView.findViewById(R.id.View_tab_line);
            // The divider line takes the focus colour, which is white.
            vLine.setBackgroundColor(fontFocusColor);

            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);

        }
    }

    /**
     * Formats the serial for display and shows the reboot dialog for this device's handle.
     */
    private void showRebootDialog(DevInfo devInfo){
        String sn = MyUtils.formatSnShow(devInfo.sn);
        CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, sn).show();
    }
}
