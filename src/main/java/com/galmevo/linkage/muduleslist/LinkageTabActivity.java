/*
 * Builds a tabbed main screen and a side menu of user actions and families. onCreate picks the
 * tabs from configuration flags, always starting with the device list, and fills parallel arrays
 * of labels, images and activity classes. initPage turns those arrays into TabHost tabs. It swaps
 * the linkage tab between ModulesListActivity and RulesListActivity depending on whether
 * LinkageManager holds any rules. The tab-change listener recolours the tab indicators and
 * rebuilds the title buttons for each page. Side-menu data is rebuilt by updateCommunityInfo on
 * resume, on menu open, on library callbacks and on the family broadcast, while scan and family
 * results arrive in onActivityResult keyed by request code.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenu;
import com.galmevo.airplug.AppAboutWoxterActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputCaptchaActivity;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevTipActivity;
import com.galmevo.airplug.ScanQrFailActivity;
import com.galmevo.airplug.WujiaAuthQrLoginActivity;
import com.galmevo.airplug.WujiaListGroupActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.LinkageMenuUtils;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.menu.MenuItemFactory;
import com.galmevo.rf.lock.youtai.YtLockDirectActivity;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

public class LinkageTabActivity extends BaseTabActivity
{
	/**
	 * Sent after the current family is switched in the side menu; the filter registered by this
	 * activity does not include this action.
	 */
	public static final String BROADCAST_INTENT_UPDATE_DEV_LIST = "broadcast_intent_action_update_dev_list";
	/**
	 * Handled by broadcastReceiver; its EventId and ErrNo extras decide whether a deletion tip is
	 * shown before the side menu is refreshed.
	 */
	public static final String BROADCAST_INTENT_UPDATE_FAMILY = "broadcast_intent_action_update_family";
	/**
	 * Preference key that records the guide image was already shown, so onCreate shows it only
	 * once.
	 */
	private static final String KEY_GUIDE_SLID = "guide_slid";	
	private static final int REQ_CODE_CREATE_FAMILY = 18034;
	private static final int REQ_CODE_EDIT_FAMILY = 18035;
	/**
	 * Public request code; its result always refreshes the menu and shows a tip, and on failure it
	 * starts the header-tap throttle.
	 */
	public static final int REQ_CODE_EDIT_MEM_FROM_MENU = 18036;
	//[start] 侧边栏添加
	private ExpandableListView mExpLvMenu;
	/**
	 * Group items of the side menu; index i here pairs with index i of mMenuChildData, and
	 * onChildClick relies on that pairing.
	 */
	private List<MenuItem> mMenuItems; 
	/**
	 * Children per group. With the Config linkage flag set, phone support on and no user name,
	 * groups are LINKAGE_USER, SMART_HOME_LIST, HOME_MANAGE, SETTING, EXIT and children are pad,
	 * family list, pad, pad, pad, so the family list sits at index 1 in both.
	 */
	private List<List<MenuItemChild>> mMenuChildData;
	/**
	 * Built once from the two lists above; getGroupData and getChildData clear and refill those
	 * same list objects rather than replacing them, then notifyDataSetChanged redraws.
	 */
	private ExpMenuListAdapter mExpMenuAdapter;
	private Activity mContext;
	//[end] 侧边栏添加
	
	private Bundle Extras;
	/**
	 * One holder and one intent per tab, sized in onCreate to the tab count.
	 */
	private TabwidgetHolder tvTab[] = null;
	private Intent intents[] = null;

	/**
	 * Labels, normal images and selected images are parallel by tab position; the label is also
	 * the tab id used by the tab-change listener.
	 */
	private String tabStrings[] = null;
	private Integer tabImgs[] = null;
	private Integer tabSelectImgs[] = null;
	
	private Class<?> classes[] = null;
	/**
	 * Order here is tab order; initPage may replace the ModulesListActivity entry with
	 * RulesListActivity at the same index, and back.
	 */
	private List<Class<?>> tabClassList = new ArrayList<Class<?>>();
	/**
	 * Read from the launching intent's "handle" extra (default 0) and copied into Extras for every
	 * tab.
	 */
	private int handle;
	private SoundUtls soundUtls;
	private Obj obj;
	private int devType;
	private boolean isPhoneUser = false;
	/**
	 * Id (label) of the selected tab; initPage resets it to the first label.
	 */
	private String currentPage;
	/**
	 * True until the first initPage call selects tab 0; only after that can initPage(true) jump to
	 * the linkage tab.
	 */
	private boolean isFistShowTab = true;
	
	/**
	 * Time of the last failed member edit; taps on the menu header within 3500 ms of it are
	 * ignored. Starting at 0 lets the first tap through.
	 */
	private long mMenuHeadLastClick = 0L;
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if(BROADCAST_INTENT_UPDATE_FAMILY.equals(action))
			{
				int eventId = intent.getIntExtra("EventId", 0);
				int errNo = intent.getIntExtra("ErrNo", 0);
				
				Log.Activity.d("get broadcast event: " + eventId);
				// The tip is shown before updateCommunityInfo because showDeletedMsg looks the
				// family name up in the current mMenuChildData, which the update clears and
				// refills.
				if(eventId == CLib.LA_HOME_SHRED_DELETED_BY_CREATOR)
					handleDeleted(errNo);
				
				updateCommunityInfo();
			}
			else
			{
				// The only other registered action is the rule-status one: title buttons are
				// rebuilt with add and share, and tabs are rebuilt with isNeedInit true so the
				// linkage tab is selected.
				cleranTitleButton();
				addHasRulesTitle();
				initPage(true);
			}
		}
	};
	
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		public void onTabChanged(String tabId)
		{
			// The tab id is the label string, because initPage creates each spec with
			// newTabSpec(tabStrings[i]).
			currentPage = tabId;
			clearTabImgFilter();
			cleranTitleButton();	
			boolean isFirst = false;
			// The title shows the current family name when there is one, otherwise the tab label.
			if(LinkageCommunityUtils.getCurrentCommunity() != null)
			{
				setShowTitle(LinkageCommunityUtils.getCurrentCommunity().name);
			}
			else
			{
				setTitle(tabId);
			}
			// Finds the selected tab's index by label, highlights it, and marks isFirst only for
			// index 0; selecting the first tab therefore passes true to setBackButtonVisibility.
			for (int i=0; i<tabStrings.length; i++) {
				if (tabStrings[i].equals(tabId)) {
					setCurrentTabImg(i);
					tvTab[i].img_line.setColorFilter(main_color);
					tvTab[i].tabwidget_title.setTextColor(main_color);
					isFirst = i == 0 ? true : false;
					break;
				}
			}			
			// Buttons are added after cleranTitleButton at the top of this method, so switching
			// tabs does not stack buttons.
			addTitleAddBtn();
			setBackButtonVisibility(isFirst);
		}
	};

	private void addHasRulesTitle(){
		addLinkAddBtn();
		addLinkShareBtn();
	}

	private void addLinkAddBtn(){
		this.addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			public void onClick(View v) {
				// Extras is the same bundle initPage copies into tab intents, so this write
				// changes what later rebuilt tabs receive.
				Extras.putBoolean("hasHeader", false);
				// Any open ModulesListActivity is finished before a new one is shown, so only one
				// stays in the stack.
				ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
				UIHelper.showPage(LinkageTabActivity.this, ModulesListActivity.class, Extras);
			}
		});
	}
	
	private void addLinkShareBtn(){
		this.addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.showPage(LinkageTabActivity.this, LinkageShareGroupActivity.class,
						Extras);
			}
		});
	}
	
	private void addTitleAddBtn(){
		// Buttons depend on the page. The first tab, or a null page, gets add-device and share.
		// The linkage tab gets add and share when rules exist, and only share when none do. The
		// history tab gets none, the label tab gets create-label, and any other tab gets group
		// editing for handle.
		if (currentPage != null && !tabStrings[0].equals(currentPage)) {
			if (currentPage.equals(getString(R.string.tab_linkage))) {
				if (checkHasRule())
					addHasRulesTitle();
				else
					addLinkShareBtn();
			}
			else if (currentPage.equals(getString(R.string.gatelock_record))) {
				cleranTitleButton();
			}
			else if(currentPage.equals(getString(R.string.label_str))){
				cleranTitleButton();
				addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
					public void onClick(View v) {
						UIHelper.showCreateLabelPage(LinkageTabActivity.this);
					}
				});
			}
			else {
				addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
					public void onClick(View v) {
						UIHelper.showEditGroupPage(LinkageTabActivity.this, handle);
					}
				});
			}
		}else {
			addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
				public void onClick(View v) {
					UIHelper.showAddDevDialog(LinkageTabActivity.this, handle);
				}
			});
			addLinkShareBtn();
		}
	}

	private boolean checkHasRule()
	{
		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		// True only for a non-null, non-empty rule list.
		return rules != null && rules.size() > 0;
	}
	private void clearTabImgFilter()
	{
		// Resets every indicator to gray; callers then colour the selected one.
		for (int i=0; i<tvTab.length; i++) {
			tvTab[i].img_line.setColorFilter(main_gray_color);
			tvTab[i].tabwidget_title.setTextColor(main_gray_color);
		}
	}
	
	//[start] 侧边栏菜单单击事件
	/**
	 * 初始化列表数据
	 */
	private void getChildData() {
		// The list is reused so the adapter keeps the same object; entries must stay in step with
		// the groups built by getGroupData.
		if (null == mMenuChildData) {
			mMenuChildData = new ArrayList<List<MenuItemChild>>();
		} else {
			mMenuChildData.clear();
		}
		
		if (LinkageManager.getInstance().getCommunityNum() == 0) {
			Log.Activity.d("没有获取到家庭数据");
		} else {
			Log.Activity.d("有家庭数据！！！");
			// With at least one family loaded, the title and menu header are refreshed as well.
			setTitleAndMenuHead();
		}
		// Each entry lines up with a group: pads for the user items, the family list for
		// SMART_HOME_LIST and a pad for HOME_MANAGE, then two trailing pads for SETTING and EXIT.
		// With a user name this gives pad, pad, family list, pad, pad, pad, six entries for six
		// groups.
		if(Config.getInstance(this).is_support_linkage){
			if(ConfigUtils.is_support_phone)
				mMenuChildData.add(LinkageMenuUtils.getPadChild());
			if(ConfigUtils.is_support_phone && !TextUtils.isEmpty(LinkageManager.getInstance().getUserName()))
				mMenuChildData.add(LinkageMenuUtils.getPadChild());
			mMenuChildData.add(LinkageMenuUtils.getSmartHomeChild(LinkageManager.getInstance().getCommunityDigests(), LinkageManager.getInstance().getCurrentCommunityId()));
			mMenuChildData.add(LinkageMenuUtils.getPadChild());
		}
		mMenuChildData.add(LinkageMenuUtils.getPadChild());
		mMenuChildData.add(LinkageMenuUtils.getPadChild());
	}

	/**
	 * 初始化菜单父项数据
	 */
	private void getGroupData() {
		if (null == mMenuItems) {
			mMenuItems = new ArrayList<MenuItem>();
		} else {
			mMenuItems.clear();
		}
		// The factory is cleared before the adds, and its resulting items are copied into
		// mMenuItems.
		MenuItemFactory.clearAddedItem();
		// Add order is group position: with phone support there are one or two leading user items,
		// depending on whether a user name exists.
		if(ConfigUtils.is_support_phone) {
			if(TextUtils.isEmpty(LinkageManager.getInstance().getUserName())){
				MenuItemFactory.add((MenuItem.Type.LINKAGE_USER), false, null);
			}else{
				MenuItemFactory.add((MenuItem.Type.LINKAGE_SWITCH_USER), false, null);
				MenuItemFactory.add((MenuItem.Type.MODIFY_PWD), false, null);
			}
		}
		MenuItemFactory.add((MenuItem.Type.SMART_HOME_LIST), false, null);
		MenuItemFactory.add((MenuItem.Type.HOME_MANAGE), false, null);
		MenuItemFactory.add((MenuItem.Type.SETTING), false, null);
		MenuItemFactory.add((MenuItem.Type.EXIT), false, null);
		mMenuItems.addAll(MenuItemFactory.getMenuItems());
	}

	private void handleDeleted(int deliteComId)
	{
		
		// The id is matched against child item ids to find the family name for the tip.
		showDeletedMsg(deliteComId);
	}
	
	private void initLinkageMoreMenu() {
		// Group and child data must exist before the adapter is built from them;
		// setLinkageMoreMenu returns the list view used for the listeners below.
		getGroupData();
		getChildData();
		mExpMenuAdapter = new ExpMenuListAdapter(this.mContext, mMenuItems, mMenuChildData);
		mExpLvMenu = setLinkageMoreMenu(handle, true, mExpMenuAdapter);

		// 设置Group(父项)的点击监听器
		mExpLvMenu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning false lets the list run its default expand or collapse; only EXIT
				// without smart devices consumes the click by returning true after exiting.
				switch (mMenuItems.get(groupPosition).type) {
					case LINKAGE_USER:
						closeDrawer();
						// While any device is upgrading, registration is blocked with an alert.
						if(UserManager.sharedUserManager().hasUpgradingDev()){
							AlertToast.showAlert(mContext, getString(R.string.v3_is_upgrating));
							return false;
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isRegister", true);
						bundle.putBoolean("is_v3_login", true);
						intent.setClass(mContext, PhoneInputCaptchaActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case LINKAGE_SWITCH_USER:
						closeDrawer();
						Intent intent1 = new Intent();
						intent1.setClass(LinkageTabActivity.this, PhoneLoginActivity.class);
						startActivity(intent1);
						break;
					case MODIFY_PWD: {
						closeDrawer();
						Bundle tmp_ex = new Bundle();
						tmp_ex.putBoolean("dev_pwd", false);
						UIHelper.showPage(LinkageTabActivity.this, PhoneChangePwdActivity.class, tmp_ex);
					}
					break;
					case HOME_MANAGE:
						closeDrawer();
						Intent intent2 = new Intent(mContext, FamilyMemberListActivity.class);
						Bundle bundel = new Bundle();
						bundel.putInt("SelectedCommunityId", LinkageManager.getInstance().getCurrentCommunityId());
						intent2.putExtras(bundel);
						// Started for result so onActivityResult can show exit or delete outcomes
						// under REQ_CODE_EDIT_FAMILY.
						startActivityForResult(intent2, REQ_CODE_EDIT_FAMILY);
						break;
					case SETTING:
						closeDrawer();
						UIHelper.showSystemSettingPage(mContext, 0, 1);
						break;
					case EXIT:
						closeDrawer();
						// Exit is blocked during upgrades; with smart devices a quit dialog is
						// shown instead of exiting at once.
						if(UserManager.sharedUserManager().hasUpgradingDev()){
								AlertToast.showAlert(mContext, getString(R.string.v3_is_upgrating));
								break;
						}
						if(UserManager.sharedUserManager().hasSmartDev(isPhoneUser)){
							CustomSlidDialog.msgQuitDialog(mContext).setMsgHeight().show();
						}
						else{
							ActivityManagement.getInstance().AppExit(mContext, false);
							return true;
						}
						break;
					default:
						break;
				}
				return false;
			}
		});
		
		// 设置Group(父项)的开关监听器
		mExpLvMenu.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// 关闭其它的group组件
				int groupCount = mExpLvMenu.getExpandableListAdapter().getGroupCount();
				for (int i = 0; i < groupCount; i++) {
					if (groupPosition != i) {
						mExpLvMenu.collapseGroup(i);     
				    }
				}
			}
		});

		// 设置Children(子项)的点击监听器
		mExpLvMenu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) 
			{
				closeDrawer();
				// Only children of the family group act. The last position, or an empty list,
				// opens family creation; with 4 children, position 3 creates and positions 0 to 2
				// switch to that child's id.
				if (mMenuItems.get(groupPosition).type == MenuItem.Type.SMART_HOME_LIST)
				{
					if (mMenuChildData.get(groupPosition).size() == 0 || mMenuChildData.get(groupPosition).size()-1 == childPosition) {
						Intent intent = new Intent(mContext, CreateFamilyActivity.class);
						intent.putExtra("OperationType", 1);
						startActivityForResult(intent, REQ_CODE_CREATE_FAMILY);
					} else {
						int comId = mMenuChildData.get(groupPosition).get(childPosition).id;
						// After switching, the menu is redrawn, the title and header are
						// refreshed, and device lists are told by broadcast.
						LinkageManager.getInstance().setCurrentCommunity(comId);
						mExpMenuAdapter.notifyDataSetChanged();
						setTitleAndMenuHead();
						Intent intent = new Intent(BROADCAST_INTENT_UPDATE_DEV_LIST);
			    		LinkageTabActivity.this.sendBroadcast(intent);
					}
				}
				
				return false;
			}
		});
	}
	//[end] 侧边栏事件
	private void initMoreMenu()
	{
		// The back-button slot shows the menu icon; linkage builds the drawer, otherwise a
		// MoreMenu.
		setBackBtnImg(R.drawable.title_menu);
		if(ConfigUtils.is_support_linkage)
		{
			initLinkageMoreMenu();
		}else {
		    MoreMenu moreMenu = new MoreMenu();
		    moreMenu.setActivity(this, handle);
		    // Phone users get the password item; others get phone login only when phone support is
		    // on and the inherited language is "zh".
		    if(isPhoneUser)
		    	moreMenu.add(MoreMenu.ItemId.PHONE_PWD);
		    else if(ConfigUtils.is_support_phone && "zh".equals(language))
		    	moreMenu.add(MoreMenu.ItemId.PHONE);
		    if(ConfigUtils.isWujia() || ConfigUtils.supportFAQ)
		        moreMenu.add(MoreMenu.ItemId.FAQ);
		    ConfigUtils.setListMoreMenu(moreMenu);
	        moreMenu.add(MoreMenu.ItemId.ABOUT);
	        if(ConfigUtils.airplug_vendorid == "youtai")
	        	moreMenu.add(R.drawable.more_menu_faq, getString(R.string.ytlock_more_menu_direct), new MoreMenu.OnClickItem() {
					public void onClick(String title) {
						startActivity(new Intent(LinkageTabActivity.this, YtLockDirectActivity.class));
					}
				});
	        // The last item is account switching for phone users and quit for everyone else.
	        if(isPhoneUser)
	        	moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH);
	        else
	        	moreMenu.add(MoreMenu.ItemId.QUIT);
		    moreMenu.addToActivity(true);
		}
	}
	private void initPage(boolean isNeedInit)
	{
		// Runs repeatedly (onCreate, broadcast, callbacks), so it resets the page and rebuilds all
		// tabs from scratch.
		currentPage = tabStrings[0];
		if (tabClassList != null && !tabClassList.isEmpty())
		{
			// Example: [MainDev, Modules, History] becomes [MainDev, Rules, History] when rules
			// exist; labels and images are untouched, so the tab keeps its position and label.
			if(checkHasRule() == true) 
			{
				int home_idx = tabClassList.indexOf(ModulesListActivity.class);
				if (home_idx != -1)
				{
					tabClassList.remove(ModulesListActivity.class);
					tabClassList.add(home_idx, RulesListActivity.class);
				}
			}
			else {
				int home_idx = tabClassList.indexOf(RulesListActivity.class);
				if (home_idx != -1) {
					tabClassList.remove(RulesListActivity.class);
					tabClassList.add(home_idx, ModulesListActivity.class);
				}
			}
			// Snapshot of the class order used to build intents and tabs below.
			classes = tabClassList.toArray(new Class[tabClassList.size()]);
		    for (int i=0; i<classes.length; i++)
		    {
		    	intents[i] = new Intent(this, classes[i]);
		    	// Extras is shared, so hasHeader written here stays in it and is copied into every
		    	// later intent in this loop and in later calls until another write replaces it.
		    	if((classes[i].equals(ModulesListActivity.class) || classes[i].equals(RulesListActivity.class)) && checkHasRule() == false){
					Extras.putBoolean("hasHeader", true);
		    	}	
				intents[i].putExtras(Extras);
		
			}
		    
		    // clearAllTabs lets this method rebuild tabs on repeated calls without duplicates.
		    tabHost.setup();
		    
			{
			    tabHost.clearAllTabs();
			    for (int i=0; i<classes.length; i++) 
			    {
			    	tvTab[i] = new TabwidgetHolder();

			    	View view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
			    	tvTab[i].initHolderView(view);
			    	tvTab[i].tabwidget_title.setText(tabStrings[i]);
			    	tvTab[i].img_line.setImageResource(tabImgs[i]);

			    	tabHost.addTab(tabHost.newTabSpec(tabStrings[i]).setIndicator(view).setContent(intents[i]));
			    	// Tabs always exist; their indicator views are hidden unless the linkage tab
			    	// page flag is set.
			    	if(ConfigUtils.is_support_linkage_tab_page)
			    		view.setVisibility(View.VISIBLE);
			    	else
			    		view.setVisibility(View.GONE);
				}
			}
		    clearTabImgFilter();
		
			tabHost.setOnTabChangedListener(MyTabChangedListener);
			
			// The first display always selects tab 0 and clears isFistShowTab. Later calls with
			// isNeedInit true select the Modules or Rules tab if present. Example: onCreate's
			// initPage(false) selects tab 0, and a later rule broadcast's initPage(true) selects
			// the linkage tab.
			if (isNeedInit && !isFistShowTab) 
			{
				int curTabIdex = tabClassList.indexOf(ModulesListActivity.class);
				if (curTabIdex == -1)
					curTabIdex = tabClassList.indexOf(RulesListActivity.class);

				if(curTabIdex > -1)
				{
					tabHost.setCurrentTab(curTabIdex);
					tvTab[curTabIdex].tabwidget_title.setTextColor(main_color);
					tvTab[curTabIdex].img_line.setColorFilter(main_color);
				}
			} //默认跳到第一页
			else 
			{
				tabHost.setCurrentTab(0);
				isFistShowTab = false;
				tvTab[0].tabwidget_title.setTextColor(main_color);
				tvTab[0].img_line.setColorFilter(main_color);
			}
			setCurrentTabImg(0);
		}
	}

	private void initUtls(){
		// The sound pool uses the current sound and vibrate preferences and is released in
		// onDestroy.
		soundUtls = new SoundUtls();
		soundUtls.initAirPlugSoundPool(getBaseContext());
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),ConfigUtils.getViabrateEnable());
	}

	private void registerReceiver() {
		// Both actions go to broadcastReceiver; it is unregistered in onDestroy.
		IntentFilter dynamic_filter = new IntentFilter("broadcast_whether_has_rule");
		dynamic_filter.addAction(BROADCAST_INTENT_UPDATE_FAMILY);
		registerReceiver(broadcastReceiver, dynamic_filter);
	}
	
	private void scanAddDev(String shareCode) {
		// Codes over 64 bytes or not matching the expected pattern go to the failure page; a
		// 70-byte code fails even if it matches.
		if (shareCode.getBytes().length > 64 || !shareCode.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$"))
			UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
		else
		{
    		Intent i = new Intent(this, ScanAddDevTipActivity.class);
    		i.putExtra("handle", handle);
    		i.putExtra("ShareCode", shareCode);
    		startActivity(i);
		}
	}

	private void scanAuthorize(String content) {
		Bundle ex = new Bundle();
		ex.putString("ScanResult", content);
		// The raw scan text is passed on unchanged under "ScanResult".
		UIHelper.showPage(this, WujiaAuthQrLoginActivity.class, ex);
	}
	
	private void scanJoinCommunity(String shareCode)
	{
		// A null or empty code is ignored silently.
		if (shareCode == null || shareCode.equals(""))
			return;
		// Without an online community connection or with networking disabled, a toast explains and
		// nothing is sent.
		if(!LinkageManager.getInstance().isCommunityOnline() || SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED){
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_scanqr_nolink_server));
			return;
		}
		int comHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
		String name = DevUtils.getPhoneDesc();
		// Byte length decides whether to cut, but the cut keeps up to 16 characters; a
		// 20-character ASCII name becomes 16 characters.
		if (name.getBytes().length > 16)
			name = name.substring(0, Math.min(16, name.length()));
		LinkageManager.getInstance().communityShareJoin(comHandle, shareCode, name);
	}

	private void setCurrentTabImg(int idx){
		// Only index idx gets its selected image; the others get their normal image.
		for (int i=0; i<tvTab.length; i++) {
			if (i == idx) {
				tvTab[i].img_line.setImageResource(tabSelectImgs[i]);
			} else {
				tvTab[i].img_line.setImageResource(tabImgs[i]);
			}
		}
	}

	private void setShowTitle(String name){
		// A null name gives an empty title.
		setTitle(name == null ? "" : name);
	}
	
	private void setTitleAndMenuHead()
	{
		LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();

		// Does nothing without a current family; the role icon is set only when member info for
		// this user exists, and the user name falls back to empty.
		if (community != null) {
			setCurrentCommunityName(community.name);
			setShowTitle(community.name);

			LinkageCommunityMemberExport mem = LinkageManager.getInstance().getMemberInfoOfMe(community.id);
			if (mem != null) {
				setCurrentUserIcon(mem.roleId);
			}

			String userNameId = LinkageManager.getInstance().getUserName();
			if (!TextUtils.isEmpty(userNameId)) {
				setCurrentUserName(userNameId);
			}
			else {
				setCurrentUserName("");
			}
		}
	}

    private void shareComm(String shareCode)
    {
		// Same join call as scanJoinCommunity, but it reports a share failure and has no
		// empty-code check.
		if(!LinkageManager.getInstance().isCommunityOnline() ||
				SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED){
			AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(R.string.linage_share_fail));
			return;
		}
		int comHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
		String name = DevUtils.getPhoneDesc();
		if (name.getBytes().length > 16)
			name = name.substring(0, Math.min(16, name.length()));
		LinkageManager.getInstance().communityShareJoin(comHandle, shareCode, name);

    }
	
    private void showDeletedMsg(int deliteComId)
    {
		String deletedComName = "";
		// No tip appears when no child has that id, because the name stays empty.
		for (List<MenuItemChild> child : mMenuChildData	) {
			for (MenuItemChild item : child) {
				if(deliteComId == item.id){
					deletedComName = item.title;
					break;
				}
			}
		}
		if(!deletedComName.isEmpty())
			AlertToast.showCenterTips(this, String.format(getString(R.string.linkage_family_mem_deleted_tip), deletedComName), 3000);
	}
    
    private void updateCommunityInfo()
    {
    	// Depends on mExpMenuAdapter, which only initLinkageMoreMenu creates under the linkage
    	// flag.
    	if(ConfigUtils.is_support_linkage){
			getGroupData();  // 更新左侧边栏显示内容
			getChildData();
			mExpMenuAdapter.notifyDataSetChanged();
		}
    }
	@Override
	protected void CallbackHandler(int event,int arg1,int arg2)
	{
		super.CallbackHandler(event, arg1, arg2);
		Log.Activity.d("xxxddd linkage tab event = " + event);
		switch (event) {
		// User or family changes rebuild tabs with isNeedInit false, which selects tab 0, then
		// rebuild the menu.
		case CLib.LA_USER_CHANGED:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_HOME_ADDDEV_CHANGED:
		case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
			initPage(false);
			updateCommunityInfo();
			break;
		case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
			// arg2 carries the family id; the tip is shown before the refresh so the name can
			// still be found.
			handleDeleted(arg2);
			updateCommunityInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, except the special no-family code below.
		if (Activity.RESULT_OK == resultCode)
		{
			String extra;
			switch (requestCode) {
				// 10086 is a device-add scan, 10087 a family-join scan, and 10088 a general scan
				// sorted by pattern.
				case 10086:
					Bundle bundle = data.getExtras();
					String shareCode = bundle.getString("RESULT");
					Log.Activity.d("--scan  QR result:"
							+ shareCode);
					scanAddDev(shareCode);
					break;
				case 10087:
					Bundle bundle1 = data.getExtras();
					String shareCode1 = bundle1.getString("RESULT");
					Log.Activity.d("--scan  QR result:"
							+ shareCode1);
					scanJoinCommunity(shareCode1);
					break;
				case 10088:
					String result = data.getExtras().getString("RESULT");
					Log.Activity.d("--scan  QR result:"
							+ result);
					
					if(!TextUtils.isEmpty(result))
					{
						// Patterns are tried in order and the first match picks the handler; an
						// empty result or no match opens the failure page.
						if(result.matches("^\"v\":\"[\\d]\",\"1E\":\"[\\s\\S]*\",\"1R\":\"[\\s\\S]*\"$"))
						{
							scanAddDev(result);
						}else if(result.matches("^\"v\":\"[\\d]\",\"1R\":\"[\\s\\S]*\",\"qa6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$"))
						{
							scanJoinCommunity(result);
						}else if(result.matches("^\\{\"type\":\"[\\s\\S]*\",\"random\":\"[\\s\\S]*\",\"data\":\"[\\s\\S]*\"\\}$"))
						{
							scanAuthorize(result);
						}
						else if(result.matches("^\"v\":\"[\\d]+\",\"1R\":\"[\\s\\S]*\",\"na6\":\"[\\s\\S]*\",\"6yEsLH\":\"[\\s\\S]*\"$"))
						{
							shareComm(result);
							
						}else
						{
							UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
						}
					}else
					{
						UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
					}
					break;
				case REQ_CODE_CREATE_FAMILY:
					// The tip is formatted with the new family's name; the menu is refreshed only
					// on success.
					extra = data.getStringExtra("NewCreateFamily");
					boolean createSuccess = data.getBooleanExtra("CreateFamilySuccess", false);
					String msgCreate = "";
					
					if(createSuccess)
					{
						msgCreate = getString(R.string.linkage_create_family_success);
						updateCommunityInfo();
					}
					else
						msgCreate = getString(R.string.linkage_create_family_failed);
					
					AlertToast.showCenterTips(this, String.format(msgCreate, extra), 3000);
					break;
				case REQ_CODE_EDIT_FAMILY:
					boolean exitFamilySuccess = data.getBooleanExtra("ExitFamilySuccess", false);
					boolean isSuccess = data.getBooleanExtra("DeleteSuccess", false);
					boolean isDeletedByCreator = data.getBooleanExtra("IsDeletedByCreator", false);
					data.getIntExtra("DelComId", 0);
					extra = data.getStringExtra("FamilyName");
					String msg = "";
					
					// Check order matters: deletion by the creator wins, then exiting, then the
					// delete result. Example: ExitFamilySuccess true gives the exit tip with
					// FamilyName and a menu refresh.
					if(isDeletedByCreator)
					{
						AlertToast.showCenterTips(this, String.format(getString(R.string.linkage_family_mem_deleted_tip), extra), 3000);
						updateCommunityInfo();
						break;
					}
					if(exitFamilySuccess)
					{
						msg = String.format(getString(R.string.linkage_exit_family_success_tip), extra);
						updateCommunityInfo();
					}
					else
					{
						if(isSuccess){
							msg = getString(R.string.linkage_del_family_success);
							updateCommunityInfo();
						}
						else
							msg = getString(R.string.linkage_del_family_failed);
						
						msg = String.format(msg, extra);
					}
					if(!msg.isEmpty())
						AlertToast.showCenterTips(this, msg, 3000);
					break;
				case REQ_CODE_EDIT_MEM_FROM_MENU:
					// The menu is refreshed whatever the outcome; a failure also stamps
					// mMenuHeadLastClick to throttle header taps.
					updateCommunityInfo();
					String promptMsg;
					boolean isEditSuccess = data.getBooleanExtra("EditMemSuccess", false);
					if(isEditSuccess)
						promptMsg = getString(R.string.linkage_edit_family_member_success);
					else {
						mMenuHeadLastClick = System.currentTimeMillis();
						promptMsg = data.getBooleanExtra("IsNoMyInfo", false) ?
								getString(R.string.linkage_family_mem_no_info) :
								getString(R.string.linkage_edit_family_member_failed);
					}
					AlertToast.showCenterTips(this, promptMsg, 3000);
					break;
			}
		}
		else if(17953 == resultCode && REQ_CODE_EDIT_FAMILY == requestCode)
		{
			// This custom result code, returned from family management, shows the no-family tip.
			AlertToast.showCenterTips(this, getString(R.string.linkage_family_no_family_info_tips), 3000);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	

		super.onCreate(savedInstanceState);
		mContext = this;
		List<String> listTabStrings = new ArrayList<String>();
		List<Integer> listTabImgs = new ArrayList<Integer>();
		List<Integer> listTabSelectImgs = new ArrayList<Integer>();
		
		// Tabs are appended in a fixed order, so flags decide positions; with only the label and
		// history flags set the tabs are home, label and history, count 3.
		listTabStrings.add(getString(R.string.tab_home_page));
		listTabImgs.add(R.drawable.tab_home);
		listTabSelectImgs.add(R.drawable.tab_home);
		tabClassList.add(MainDevListActivity.class);

		if(ConfigUtils.is_support_label)
		{
			listTabStrings.add(getString(R.string.label_str));
			listTabImgs.add(R.drawable.tab_label);
			listTabSelectImgs.add(R.drawable.tab_label);
			tabClassList.add(LabelTabListActivity.class);
		}

		if (ConfigUtils.is_support_group)
		{
			listTabStrings.add(getString(R.string.list_tab_group));
			listTabImgs.add(R.drawable.img_tab_list_group);
			listTabSelectImgs.add(R.drawable.img_tab_list_group);
			tabClassList.add(WujiaListGroupActivity.class);
		}
		
		if (ConfigUtils.is_support_linkage) 
		{
			if(ConfigUtils.is_support_linkage_tab_page)
			{
				listTabStrings.add(getString(R.string.tab_linkage));
				listTabImgs.add(R.drawable.tab_linkage);
				listTabSelectImgs.add(R.drawable.tab_linkage);
				tabClassList.add(ModulesListActivity.class);
			}
		}

		if(ConfigUtils.is_support_history)
		{
			listTabStrings.add(getString(R.string.gatelock_record));
			listTabImgs.add(R.drawable.tab_history);
			listTabSelectImgs.add(R.drawable.tab_history);
			tabClassList.add(HistorySetActivity.class);
		}

		int count = listTabStrings.size();
		
		tabStrings = listTabStrings.toArray(new String[count]);
		tabImgs = listTabImgs.toArray(new Integer[count]);
		tabSelectImgs = listTabSelectImgs.toArray(new Integer[count]);

		// Holders and intents must be sized before initPage indexes them by tab position.
		tvTab = new TabwidgetHolder[count];		
		intents = new Intent[count];
		initUtls();
        setContentView(R.layout.viewpager);
        cleranTitleButton();
        
        Bundle bd = this.getIntent().getExtras();
        // Launch extras may be absent; an empty bundle keeps the handle default of 0.
        if(bd == null)
        	bd = new Bundle();
        
        if(Extras == null)
        	Extras = new Bundle();
        
        handle = bd.getInt("handle", 0);
        Extras.putInt("handle", handle);
        
		if (null != obj && ((Slave) obj).rfdev != null) {
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		
		ActivityManagement.ActivityData activityData = new ActivityManagement.ActivityData(this,Extras);
		// Registers this activity, with its Extras, as the main activity.
		ActivityManagement.getInstance().setMainActivity(activityData);		
		this.setTitleVisibility(true);
        setTitle(tabStrings[0]);
        
        // initPage sets currentPage to the first label, so the check below holds here and the menu
        // is built.
        initPage(false);

        addTitleAddBtn();
        if (currentPage == null || tabStrings[0].equals(currentPage))
        {
        	initMoreMenu();
        }

        registerReceiver();
        // The guide image is shown once, when enabled, and the preference is saved so it does not
        // appear again.
        if(!ConfigUtils.getBooleanPrefValue(KEY_GUIDE_SLID, false) && ConfigUtils.is_support_main_page_guide){
  	      showFullContainerImg(R.drawable.img_list_guide);
  	      ConfigUtils.saveBooleanPrefValue(KEY_GUIDE_SLID, true);
        }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes registerReceiver and initUtls from onCreate.
		unregisterReceiver(broadcastReceiver);
		soundUtls.release();
	}
	@Override
	protected void onLeftMenuHeaderClick()
	{
		// 编辑失败后短时间内不再响应点击
		if(System.currentTimeMillis() - mMenuHeadLastClick > 3500) {
			Intent intent = new Intent(mContext, EditSingleMemberActivity.class);
			intent.putExtra("IsFromLinkageLeftMenu", true);
			startActivityForResult(intent, REQ_CODE_EDIT_MEM_FROM_MENU);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Refreshes the side menu each time the screen returns to the foreground.
		updateCommunityInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();		
	}
	@Override
	protected boolean preHandleAboutClick()
	{
		// Returning true marks the About click as handled, so the base handling is skipped.
		if(ConfigUtils.isOemWoxter()){
			UIHelper.showPage(this, AppAboutWoxterActivity.class, new Bundle());
			return true;
		}
		return super.preHandleAboutClick();
	}

	/**
	 * Holds the title and image views from one inflated tab indicator.
	 */
	public class TabwidgetHolder 
	{
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View v) 
		{
			
			tabwidget_title = (TextView)v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	@Override
	protected void onShowLinkageMenu() {
		super.onShowLinkageMenu();
		// Rebuilds menu data each time the menu is opened from the title.
		updateCommunityInfo();	// 点击title弹出左侧菜单的事件
	}
}
