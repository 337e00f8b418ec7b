/*
 * Shows a two-tab screen for one device picked by an integer handle from the launching intent. The
 * first tab runs RFWuKongPanelActivity and the second runs RFWukongSmartSettingActivity; each gets
 * a bundle holding the handle and ShowTitle set to false. onCreate reads the handle, looks up the
 * Slave through UserManager, builds the tabs and registers a receiver for two broadcast actions,
 * which return to the first tab and report a result; onDestroy unregisters it. The title is
 * rebuilt from the Slave on every start and whenever the CLib info-modify event arrives.
 */
package com.galmevo.rf.freedompaster;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.RFWukongSmartSettingActivity;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.List;

public class RFWuKongTabActivity extends BaseTabActivity {
	/**
	 * Stays 0 when the launching intent has no extras; it is passed to both tabs and to the pages
	 * opened from the menu.
	 */
	private int     handle;
	private Slave   slave;
	/**
	 * Filled by getExtraData, so it must be built before initPage copies it into the tab intents.
	 */
	private Bundle  childPageExtra;
	
	private TabwidgetHolder tvTab1;//控制
	private TabwidgetHolder tvTab2;//设置
	
	public static final String SF_ORIENTATION_PAGE_ACTION = "com.galmevo.rf.wukong.orient";
	public static final String SF_ONOFF_ADJUST_PAGE_ACTION = "com.galmevo.rf.wukong.adjust";
	
	private IntentFilter mIntentFilter = new IntentFilter();
	
	/**
	 * The orientation action always switches to the first tab and shows the success dialog; the
	 * adjust action acts only when its boolean extra is true, so a false or missing result is
	 * ignored.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (SF_ORIENTATION_PAGE_ACTION.equals(action)) {
				tabHost.setCurrentTab(0);
				showOrientationAdjustSuccessDialog();
			} else if(SF_ONOFF_ADJUST_PAGE_ACTION.equals(action)){
				if(intent.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false)==true){
					tabHost.setCurrentTab(0);
					AlertToast.showAlert(RFWuKongTabActivity.this, getString(R.string.rf_wukong_adjust_alert_msg_success));
				}
			}
		}
		
	};
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Stays -1 when tabId matches neither tab title, which leaves both indicators gray and
			// hides the back button.
			int tabIndex=-1;
			/**
			 * 将所有tabwidget的返回键工具条隐藏，后续
			 * 根据当前tabwidget的类型，打开相应的返回键工具条
			 */
			clearTabImgFilter();
			cleranTitleButton();
			// Tab ids are the localized titles used as tab tags in initPage, so the comparison
			// only works while both use the same strings.
			if/* 控制 */(getString(R.string.gatelock_control).equals(tabId))
			{
				tabIndex=0;
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			}
			else if/* 设置 */(getString(R.string.tab_settings).equals(tabId))
			{
				tabIndex=1;
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			}
			// Only the control tab shows the back button; the settings tab and an unknown tab hide
			// it.
			setBackButtonVisibility(tabIndex==0?true:false);
		}
	};
	
	/**
	 * Resets both indicators to gray so the listener can then color just the selected one.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtraData must run first, because the Slave lookup and the child bundle both use the
		// handle it sets.
		getExtraData();
		initOrRefreshSlave();
		setContentView(R.layout.viewpager);
		initPage();
		
		mIntentFilter.addAction(SF_ORIENTATION_PAGE_ACTION);
		mIntentFilter.addAction(SF_ONOFF_ADJUST_PAGE_ACTION);
		// Registered for the whole activity lifetime, not just while visible, and released in
		// onDestroy.
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// The Slave is looked up again on every start so the title reflects the current object
		// after returning from another page.
		initOrRefreshSlave();
		initOrRefreshTitle();
	}
	
	
	@SuppressLint("InflateParams")
	private void initPage()
	{
		Intent subActivityIntent1 = new Intent(this, RFWuKongPanelActivity.class);
		subActivityIntent1.putExtras(childPageExtra);
		Intent subActivityIntent2 = new Intent(this, RFWukongSmartSettingActivity.class);
		subActivityIntent2.putExtras(childPageExtra);
		
		tabHost.setup();
		
		// 添加控制TabWidget
		View tabView1 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabView1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		// 添加设置TabWidget
		View tabView2 = LayoutInflater.from(this)
				.inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabView2);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
		
		/** 
		 * 控制
		 */
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(tabView1).setContent(subActivityIntent1));
		/**
		 * 设置
		 */
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(tabView2).setContent(subActivityIntent2));
		
		// The listener is invoked directly as well, so the initial highlight and back-button state
		// are applied even if selecting tab 0 reports no change.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		MyTabChangedListener
				.onTabChanged(getString(R.string.gatelock_control));
	}
	
	private void getExtraData(){
		Bundle extras = getIntent().getExtras();
		childPageExtra = new Bundle();
		if(extras!=null){
			handle = extras.getInt("handle");
		}
		// The handle is stored even when it stayed 0, so both child pages always find the key.
		childPageExtra.putInt("handle", handle);
		childPageExtra.putBoolean("ShowTitle", false);
	}
	private boolean initOrRefreshSlave(){
		// slave becomes null when no object matches the handle; the boolean result tells callers
		// which case happened.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if(slave == null){
			return false;
		}
		return true;
	}
	private void initOrRefreshTitle(){
		setTitle(WuDev.getWuDevName(slave));
	}
	
	@Override
	protected void CallbackHandler(int what, int arg1, int arg2) {
		super.CallbackHandler(what, arg1, arg2);
		switch (what) {
		// A modify event may rename the device, so the Slave is fetched again before the title is
		// rebuilt.
		case CLib.UE_INFO_MODIFY: // 更新
			initOrRefreshSlave();
			initOrRefreshTitle();
			break;
		default:
			break;
		}
	}
	/**
	 * Menu entries are matched by their display text in the click handler, so the strings here and
	 * there must match; nothing opens while the Slave is missing or its binding is offline, which
	 * shows an offline toast instead.
	 */
	private void initMoreMenu() {
		List<MoreMenuData> more_menu_list = new ArrayList<MoreMenuData>();
		more_menu_list.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.v3_list_long_changmatch)));
		more_menu_list.add(new MoreMenuData(R.drawable.rf_wukong_gw_ic, getString(R.string.dev_info_title)));
		more_menu_list.add(new MoreMenuData(R.drawable.img_para_adjust_icon, getString(R.string.parameter_adjust)));
		setMoreMenu(true, more_menu_list, new CustomDialogInterface.OnClickListener(){

			@Override
			public void onClick(CustomDialogInterface dlg, int which,
					CharSequence strMenu) {
				if (slave == null || !slave.isBindingOnline()) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.sys_dev_offline));
					return;
				}
				
				if(strMenu.equals(getString(R.string.dev_info_title))){
					UIHelper.showSlaveInfoPage(RFWuKongTabActivity.this, slave);
				}else if(strMenu.equals(getString(R.string.v3_list_long_changmatch))){
					gotoRFWukongMatchPage();
				}else if(strMenu.equals(getString(R.string.parameter_adjust))){
					gotoParamAjustPage();
				}
			}
		});
	}
	private void gotoRFWukongMatchPage(){
		Bundle bd = new Bundle();
		bd.putInt("handle", handle);
		// The match page receives only the handle, in a bundle.
		UIHelper.showFDPEncodeMatchPage(RFWuKongTabActivity.this, bd);
	}
	private void gotoParamAjustPage(){
		Intent intent = new Intent();
		intent.setClass(RFWuKongTabActivity.this, FDPParamAdjustActivity.class);
		// The parameter page receives the handle as an int extra.
		intent.putExtra("handle", handle);
		startActivity(intent);
	}
	/**
	 * The dialog closes on back, on a touch outside it or on the complete button.
	 */
	private void showOrientationAdjustSuccessDialog(){
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.rf_wukong_adjust_success));
		cDialog.setMsg(getString(R.string.rf_wukong_adjust_success_msg));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setPositiveButton(getString(R.string.common_complete), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cDialog.dismiss();
			} });  
		cDialog.show();
	}
	/**
	 * Caches the title text and indicator image of one inflated tab view so the listener can
	 * recolor them.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View tabView)
		{
			tabwidget_title=(TextView) tabView.findViewById(R.id.TextView_tabwidget_title);
			img_line=(ImageView) tabView.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}
