/*
 * Hosts a three-tab screen (control, history, settings) for one RF sensor, identified by the
 * "handle" passed in the launching intent's extras. onCreate reads the extras, looks up the device
 * object and adds devType and sn to the shared extras bundle. It then builds the tabs, and each
 * tab's content activity receives a copy of that bundle. The tab-change listener restyles icons,
 * text colours and backgrounds for the selected tab. When the device reports new-history support,
 * onStart creates the static history query helper and onPause flushes and drops it, so it exists
 * only between start and pause.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SensorSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class SensorTab extends BaseTabActivity {
	private Bundle Extras;
	private int devType;
	private int handle;
	private boolean isShowHistory;  //直接打开历史界面
	private int fontFocusColor;
	private int fontColor;
	/**
	 * Starts at 2 raw pixels, but onCreate replaces it with 2dp converted to pixels before any
	 * holder is built.
	 */
	private int imgPadding = 2;
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private int panelTabBgColor;
	/**
	 * Tag of the selected tab, which is the localized tab title string set in initPage and in the
	 * tab-change listener.
	 */
	private String currentPage;
	
	private Obj obj;
	
	/**
	 * Public and static, so code outside this activity can reach it. It is non-null only between
	 * onStart and onPause, and only for devices that support new history.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper=null;
		
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// Only the control tab shows the back button; the other tabs leave it hidden.
			boolean backButtonVisibility=false;
			currentPage = tabId; //保存当前的页面
			// Re-fetches the device object and title on every switch, so each tab shows current
			// device data.
			initData();
			// Resets all three indicators to the unfocused look before the selected one is marked
			// below.
			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				backButtonVisibility = true;
			} else if (getString(R.string.gatelock_record).equals(tabId)) {			
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(tabId)) {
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
			
			// The more menu is hidden whatever tab is chosen.
			setMoreMenuGone(true);
			setBackButtonVisibility(backButtonVisibility);
		}		
	}; 
	
	/**
	 * Holds the views of one inflated tab indicator. As an inner class it reads fontFocusColor and
	 * imgPadding from the activity, so it must be created after onCreate has set them.
	 */
	public class TabwidgetHolder{
		View content;
		ImageView img_line;
		TextView tabwidget_title;
		
		public void initHolderView(View view){
			content = view;
			
			tabwidget_title =  (TextView)view.findViewById(R.id.TextView_tabwidget_title);
			img_line  =(ImageView)view.findViewById(R.id.ImageView_tabwidget_line);
			View tabLine  =view.findViewById(R.id.View_tab_line);
			
			tabLine.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding,imgPadding, imgPadding, imgPadding);
		}			
	}

	/**
	 * Also clears the gray tint applied when the settings tab was selected. Without this, the
	 * control and history icons would stay gray after leaving settings.
	 */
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

	/**
	 * Without extras, handle keeps its default of 0 and isShowHistory stays false.
	 */
	private void getExtraData() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}
	
	/**
	 * 暂未使用
	 */
	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
		int icon  = R.drawable.yt_dev_info;
		// For any devType other than the four checked here, the generic device-info icon is kept.
		if (14 == devType) {
			icon =  R.drawable.img_rf_co_sensor;
		} else if (15 == devType) {
			icon =  R.drawable.img_rf_smoke_sensor;
		} else if (11 == devType) {
			icon =  R.drawable.rf_gas;
		} else if (21 == devType) {
			icon =  R.drawable.img_rf_sos_sensor;
		}
		menuDatas.add(new MoreMenuData(icon, getString(R.string.dev_info_title)));
		setMoreMenu(true, menuDatas, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence key) {
				if (key.equals(getString(R.string.dev_info_title))) {
					if(obj != null){
						UIHelper.showSlaveInfoPage(SensorTab.this, obj);
					}
				}
			}
		});
	}

	private void initPage() {
		currentPage = getString(R.string.gatelock_control);	//记录当前应该显示的页面
		
		Intent controlIntent = new Intent(this, SensorControlActivity.class);
		controlIntent.putExtras(Extras);
		
		Intent historyIntent = new Intent(this, SensorHistoryActivity.class);
		historyIntent.putExtras(Extras);
		Intent settingsIntent = new Intent(this,  SensorSmartSettingsActivity.class);
		settingsIntent.putExtras(Extras);

		// TabHost requires setup() before any addTab call.
		tabHost.setup();		
		// 控制
		View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(v);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		// 历史
		View v1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(v1);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		// 设置
		View v2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(v2);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		// Tab 0 is styled by hand here. The first addTab already selects tab 0, so the listener
		// registered afterwards is not invoked for that first selection.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(v).setContent(controlIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
				.setIndicator(v1).setContent(historyIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(v2).setContent(settingsIntent));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		
		// Tab 0 is already current, so this call does not fire the listener; the control-tab
		// background is set directly below instead.
		tabHost.setCurrentTab(0);
		
		this.setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Also refreshes obj as a side effect. The result is false for a missing object, a non-Slave,
	 * missing RF data or missing stat.
	 */
	private boolean isSupportNewHistory() {
		boolean needLoadHis=false;
		
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null && obj.dev_info != null && obj instanceof Slave){	//只查询副设备历史
			Slave slave = (Slave)obj;
			if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null){
				// Assumes a slave's RF private data is a CommDetector; the cast throws for any
				// other type.
				CommDetector associator = (CommDetector)slave.rfdev.dev_priv_data;
				
				CommDetectorStat stat = associator.stat;
				if(stat != null){
					needLoadHis = stat.is_support_new_history;
				}
			}
		}
		
		return needLoadHis;
	}

	private void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}

	/**
	 * Public, so it can be called again from outside to refresh the cached device object and title
	 * after the device changes.
	 */
	public void initData() {

		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}	
			
	/**
	 * Restores the more menu at most once per serial number for a device whose upgrade is ready.
	 * DevUpgradeRunCheck remembers the sn, so later clicks for the same device do nothing.
	 */
	@Override
	public void onClickImageMore() {
		DevInfo cur_dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(cur_dev!=null){
			if(cur_dev.isUpgradeRead()){
				if(!DevUpgradeRunCheck.getInstance().findCheckedDev(cur_dev.sn)){
					DevUpgradeRunCheck.getInstance().addCheckedDev(cur_dev.sn);
					restoreMoreMenu();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// Colours and padding must be ready before initPage builds the TabwidgetHolders that read
		// them.
		fontFocusColor = Color.WHITE;
		fontColor = this.getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = this.getResources().getColor(R.color.rf_tab_bg);
		
		super.onCreate(arg0);
		
		getExtraData();		
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);

		initData();
		Extras.putInt("handle", handle);
		// Only a Slave carries rfdev; devType and sn are only put into the extras when the RF data
		// is present, so the child tabs may see them missing.
		if (obj instanceof Slave && ((Slave) obj).rfdev != null) {
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		// Must come after the extras are filled: putExtras copies the bundle, so values added
		// later would not reach the tab activities.
		initPage();
		
		// Copies the old history records into the new history store, keyed by the device's sn.
		if (isSupportNewHistory()) {
			//转移老历史到新设备里
			HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
		}
		
		// Unlike setCurrentTab(0) in initPage, switching to tab 1 changes the tab, so the listener
		// fires and applies the history-tab styling.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Clears the remaining count and saves the collected histories, then drops the helper so
		// the next onStart builds a fresh one.
		if(sharedHistoryQueryHelper != null){
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper=null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(currentPage != null &&
				getString(R.string.gatelock_control).equals(currentPage)  ){
		}

		// A new helper is built on every start. If its constructor throws, the helper stays null
		// and no history query is started.
		if (isSupportNewHistory()) {
			try{
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle, isPhoneUser);
			}catch(Exception e){
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			
			if(sharedHistoryQueryHelper != null){
				sharedHistoryQueryHelper.startQueryHistory();
			}
		}
	}
}
