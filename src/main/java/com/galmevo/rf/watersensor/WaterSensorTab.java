/*
 * Shows a water-sensor slave device as three tabs (control panel, history and alarm smart
 * settings), each hosting its own activity started with this screen's launch extras. onCreate
 * reads the device handle and looks up its object. It adds the device type and serial to the
 * shared extras Bundle, then builds the tabs, so those values reach every child activity. Changing
 * tabs restyles the indicators and refreshes the title. Between onStart and onPause, a history
 * query helper is kept in a public static field while the device supports new history; it is
 * flushed and dropped on pause.
 */
package com.galmevo.rf.watersensor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommDetector;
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
import com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.HistoryTransferHelper;

import java.util.ArrayList;
import java.util.List;

public class WaterSensorTab extends BaseTabActivity {
	/**
	 * Non-null only between onStart and onPause, and only for devices reporting new-history
	 * support; onPause saves it and sets it back to null.
	 */
	public static CommHistoryQueryHelper sharedHistoryQueryHelper = null;
	private String currentPage;
	/**
	 * The same Bundle is copied into all three tab intents in initPage, so anything onCreate puts
	 * into it must happen before initPage runs.
	 */
	private Bundle Extras;
	private int handle;
	private Obj obj;
	private int devType;
	private int fontFocusColor;
	private int fontColor;
	private boolean isShowHistory;
	/**
	 * Replaced in onCreate by 2dp converted to pixels, before any tab view is inflated.
	 */
	private int imgPadding = 2;
	private int panelTabBgColor;

	/**
	 * Returns all three tabs to unfocused icons and text color, and removes the grey tint the
	 * settings tab applies; callers then mark the focused tab.
	 */
	private void clearTabImgFilter() {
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
	 * Bundle.getInt yields 0 when "handle" is absent, and the history flag defaults to false.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}

	/**
	 * The click listener matches the item by its displayed text, so the label and the comparison
	 * must use the same string resource.
	 */
	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		int watermonitorImg = R.drawable.img_rf_water_sensor;
		list.add(new MoreMenuData(watermonitorImg, getString(R.string.dev_info_title)));
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			public void onClick(CustomDialogInterface dialog, int button, CharSequence item) {
				if (item.equals(getString(R.string.dev_info_title))) {
					if (obj == null) {
						return;
					}
					UIHelper.showSlaveInfoPage(WaterSensorTab.this, obj);
				}
			}
		});

	}

	private void initPage() {
		// Tab ids are the localized title strings, and onTabChanged compares against the same
		// strings to tell which tab is active.
		currentPage = getString(R.string.gatelock_control);
		Intent panelActivity = new Intent(this, WaterSensorPanelActivity.class);
		panelActivity.putExtras(Extras);
		Intent historyActivity = new Intent(this, WaterSensorHistoryActivity.class);
		historyActivity.putExtras(Extras);
		Intent setActivity = new Intent(this, AlarmSlaveSmartSettingsActivity.class);
		setActivity.putExtras(Extras);

		tabHost.setup();
		View tabview_one = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview_one);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		View tabview_two = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview_two);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		View tabview_three = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabview_three);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		// The first tab is styled as focused by hand. The first addTab already makes tab 0
		// current, and the listener is attached afterwards, so setCurrentTab(0) does not fire
		// onTabChanged.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabview_one).setContent(panelActivity));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabview_two).setContent(historyActivity));

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabview_three).setContent(setActivity));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);

	}

	/**
	 * Also refreshes obj as a side effect. Returns true only when obj is a Slave whose rfdev
	 * private data, cast to CommDetector, has a non-null stat; any missing link returns false.
	 */
	private boolean isSupportNewHistory() {

		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj.dev_info != null) {
			if (obj instanceof Slave) {
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
					CommDetector detector = (CommDetector) slave.rfdev.dev_priv_data;
					if (detector.stat != null) {

						return detector.stat.is_support_new_history;
					}
				}
			}
		}

		return false;

	}

	private void setTabItemBackgroudColor(int backgroudColor) {
		tvTab1.content.setBackgroundColor(backgroudColor);
		tvTab2.content.setBackgroundColor(backgroudColor);
		tvTab3.content.setBackgroundColor(backgroudColor);
	}

	public void initData() {
		// Looked up again on each call, so the title follows the device's current state; this runs
		// in onCreate and on every tab change.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName((Slave) obj));
	}

	@Override
	public void onClickImageMore() {
		// The serial is recorded the first time an upgrade-readable device is seen, and the more
		// menu is restored once; later clicks for the same serial do nothing.
		DevInfo info = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (info != null && info.isUpgradeRead()) {
			if (!(DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn))) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
				restoreMoreMenu();
			}
		}
	}

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;

	/**
	 * initHolderView reads fontFocusColor and imgPadding, which onCreate assigns before initPage
	 * inflates the holders.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		View content;

		public void initHolderView(View convertView) {
			content = convertView;
			tabwidget_title = (TextView) convertView.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) convertView.findViewById(R.id.ImageView_tabwidget_line);
			convertView.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);

		}
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// 改变当前页面变量
			currentPage = tabId;
			// Re-running initData refreshes obj and the title before the tab is restyled.
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean isVisibility = false;
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				isVisibility = true;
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
				setTabItemBackgroudColor(0xffffffff);
			}
			// The more menu is hidden on every tab, while the back button shows only on the
			// control tab.
			setMoreMenuGone(true);
			setBackButtonVisibility(isVisibility);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before initPage builds the tab views that read them.
		fontFocusColor = 0xffffffff;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		// Writes handle into the shared Bundle so the key exists for the child tabs, as 0 when the
		// launch extras lacked it.
		Extras.putInt("handle", handle);
		if (obj != null) {
			if (((Slave) obj).rfdev != null) {
				devType = ((Slave) obj).rfdev.dev_type;
				Extras.putInt("devType", devType);
				Extras.putLong("sn", obj.sn);
			}
		}
		initPage();
		// isSupportNewHistory reloads obj and returns true only for a non-null object, so obj.sn
		// can be read here.
		if (isSupportNewHistory()) {
			HistoryTransferHelper.getInstance(this).transformHisToNew(obj.sn);
		}
		// Switching to index 1 after the listener is attached fires onTabChanged, which applies
		// the history tab's focused styling.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (sharedHistoryQueryHelper != null) {
			// Remaining counts are cleared and histories saved before the reference is dropped;
			// the next onStart builds a fresh helper.
			sharedHistoryQueryHelper.clearRemainCount();
			sharedHistoryQueryHelper.saveAllHistories();
			sharedHistoryQueryHelper = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null) {
			if (getString(R.string.gatelock_control).equals(currentPage)) {
			}
		}
		if (isSupportNewHistory()) {
			// If construction throws, the field stays null, so no query starts and onPause has
			// nothing to flush.
			try {
				sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(), handle,
						isPhoneUser);
			} catch (Exception e) {
				e.printStackTrace();
				sharedHistoryQueryHelper = null;
			}
			if (sharedHistoryQueryHelper != null) {
				sharedHistoryQueryHelper.startQueryHistory();
			}
		}
	}
}
