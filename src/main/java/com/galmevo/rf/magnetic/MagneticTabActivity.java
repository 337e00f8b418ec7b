/*
 * Hosts a three-tab screen for an RF door-sensor slave: a control panel, a history list and smart
 * settings, each run as a child activity. onCreate reads the handle from the launching intent and
 * resolves the device object to set the title. It then adds devType and sn to the same extras
 * bundle before initPage copies that bundle into each tab's intent. A tab-change listener repaints
 * the indicators and refreshes the title. Between onStart and onPause a shared static
 * history-query helper runs when the device reports new-history support.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.RFDoorMagnetInfo;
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
import com.galmevo.airplug.smartsettings.MagneticSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.RFDevStatu;

public class MagneticTabActivity extends BaseTabActivity {
	/**
	 * Static so the tab activities can reach it. It is created in onStart and set to null in
	 * onPause, so it is null while paused or when new history is not supported.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
    /**
     * Extras from the launching intent. onCreate writes into this bundle and initData reads from
     * it, so the launching intent must carry extras.
     */
    private Bundle Extras;
    private Obj obj;
    /**
     * Key used to look the device object up again through UserManager each time it is needed.
     */
    private int handle;
    private int devType;
    private boolean isShowHistory;
    private String currentPage;
    private TabwidgetHolder tvTab1,tvTab2,tvTab3;
    private int fontFocusColor;
	/**
	 * Replaced in onCreate by 2dp converted to pixels before any tab holder reads it.
	 */
	private int imgPadding = 2;
	private int fontColor;
	private int panelTabBgColor;
	private DevInfo devInfo = null;
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		
	    @Override
	    public void onTabChanged(String tabId) {
	    	boolean backvisibility = false;

	    	// initData resolves the object and title again on every switch, so a renamed device
	    	// shows its new name.
	    	currentPage = tabId;
	    	initData();
	        // Resets all three tabs to their unfocused look first, so only the branch below
	        // highlights a tab.
	        clearTabImgFilter();
			cleranTitleButton();
			// Tab ids are the localized strings given as tags in initPage, so they are matched by
			// those same strings.
			if(getString(R.string.gatelock_control).equals(tabId)){
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(Color.WHITE);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				backvisibility = true;
			}
			else if(getString(R.string.gatelock_record).equals(tabId))
			{
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.img_line.setColorFilter(Color.WHITE);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
	    	}
			else if(getString(R.string.tab_settings).equals(tabId))
			{
				// The settings tab switches to a white background, so white focus colors would
				// vanish. The other two tabs keep their focus icons but are tinted gray.
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab3.img_line.setColorFilter(main_color);
				setTabItemBackgroudColor(Color.WHITE);
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
	    	}
			setMoreMenuGone(true);
			// backvisibility is true only in the control-tab branch, so the back button shows only
			// on that tab.
			setBackButtonVisibility(backvisibility);
	    }
	};
	
	/**
	 * Holds the views of one inflated tab indicator. initHolderView reads fontFocusColor and
	 * imgPadding, so both must be set before the holders are built.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		View content;
		public void initHolderView(View cont){
			content = cont;
			tabwidget_title = (TextView) cont.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) cont.findViewById(R.id.ImageView_tabwidget_line);
			View lineView = cont.findViewById(R.id.View_tab_line);
			lineView.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	
	@Override
	public void onClickImageMore() {
		
		// Acts only on the first click per serial number while an upgrade is ready: it records the
		// serial and restores the menu. Later clicks do nothing here.
		DevInfo d = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(d != null && d.isUpgradeRead() && DevUpgradeRunCheck.getInstance().findCheckedDev(d.sn) == false)
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(d.sn);
			restoreMoreMenu();
		}
	}
	
	private void clearTabImgFilter(){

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
	
	@Override
	protected void onCreate(Bundle icicle) {
        // Set before super.onCreate and initPage because TabwidgetHolder.initHolderView and
        // clearTabImgFilter read these colors and padding.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);

		super.onCreate(icicle);
		// Must run before initData, which needs handle and Extras.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
        setTitle(getString(R.string.slave_magnet));

        initData();
        // devType and sn are added only for a Slave with rfdev. Tabs for any other object get the
        // handle without them.
        this.Extras.putInt("handle",this.handle);
        if(obj instanceof Slave && ((Slave)obj).rfdev != null)
        {
        	this.devType = ((Slave)obj).rfdev.dev_type;
            this.Extras.putInt("devType",this.devType);
            this.Extras.putLong("sn", obj.sn);
        }
		initPage();
		
		// Also refreshes obj and caches devInfo as a side effect.
		if(isSupportNewHistory())
		{
			HistoryTransferHelper helper = HistoryTransferHelper.getInstance(this);
			helper.transformHisToNew(obj.sn);
		}
		
		// Index 1 is the history tab, replacing the index 0 chosen in initPage. The change
		// listener then paints it.
		if(isShowHistory){
			tabHost.setCurrentTab(1);
		}
	}

    private void getExtraData() {
    	Intent Intent = getIntent();
    	Extras = Intent.getExtras();
    	if(Extras != null){
    		// A missing key yields handle 0 and isShowHistory false.
    		handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
    	}
    }
    
    /**
     * Title fallback: with a null object the default string stays. Under group control, the
     * group's name is used when it is non-empty. Otherwise a Slave uses its device name. If the
     * result is still empty, the object's own name is used.
     */
    private void initData(){
    	obj = UserManager.getObjByHandle(handle, isPhoneUser);
    	String title = getString(R.string.slave_hutlon_lock);
        if (obj != null)
        {
        	if(Extras.getBoolean("is_group_ctrl", false))
        	{
        		// A missing group_id falls back to group 0.
        		byte group_id = Extras.getByte("group_id", (byte) 0);
        		RFDevGroupInfo rfinfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info,group_id);
        		if(rfinfo != null && !TextUtils.isEmpty(rfinfo.name))
        			title = rfinfo.name;
        	}
        	else if(obj instanceof Slave){
        		title = WuDev.getWuDevName((Slave) obj);
        	}
        	if(TextUtils.isEmpty(title))
        	{
        		title = obj.getObjName();
        	}
        }
        setTitle(title);
    }
    
    @Deprecated
    private void initMoreMenu() {
		List<MoreMenuData> items = new ArrayList<>();
		int imgId = R.drawable.img_rf_door_magnet;
		if (this.devType == RFDevStatu.D_T_DOOR_LOCK) {
			imgId = R.drawable.img_gate_lock;
		}
		items.add(new MoreMenuData(imgId, getString(R.string.dev_info_title)));
		setMoreMenu(true, items, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if(item.equals(getString(R.string.sys_settings_about))){
					Intent intent = new Intent();
					intent.putExtra("handle",handle);
					intent.putExtra("is_v3_list",true);
					intent.setClass(MagneticTabActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}
				else if(item.equals(getString(R.string.dev_info_title)))
				{
					if(obj != null)
						UIHelper.showSlaveInfoPage(MagneticTabActivity.this, obj);
				}
				else if(item.equals(getString(R.string.sys_dev_reroot))){
					if(devInfo != null && devInfo.is_online == true)
						showRebootDialog(devInfo);
					else
						AlertToast.showAlert(MagneticTabActivity.this, getString(R.string.sys_dev_offline));
				}
				else if(item.equals(getString(R.string.more_menu_upgrade)))
				{
					if(devInfo != null && devInfo.isUpgradeRead())
					{
						if(ConfigUtils.is_support_group)
							devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						else if(isPhoneUser)
							devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						else
							devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						// Starts the download and closes this screen. Progress goes to the handler
						// of the list activity chosen above.
						devInfo.upInfo.download();
						finish();
					}
				}
			  }
	   });
    }
    
    private void showRebootDialog(final DevInfo dev)
    {
    	CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(MagneticTabActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn));
    	dialog.show();
    }

    /**
     * Each tab intent gets a copy of Extras through putExtras, so bundle changes made after this
     * call do not reach the tabs.
     */
    private void initPage(){
    	
    	currentPage = getString(R.string.gatelock_control);
        
    	Intent it1 = new Intent(this,DoorsensorActivity.class);
    	it1.putExtras(Extras);
    	
        Intent it2 = new Intent(this,MagneticHistoryActivity.class);
        it2.putExtras(Extras);
        
        Intent it3 = new Intent(this,MagneticSmartSettingsActivity.class);
		it3.putExtras(Extras);

        // setup must come before addTab on a TabHost.
        tabHost.setup();
    	View tabView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
    	tvTab1 = new TabwidgetHolder();
    	tvTab1.initHolderView(tabView1);
    	tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
    	tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
    	
    	View tabView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
    	tvTab2 = new TabwidgetHolder();
    	tvTab2.initHolderView(tabView2);
    	tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
    	tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
    	
    	View tabView3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
    	tvTab3 = new TabwidgetHolder();
    	tvTab3.initHolderView(tabView3);
    	tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
    	tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
    	
    	// Tab 1 is painted focused by hand: white title and focus icon, without the color filter
    	// the listener adds.
    	clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabView1).setContent(it1));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabView2).setContent(it2));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabView3).setContent(it3));
        
        // The listener is attached after the tabs are added, so adding them does not trigger
        // repainting.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
        
    }
    
    /**
     * Returns false unless obj is a Slave whose rfdev private data, cast to RFDoorMagnetInfo, has
     * a stat reporting new-history support. Refreshes obj and devInfo even when it returns false.
     */
    private boolean isSupportNewHistory()
    {
    	boolean supp_new_history = false;
    	obj = UserManager.getObjByHandle(handle, isPhoneUser);
    	if(obj != null && obj.dev_info != null)
    	{
    		devInfo = obj.dev_info;
    		if(obj instanceof Slave)
            {
    			Slave dev = (Slave)obj;
	            if(dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null)
	            {
	            	RFDoorMagnetInfo info = (RFDoorMagnetInfo)dev.rfdev.dev_priv_data;
	            	if(info != null && info.stat != null)
	            	supp_new_history = info.stat.is_support_new_history;
	            }
            }
    	}
    	return supp_new_history;
    }

	@Override
	protected void onStart() {
		super.onStart();
		if(currentPage != null && getString(R.string.gatelock_control).equals(currentPage)){
		}
		
		if(isSupportNewHistory())
		{
			try
			{
				// Built on the application context with this screen's handle. If construction
				// throws, the helper stays null and no query starts.
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			if(sharedHistoryQueryHelper != null)
			sharedHistoryQueryHelper.startQueryHistory();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(sharedHistoryQueryHelper != null)
		{
			// Clears the pending count and saves what was fetched, then drops the helper. The next
			// onStart builds a new one.
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}
	
	/**
	 * Applies one background color to all three indicators, for example panelTabBgColor on the
	 * control and history tabs and white on settings.
	 */
	private void setTabItemBackgroudColor(int colorid)
	{
		tvTab1.content.setBackgroundColor(colorid);
		tvTab2.content.setBackgroundColor(colorid);
		tvTab3.content.setBackgroundColor(colorid);
	}

}
