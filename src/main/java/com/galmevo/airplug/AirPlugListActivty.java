/*
 * Shows the user's devices as a swipeable expandable list and routes taps and swipes to the
 * matching device actions. Saved users from UserManager, groups added by the device-type callback,
 * and unsaved devices from the LAN probe list are rebuilt into parallel groupData/childData lists.
 * ExpandAdapter and its ChildViewHolder rows render these by stored group and child indexes, so
 * the lists must be rebuilt before each notifyDataSetChanged. Library events (CallbackHandler) and
 * ShowUpgradeHandler messages trigger reloads through showAllDevs, one-time auto-jumps to a
 * control page and firmware upgrade prompts. Flags such as isVisible, isJumpingToControlBoard and
 * isCanshowUpgrade gate which of these may run at a given moment.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.CameraDev;
import com.ixnezo.devtype.LedeLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuKongRcPanelDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.NewFeatureGuideUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseBannerView;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.MoreMenu;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Activity holding the list state; every UI callback in it runs on the main thread, which is also
 * where showUpgradeHandler is created.
 */
public class AirPlugListActivty extends BaseActivity 
{
	/**
	 * Saved users, replaced by each getDataByDev; it also filters the scan list and supplies the
	 * added_dev count passed to the add page.
	 */
	private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
	/**
	 * Title of each group; index i here always pairs with childData index i, and the LAN scan
	 * group is recognised by its title string.
	 */
	private List<String> groupData = new ArrayList<String>();
	/**
	 * Rows of each group; ChildViewHolder reads them back by (groupIndex, childIndex), so their
	 * order must match what the adapter last rendered.
	 */
	private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
	private List<Integer> addedItem = new ArrayList<Integer>();
	private ExpandAdapter airplug_adapter;
	private SwipeListView list_air_plug;
	private ImageView img_alert;
	/**
	 * Allows the single-device auto-jump once per activity instance; cleared after the delayed
	 * jump runs.
	 */
	private boolean is_onlyone_first = true;
	/**
	 * Reset to false on back; the cancel button of the phone prompt only sends the app to the
	 * background while it is false.
	 */
	private boolean is_phone_menu = false;
	/**
	 * Set with try_login_dev_sn by changePwd and cleared once CallbackHandler sees that device
	 * come online, fail to log in, or fail the password change.
	 */
	private boolean is_try_login = false;
	private long try_login_dev_sn = 0;
	/**
	 * True during the one-second delay before an auto-jump; callbacks, row taps and the right-side
	 * button are ignored meanwhile.
	 */
	private boolean isJumpingToControlBoard = false;
	/**
	 * True only between onResume and onPause; CallbackHandler drops every event while it is false.
	 */
	private boolean isVisible = false;
	
	private SoundUtls soundUtls = null;
	/**
	 * Created only in the Wujia configuration; used for power toggles of WunengDev and
	 * LedeLightDev rows.
	 */
	private SoundUtls eplugSoundUtls = null;
	
	private BaseBannerView bannerView;
	private NewFeatureGuideUtils featureGuideUtils;
	/**
	 * Flat list position handed to setUnScrollPos; see getFirstScanindex for how it is counted.
	 */
	private int firstScanItemIndex;
	
	/**
	 * One-shot per activity instance: the first bound row that needs an upgrade posts the prompt
	 * message, later rows do not.
	 */
	private boolean isShowUpgradeAlert = true;
	/**
	 * Set when an upgrade prompt message arrives while the dialog cannot be shown; onResume
	 * consumes it and shows the dialog then.
	 */
	private boolean onResumeIsShowUp = false;
	/**
	 * Cleared when an auto-jump starts so the upgrade prompt is deferred instead of shown;
	 * onResume sets it back to true.
	 */
	private boolean isCanshowUpgrade = true;
	
	/**
	 * Last upgrade dialog built; autoToControlBoard skips the jump while it is on screen.
	 */
	private CustomSlidDialog upgradeDialog = null;
	
	/**
	 * Offers "add new" (smart config page) or "add plugged" (PhoneAddDeviceActivity with isAddAir
	 * and the saved user count).
	 */
	public void AddAirPlug()
	{
		String[] items = new String[] {
				getString(R.string.add_new_air),
				getString(R.string.add_pluged_air)
		};
		CustomDialog sAddDialog = new CustomDialog(this);
		sAddDialog.setTitle(getString(R.string.please_choose));
		sAddDialog.setCancelable(true);
		sAddDialog.setOutsideCancelable(true);
		sAddDialog.setItems(items, new CustomDialogInterface.OnClickListener() {
			
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence cs) {
				// Items are told apart by their text rather than by position, so both branches
				// depend on the same localized strings used to build the items.
				if(cs.equals(getString(R.string.add_new_air)))
				{
					UIHelper.showSmartConfigPage(AirPlugListActivty.this, 0);
				}
				else if(cs.equals(getString(R.string.add_pluged_air)))
				{
					Intent intent = new Intent(AirPlugListActivty.this, PhoneAddDeviceActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("isAddAir", true);
					b.putInt("added_dev", sql_users.size());
					intent.putExtras(b);
					startActivity(intent);		
				}
				dialog.dismiss();
			}
		});
		sAddDialog.show();
	}
	
	/**
	 * Only devices running as master or independent qualify for the scan group; other run modes
	 * are skipped.
	 */
	private boolean isLanDevValid(LanDevInfo info)
	{
		return info.dev_run_mode == DevInfo.DR_MODE_MASTER || info.dev_run_mode == DevInfo.DR_MODE_INDPD;
	}
	
	/**
	 * Appends a LAN scan group listing probed devices that are not yet saved; it adds to
	 * groupData/childData rather than clearing them, so getDataByDev must clear and fill the local
	 * groups first.
	 */
	private void getScanDevs()
	{
		ArrayList<UserInfo> uList = new ArrayList<UserInfo>();
		
		LanDevInfo[] probeLists = CLib.ClGetProbeList();
		if (probeLists != null)
		{
			for (int i = 0; i < probeLists.length; i++)
			{
				LanDevInfo info = probeLists[i];
				UserInfo user = null;
				boolean isContain = false;
				// A probe entry counts as saved when its sn equals the user's name parsed as a
				// number or the sn of the user's master device.
				for (int j = 0; j < sql_users.size(); j++)
				{
					user = sql_users.get(j);
					long username = 0;
					try
					{
						// A non-numeric username fails to parse and leaves username at 0, so that
						// user can only match through its master device.
						username = Long.valueOf(user.username);
					}
					catch(NumberFormatException e)
					{}
					if (info.dev_sn ==  username)
					{
						isContain = true;
						break;
					}
					DevInfo dev = user.getMasterDeviceInfo();
					if (dev != null && info.dev_sn == dev.sn)
					{
						isContain = true;
						break;
					}
				}
				// Unsaved, valid and app-supported devices get a placeholder UserInfo whose one
				// DevInfo and local_* fields carry sn and types, which is all
				// ChildViewHolder.getDev needs to draw the row.
				if (!isContain && isLanDevValid(info))
				{
					if (Config.getInstance(AirPlugListActivty.this).isAppSupportDevice(info.dev_type, info.ext_type))
					{
						user = new UserInfo();
						DevInfo dev = new DevInfo();
						dev.sn = info.dev_sn;
						dev.sub_type = info.dev_type;
						dev.ext_type = info.ext_type;
						user.dev = new DevInfo[1];
						user.dev[0] = dev;
						user.local_devsn = info.dev_sn;
						user.local_devtype = info.dev_type;
						user.local_devExtType = info.ext_type;
						
						uList.add(user);
					}
				}
			}
		}
		
		// Reorders scan entries by category: WUKONG first, then WUNENG, then OTHER, keeping probe
		// order inside each. For example [A(other), B(wukong), C(wuneng)] becomes [B, C, A];
		// entries of any other category are left out. The group is added only when at least one
		// device passed the filter.
		if (uList.size() > 0)
		{
			ArrayList<UserInfo> sortScanList = new ArrayList<UserInfo>();
			for (UserInfo info : uList)
			{
				if(ShareData.getDevTypeCallback().getDevTypeClass(info.dev[0]).getCategory() == WuDev.CATEGORY_WUKONG)
				{
					sortScanList.add(info);
				}
			}
			for (UserInfo info : uList)
			{
				if(ShareData.getDevTypeCallback().getDevTypeClass(info.dev[0]).getCategory() == WuDev.CATEGORY_WUNENG)
				{
					sortScanList.add(info);
				}
			}
			for (UserInfo info : uList)
			{
				if(ShareData.getDevTypeCallback().getDevTypeClass(info.dev[0]).getCategory() == WuDev.CATEGORY_OTHER)
				{
					sortScanList.add(info);
				}
			}
			groupData.add(getString(R.string.slave_lan_scan));
			childData.add(sortScanList);
		}
	}

	/**
	 * Rebuilds the list data from scratch; the scan group always comes last because getScanDevs
	 * appends after the device-type callback fills the saved groups.
	 */
	private void getDataByDev() 
	{
		groupData.clear();
		childData.clear();
		addedItem.clear();
		sql_users = UserManager.sharedUserManager().getAllUserInfo();
		ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
		getScanDevs();
	}
	
	
	/**
	 * Builds and shows the upgrade prompt unless the slide guide is pending or showing. It counts
	 * online devices that have upgrade info and report isUpgradeRead, and keeps the last one for
	 * the single-device text.
	 */
	private void showUpgradeAlertDialog() {
		if (isSlideGuideShown())
		{
			return;
		}
		int countEplug = 0;
		DevInfo upgradeDev = null;
		UserInfo upgradeUser = null;
		for(int i=0; i<sql_users.size(); i++)
		{
			UserInfo user = sql_users.get(i);
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev != null && dev.upInfo != null && dev.is_online && dev.isUpgradeRead())
			{
				countEplug++;
				upgradeDev = dev;
				upgradeUser = user;
			}
		}
		// 新版提示升级框
		View view = LayoutInflater.from(this).inflate(R.layout.pop_tips_upgrade_alert, null, false);
		upgradeDialog = CustomSlidDialog.msgDefualtDialog(this);
		// Sizes the dialog to five 56dp rows.
		upgradeDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56) * 5);
		upgradeDialog.setTitle(getString(R.string.smart_config_mode_change));
		upgradeDialog.setContentView(view);

		TextView txt = (TextView) view.findViewById(R.id.tx_upgrade_alert_tips);
		// More than one device puts the count into the "%@" slot; exactly one puts that device's
		// list title, or its formatted sn when no title is produced; zero leaves the text from the
		// layout.
		if(countEplug > 1){
			txt.setText(getString(R.string.upgrade_alert_tips_n).replace("%@", String.valueOf(countEplug)));
		}else if(countEplug == 1){
			SpannableStringBuilder deviceName = null;

			WuDev uDev = ShareData.getDevTypeCallback().getDevTypeClass(upgradeDev);
			if (uDev != null)
			{
				deviceName = uDev.getDevListItemTitle(getBaseContext(), upgradeDev, upgradeUser);
			}
			if (deviceName == null)
			{
				deviceName = new SpannableStringBuilder(MyUtils.formatSnShow(upgradeDev.sn));
			}
			
			txt.setText(getString(R.string.upgrade_alert_tips_1).replace("%@", deviceName));
		}
		
		// The dialog is dismissed before acting on any button, so every choice closes it.
		View.OnClickListener listener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0) {
				upgradeDialog.dismiss();
				switch(arg0.getId()){
					case R.id.btn_upgrade_alert_start:
						// The device test is evaluated again at click time, so downloads start for
						// devices that qualify now, which can differ from the count shown.
						for(int i=0; i<sql_users.size(); i++)
						{
							UserInfo user = sql_users.get(i);
							DevInfo dev = user.getMasterDeviceInfo();
							if (dev != null && dev.upInfo != null && dev.is_online && dev.isUpgradeRead())
							{
								// The handler is attached before download so progress and failure
								// messages (what 1 / -1) reach ShowUpgradeHandler.
								dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
								dev.upInfo.download();
							}
						}
						break;
					case R.id.btn_upgrade_alert_wait:
						UIHelper.showUpgradeGuideDialog(AirPlugListActivty.this);
						break;
					case R.id.btn_upgrade_alert_noshow:
						// Stores the "don't show" choice; getChildView checks getUpdateAlert
						// before ever posting the prompt message again.
						ConfigUtils.setUpdateAlert(false);
						UIHelper.showUpgradeGuideDialog(AirPlugListActivty.this);
						break;
				}
			}
		};
		
		view.findViewById(R.id.btn_upgrade_alert_start).setOnClickListener(listener);
		view.findViewById(R.id.btn_upgrade_alert_wait).setOnClickListener(listener);
		view.findViewById(R.id.btn_upgrade_alert_noshow).setOnClickListener(listener);
		upgradeDialog.show();
	
		
	}

	/**
	 * Collapses any open swipe area; the slide-guide runnable alternates between this and
	 * showItemExtraContent.
	 */
	private void hideItemExtraContent()
	{
		list_air_plug.hideRight();
	}
	
	/**
	 * Enables auto scroll and opens the swipe area to demonstrate the slide gesture during the
	 * guide.
	 */
	private void showItemExtraContent()
	{
		list_air_plug.setAutoScrollEnable(true, 800, 40);
		list_air_plug.showRight(0, 0, 2);
	}
	
	/**
	 * Returns the flat list position of the LAN scan group header in the Wujia configuration, else
	 * 1. It starts at 1 for the banner header view and adds one header plus the children for each
	 * group before the scan group. For example, groups [Local with 3 rows, Scan] give 1 + (1 + 3)
	 * = 5. Without a scan group it counts past all groups.
	 */
	private int getFirstScanindex()
	{
		int index = 1;
		if(Config.getInstance(this).isWujia())
		{
			for (int groupIndex = 0; groupIndex < childData.size(); groupIndex++)
			{
				if (groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan)))
				{
					break;
				}
				index += ( 1 + childData.get(groupIndex).size() );
			}
		}
		return index;
	}

	/**
	 * Reloads the data, expands every group and refreshes; group clicks are consumed in getViews,
	 * so expanding here is the only way groups open.
	 */
	private void showAllDevs() 
	{
		getDataByDev();
		// 刷新 isEmptyList
		airplug_adapter.getGroupCount();
		// isEmptyList is only updated inside getGroupCount, so the call just above must come first
		// or this test would read a stale value.
		if (!airplug_adapter.isEmptyList)
		{
			int groupCount = airplug_adapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) 
			{
				list_air_plug.expandGroup(i);
			}
		}
		
		// Recomputed after the reload because group sizes may have changed.
		firstScanItemIndex = getFirstScanindex();
		list_air_plug.setUnScrollPos(firstScanItemIndex);
		
		airplug_adapter.notifyDataSetChanged();
	}

	/** 选择添加新设备 对话框 */
	public void addDevCustomDialog()
	{
		// Same two choices as AddAirPlug, shown as a styled strip dialog with an icon for each
		// item.
		CustomSlidDialog dialog= new CustomSlidDialog(this);
		int grayColor = getResources().getColor(R.color.dialog_text_gray);
		dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
		dialog.setItemTextColor(grayColor);
		dialog.setCancelable(true);
		dialog.setStripTextSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)));
		dialog.setLineColor(grayColor);
		dialog.setImageFilterColor(grayColor);
		CustomSlidDialog.CustomSlidDialogItemOnClickListener listener=new CustomSlidDialog.CustomSlidDialogItemOnClickListener()
		{

			@Override
			public void onItemClick(CustomSlidDialog dialog, String itemText,int position) 
			{
				if(itemText.equals(getString(R.string.add_new_air))){
					UIHelper.showSmartConfigPage(AirPlugListActivty.this, 0);
				}else if(itemText.equals(getString(R.string.add_pluged_air))){
					Intent intent = new Intent(AirPlugListActivty.this, PhoneAddDeviceActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("isAddAir", true);
					b.putInt("added_dev", sql_users.size());
					intent.putExtras(b);
					startActivity(intent);		
				}
				dialog.dismiss();
			}
			
		};
		dialog.setStripItems(new String[]{getString(R.string.add_new_air),getString(R.string.add_pluged_air)}, new int[]{R.drawable.list_add_btn,R.drawable.list_add_btn}, listener);
		dialog.setStripItemStyle(0);
		dialog.show();
	}
	
	/**
	 * Styles the list and attaches the adapter; onCreate calls initBaseBannerView before this, so
	 * the banner header is in place before setAdapter.
	 */
	private void getViews()
	{
		img_alert.setVisibility(View.GONE);
		list_air_plug.setBackgroundResource(R.drawable.air_plug_list_w_bg);
		list_air_plug.setDivider(getResources().getDrawable(R.drawable.com_line_bottom_bond));
		list_air_plug.setDividerHeight(0);
		airplug_adapter = new ExpandAdapter(this);
		list_air_plug.setAdapter(airplug_adapter);
		
		// The first swipe forces a single refresh; isNotified then stays true, so later swipes do
		// not refresh.
		list_air_plug.setOnSwipeListner(new SwipeListView.SwipeListner() {
			
			@Override
			public void onSwipeListner(View v, int position, int direction) {
				if (!airplug_adapter.isNotified)
				{
					airplug_adapter.isNotified = true;
					airplug_adapter.notifyDataSetChanged();
				}
			}
		});
		
		list_air_plug.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() 
		{
			@Override
			public boolean onGroupClick(ExpandableListView arg0,
					View arg1, int arg2, long arg3) 
			{
				// Returning true consumes the click, so groups cannot be collapsed by tapping
				// their header.
				return true;
			}
		}
		);
	}
	
	/**
	 * Builds the more-menu: PHONE only with phone support and Chinese language, FAQ for Wujia or
	 * FAQ support, then ABOUT, then whatever ConfigUtils adds, and QUIT last.
	 */
	private void initTitle()
	{
		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity(this, 0);
		if (ConfigUtils.is_support_phone && "zh".equals(language))
			moreMenu.add(MoreMenu.ItemId.PHONE);
		if(ConfigUtils.isWujia() || ConfigUtils.supportFAQ)
			moreMenu.add(MoreMenu.ItemId.FAQ);
		moreMenu.add(MoreMenu.ItemId.ABOUT);
		ConfigUtils.setListMoreMenu(moreMenu);
		moreMenu.add(MoreMenu.ItemId.QUIT);
		moreMenu.addToActivity(true);
	}
	
	@Override
	protected void initSubView() 
	{
		super.initSubView();
		list_air_plug = (SwipeListView) findViewById(R.id.ExpandableListView_page_equipment_list);
		img_alert = (ImageView)findViewById(R.id.ImageView_page_equipment_list_alert);
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)list_air_plug.getLayoutParams();  
		params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		list_air_plug.setLayoutParams(params);
	}
	
	/**
	 * Adds a banner header with three local images and no link targets; as the first header it
	 * takes flat position 0, which getListPos and getFirstScanindex count as their leading 1.
	 */
	private void initBaseBannerView(ListView list, int type)
	{
		int[] srcs = null;
		String[] urls = null;
		System.out.println("---xxConfigUtils.bannerImgCustomInterface ="+ConfigUtils.bannerImgCustomInterface);
		srcs = new int[]{R.drawable.banner_qp_tea,R.drawable.banner_qp_pot,R.drawable.banner_qp_pbj};
		urls = new String[3];
		bannerView = new BaseBannerView(this, srcs, urls, type);
		list.addHeaderView(bannerView);
	}
	
	/**
	 * Runs on every onStart so the banner follows the current language; other configurations keep
	 * the local images.
	 */
	private void initLocalListBanner(){
		if(ConfigUtils.isWujia())
		{
			bannerView.initBannerImg(language, "true");
		}
	}
	
	/**
	 * The second sound pool exists only for Wujia, matching the only configuration where slide
	 * power toggles appear.
	 */
	private void initSound()
	{
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		if(ConfigUtils.isWujia()){
			eplugSoundUtls = new SoundUtls();
			eplugSoundUtls.initEplugSoundPool(this);
			eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
	}

	@Override
	public void onBackPressed()
	{
		is_phone_menu = false;
		boolean airplug_prompted = ConfigUtils
				.getAirPlugIsPrompted();
		if (!airplug_prompted)
		{
			showExitIdenDiag();
		}
		else
		{
			gotoBackground();
		}
	}

	@Override
	protected void exitApp() 
	{
		UserManager.sharedUserManager().saveAllUserInfo(this);
		ActivityManagement.getInstance().AppExit(this, false);
	}

	@Override
	protected void gotoBackground() 
	{
		if (ConfigUtils.is_support_background)
		{
			UserManager.sharedUserManager().saveAllUserInfo(this);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
			intent.addCategory(Intent.CATEGORY_HOME);

			startActivity(intent);
		} 
		else 
		{
			if (AppTimerManager.clickInTime(2000)) 
			{
				exitApp();
			} 
			else
			{
				AlertToast.showAlert(this, getString(R.string.common_click_exit));
			}
		}
	}

	private void showExitIdenDiag() 
	{
		if ("en".equals(language) || !Config.getInstance(this).is_support_phone)
		{
			gotoBackground();
		} 
		else 
		{
			ConfigUtils.setAirPlugIsPrompted();
			final CustomDialog cDialog = new CustomDialog(AirPlugListActivty.this);
			cDialog.setTitle(getString(R.string.v3_list_prompt));
			cDialog.setMessage(getString(R.string.v3_list_phone_manage_content));
			cDialog.setCancelable(true);
			cDialog.setPositiveButton(getString(R.string.v3_list_userphone),
					new CustomDialogInterface.OnClickListener() 
			{

						@Override
						public void onClick(CustomDialogInterface arg0, int arg1, CharSequence arg2) 
						{
							// Opens phone-number entry in register mode with the v3 login flag
							// set.
							Intent intent = new Intent();
							Bundle bun = new Bundle();
							bun.putBoolean("isRegister", true);
							bun.putBoolean("is_v3_login", true);
							intent.setClass(AirPlugListActivty.this, PhoneInputNumActivity.class);
							intent.putExtras(bun);
							startActivity(intent);
							cDialog.dismiss();
						}
					});
			cDialog.setNegativeButton(getString(R.string.common_cancle),
					new CustomDialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(CustomDialogInterface arg0, int arg1, CharSequence arg2) 
						{
							if (!is_phone_menu)
								gotoBackground();
							cDialog.dismiss();
						}
					});
			cDialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_equipment_list);

		// Requests a garbage collection one second after creation.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				System.gc();
			}
		}, 1000);

		if (ConfigUtils.is_support_group) {
			setTitleVisibility(false);
		}
		setTitle(getString(R.string.v3_list_back_title));
		setBackBtnImg(R.drawable.list_more_menu_btn);
		// Loads saved users from local storage before any list data is built in onStart.
		UserManager.sharedUserManager().initFormLocalSaveInfo(AirPlugListActivty.this);
		
		initBaseBannerView(list_air_plug, 0);
		getViews();
		addTitleAddBtn();
		initTitle();
		initSound();

		// Stored in a static field so adapter worker threads and device upgrade objects can reach
		// it; each new activity instance replaces it.
		showUpgradeHandler = new ShowUpgradeHandler();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the banner along with the activity.
		bannerView.onDesdroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (featureGuideUtils != null)
		{
			featureGuideUtils.dissmiss();
			featureGuideUtils = null;
		}
		
		// A first back press (no repeat) is consumed here and goes straight to gotoBackground.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) 
		{
			is_phone_menu = false;
			gotoBackground();
			return true;
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		// Stops CallbackHandler from reacting while the list is hidden.
		isVisible = false;
		bannerView.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		isVisible = true;
		bannerView.onResume();
		// 设备升级弹窗:
		if (!isCanshowUpgrade)
		{
			isCanshowUpgrade = true;
		}
		
		if(onResumeIsShowUp)
		{
			showUpgradeAlertDialog();
			onResumeIsShowUp = false;
		}
		
	}
	
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		showAllDevs();
		initLocalListBanner();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
				ConfigUtils.getViabrateEnable());
		if(ConfigUtils.isWujia())
		{
			eplugSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		}
		
	}

	/**
	 * Rename dialog. It is prefilled with the current nickname, length-limited when the library
	 * supplies a limit, and kept open with a toast while the input is empty. A failure comes back
	 * as UE_MODIFY_NICKNAME_FAIL in CallbackHandler.
	 */
	protected void modName(final DevInfo dev_air_plug) 
	{
		if (null == dev_air_plug) {
			return;
		}
		int grayColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog cDialog = CustomSlidDialog.editDialog(this);
		
		if(dev_air_plug.nickname != null && dev_air_plug.nickname.length() > 0)
		{
			cDialog.setEditText(dev_air_plug.nickname);
		}
		
		cDialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			cDialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
		}
		
		cDialog.setTitleTextColor(grayColor);
		cDialog.setButtonTextColor(grayColor);
		cDialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
		cDialog.setEditTextColor(grayColor);
		cDialog.initEditInputType();
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.slave_input_name));
		cDialog.setLineColor(grayColor);
		cDialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
		cDialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		cDialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				String content = cDialog.getTypeString();
				if (content != null 
						&& content.length() > 0) 
				{
					// Virtual devices with ext_type 1 are renamed through the RC call; every other
					// device uses the user nickname call.
					if (dev_air_plug.sub_type == Slave.IJ_VIRTUAL_DEV && dev_air_plug.ext_type == 1) 
					{
						CLib.ClRcChangeName(dev_air_plug.handle, content);
					}
					else
					{
						CLib.ClUserModifyNickname(dev_air_plug.handle,content);
					}
					
					cDialog.dismiss();
				} 
				else 
				{
					AlertToast.showAlert(
							AirPlugListActivty.this,
							getString(R.string.slave_input_name));
				}
			}

		});
		cDialog.setNegativeButton(getString(R.string.common_cancle),
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						cDialog.dismiss();
					}
				});

		cDialog.show();
	}
	
	/**
	 * Opens the password change page for online devices, passing the handle and the dev_pwd flag;
	 * offline devices only get a toast.
	 */
	protected void changePwdActivity(DevInfo dev_air_plug)
	{
		if (dev_air_plug != null && dev_air_plug.is_online)
		{
			Intent intent = new Intent(this, PhoneChangePwdActivity.class);
			Bundle bun = new Bundle();
			bun.putInt("handle", dev_air_plug.handle);
			bun.putBoolean("dev_pwd", true);
			intent.putExtras(bun);
			startActivity(intent);
		} 
		else
		{
			AlertToast.showAlert(getBaseContext(),
					getString(R.string.sys_dev_offline));
		}
	}

	/**
	 * Asks for a new password for a device that failed with a bad password. The user is re-added
	 * under the formatted sn and saved, and the sn is recorded so CallbackHandler can report the
	 * outcome of the login attempt.
	 */
	protected void changePwd(final DevInfo dev_air_plug) 
	{
		int grayColor = getResources().getColor(R.color.dialog_text_gray);
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		if(ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null)
		{
			dialog.setEditMaxLength(ConfigUtils.getCLibInfo().limit.max_user_passwd_len);
		}
		dialog.setTitleTextColor(grayColor);
		dialog.setButtonTextColor(grayColor);
		dialog.setEditTextColor(grayColor);
		dialog.setEditHintText(getString(R.string.v3_list_input_pwd));
		dialog.initEditInputType();
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.v3_list_input_pwd_titile));
		dialog.setLineColor(grayColor);
		dialog.setTitleSize(ScreenUtil.px2sp(this, getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				String content = dialog.getTypeString();
				if (content != null && content.length() > 0) {
					// try_login_dev_sn and is_try_login are set before addUser so a callback
					// arriving right after still finds them.
					try_login_dev_sn = dev_air_plug.sn;
					is_try_login = true;
					UserManager.sharedUserManager().addUser(
							MyUtils.FormatSn(dev_air_plug.sn), content, 
							dev_air_plug.sub_type);
					UserManager.sharedUserManager().saveAllUserInfo(AirPlugListActivty.this);
					dialog.dismiss();
				}
				else {
					AlertToast.showAlert(
							AirPlugListActivty.this,
							getString(R.string.sys_settings_pwd_desp));
				}
			}

		});
		dialog.setNegativeButton(getString(R.string.common_cancle),
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	@Override
	public void CallbackHandler(int msgType, int handle, int errCode) 
	{
		super.CallbackHandler(msgType, handle, errCode);
		if (isJumpingToControlBoard || !isVisible)
		{
			return;
		}
		
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		
		DevInfo dev = null;
		if (user != null)
		{
			dev = user.getMasterDeviceInfo();
		}
		
		if(user == null || dev == null)
		{
			// 局域网扫描列表更新不依赖具体设备
			if (msgType != CLib.LDPE_DEVICE_CHANGED)
			{
				return;
			}
		}
		
		switch (msgType) 
		{
		case CLib.UE_MODIFY_PASSWD_FAIL:
			try_login_dev_sn = 0;
			is_try_login = false;
			AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
			break;
		// Clears the pending try-login when this is the device being retried, saves users and
		// attempts the single-device auto-jump.
		case CLib.UE_LOGIN_ONLINE:
			if (is_try_login && dev != null && dev.sn == try_login_dev_sn) 
			{
				is_try_login = false;
				try_login_dev_sn = 0;
			}
			UserManager.sharedUserManager().saveAllUserInfo(this);
			autoToControlBoard(user);
			break;
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.LDPE_DEVICE_CHANGED:
			showAllDevs();
			break;

		case CLib.UE_MODIFY_NICKNAME_FAIL:
			CLib.showModifyNameDetailError(errCode);
			break;

		// The pending try-login is cleared on any login error for that device; the toast appears
		// only for a bad password.
		case CLib.UE_LOGIN_ERROR:
			showAllDevs();
			if (user != null && is_try_login) 
			{
				if (dev != null && dev.sn == try_login_dev_sn) 
				{
					if(dev.last_err == CLib.ULGE_BAD_PASSWORD)
						AlertToast.showAlert(this, getString(R.string.v3_modify_pwd_failed));
					is_try_login = false;
					try_login_dev_sn = 0;
				}
			}
			break;
		// Opens the edit-info page for the unmatched device, marked as coming from the control
		// bar, and shows a centred hint.
		case CLib.SAE_AIR_CTRL_NOT_MATCH:
			Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
			intent.putExtra("dev_handle", handle);
			intent.putExtra("isFromControlerBar", true);
			startActivity(intent);
			AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
			break;
		// errCode carries the progress here; at 100 or more the upgrade is reported done and its
		// status reset. The list is refreshed for every progress step.
		case CLib.UE_DEV_UPGRADE_PROGRESS:
			if(errCode >= 100)
			{
				AlertToast.showAlert(this,	getString(R.string.v3_upgrate_ok));
				dev.upInfo.resetStatus();
			}

			showAllDevs();
			break;
		}
	}
	
	/**只有一个设备，并且支持自动跳转控制界面，跳转到相应的控制界面*/
	private void autoToControlBoard(final UserInfo user) {
		if (user == null)
		{
			return;
		}
		if(isJumpingToControlBoard)
		{
			return;
		}

		if(isSlideGuideShown())
		{
			return;
		}

		if (!ConfigUtils.is_support_auto_jump) 
		{
			return;
		}
		if (user.dev == null || user.getMasterDeviceInfo() == null) 
		{
			return;
		}

		final DevInfo dev_longin = user.getMasterDeviceInfo();
		if (!ShareData.getDevTypeCallback().isSupportDev(dev_longin.sub_type, dev_longin.ext_type))
		{
			return;
		}

		showAllDevs();
		
		if (is_onlyone_first && sql_users != null && sql_users.size() == 1
				&& dev_longin.is_online) 
		{
			// An open upgrade dialog takes priority over the jump.
			if (upgradeDialog == null || !upgradeDialog.isShowing())
			{
				// Both flags are set before the delay: taps and callbacks are blocked, and upgrade
				// prompts are deferred until onResume.
				isJumpingToControlBoard = true;
				isCanshowUpgrade = false;
				AlertToast.showAlert(getBaseContext(), getString(R.string.v3_list_to_control_board));
				// The jump runs after one second, giving the toast time to show, and then disables
				// further auto-jumps for this instance.
				new Handler().postDelayed(new Runnable() 
				{

					@Override
					public void run() 
					{
						Bundle bun = new Bundle();
						bun.putInt("handle", dev_longin.handle);
						ShareData.getDevTypeCallback().gotoControlPage(dev_longin.sub_type, dev_longin.ext_type, AirPlugListActivty.this, bun);
						
						isJumpingToControlBoard = false;
						is_onlyone_first = false;
					}
				}, 1000);
			}
			
		}
	}
	
	/**
	 * Holds the views of a group header row.
	 */
	public class GroupViewHolder
	{
			
		public View bar;
		public ImageView tabImg;
		public TextView tabText;
			
		public GroupViewHolder()
		{
		}
			
		/**
		 * Builds a header from the list_empty layout: it fixes the height to a dimension, sets a
		 * light background and adds a left-padded, vertically centred text view that fills it.
		 */
		public GroupViewHolder( ViewGroup parent )
		{
			LinearLayout layout =(LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_empty, parent, false);
			bar = layout;
			tabText = new TextView(parent.getContext());
			android.view.ViewGroup.LayoutParams params = bar.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = getResources().getDimensionPixelSize(R.dimen.control_sunb_small);
			bar.setLayoutParams(params);
			bar.setBackgroundColor(getResources().getColor(R.color.smoke_white));
			layout.addView(tabText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			tabText.setGravity(Gravity.CENTER_VERTICAL);
			tabText.setTextColor(getResources().getColor(R.color.gray_black));
			tabText.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_big), 0, 0, 0);
		}
		
		public void initHolderTitle(String title)
		{
			tabText.setText( title );
		}
			
		/**
		 * Binds to a layout that already has txt_tab and img_tab instead of building the text
		 * view.
		 */
		public void initHolderView(View groupView)
		{
			tabText = (TextView)groupView.findViewById(R.id.txt_tab);
			tabImg = (ImageView)groupView.findViewById(R.id.img_tab);
			this.bar = groupView;
		}
		
	}
	
	/**
	 * Holds the views of one device row. The row's (groupIndex, childIndex) is stored, and the
	 * device is resolved from childData on demand. The rate constants are fractions of itemHeight.
	 */
	public class ChildViewHolder
	{
		public BaseButton image;
		public TextView title;
		public ImageView upgradeTab;
		public ImageView upgradeClicker;
		public TextView txt_desp_line2;
		public TextView txt_desp_line3;
		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;
		public View divider;
		
		public TextView txt_extra_desp;
		
		public ImageButton btn_long_click;
		public Button btn_long_click_area;
		
		public ImageView rightImg1;
		public ImageView rightImg2;
		public ImageView rightImg3;
		
		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;
		
		public View bar;
		
		private int groupIndex; 
		private int childIndex;
		
		private float itemHeight;
		
		private static final float DESC_TEXT_RATE = 0.183f;
		private static final float TITLE_TEXT_RATE = 0.233f;
		
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		private static final float TOP_PADDING_RATE = 0.25f;

		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		
		/**
		 * With itemHeight 144 px, for example, the icon is (int)(144 × 0.65) = 93 px square.
		 */
		private static final float IMG_RATE = 0.65f;
		private static final float BUTTON_ARROW_RATE = 0.25f;
		private static final float BUTTON_RATE = 0.4f;
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
		
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
		private static final float TAB_IMG_HW_RATE = 0.68f;
		
		/**
		 * Each slide button is 1.2 × itemHeight wide, e.g. 172 px for a 144 px row; the swipe
		 * width is this times the number of actions.
		 */
		private static final float DEL_WIDTH_RATE = 1.2f;
		private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
		
		// 滑动按钮文字大小
		private static final float SLIDE_TEXT_SIZE = 0.14f;
		
		/**
		 * Sets the row tap. The device is read once at bind time and captured by the listener.
		 */
		public void setBarClickNormal()
		{
			
			final DevInfo dev = getDev();
			if (dev == null)
			{
				return;
			}
			
			bar.setOnClickListener(
					new View.OnClickListener()
					{

						@Override
						public void onClick(View v) 
						{
							// A tap while a row is swiped open does nothing, and neither does one
							// during an auto-jump.
							if (list_air_plug.isSwiped())
							{
								return;
							}
							if (isJumpingToControlBoard)
							{
								return;
							}
							// Checks run in a fixed order. An upgrade in progress wins; scan rows
							// open the add page; unknown types toast; online devices open their
							// control page; saved masters with a bad password get the password
							// dialog; anything else toasts its state text.
							if ( dev.upInfo != null && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.DOWNLOADING )
							{
								AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
							}
							else if (groupData.get(groupIndex).equals(getString(R.string.slave_lan_scan)))
							{
								addScanDev( dev );
							}
							else if (ShareData.getDevTypeCallback().getDevTypeClass(dev) == null)
							{
								AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
							}
							else if (dev != null && dev.is_online)
							{
								Bundle bun = new Bundle();
								bun.putInt("handle", dev.handle);
								ShareData.getDevTypeCallback().gotoControlPage(dev.sub_type, dev.ext_type, AirPlugListActivty.this, bun);
							}
							else if (!dev.is_slave && dev.last_err == CLib.ULGE_BAD_PASSWORD) 
							{
								changePwd( dev );
							} 
							else 
							{
								AlertToast.showAlert(getBaseContext(), 
										ShareData.getDevTypeCallback().getDevDescText(getBaseContext(), dev));
							}
						}
						
					}
			);
		}
		
		/**
		 * Returns the row's master DevInfo. When there is none, it builds one from the locally
		 * saved user fields, with sn parsed from the username (0 if not numeric).
		 */
		private DevInfo getDev()
		{
			UserInfo user = childData.get(groupIndex).get(childIndex);
			if (user == null)
			{
				return null;
			}
			
			DevInfo dev = user.getMasterDeviceInfo();
			if (dev == null)
			{
				// 没有设备信息时用本地保存的用户信息构造
				dev = new DevInfo();
				dev.name = user.username;
				dev.nickname = user.local_nickname;
				dev.password = user.password;
				dev.sub_type = user.local_devtype;
				dev.ext_type = user.local_devExtType;
				try
				{
					dev.sn = Long.valueOf(user.username);
				}
				catch(NumberFormatException e)
				{
					dev.sn = 0;
				}
				dev.is_login = user.is_login;
				dev.last_err = user.last_err;
			}
			
			// Unknown types are filled from the saved local types; when a master device exists,
			// this writes into that DevInfo object itself.
			if (dev.sub_type == Slave.IJ_SUBTYPE_UNKOWN && user.local_devtype != Slave.IJ_SUBTYPE_UNKOWN)
			{
				dev.sub_type = user.local_devtype;
			}
			if (dev.ext_type == Slave.IJ_EXTTYPE_UNKOWN && user.local_devExtType != Slave.IJ_EXTTYPE_UNKOWN)
			{
				dev.ext_type = user.local_devExtType;
			}
			return dev;
		}
		
		/**
		 * Flat list position of this row: 1 for the banner header, then one header plus the
		 * children for each earlier group, then this group's header and the child index. For
		 * example, group 1 child 0 with 3 rows in group 0 gives 1 + 4 + 1 + 0 = 6.
		 */
		private int getListPos()
		{
			int pos = 1;
			for (int i = 0; i < groupIndex; i++)
			{
				pos = pos + 1 + childData.get(i).size();
			}
			pos = pos + 1 + childIndex;
			return pos;
		}
		
		/**
		 * The arrow area toggles the row's swipe: it closes the swipe when open and opens it
		 * otherwise.
		 */
		public void setArrowSlideClick()
		{
			btn_long_click_area.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (list_air_plug.isSwiped())
					{
						list_air_plug.cancelSwipe();
					}
					else
					{
						list_air_plug.showRight();
					}
				}
			});
		}
		
		/**
		 * Opens the device action dialog from the right-side button, unless an auto-jump is under
		 * way or an upgrade has reached the UPLOADING status or beyond.
		 */
		public void setInfoImgClick()
		{
			final DevInfo dev = getDev();
			if (dev == null)
			{
				return;
			}
			
			btn_long_click.setClickable(true);
			btn_long_click
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							if (isJumpingToControlBoard)
							{
								return;
							}
							if (dev.upInfo != null && dev.upInfo.getCurrentStatus() >= PhoneHandleDevUpgrade.UPLOADING)
							{
								AlertToast.showAlert(getBaseContext(), getString(R.string.v3_is_upgrating));
							} 
							else 
							{
								onLongClickAPlug(dev);
							}
						}
					});
		}
		
		/**
		 * Sizes the row from itemHeight and registers the row's swipe width with the list. With
		 * itemHeight 144, for example: title text 41 px, description 32 px, title top margin 27
		 * px, description bottom margin 29 px, upgrade tab 28 × 41 px with a clicker twice that
		 * size.
		 */
		public void setLayout( View rootView, boolean isScanGroup )
		{
			AirPlugListActivty.this.getActivitySize();
			ScreenUtil.initTextSizeTable(AirPlugListActivty.this);
			
			itemHeight = getItemHeight();
			
			float title_size = 0.29125f * itemHeight;
			float desc_size = itemHeight * 0.22874999f;
			
			float titleTextSize = ScreenUtil.getTextSp((int)title_size);
			float decTextSize = ScreenUtil.getTextSp((int)desc_size);
			float titleTopMargin = 0.19175f * itemHeight;
			float descBottomMargin = 0.20425001f * itemHeight;
			
			AbsListView.LayoutParams params = (AbsListView.LayoutParams)rootView.getLayoutParams();
			if (params == null) 
			{
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)itemHeight);
			} 
			else 
			{
				params.height = (int)itemHeight;
				params.width = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			rootView.setLayoutParams(params);
			LinearLayout.LayoutParams params_bar = (LinearLayout.LayoutParams)bar.getLayoutParams();
			params_bar.height = LinearLayout.LayoutParams.MATCH_PARENT;
			// The row bar is as wide as the activity, via the inherited width field.
			params_bar.width = width;
			bar.setLayoutParams(params_bar);
			
			RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams)image.getLayoutParams();
			params0.height = (int)(itemHeight * IMG_RATE);
			params0.width = params0.height;
			params0.leftMargin = (int)(itemHeight * IMG_LEFT_MARGIN_RATE);
			params0.rightMargin = (int)(itemHeight * IMG_RIGHT_MARGIN_RATE);
			params0.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(params0);
			divider.setVisibility(View.VISIBLE);
			
			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);
			
			RelativeLayout.LayoutParams  params1 = (RelativeLayout.LayoutParams )title.getLayoutParams();
			params1.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			params1.topMargin = (int)titleTopMargin;
			title.setLayoutParams(params1);
			title.setTextSize(titleTextSize);
			
			// 更新提示小图标tab
			RelativeLayout.LayoutParams  params8 = (RelativeLayout.LayoutParams )upgradeTab.getLayoutParams();
			params8.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE);
			params8.width = (int)(params8.height / TAB_IMG_HW_RATE);
			params8.leftMargin = (int) (params8.height * 0.2f);
			params8.bottomMargin = (int) (title_size * 0.2f);
			upgradeTab.setLayoutParams(params8);
			
			// 更新提示小图标tab clicker
			RelativeLayout.LayoutParams params9 = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
			params9.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2.0f);
			params9.width = (int) (params9.height / TAB_IMG_HW_RATE * 2.0f);
			params9.leftMargin = (int) (params9.height * 0.2f);
			params9.bottomMargin = (int) (title_size * 0.2f);
			upgradeClicker.setLayoutParams(params9);

			// Scan rows align the second description line to the bottom; saved rows use the third
			// line instead.
			if (isScanGroup)
			{
				android.widget.RelativeLayout.LayoutParams params2 = (android.widget.RelativeLayout.LayoutParams)txt_desp_line2.getLayoutParams();
				params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params2.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				params2.bottomMargin = (int)descBottomMargin;
				txt_desp_line2.setLayoutParams(params2);
				txt_desp_line2.setTextSize(decTextSize);
			} 
			else 
			{
				android.widget.RelativeLayout.LayoutParams params3 = (android.widget.RelativeLayout.LayoutParams)txt_desp_line3.getLayoutParams();
				params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params3.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				params3.bottomMargin = (int)descBottomMargin;
				txt_desp_line3.setLayoutParams(params3);
				txt_desp_line3.setTextSize(decTextSize);
			}
			
			
			// Outside Wujia the right button gets the full row height plus side padding, and the
			// swipe width is 0, so rows cannot be swiped.
			if (!Config.getInstance(AirPlugListActivty.this).isWujia())
			{
				int btn_long_margin = (int) ( itemHeight * BUTTON_RIGHT_MARGIN_RATE );
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
				p.height = (int) itemHeight;
				p.width = (int) ( itemHeight * BUTTON_RATE ) + btn_long_margin * 2;
				btn_long_click.setLayoutParams(p);
				
				btn_long_click.setPadding(btn_long_margin, 0, btn_long_margin, 0);
				
				list_air_plug.setSlideWidth(getListPos(), 0);
				return;
			}
			
			
			// The Wujia arrow is a square of 0.25 × itemHeight (36 px for 144), and its touch area
			// is 0.575 × itemHeight wide (82 px).
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
			p.height = (int) (itemHeight * BUTTON_ARROW_RATE);
			p.width = p.height;
			p.rightMargin= (int)( itemHeight * BUTTON_RIGHT_MARGIN_RATE );
			btn_long_click.setLayoutParams(p);
			
			p = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
			p.height = (int) itemHeight;
			p.width = (int) (p.height * BUTTON_ARROW_AREA_RATE);
			btn_long_click_area.setLayoutParams(p);
			// 右滑滑动按钮: 修改滑动按钮尺寸
			LinearLayout.LayoutParams  p1 = (LinearLayout.LayoutParams )rightImgContainer1.getLayoutParams();
			p1.width = (int)(itemHeight * DEL_WIDTH_RATE);
			rightImgContainer1.setLayoutParams(p1);
			RelativeLayout.LayoutParams  p2 = (RelativeLayout.LayoutParams )rightImg1.getLayoutParams();
			p2.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
			p2.height = p2.width;
			p2.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			p2.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg1.setLayoutParams(p2);
			int textSizeSp = ScreenUtil.px2sp(AirPlugListActivty.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText1.setTextSize(textSizeSp);
			
			LinearLayout.LayoutParams  p3 = (LinearLayout.LayoutParams )rightImgContainer2.getLayoutParams();
			p3.width = (int)(itemHeight * DEL_WIDTH_RATE);
			rightImgContainer2.setLayoutParams(p3);
			RelativeLayout.LayoutParams  p4 = (RelativeLayout.LayoutParams )rightImg2.getLayoutParams();
			p4.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
			p4.height = p4.width;
			p4.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			p4.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg2.setLayoutParams(p4);
			textSizeSp = ScreenUtil.px2sp(AirPlugListActivty.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText2.setTextSize(textSizeSp);
			
			LinearLayout.LayoutParams  p5 = (LinearLayout.LayoutParams )rightImgContainer3.getLayoutParams();
			p5.width = (int)(itemHeight * DEL_WIDTH_RATE);
			rightImgContainer3.setLayoutParams(p5);
			RelativeLayout.LayoutParams  p6 = (RelativeLayout.LayoutParams )rightImg3.getLayoutParams();
			p6.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
			p6.height = p6.width;
			p6.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			p6.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg3.setLayoutParams(p6);
			textSizeSp = ScreenUtil.px2sp(AirPlugListActivty.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText3.setTextSize(textSizeSp);

			// 滑动数目
			DevInfo dev = getDev();
			if (dev == null) 
			{
				list_air_plug.setSlideWidth(getListPos(), 0);
				return;
			}
			
			WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (device == null)
			{
				list_air_plug.setSlideWidth(getListPos(), 0);
				return;
			} 
			else 
			{
				if(device instanceof WuKongRcPanelDev && !dev.is_online)
				{
					list_air_plug.setSlideWidth(getListPos(), 0);
					return;
				}
				BitSet actions = device.getSlideActions(dev);
				
				list_air_plug.setSlideWidth(getListPos(), 
						(int)(itemHeight * DEL_WIDTH_RATE) * actions.cardinality());
			}
		}
		
		/**
		 * Must be called on each bind before getDev or layout, because holders are reused for
		 * different rows.
		 */
		public void setData(int groupIndex, int childIndex) {
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}
		
		
		/**
		 * Looks up every row child once, when the view is first inflated.
		 */
		public void initHolderView( View rootView )
		{		
			
			image = (BaseButton) rootView
					.findViewById(R.id.img_list_defualt);
			title = (TextView) rootView
					.findViewById(R.id.txt_list_defualt_desp1);
			
			// 更新提示小图标tab
			upgradeTab = (ImageView) rootView
					.findViewById(R.id.tab);
			
			upgradeClicker = (ImageView) rootView.findViewById(R.id.tab_clicker);
					
			txt_desp_line2 = (TextView) rootView.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) rootView.findViewById(R.id.txt_list_defualt_desp3);
			
			
			txt_extra_desp = (TextView) rootView
					.findViewById(R.id.txt_list_extra_desp);
			
			btn_long_click = (ImageButton) rootView.findViewById(R.id.ib_air_plug_list_item_lc);
			
			btn_long_click_area = (Button) rootView.findViewById(R.id.right_arrow_click_area);
			
			divider = rootView.findViewById(R.id.top_divider);
			
			rightImgContainer1 = (RelativeLayout) rootView.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) rootView.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) rootView.findViewById(R.id.slide_img3_container);
			
			rightImg1 = (ImageView) rootView.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) rootView.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) rootView.findViewById(R.id.slide_img3);
			
			rightText1 = (TextView) rootView.findViewById(R.id.slide_text1);
			rightText2 = (TextView) rootView.findViewById(R.id.slide_text2);
			rightText3 = (TextView) rootView.findViewById(R.id.slide_text3);
			
			
			bar = rootView.findViewById(R.id.rel_list_defualt);

		}
		

		
		/**
		 * Maps the device's slide-action bits to the three slide buttons. The imgs array is
		 * indexed by bit number (0 upgrade, 5 power, 10 edit, 12 rename, 13 password, 15 delete),
		 * and bits are read from 15 down, so higher bits come first.
		 */
		public void setSlideImges(DevInfo dev)
		{
			final WuDev uDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (uDev != null)
			{
				BitSet actions = uDev.getSlideActions(dev);
				
				int[] imgs = new int[]{R.drawable.list_slide_upgrade, 0, 0, 0, 0, R.drawable.list_slide_power, 0, 0, 0, 0, R.drawable.list_slide_edit, 0, R.drawable.air_plug_phone_set_name, R.drawable.air_plug_phone_set_pwd, 0, R.drawable.air_plug_list_del_dev};
				int[] imgTargets = new int[actions.cardinality()];
				int[] actionTargets = new int[actions.cardinality()];
				
				int counter = 0;
				
				for (int i = 15; i >= 0; i--)
				{
					if (actions.get(i))
					{
						imgTargets[counter] = imgs[i];
						actionTargets[counter] = i;
						counter++;
					}
				}
				
				rightImgContainer1.setVisibility(View.GONE);
				rightImgContainer2.setVisibility(View.GONE);
				rightImgContainer3.setVisibility(View.GONE);
				
				// The first action goes to container 3, the second to 2 and the third to 1. For
				// example, bits {0, 5, 15} put delete in 3, power in 2 and upgrade in 1.
				for (int i = 0; i < actionTargets.length; i++)
				{
					ImageView rightImg = null;
					TextView rightText = null;
					RelativeLayout rightImgContainer = null;
					 
					if (i == 0)
					{
						rightImg =  rightImg3;
						rightText =  rightText3;
						rightImgContainer =  rightImgContainer3;
					}
					else if (i == 1)
					{
						rightImg =  rightImg2;
						rightText =  rightText2;
						rightImgContainer =  rightImgContainer2;
					}
					else if (i == 2)
					{
						rightImg =  rightImg1;
						rightText =  rightText1;
						rightImgContainer =  rightImgContainer1;
					}
					rightImg.setBackgroundColor(getResources().getColor(R.color.transparent));
					rightImg.clearColorFilter();
					rightImgContainer.setVisibility(View.VISIBLE);
					rightImg.setImageResource(imgTargets[i]);	
					
					// 编辑
					if (actionTargets[i] == 10)
					{
						rightImgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						rightImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						rightText.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						rightText.setText(getString(R.string.common_edit));
					}
					// 开关
					else if (actionTargets[i] == 5)
					{
						rightText.setTextColor(getResources().getColor(R.color.white));
						// Power state 0 shows the off colour and text, 1 the on colour and text,
						// and any other value the on colour with generic power text.
						int pwrState = uDev.getPowerStat(dev);
						if (pwrState == 0)
						{
							rightImgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
							rightText.setText(getString(R.string.timer_poweroff));
						}
						else if (pwrState == 1)
						{
							rightImgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							rightText.setText(getString(R.string.timer_poweron));
						}
						else
						{
							rightImgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
							rightText.setText(getString(R.string.timer_power));
						}
					}
					// 升级
					else if (actionTargets[i] == 0)
					{
						rightImgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
						rightImg.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
						rightText.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
						rightText.setText(getString(R.string.common_upgrade));
					}
					
					setSlideCallback(rightImgContainer, actionTargets[i], dev);

				}

			}
		}
		
		/**
		 * Attaches the handler matching the action bit; any bit without a handler makes the button
		 * non-clickable.
		 */
		private void setSlideCallback (View slideView, int action, DevInfo dev)
		{
			switch (action)
			{
				case 15 : // 删除
				{
					setDelCallback( slideView, dev );
					break;
				}
				case 5 : // 开关
				{
					setPowerback( slideView, dev );
					break;
				}
				case 12 : // 重命名
				{
					setRenameCallback( slideView, dev );
					break;
				}
				case 13 : // 修改密码
				{
					setModPwdCallback( slideView, dev );
					break;
				}
				case 10 : // 编辑
				{
					setEditCallback( slideView, dev );
					break;
				}
				case 0 : // 升级
				{
					setUpgradeCallback( slideView, dev );
					break;
				}
				default :
				{
					slideView.setClickable(false);
					break;
				}
			}
		}
		
		private void setModPwdCallback(View slideView, final DevInfo dev)
		{
			// Each slide handler closes the swipe before acting, so the row does not stay open
			// behind a dialog or new page.
			slideView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					changePwdActivity(dev);
				}
			});
		}
		
		private void setRenameCallback(View slideView, final DevInfo dev)
		{
			slideView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					modName(dev);
				}
			});
		}
		
		private void setDelCallback(View slideView, final DevInfo dev)
		{
			slideView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					DelDev(dev);
				}
			});
		}
		
		private void setUpgradeCallback(View slideView, final DevInfo dev)
		{
			slideView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list_air_plug.cancelSwipe();
					dev.upInfo.setDownLoadCallbackHandler(showUpgradeHandler);
					dev.upInfo.download();
				}
			});
		}
		
		/**
		 * Toggles power using the state read just before the call: state 0 passes false to
		 * setPower, any other state passes true.
		 */
		private void setPowerback(View slideView, final DevInfo dev)
		{
			slideView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

			
					WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
					if ( wuDev != null )
					{
						list_air_plug.cancelSwipe();

						int result = wuDev.getPowerStat(dev);
						wuDev.setPower( dev, result == 0 ? false : true);
						// State 2 always plays the on effect with the normal sounds; WunengDev and
						// LedeLightDev use the Wujia-only sound pool, which exists because slide
						// buttons are only set up in that configuration.
						if (result == 2)
						{
							wuDev.setPowerEffect(soundUtls, true);
							
						}
						else if(wuDev instanceof WunengDev || wuDev instanceof LedeLightDev)
						{
							wuDev.setPowerEffect(eplugSoundUtls, (result == 0 ? false : true));
						}
						else
						{
							wuDev.setPowerEffect(soundUtls, (result == 0 ? false : true));
						}
					}
										
				}
				
			});
		}
		
		private void setEditCallback(View slideView, final DevInfo dev)
		{
			slideView.setOnClickListener(
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							list_air_plug.cancelSwipe();
							onClickEditImg( dev); 
						}
				
					}
			);

		}
	
	}
	
	/**
	 * 列表行右侧按钮弹出的设备操作对话框
	 */
	private void onLongClickAPlug(final DevInfo dev_air_plug) 
	{
		CustomSlidDialog dialog = new CustomSlidDialog(this);
		dialog.setTitle(MyUtils.formatSnShow( Long.valueOf(dev_air_plug.sn) ));
		int grayColor = getResources().getColor(R.color.dialog_text_grayer);
		dialog.setTitleTextColor(grayColor);
		dialog.setLineColor(grayColor);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setImageFilterColor(grayColor);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setItemTextColor(grayColor);
		dialog.setCancelable(true);
		dialog.setIconItems(getAplugItrem(dev_air_plug),getAplugItemIcon(dev_air_plug), new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
			
			@Override
			public void onItemClick(CustomSlidDialog arg0, String arg1, int arg2) {
				if (arg1.equals(getString(R.string.v3_list_long_rename2))){
					modName(dev_air_plug);
		    	} else if (arg1.equals(getString(R.string.v3_list_long_changpwd))){
					changePwdActivity(dev_air_plug);
		    	} else if (arg1.equals(getString(R.string.v3_list_long_changmatch))){
		    		Intent intent = new Intent(AirPlugListActivty.this, SmartSocketEditInfoActivity.class);
		    		intent.putExtra("dev_handle", dev_air_plug.handle);
					startActivity(intent);
		    	} else if (arg1.equals(getString(R.string.common_del_dev))){
		    		DelDev(dev_air_plug);
		    	}else if (arg1.equals(getString(ShareData.getDevTypeCallback().getUpgradeTip(dev_air_plug.sub_type, dev_air_plug.ext_type)))){
		    		Log.Activity.d("点击事件  开始升级");
		    		dev_air_plug.upInfo.setDownLoadCallbackHandler( showUpgradeHandler );
		    		dev_air_plug.upInfo.download();
		    	}else if (arg1.equals(getString(R.string.dev_reroot))){
		    		 showRebootDialog( dev_air_plug );
		    	}else if (arg1.equals(getString(R.string.watch_video))){
		    		Intent intent = new Intent(AirPlugListActivty.this, VideoTFActivity.class);
		    		
		    		// When the device has slaves, the video page gets the handle of the current
		    		// slave; otherwise no handle is put in the intent.
		    		if (dev_air_plug.objs != null && dev_air_plug.num_slave > 0) 
		    		{
		    			Slave slave = (Slave)dev_air_plug.objs[dev_air_plug.idx_slave];
		    			if (slave != null)
		    			{
		    				intent.putExtra("handle", slave.handle);
		    			}
					} 
		    		
					startActivity(intent);
		    	}
				
				arg0.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Opens the reboot dialog; for camera devices with slaves it targets the current slave's
	 * handle instead of the device handle.
	 */
	private void showRebootDialog( DevInfo dev_info )
	{
		if ( dev_info != null )
		{
			int handle = dev_info.handle;
			
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev_info);
			if ( wuDev != null && wuDev instanceof CameraDev )
			{
				if (dev_info.objs != null && dev_info.num_slave > 0) 
	    		{
	    			Slave slave = (Slave)dev_info.objs[dev_info.idx_slave];
	    			if (slave != null)
	    			{
	    				handle = slave.handle;
	    			}
				} 

			}
			
			CustomSlidDialog dialog = CustomSlidDialog.msgDevRebootDialog(AirPlugListActivty.this, handle, MyUtils.formatSnShow( dev_info.sn ));
			dialog.show();
		}
	}
	

	/**
	 * Icons matching getAplugItrem one for one. Online devices get rename and password, an upgrade
	 * icon when an upgrade is available, and for the two camera subtypes a video icon (if
	 * recording exists) plus reboot. Delete is added outside Wujia. Returns null when nothing was
	 * added.
	 */
	private int[] getAplugItemIcon( DevInfo dev_info )
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (dev_info != null && dev_info.is_online)
		{
			list.add(R.drawable.air_plug_phone_set_name);
			list.add(R.drawable.air_plug_phone_set_pwd);
			if ( dev_info.upInfo != null && dev_info.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE )
			{
				list.add(R.drawable.v3_dev_upgrate);
			}
			
			if (dev_info.sub_type == Slave.IJ_803 || dev_info.sub_type == Slave.IJ_003)
			{
				if ( dev_info.num_slave > 0 && dev_info.objs.length > dev_info.idx_slave )
				{
					if (((Slave)dev_info.objs[dev_info.idx_slave]).has_video_record)
					list.add(R.drawable.watch_video);
				}
				
				list.add(R.drawable.menu_reboot);
			}
		}
		if(!Config.getInstance(this).isWujia()){
			list.add(R.drawable.air_plug_list_del_dev);
		}
		int[] result = null;
		
		if (list.size() != 0)
		{
			result = new int[list.size()];
			for (int i = 0 ; i < list.size(); i++ )
			{
				result[i] = list.get(i);
			}
		}
		return result;
	}
	
	/**
	 * 列表行 长按出来对话框内容，根据需要添加
	 */
	private String[] getAplugItrem(DevInfo dev_air_plug) 
	{
		ArrayList<String> list = new ArrayList<String>();
		if (dev_air_plug != null && dev_air_plug.is_online) {
			list.add(this.getString(R.string.v3_list_long_rename2));
			list.add(this.getString(R.string.v3_list_long_changpwd));
			if (dev_air_plug.upInfo != null && dev_air_plug.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
			{
				list.add(getString(R.string.v3_dev_upgrate_desc));
			}
			
			if (dev_air_plug.sub_type == Slave.IJ_803 || dev_air_plug.sub_type == Slave.IJ_003)
			{
				if ( dev_air_plug.num_slave > 0 && dev_air_plug.objs.length > dev_air_plug.idx_slave )
				{
					if (((Slave)dev_air_plug.objs[dev_air_plug.idx_slave]).has_video_record)
					list.add(this.getString(R.string.watch_video));
				}
				
				list.add(this.getString(R.string.dev_reroot));
			}
		} 
		
		if(!Config.getInstance(this).isWujia()){
			list.add(this.getString(R.string.common_del_dev));
		}
		String[] result = null;
		if (list.size() != 0)
		{
			result = new String[list.size()];
			for (int i = 0; i < list.size(); ++i) 
			{
				result[i] = list.get(i);
			}
		}
		return result;
	}
	
	/**
	 * 设备升级提醒弹窗消息处理
	 */
	@SuppressLint("HandlerLeak")
	public class ShowUpgradeHandler extends Handler 
	{
		public ShowUpgradeHandler() 
		{

		}

		public ShowUpgradeHandler(Looper looper) 
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			if (msg.what == 1) 
			{
				Log.Activity.d ("AirPlugListActivty----" + ActivityManagement.getInstance().currentActivity());
				if (ActivityManagement.getInstance().currentActivity() ==  AirPlugListActivty.this && isCanshowUpgrade)
				{
					showUpgradeAlertDialog();
				}
				else
				{
					onResumeIsShowUp = true;
				}
			}
			else if (msg.what == -1)
			{
				AlertToast.showAlert(AirPlugListActivty.this, 
						AirPlugListActivty.this.getString(R.string.htchp_firmware_update_fail));
				showAllDevs();
			}
		}
	}

	/**
	 * Static so worker threads and device upgrade objects can post to the current list page; set
	 * in onCreate.
	 */
	public static ShowUpgradeHandler showUpgradeHandler = null;
	
	/**
	 * Puts a plus button in the title bar that opens the shared add-device dialog.
	 */
	private void addTitleAddBtn()
	{
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				addDevStripDialog();
			}
		});
	}

    /** 选择添加新设备 对话框 */
    public void addDevStripDialog()
    {
    	UIHelper.showAddDevDialog(AirPlugListActivty.this, 0);
    }
    
    /**
     * Strip dialog of device actions. RFGW slaves get bind when offline or unbind when online, and
     * other RFGW devices get no items. Other devices that are logged in and online get rename,
     * password and delete, with reboot and video for cameras; RC panels get rename and two match
     * items. Offline or logged-out devices get delete only.
     */
    private void onClickEditImg( final DevInfo dev )
	{
		StripDialog dialog = new StripDialog(this);
		
		dialog.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
		if ( dev.sub_type == Slave.IJ_RFGW )
		{
			if ( dev.is_slave )
			{
				String items[] = new String[]{ getString( R.string.sys_dev_action_bind ) };
				int textColors[] = new int[]{ getResources().getColor( R.color.strip_text ) };
				
				if ( dev.is_online )
				{
					items = new String[]{ getString( R.string.sys_dev_action_unbind ) };
					textColors = new int[]{ getResources().getColor( R.color.red ) };
				}
				
				dialog.setItems(items, textColors);
			}
		}
		else
		{
			
			if ( dev.is_login && dev.is_online )
			{
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass( dev );
				
				if ( wuDev != null && wuDev instanceof CameraDev )
				{
					dialog.setItems(new String[]{ 
							getString( R.string.v3_list_long_rename2 ), 
							getString( R.string.v3_list_long_changpwd ),
							getString( R.string.dev_reroot ),
							getString( R.string.watch_video ),
							getString( R.string.v3_list_long_del_dev )
							},
							new int[]{ 
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.strip_text ), 
							getResources().getColor( R.color.red ) 
							});
				}
				else if (wuDev != null && wuDev instanceof WuKongRcPanelDev) 
				{
					dialog.setItems(new String[]{ 
							getString( R.string.v3_list_long_rename2 ), 
							getString( R.string.airplug_rc_match_stb ),
							getString( R.string.airplug_rc_match_tv )},
							new int[]{ 
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.strip_text )
							});
					
					dialog.setStripTitle(dev.nickname);
				}
				else
				{
					dialog.setItems(new String[]{ 
							getString( R.string.v3_list_long_rename2 ), 
							getString( R.string.v3_list_long_changpwd ),
							getString( R.string.v3_list_long_del_dev ) },
							new int[]{ 
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.strip_text ),
							getResources().getColor( R.color.red ) 
							});
				}
			}
			else
			{
				dialog.setItems(new String[]{ 
						getString( R.string.v3_list_long_del_dev ) },
						new int[]{ 
						getResources().getColor( R.color.red ) 
						});
			}
		}
		
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() 
		{
			
			@Override
			public void onItemClick(StripDialog dialog, String text, int position) {
				// The dialog closes before any action, so actions that open new dialogs are not
				// stacked on it.
				dialog.dismiss();
				if (text.equals(getString(R.string.v3_list_long_rename2))) 
				{
					modName(dev);
				} 
				else if (text.equals(getString(R.string.v3_list_long_changpwd))) 
				{
					changePwdActivity(dev);
				} 
				else if (text.equals(getString(R.string.v3_list_long_del_dev))) 
				{
					list_air_plug.cancelSwipe();
					DelDev( dev );
				}
				else if (text.equals( getString( R.string.dev_reroot )))
				{
					showRebootDialog( dev );
				}
				else if (text.equals(getString(R.string.watch_video))){
		    		Intent intent = new Intent(AirPlugListActivty.this, VideoTFActivity.class);
		    		intent.putExtra("handle",dev.handle);
					startActivity(intent);
		    	}
				else if ( text.equals( getString( R.string.airplug_rc_match_stb ) ) )
				{
					// Set-top box matching passes type 2 and the STB device id; the TV branch
					// below passes 1 and the TV id.
					UIHelper.showRcMatchPage(AirPlugListActivty.this, (byte)2, dev.airPlug.priv_rc.stb_info.d_id, dev.handle);

				}
				else if ( text.equals( getString( R.string.airplug_rc_match_tv ) ) )
				{
					UIHelper.showRcMatchPage(AirPlugListActivty.this, (byte)1, dev.airPlug.priv_rc.tv_info.d_id, dev.handle);
				}
				else if ( text.equals( getString( R.string.sys_dev_action_bind ) ) )
				{
					// Binding goes through the gateway's main handle with the device sn; unbinding
					// passes a one-element handle array.
					CLib.ClRFGWJionAction( dev.main_handle, dev.sn );
				}
				else if ( text.equals( getString( R.string.sys_dev_action_unbind ) ) )
				{
					int handles[] = new int[1];
					handles[ 0 ] = dev.handle;
					CLib.ClRFGWDevDel(dev.main_handle, handles);
				}
			}
			
		});
		
		dialog.show();
	}
    
	/**  删除设备 */
	private void DelDev( DevInfo dev ) {
		UserManager.sharedUserManager().saveAllUserInfo(this);
		showAllDevs();
		Message msg = CLibService.DelDevHandler.obtainMessage();
		msg.what = 123;
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		msg.setData(b);
		CLibService.DelDevHandler.sendMessage(msg);
	}
	
	/**
	 * Opens the add page for a scanned device with its handle and formatted sn.
	 */
	private void addScanDev( DevInfo dev )
	{
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		b.putString("scansn", MyUtils.FormatSn(dev.sn));
		intent.setClass(AirPlugListActivty.this,
				PhoneAddDeviceActivity.class);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	
	/**
	 * Adapter over groupData/childData. With no groups it reports one group with no children,
	 * drawn as the empty-list view.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter 
	{
		private boolean isEmptyList;
		public boolean isNotified = false;
		private View emptylistView;
		
		public ExpandAdapter(Context ctx) 
		{

		}

		/**
		 * Returns null while the list is empty; otherwise the row's UserInfo.
		 */
		@Override
		public UserInfo getChild(int groupPosition, int childPosition) 
		{
			if (isEmptyList)
			{
				return null;
			}
			return (UserInfo) childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) 
		{
			return childPosition;
		}

		/**
		 * Binds a device row, reusing the holder stored as the view tag. Scan rows get a grey
		 * icon, the sn as title and the type text. Saved rows get the configuration's right button
		 * or slide buttons, an upgrade marker, a coloured icon, a composed title and a state line.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) 
		{
			ChildViewHolder holder = null;
			
			if (convertView == null) 
			{
				holder = new ChildViewHolder();
				convertView = getLayout(R.layout.dev_list_item);
				holder.initHolderView( convertView );
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ChildViewHolder) convertView.getTag();
			}
			
			AppStyleManager.setListItemClickSelectorStyle(AirPlugListActivty.this, holder.bar);
			// setData runs before getDev so a reused holder resolves this row's device, not the
			// one it last showed.
			holder.setData(groupPosition, childPosition);
			
			SpannableStringBuilder deviceName = null;
			UserInfo user = childData.get(groupPosition).get(childPosition);
			DevInfo dev = holder.getDev();
			String groupName = getGroup( groupPosition );
			
			if ( groupName.equals( AirPlugListActivty.this.getString( R.string.slave_lan_scan ) ) )
			{
				holder.txt_desp_line2.setVisibility( View.VISIBLE);
				holder.rightImgContainer1.setVisibility( View.GONE);
				holder.rightImgContainer2.setVisibility( View.GONE);
				holder.rightImgContainer3.setVisibility( View.GONE);
				holder.txt_desp_line3.setVisibility( View.GONE);
				holder.upgradeTab.setVisibility( View.GONE);
				holder.upgradeClicker.setVisibility( View.GONE);
				holder.btn_long_click_area.setVisibility( View.GONE);
				
				// Wujia scan rows show the themed expand arrow; other configurations show a grey,
				// non-clickable arrow.
				if (Config.getInstance(AirPlugListActivty.this).isWujia()){
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
					drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(drawable);
				}else{
					holder.btn_long_click.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn_dis);
					drawable.setColorFilter(getResources().getColor(R.color.read_gray), PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setImageDrawable(drawable);
					holder.btn_long_click.setBackgroundDrawable(null);
					holder.btn_long_click.setClickable(false);
				}
				
				
				holder.setLayout(convertView, true);
				holder.image.setColor(getResources().getColor(R.color.read_gray));
				holder.title.setText(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
				holder.txt_desp_line2.setText(getString(R.string.slave_type) + 
						getString(ShareData.getDevTypeCallback().getScanTextRid(dev.sub_type, dev.ext_type)));
				
				int nDevIconRID = ShareData.getDevTypeCallback().getDevIcon( dev );

				if ( nDevIconRID != 0 )
				{
					holder.image.setImageRid(nDevIconRID);
				}
				
				holder.setBarClickNormal();
				holder.btn_long_click.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			else
			{
				holder.txt_desp_line2.setVisibility(View.GONE);
				holder.txt_desp_line3.setVisibility(View.VISIBLE);
				if (!Config.getInstance(AirPlugListActivty.this).isWujia()){
					holder.rightImgContainer1.setVisibility( View.GONE);
					holder.rightImgContainer2.setVisibility( View.GONE);
					holder.rightImgContainer3.setVisibility( View.GONE);
					holder.btn_long_click_area.setVisibility( View.GONE);
					holder.btn_long_click.setVisibility( View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.dev_list_righ_btn);
					drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					// Outside Wujia the right button shows an alert image when an online device
					// can upgrade; without upgrade info the image keeps whatever it showed before.
					if (dev.upInfo != null){
						if (dev.is_online 
								&& dev.upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE)
						{
							holder.btn_long_click.setImageDrawable(getResources().getDrawable(R.drawable.dev_list_righ_btn_alert));
						} 
						else 
						{
							holder.btn_long_click.setImageDrawable(drawable);
						}
					}
					holder.setInfoImgClick();
					holder.btn_long_click.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					holder.btn_long_click.setBackgroundDrawable(null);
				}else{// 添加默认图片
					
					// Showing the slide guide is attempted on each Wujia row bind; the guided-sign
					// flag makes it appear only once.
					showLeftSlideGuide();
					
					holder.setSlideImges( dev );
					holder.btn_long_click.setVisibility( View.VISIBLE);
					holder.btn_long_click_area.setVisibility( View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
					drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
					holder.btn_long_click.setBackgroundDrawable(drawable);
					holder.setArrowSlideClick();
					
					// --------- 设备升级提醒小点点 ---------------------------
					if (dev.upInfo  != null) 
					{
						// Online devices that report isUpgradeRead show the upgrade dot, and its
						// clicker opens the swipe to reveal the upgrade button.
						if (dev.is_online && dev.isUpgradeRead())
						{
							// 升级提示只弹出一次
							if (ConfigUtils.getUpdateAlert() && isShowUpgradeAlert) 
							{
								isShowUpgradeAlert = false;
								new Thread(new Runnable() 
								{

									@Override
									public void run() 
									{
										try {
											Thread.sleep(1000);
											Message msg = showUpgradeHandler.obtainMessage();
											msg.what = 1;
											showUpgradeHandler.sendMessage(msg);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

								}).start();
							}
							holder.upgradeTab.setVisibility(View.VISIBLE);
							holder.upgradeClicker.setVisibility( View.VISIBLE);
							holder.upgradeClicker.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									list_air_plug.showRight();
								}
							});
						}
						else
						{
							holder.upgradeTab.setVisibility( View.GONE);
							holder.upgradeClicker.setVisibility( View.GONE);
							holder.upgradeClicker.setClickable(false);
							
						}
					}
					else
					{
						holder.upgradeTab.setVisibility( View.GONE);
						holder.upgradeClicker.setVisibility( View.GONE);
						holder.upgradeClicker.setClickable(false);
					}
				}
				
				
				holder.setLayout(convertView, false);
				
				WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				
				if (wuDev != null)
				{
					int color = wuDev.getCategoryColor(AirPlugListActivty.this);
					holder.image.setColors(color, color);
					deviceName = wuDev.getDevListItemTitle(getBaseContext(), dev, user);
				}
				if (deviceName == null)
				{
					deviceName = new SpannableStringBuilder();
				}
				
				
				// The title starts with the type-class title, if any, and then appends the device
				// nickname, else the saved local nickname, else the formatted sn.
				if ( dev.nickname != null && !dev.nickname.isEmpty() )
				{
					deviceName.append(dev.nickname);
				}
				else if ( user.local_nickname != null  && !user.local_nickname.isEmpty() ) 
				{
					deviceName.append(user.local_nickname);
				} 
				else 
				{
					deviceName.append(MyUtils.formatSnShow(Long.valueOf(dev.sn)));
				}
				
				holder.title.setText( deviceName );
				
				SpannableStringBuilder strBuilder = ShareData.getDevTypeCallback().getDevDescTextAndColor(AirPlugListActivty.this, dev);
				if (strBuilder != null)
				{
					holder.txt_desp_line3.setText(strBuilder);
				}
				
				int nDevIconRID = ShareData.getDevTypeCallback().getDevIcon( dev.sub_type, dev.ext_type );

				if ( nDevIconRID != 0 )
				{
					holder.image.setImageRid(nDevIconRID);
				}
				
				holder.setBarClickNormal(); // 设置跳转到控制界面
				
				// Encodes the row as group × 100 + child, e.g. group 1 child 3 gets id 103.
				convertView.setId((groupPosition * 100) + childPosition);
			}
			return convertView;
		}
		

		
		
		@Override
		public int getChildrenCount(int groupPosition) 
		{
			// Zero children for the placeholder group shown when the list is empty.
			if (isEmptyList)
			{
				return 0;
			}
			return childData.get(groupPosition).size();
		}

		@Override
		public String getGroup(int groupPosition) 
		{
			if (isEmptyList)
			{
				return null;
			}
			return groupData.get(groupPosition);
		}

		/**
		 * Also refreshes isEmptyList, which getChild, getGroup, getChildrenCount and getGroupView
		 * depend on; e.g. 0 groups returns 1 and sets it true.
		 */
		@Override
		public int getGroupCount() 
		{
			int count = groupData.size();
			if (count > 0)
			{
				isEmptyList = false;
			} 
			else
			{
				isEmptyList = true;
				count = 1; //显示一项空提示
			}
			return count;
		}

		@Override
		public long getGroupId(int groupPosition) 
		{
			return groupPosition;
		}

		/**
		 * Returns the lazily built empty view while the list is empty. Otherwise it reuses a
		 * convertView only if it carries a GroupViewHolder tag, so the empty view is never
		 * recycled as a header.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) 
		{
			GroupViewHolder holder = null;
			
			if (isEmptyList)
			{
				if ( emptylistView == null)
				{
					initEmptyView();
				}
				convertView = emptylistView;
			} 
			else
			{
				if (convertView != null) 
				{
					Object tag = convertView.getTag();
					if (tag != null && tag instanceof GroupViewHolder) 
					{
						holder = (GroupViewHolder) convertView.getTag();
						
					} 
					else 
					{
						convertView = null;
					}
				}
				
				if ( convertView == null ) 
				{
					holder = new GroupViewHolder();
					convertView = getLayout(R.layout.list_empty);
					convertView.setTag(holder);
					
				}
				
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean isEmpty() {
			return isEmptyList;
		}
		
		/**
		 * Builds the empty-list view through the banner. Window size info is initialised first if
		 * unknown, and tapping the view opens smart config.
		 */
		private void initEmptyView()
		{
			SystemInfo sysInfo = SystemInfo.getInstance();
			
			// 屏幕信息尚未初始化时先初始化
			if (sysInfo.containerHeight <= 0)
			{
				sysInfo.initWindowSizeInfo(Layout_content);
			}
			
			emptylistView = bannerView.buildEmptyDispalyView(list_air_plug, 
					getString(R.string.v3_list_no_aplug), 
					new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							UIHelper.showSmartConfigPage(AirPlugListActivty.this, 0);
						}
					});
		}

	}
	

	
	
	/**
	 * One-time swipe tutorial over the first list row. The guided sign is stored before display,
	 * so it never repeats. The highlight top is banner height plus title size plus the status bar
	 * height, with 24 dp used when that height reads 0. The highlight spans one item height and
	 * the full width.
	 */
	private void showLeftSlideGuide()
	{
		if(airplug_adapter != null && !ConfigUtils.getGuidedSign("com.guide.list_slide"))
		{
			ConfigUtils.setGuidedSign("com.guide.list_slide", true);
			featureGuideUtils = new NewFeatureGuideUtils(this);
			featureGuideUtils.setShown(true);
			
			int initStatusHeight = ScreenUtil.getStatusBarHeight(getBaseContext());
			if (initStatusHeight == 0)
			{
				initStatusHeight = ScreenUtil.dp2px(getBaseContext(), 24);
			}
			
			int itemHegiht = (int)getItemHeight();
			int Top = getRealListPosition() + initStatusHeight;
			
			list_air_plug.setSelection(list_air_plug.getTop());
			
			featureGuideUtils.setHightLightArea(Top, Top + itemHegiht , width, (int)(itemHegiht * 1.5f), R.drawable.img_guide_finger, getString(R.string.guide_list_slide) );
			
			// The guide's runnable toggles the swipe open and closed to demonstrate the gesture.
			featureGuideUtils.display(new Runnable() {
				
				@Override
				public void run() {
					if (list_air_plug.isSwiped())
					{
						hideItemExtraContent();
					}
					else
					{
						showItemExtraContent();
					}
				}
			});
		}
	}
	
	/**
	 * True while the Wujia swipe guide has not yet been shown or is on screen; upgrade prompts and
	 * auto-jumps wait while it is true.
	 */
	private boolean isSlideGuideShown()
	{
		return (ConfigUtils.isWujia() && !ConfigUtils.getGuidedSign("com.guide.list_slide"))||(featureGuideUtils != null && featureGuideUtils.isShown() );
	}
	
	
	/**
	 * Divides the space below the list's top offset into LIST_ITEM_SHOW_NUM rows, capped at
	 * LIST_ITEM_DP. For example, height 1920 and offset 300 give 324 px; at density 3 that is 108
	 * dp, over 72, so the result becomes sp2px(72), 216 px at font scale 1.
	 */
	public float getItemHeight()
	{
		float result = (float)(height - getListPostion()) / (float)LIST_ITEM_SHOW_NUM;
		if (ScreenUtil.px2dp(this, result) > LIST_ITEM_DP)
		{
			result = ScreenUtil.sp2px(this, LIST_ITEM_DP);
		}
		return result;
	}
	
	private static int LIST_ITEM_SHOW_NUM = 5;
	private static int LIST_ITEM_DP = 72;
	/**
	 * 计算列表页上的列表流结束的位置
	 */
	public int getListPostion()
	{
		return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
	}
	
	/**
	 * 引导滑动动作过程中，获取高亮区域的实际top值
	 */
	public int getRealListPosition()
	{
		return bannerView.getBannerViewHeight() + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
	}
	
}
