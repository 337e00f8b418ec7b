/*
 * Shows a gateway's RF sub-devices in an expandable, swipeable list. Group 0 lists slaves that are
 * not yet bound; each later group counts the online and offline slaves of one device type and
 * shows its firmware-upgrade state. refreshGroupData builds four lists that share group indexes
 * (groupData, extraChildData, childHandles, groupTypeId), initListItemData fills them from the
 * gateway's object array, and ListItemAdapter draws them. onStart and library callbacks rebuild
 * the list, and the options menu sends gateway commands through CLib: reboot, delete-all, firmware
 * download, compatibility mode and channel.
 */
package com.galmevo.rf;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.IntelligentSafetyActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one gateway, found through the "handle" extra; dev is looked up again from that
 * handle on every list rebuild.
 */
public class RFGWDNewControlActivity extends BaseActivity {
	/**
	 * Set from ConfigUtils.is_expo in onCreate; when true, the menu also offers the channel-switch
	 * item.
	 */
	private boolean isAirplugVendor = false;
	/**
	 * Static and copied from ConfigUtils in onCreate. When true, the groups are built once from
	 * every known RF type and initListItemData keeps them, only resetting their contents.
	 */
	private static boolean S_SHOW_ALL_TYPE;

	/**
	 * Checked against the slave soft version with SlaveStatInfo.isUpperVersion in initMoreMenu to
	 * decide whether the delete-all item is offered.
	 */
	private final String SUPPORT_CLEAR_VERSION = "1.0.26"; // 全部删除功能将支持的最小版本
	/**
	 * Checked the same way to decide whether the compatibility and channel items are offered.
	 */
	private final String SUPPORT_COMPAT_VERSION = "1.0.28"; // 版本兼容将支持的最小版本
	private UserInfo user = null;
	private DevInfo dev = null;
	private Bundle Extras;
	private int handle;
	/**
	 * Index 0 is the unbound group and each later index a device-type group; the same index
	 * addresses extraChildData, childHandles and groupTypeId.
	 */
	private List<GroupInfo> groupData;
	/**
	 * Rows of group 0, one Bundle per unbound slave as built by setItemData.
	 */
	private List<Bundle> childData;
	/**
	 * Per group, the slaves whose last upgrade failed, followed by a ChildInfo(0) footer row;
	 * index 0 stays empty because group 0 reads childData.
	 */
	private List<List<ChildInfo>> extraChildData;
	/**
	 * Per group, handles of every online and offline slave counted there; the upgrade click checks
	 * each for full power before starting.
	 */
	private List<List<Integer>> childHandles;
	private SwipeListView listview;
	private ListItemAdapter listAdapter;
	/**
	 * Per group, the slave ext_type values that belong to it; index 0 holds an empty list.
	 */
	private List<List<Integer>> groupTypeId;
	/**
	 * Group 0 is expanded only on the first onStart, so a later collapse by the user is kept.
	 */
	private boolean expandleFirstGroup = false;

	/**
	 * Any message from the slave-upgrade helper shows the "upgrade finished" toast; the handler is
	 * registered in initListItemData and removed in onDestroy.
	 */
	private Handler mUpdateCallback = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message arg0) {
			AlertToast.showAlert(getApplicationContext(), getString(R.string.app_upgrade_finished));
			return true;
		}
	});

	/**
	 * get the activity's extra values like handle
	 */
	private void getExtraData() {
		// Without extras, handle keeps its default of 0.
		Extras = getIntent().getExtras();

		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
		// Asks the library for the gateway's slave-upgrade information whether or not a handle was
		// found.
		CLib.ClRFGWUpQuery(handle);
	}

	/**
	 * Rebuilds counts, unbound rows, failed-upgrade rows and upgrade flags from dev, then
	 * refreshes the adapter; called on start, on login and info events, and after starting an
	 * upgrade.
	 */
	private void initListItemData() {
		initDevInfo();
		initTitle();
		// Outside show-all mode the group set is rebuilt, because the slave types present on the
		// gateway may have changed.
		if (!S_SHOW_ALL_TYPE) {
			refreshGroupData();
		}

		// Without a gateway or its upgrade helper, the previous list content stays and the adapter
		// is not notified.
		if (dev == null || dev.rfSlaveUpgrade == null) {
			return;
		}

		// Handler for light slaves; lights are split between a group and the paired group that
		// follows it.
		WuDev dimmerDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
		dev.rfSlaveUpgrade.setCallbackHandler(mUpdateCallback);
		// Per-group lists are cleared from index 1, since group 0 rows live in childData.
		childData.clear();
		for (int i = 1; i < extraChildData.size(); i++) {
			extraChildData.get(i).clear();
			childHandles.get(i).clear();
		}

		// Counts restart from zero on every rebuild.
		for (int i = 0; i < groupData.size(); i++) {
			groupData.get(i).onlineNum = 0;
			groupData.get(i).offlineNum = 0;
		}

		UserManager um = UserManager.sharedUserManager();
		// Serial numbers listed here are kept out of group 0.
		ArrayList<Long> slaveSnList = um.getAllSlaveNoUnbindSns();
		// Slaves occupy num_slave consecutive entries of objs starting at idx_slave.
		for (int i = 0; i < dev.num_slave; i++) {
			final Obj obj = dev.objs[dev.idx_slave + i];
			final Slave slave = (Slave) obj;
			// Skips null entries, slaves of any other dev_type, and ext_type values below 0x21.
			if (null == slave || slave.dev_type != Slave.IJ_RFGW || slave.ext_type < 0x21) {
				continue;
			}
			// An unbound slave is listed only when a type handler exists for it and its serial
			// number is not in the exclusion list.
			if (obj.status == 0) { // 未绑定设备
				// A null or empty exclusion list excludes nothing, so the else branch below lists
				// every unbound slave with a known type.
				if (slaveSnList != null && slaveSnList.size() > 0) {
					if (!slaveSnList.contains(slave.sn)) {
						WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
						if (wudev != null) {
							childData.add(setItemData(slave.ext_type, obj.name, obj.handle, obj.status, obj.sn));
						}
					}
				} else {
					WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
					if (wudev != null) {
						childData.add(setItemData(slave.ext_type, obj.name, obj.handle, obj.status, obj.sn));
					}
				}
			} else if (obj.status == 2 && slave.rfdev != null && slave.rfdev.dev_priv_data != null) { // 在线
				// The slave is counted in every group whose type list holds its ext_type, except
				// for the light pairing described below.
				for (int k = 1; k < groupData.size(); k++) {
					int extType = ((Slave) obj).ext_type;
					if (-1 != groupTypeId.get(k).indexOf(extType)) {
						// Slaves that are not handled lights are counted and listed under group k.
						if (slave.rfdev == null || dimmerDev == null || !dimmerDev.isMyDev(slave.dev_type, slave.ext_type)) {
							groupData.get(k).onlineNum++;
							childHandles.get(k).add(slave.handle);
							if (slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
								extraChildData.get(k).add(new ChildInfo(slave.handle));
							}
						} else {
							// Lights with lamp_type 5 are counted in group k+1, the paired group
							// that refreshGroupData adds right after each RFLightDev group; other
							// lights are counted in k. The handle is listed under k in both cases.
							RFLightState state = (RFLightState) slave.rfdev.dev_priv_data;
							if (state != null && state.lamp_type == 5) {
								groupData.get(k + 1).onlineNum++;
							} else {
								groupData.get(k).onlineNum++;
							}
							childHandles.get(k).add(slave.handle);
							if (slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
								extraChildData.get(k).add(new ChildInfo(slave.handle));
							}
							// Skips the paired group, which holds the same type list, so the light
							// is not counted twice. Example: groups [unbound, light, paired]; a
							// matching light is found at k=1, k becomes 2, the loop step makes it
							// 3, and the loop ends.
							k++;

						}
					}
				}
			} else { // 不在线
				// Mirrors the online branch but raises offlineNum.
				for (int k = 1; k < groupData.size(); k++) {
					int extType = ((Slave) obj).ext_type;
					if (-1 != groupTypeId.get(k).indexOf(extType)) {
						if (slave.rfdev == null || dimmerDev == null || !dimmerDev.isMyDev(slave.dev_type, slave.ext_type)) {
							groupData.get(k).offlineNum++;
							childHandles.get(k).add(slave.handle);
							if (slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
								extraChildData.get(k).add(new ChildInfo(slave.handle));
							}
						} else {
							RFLightState state = (RFLightState) slave.rfdev.dev_priv_data;
							if (state != null && state.lamp_type == 5) {
								groupData.get(k + 1).offlineNum++;
							} else {
								groupData.get(k).offlineNum++;
							}
							childHandles.get(k).add(slave.handle);
							if (slave.is_upgrade_err && !dev.rfSlaveUpgrade.isUpgrading()) {
								extraChildData.get(k).add(new ChildInfo(slave.handle));
							}
							// Same skip of the paired group as in the online branch.
							k++;

						}

					}
				}
			}
		}
		// finally, set the upgrade status in ui.
		ArrayList<Integer> upExttypes = dev.rfSlaveUpgrade.getUpgradeExttype();
		// upExttypes lists the types that have an upgrade available; upExttype is the type being
		// upgraded now.
		int upExttype = dev.rfSlaveUpgrade.getUpgradingExttype();
		// Group 0 has no upgrade state, so it is skipped.
		for (int i = 1; i < groupData.size(); i++) {
			GroupInfo group = groupData.get(i);

			group.canUpgrade = false;
			group.isUpgrading = false;
			if (group.exttype != null) {
				boolean canUpgrade = false;
				for (int j = 0; j < group.exttype.length; j++) {
					// The scan stops at the first upgradable type, so isUpgrading is only tested
					// on types up to that point.
					if (canUpgrade) {
						// can upgrade this group
						break;
					}

					if (!group.isUpgrading) {
						group.isUpgrading = (group.exttype[j] == upExttype);
					}
					// A type with no online slave cannot make the group upgradable, but it was
					// already tested for isUpgrading above.
					if (!dev.isExistOnlineSlave(dev.sub_type, group.exttype[j])) {
						continue;
					}
					for (int k = 0; k < upExttypes.size(); k++) {
						if (group.exttype[j] == upExttypes.get(k)) {
							// The result comes from the helper's general canUpgrade; when that is
							// false, the scan goes on with the next type.
							canUpgrade = dev.rfSlaveUpgrade.canUpgrade();
							break;
						}
					}
				}
				group.canUpgrade = canUpgrade;
			}
		}

		// add footer view
		for (int i = 1; i < extraChildData.size(); i++) {
			// Example: a group with two failed slaves ends with three rows, the last being the
			// "upgrade failed" footer drawn for handle 0.
			List<ChildInfo> child = extraChildData.get(i);
			if (child.size() > 0) {
				child.add(new ChildInfo(0));
			}
		}
		// Does nothing until initSubView has created the adapter.
		refreshListAdapter();
	}

	/**
	 * init the device info object
	 */
	public void initDevInfo() {
		// Phone users look the device up directly; other users take the master device of the user
		// found by handle, and dev keeps its old value when no user is found.
		if (!isPhoneUser) {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		} else {
			dev = CLib.DevLookup(handle);
		}
	}

	/**
	 * init the more menu infomation
	 */
	private void initMoreMenu() {
		// The click handler below matches items by title text, so every title added here must be
		// distinct.
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		menuList.add(new MoreMenuData(R.drawable.air_plug_menu_settin, getString(R.string.dev_info_title)));
		menuList.add(new MoreMenuData(R.drawable.more_menu_reboot, getString(R.string.sys_dev_reroot)));

		// When no slave stat info exists, the delete-all, compatibility and channel items are all
		// left out.
		SlaveStatInfo slaveStat = CLib.clLookupSlaveStatInfo(handle);
		if (slaveStat != null) {
			if (SlaveStatInfo.isUpperVersion(SUPPORT_CLEAR_VERSION, slaveStat.softVersion)) {
				menuList.add(new MoreMenuData(R.drawable.rf_menu_deleteall, getString(R.string.rf_gw_deleteall)));
			}
		}

		DevInfo devByHandle = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devByHandle != null && devByHandle.isUpgradeRead()) {
			menuList.add(new MoreMenuData(R.drawable.more_menu_upgrade, getString(R.string.more_menu_upgrade)));
			// The title's menu icon shows the upgrade marker until an upgrade check has been
			// recorded for this serial number.
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(devByHandle.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}

		}

		// The channel item is added only next to the compatibility item and only in vendor mode.
		if (slaveStat != null && SlaveStatInfo.isUpperVersion(SUPPORT_COMPAT_VERSION, slaveStat.softVersion)) {
			menuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.rf_gw_compat_switch)));
			if (isAirplugVendor) {
				menuList.add(new MoreMenuData(R.drawable.air_plug_menu_about, getString(R.string.rf_gw_channel_switch)));
			}
		}

		// The safety and Wi-Fi items appear only for the RFGWS3Dev type, each behind its own
		// feature check.
		if (RFGWS3Dev.isRFGWS3Dev(devByHandle)) {
			if (ConfigUtils.is_support_linkage && LinkageCommunityUtils.isSuperInCurCommunity()) {
				menuList.add(new MoreMenuData(R.drawable.more_menu_intelligent_safety, getString(R.string.linage_intelligent_safety)));
			}
			if (devByHandle != null && devByHandle.com_udp_info != null) {
				if (devByHandle.com_udp_info.is_support_dev_wifi_state) {
					menuList.add(new MoreMenuData(R.drawable.more_menu_wifi_mangement, getString(R.string.rf_gw_s3_wifi_management)));
				}
			}
		}

		setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int menuIdx, CharSequence title) {
				// An absent or offline gateway blocks every menu item with the same toast.
				if (dev == null || !dev.is_online) {
					AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
					return;
				}

				if (title.equals(getString(R.string.dev_info_title))) {
					UIHelper.showEPlugDevInfoPage(RFGWDNewControlActivity.this, dev);
				} else if (title.equals(getString(R.string.sys_dev_reroot))) {
					CustomSlidDialog builder = CustomSlidDialog.msgDevRebootDialog(RFGWDNewControlActivity.this, dev.handle, MyUtils.formatSnShow(dev.sn));
					builder.show();
				} else if (title.equals(getString(R.string.more_menu_upgrade))) {
					// Hands download progress to the list page chosen by configuration, starts the
					// download and closes this screen.
					if (dev.isUpgradeRead()) {
						if (ConfigUtils.is_support_group) {
							dev.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						} else {
							if (isPhoneUser) {
								dev.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
							} else {
								dev.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
							}
						}
						dev.upInfo.download();
						finish();
					}
				} else if (title.equals(getString(R.string.rf_gw_deleteall))) {
					showDeleteAllSlaveDialog(dev.handle, MyUtils.formatSnShow(dev.sn));
				} else if (title.equals(getString(R.string.rf_gw_compat_switch))) {
					// Missing gateway info is reported as offline; otherwise the dialog opens with
					// the current mode and channel.
					RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
					if (gwInfo != null) {
						buildModeAlert(gwInfo.commpat, gwInfo.channel);
					} else {
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (title.equals(getString(R.string.rf_gw_channel_switch))) {
					RFDevGwInfo gwInfo = RFDevGwInfo.getGwInfoFromDev(dev);
					if (gwInfo != null) {
						buildChannelAlert(gwInfo.commpat, gwInfo.channel);
					} else {
						AlertToast.showAlert(RFGWDNewControlActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (title.equals(getString(R.string.linage_intelligent_safety))) {
					// The next screen receives the gateway handle in the same "handle" extra this
					// activity reads.
					Bundle bd = new Bundle();
					bd.putInt("handle", handle);
					UIHelper.showPage(RFGWDNewControlActivity.this, IntelligentSafetyActivity.class, bd);
				} else if (title.equals(getString(R.string.rf_gw_s3_wifi_management))) {
					Bundle bd = new Bundle();
					bd.putInt("handle", handle);
					UIHelper.showPage(RFGWDNewControlActivity.this, RFGWWiFiManageActivity.class, bd);
				}
			}
		});
	}

	/**
	 * init the title infomation
	 */
	private void initTitle() {
		// The title comes from the type handler's name for dev, so it follows the latest
		// initDevInfo.
		setTitle(WuDev.getWuDevName(dev));
	}

	/**
	 * One row of the unbound-slave group: type, name (the last four digits of the sn when the
	 * name is the sn), handle, status and sn.
	 */
	private Bundle setItemData(int type, String name, int handle, int status, long sn) {
		Bundle tmp = new Bundle();
		tmp.putInt("type", type);
		// Example: sn 123456789012 with that same text as its name gives "9012" (characters 8 to
		// 11). Names that differ from the serial number, or are shorter than 12 characters, are
		// kept whole.
		if (name != null && Long.toString(sn).equals(name) && name.length() >= 12) {
			tmp.putString("name", name.substring(8, 12));
		} else {
			tmp.putString("name", name);
		}
		tmp.putInt("handle", handle);
		tmp.putInt("status", status);
		tmp.putLong("sn", sn);
		return tmp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run first, because Extras and handle are read below and by later lifecycle steps.
		getExtraData();
		groupData = new ArrayList<GroupInfo>();
		childData = new ArrayList<Bundle>();
		extraChildData = new ArrayList<List<ChildInfo>>();
		childHandles = new ArrayList<List<Integer>>();
		// Copied before the content view is set, so refreshGroupData in initSubView already sees
		// the mode.
		S_SHOW_ALL_TYPE = ConfigUtils.is_show_all_type;
		if(ConfigUtils.is_expo){
			isAirplugVendor = true;
		}
		setContentView(R.layout.page_new_rf_gwd_control);

		// The "ShowTitle" extra also decides in onStart whether the options menu is built.
		setTitleVisibility(Extras.getBoolean("ShowTitle"));
	}

	@Override
	protected void onDestroy() {
		// Detaches this activity's handler so the upgrade helper stops posting to it after
		// destruction.
		if (dev != null && dev.rfSlaveUpgrade != null) {
			dev.rfSlaveUpgrade.removeCallbackHandler();
		}
		super.onDestroy();
	}

	/**
	 * create the sub views
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		// dev may still be null here, which builds only group 0 outside show-all mode; onStart
		// rebuilds the groups once dev is known.
		refreshGroupData();
		listview = (SwipeListView) this.findViewById(R.id.SwipeListView_list);
		listAdapter = new ListItemAdapter();
		listview.setAdapter(listAdapter);
		listview.setGroupIndicator(null);
		// Returning false keeps the list's default expand and collapse on group taps.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so counts and rows follow device changes made on other screens.
		initListItemData();
		if (!expandleFirstGroup) {
			expandleFirstGroup = true;
			listview.expandGroup(0);
		}
		// The menu is rebuilt each start, so its items follow the current version and upgrade
		// state.
		if (Extras.getBoolean("ShowTitle")) {
			initMoreMenu();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the group list and its three companion lists, one entry each per group, starting with
	 * the unbound group at index 0.
	 */
	private void refreshGroupData() {

		List<Integer> groupIcon = new ArrayList<Integer>();
		List<Integer> groupTitle = new ArrayList<Integer>();
		// Icon and title of group 0, the unbound group.
		groupIcon.add(R.drawable.img_new_rfgwd_unbind);
		groupTitle.add(R.string.app_name);
		List<WuDev> rfDev = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> lstype = new ArrayList<List<Integer>>();
		// In show-all mode every known RF type gets a group, present on the gateway or not; the
		// caller must not have filled groupData already, since it is not cleared here.
		if (S_SHOW_ALL_TYPE) {
			groupTypeId = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfDev);
			for (WuDev tmp : rfDev) {
				groupIcon.add(tmp.getDevInRFPageIconRid());
				groupTitle.add(tmp.getGroupTitleRid());
				if (tmp instanceof RFLightDev) {
					groupIcon.add(R.drawable.img_new_rfgwd_switch);
					groupTitle.add(R.string.rfgw_type_dianwei_switch);
				}
			}
		} else {
			// All four lists are rebuilt from scratch in filtered mode.
			groupData.clear();
			extraChildData.clear();
			childHandles.clear();
			// Without a gateway or without slaves, only the empty type list for group 0 is
			// created.
			if (dev == null || dev.num_slave == 0) {
				if (groupTypeId == null) {
					groupTypeId = lstype;
				} else {
					groupTypeId.clear();
				}
				groupTypeId.add(new ArrayList<Integer>());
			} else {
				groupTypeId.clear();
				groupTypeId.add(new ArrayList<Integer>());
				if (dev != null && dev.num_slave > 0) {
					for (WuDev tmp : rfDev) {
						// Only types with at least one matching slave on the gateway get a group.
						if (containType(tmp, dev)) {
							List<Integer> mlist = new ArrayList<Integer>();
							// Only the first row of getExttypes supplies the group's ext_type
							// values.
							int extsType[][] = tmp.getExttypes();
							for (int i = 0; i < extsType[0].length; i++) {
								mlist.add(extsType[0][i]);
							}
							groupTypeId.add(mlist);
							groupIcon.add(tmp.getDevInRFPageIconRid());
							groupTitle.add(tmp.getGroupTitleRid());
							// Each light type gets a second, paired group that shares the same
							// type list object; initListItemData relies on this pairing through
							// its k+1 and k++ steps.
							if (tmp instanceof RFLightDev) {
								groupIcon.add(R.drawable.img_new_rfgwd_switch);
								groupTitle.add(R.string.rfgw_type_dianwei_switch);
								groupTypeId.add(mlist);
							}
						}
					}
				}
			}
		}

		GroupInfo g = null;
		// The loop expects groupIcon and groupTitle to hold at least as many entries as
		// groupTypeId.
		for (int i = 0; i < groupTypeId.size(); i++) {
			g = new GroupInfo();
			g.groupIcon = groupIcon.get(i);
			g.groupTitle = groupTitle.get(i);

			// Group 0 keeps a null exttype; the upgrade pass in initListItemData starts at index
			// 1.
			if (i != 0) {
				g.exttype = new int[groupTypeId.get(i).size()];
				for (int j = 0; j < g.exttype.length; j++) {
					g.exttype[j] = groupTypeId.get(i).get(j);
				}
			}
			groupData.add(g);
			extraChildData.add(new ArrayList<ChildInfo>());
			childHandles.add(new ArrayList<Integer>());
		}
	}

	private boolean containType(WuDev smartDev, DevInfo dev) {
		// Scans the objects from idx_slave to num_objs and returns true at the first slave the
		// type handler claims.
		for (int i = dev.idx_slave; i < dev.num_objs; i++) {
			Slave slave = (Slave) dev.objs[i];
			boolean contain = smartDev.isMyDev(slave.dev_type, slave.ext_type, slave.name);
			if (contain) {
				return true;
			}
		}
		return false;
	}

	private void refreshListAdapter() {
		if (listAdapter != null) {
			// Passes the number of rows group 0 takes when expanded, its header plus each unbound
			// child; for example, 3 unbound slaves give 4.
			listview.setUnScrollPos(childData.size() + 1);
			listAdapter.notifyDataSetChanged();
			// Device-type groups are expanded again on every refresh; group 0 keeps the state the
			// user chose.
			for (int i = 1; i < groupData.size(); i++) {
				listview.expandGroup(i);
			}
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int result) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, result));
		super.CallbackHandler(event, obj_handle, result);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		// Login, logout and info-change events rebuild the list before the inherited status check
		// runs with the new dev.
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			initListItemData();
			checkStatus(event, obj_handle, dev);
			break;
		// A failed control command rebuilds the list so the display matches the device again, then
		// tells the user.
		case CLib.SAE_COMMON_CTRL_FAILED:
			initListItemData();
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		// An upgrade error only shows a toast; the failed rows appear on the next rebuild.
		case CLib.UE_RFGW_DEV_UPGRDE_ERR:
			AlertToast.showAlert(this, getString(R.string.htchp_firmware_update_fail));
			break;
		}
	}

	/**
	 * Custom Group item view holder
	 */
	private class GroupItemHodler {

		private TextView itemTitle; // "分组名称"
		private ImageView itemIcon; // 图标

		private TextView itemOnline; // "在线设备"
		private TextView itemOffline; // "离线设备"

		private TextView itemBind; // "全部绑定"
		private ImageView itemMore; // 箭头

		private View viweTop; // 顶部分隔线
		private View itemRoot;

		// 固件升级信息
		private ViewGroup updateGroup;
		/**
		 * Rotating indicator shown while the group's type is being upgraded.
		 */
		private View updatingAnimView;
		private ImageView icImgv;
		private TextView updateTxt;
		private LinearLayout llBar;

		/**
		 * Inflates without attaching; parent only supplies the layout params.
		 */
		public GroupItemHodler(ViewGroup parent) {
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_item_rfgwd_type_style, parent, false);
			llBar = (LinearLayout) itemRoot.findViewById(R.id.ll_bar);
			itemTitle = (TextView) subFindViewById(R.id.tv_item_title, itemRoot);
			itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_rfgwd_type_icon);
			itemOnline = (TextView) itemRoot.findViewById(R.id.tv_online_dev);
			itemMore = (ImageView) itemRoot.findViewById(R.id.imv_more_list);
			itemOffline = (TextView) itemRoot.findViewById(R.id.tv_offline_dev);
			itemBind = (TextView) itemRoot.findViewById(R.id.tv_alldev_bind);
			viweTop = itemRoot.findViewById(R.id.view_top);

			updateGroup = (ViewGroup) itemRoot.findViewById(R.id.rel_rf_update);
			updatingAnimView = itemRoot.findViewById(R.id.view_rf_up_anim);
			icImgv = (ImageView) itemRoot.findViewById(R.id.imgv_rf_up_ic);
			updateTxt = (TextView) itemRoot.findViewById(R.id.txtv_rf_up_desc);
			// Tints the upgrade icon white.
			icImgv.setColorFilter(Color.WHITE);
		}

		/**
		 * Installs or clears the upgrade tap for a group; exttype 0xff means the group offers no
		 * upgrade action.
		 */
		public void setOnUpgradeClickListener(final int groupIndex, final int exttype) {
			if (exttype != 0xff) {

				updateGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only one upgrade can run at a time, so a tap during an upgrade asks the
						// user to retry later.
						if (dev.rfSlaveUpgrade.isUpgrading()) {
							AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_is_upgrading_try_latter));
						} else {
							int no_power_cnt = 0;
							SpannableStringBuilder no_power_name = null;
							List<Integer> mList = childHandles.get(groupIndex);
							if (mList != null && mList.size() > 0) {
								// Builds a DevInfo for every slave listed under this group and
								// counts those whose power is not full, keeping the title of the
								// last one for the message.
								for (int i : mList) {
									DevInfo sdev = DevInfo.buildRFSlaveVirtualDevInfo(i, dev);
									if (sdev != null) {
										WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(sdev);
										if (wudev != null) {
											if (!wudev.isPowerFull(sdev)) {
												no_power_cnt++;
												no_power_name = wudev.getDevListItemTitle(getBaseContext(), sdev, null);
											}
										}
									}
								}
							}

							// The upgrade starts only when every slave has full power; the list is
							// then rebuilt so the group shows its upgrading state.
							if (no_power_cnt <= 0) {
								dev.rfSlaveUpgrade.update(dev.sub_type, exttype);
								initListItemData();
							} else if (no_power_cnt == 1) {
								// One slave is named in the message; several are reported by
								// count.
								AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_power_low).replace("[@]", no_power_name));
							} else {
								AlertToast.showAlert(getBaseContext(), getString(R.string.rf_slave_power_low_n).replace("[@]", no_power_cnt + ""));
							}
						}
					}
				});
			} else {
				updateGroup.setOnClickListener(null);
			}
			// Clears any bind listener left from group 0, since group views are recycled between
			// groups.
			itemBind.setOnClickListener(null);
		}

		/**
		 * Joins each listed unbound slave to the gateway; a Bundle with sn 0 is skipped.
		 */
		public void setOnclickListener() {
			// 全部绑定
			itemBind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));

					for (int i = 0; i < childData.size(); i++) {
						Bundle mChild = childData.get(i);
						long sn = mChild.getLong("sn");
						if (sn != 0) {
							CLib.ClRFGWJionAction(handle, sn);
						}
					}
				}
			});
		}
	}

	/**
	 * Counts and upgrade flags are recalculated in initListItemData; exttype is filled in
	 * refreshGroupData and stays null for group 0.
	 */
	private class GroupInfo {
		private int onlineNum = 0;
		private int offlineNum = 0;
		private int groupIcon;
		private int groupTitle;
		private int[] exttype;
		private boolean canUpgrade;
		private boolean isUpgrading;
	}

	/**
	 * A handle of 0 marks the "upgrade failed" footer row rather than a slave.
	 */
	private class ChildInfo {
		private int handle;

		public ChildInfo(int h) {
			handle = h;
		}
	}

	/**
	 * Group 0 draws unbound slaves from childData; later groups draw only failed-upgrade rows from
	 * extraChildData.
	 */
	public class ListItemAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			Object item = null;
			// Group 0 children are Bundles and later children are ChildInfo objects, so callers
			// must check the group before casting.
			if (groupPosition == 0) {
				item = childData.get(childPosition);
			} else {
				List<ChildInfo> list = extraChildData.get(groupPosition);
				if (list != null) {
					item = list.get(childPosition);
				}
			}
			return item;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Only group 0 rows get distinct ids; the adapter reports ids as unstable.
			if (groupPosition == 0) {
				return childPosition;
			}
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			View mView;
			int handle;
			// childPosition is stored in a new holder only when its view is first created;
			// recycled views keep the earlier value.
			if (convertView == null) {
				holder = new ChildViewHolder();
				mView = getLayout(R.layout.dev_list_item);
				holder.initHolderView(mView, childPosition);
				mView.setTag(holder);
			} else {
				mView = convertView;
				holder = (ChildViewHolder) mView.getTag();
			}

			if (groupPosition == 0) {
				// The bottom separator shows only under the last unbound row.
				if (childPosition == childData.size() - 1) {
					holder.viewBootom.setVisibility(View.VISIBLE);
				} else {
					holder.viewBootom.setVisibility(View.GONE);
				}
				Bundle mChild = childData.get(childPosition);
				handle = mChild.getInt("handle");

				holder.txt_extra_desp.setVisibility(View.GONE);
				holder.txt_right_desp.setVisibility(View.GONE);
			} else {
				holder.viewBootom.setVisibility(View.GONE);
				List<ChildInfo> mChild = extraChildData.get(groupPosition);
				// An empty group returns the view unchanged, without filling it.
				if (mChild.size() == 0) {
					return mView;
				}

				ChildInfo info = mChild.get(childPosition);
				handle = info.handle;

				// The footer row gets a new view and holder, so the recycled row is left
				// unchanged; it returns before the slave-specific setup below.
				if (handle == 0) {
					ChildViewHolder failHolder = new ChildViewHolder();
					mView = getLayout(R.layout.dev_list_item);
					failHolder.initHolderView(mView, childPosition);
					mView.setTag(failHolder);
					failHolder.viewBootom.setVisibility(View.GONE);
					failHolder.txt_extra_desp.setText(getString(R.string.rf_slave_upgrade_failed));
					failHolder.txt_extra_desp.setVisibility(View.VISIBLE);
					failHolder.txt_right_desp.setVisibility(View.GONE);
					return mView;
				}
				holder.txt_extra_desp.setVisibility(View.GONE);
				holder.txt_right_desp.setText(getString(R.string.rf_slave_update_failed));
				holder.txt_right_desp.setVisibility(View.VISIBLE);
			}

			AppStyleManager.setListItemClickSelectorStyle(RFGWDNewControlActivity.this, holder.bar);
			holder.txt_desp_line2.setVisibility(View.GONE);
			holder.txt_desp_line3.setVisibility(View.GONE);

			// Builds a DevInfo for the slave from its handle and the gateway, and all row content
			// below is drawn from it.
			final DevInfo slave = DevInfo.buildRFSlaveVirtualDevInfo(handle, dev);
			holder.setSlideImges(slave);
			// The expand arrow and its tap area appear only on unbound rows.
			if (groupPosition == 0) {
				holder.btn_long_click.setVisibility(View.VISIBLE);
				holder.btn_long_click_area.setVisibility(View.VISIBLE);
			} else {
				holder.btn_long_click.setVisibility(View.GONE);
				holder.btn_long_click_area.setVisibility(View.GONE);
			}

			// The arrow drawable is tinted with the screen's main_color on every bind.
			Drawable d = getResources().getDrawable(R.drawable.air_plug_led_expland);
			d.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
			holder.btn_long_click.setImageDrawable(d);
			holder.setArrowSlideClick();

			// Rows in this list never show the upgrade marker.
			holder.upgradeTab.setVisibility(View.GONE);
			holder.upgradeClicker.setVisibility(View.GONE);
			holder.upgradeClicker.setClickable(false);

			// Sizes the row and configures its swipe width before its text and icon are set.
			holder.setLayout(mView, slave);

			SpannableStringBuilder builder = null;
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(slave);
			if (wudev != null) {
				// Type handler present: the icon is drawn in light gray and the title comes from
				// the handler; otherwise the title is cleared.
				holder.image.setColors(Color.LTGRAY, Color.LTGRAY);
				builder = wudev.getDevListItemTitle(getBaseContext(), slave, null);
			}
			holder.title.setText(builder);

			builder = ShareData.getDevTypeCallback().getDevDescTextAndColor(RFGWDNewControlActivity.this, slave);
			if (builder != null) {
				holder.txt_desp_line3.setText(builder);
			}

			// An icon id of 0 means no icon is known, so the unknown-device image is used.
			int icon = ShareData.getDevTypeCallback().getDevIcon(slave);
			if (icon != 0) {
				holder.image.setImageRid(icon);
			} else {
				holder.image.setImageRid(R.drawable.device_unknown);
			}
			// Unbound rows open the type handler or the bind strip; failed rows get a listener
			// that does nothing.
			if (groupPosition == 0) {
				holder.setBarClickNormal(slave);
			} else {
				holder.setBarFailedClick();
			}
			// Example: group 2, child 3 gives view id 203.
			mView.setId(groupPosition * 100 + childPosition);
			return mView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int childCount = 0;
			// Group 0 counts unbound rows; other groups count failed rows plus their footer.
			if (groupPosition == 0) {
				childCount = childData.size();
			} else {
				List<ChildInfo> list = extraChildData.get(groupPosition);
				if (list != null) {
					childCount = list.size();
				}
			}
			return childCount;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupItemHodler viewHodler;
			View mGroupView;

			if (convertView == null) {
				viewHodler = new GroupItemHodler(parent);
				mGroupView = viewHodler.itemRoot;
				mGroupView.setTag(viewHodler);
			} else {
				mGroupView = convertView;
				viewHodler = (GroupItemHodler) mGroupView.getTag();
			}

			GroupInfo g = groupData.get(groupPosition);
			viewHodler.itemIcon.setImageResource(g.groupIcon);

			// Group 0 header: icon only, a line with the number of unbound slaves and the bind-all
			// button.
			if (groupPosition == 0) {
				viewHodler.itemIcon.setVisibility(View.VISIBLE);
				viewHodler.itemTitle.setVisibility(View.GONE);
				// 在线设备数量显示 和全部绑定合并 "共x个设备未绑定"
				viewHodler.itemOnline.setText(getResources().getString(R.string.rf_new_dev_num).replace("[@]", "" + childData.size()));

				viewHodler.itemBind.setText(R.string.rf_all_dev_bind);
				viewHodler.itemMore.setVisibility(View.VISIBLE);
				viewHodler.itemBind.setVisibility(View.VISIBLE);
				viewHodler.itemOffline.setVisibility(View.GONE);
				viewHodler.viweTop.setVisibility(View.VISIBLE);

				// With no unbound slaves the bind button looks disabled and no new listener is
				// installed.
				if (childData.size() == 0) {
					viewHodler.itemMore.setImageResource(R.drawable.img_rfgwd_more);
					viewHodler.itemBind.setTextColor(0x99ffffff);
					viewHodler.itemBind.setBackgroundDrawable(null);
				} else {
					viewHodler.itemMore.setImageResource(R.drawable.img_rfgwd_more_enable);
					viewHodler.itemBind.setTextColor(0xffffffff);
					viewHodler.itemBind.setBackgroundResource(R.drawable.selector_rfgwd_all_dev_bind);
					viewHodler.setOnclickListener();
				}

				viewHodler.updateGroup.setVisibility(View.GONE);
			} else {
				viewHodler.itemTitle.setVisibility(View.VISIBLE);
				viewHodler.itemTitle.setText(g.groupTitle);
				viewHodler.itemOnline.setText(getResources().getString(R.string.rf_online_dev_num).replace("[@]", "" + g.onlineNum));
				viewHodler.itemOffline.setText(getResources().getString(R.string.rf_offline_dev_num).replace("[@]", "" + g.offlineNum));
				viewHodler.itemMore.setVisibility(View.INVISIBLE);
				viewHodler.itemBind.setVisibility(View.GONE);
				viewHodler.itemOffline.setVisibility(View.VISIBLE);
				viewHodler.viweTop.setVisibility(View.GONE);

				// A group being upgraded shows the spinning indicator in place of its icon, and
				// its tap is disabled with 0xff.
				if (g.isUpgrading) {
					viewHodler.updateGroup.setVisibility(View.VISIBLE);
					viewHodler.itemIcon.setVisibility(View.GONE);

					// The animation is set only when none is attached, so rebinding does not
					// restart the spin.
					if (viewHodler.updatingAnimView.getAnimation() == null) {
						Animation anim = buildRotateAnim();
						viewHodler.updatingAnimView.setAnimation(anim);
					}

					viewHodler.updatingAnimView.setVisibility(View.VISIBLE);
					viewHodler.icImgv.setImageResource(R.drawable.rf_slave_upgrade);
					viewHodler.updateTxt.setText(getString(R.string.rf_slave_upgrading));
					viewHodler.setOnUpgradeClickListener(groupPosition, 0xff);
				} else {
					if (g.canUpgrade) {
						// The upgradable state stops and hides any spin left from a recycled view
						// before showing the "click to update" area.
						viewHodler.updatingAnimView.setAnimation(null);
						viewHodler.updatingAnimView.setVisibility(View.GONE);

						viewHodler.updateGroup.setVisibility(View.VISIBLE);
						viewHodler.itemIcon.setVisibility(View.GONE);
						viewHodler.icImgv.setImageResource(g.groupIcon);
						viewHodler.updateTxt.setText(getString(R.string.rf_slave_click_update));
						// The tap upgrades the first type of the group that the helper reports as
						// upgradable.
						viewHodler.setOnUpgradeClickListener(groupPosition, getUpExttype(g.exttype));
					} else {
						viewHodler.updateGroup.setVisibility(View.GONE);
						viewHodler.itemIcon.setVisibility(View.VISIBLE);
						viewHodler.setOnUpgradeClickListener(groupPosition, 0xff);
					}
				}
			}

			return mGroupView;
		}

		/**
		 * Returns the first of exttypes that the helper marks for upgrade, or 0xff when the array
		 * is empty or none match.
		 */
		private int getUpExttype(int[] exttypes) {
			if (exttypes == null || exttypes.length == 0) {
				return 0xff;
			}

			for (int i = 0; i < exttypes.length; i++) {
				if (dev.rfSlaveUpgrade.isUpgradeExttype(exttypes[i])) {
					return exttypes[i];
				}
			}
			return 0xff;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	/**
	 * Confirms and then deletes every slave on the gateway; the dialog title is the formatted
	 * serial number.
	 */
	private void showDeleteAllSlaveDialog(final int handle, final String sn) {
		final Resources res = getResources();
		final CustomSlidDialog builder = CustomSlidDialog.msgDefualtDialog(RFGWDNewControlActivity.this);
		builder.setMsg(res.getString(R.string.rf_gw_deleteall_msg));
		builder.setTitle(sn);
		builder.setPositiveButton(res.getString(R.string.common_ok), new View.OnClickListener() {
			public void onClick(View v) {
				// Without a gateway, the result defaults to RS_OFFLINE, so the error toast is
				// shown.
				int ret = CLib.RS_OFFLINE;
				if (dev != null) {
					ret = RFDevGwInfo.RFGWDevDelAll(dev);
				}

				if (ret == CLib.RS_OK) {
					AlertToast.showAlert(getBaseContext(), res.getString(R.string.common_success));
				} else {
					CLib.showRSErro(getBaseContext(), ret);
				}
				// The dialog closes on success and on error alike.
				builder.dismiss();
			}
		});
		builder.setNegativeButton(res.getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Shows a strip dialog for a slave; only an online, unbound gateway slave gets the bind item.
	 */
	private void onClickEditImg(final DevInfo dev) {
		StripDialog dlg = new StripDialog(this);
		dlg.setStripTitle(MyUtils.formatSnShow(Long.valueOf(dev.sn)));

		// An offline unbound slave gets a toast and no dialog.
		if (dev.sub_type == Slave.IJ_RFGW && dev.is_slave && dev.obj_status == 0) {
			if (!dev.is_online) {
				AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_off_line));
				return;
			} else {
				String items[] = new String[1];
				items[0] = getString(R.string.sys_dev_action_bind);
				int colors[] = new int[1];
				colors[0] = this.getResources().getColor(R.color.strip_text);
				dlg.setItems(items, colors);
			}
		}

		dlg.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String item, int position) {
				dialog.dismiss();
				// Items are matched by their label text.
				if (item.equals(getString(R.string.sys_dev_action_bind))) {
					AlertToast.showAlert(getBaseContext(), getString(R.string.rf_bind_remind));
					Log.Activity.d("111111111    handle = " + handle + ";dev.sn = " + dev.sn);
					// handle is the activity's gateway handle; the serial number is the tapped
					// slave's.
					CLib.ClRFGWJionAction(handle, dev.sn);
				}
			}
		});

		dlg.show();
	}

	private Drawable buildBackgroudDrawable() {
		// Corner radius of 8 dp, converted to pixels for this screen.
		int radius = ScreenUtil.dp2px(getBaseContext(), 8);
		int pressColor = this.getResources().getColor(R.color.gate_gray);
		int normalColor = this.getResources().getColor(R.color.main_color);
		Drawable pressDrawable = ViewUtils.buildShapeStrokeDrawable(pressColor, pressColor, 1, radius);
		Drawable normalDrawable = ViewUtils.buildShapeStrokeDrawable(normalColor, normalColor, 1, radius);

		// The pressed state uses the gray drawable; the other states use the main-color one.
		return ViewUtils.buildStateListDrawable(null, normalDrawable, normalDrawable, pressDrawable);
	}

	/**
	 * This view holder for list's child item.
	 * 
	 */
	public class ChildViewHolder {
		/**
		 * Size ratios applied to itemHeight when rows are laid out.
		 */
		private static final float TOP_PADDING_RATE = 0.25f;
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		private static final float TAB_IMG_HW_RATE = 0.68f; // 53/78
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
		private static final float DESC_TEXT_RATE = 0.183f;
		private static final float TITLE_TEXT_RATE = 0.233f;
		private static final float IMG_RATE = 0.65f;
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_RATE = 0.4f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
		private static final float BUTTON_ARROW_RATE = 0.25f;
		public TextView title; // list item的标题
		public ImageView upgradeTab; // 升级的红点
		public ImageView upgradeClicker; // 点击红点弹出对话框
		public TextView txt_desp_line2; // 期望显示的左边第二行文字
		public TextView txt_desp_line3; // 期望显示的左边底部文字
		public TextView txt_extra_desp; // 左边第二行文字位置不足时
		// 显示的文字
		public TextView txt_right_desp; // 右边显示的文字

		public BaseButton image;
		public View bar; // list item的容器
		public Button btn_long_click_area; // 长按区域
		public ImageButton btn_long_click;

		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;
		public ImageView rightImg1; // 右边滑出的图片1
		public ImageView rightImg2; // 右边滑出的图片2
		public ImageView rightImg3; // 右边滑出的图片3
		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;

		public View viewBootom;
		public View divider;
		/**
		 * Position given at creation, used for the row's swipe width.
		 */
		private int childIndex;
		private float itemHeight;
		private static final float SLIDE_TEXT_SIZE = 0.14f;
		private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
		private static final float DEL_WIDTH_RATE = 1.2f;

		/**
		 * Looks up every row child once and stores the creating position.
		 */
		public void initHolderView(View v, int childIndex) {
			image = (BaseButton) v.findViewById(R.id.img_list_defualt);
			title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
			upgradeTab = (ImageView) v.findViewById(R.id.tab);
			upgradeClicker = (ImageView) v.findViewById(R.id.tab_clicker);
			txt_desp_line2 = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
			txt_desp_line3 = (TextView) v.findViewById(R.id.txt_list_defualt_desp3);
			txt_extra_desp = (TextView) v.findViewById(R.id.txt_list_extra_desp);
			txt_right_desp = (TextView) v.findViewById(R.id.txt_list_right_desp);
			btn_long_click = (ImageButton) v.findViewById(R.id.ib_air_plug_list_item_lc);
			btn_long_click_area = (Button) v.findViewById(R.id.right_arrow_click_area);
			divider = v.findViewById(R.id.top_divider);
			// right in and out slide
			rightImgContainer1 = (RelativeLayout) v.findViewById(R.id.slide_img1_container);
			rightImgContainer2 = (RelativeLayout) v.findViewById(R.id.slide_img2_container);
			rightImgContainer3 = (RelativeLayout) v.findViewById(R.id.slide_img3_container);
			rightImg1 = (ImageView) v.findViewById(R.id.slide_img1);
			rightImg2 = (ImageView) v.findViewById(R.id.slide_img2);
			rightImg3 = (ImageView) v.findViewById(R.id.slide_img3);
			rightText1 = (TextView) v.findViewById(R.id.slide_text1);
			rightText2 = (TextView) v.findViewById(R.id.slide_text2);
			rightText3 = (TextView) v.findViewById(R.id.slide_text3);

			bar = v.findViewById(R.id.rel_list_defualt);
			viewBootom = v.findViewById(R.id.view_bottom);
			this.childIndex = childIndex;

		}

		/**
		 * Position passed to setSlideWidth is one past the child index; for example, child 2 gives
		 * 3.
		 */
		private int getListPos() {
			return childIndex + 1;
		}

		public void setBarClickNormal(final DevInfo dev) {
			if (dev == null) {
				return;
			}
			bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps are ignored while a row is swiped open.
					if (!listview.isSwiped()) {
						WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
						if (wudev == null) {
							AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
						} else {
							boolean ret = wudev.itemClickAction(RFGWDNewControlActivity.this, dev);
							// When the type handler does not handle the tap, an online unbound
							// slave opens the bind strip.
							if (!ret) {
								if (dev.is_slave && dev.is_online && dev.obj_status == 0) {
									onClickEditImg(dev);
								}
							}
						}
					}
				}
			});
		}

		/**
		 * An empty listener replaces any earlier one on a recycled row, so failed rows do nothing
		 * when tapped.
		 */
		public void setBarFailedClick() {
			bar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}

		/**
		 * Sizes every row part from itemHeight and sets this row's swipe width.
		 */
		@SuppressLint("NewApi")
		public void setLayout(View mView, DevInfo dev) {
			AbsListView.LayoutParams mParam;

			getActivitySize();
			ScreenUtil.initTextSizeTable(RFGWDNewControlActivity.this);

			// Example: itemHeight 160 px gives a title text of about 46.6 px, an image of 104 px
			// with 26 px side margins, and a 192 px slide container.
			itemHeight = getItemHeight();
			float titleTextSize = 0.29125f * itemHeight;
			float descTextSize = itemHeight * 0.22874999f;
			float titleSp = ScreenUtil.getTextSp((int) titleTextSize);
			float descSp = ScreenUtil.getTextSp((int) descTextSize);
			float titleTopMargin = 0.19175f * itemHeight;
			float descBottomMargin = 0.20425001f * itemHeight;

			mParam = (AbsListView.LayoutParams) mView.getLayoutParams();
			if (mParam == null) {
				// Rows without params get a new set; rows that have them are resized in place to
				// the computed height.
				mParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) itemHeight);
			} else {
				mParam.height = (int) itemHeight;
				mParam.width = AbsListView.LayoutParams.WRAP_CONTENT;
			}
			mView.setLayoutParams(mParam);

			LinearLayout.LayoutParams lMarginStateParam = (LinearLayout.LayoutParams) bar.getLayoutParams();
			lMarginStateParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
			lMarginStateParam.width = width;
			bar.setLayoutParams(lMarginStateParam);

			RelativeLayout.LayoutParams lImgMarginStateParam = (RelativeLayout.LayoutParams) image.getLayoutParams();
			lImgMarginStateParam.height = (int) (itemHeight * IMG_RATE);
			lImgMarginStateParam.width = lImgMarginStateParam.height;
			lImgMarginStateParam.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
			lImgMarginStateParam.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
			lImgMarginStateParam.addRule(RelativeLayout.CENTER_VERTICAL);
			image.setLayoutParams(lImgMarginStateParam);

			divider.setVisibility(View.VISIBLE);
			image.setShape(3);
			image.setStyle(2);
			image.setClickable(false);

			RelativeLayout.LayoutParams lTitleStateParam = (RelativeLayout.LayoutParams) title.getLayoutParams();
			lTitleStateParam.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			lTitleStateParam.topMargin = (int) (titleTopMargin);
			// Without a third text line the title is centred vertically; otherwise that rule is
			// removed, which needs API 17.
			if (txt_desp_line3.getVisibility() == View.GONE) {
				lTitleStateParam.addRule(RelativeLayout.CENTER_VERTICAL);
			} else if (Build.VERSION.SDK_INT >= 17) {
				lTitleStateParam.removeRule(RelativeLayout.CENTER_VERTICAL);
			}

			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setLayoutParams(lTitleStateParam);
			title.setTextSize(titleSp);

			RelativeLayout.LayoutParams upTabParams = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
			// Sizing runs only while the width is still MATCH_PARENT; after that the width holds
			// pixels, so it is not repeated.
			if (upTabParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				upTabParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE);
				upTabParams.width = (int) (upTabParams.height / TAB_IMG_HW_RATE);
				upTabParams.leftMargin = (int) (upTabParams.height * 0.2f);
				upTabParams.bottomMargin = (int) (titleTextSize * 0.2f);
				upgradeTab.setLayoutParams(upTabParams);
				upgradeTab.setImageResource(R.drawable.update_tab);
			}
			RelativeLayout.LayoutParams upTabClickParams = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
			// The tap target is twice the marker's height and about twice its width, making it
			// easier to hit.
			upTabClickParams.height = (int) (itemHeight * TAB_IMG_HEIGHT_RATE * 2);
			upTabClickParams.width = (int) (upTabClickParams.height / TAB_IMG_HW_RATE * 2);
			upTabClickParams.leftMargin = (int) (upTabClickParams.height * 0.2f);
			upTabClickParams.bottomMargin = (int) (titleTextSize * 0.2f);
			upgradeClicker.setLayoutParams(upTabClickParams);

			RelativeLayout.LayoutParams lTextDesp3StateParam = (RelativeLayout.LayoutParams) txt_desp_line3.getLayoutParams();
			lTextDesp3StateParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lTextDesp3StateParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
			lTextDesp3StateParam.bottomMargin = (int) (descBottomMargin);
			txt_desp_line3.setLayoutParams(lTextDesp3StateParam);
			txt_desp_line3.setTextSize(descSp);

			RelativeLayout.LayoutParams lBtnStateParam = (RelativeLayout.LayoutParams) btn_long_click.getLayoutParams();
			lBtnStateParam.height = (int) (itemHeight * BUTTON_ARROW_RATE);
			lBtnStateParam.width = lBtnStateParam.height;
			lBtnStateParam.rightMargin = (int) (itemHeight * BUTTON_RIGHT_MARGIN_RATE);
			btn_long_click.setLayoutParams(lBtnStateParam);

			RelativeLayout.LayoutParams lBtnAreaParam = (RelativeLayout.LayoutParams) btn_long_click_area.getLayoutParams();
			lBtnAreaParam.height = (int) (itemHeight);
			lBtnAreaParam.width = (int) (lBtnAreaParam.height * BUTTON_ARROW_AREA_RATE);
			btn_long_click_area.setLayoutParams(lBtnAreaParam);

			// right-in-out slide
			LinearLayout.LayoutParams lImgContainer1StateParam = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
			// Each slide container is 1.2 times the row height wide, the same width given to
			// setSlideWidth below.
			lImgContainer1StateParam.width = (int) (itemHeight * DEL_WIDTH_RATE);
			rightImgContainer1.setLayoutParams(lImgContainer1StateParam);

			RelativeLayout.LayoutParams lImg1StateParam = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
			lImg1StateParam.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
			lImg1StateParam.height = lImg1StateParam.width;
			lImg1StateParam.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			lImg1StateParam.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg1.setLayoutParams(lImg1StateParam);
			// Slide text is 0.14 of the row height, converted from pixels to sp.
			int textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText1.setTextSize(textSize);

			LinearLayout.LayoutParams lImgContainer2StateParam = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
			lImgContainer2StateParam.width = (int) (itemHeight * DEL_WIDTH_RATE);
			rightImgContainer2.setLayoutParams(lImgContainer2StateParam);

			RelativeLayout.LayoutParams lImg2StateParam = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
			lImg2StateParam.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
			lImg2StateParam.height = lImg2StateParam.width;
			lImg2StateParam.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			lImg2StateParam.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg2.setLayoutParams(lImg2StateParam);
			textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText2.setTextSize(textSize);

			LinearLayout.LayoutParams lImgContainer3StateParam = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
			lImgContainer3StateParam.width = (int) (itemHeight * DEL_WIDTH_RATE);
			rightImgContainer3.setLayoutParams(lImgContainer3StateParam);

			RelativeLayout.LayoutParams lImg3StateParam = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
			lImg3StateParam.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
			lImg3StateParam.height = lImg3StateParam.width;
			lImg3StateParam.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
			lImg3StateParam.bottomMargin = (int) (itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
			rightImg3.setLayoutParams(lImg3StateParam);
			textSize = ScreenUtil.px2sp(RFGWDNewControlActivity.this, itemHeight * SLIDE_TEXT_SIZE);
			rightText3.setTextSize(textSize);

			// Rows with a known type handler can swipe open by one container width; all others get
			// width 0 and cannot swipe.
			if (dev != null) {
				WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
				if (wudev != null) {
					wudev.getSlideActions(dev);
					listview.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE));
					return;
				}
			}
			listview.setSlideWidth(getListPos(), 0);
		}

		/**
		 * The arrow area toggles this row's swipe: it closes an open one, otherwise it reveals the
		 * right side.
		 */
		public void setArrowSlideClick() {
			btn_long_click_area.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listview.isSwiped()) {
						listview.cancelSwipe();
					} else {
						listview.showRight();
					}
				}
			});
		}

		/**
		 * Shows only the third slide slot, as an Edit action; a row without a type handler keeps
		 * its previous slide setup.
		 */
		public void setSlideImges(final DevInfo dev) {
			WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wudev == null) {
				return;
			}
			ImageView image;
			RelativeLayout container;
			TextView text;
			// All three slots are hidden first, so a recycled row shows none of its old actions.
			rightImgContainer1.setVisibility(View.GONE);
			rightImgContainer2.setVisibility(View.GONE);
			rightImgContainer3.setVisibility(View.GONE);

			image = rightImg3;
			container = rightImgContainer3;
			text = rightText3;

			image.setBackgroundColor(getResources().getColor(R.color.transparent));
			image.clearColorFilter();
			container.setVisibility(View.VISIBLE);

			image.setImageResource(R.drawable.list_slide_edit);
			container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
			image.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));

			text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
			text.setText(getString(R.string.common_edit));
			setSlideCallback(container, WuDev.SLIDE_ACTION_EDIT, dev);
		}

		/**
		 * Closes the swipe before opening the strip dialog for the slave.
		 */
		private void setEditCallback(View container, final DevInfo dev) {
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listview.cancelSwipe();
					onClickEditImg(dev);
				}
			});
		}

		/**
		 * Only the edit action gets a handler; any other action makes the slot unclickable.
		 */
		private void setSlideCallback(View container, int action, DevInfo dev) {
			switch (action) {
			case WuDev.SLIDE_ACTION_EDIT: // edit action
				setEditCallback(container, dev);
				break;
			default:
				container.setClickable(false);
				break;
			}
		}
	}

	/**
	 * Pixel height above the list: the sum of two dimension resources.
	 */
	public int getListPostion() {
		int extraPostion = 0;

		extraPostion = getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		return extraPostion;
	}

	/**
	 * Splits the height below getListPostion into five rows, capped at 72 dp. Example: height 1920
	 * and offset 320 give 320 px; on a screen where that exceeds 72 dp, 72 dp in pixels is
	 * returned.
	 */
	public float getItemHeight() {

		float yPortSize = height - getListPostion();
		float itemHeight = yPortSize / 5f;
		int maxDp = 72;
		if (ScreenUtil.px2dp(this, itemHeight) > maxDp) {
			return ScreenUtil.dp2px(this, maxDp);
		}

		return itemHeight;
	}

	private Animation buildRotateAnim() {
		// Turns the view a full circle about its centre.
		RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setFillEnabled(false);
		rotateAnim.setDuration(3000);
		rotateAnim.setInterpolator(new LinearInterpolator());
		// One linear turn every 3 seconds, repeated until the animation is removed.
		rotateAnim.setRepeatCount(Animation.INFINITE);
		return rotateAnim;
	}

	/**
	 * Asks for a new channel and sends it together with the current mode unchanged.
	 */
	private void buildChannelAlert(final byte mode, final byte channel) {
		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
		dialog.setTitle(getString(R.string.rf_gw_channel_switch));
		dialog.setEditInputType(InputType.TYPE_CLASS_NUMBER);
		dialog.setEditHintText("1-127, e.g. 1 3 77 79 81 83 94 110");
		dialog.setPositiveButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = dialog.getEditView().getEditableText();
				String contentStr = text.toString();
				// Empty input shows a prompt and leaves the dialog open.
				if (TextUtils.isEmpty(contentStr)) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_no_input));
				} else {
					int channelSet;
					try {
						channelSet = Integer.parseInt(contentStr);
					} catch (NumberFormatException e) {
						// Text that does not parse becomes -1, so it fails the range check below.
						channelSet = -1;
					}
					// Only 1 to 127 is accepted; for example, "200" or "0" shows the
					// supported-range message and leaves the dialog open.
					if (channelSet <= 0 || channelSet > 127) {
						AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_channel_support));
					} else {
						// The value is narrowed to a byte, which holds every accepted value
						// without change.
						int ret = CLib.ClRFGWModeSet(handle, mode, (byte) channelSet);
						if (ret == CLib.RS_OK) {
							AlertToast.showAlert(getBaseContext(), getResources().getString(R.string.common_success));
						} else {
							CLib.showRSErro(getBaseContext(), ret);
						}
						dialog.dismiss();
					}
				}
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.common_cancle), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Offers three compatibility levels and sends the chosen one with the current channel
	 * unchanged.
	 */
	private void buildModeAlert(final byte mode, final byte channel) {
		final AlertDialogInterface adi = new AlertDialogInterface() {
			private CustomSlidDialog alertDialog;

			@Override
			public void onClick(View v) {
				// The clicked view's id picks the mode: the default view gives 0, the level-1 view
				// gives 1, and any other view gives 2.
				int modeType = 0;
				int id = v.getId();
				if (id == R.id.txtv_alert_mode) {
					modeType = 0;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_def));
				} else if (id == R.id.txtv_alert_mode_1) {
					modeType = 1;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + 1);
				} else {
					modeType = 2;
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_gw_compat_level) + 2);
				}
				// The command's return value is not checked here; the toast above has already
				// named the chosen level.
				CLib.ClRFGWModeSet(handle, (byte) modeType, channel);
				alertDialog.dismiss();
			}

			@Override
			public void setDialog(CustomSlidDialog dlg) {
				this.alertDialog = dlg;
			}
		};
		// The listener is created before the dialog exists, so it gets the dialog through
		// setDialog before the dialog is shown.
		View view = buildView(adi, mode);
		CustomSlidDialog dialog = CustomSlidDialog.viewDialog(this, view, ScreenUtil.dp2px(this, 96));
		adi.setDialog(dialog);
		dialog.show();
	}

	/**
	 * Inflates the three mode choices, marks the current mode as selected and attaches the same
	 * listener to all three.
	 */
	@SuppressLint("InflateParams")
	private View buildView(View.OnClickListener l, byte mode) {
		View view = getLayoutInflater().inflate(R.layout.alert_mode_choose, null);
		TextView txtv0 = (TextView) view.findViewById(R.id.txtv_alert_mode);
		TextView txtv1 = (TextView) view.findViewById(R.id.txtv_alert_mode_1);
		TextView txtv2 = (TextView) view.findViewById(R.id.txtv_alert_mode_2);

		txtv0.setBackgroundDrawable(buildBackgroudDrawable());
		txtv1.setBackgroundDrawable(buildBackgroudDrawable());
		txtv2.setBackgroundDrawable(buildBackgroudDrawable());

		// Labels are the level text followed by the digit, such as the level text plus "1".
		txtv1.setText(getString(R.string.rf_gw_compat_level) + 1);
		txtv2.setText(getString(R.string.rf_gw_compat_level) + 2);

		// Any mode other than 0 or 1 selects the third choice.
		if (mode == 0) {
			txtv0.setSelected(true);
		} else if (mode == 1) {
			txtv1.setSelected(true);
		} else {
			txtv2.setSelected(true);
		}

		txtv0.setOnClickListener(l);
		txtv1.setOnClickListener(l);
		txtv2.setOnClickListener(l);
		return view;
	}

	/**
	 * Click listener that receives its dialog after creation, so it can dismiss the dialog it
	 * lives in.
	 */
	private interface AlertDialogInterface extends View.OnClickListener {
		void setDialog(CustomSlidDialog dlg);
	}

}
