/*
 * Hosts four child activities in a TabHost for one lamp: a colour panel, a picture colour picker,
 * scenes and light settings. Each child is started with the same Extras bundle, which onCreate
 * builds from the incoming device handle. onCreate fills Extras and the colours, then initPage
 * inflates one TabwidgetHolder per tab and registers MyTabChangedListener. Each tab switch resets
 * every tab indicator, refreshes the device through initData, highlights the chosen tab and sets
 * the title bar, tab strip colour and title buttons. The single title add button routes to
 * onClick, which acts according to currentPage: it either opens the picture dialog or starts
 * adding a timer through the device's TimerApi.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.LedeLightSettingsActivity;

@Deprecated
public class LedeTabActivity extends BaseTabActivity implements View.OnClickListener {
    /**
     * Bundle handed to every child tab intent. It holds only the handle and the display flags set
     * in onCreate, not the full incoming extras.
     */
    private Bundle Extras;
    /**
     * Device handle from the launching intent, 0 when absent. Every device lookup in this class
     * uses it.
     */
    private int handle;
    /**
     * Latest device looked up by handle, refreshed by initData on start and on each tab change.
     */
    private DevInfo dev;
    /**
     * Timer API of the device's type handler, set by getTimerInfo. It keeps its last value when a
     * later lookup finds no handler.
     */
    private TimerApi timerObj;
    private DevTimer[] timers;
    /**
     * Number of timers last read, checked against the 20-timer limit. It keeps its old value (0 at
     * first) when getTimers returns null.
     */
    private int timerCount = 0;
    /**
     * Tag of the selected tab, compared in onClick to decide what the title add button does.
     */
    private String currentPage;
    private int fontColor;
    private int fontFocusColor;
    /**
     * One holder per tab in display order: colour panel, picture, scene, settings.
     */
    private TabwidgetHolder tvTab1, tvTab2, tvTab3, tvTab4;
    /**
     * Icon padding in pixels. onCreate overwrites it with 2dp converted for the screen before any
     * holder is built.
     */
    private int imgPadding = 2;


    /**
     * Wraps one inflated tabwidget view so its title and icon can be restyled on each tab change.
     */
    public class TabwidgetHolder{
        View content;
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View rootView){
            content = rootView;
            tabwidget_title = (TextView)rootView.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView)rootView.findViewById(R.id.ImageView_tabwidget_line);
            // Hides the layout's separate tab line, so selection is shown only by the icon swap
            // and the title colour.
            rootView.findViewById(R.id.View_tab_line).setVisibility(View.GONE);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    };

    /**
     * Puts all four tabs into the unselected look, with plain icons and fontColor titles. Callers
     * then re-highlight the chosen tab.
     */
    private void clearTabImgFilter(){
        tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
        tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
        tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
        tvTab4.tabwidget_title.setTextColor(fontColor);
    }


    /**
     * Runs on every tab switch. tabId is the tag given in initPage, which is the localized tab
     * title, so it is compared with the same string resources.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            boolean showBack = false;
            boolean showMore = false;
            boolean showAdd = false;
            // Resetting first means only the tab matched below ends up highlighted.
            clearTabImgFilter();
            currentPage = tabId;
            // Re-reads the device for this handle and puts its name in the title.
            initData();
            if (getString(R.string.lede_tab_colorpanel).equals(tabId)) {
                showBack = true;
                tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                setTitleBackgroudColor(0);
            }
            else if(getString(R.string.lede_tab_picture).equals(tabId)) {
                showBack = false;
                showAdd = true;
                tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture_focus);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                // The picture page uses a drawable title background instead of a flat colour.
                setTitleBackgrouDrawable(getResources().getDrawable(R.drawable.lede_picture_page_title_bg));
            } 
            else if (getString(R.string.tab_scene).equals(tabId)) {
                tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene_focus);
                tvTab3.tabwidget_title.setTextColor(fontFocusColor);
                setTitleBackgroudColor(0);
            } 
            else if (getString(R.string.tab_settings).equals(tabId)) {
                tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
                tvTab4.tabwidget_title.setTextColor(fontFocusColor);
                setTitleBackgroudColor(getResources().getColor(R.color.dark));
                showMore = false;
            }
            else {
            	showMore = false;
            }
            
            // The tab strip background is chosen separately from the title: foreground_light under
            // the colour panel, dark for the timer tag and background for the rest.
            if(getString(R.string.lede_tab_colorpanel).equals(tabId)) {
                setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
            }
            else if(getString(R.string.lede_panel_timer).equals(tabId)) {
                setTabItemBackgroudColor(getResources().getColor(R.color.dark));
            }
            else {
                setTabItemBackgroudColor(getResources().getColor(R.color.background));
            }
            // Title controls are applied after the branches above have decided them. Only the
            // colour panel shows the back button, and only the picture page shows the add button.
            setBackButtonVisibility(showBack);
            setMoreMenuVisible(showMore);
            setAddBtnVisible(showAdd);
        }
    };

    /**
     * Gets the device's TimerApi from its type handler and reads the timer list. It returns false
     * only when no TimerApi is available, so dev must be current before the call.
     */
    private boolean getTimerInfo(){
        WuDev dev_obj = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if(dev_obj != null)
        {
            timerObj = dev_obj.getTimerApi(dev);
        }
        if(timerObj == null)
            return false;
        timers = timerObj.getTimers();
        if (timers != null) {
            timerCount = timers.length;
        }
        return true;
    }

    private void initPage() {
        // The colour panel is the first tab added and the one selected below.
        currentPage = getString(R.string.lede_tab_colorpanel);
        LayoutInflater inflate = LayoutInflater.from(this);
        Intent colorIntent = new Intent(this, LedePanelActivity.class);
        colorIntent.putExtras(Extras);
        Intent pictureIntent = new Intent(this, LedePictureColorPickActivity.class);
        pictureIntent.putExtras(Extras);
        Intent scenceIntent = new Intent(this, LedeScenceActivity.class);
        scenceIntent.putExtras(Extras);
        Intent lightSettingIntent = new Intent(this, LedeLightSettingsActivity.class);
        lightSettingIntent.putExtras(Extras);


        tabHost.setup();
        View tabView = inflate.inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabView);
        tvTab1.tabwidget_title.setText(getString(R.string.lede_tab_colorpanel));
        tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
        View tabView2 = inflate.inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabView2);
        tvTab2.tabwidget_title.setText(getString(R.string.lede_tab_picture));
        tvTab2.img_line.setImageResource(R.drawable.lede_tab_picture);
        View tabView3 = inflate.inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabView3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_scene));
        tvTab3.img_line.setImageResource(R.drawable.lede_tab_scene);
        View tabView4 = inflate.inflate(R.layout.tabwidget, null);
        tvTab4 = new TabwidgetHolder();
        tvTab4.initHolderView(tabView4);
        tvTab4.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);

        // Resets every indicator to the unselected look, which also replaces the focused icon just
        // given to the settings tab. Only the colour panel tab is then highlighted again.
        clearTabImgFilter();
        tvTab1.img_line.setImageResource(R.drawable.lede_tab_panel_focus);
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);

        // Each tab's tag is its localized title; the change listener and onClick match on these
        // same strings.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_colorpanel))
                .setIndicator(tabView)
                .setContent(colorIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.lede_tab_picture))
                .setIndicator(tabView2)
                .setContent(pictureIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene))
                .setIndicator(tabView3)
                .setContent(scenceIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
                .setIndicator(tabView4)
                .setContent(lightSettingIntent));

        // The listener is registered after all tabs exist, so its indicator updates can reach all
        // four holders.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // Selects the colour panel, matching the highlight set by hand above. The strip background
        // below is set directly to the colour panel's foreground_light.
        tabHost.setCurrentTab(0);

        setTabItemBackgroudColor(getResources().getColor(R.color.foreground_light));
    }


    /**
     * Forwards the add button to the hosted picture page. It does nothing if the current child is
     * any other activity.
     */
    private void pictureAddBtnClick(){
        Activity act = getCurrentActivity();
        if(act instanceof LedePictureColorPickActivity){
            ((LedePictureColorPickActivity)act).showPickPictureDialog();
        }
    }

    /**
     * Title buttons are cleared in both cases, so repeated tab switches never stack extra add
     * buttons. The added button calls back into onClick.
     */
    private void setAddBtnVisible(boolean show){
        if(show) {
            cleranTitleButton();
            addTitleButton(R.drawable.com_title_add, this);
        }
        else{
            cleranTitleButton();
        }
    }

    private void setTabItemBackgroudColor(int color){
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
        tvTab4.content.setBackgroundColor(color);
    }

    /**
     * Offers only the timer styles the device supports and opens the timer editor for the chosen
     * one.
     */
    private void showStyeChooseDialog(){
        StripDialog mStyleDialog = new StripDialog(this);
        // Each supported style code is used as an index into mstyles, so it must be 0 (on/off) or
        // 1 (period). For example, codes {1} give the single item for period.
        int styles[] = timerObj.getSupportTimerSytle();
        String desc[] = new String[styles.length];
        String mstyles[] = new String[]{getString(R.string.timer_style_onoff),getString( R.string.timer_style_period)};
        for (int i = 0; i < desc.length; i++)
            desc[i] = mstyles[styles[i]];
        mStyleDialog.setItems(desc);
        mStyleDialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                // The clicked label is matched back to its style. On/off passes style 0 and period
                // passes style 1, with the same 0 before it in both calls.
                if (item.equals(getString(R.string.timer_style_onoff))) {
                    dialog.dismiss();
                    timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0, 0);
                } else if (item.equals(getString(R.string.timer_style_period))) {
                    dialog.dismiss();
                    timerObj.gotoTimerEditPage(LedeTabActivity.this, handle, 0, 1);
                }
            }
        });
        mStyleDialog.show();
    }

    private void timerListAddBtnClick(){
        // Refreshes dev first, because getTimerInfo looks up the timer API from it.
        initData();
        if(getTimerInfo() == true) {
            // At most 20 timers are allowed. With 20 existing, the limit toast is shown with 20
            // formatted in; with 19, the style dialog opens.
            if (timerCount >= 20) {
                AlertToast.showAlert(LedeTabActivity.this, String.format(getString(R.string.v3_board_max_timer), 20));
            } else {
                showStyeChooseDialog();
            }
        }
    }

    /**
     * Looks up the device by handle for the current user kind, puts its name in the title and
     * returns the lookup result as found.
     */
    public DevInfo initData() {
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        setTitle(WuDev.getWuDevName(dev));
        return dev;
    }

    @Override
    public void onClickImageMore() {
        {
            // Looked up afresh here instead of using the dev field.
            DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (dev != null && dev.isUpgradeRead()) {
                // Each serial number is acted on once. The first tap on an upgrade-ready device
                // records its serial number in the shared checker and restores the more menu;
                // later taps find it and do nothing.
                boolean isDevRun = DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn);
                if (!isDevRun) {
                    DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
                    restoreMoreMenu();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours and padding are set first, so they are ready when initPage builds the tab
        // holders.
        fontFocusColor = 0xFFFFFFFF;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0f);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);
        Bundle extras = getIntent().getExtras();
        // Missing extras are replaced by an empty bundle, so handle falls back to 0 instead of
        // failing.
        if (extras == null) {
            Log.Activity.e("getExtras return null");
            extras = new Bundle();
        }
        // A fresh bundle is built instead of forwarding the incoming one. Children get the handle
        // plus fixed flags, and is_from_list is the inverse of isPhoneUser.
        Extras = new Bundle();
        handle = extras.getInt("handle", 0);
        Extras.putBoolean("ShowTitle", false);
        Extras.putInt("handle", handle);
        Extras.putBoolean("is_from_list", !isPhoneUser);
        Extras.putBoolean("immerse", true);
        setTitle(getString(R.string.lede_panel_title));

        // initPage needs Extras and the colours above, since every tab intent copies Extras.
        initPage();
        setTitleBackgroudColor(getResources().getColor(R.color.transparent));
        setImmerseStyle(true, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the device and title each time the activity becomes visible again.
        initData();
    }

    @Override
    public void onClick(View v) {
        // The single title add button serves two pages. On the picture page it opens the picture
        // dialog, on the settings page it starts adding a timer, and on other pages it does
        // nothing.
        if(getString(R.string.lede_tab_picture).equals(currentPage)){
            pictureAddBtnClick();
        }
        else if(getString(R.string.tab_settings).equals(currentPage)){
            timerListAddBtnClick();
        }
    }

}
