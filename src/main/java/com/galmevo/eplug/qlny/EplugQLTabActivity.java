/*
 * Builds a three-tab screen for one plug device, identified by the integer "handle" from the
 * launching intent: a control page, a timer list and a settings page. Each page is started as an
 * embedded activity from the same extras bundle. Tab changes recolor the indicators, swap their
 * icons and choose which title-bar buttons show, and the control tab gets a more-menu with
 * settings, reboot, an optional firmware upgrade and about entries. initData resolves the device
 * again on start, on each tab change and on each click, stores it in the shared dev field and sets
 * the title from it.
 */
package com.galmevo.eplug.qlny;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.DevInfoActivity;
import com.galmevo.airplug.EleAdjustActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.WujiaListActivity;

import java.util.ArrayList;
import java.util.List;

public class EplugQLTabActivity extends BaseTabActivity
{
	/**
	 * Handle read from the intent extras, defaulting to 0; it is used for every device or user
	 * lookup and to filter events in CallbackHandler.
	 */
	private int handle;
	
	/**
	 * Replaced on every initData call and may be null when the lookup fails, so each user checks
	 * it first.
	 */
	private DevInfo dev;
	
	/**
	 * Picks the lookup path in initData and decides which list screen receives upgrade download
	 * callbacks.
	 */
	private boolean isPhoneUser = false;
	
	/**
	 * Tag of the last selected tab; onStart rebuilds the title menu only when this is null or
	 * equals the v3_tab_control string that initPage stores.
	 */
	private String currentPage;
	/**
	 * Limit enforced by the add button: with 19 timers the edit page opens, with 20 or more a
	 * toast shows the limit instead.
	 */
	public static final int MAX_TIMER_COUNT = 20;

	/**
	 * Bundle shared by all three tab intents, so every page gets the same handle, hides its own
	 * title, and receives is_from_list as the inverse of isPhoneUser.
	 */
	private Bundle Extras;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.viewpager);		
        Bundle ex = getIntent().getExtras();
        // An intent without extras falls through to an empty bundle, so handle becomes 0.
        if(ex==null)
            ex = new Bundle();
        if(Extras==null)
            Extras = new Bundle();

        handle = ex.getInt("handle",0);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        Extras.putBoolean("ShowTitle",false);
        Extras.putInt("handle",handle);
        Extras.putBoolean("is_from_list",!isPhoneUser);

        setTitle(getString(R.string.v3_tab));
        
        // Must run after Extras is filled, because each tab intent copies the bundle when it is
        // built.
        initPage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initData();
		if (currentPage == null || getString(R.string.v3_tab_control).equals(currentPage))
		{
			initTitle();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	
	/**
	 * Resolves the device and sets the title, then returns the device or null. List users go
	 * through the user manager's master device, and a non-empty local nickname wins over the
	 * device's name. Phone users look the device up directly by handle.
	 */
	public DevInfo initData()
	{
		dev = null;
		if (!isPhoneUser)
		{
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
			if (null != info)
			{
				dev = info.getMasterDeviceInfo();
				if( null != info.local_nickname &&  0 < info.local_nickname.length()){
					setTitle(info.local_nickname);
				}
				else if (null != dev) setTitle(dev.getShowNickorName());
			}
		}
		else
		{
			dev = CLib.DevLookup(handle);
            if(null != dev)
                setTitle(dev.getShowNickorName());
		}
		return dev;
	}
	
	/**
	 * Holds the title text and icon views of one inflated tab indicator so they can be recolored
	 * later.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View contentView)
		{
			tabwidget_title = (TextView)contentView.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)contentView.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
	/**
	 * Called with the tab tag, which is the localized tab title. It resets all indicators to gray
	 * and drops title buttons, then highlights the chosen tab and sets its buttons. Only the
	 * control tab shows the back button and more-menu, and only the timer tab gets the add button.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{

		@Override
		public void onTabChanged(String title)
		{
			currentPage = title;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean isBack = true;
			boolean isMore = false;
			if (getString(R.string.ql_tab_dev).equals(title)) // 控制
			{
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				isMore = true;
				isBack = true;
				initTitle();
				
			}
			else if (getString(R.string.ql_tab_time).equals(title))// 定时
			{
				addTitleAddBtn();
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
				isMore = false;
				isBack = false;
			}
			else
			{
				// Any tag other than the three known ones leaves every indicator gray and hides
				// both buttons.
				if (getString(R.string.ql_tab_set).equals(title))// 设置
				{
					setCurrentTabImg(2);
					tvTab3.img_line.setColorFilter(main_color);
					tvTab3.tabwidget_title.setTextColor(main_color);
				}
				isMore = false;
				isBack = false;
			}
			setBackButtonVisibility(isBack);
			setMoreMenuVisible(isMore);
		}

		
	};
	private TabwidgetHolder  tvTab1;
	private TabwidgetHolder  tvTab2;
	private TabwidgetHolder  tvTab3;
	
	private void initPage()
	{
		currentPage = getString(R.string.v3_tab_control);

		 Intent intent1 = new Intent(this, EplugQLContolActivity.class);
		 intent1.putExtras(Extras);

	        Intent intent2 =new Intent( this , SmartSocketTimerListActivity.class);
	        intent2.putExtras(Extras);

	        Intent intent3 = new Intent(this, EplugQLSetActivity.class);
	        intent3.putExtras(Extras);

		 tabHost.setup();
		 
		 View tabView1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		 tvTab1 = new TabwidgetHolder();
		 tvTab1.initHolderView(tabView1);
		 tvTab1.tabwidget_title.setText(getString(R.string.ql_tab_dev));
		 tvTab1.img_line.setImageResource(R.drawable.eplug_ql_tab_control);
		 
		 
		 View tabView2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		 tvTab2 = new TabwidgetHolder();
		 tvTab2.initHolderView(tabView2);
		 tvTab2.tabwidget_title.setText(getString(R.string.ql_tab_time));
		 tvTab2.img_line.setImageResource(R.drawable.eplug_ql_tab_time);
		 
		 View tabView3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		 tvTab3 = new TabwidgetHolder();
		 tvTab3.initHolderView(tabView3);
		 tvTab3.tabwidget_title.setText(getString(R.string.ql_tab_set));
		 tvTab3.img_line.setImageResource(R.drawable.eplug_ql_tab_setl);
		 
		 // Grays all three tabs first, then highlights the first, matching the tab selected below.
		 clearTabImgFilter();
		 
		 tvTab1.tabwidget_title.setTextColor(main_color);
		 tvTab1.img_line.setColorFilter(main_color);
		 
		 tabHost.addTab(tabHost.newTabSpec(getString(R.string.ql_tab_dev)).setIndicator(tabView1).setContent(intent1));
		 tabHost.addTab(tabHost.newTabSpec(getString(R.string.ql_tab_time)).setIndicator(tabView2).setContent(intent2));
		 tabHost.addTab(tabHost.newTabSpec(getString(R.string.ql_tab_set)).setIndicator(tabView3).setContent(intent3));
		 tabHost.setOnTabChangedListener(MyTabChangedListener);
		 // The icon swap is done directly on the next line for the initial tab.
		 tabHost.setCurrentTab(0);

		 setCurrentTabImg(0);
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
	 * Defaults are the icons for index 0. Index 1 swaps the first and second icons, and index 2
	 * swaps the first and third, giving control2, time2 and setl. Any other index keeps the
	 * defaults.
	 */
	private void setCurrentTabImg(int index){
		int img1= R.drawable.eplug_ql_tab_control;
		int img2 = R.drawable.eplug_ql_tab_time2;
		int img3 = R.drawable.eplug_ql_tab_set2;
		switch(index){
		 case 1 : 
		 	img1 = R.drawable.eplug_ql_tab_control2;
			img2 = R.drawable.eplug_ql_tab_time;
		 	break;
		 case 2 :
		 	img1 = R.drawable.eplug_ql_tab_control2;
			img3 = R.drawable.eplug_ql_tab_setl;
		 	break;
		}
		tvTab1.img_line.setImageResource(img1);
		tvTab2.img_line.setImageResource(img2);
		tvTab3.img_line.setImageResource(img3);
	}
	/**
	 * Adds the title "+" button on the timer tab, which opens the period-timer editor for a new
	 * timer after the login-type check passes.
	 */
	private void addTitleAddBtn()
	{
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if(DevInfo.checkLoginType(handle, EplugQLTabActivity.this, getBaseContext()))
				{
					initData();
					
					// The timer API comes through the device-type callback, so a device with no
					// type class or no timer support makes the click do nothing.
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
					TimerApi timerApi = null;
					if(wuDev!=null)
	                {
						timerApi = wuDev.getTimerApi(dev);
	                }
					if(timerApi!=null)
					{
						DevTimer[] devTimers = timerApi.getTimers();
						// A null timer array is treated as having no timers, so the editor opens
						// without the count check.
						if(devTimers == null)
						{
							UIHelper.showPeriodTimerEditPage(EplugQLTabActivity.this, timerApi,handle,0);
							return;
						}
						
						if(devTimers.length>=MAX_TIMER_COUNT)
						{
							AlertToast.showAlert(	EplugQLTabActivity.this,
									String.format(getString(R.string.v3_board_max_timer), MAX_TIMER_COUNT));
							return;
						}
						UIHelper.showPeriodTimerEditPage(EplugQLTabActivity.this, timerApi,handle,0);
					}
				}
			}
		});
	}

	/**
	 * Builds a more-menu with just a system-settings entry, which opens EleAdjustActivity with the
	 * handle.
	 */
	private void initRightMenu() {
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		menuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
		setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence chars) {
				initData();
				 if(chars.equals(getString(R.string.system_settings))) {
				     Intent  intent =new Intent();
                     intent.putExtra("handle",handle);
					intent.setClass(EplugQLTabActivity.this, EleAdjustActivity.class);					
                    startActivity(intent);		
				 } 
			}
		});
	}
	
	/**
	 * Builds the control tab's more-menu: settings, reboot, an upgrade entry only when the device
	 * reports an upgrade ready, and about. The upgrade badge on the more icon is set only while
	 * the device's serial number is not yet recorded as checked.
	 */
	private void initTitle()
	{
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();

		menuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin,  getString(R.string.system_settings)));
		menuList.add(new MoreMenuData(R.drawable.more_menu_reboot,  getString(R.string.sys_dev_reroot)));
		
		DevInfo arPlgDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(null != arPlgDev ){
            // 如果可以升级，并且转台是固件未更新
            if(arPlgDev.isUpgradeRead()){
                menuList.add(new MoreMenuData(R.drawable.more_menu_upgrade,getString(R.string.more_menu_upgrade)));
                
                // 设置菜单更新图标显示
                if(!DevUpgradeRunCheck.getInstance().findCheckedDev(arPlgDev.sn)){
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
                }
            }
        }
		
		
		menuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
		
		// Looked up once when the menu is built, not at click time; only the exit branch uses it.
		final UserInfo user = CLib.UserLookup(handle);
		CustomDialogInterface.OnClickListener listener = new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence chars) {
				// Resolves the device again at click time so the online state and upgrade info are
				// current.
				final DevInfo dev = initData();
				// The gateway-info entry opens the device info page only for an online device, and
				// returns so no later branch runs.
				if(SlaveStatInfo.is_gateway_title(EplugQLTabActivity.this, chars)) {

					if (dev != null && dev.is_online) 						
					{
						Intent it = new Intent(EplugQLTabActivity.this,DevInfoActivity.class);				
						Bundle bundle1 = new Bundle();	
						bundle1.putString("slave_name",dev.getShowNickorName());
						bundle1.putInt("slave_handle", dev.handle);
						bundle1.putLong("slave_sn",dev.sn);
						bundle1.putInt("slave_type", dev.sub_type);
						bundle1.putBoolean("isAirPlug", true);				
						it.putExtras(bundle1);
						startActivity(it);						
                    }
                    else AlertToast.showAlert(EplugQLTabActivity.this, getString(R.string.sys_dev_offline));						
						
					return;
				}
				 if(chars.equals(getString(R.string.sys_settings_about))) {

						Intent it = new Intent();
						it.putExtra("handle",handle);
						it.putExtra("is_v3_list",true);
						it.setClass(EplugQLTabActivity.this, AppAboutActivity.class);
						startActivity(it);

				 }
              else if(chars.equals(getString(R.string.system_settings)))
                {
                   
                    UIHelper.showSystemSettingPage(EplugQLTabActivity.this, handle, 2);

                }
				else if(chars.equals(getString(R.string.sys_dev_reroot))) {
					if ( dev != null && dev.is_online) {	
                        showRebootDialog(dev);
					}
					else {
						AlertToast.showAlert(EplugQLTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}
				//退出
				else if(chars.equals(getString(R.string.phone_more_exit))) {
			    		// Logs out before removing the user by the same handle, then closes the
			    		// screen.
			    		CLib.ClUserLogout(user.UserHandle);
			    		CLib.removeUserByUserHandle(user.UserHandle);
			    		finish();
				} else if (chars.equals(getString(R.string.v3_list_back_title))) {
				    // Both back entries set the shared showBindTip flag before finishing.
				    BaseActivity.showBindTip = true;
				    finish();
				} else if (chars.equals(getString(R.string.phone_main_title))) {
				    BaseActivity.showBindTip = true;
                    finish();
                }else if(chars.equals(getString(R.string.more_menu_upgrade))){
                    // Sends download progress to the group list when groups are supported,
                    // otherwise to the phone or air-plug list, depending on the user type. It then
                    // starts the download and closes this screen.
                    if(null != dev && dev.isUpgradeRead()){
                        if(ConfigUtils.is_support_group){
                            dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
                        }else{
                            if (isPhoneUser)
                                dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
                            else
                                dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
                        }
                        dev.upInfo.download();
                        finish();
                    }
                }
			}
		};
		setMoreMenu(true, menuList, listener);
	}

    /**
     * Shows the reboot confirmation for the device's handle, with its formatted serial number.
     */
    private void showRebootDialog(final DevInfo dev){
        CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
    }

    /**
     * Event handle shadows the field, hence this.handle. A UE_INFO_MODIFY event for this device
     * rebuilds the more-menu so entries such as upgrade reflect the new state, and other events go
     * only to the base class.
     */
    @Override
    public void CallbackHandler(int what, int handle, int arg2) {
        super.CallbackHandler(what, handle, arg2);
        if(handle == this.handle){
            switch (what) {
            case CLib.UE_INFO_MODIFY:
                initTitle();
                break;
            }
        }
    }
    
    /**
     * On the first tap of the more button while an upgrade is ready, records the serial number as
     * checked and restores the default more icon, so later initTitle calls no longer show the
     * badge.
     */
    @Override
    public void onClickImageMore() {
        DevInfo arPlgDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if(null != arPlgDev ){
            // 如果可以升级，并且转台是固件未更新
            if(arPlgDev.isUpgradeRead()){
                // 没有点击过更新，消除升级标识
                if(!DevUpgradeRunCheck.getInstance().findCheckedDev(arPlgDev.sn)){
                    DevUpgradeRunCheck.getInstance().addCheckedDev(arPlgDev.sn);
                    restoreMoreMenu();
                }
            }
        }
    }
}
