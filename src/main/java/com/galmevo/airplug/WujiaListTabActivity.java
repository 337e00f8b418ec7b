/*
 * Shows a two-tab screen, devices and groups, each hosting its own activity launched with this
 * activity's extras, plus a more-menu and a title add button. The localized tab labels double as
 * tab ids; currentPage stores the selected id, and the add button uses it to open either the
 * add-device dialog or the group edit page. getExtraData must run first, because initPage and
 * initMoreMenu read Extras, handle and the label strings. The activity also registers itself as
 * the main activity with ActivityManagement.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.MoreMenu;

public class WujiaListTabActivity extends BaseTabActivity {
	/**
	 * Indicator views for the device and group tabs; clearTabImgFilter dereferences both, so it is
	 * only valid after initPage.
	 */
	private TabwidgetHolder tvTab1, tvTab2;
	
	/**
	 * Never null after getExtraData; it is forwarded unchanged to both tab activities.
	 */
	private Bundle Extras;
	
	/**
	 * Defaults to 0 when absent; passed to the more-menu and to the add and edit pages.
	 */
	private int handle;

	private String currentPage;// 当前页卡

	/**
	 * Localized labels that also serve as tab ids, so tab comparisons depend on them.
	 */
	private String deviceStr, groupStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		
		setTitleVisibility(true);
		setTitle(getString(R.string.v3_list_back_title));
		setBackBtnImg(R.drawable.list_more_menu_btn);
		initPage();
		initMoreMenu();
		addTitleAddBtn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setMoreMenuVisible(false);
	}

	private void addTitleAddBtn() {
		addTitleButton(R.drawable.list_add_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addDevStripDialog();
			}
		});
	}

	private void getExtraData(){
		Extras = getIntent().getExtras();
		// Missing extras are replaced with an empty bundle so that getInt and putExtras still
		// work.
		if(Extras == null){
			Extras = new Bundle();
		}
		handle = Extras.getInt("handle", 0);
		
		deviceStr = getString(R.string.device);
		groupStr = getString(R.string.list_tab_group);
		
		ActivityManagement.ActivityData mainActivityData = new ActivityManagement.ActivityData(this, Extras);
		ActivityManagement.getInstance().setMainActivity(mainActivityData);
	}

	private void initMoreMenu() {
		MoreMenu moreMenu = new MoreMenu();
		moreMenu.setActivity(this, handle);
		// Resulting order: phone item, FAQ, items added by ConfigUtils, ABOUT, then PHONE_SWITCH
		// or QUIT.
		if(isPhoneUser){
			moreMenu.add(MoreMenu.ItemId.PHONE_PWD);
		}else if(ConfigUtils.is_support_phone && "zh".equals(language)){
			moreMenu.add(MoreMenu.ItemId.PHONE);
		}
		if(ConfigUtils.isWujia() || ConfigUtils.supportFAQ)
			moreMenu.add(MoreMenu.ItemId.FAQ);

        // ConfigUtils receives the menu before ABOUT, so any items it adds appear above ABOUT.
        ConfigUtils.setListMoreMenu(moreMenu);

		moreMenu.add(MoreMenu.ItemId.ABOUT);
		if(isPhoneUser){
			moreMenu.add(MoreMenu.ItemId.PHONE_SWITCH);
		}else{
			moreMenu.add(MoreMenu.ItemId.QUIT);
		}
		moreMenu.addToActivity(true);
		setLeftMoreMenuDismissTouchOutSize();
	}

	private void initPage() {
		currentPage = deviceStr;
		
		Intent deviceIntent = new Intent(this, WujiaListActivity.class);
		deviceIntent.putExtras(Extras);
		Intent groupIntent = new Intent(this, WujiaListGroupActivity.class);
		groupIntent.putExtras(Extras);

		tabHost.setup();
		View tabview = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabview);
		tvTab1.tabwidget_title.setText(deviceStr);
		tvTab1.img_line.setImageResource(R.drawable.tab_dev);
		
		View tabview2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabview2);
		tvTab2.tabwidget_title.setText(groupStr);
		tvTab2.img_line.setImageResource(R.drawable.img_tab_list_group);
		
		// Grays both tabs, then highlights only the device title, because the device tab starts
		// selected.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tabHost.addTab(tabHost.newTabSpec(deviceStr).setIndicator(tabview).setContent(deviceIntent));
		tabHost.addTab(tabHost.newTabSpec(groupStr).setIndicator(tabview2).setContent(groupIntent));
		
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// The first addTab already made tab 0 current, so this call does not fire the listener;
		// the icon state is therefore applied directly below.
		tabHost.setCurrentTab(0);
		setCurrentTabImg(0);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {
			currentPage = tabId;

			clearTabImgFilter();
			// An unrecognized tab id leaves both tabs gray.
			if (deviceStr.equals(tabId)) {
				setCurrentTabImg(0);
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			} else if (groupStr.equals(tabId)) {
				setCurrentTabImg(1);
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			}
		}
	};

	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}

	/**
	 * The images end up the same either way; only the device icon's filter depends on the index,
	 * highlighted for 0 and gray for 1.
	 */
	private void setCurrentTabImg(int index) {
		int tab_dev = R.drawable.tab_dev;
		int group = R.drawable.img_tab_list_group;
		switch (index) {
		case 0:
			tab_dev = R.drawable.tab_dev;
			group = R.drawable.img_tab_list_group;
			tvTab1.img_line.setColorFilter(main_color);
			break;
		case 1:
			tab_dev = R.drawable.tab_dev;
			group = R.drawable.img_tab_list_group;
			tvTab1.img_line.setColorFilter(main_gray_color);
			break;
		default:
			break;
		}
		tvTab1.img_line.setImageResource(tab_dev);
		tvTab2.img_line.setImageResource(group);
	}

	public void addDevStripDialog() {
		// Any page other than the device tab opens group editing.
		if (currentPage.equals(deviceStr)) {
			UIHelper.showAddDevDialog(this, handle);
		} else {
			UIHelper.showEditGroupPage(this, handle);
		}
	}

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View root) {
			tabwidget_title = (TextView) root.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) root.findViewById(R.id.ImageView_tabwidget_line);
		}
	}
}
