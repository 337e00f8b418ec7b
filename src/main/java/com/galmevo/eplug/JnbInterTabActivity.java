/*
 * Builds a tabbed screen for one plug device, identified by the "handle" extra, with a control
 * page, an electricity-statistics page when the device reports support for it, and a settings page
 * chosen by the rfSlave flag. The tab titles, icon arrays, content intents, indicator views and
 * holders are parallel lists that must stay aligned by tab position, and each tab's id is its
 * title. When the tab changes, the listener maps the tab id back to a position, refreshes the
 * window title through initData, sets the back button and recolours every indicator. initData
 * looks the device up again by handle each time it runs, on start and on every tab change.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 节能宝整合TAB界面
 */
public class JnbInterTabActivity extends BaseTabActivity {
	
	private Obj obj;
	private Slave slave;
	/**
	 * Read from the "rfSlave" extra; when true, lookups go through the slave table, the RF
	 * settings page is used and the electricity tab is never offered.
	 */
	private boolean rfSlave;
	/**
	 * Device handle from the extras, or 0 when it is absent; it is forwarded to every tab page and
	 * used for every lookup here.
	 */
	private int handle;
	/**
	 * Bundle forwarded to every tab intent: it hides the child page's title and passes rfSlave and
	 * handle along.
	 */
	private Bundle Extras;//传参
	/**
	 * Holders, intents and indicators are indexed by the same tab position as tabTitles, tabIcons
	 * and tabIconsFocused.
	 */
	private ArrayList<TabwidgetHolder> tabHolders =new ArrayList<JnbInterTabActivity.TabwidgetHolder>();
	private ArrayList<Intent> tabIntents =new ArrayList<Intent>();
	private ArrayList<View> tabIndicators =new ArrayList<View>();
	private int tabIcons[];
	private int tabIconsFocused[];
	private DevInfo devInfo=null;
	private boolean isPhoneUser=false;
	private ArrayList<String> tabTitles = new ArrayList<String>();
	/**
	 * Position of the selected tab; it starts at 0 and is updated by the tab listener and
	 * setTabPage.
	 */
	private int pageIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		// The field starts out null, so this creates the forwarded bundle, which is filled only
		// after handle and rfSlave are read below.
		if (Extras==null) {
			Extras = new Bundle();
		}		
		handle = extras.getInt("handle", 0);
		rfSlave = extras.getBoolean("rfSlave", false);
		isPhoneUser=ConfigUtils.getAirPlugIsPhoneUser();

		Extras.putBoolean("ShowTitle", false);
		Extras.putBoolean("rfSlave", rfSlave);
		Extras.putInt("handle", handle);
		// Must run after handle and rfSlave are set, because isSupportElec and the choice of
		// settings page read them.
		initPages();
	}

	/**
	 * 设置TAB点击监听
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			//清除图标颜色过滤
			clearIconColor();
			
			//获取选中项标识
			for(int i=0 ; i<tabTitles.size() ; i++){
				// If no title matches, pageIndex keeps its previous value.
				if (tabId.equals(tabTitles.get(i))) {
					pageIndex = i;
					break;
				}
			}
			
			initData();
			// The last tab hides the back button and keeps its title buttons; with three tabs,
			// index 0 shows the back button, while index 1 hides it, and both clear the title
			// buttons.
			if(pageIndex==tabTitles.size()-1){
				setBackButtonVisibility(false);
			}else{
				if(pageIndex==0){
					setBackButtonVisibility(true);
				}else{
					setBackButtonVisibility(false);
				}
				cleranTitleButton();
			}
			
			// The selected tab gets its focused icon tinted with main_color; the others get the
			// normal icon and grey text, and the last tab's icon stays untinted.
			for(int i=0; i<tabHolders.size() ;i++){
				TabwidgetHolder holder=tabHolders.get(i);
				if(i==pageIndex){
					holder.img_line.setImageResource(tabIconsFocused[i]);
					holder.img_line.setColorFilter(main_color);
					AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, holder.tabwidget_title);
				}else{
					holder.img_line.setImageResource(tabIcons[i]);
					if(i!=tabTitles.size()-1){
						holder.img_line.setColorFilter(main_gray_color);
					}
					holder.tabwidget_title.setTextColor(main_gray_color);
				}
			}
		}
	};
	
	/**
	 * 清除所有图标的颜色过滤
	 */
	private void clearIconColor(){
		// Clearing every filter first matters for the last tab, whose icon the recolouring loop
		// never re-tints when it is not selected.
		for(TabwidgetHolder holder : tabHolders){
			holder.img_line.clearColorFilter();
		}
	}

	/**
	 * 初始化页面
	 */
	private void initPages() {
		
		// Each icon array has three entries with the electricity tab and two without, matching the
		// number of titles and intents added below.
		if(isSupportElec()){
			tabIcons=new int[]{
					R.drawable.img_tab_ap_panel
					,R.drawable.img_tab_ap_elec
					,R.drawable.img_ap_tab_setting};
			tabIconsFocused=new int[]{
					R.drawable.img_tab_ap_panel
					,R.drawable.img_tab_ap_elec_focused
					,R.drawable.img_ap_tab_setting};
		}else{
			tabIcons=new int[]{
					R.drawable.img_tab_ap_panel
					,R.drawable.img_ap_tab_setting};
			tabIconsFocused=new int[]{
					R.drawable.img_tab_ap_panel
					,R.drawable.img_ap_tab_setting};
		}

		
		//标题
		tabTitles.add(getString(R.string.jnb_inter_tab_ctrl));
		if(isSupportElec()){
			tabTitles.add(getString(R.string.jnb_inter_tab_electric));
		}
		tabTitles.add(getString(R.string.tab_settings));
		
		//页面
		Intent intent1 = new Intent(this, EPlugContralActivity.class);
		intent1.putExtras(Extras);
		tabIntents.add(intent1);
		if(isSupportElec()){
			Intent intent2 = new Intent(this, AirPlugElecticMonthsInfoActivity.class);
			intent2.putExtras(Extras);
			tabIntents.add(intent2);
		}

		// The intent1 variable is reused for the settings page; the control-page intent is already
		// stored in tabIntents.
		if(rfSlave){
			intent1 = new Intent(this, RfWunengSmartSettingsActivity.class);
		}else{
			//普通节能宝
			intent1 = new Intent(this, EPlugSmartSettingsActivity.class);
		}

		intent1.putExtras(Extras);
		tabIntents.add(intent1);
		
		//创建指示器TAB
		tabHost.setup();
		//初始化TABS
		for(int i=0;i<tabTitles.size();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			tabIndicators.add(view);
		
			TabwidgetHolder tholder = new TabwidgetHolder();
			tholder.initHolderView(view);
			
			tholder.tabwidget_title.setText(tabTitles.get(i));
			tholder.img_line.setImageResource(tabIcons[i]);
			
			// pageIndex is still 0 here, so the first tab's indicator is styled as selected.
			if(i==pageIndex){
				AppStyleManager.setTextColorStyle(JnbInterTabActivity.this, tholder.tabwidget_title);
				tholder.img_line.setColorFilter(main_color);
			}else{
				tholder.tabwidget_title.setTextColor(main_gray_color);
			}
			
			tabHolders.add(tholder);
		}		
		
		for(int i=0;i<tabHolders.size();i++){
			// The spec tag is the tab title, which the change listener later compares against
			// tabTitles to recover the position.
			tabHost.addTab(tabHost.newTabSpec(tabTitles.get(i)).setIndicator(tabIndicators.get(i)).setContent(tabIntents.get(i)));
		}
		
		//添加TAB点击事件
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// Selects the first tab and records its position, after the listener is attached.
		setTabPage(0);
	}

	/**
	 * Holds the title text and icon views inflated from one tabwidget indicator layout.
	 */
	public class TabwidgetHolder{
		TextView tabwidget_title;
		ImageView img_line;
		public void initHolderView(View view){
			tabwidget_title = (TextView)view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)view.findViewById(R.id.ImageView_tabwidget_line);
		}	
	}
	
	/**
	 * Builds a one-entry more-menu for RF slaves; choosing the device-info entry looks the object
	 * up by handle and opens its slave info page only if it is found.
	 */
	@Deprecated
	private void initRfTitle(boolean showMore){
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();		
		list.add(new MoreMenuData(R.drawable.dev_kate_rf, getString(R.string.dev_info_title)));
		setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text_name) {
				Obj mObj = null;
				if (text_name.equals(getString(R.string.dev_info_title))) {
					
					
					mObj = UserManager.getObjByHandle(handle,isPhoneUser);
					if (mObj != null) {
						UIHelper.showSlaveInfoPage(JnbInterTabActivity.this, mObj);
					}
		
				} else if (text_name.equals(getString(R.string.sys_dev_reroot))) {		
					DevInfo mDev =null;
					if(devInfo!=null){
						mDev = devInfo;
					}
					if (mDev!=null && mDev.is_online) {
						showRebootDialog(mDev);	
					}else {
						AlertToast.showAlert(JnbInterTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} 
			}
		});
	}
	
	/**
	 * 初始化右上方菜单
	 */
	@Deprecated
	private void initTitle(boolean showMore){
		// For non-RF devices, the menu gets settings, reboot and about entries, plus an upgrade
		// entry when the device has an upgrade ready; the title icon switches to the upgrade badge
		// unless this serial was already acknowledged.
		List<MoreMenuData> list = new ArrayList<MoreMenuData>();
		if(rfSlave){
			initRfTitle(showMore);
		}else{
			
			list.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.system_settings)));
			list.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));
			DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
			if(dev!=null && dev.isUpgradeRead()){
				list.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
				if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
					setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
				}
			}
			list.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.sys_settings_about)));
			final UserInfo user = CLib.UserLookup(handle);
			setMoreMenu(showMore, list, new CustomDialogInterface.OnClickListener() {
				@Override
				public void onClick(CustomDialogInterface dialog, int which, CharSequence text_name) {
					// Refreshes the title and gets the current device at click time, so the online
					// check below uses fresh state.
					DevInfo mDev =initData();

					if (text_name.equals(getString(R.string.system_settings))) {
						UIHelper.showSystemSettingPage(JnbInterTabActivity.this, handle, 3);
					} else if (text_name.equals(getString(R.string.sys_dev_reroot))) {				
						if (mDev!=null && mDev.is_online) {
							showRebootDialog(mDev);	
						}else {
							AlertToast.showAlert(JnbInterTabActivity.this, getString(R.string.sys_dev_offline));
						}
					}else if(text_name.equals(getString(R.string.sys_settings_about))){
						UIHelper.showEPlugDevAboutPage(JnbInterTabActivity.this, handle);
					}else if(text_name.equals(getString(R.string.phone_main_title))){
						BaseActivity.showBindTip=true;
						finish();
					}else if(text_name.equals(getString(R.string.v3_list_back_title))){
						BaseActivity.showBindTip=true;
						finish();
					}else if(text_name.equals(getString(R.string.phone_more_exit))){
						// The user was looked up by handle when the menu was built.
						CLib.ClUserLogout(user.UserHandle);
						CLib.removeUserByUserHandle(user.UserHandle);
						finish();
					}else if(text_name.equals(getString(R.string.more_menu_upgrade))){
						if(mDev!=null && mDev.isUpgradeRead()){
							mDev.upInfo.download();
							finish();
						}
					} 
				}
			});
		}
	}
	/**
	 * 是否支持计量业务
	 * @return
	 */
	private boolean isSupportElec(){
		// Always false for RF slaves; otherwise every link from device to elec_info must be
		// non-null and report support.
		boolean isSupport=false;
		if(!rfSlave){
			DevInfo dev=MyUtils.getDevByHandle(handle, isPhoneUser);
			if(dev!=null && dev.eplug!=null && dev.eplug.elec_info!=null && dev.eplug.elec_info.is_support_elec_info){
				isSupport = true;
			}
		}
		return isSupport;
	}
	
	/**
	 * 右上角图片点击监听，记录升级提示取消状态
	 */
	@Override
	public void onClickImageMore() {
		// Opening the more-menu marks this serial as seen, so the upgrade badge is not set again,
		// and puts the normal menu icon back.
		DevInfo dev = MyUtils.getDevByHandle(handle,isPhoneUser);
		if(dev!=null && dev.isUpgradeRead()){
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	
	}
	
	/**
	 * 设置选中页
	 */
    private void setTabPage(int position) {
        tabHost.setCurrentTab(position);
        pageIndex = position;
    }

	@Override
	protected void onStart() {
		super.onStart();
		
		// Updates the title each time the screen becomes visible.
		initData();
	}
	
	/**
	 * Sets the title from whichever record matches the handle; it returns the device only in the
	 * non-RF case, and null when rfSlave is set or no device is found.
	 */
	public DevInfo initData(){
		DevInfo aDev = null;
		if (rfSlave) {
			Slave rfDev = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
			if(rfDev!=null){
				setTitle(WuDev.getWuDevName(rfDev));
			}
		} else {
			aDev = MyUtils.getDevByHandle(handle,isPhoneUser);
			if(aDev!=null){
				setTitle(WuDev.getWuDevName(aDev));
			}
		}
		return aDev;
	}
	
	private void showRebootDialog(DevInfo dev) {
		// Opens the reboot confirmation for this device's handle, showing its serial in display
		// format.
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, MyUtils.formatSnShow(dev.sn)).show();
	}
	
}
