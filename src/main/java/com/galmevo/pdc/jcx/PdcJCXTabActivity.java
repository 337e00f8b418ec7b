/*
 * Hosts a device's pages as three tabs in a TabHost: real-time control, monthly electricity and
 * error records, each started by an intent carrying the same Extras bundle. tabTitles, tabIcons,
 * tabIntents, tabIndicators and tabHolders are parallel lists indexed by tab position, and each
 * title string also serves as its tab id. On every tab change the listener maps the id back to
 * pageIndex, rewrites the window title, rebuilds the more menu and recolours the indicators.
 */
package com.galmevo.pdc.jcx;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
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

import java.util.ArrayList;
import java.util.List;

public class PdcJCXTabActivity extends BaseTabActivity {
	private Bundle Extras;
	private int handle;
	private ArrayList<TabwidgetHolder> tabHolders = new ArrayList<TabwidgetHolder>();
	private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
	private ArrayList<View> tabIndicators = new ArrayList<View>();
	private boolean isPhoneUser = false;
	private ArrayList<String> tabTitles = new ArrayList<String>();
	private int[] tabIcons;
	private int pageIndex = 0;

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			clearIconColor();
			// Leaves pageIndex unchanged when no title matches; the first match wins, so duplicate
			// titles would map to the lower index.
			for (int i = 0; i < tabTitles.size(); i++) {
				if (tabId.equals(tabTitles.get(i))) {
					pageIndex = i;
					break;
				}
			}

			initData();
			cleranTitleButton();
			initTitle(true, pageIndex);

			// The selected tab gets the main colour on icon and text, and every other tab gets the
			// grey colour.
			for (int i = 0; i < tabHolders.size(); i++) {
				TabwidgetHolder holder = tabHolders.get(i);
				if (i == pageIndex) {
					holder.img_line.setColorFilter(main_color);
					AppStyleManager.setTextColorStyle(PdcJCXTabActivity.this,
							holder.tabwidget_title);
				} else {
					holder.img_line.setColorFilter(main_gray_color);
					holder.tabwidget_title.setTextColor(main_gray_color);
				}
			}
		}
	};

	private void clearIconColor() {
		for (TabwidgetHolder h : tabHolders) {
			h.img_line.clearColorFilter();
		}
	}

	/**
	 * Finds the device for handle, sets the window title to the name, " - " and the current tab
	 * title, and returns the device or null. For a non-phone user a non-empty local nickname wins
	 * over the device name: nickname Kitchen on any tab gives Kitchen followed by " - " and that
	 * tab's title.
	 */
	private DevInfo initData() {
		DevInfo d = null;
		if (isPhoneUser == false) {
			UserInfo ui = UserManager.sharedUserManager()
					.findUserByHandle(handle);
			if (ui != null) {
				d = ui.getMasterDeviceInfo();
				if (ui.local_nickname != null && ui.local_nickname.length() > 0) {
					setTitle(ui.local_nickname + " - " + tabTitles.get(pageIndex));
				} else if (d != null) {
					setTitle(d.getShowNickorName() + " - " + tabTitles.get(pageIndex));
				}
			}
		} else {
			d = CLib.DevLookup(handle);
			if (d != null) {
				setTitle(d.getShowNickorName() + " - " + tabTitles.get(pageIndex));
			}
		}
		return d;
	}

	private void initPages() {
		// Icons are indexed by tab position, so this order must match the titles and intents
		// below.
		tabIcons = new int[] { R.drawable.jcx_tab_realtime,
				R.drawable.jnb_international_tab_electric,
				R.drawable.jxc_tab_err };
		tabTitles.add(getString(R.string.pdc_jcx_tab_realtime));
		tabTitles.add(getString(R.string.jnb_inter_tab_electric));
		tabTitles.add(getString(R.string.pdc_jcx_tab_err));

		// Each tab activity receives the same Extras with the handle; the error tab reads handle
		// from it.
		Intent it = null;
		it = new Intent(PdcJCXTabActivity.this, PdcJcxControlActivity.class);		
		it.putExtras(Extras);
		tabIntents.add(it);
		
		it = new Intent(PdcJCXTabActivity.this, AirPlugElecticMonthsInfoActivity.class);		
		it.putExtras(Extras);
		tabIntents.add(it);

		it = new Intent(PdcJCXTabActivity.this, PdcJCXExceptions.class);
		it.putExtras(Extras);
		tabIntents.add(it);

		tabHost.setup();
		// Inflates one indicator per title and colours it grey, except the tab at pageIndex, which
		// starts highlighted.
		for (int i = 0; i < tabTitles.size(); i++) {
			View v = LayoutInflater.from(this).inflate(R.layout.tabwidget,
					null);
			tabIndicators.add(v);
			TabwidgetHolder holder = new TabwidgetHolder();
			holder.initHolderView(v);
			holder.tabwidget_title.setText(tabTitles.get(i));

			holder.img_line.setImageResource(tabIcons[i]);
			holder.img_line.setColorFilter(main_gray_color);
			holder.tabwidget_title.setTextColor(main_gray_color);
			if (i == pageIndex) { // 高亮当前选中的标签
				AppStyleManager.setTextColorStyle(this, holder.tabwidget_title);
				holder.img_line.setColorFilter(main_color);
			}
			tabHolders.add(holder);
		}
		for (int i = 0; i < tabHolders.size(); i++) {
			// The title string becomes the tab id that onTabChanged matches back to an index.
			TabHost.TabSpec ts = tabHost.newTabSpec(tabTitles.get(i))
					.setIndicator(tabIndicators.get(i))
					.setContent(tabIntents.get(i));
			tabHost.addTab(ts);
		}
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		setTabPage(0);
	}

	/**
	 * Builds the more menu: settings, reboot, upgrade only when the device reports one, then
	 * about. The upgrade menu icon is set only while this serial is not yet recorded in
	 * DevUpgradeRunCheck. The parameter pageIndex shadows the field and decides whether the delete
	 * button is added.
	 */
	private void initTitle(boolean show, final int pageIndex) {
		List<MoreMenuData> mDatas = new ArrayList<MoreMenuData>();
		mDatas.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
				getString(R.string.system_settings)));
		mDatas.add(new MoreMenuData(R.drawable.more_menu_reboot,
				getString(R.string.sys_dev_reroot)));

		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()) {
			mDatas.add(new MoreMenuData(R.drawable.more_menu_upgrade,
					getString(R.string.more_menu_upgrade)));
			if (!DevUpgradeRunCheck.getInstance()
					.findCheckedDev(devInfo.sn)) {
				setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
			}
		}
		mDatas.add(new MoreMenuData(R.drawable.air_plug_menu_about,
				getString(R.string.sys_settings_about)));

		final UserInfo u = CLib.UserLookup(handle);
		// Choices are matched by their display text, so the labels must stay distinct; the device
		// is looked up again on each click so its online state is current.
		setMoreMenu(show, mDatas, new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialoginterface, int which, CharSequence moreText) {
				DevInfo devInfo = initData();
				if (moreText.equals(getString(R.string.system_settings))) {
					UIHelper.showSystemSettingPage(PdcJCXTabActivity.this, handle, 6);// 系统信息
				}
				else if (moreText.equals(getString(R.string.pdc_jcx_del_err))) {
					CLib.ClCommUdpClearDevErrInfo(handle, 0);
				}
				else if (moreText.equals(getString(R.string.sys_dev_reroot))) {
					// Reboot is offered only for an online device; otherwise a toast reports it as
					// offline.
					if (devInfo != null && devInfo.is_online) {
						showRebootDialog(devInfo);
					} else {
						AlertToast.showAlert(PdcJCXTabActivity.this, getString(R.string.sys_dev_offline));
					}
				} else if (moreText.equals(getString(R.string.sys_settings_about))) {
					UIHelper.showEPlugDevAboutPage(PdcJCXTabActivity.this, handle);
				} else if (moreText.equals(getString(R.string.phone_main_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (moreText.equals(getString(R.string.v3_list_back_title))) {
					BaseActivity.showBindTip = true;
					finish();
				} else if (moreText.equals(getString(R.string.phone_more_exit))) {
					CLib.ClUserLogout(u.UserHandle);
					CLib.removeUserByUserHandle(u.UserHandle);
					finish();
				} else if (moreText.equals(getString(R.string.more_menu_upgrade))) {
					// Starts the upgrade download and closes the page, but only while the device
					// still reports an upgrade.
					if (devInfo != null && devInfo.isUpgradeRead()) {
						devInfo.upInfo.download();
						finish();
					}
				}
			}
		});
		
		// Index 2 is the error tab from initPages, and it is the only page given a button that
		// clears error records.
		if (pageIndex == 2) {
			addTitleButton(R.drawable.actionbar_del, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CLib.ClCommUdpClearDevErrInfo(handle, 0);
				}
			});
		}
	}

	/**
	 * Switches the host tab and records the index so the title and menu code read the matching
	 * page.
	 */
	private void setTabPage(final int pageIndex) {
		tabHost.setCurrentTab(pageIndex);	
		this.pageIndex = pageIndex;
	}

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View v) {
			tabwidget_title = (TextView) v
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager);
		// A missing intent bundle is replaced by an empty one, so handle falls back to 0.
		Bundle b = this.getIntent().getExtras();
		if(null == b)
        	b = new Bundle();
        if(null == Extras)
        	Extras = new Bundle();
        this.handle = b.getInt("handle", 0);
        this.isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        // Extras starts out empty here and carries only these two values to every tab.
        this.Extras.putBoolean("ShowTitle", false);
        this.Extras.putInt("handle", handle);
		initPages();
	}

	@Override
	public void onClickImageMore() {
		// On the first menu open while an upgrade is pending, the serial is recorded as checked
		// and restoreMoreMenu is called, so later opens skip this branch.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null
				&& devInfo.isUpgradeRead()
				&& !DevUpgradeRunCheck.getInstance()
						.findCheckedDev(devInfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
		// Rebuilds the menu with page index 0 each time the activity starts.
		initTitle(true, 0);
	}

	private void showRebootDialog(DevInfo devInfo) {
		CustomSlidDialog cd = CustomSlidDialog
				.msgDevRebootDialog(PdcJCXTabActivity.this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn));
		cd.show();
	}
}
