/*
 * Hosts two tabs for one heating valve, control and smart settings. Each tab is an embedded
 * activity started with the launching extras, with "handle" added. The title follows the device
 * name or, when "is_group_ctrl" is set, the RF group name; it is recomputed on create, on start
 * and on each tab change. Tab indicators are inflated views: clearTabImgFilter greys both, and
 * then the selected one is tinted with main_color.
 */
package com.galmevo.rf.heating;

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
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class HeatingValveTabActivity extends BaseTabActivity {

	private int handle;
	/**
	 * The launching intent's bundle, passed on to both tabs as their extras, so group flags also
	 * reach the child screens.
	 */
	private Bundle Extras;
	// 标记当前页面属于哪一个
	private String currentPage;
	private Obj obj;
	private TabwidgetHolder tvTab1, tvTab2;
	/**
	 * Never changed in this class and passed to every object lookup.
	 */
	private boolean isPhoneUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(false);
		setTitle(getString(R.string.slave_magnet));
		initData();
		Extras.putInt("handle", handle);
		initPage();
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}		
	}

	 /**
	  * The entry is matched by its displayed text. On a match it copies sn, handle, name (or the
	  * sn when the name is empty) and sub_type into a new DevInfo marked as slave, then opens the
	  * info page.
	  */
	 private void initMoreMenu() {
		 List<MoreMenuData> moreMenuDatas = new ArrayList<MoreMenuData>();
		 moreMenuDatas.add(new MoreMenuData(R.drawable.img_rf_heating, getString(R.string.dev_info_title)));

		 setMoreMenu(true, moreMenuDatas, new CustomDialogInterface.OnClickListener() {
			 @Override
			 public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
				 if (msg.equals(getString(R.string.dev_info_title)) && (obj != null)) {
					 DevInfo devInfo = new DevInfo();
					 devInfo.is_slave = true;
					 devInfo.sn = obj.sn;
					 devInfo.handle = obj.handle;
					 devInfo.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) :
							 obj.name;
					 devInfo.sub_type = obj.dev_info.sub_type;
					 UIHelper.showEPlugDevInfoPage(HeatingValveTabActivity.this, devInfo);
				 }

			 }
		 });
	 }
		

	 private void initPage(){
		 currentPage = getString(R.string.heating_control_title);
		 Intent intent1 = new Intent(this, HeatingValveControlActivity.class);
		 intent1.putExtras(Extras);

		 Intent intent2 = new Intent(this, HeatingValveSmartSettingsActivity.class);
		 intent2.putExtras(Extras);



		 // setup must run before addTab on this TabHost.
		 tabHost.setup();

		 View v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		 tvTab1 = new TabwidgetHolder();
		 tvTab1.initHolderView(v);
		 tvTab1.tabwidget_title.setText(getString(R.string.heating_control_title));
		 tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		 View vv = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		 tvTab2 = new TabwidgetHolder();
		 tvTab2.initHolderView(vv);
		 tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		 tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		 // Both holders must exist by now because this tints both. Greying first and then tinting
		 // tab 1 makes the first tab start highlighted.
		 clearTabImgFilter();

		 tvTab1.tabwidget_title.setTextColor(main_color);
		 tvTab1.img_line.setColorFilter(main_color);

		 // The spec ids are the localized titles, which the change listener compares against to
		 // decide which indicator to tint.
		 tabHost.addTab(tabHost.newTabSpec(getString(R.string.heating_control_title)).setIndicator(v ).setContent(intent1));
		 tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(vv).setContent(intent2));

		 tabHost.setOnTabChangedListener(MyTabChangedListener);
		 tabHost.setCurrentTab(0);
	 }

	/**
	 * 点击Tab页触发的事件，刷新Ui以适应显示新的样式
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener(){

		@Override
		public void onTabChanged(String tabId) {
			// 当切换页面的时候，将当前页面类型重新记录
			currentPage = tabId;
			initData();
			// Both tabs are greyed, then only the one whose id matches is tinted; an unknown id
			// leaves both grey.
			clearTabImgFilter();
			if(getString(R.string.heating_control_title).equals(tabId)){
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
			}else if(getString(R.string.tab_settings).equals(tabId)){
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			}
		}
	};

	@Override
	public void CallbackHandler(int event, int objHandle, int callbackHandle) {
		super.CallbackHandler(event, objHandle, callbackHandle);
		if (objHandle == handle) {
			switch (event) {
				default:
					break;
			}
		}
	}


	/**
	 * The title is empty when the object is not found. In group mode group_id defaults to 0, and
	 * the title stays empty if the group lookup fails or the group name is empty.
	 */
	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = "";
		if (obj != null) {
			if (Extras.getBoolean("is_group_ctrl", false)) {
				byte group_id = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if (group != null && !TextUtils.isEmpty(group.name))
					title = group.name;
			} else {
				title = obj.getObjName();
			}
		}
		setTitle(title);
	}

	private void clearTabImgFilter(){
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);

		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}



	public class TabwidgetHolder{
		ImageView img_line;
		TextView tabwidget_title;

		public void initHolderView(View v){
			tabwidget_title = (TextView)v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView)v.findViewById(R.id.ImageView_tabwidget_line);
		}
	}


	@Override
	public void onClickImageMore() {
		// For a device whose upgrade state passes isUpgradeRead, only the first click per serial
		// number records it in DevUpgradeRunCheck and restores the menu; later clicks for that
		// serial do nothing.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if(dev != null && dev.isUpgradeRead()) {
			if(!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)){
				DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
				restoreMoreMenu();
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();

		// Reads the title again whenever the screen becomes visible, so a name changed elsewhere
		// shows up.
		initData();
		if(currentPage != null){
			if (getString(R.string.v3_tab_control).equals(currentPage)){
			}
		}
	}
}
