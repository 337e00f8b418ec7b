/*
 * Hosts three tabs (camera list, equipment list and scene list), each a child activity started
 * with the incoming extras plus two flags added in onCreate. onCreate reads the device handle,
 * then builds the title bar, then the tabs. The tab-change listener highlights the chosen tab and
 * calls onPageTableChanged. onPageTableChanged rebuilds the title-bar buttons, so only the
 * equipment and scene tabs get the add button, whose click handler acts on the tab current at
 * click time. The more-menu dispatches on the clicked item's text, so the menu labels built in
 * initTitle double as action keys.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.List;

public class Video003YTabActivity extends BaseTabActivity
{
	/**
	 * Bundle built in onCreate and copied onto every tab's intent, so all three child activities
	 * see the same handle and flags.
	 */
	Bundle Extras;
	/**
	 * Device handle from the "handle" extra; stays 0 when the intent has no extras. It is passed
	 * to every CLib lookup and forwarded to started screens.
	 */
	int handle;
	/**
	 * Looked up once in initTitle and reused later by the reboot menu action; may be null.
	 */
	DevInfo dev;
	
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		/**
		 * When v is null both fields stay null.
		 */
		public void initTabHolder(View v) {
			if (v != null) {
				tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
				img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
			}
		}
	}

	/**
	 * Holders for the camera, equipment and scene tab indicators, in that order; the tab-change
	 * listener toggles their highlight.
	 */
	private TabwidgetHolder tvTab1, tvTab2, tvTab3;

	private void initPage()
	{	
		Intent intent = new Intent(this, CameraListActivity.class);
		intent.putExtras(Extras);
		
		Intent intentDevlist = new Intent(this, EquipmentListActivity.class);
		intentDevlist.putExtras(Extras);
		
		Intent intentSceneList = new Intent(this, SceneListActivity.class);
		intentSceneList.putExtras(Extras);
		
		// setup must run before any addTab call.
		tabHost.setup();
		
		View tabwidget1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initTabHolder(tabwidget1); // 初始化tabwidget1中各个控件
		
		tvTab1.tabwidget_title.setText(getString(R.string.tab_camera));
		tvTab1.img_line.setVisibility(View.VISIBLE);		
		colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);	    	
		// The listener is attached only after the tabs are added, so the initial camera-tab
		// highlight and title buttons are set here by hand.
		onPageTableChanged(getString(R.string.tab_camera));
		
		
		View tabwidget2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initTabHolder(tabwidget2);
		
		tvTab2.tabwidget_title.setText(getString(R.string.tab_equipment));
		tvTab2.img_line.setVisibility(View.GONE);
		
		View tabwidget3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initTabHolder(tabwidget3);

		tvTab3.tabwidget_title.setText(getString(R.string.tab_scene));
		tvTab3.img_line.setVisibility(View.GONE);
			
		
		// Tab tags are the localized tab names; the listener and the add-button handler identify
		// tabs by comparing against these same strings.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_camera)).setIndicator(tabwidget1).setContent(intent));
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_equipment)).setIndicator(tabwidget2).setContent(intentDevlist));
		
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_scene)).setIndicator(tabwidget3).setContent(intentSceneList));
	
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		
		tabHost.setCurrentTab(0);
		
	}

	/**
	 * Each branch shows the underline and main_color title only for the selected tab and resets
	 * the other two to the background color; an unmatched tag changes no highlight but still
	 * reaches onPageTableChanged.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			if(getString(R.string.tab_equipment).equals(tabId))
			{
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.main_color);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}
			else if(getString(R.string.tab_camera).equals(tabId))
			{
				tvTab1.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.main_color);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.background);
			}
			else if(getString(R.string.tab_scene).equals(tabId))
			{
				tvTab1.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab1.tabwidget_title, R.color.background);
				tvTab2.img_line.setVisibility(View.GONE);
				colorUtils.SetTextColor(tvTab2.tabwidget_title, R.color.background);
				tvTab3.img_line.setVisibility(View.VISIBLE);
				colorUtils.SetTextColor(tvTab3.tabwidget_title, R.color.main_color);
			}

			onPageTableChanged(tabId);
		}
	};
	
	private void addTitleAddBtn()
	{
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Nothing happens unless the login-type check passes.
				if( DevInfo.checkLoginType(handle, Video003YTabActivity.this, getBaseContext()) )
				{
					final String cur_tab_txt = tabHost.getCurrentTabTag();			
					// Fresh lookup rather than the dev field, so the online state checked is
					// current at click time.
					DevInfo host_dev = CLib.DevLookup(handle);
					if( host_dev == null )
					{
						AlertToast.showAlert(Video003YTabActivity.this, getString(R.string.common_err_getdata));
					}
					else if( !host_dev.is_online ) 
					{
						AlertToast.showAlert(Video003YTabActivity.this, getString(R.string.sys_dev_offline));
					}
					else
					{
						if( getString(R.string.tab_equipment).equals(cur_tab_txt))
						{	
							// Cap check, skipped when the config or its limit is null; e.g. with
							// max_equipment 10 and num_equipment 10, the alert shows and no screen
							// opens.
							if( ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null &&
									host_dev.num_equipment >= ConfigUtils.getCLibInfo().limit.max_equipment )
							{
								AlertToast.showAlert( Video003YTabActivity.this, getString(R.string.equip_over_max) );
								return;
							}
							// Adding equipment requires IR support on the host device.
							if( host_dev.has_ir )
							{
								Intent intent = new Intent( Video003YTabActivity.this, EquipSupportListActivity.class);
								intent.putExtra("slave_has_ir", true);
								intent.putExtra("handle", handle);
								startActivity(intent);
							}
							else
							{
								AlertToast.showAlert(Video003YTabActivity.this, getString(R.string.equip_no_support_add));
								return ;
							}
						}
						else if( getString(R.string.tab_camera).equals(cur_tab_txt))
						{
						}
						else if( getString(R.string.tab_scene).equals(cur_tab_txt))
						{
							// A null scenes array skips the cap check entirely, e.g. with
							// max_scene 5 a device holding 5 scenes is refused.
							if( ConfigUtils != null && ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null &&
									host_dev.scenes != null && host_dev.scenes.length >= ConfigUtils.getCLibInfo().limit.max_scene )
							{
								AlertToast.showAlert( Video003YTabActivity.this, getString(R.string.scene_over_max) );
								return;
							}
							if( host_dev.has_scene ) 
							{
								Intent intent = new Intent(Video003YTabActivity.this, SceneEditActivity.class); 
								Bundle b = new Bundle();
								b.putInt("handle", handle);
								b.putInt("scene_action", 1); // 添加情景
								intent.putExtras(b); 
								startActivity(intent); 
							}
							else
							{
								AlertToast.showAlert(Video003YTabActivity.this, getString(R.string.scene_not_supprt));
								return ;
							}
						}
					} 
				}
			}
		});
	}
	
	/**
	 * Menu entries are matched by title text in the click handler below, so each label here must
	 * equal the string compared there.
	 */
	private void initTitle()
	{
		List<MoreMenuData> menuStrs = new ArrayList<MoreMenuData>();
		String ctrlcenter = getString(R.string.control_center);
		
		dev = CLib.DevLookup(handle);
		if( dev != null ){
			// The first entry's label depends on dev.sub_type, which is why the handler matches it
			// with is_gateway_title instead of plain equality.
			ctrlcenter = SlaveStatInfo.getDevInfoTitle(this, dev.sub_type);
		}
		menuStrs.add(new MoreMenuData(R.drawable.fun_dev_control_center, ctrlcenter));
		menuStrs.add(new MoreMenuData(R.drawable.fun_set_color, getString(R.string.system_settings)));
		menuStrs.add( new MoreMenuData(R.drawable.sys_reboot, getString(R.string.sys_dev_reroot)));
		menuStrs.add(new MoreMenuData(R.drawable.sys_us, getString(R.string.sys_settings_about)));
		//登录类型
		UserInfo userInfo = CLib.UserLookup(handle);
		// Phone users get an entry that sets showBindTip and finishes; other users get an exit
		// entry that opens the account switch screen.
		if (userInfo != null && userInfo.is_phone_user ){
			menuStrs.add( new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_main_title)) );
		} else {
			menuStrs.add( new MoreMenuData(R.drawable.set_logout, getString(R.string.phone_more_exit)));
		}
		
		setMoreMenu(true, menuStrs, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence title) {
				if (SlaveStatInfo.is_gateway_title(Video003YTabActivity.this, title)) {
					DevInfo dev = CLib.DevLookup(handle);
					if (dev != null) {
						Slave slave = null;
						if (dev.objs != null) {
							// The slave sits at idx_slave in objs; only status 2 opens
							// DevInfoActivity, and any other status or a missing slave shows the
							// offline alert.
							slave = (Slave)dev.objs[dev.idx_slave];
						}						
						if (slave != null && slave.status == 2) {
							Intent intent = new Intent(Video003YTabActivity.this, DevInfoActivity.class);
							intent.putExtra("slave_handle", slave.handle);
							intent.putExtra("slave_sn", slave.sn);
							intent.putExtra("slave_name", slave.name);
							intent.putExtra("slave_type", slave.dev_type);
							startActivity(intent);
						} else {
							AlertToast.showAlert(Video003YTabActivity.this, getString(R.string.sys_dev_offline));
						}
					}
				} else {
					if(title.equals(getString(R.string.system_settings)))
					{
						Intent intent = new Intent(Video003YTabActivity.this, SystemSettingsActivity.class);	
						intent.putExtra("handle", handle);
						startActivity(intent);	
					}
					else if(title.equals(getString(R.string.sys_dev_reroot)))
					{ 
						if( DevInfo.checkLoginType(handle, Video003YTabActivity.this, getBaseContext()) )
						{
							// Uses the dev captured in initTitle, not a fresh lookup.
							if (dev != null && dev.objs != null) {
								Slave slave = (Slave)dev.objs[dev.idx_slave];
								// When the slave's serial number differs from the device's,
								// nothing is shown.
								if (slave != null && slave.sn == dev.sn) {
									if( slave.status == 2 )
									{
										showRebootDialog(slave);
									}
									else
									{
										AlertToast.showAlert(Video003YTabActivity.this, getString(R.string.sys_dev_offline));
									}
								}
								return;
							}
						}
					}
					else if(title.equals(getString(R.string.phone_more_exit)))
					{
						Intent intent = new Intent(Video003YTabActivity.this, SwitchAccountActivity.class);
						intent.putExtra("handle", handle);
						startActivity(intent);	
						// Finishing removes this screen so back does not return to the old
						// account.
						finish();
					}
					else if(title.equals(getString(R.string.sys_settings_about)))
					{
						Intent intent = new Intent();
						intent.putExtra("handle", handle);
						intent.setClass(Video003YTabActivity.this, AppAboutActivity.class);
						startActivity(intent);
					}
					else if(title.equals(getString(R.string.phone_main_title)))
					{
						// The flag is a static on BaseActivity, read after this screen closes.
						BaseActivity.showBindTip = true;
						finish();
					}
				}
			}
		});
		
		addTitleAddBtn();
		
		setTitle(getString(R.string.app_name));
	}
	

	
	/**
	 * cleranTitleButton runs first, then the add button is added only for the equipment and scene
	 * tabs; the camera tab gets none.
	 */
	private void onPageTableChanged(String tabId)
	{
		cleranTitleButton();
		
		if( tabId.equals(getString(R.string.tab_safe)))
		{}
		else if( tabId.equals(getString(R.string.tab_equipment)))
		{
			addTitleAddBtn();
		}
		else if( tabId.equals(getString(R.string.tab_area)))
		{
			addTitleAddBtn();
		}
		else if( tabId.equals(getString(R.string.tab_camera)))
		{
		}
		else if( tabId.equals(getString(R.string.tab_scene)))
		{
			addTitleAddBtn();
		}
	}
	
	private void showRebootDialog(Slave slave) {
		// The dialog gets the slave handle and the serial number formatted for display.
		CustomSlidDialog dlg = CustomSlidDialog.msgDevRebootDialog(this, slave.handle, 
				MyUtils.formatSnShow(slave.sn));
		dlg.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
	
		Extras = getIntent().getExtras();
		// Without extras a new empty bundle is used and handle keeps its default 0.
		if (Extras == null)
			Extras = new Bundle();
		else 
			handle = Extras.getInt("handle", 0);
		
		// Both flags are put into the same bundle that initPage copies onto every tab intent, so
		// this must precede initPage.
		Extras.putBoolean("ShowTitle",false);
		Extras.putBoolean("isHostCamera",true);
		// initTitle runs before initPage; both need handle, which is read just above.
		initTitle();
		initPage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
