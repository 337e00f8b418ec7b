/*
 * Hosts four tabbed screens for one lock device picked by an integer handle: smart control, user
 * management, history and settings. onCreate reads the handle from the launching intent, looks up
 * the device object, sets the title and, for a Slave with rfdev, adds devType and sn to the extras
 * before building the tabs. Each tab is a child activity launched from an Intent that receives
 * those extras. On every tab change the title is worked out again, all four indicators are reset
 * to their plain icon and colour, and the chosen one is highlighted.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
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
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.List;

public class HutlonTabActivity extends BaseTabActivity
{
	/**
	 * Intent extras, filled by getExtraData and extended in onCreate; initPage copies them into
	 * each tab intent, so every put must happen before initPage.
	 */
	private Bundle Extras ;
	private int handle ;
	private int devType ;
	private Obj obj ;
	/**
	 * Indicator holders in tab order 0 to 3; clearTabImgFilter and the tab listener use all four,
	 * so they only work after initPage has created them.
	 */
	private TabwidgetHolder tvTab0 ;
	private TabwidgetHolder tvTab1 ;
	private TabwidgetHolder tvTab2 ;
    private TabwidgetHolder tvTab3 ;
    private int fontFocusColor ;
    private int fontColor ;
    /**
     * Starts at 2 raw pixels; onCreate replaces it with 2dp in pixels, for example 6 at a density
     * of 3.
     */
    private int imgPadding = 2 ;
    private DevInfo devInfo = null;
    /**
     * Taken from "is_show_history"; when true, onCreate switches to tab index 2, the history tab.
     */
    private boolean isShowHistory ;
    private int panelTabBgColor ;
	@Override
	public void onClickImageMore()
	{
		// The upgrade-check record is keyed by sn, so restoreMoreMenu runs at most once per sn
		// while that record holds it.
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		if(dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
			restoreMoreMenu();
		}
	}
	/**
	 * Inner class, so initHolderView reads the activity's colours and padding; these must be
	 * assigned before it is called.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View view)
		{
			content = view;
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
			view.setBackgroundColor(panelTabBgColor);
			view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before initPage, because the holders read these fields when the tab views are built.
		fontFocusColor = 0xffffffff ;
		fontColor = getResources().getColor(R.color.tab_text) ;
		imgPadding = ScreenUtil.dp2px(HutlonTabActivity.this,2);
		panelTabBgColor = getResources().getColor(R.color.transparent);
		super.onCreate(savedInstanceState);
		// Must run before initData, which looks up the object by the handle read here.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_hutlon_lock));
		if(ConfigUtils.is_support_sliding_left_menu_list)setMenuSlideMode(SlideMode.RIGHT_OPEN);
		initData();
		// Put before initPage so every tab intent carries the handle.
		Extras.putInt("handle", handle);
		// Only a Slave carries rfdev, so devType and sn are added for slave handles alone.
		if (obj instanceof Slave && ((Slave) obj).rfdev != null)
		{
			devType = ((Slave) obj).rfdev.dev_type ;
			Extras.putInt("devType", devType) ;
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		setMoreMenuGone(true);
		// Comes after initPage, which selects tab 0, so this later call wins and opens history.
		if(isShowHistory)
		{
			tabHost.setCurrentTab(2);
		}
	}
	
	@Deprecated
	private void initMoreMenu(){
		List<MoreMenuData> menu_list = new ArrayList<MoreMenuData>();
		menu_list.add(new MoreMenuData(R.drawable.hutlon_dev_icon, getString(R.string.dev_info_title)));
		
		// The click listener picks its action by comparing the entry's text with string resources.
		setMoreMenu(true, menu_list,new CustomDialogInterface.OnClickListener()
		{

			@Override
			public void onClick(CustomDialogInterface dialog, int id, CharSequence text)
			{
				if(text.equals(getString(R.string.sys_settings_about)))
				{
					Intent i_about = new Intent();
					i_about.putExtra("handle", handle);
					i_about.putExtra("is_v3_list", true);
					i_about.setClass(HutlonTabActivity.this, AppAboutActivity.class);
					startActivity(i_about);
				}else if(text.equals(getString(R.string.dev_info_title)))
				{
					obj = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
					if(obj != null)
					{
						DevInfo devInfo = new DevInfo();
						devInfo.is_slave = true ;
						devInfo.sn = obj.sn ;
						devInfo.handle = obj.handle ;
						// An empty name falls back to the sn written as a decimal string.
						devInfo.nickname = TextUtils.isEmpty(obj.name)?String.valueOf(obj.sn):obj.name;
						devInfo.sub_type = obj.dev_info.sub_type ;
						UIHelper.showEPlugDevInfoPage(HutlonTabActivity.this, devInfo);
					}
				}else if(text.equals(getString(R.string.sys_dev_reroot)))
				{
					// The reboot dialog is shown only for an online device; otherwise an offline
					// toast appears.
					if (devInfo != null && devInfo.is_online)
					{
						showRebootDialog(devInfo);
					} else
					{
						AlertToast.showAlert(HutlonTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}
			}} );
	  
	}
	
	private void showRebootDialog(DevInfo devInfo) {
		CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn))
				.show();
	}

	private void getExtraData()
	{
		// With no extras, handle stays 0 and isShowHistory stays false.
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}

	private void initData()
	{
		// Title rules: a non-empty group name under group control, otherwise the WuDev name for a
		// Slave. The group branch never writes an empty title, so the getObjName fallback only
		// fires when the WuDev name is empty. Example: group control with an unnamed group keeps
		// the lock string.
		obj = UserManager.getObjByHandle(handle,isPhoneUser);
		String title = getString(R.string.slave_hutlon_lock);
		if (obj != null)
		{			
			if (Extras.getBoolean("is_group_ctrl", false))
			{
				// A missing group_id reads as 0.
				byte group_id = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo gi = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if (gi != null && !TextUtils.isEmpty(gi.name))
				{
					title = gi.name;
				}
			}
			else if (obj instanceof Slave)
			{
				title = WuDev.getWuDevName((Slave) obj);
			}
			if (TextUtils.isEmpty(title))
			{
				title = obj.getObjName();
			}
		}
		setTitle(title);
	}

    @SuppressLint("InflateParams")
    private void initPage()
    {

        Intent smartControlIntent = new Intent(this, HutlonSmartControlActivity.class);
        smartControlIntent.putExtras(Extras);

        Intent usermanageIntent = new Intent(this, HutlonUserManageActivity.class);
        usermanageIntent.putExtras(Extras);

        Intent historyIntent = new Intent(this, HutlonHistoryActivity.class);
        historyIntent.putExtras(Extras);

        Intent settingIntent = new Intent(this, HutlonSettingActivity.class);
        settingIntent.putExtras(Extras);

        // Must be called before any tab is added.
        tabHost.setup();

        View tabwidget0 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab0 = new TabwidgetHolder();
        tvTab0.initHolderView(tabwidget0);
        tvTab0.tabwidget_title.setText(getString(R.string.hutlon_smart_control));
        tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);

        View tabwidget1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabwidget1);
        tvTab1.tabwidget_title.setText(getString(R.string.hutlon_usermanage));
        tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);

        View tabwidget2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabwidget2);
        tvTab2.tabwidget_title.setText(getString(R.string.hutlon_history));
        tvTab2.img_line.setImageResource(R.drawable.hutlon_history);


        View tabwidget3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabwidget3);
        tvTab3.tabwidget_title.setText(getString(R.string.hutlon_setting));
        tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);

        // The change listener is only attached further down, so the first tab's highlight is set
        // by hand here.
        clearTabImgFilter();
        tvTab0.tabwidget_title.setTextColor(fontFocusColor);
        tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);


        // Each tab tag is the localized title string; onTabChanged matches tabId against the same
        // strings, so tags and comparisons must stay in step.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_smart_control)).setIndicator(tabwidget0).setContent(smartControlIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_usermanage)).setIndicator(tabwidget1).setContent(usermanageIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_history)).setIndicator(tabwidget2).setContent(historyIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.hutlon_setting)).setIndicator(tabwidget3).setContent(settingIntent));

        // Attached after the tabs are added, so adding them does not trigger highlight updates.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        tabHost.setBackgroundResource(R.drawable.hutlon_tab_bg);
    }

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			// Title is rebuilt on every switch from the current object and extras.
			initData() ;
			clearTabImgFilter() ;
			cleranTitleButton() ;
			// Stays false unless the smart control tab is selected, so the back button shows only
			// there.
			boolean flag = false ;
			if(getString(R.string.hutlon_smart_control).equals(tabId))
			{
				tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control_p);
				tvTab0.tabwidget_title.setTextColor(fontFocusColor) ;
				flag = true ;
			
			} else if(getString(R.string.hutlon_usermanage).equals(tabId))
			{
				tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage_p);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor) ;
			} else if (getString(R.string.hutlon_history).equals(tabId))
			{
				tvTab2.img_line.setImageResource(R.drawable.hutlon_history_p);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor) ;
			} else if (getString(R.string.hutlon_setting).equals(tabId))
			{
				tvTab3.img_line.setImageResource(R.drawable.hutlon_setting_p);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor) ;
			}
			setBackButtonVisibility(flag) ;
		}
	};
	
	/**
	 * Resets all four indicators to the unselected icon and colour so that only one tab looks
	 * selected at a time.
	 */
	private void clearTabImgFilter() 
	{
		tvTab0.img_line.setImageResource(R.drawable.hutlon_smart_control);
		tvTab1.img_line.setImageResource(R.drawable.hutlon_user_manage);
		tvTab2.img_line.setImageResource(R.drawable.hutlon_history);
		tvTab3.img_line.setImageResource(R.drawable.hutlon_setting);
		tvTab0.tabwidget_title.setTextColor(fontColor) ;
		tvTab1.tabwidget_title.setTextColor(fontColor) ;
		tvTab2.tabwidget_title.setTextColor(fontColor) ;
		tvTab3.tabwidget_title.setTextColor(fontColor) ;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Bitmaps held by HtlHelper are released whenever the activity stops.
		HtlHelper.clearBitmaps();
	}
}
