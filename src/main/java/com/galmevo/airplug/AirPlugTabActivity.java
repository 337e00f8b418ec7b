/*
 * Shows a tabbed screen for one device, picked by the integer handle in the launching intent.
 * onCreate reads the extras and looks the device up through refreshData, which caches arPlug and
 * udpInfo. initPage then rebuilds the TabHost with control, electricity, settings, history and
 * rank tabs; each tab starts a child activity carrying the shared Extras bundle. A registered
 * broadcast carrying a pan type triggers a fresh lookup and a full rebuild, so the control tab can
 * switch activity. The tab-change listener recolors the indicators and rebuilds the title button
 * that opens the 24-hour curve menu.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AirPlugTabActivity extends BaseTabActivity{
	/**
	 * Key passed to MyUtils.getDevByHandle and compared in CallbackHandler; it is 0 when the
	 * intent omits it.
	 */
	private int handle;

	/**
	 * Reassigned only when a lookup finds the device, so after a failed lookup it still holds the
	 * earlier object.
	 */
	private AirPlug arPlug;
	private CommUdpInfo udpInfo;
	private boolean isShowHistory;		// 是否直接显示历史记录界面
	/**
	 * Launch extras plus ShowTitle false and is_from_list, handed to every tab intent in initPage.
	 */
	private Bundle Extras;
	private boolean isPhoneUser = false;	//是否为手机用户
	/**
	 * Indicator holders, recreated on each initPage; tvTab4 is the rank tab and tvTab5 the history
	 * tab, whatever order the tabs are added in.
	 */
	private TabwidgetHolder tvTab1,tvTab2,tvTab3, tvTab4, tvTab5;
	
	/**
	 * Tag of the selected tab; addHour24Curve shows its button only while this is null or the
	 * control tag.
	 */
	private String currentPage;
	
	public static final String BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE = "broadcast_whether_update_pan_type";
	/**
	 * -1 means no pan type is known yet; it is set by the receiver or, failing that, from
	 * arPlug.current_pan_type in initPage.
	 */
	private byte curPanType = -1;
	private String BROADCAST_INTENT_UPDATE_TYPE = "updatePanType";
	
	private PopMenu mMenu;
	
	/**
	 * Both registered actions are handled the same way: read the panType byte (default -1),
	 * refresh the device, copy a known type into the cached AirPlug object, then rebuild every
	 * tab.
	 */
	BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	curPanType = intent.getByteExtra("panType", (byte) -1);
			refreshData();
			// With no panType in the broadcast, curPanType stays -1 and initPage falls back to the
			// device's own current_pan_type.
			if(curPanType != -1 && arPlug != null &&(arPlug.current_pan_type != curPanType)){
				arPlug.current_pan_type = curPanType;
			}
			initPage();
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before getExtraData, because is_from_list and every later device lookup depend on
		// it.
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		
		// Order matters: the extras supply the handle for refreshData, and initPage needs both the
		// cached device fields and the inflated layout before addHour24Curve checks currentPage.
		getExtraData();
		refreshData();
		setContentView(R.layout.viewpager);
		setTitle(getString(R.string.v3_tab));
		initPage();
		addHour24Curve();
		
		// Runs after initPage has added the tabs, so the history tag can be matched.
		if(isShowHistory) {
			tabHost.setCurrentTabByTag(getString(R.string.gatelock_record));
		}
		
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();
	}
	
	public class TabwidgetHolder{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View content){
			this.content = content;
			tabwidget_title = (TextView)content.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)content.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	@Override
	protected void onStart() {
		
		super.onStart();

		// Each start re-reads the device, so the title follows its current name.
		initData();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
	private void getExtraData() {
		Intent intent =getIntent();
		Bundle extra = intent.getExtras();
		// The launching intent must carry an extras bundle; only handle and is_show_history are
		// read from it.
		handle = extra.getInt("handle",0);
		
		isShowHistory = extra.getBoolean("is_show_history", false);
		Extras = new Bundle(extra);
		Extras.putBoolean("ShowTitle", false);
		// True for list users and false for phone users.
		Extras.putBoolean("is_from_list", !isPhoneUser);		//标记是否从列表页面跳转过来（否：直接跳转该页面）
	}

	/**
	 * Returns the looked-up device, or null, in which case the title is left as it was.
	 */
	public DevInfo initData() {
		DevInfo dev = refreshData();
		
		if(dev != null) {
			setTitle(WuDev.getWuDevName(dev));
		}
		
		return dev;
	}
	
	private void setCurrentTabImg(int index) {
	}

	/**
	 * The argument is used directly as a color value; callers pass Color.WHITE or a color resolved
	 * through getResources().
	 */
	private void setTabItemBackgroudColor(int colorResource) {
		tvTab1.content.setBackgroundColor(colorResource);
		tvTab2.content.setBackgroundColor(colorResource);
		tvTab3.content.setBackgroundColor(colorResource);
		tvTab4.content.setBackgroundColor(colorResource);
		tvTab5.content.setBackgroundColor(colorResource);
	}
	
	/**
	 * Grays every indicator icon and title; only tvTab4 is null-checked, and all five holders are
	 * created together in initPage.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab5.img_line.setColorFilter(main_gray_color);
		
		if (tvTab4 != null) {
			tvTab4.img_line.setColorFilter(main_gray_color);
			tvTab4.tabwidget_title.setTextColor(main_gray_color);
		}
		
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
		tvTab5.tabwidget_title.setTextColor(main_gray_color);
		
	}
	
	/**
	 * False when no device has been cached; otherwise the device's electricity-adjust flag, logged
	 * first.
	 */
	private boolean isSupportParaAdjust() {
		if(arPlug != null) {
			Log.Activity.d("paraAdjust----- is_support_elec_ajust = " + arPlug.is_support_elec_ajust);
		}
		
		return arPlug != null && arPlug.is_support_elec_ajust;
	}
	
	/**
	 * Does a fresh lookup and is true only when the device's ext_type equals 12; a failed lookup
	 * gives false.
	 */
	private boolean isAirplugAoji(){
		DevInfo dev = refreshData();
		if(dev!=null && dev.ext_type == 12){
			return true;
		}
		return false;
	}
	
	/**
	 * Single place where arPlug and udpInfo are set; called from the receiver, onCreate, initData
	 * and the support checks, so each call also refreshes the cache.
	 */
	private DevInfo refreshData() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		
		if(dev != null) {
			arPlug = dev.airPlug;
			udpInfo = dev.com_udp_info;
		}

		return dev;
	}
	/**
	 * Listens for both the public update action and the private updatePanType action.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE);
		filter.addAction(BROADCAST_INTENT_UPDATE_TYPE);
		registerReceiver(broadcastReceiver, filter);
	}
	//初始化title button
	private void addHour24Curve() {
		// Clearing first keeps repeated calls from each tab change from stacking title buttons.
		cleranTitleButton();
		// The button appears only on the control tab, or before any tab change, and only when the
		// temperature or humidity curve is valid.
		if ((currentPage == null || getString(R.string.v3_tab_control).equals(currentPage))&& isSupport24HourCurve()) {
			addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The pop menu is built once and reused; its click handler matches on the
					// displayed curve title text.
					if (mMenu == null) {
						mMenu = new PopMenu(AirPlugTabActivity.this);
						mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve, getString(R.string.curve_title)));
						mMenu.setOnItemClickListener(new PopMenuItemClickListener() {

							@Override
							public void onItemClick(String item) {
								if (getString(R.string.curve_title).equals(item)) {
									UIHelper.showAirplugCurve(AirPlugTabActivity.this, handle);
								}
							}
						});
					}
					mMenu.show(v);
				}
			});
		}
	}
	
	private boolean isWindowAirplug() {
		// Pan type 1 counts as a window unit.
		if (arPlug != null && arPlug.current_pan_type == 1) {
			return true;
		}
		return false;
	}

	@Deprecated
	private void initRightMenu() {
		List<MoreMenuData> listMoreMenu = new ArrayList<MoreMenuData>();
		listMoreMenu.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		setMoreMenu(true, listMoreMenu, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				initData();

				// 更多菜单点击事件
				if(text.equals(getString(R.string.system_settings))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					
					intent.setClass(AirPlugTabActivity.this, EleAdjustActivity.class);
					
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化mainactivity顶部标题布局
	 */
	@Deprecated
	private void initTitle() {
		List<MoreMenuData> listMoreMenu = new ArrayList<MoreMenuData>();
		listMoreMenu.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		// The cloud-analysis entry is left out for window units.
		if(!isWindowAirplug()) {
			listMoreMenu.add(new MoreMenuData(R.drawable.air_plug_menu_cloud_analysis, getString(R.string.v3_list_long_changmatch)));
		}

		DevInfo dev = initData();
		// Same condition as isSupport24HourCurve: either curve line exists and is valid.
		if(dev != null && dev.airPlug != null && ((dev.airPlug.room_temp_line != null && dev.airPlug.room_temp_line.is_valid) || (dev.airPlug.humi_line != null && dev.airPlug.humi_line.is_valid))) {
			listMoreMenu.add(new MoreMenuData(R.drawable.air_plug_curve, getString(R.string.curve_title)));
		}
		listMoreMenu.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
		
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The upgrade entry appears when an upgrade is ready, and the title icon switches to the
		// upgrade badge until onClickImageMore records this serial as checked.
		if ((devInfo != null) && devInfo.isUpgradeRead()) {
			listMoreMenu.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		
		setMoreMenu(true, listMoreMenu, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				// The device is fetched again at click time, so the online checks below use
				// current state.
				DevInfo dev = initData();
				
				// 更多菜单点击事件
				if(text.equals(getString(R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(AirPlugTabActivity.this, AppAboutActivity.class);
					startActivity(intent);
				} else if(text.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(AirPlugTabActivity.this, handle, 2);
				} else if(text.equals(getString(R.string.curve_title))) {
					UIHelper.showAirplugCurve(AirPlugTabActivity.this, handle);
				} else if(text.equals(getString(R.string.sys_dev_reroot))){
					if(dev!=null&&dev.is_online)
						showRebootDialog(dev);
					else
						AlertToast.showAlert(AirPlugTabActivity.this, getString(R.string.sys_dev_offline));
				} else if (text.equals(getString(R.string.v3_list_long_changmatch))){
					if(dev!=null&&dev.is_online) {
						Intent intent = new Intent(AirPlugTabActivity.this, SmartSocketEditInfoActivity.class);
						intent.putExtra("dev_handle", dev.handle);
						intent.putExtra("isLongChangematch", true);
						startActivity(intent);
					} else {
						AlertToast.showAlert(AirPlugTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if(text.equals(getString(R.string.more_menu_upgrade))) {
					// The download callback goes to the phone-user or list screen's handler, then
					// this screen closes.
					if ((dev != null) && dev.isUpgradeRead()) {
						if (isPhoneUser) {
							dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						} else {
							dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						
						dev.upInfo.download();
						
						finish();
					}
				}
			}
		});
	}

	/**
	 * Does a fresh lookup; true when either the temperature line or the humidity line is present
	 * and valid.
	 */
	private boolean isSupport24HourCurve() {
		DevInfo dev = refreshData();
		if(dev != null && dev.airPlug != null &&
				((dev.airPlug.room_temp_line != null && dev.airPlug.room_temp_line.is_valid) ||
					(dev.airPlug.humi_line != null && dev.airPlug.humi_line.is_valid))) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * 创建排插tab
	 */
	private void initPage(){
		
		// Tabs are rebuilt with tab 0 selected, so the control tag becomes the current page.
		currentPage = getString(R.string.v3_tab_control);
		Intent intentAirPlug = new Intent(this, AirPlugPanelActivity.class);
		
		Intent intentPower = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
		Intent intentSettings = new Intent(this, AirPlugSmartSettingsActivity.class);
		Intent intentRank = new Intent(this, AirPlugRankActivity.class);
		Intent intentHistory = new Intent(this, AirPlugHistoryActivity.class);
		
		// 根据当前盘型号判断跳转哪个page
		if (arPlug != null) {
			// 第一次从列表页进来, curPanType = -1, 应赋值为arPlug.current_pan_type
			if (curPanType == -1) {
				curPanType = arPlug.current_pan_type;
			}
			
			// Index 0 opens WuKongActivity, 1 and 2 share AirPlugPanelActivity. Any other value
			// keeps the AirPlugPanelActivity set above, as a device not found does: the page the
			// other screens give every pan type but 0.
			switch (curPanType) {
			case 0:
				intentAirPlug = new Intent(this, WuKongActivity.class);
				break;

			case 1:
				
			case 2:
				intentAirPlug = new Intent(this, AirPlugPanelActivity.class);
				break;
			}
		}
		
		// Every tab activity receives the same Extras, including the device handle.
		intentAirPlug.putExtras(Extras);
		intentPower.putExtras(Extras);
		intentSettings.putExtras(Extras);
		intentRank.putExtras(Extras);
		intentHistory.putExtras(Extras);
		
		// Clearing after setup lets a broadcast-driven rebuild replace the old tabs instead of
		// appending to them.
		tabHost.setup();
		tabHost.clearAllTabs();
		
		// 第一个tab
		View controlView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(controlView);
		tvTab1.tabwidget_title.setText(getString(R.string.v3_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);
		tvTab1.img_line.setColorFilter(main_color);
		
		// 第二个tab
		View powerView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(powerView);
		tvTab2.tabwidget_title.setText(getString(R.string.v3_tab_eletric));
		tvTab2.img_line.setImageResource(R.drawable.img_ap_tab_power);
		
		// 第三个tab
		View settingsView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(settingsView);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.img_ap_tab_setting);
		
		//分享tab
		View rankView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab4 = new TabwidgetHolder();
		tvTab4.initHolderView(rankView);
		tvTab4.tabwidget_title.setText(getString(R.string.rank_list));
		tvTab4.img_line.setImageResource(R.drawable.img_ap_tab_share);
				
		//历史record tab
		View historyView = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab5 = new TabwidgetHolder();
		tvTab5.initHolderView(historyView);
		tvTab5.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab5.img_line.setImageResource(R.drawable.tab_history);
		// This grays every holder, including tvTab1, so the control highlight is reapplied on the
		// next two lines.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		
		// Tabs are added in the order control, electricity, settings, history, rank; the settings
		// tab's tag is v3_tab_intell, and the listener matches on that.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_control))
				.setIndicator(controlView).setContent(intentAirPlug));
		
		// 不支持历史电量类型盘, 不显示电量tab
		if (arPlug != null && arPlug.is_support_elec_stat) {
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_eletric))
					.setIndicator(powerView).setContent(intentPower));
		}
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.v3_tab_intell))
				.setIndicator(settingsView).setContent(intentSettings));
		
		// 支持历史记录, 并且为非奥吉的插座才显示历史记录
		if( udpInfo != null && udpInfo.is_support_dev_history && !isAirplugAoji()) {
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
					.setIndicator(historyView).setContent(intentHistory));
		}
		
		// 支持分享, 非奥吉的排插, 中文环境才显示分享列表
		if(ConfigUtils.is_support_share && !isAirplugAoji() && 
				("zh".equals(ConfigUtils.getLanguage()) || "zh".equals(Locale.getDefault().getLanguage()))) {
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.rank_list))
					.setIndicator(rankView).setContent(intentRank));
		}
		
		// Selecting tab 0 and painting white backgrounds leaves the control tab looking selected,
		// matching the highlight set above.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
		setTabItemBackgroudColor(Color.WHITE);
	}

	private  void showRebootDialog(DevInfo dev) {
		// The dialog receives the device handle and the serial formatted for display.
		CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn));
		dlg.show();
	}
	
	/**
	 * Each change regrays everything, then highlights the holder whose tag matches; only the
	 * control tab shows the back button, and the more menu is hidden before addHour24Curve decides
	 * whether to restore its button.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		
		@Override
		public void onTabChanged(String tabId) {

			currentPage = tabId;
			initData();
			clearTabImgFilter();
			setTabItemBackgroudColor(Color.WHITE);
			// 仅控制页显示返回按钮
			boolean showTtitleBarInSubActivity = false;
			if (getString(R.string.v3_tab_control).equals(tabId)) {

				setCurrentTabImg(0);
				
				tvTab1.img_line.setColorFilter(main_color);
				// 设置字体选中
				tvTab1.tabwidget_title.setTextColor(main_color);
				
				showTtitleBarInSubActivity = true;
			} else if (getString(R.string.v3_tab_eletric).equals(tabId)) {
				setCurrentTabImg(1);
				
				// 设置选中的tab背景图片,即箭头图片
				tvTab2.img_line.setColorFilter(main_color);
				// 设置字体选中
				tvTab2.tabwidget_title.setTextColor(main_color);
				
				if(isSupportParaAdjust()) {
				}
			} else if (getString(R.string.v3_tab_intell).equals(tabId)) {
				setCurrentTabImg(2);
				
				// 设置选中的tab背景图片,即箭头图片
				tvTab3.img_line.setColorFilter(main_color);
				// 设置字体选中
				tvTab3.tabwidget_title.setTextColor(main_color);
			} else if (getString(R.string.rank_list).equals(tabId)) {
				setCurrentTabImg(3);
				// 设置选中的tab背景图片,即箭头图片
				tvTab4.img_line.setColorFilter(main_color);
				// 设置字体选中
				tvTab4.tabwidget_title.setTextColor(main_color);
			} else if(getString(R.string.gatelock_record).equals(tabId)) {
				// 设置选中的tab背景图片
				tvTab5.img_line.setColorFilter(Color.WHITE);
				// 设置字体选中
				tvTab5.tabwidget_title.setTextColor(Color.WHITE);
				setTabItemBackgroudColor(getResources().getColor(R.color.rf_tab_bg));
			}
			setBackButtonVisibility(showTtitleBarInSubActivity);
			setMoreMenuGone(true);
			addHour24Curve();
		}
	};
	

	/**
	 * The first tap for a device with a ready upgrade records its serial and restores the normal
	 * more-menu icon; later taps change nothing.
	 */
	@Override
	public void onClickImageMore() {
		// 标记该设备的升级提示已查看, 恢复更多菜单图标
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if ((dev != null) && dev.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				
				restoreMoreMenu();
			}
		}
	}

	@Override
	public void CallbackHandler(final int msgType, int handle, int errType) {
		super.CallbackHandler(msgType, handle,errType);
		// Events for other handles are ignored here once the superclass has handled them.
		if(handle==this.handle){
			switch(msgType){
				default:
					break;
			}
		}
	}
}
