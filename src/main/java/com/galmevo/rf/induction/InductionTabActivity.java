/*
 * Hosts two tabs for an RF device: a control page run by InductionControlActivity and a settings
 * page run by InductionSmartSettingsActivity. Each tab is started with this activity's intent
 * extras. onCreate reads the handle and sets the title through initData, then adds handle to
 * Extras, plus devType and sn when the object is a Slave, and builds the tabs in initPage. The
 * tab-change listener resets both indicators with clearTabImgFilter, highlights the selected one,
 * refreshes the title and shows the back button only on the control tab. Tabs are identified by
 * their localized label strings, which serve both as tab tags and in the listener's comparisons.
 */
package com.galmevo.rf.induction;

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
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.InductionSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.RFDevStatu;

public class InductionTabActivity extends BaseTabActivity
{
	private Bundle Extras;
	private int handle;
	private Obj obj;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab3;
	private int fontColor;
	private int fontFocusColor;
	/**
	 * Stays 2 pixels until onCreate replaces it with 2 dp converted to pixels.
	 */
	private int imgPadding = 2;
	/**
	 * Tag of the selected tab, which is its label string.
	 */
	private String currentPage;
	private DevInfo devInfo = null;
	private boolean isShowHistory;
	private int panelTabBgColor;
	/**
	 * Stays 0 unless onCreate finds a Slave with an rfdev.
	 */
	private int devType;
	
	/**
	 * Views of one tab indicator. initHolderView paints the line view in fontFocusColor and pads
	 * the icon by imgPadding, so both must be set before it runs.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View convertView)
		{
			content = convertView;
			tabwidget_title = (TextView) convertView.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) convertView.findViewById(R.id.ImageView_tabwidget_line);
			convertView.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	
	/**
	 * Puts both indicators in the unselected state: tint removed, normal icons and fontColor text.
	 * Callers then restyle the selected tab.
	 */
	private void clearTabImgFilter()
	{
		tvTab1.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}
	
	private void getExtraData()
	{
		Extras = this.getIntent().getExtras();
		if (Extras != null)
		{
			// Without extras, handle stays 0 and isShowHistory stays false.
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}
	
	@Deprecated
	private void initMoreMenu()
	{
		// The menu holds only the device-info entry, shown with a door-lock icon when devType is
		// D_T_DOOR_LOCK. The listener compares the clicked text against four labels.
		List<MoreMenuData> moreMenu = new ArrayList<MoreMenuData>();
		int iconid = R.drawable.img_rf_induction;
		if (devType == RFDevStatu.D_T_DOOR_LOCK)
			iconid = R.drawable.img_gate_lock;
		moreMenu.add(new MoreMenuData(iconid, getString(R.string.dev_info_title)));
		
		// 设置显示更多的弹出菜单
		CustomDialogInterface.OnClickListener listener_slave = new CustomDialogInterface.OnClickListener()
		{
			@Override
			public void onClick(CustomDialogInterface dialog, int position, CharSequence text)
			{
				if (text.equals(getString(R.string.sys_settings_about)))
				{
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					intent.setClass(InductionTabActivity.this, AppAboutActivity.class);
					startActivity(intent);
				}
				else if (text.equals(getString(R.string.dev_info_title)))
				{
					if (null != obj)
						UIHelper.showSlaveInfoPage(InductionTabActivity.this, obj);
				}
				else if (text.equals(getString(R.string.sys_dev_reroot)))
				{
					if (null != devInfo && devInfo.is_online)
					{
						showRebootDialog(devInfo);
					}
					else
					{
						AlertToast.showAlert(InductionTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}
				else if (text.equals(getString(R.string.more_menu_upgrade)))
				{
					// An upgrade starts only when devInfo reports it is ready. The download
					// callback handler is chosen by configuration and user type, and the activity
					// finishes right after the download starts.
					if (null != devInfo && devInfo.isUpgradeRead())
					{
					    if(ConfigUtils.is_support_group){
                            devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
					    }else if(isPhoneUser){
                            devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
					    }else{
					        devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
					    }
                        devInfo.upInfo.download();
                        finish();
					}
				}
			}
		};
		setMoreMenu(true, moreMenu, listener_slave);
	}
	
	private void initPage()
	{
		currentPage = getString(R.string.gatelock_control);
		Intent intent = new Intent(this, InductionControlActivity.class);
		// Both tab intents receive Extras, including the values onCreate added just before
		// initPage.
		intent.putExtras(Extras);
		
		Intent intent2 = new Intent(this, InductionSmartSettingsActivity.class);
		intent2.putExtras(Extras);

		tabHost.setup();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view1 = inflater.inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(view1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		View view3 = inflater.inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(view3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// Tab 1 is highlighted by hand here, before the change listener is attached.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(view1).setContent(intent));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(view3).setContent(intent2));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}
	
	private void setTabItemBackgroudColor(int color)
	{
		tvTab1.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}
	
	// 设备重启确认对话框
	private void showRebootDialog(DevInfo di)
	{
		CustomSlidDialog.msgDevRebootDialog(this, di.handle, MyUtils.formatSnShow(di.sn)).show();
	}
	
	/**
	 * Restyles the indicators on each tab change. On the settings tab, the control tab keeps its
	 * focused icon but tinted with main_gray_color, and the tab background turns white instead of
	 * panelTabBgColor.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean back_visible = false;
			if (getString(R.string.gatelock_control).equals(tabId))
			{
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				back_visible = true;
			}
			else if (getString(R.string.tab_settings).equals(tabId))
			{
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab3.img_line.setColorFilter(main_color);

				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);

				setTabItemBackgroudColor(Color.WHITE);
				back_visible = false;
			}
				
			setMoreMenuGone(true);//初始化的时候，把更多菜单选项设置为不可见
			setBackButtonVisibility(back_visible);
		}
	};
	
	/**
	 * The title is the group's name when is_group_ctrl is set and a group with a non-empty name
	 * exists for group_id. Otherwise it is WuDev's name for a Slave, and failing that the object's
	 * own name. With no object found, the title is empty. This method reads Extras, so
	 * getExtraData must have run first.
	 */
	public void initData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = "";
		if (null != obj)
		{
			boolean is_group_ctrl = Extras.getBoolean("is_group_ctrl", false); 
			if (is_group_ctrl)
			{
				byte group_id = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if (null != group && !TextUtils.isEmpty(group.name))
				{
					title = group.name;
				}
			}
			else if (obj instanceof Slave)
			{
				title = WuDev.getWuDevName((Slave) obj);
			}
			
			if(TextUtils.isEmpty(title)){
				title = obj.getObjName();
			}
			
		}
		setTitle(title);
	}
	
	@Override
	public void onClickImageMore()
	{
		// The menu is restored only the first time per device serial while an upgrade is ready.
		// DevUpgradeRunCheck remembers each serial it has recorded, so later taps for that device
		// do nothing.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != devInfo && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();// 重设更多按钮弹出菜单，并使更多按钮显示
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// These are set first so they are ready when initPage builds the tab indicators, which use
		// fontFocusColor, fontColor, imgPadding and panelTabBgColor.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_magnet));
		// initData runs before the Extras edits below, so its Extras reads see only the original
		// extras.
		initData();
		// handle, devType and sn are written into Extras before initPage, so both tab activities
		// receive them. devType and sn are only written when the object found is a Slave.
		Extras.putInt("handle", handle);
		if (obj instanceof Slave && ((Slave) obj).rfdev != null)
		{
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		if(isShowHistory)
			tabHost.setCurrentTab(0);
	}
}
