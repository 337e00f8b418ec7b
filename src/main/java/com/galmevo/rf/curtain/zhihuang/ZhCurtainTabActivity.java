/*
 * Hosts the tabbed screen for one curtain motor, selected by the "handle" extra. In onCreate,
 * isPhoneUser is read first because getExtraData copies it into Extras. getExtraData sets handle
 * before refreshData resolves the device, and initPage needs both Extras and the tab host from the
 * layout. refreshData decides between an RF slave and a Wi-Fi device and sets the static isRFDev
 * flag, which changeOpenType later reads to pick the native call. The tab change listener
 * re-resolves the device on each switch, recolours the indicators and sets the title, while a
 * receiver and the timer edit result pass events on to other screens.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.app.Activity;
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

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.CurtainSmartSettingsActivity;

import java.util.Iterator;
import java.util.List;

public class ZhCurtainTabActivity extends BaseTabActivity{

	/**
	 * Static, so it is shared by all instances and reflects whichever refreshData call ran last.
	 */
	public static boolean isRFDev = false;
	/**
	 * Holds the title and underline views of one tab indicator; initHolderView must run before
	 * either field is used.
	 */
	public class TabwidgetHolder{
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View p_view){
			tabwidget_title = (TextView)p_view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)p_view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	/**
	 * Tag of the selected tab. initPage sets it to the control tag and the tab listener overwrites
	 * it; onStart reads it to decide whether to rebuild the control title.
	 */
	private String currentPage;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;


	private int handle;
	/**
	 * Copy of the launch extras, passed to every tab intent and to the timer edit screen.
	 */
	private Bundle Extras;
	private Obj obj;
	private boolean isPhoneUser = false;
	private DevInfo mDev;

	/**
	 * Toggles the motor type, turning 0 into 1 and any other value into 0, through the RF or the
	 * Wi-Fi native call. It then applies the same target type to a partner found by findBindDev
	 * through this motor's magic and type.
	 */
	private void changeOpenType() {
		ZhMotorInfo mot = ZhCurtainDevUtils.getMotorInfo(handle);
		if (mot != null) {
			
			byte targetType;
			if(mot.type == 0) {
				targetType = 1;
			} else {
				targetType = 0;
			}
			
			int rst = 0;
			if(isRFDev) {
				rst = CLib.ClZhMotorTypeSet(handle, targetType, mot.index);
			}else {
				rst = CLib.ClZhclSetType(handle, targetType, mot.index);
			}
			DevInfo bindDev = ZhCurtainDevUtils.findBindDev(handle, mot.magic, mot.type);
			if(bindDev != null) {
				ZhMotorInfo mot2 = ZhCurtainDevUtils.getMotorInfo(bindDev.handle);
				int rst2 = 0;
				// If the partner has no motor info, nothing is sent to it and no toast appears,
				// although the first device may already have changed.
				if(mot2 != null) {
					if(isRFDev) {
						rst2 = CLib.ClZhMotorTypeSet(bindDev.handle, targetType, mot2.index);
					}else {
						rst2 = CLib.ClZhclSetType(bindDev.handle, targetType, mot2.index);
					}
					// Success is shown only when both devices return RS_OK; either failure shows
					// the generic failure message.
					if(rst == CLib.RS_OK && rst2 == CLib.RS_OK) {
						AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
					} else {
						AlertToast.showAlert(this, getString(R.string.common_fail));
					}
				}
			} else {
				if(rst == CLib.RS_OK) {
					AlertToast.showAlert(this, getString(R.string.curtain_change_type_success));
				} else {
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			}

		}
	}

	private void clearTabImgFilter(){
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab3.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
		tvTab3.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * Must run after isPhoneUser is set, because is_from_list is its negation. ShowTitle is forced
	 * to false only in the copy, leaving the launch intent's extras untouched.
	 */
	private void getExtraData() {
		handle = getIntent().getExtras().getInt("handle");
		Extras = new Bundle(getIntent().getExtras());
		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("is_from_list", !isPhoneUser);
	}
	public static final String ACTOIN_CHANGE_CURTAIN_TYPE = "ACTOIN_CHANGE_CURTAIN_TYPE";

	/**
	 * True when findAllBindableDev, given this motor's type, returns at least one device.
	 */
	private boolean hasBindableDev() {
		ZhMotorInfo mot = ZhCurtainDevUtils.getMotorInfo(handle);
		List<DevInfo> biList = ZhCurtainDevUtils.findAllBindableDev(handle, mot.type);
		if(biList != null && !biList.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Re-resolves the device before resetting the title bar buttons for the control tab.
	 */
	private void initControlTitle () {
		// 获取设备信息
		refreshData();

		cleranTitleButton();
		initMoreMenu(true);


	}

	private void initMoreMenu(boolean b) {
	}

	/**
	 * Tab tags are the localized tab strings, and the change listener compares against those same
	 * strings, so tag text and listener must stay in step.
	 */
	private void initPage(){
		currentPage = getString(R.string.curtain_tab_control);

		Intent intentTab1 = new Intent(this,
				ZhCurtainControlActivity.class);
		intentTab1.putExtras(Extras);

		Intent intentTab2 = new Intent(this,
				ZhCurtainTimerListActivity.class);
		intentTab2.putExtras(Extras);

		Intent intentTab3 = new Intent(this,
				CurtainSmartSettingsActivity.class);
		intentTab3.putExtras(Extras);

		tabHost.setup();


		View tabwidget1 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null); 
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabwidget1);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab1.img_line.setColorFilter(main_color);

		View tabwidget2 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null); 
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabwidget2);
		tvTab2.tabwidget_title.setText(getString(R.string.curtain_tab_timer));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);

		View tabwidget3 = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null); 
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabwidget3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);


		//设置默认选中项
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.curtain_tab_control))
				.setIndicator(tabwidget1)
				.setContent(intentTab1));
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.tab_settings))
				.setIndicator(tabwidget3)
				.setContent(intentTab3));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);

	}

	/**
	 * 初始化定时页面标题
	 */
	private void initTimerTitle() {

		cleranTitleButton();
		initMoreMenu(false);
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener () {
			@Override
			public void onClick(View arg0) {
				// The limit of five in the tip matches the threshold in isReachMaxSize. Request
				// code 15003 routes the edit result through onActivityResult.
				if(isReachMaxSize()) {
					String info = String.format(getString(R.string.v3_board_max_timer), 
							5);
					AlertToast.showCenterTips(ZhCurtainTabActivity.this, info, 3000);
				} else {
					Intent intent = new Intent(ZhCurtainTabActivity.this, 
							ZhCurtainTimerEditActivity.class);
					intent.putExtras(Extras);
					startActivityForResult(intent, 15003);
				}
			}
		} );
	}


	/**
	 * 查询定时列表是否已经满了
	 */
	private boolean isReachMaxSize() {
		// Timer data comes from the slave for RF devices, and otherwise from the UDP info of mDev.
		CommTimerInfo timerInfo = null;
		
		Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
		if(slave != null) {
			//无线设备
			timerInfo = slave.comm_timer;
		} else {
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null && mDev.com_udp_info != null) {
				timerInfo = mDev.com_udp_info.comm_timer;
			}
		}
		
		if(timerInfo != null && timerInfo.timers != null) {
			// Positive ids are counted only when at least five entries exist. For example, six
			// entries with four positive ids count 4, so this source alone does not report full.
			if(timerInfo.timers.size() >= 5) {
				int num = 0;
				Iterator<CommTimer> tit = timerInfo.timers.iterator();
				while(tit.hasNext()) {
					CommTimer timer = tit.next();
					if (timer.id > 0) {
						num++;
					}
				}
				if(num >= 5) {
					return true;
				}
			}
		}
		// The static list held by ZhCurtainTimerListActivity is also checked, so five or more
		// entries there report full even when the device data does not.
		if(ZhCurtainTimerListActivity.mTimers != null
				&& ZhCurtainTimerListActivity.mTimers.size() >= 5) {
			return true;
		}
		
		return false;
		
	}

	/**
	 * Calls refreshData on every switch so that mDev is current before the control tab title is
	 * rebuilt from it. Only the control branch keeps the back button visible; the timer and
	 * settings branches, and any unknown tag, hide it.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String currentTabTag) {
			currentPage = currentTabTag;
			refreshData();
			clearTabImgFilter();
			boolean showTitle = true;
			if (getString(R.string.curtain_tab_control).equals(
					currentTabTag)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				initControlTitle();
				setCurrentTabImg(0);
				setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
			} else if (getString(R.string.curtain_tab_timer).equals(
					currentTabTag)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				setCurrentTabImg(1);
				setTitle(getString(R.string.curtain_page_timer_list));
				showTitle = false;
			} else {
				if (getString(R.string.tab_settings).equals(
						currentTabTag)) {
					tvTab3.img_line.setColorFilter(main_color);
					tvTab3.tabwidget_title.setTextColor(main_color);
					setCurrentTabImg(2);
					setTitle(getString(R.string.tab_settings));
				}
				showTitle = false;
			}
			setBackButtonVisibility(showTitle);


		}
	};

	/**
	 * Registered for two actions, but only ACTOIN_CHANGE_CURTAIN_TYPE triggers any work here.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTOIN_CHANGE_CURTAIN_TYPE.equals(action)) {
				initMoreMenu(true);
			}
		}
	};
	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_whether_has_rule");
		filter.addAction(ACTOIN_CHANGE_CURTAIN_TYPE);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * A non-null object for the handle marks an RF slave, which is wrapped in a virtual DevInfo.
	 * Otherwise the handle is looked up as a Wi-Fi device, and mDev may end up null.
	 */
	private DevInfo refreshData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null) {
			isRFDev = true;
			Slave slv = (Slave) obj;
			mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, slv.dev_info);
		} else {
			isRFDev = false;
			mDev = MyUtils.getDevByHandle(handle, isPhoneUser);
		}

		return mDev;
	}

	/**设置tab的图标选中状态
	 * @param pos
	 * 0：设备面板
	 * 1：定时
	 * 2：设置
	 */
	private void setCurrentTabImg (int pos) {
		switch (pos) {
		case 0:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
			break;

		case 1:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer_focus);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
			break;
		case 2:
			tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
			tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
			tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result intent of a successful edit is re-sent as the ACTION_CURTAIN_EDIT_TIMER
		// broadcast; a null result is dropped.
		if(Activity.RESULT_OK == resultCode && requestCode == 15003 ) {
			if(data!= null) {
				data.setAction("ACTION_CURTAIN_EDIT_TIMER");
				this.sendBroadcast(data);
			}
		}
	}

	@Override
	public void onClickImageMore() {
		// Serials already recorded in DevUpgradeRunCheck are skipped, and the serial is recorded
		// before the menu is restored.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if( devInfo != null && devInfo.isUpgradeRead()
				&& !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn) ){
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}

	/**
	 * called only when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		getExtraData();
		refreshData();
		
		setContentView(R.layout.viewpager);
		
		setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
		initPage();

		registerReceiver();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();

		// currentPage is null only before initPage runs. After that, the control title is rebuilt
		// only while that tab is selected, since the other tabs set their titles in the listener.
		if(currentPage == null || getString(R.string.curtain_tab_control).equals(currentPage)) {
			initControlTitle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
