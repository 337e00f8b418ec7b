/*
 * Shows one door-lock device as a three-tab screen: control state, history records and smart
 * settings, each run as a child activity launched from an Intent. onCreate reads the launching
 * extras, adds the device handle and RF device type, and gives the same Bundle to all three tabs.
 * The activity never keeps the device object; it looks it up again by handle through UserManager
 * whenever it needs it. Title, tab highlighting and the back button are refreshed from the
 * tab-change listener. The more-menu code links its upgrade badge to DevUpgradeRunCheck, which
 * onClickImageMore updates.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Intent;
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
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorLockState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.YTDoorLockSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class YtLockTabActivity extends BaseTabActivity {

	/**
	 * Tab id of the selected tab; ids are the localized tab titles, so comparisons go through
	 * getString.
	 */
	private String currentPage;
	/**
	 * Launch extras, or an empty Bundle when there were none; the three tab activities receive
	 * this Bundle, so keys added here reach them.
	 */
	private Bundle Extras;
	private boolean isPhoneUser = false;
	private Slave slave;
	private DevInfo devInfo = null;
	/**
	 * Device handle from the extras; it stays 0 if the activity was started without extras.
	 */
	private int handle;
	/**
	 * When true, onCreate opens on the history tab (index 1) instead of the state tab.
	 */
	private boolean isShowHistory;
	
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	
	private Obj obj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initData and initPage, which both read Extras and handle.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_gatelock));
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		initData();
		// Added after initData so the child tabs get the handle even if the key was missing from
		// the launch extras.
		Extras.putInt("handle", handle);
		if(obj instanceof Slave) {
			Slave slave = (Slave) obj;
			if(slave.rfdev != null){
				Extras.putInt("devType", slave.rfdev.dev_type);
			}
		}
		initPage();
		setMoreMenuGone(true);
		
		// initPage has already selected tab 0; this switch fires the listener, which highlights
		// the history tab and hides the back button.
		if(isShowHistory){
			tabHost.setCurrentTab(1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cached slave by handle, since the object may have been replaced while the
		// activity was in the background.
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (currentPage != null) {
			if (getString(R.string.youtai_lock_state).equals(currentPage)) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			// Back is shown only on the lock-state tab; the other tabs and any unknown id set it
			// false.
			boolean isShowBack = true;
			currentPage = tabId;
			// 每次切换，初始化页面中的数据。
			initData();

			// All indicators are first reset to gray so exactly one tab ends up in main_color.
			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.youtai_lock_state).equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				isShowBack = false;
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				setCurrentTabImg(2);
				tvTab3.img_line.setColorFilter(main_color);
				tvTab3.tabwidget_title.setTextColor(main_color);
				isShowBack = false;
			} else {
				isShowBack = false;
			}
			setBackButtonVisibility(isShowBack);
			setMoreMenuVisible(false);
		}
	};

	/**
	 * Paints every tab icon and title gray; callers then recolor the selected tab.
	 */
	private void clearTabImgFilter(){
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		} else {
			// An empty Bundle keeps later putInt calls and child intents working; handle keeps its
			// default of 0 and history is not shown.
			Extras = new Bundle();
		}
	}

	/**
	 * Builds the more-menu with password and device-info entries, plus an upgrade entry when the
	 * device reports an upgrade is ready.
	 */
	private void initMoreMenu() {
		List<MoreMenuData> menus = new ArrayList<MoreMenuData>();
		menus.add(new MoreMenuData(R.drawable.yt_lock_pwd,getString(R.string.ytlock_password)));
		menus.add(new MoreMenuData(R.drawable.yt_dev_info,getString(R.string.dev_settings_info)));

		
		slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			// Wraps the RF slave in a virtual DevInfo so the info page, reboot dialog and upgrade
			// flow can use it.
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
		}
		if (devInfo != null) {
		}

		// 升级菜单
		if (devInfo != null && devInfo.isUpgradeRead()) {
			menus.add(new MoreMenuData(R.drawable.more_menu_upgrade,getString(R.string.more_menu_upgrade)));
			// The title-bar badge shows only while the device serial is not yet in
			// DevUpgradeRunCheck; onClickImageMore adds it.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		
		setMoreMenu(true, menus, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
				if (title.equals(getString(R.string.dev_settings_info))) {
					UIHelper.showEPlugDevInfoPage(YtLockTabActivity.this, devInfo);
				} else if (title.equals(getString(R.string.sys_dev_reroot))) {
					if (devInfo != null && devInfo.is_online) {
						showRebootDialog(devInfo);
					} else {
						AlertToast.showAlert(YtLockTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if(title.equals(getString(R.string.ytlock_password))) {
					// The lock state comes from the RF device's private data; without it the lock
					// is treated as offline.
					RFDoorLockState loackState = null;
					if(slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
						loackState = ((RFDoorLockInfo)slave.rfdev.dev_priv_data).stat;
					}
					if(loackState == null) {
						AlertToast.showAlert(YtLockTabActivity.this, getString(R.string.sys_dev_offline));
					}
					else {
						Intent intent = new Intent(YtLockTabActivity.this, YtSetPasswordActivity.class);
						Bundle data = new Bundle();
						data.putInt("handle", handle); 
						// Tells the password screen whether to set a new password (none stored
						// yet, true) or change an existing one (false).
						if(!loackState.has_open_passwd)
							data.putBoolean("set_or_change", true);
						else
							data.putBoolean("set_or_change", false);
						intent.putExtras(data);
						startActivity(intent);
					}
				} else if(title.equals(getString(R.string.more_menu_upgrade))) {
					if (devInfo != null && devInfo.isUpgradeRead()) {
						// The download callback goes to the list screen in use: group list,
						// phone-user list, or the default list.
						if (ConfigUtils.is_support_group) {
							devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						} else if (isPhoneUser) {
							devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						} else {
							devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						}
						devInfo.upInfo.download();
						// Closes this screen so the list screen receiving the callback shows the
						// upgrade progress.
						finish();
					}
				}
			}
		});

	}

	private void initPage() {
		// Tab ids equal these string resources; the listener and onStart compare tabId against the
		// same strings.
		currentPage = getString(R.string.youtai_lock_state);

		Intent lockControlIntent = new Intent(this, YtLockControlActivity.class);
		lockControlIntent.putExtras(Extras);
		Intent lockHistoryIntent = new Intent(this, YtLockHistoryActivity.class);
		lockHistoryIntent.putExtras(Extras);
		Intent lockSettingIntent = new Intent(this, YTDoorLockSmartSettingsActivity.class);
		lockSettingIntent.putExtras(Extras);

		// setup() must come before addTab, as this TabHost hosts intent-based content.
		tabHost.setup();

		View tabDetails = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabDetails);
		tvTab1.tabwidget_title.setText(getString(R.string.youtai_lock_state));
		tvTab1.img_line.setImageResource(R.drawable.ms_tab_details_click);

		View tabHistory = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabHistory);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.yt_tab_history_unclick);

		View tabSetting = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabSetting);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);
		// Tabs are added in a fixed order; indices 0, 1 and 2 used by setCurrentTab and
		// setCurrentTabImg depend on it.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.youtai_lock_state)).setIndicator(tabDetails).setContent(lockControlIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabHistory).setContent(lockHistoryIntent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabSetting).setContent(lockSettingIntent));
		// The listener is registered after the tabs are built, so it never sees null holders.
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	/**
	 * Picks the icon for each tab from the selected position; any position other than 0, 1 or 2
	 * leaves all three icons in their default unclicked form.
	 */
	private void setCurrentTabImg(int position) {
		int img_line_1 = R.drawable.ms_tab_details_unclick;
		int img_line_2 = R.drawable.yt_tab_history_unclick;
		int img_line_3 = R.drawable.rf_ds_tab_set;

		switch (position) {
		case 0:
			img_line_1 = R.drawable.ms_tab_details_click;
			img_line_2 = R.drawable.yt_tab_history_unclick;
			img_line_3 = R.drawable.rf_ds_tab_set;
			break;
		case 1:
			img_line_1 = R.drawable.ms_tab_details_unclick;
			img_line_2 = R.drawable.yt_tab_history_click;
			img_line_3 = R.drawable.rf_ds_tab_set;
			break;
		case 2:
			img_line_1 = R.drawable.ms_tab_details_click;
			img_line_2 = R.drawable.yt_tab_history_unclick;
			img_line_3 = R.drawable.rf_ds_tab_set;
			break;
		default:
			break;
		}

		tvTab1.img_line.setImageResource(img_line_1);
		tvTab2.img_line.setImageResource(img_line_2);
		tvTab3.img_line.setImageResource(img_line_3);
	}

	/**
	 * Holds the title text and icon views of one tab indicator, so colors and images can change
	 * without new lookups.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	private void showRebootDialog(final DevInfo devInfo) {
		CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
	}

	@Override
	public void CallbackHandler(int msg_type, int result, int handle) {
		// The second value logged as obj_handle is the callback's result argument.
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", msg_type, result, handle));
		// The base class handles the event first; then, for login, logout and info-change events,
		// this class re-reads the slave.
		super.CallbackHandler(msg_type, result, handle);

		Log.Annotation.e("---Recv a Handle  mesage, event = " + msg_type);

		switch (msg_type) {

		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			// Uses the field this.handle, because the parameter named handle hides it here.
			slave = (Slave) UserManager.getObjByHandle(this.handle, isPhoneUser);
			break;
		default:
			break;
		}
	}

	public void initData() {
		// The title stays empty if the object no longer exists, or if group control is on and no
		// group matches.
		String title="";
		// 获取对象
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			boolean isCtrlGroup = Extras.getBoolean("is_group_ctrl",false);
			if(isCtrlGroup){
				// The group id defaults to 0 when the extras lack group_id.
				byte groupId = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo rfDevGroupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupId);
				if(rfDevGroupInfo != null){
					// A null or empty group name gives an empty title.
					title = TextUtils.isEmpty(rfDevGroupInfo.name) ? "":rfDevGroupInfo.name;
				}
			}else{
				title = obj.getObjName();
			}
		}
		setTitle(title);
	}

	@Override
	public void onClickImageMore() {
		// The device is looked up fresh by handle, independent of the devInfo field.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(
					devInfo.sn)) {
				// Storing the serial means the title badge is not set again for this device.
				DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
				restoreMoreMenu();
			}
		}
	}
}
