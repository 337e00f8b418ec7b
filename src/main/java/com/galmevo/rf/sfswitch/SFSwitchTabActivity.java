/*
 * Hosts a two-tab page for the device named by the intent's handle: a control tab running
 * MlSwitchCtrlPanelActivity and a settings tab running SFSwitchSmarSettingActivity. onCreate reads
 * the extras, looks up the object and adds devType when the slave has RF data. Only then does it
 * build the tabs, whose intents copy that bundle. Switching tabs recolours the indicators, clears
 * the title buttons and recomputes the title through initData.
 */
package com.galmevo.rf.sfswitch;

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
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity;
import com.ixnezo.clib.CLib;

@SuppressLint("NewApi")
public class SFSwitchTabActivity extends BaseTabActivity
{

	private boolean isPhoneUser = false;
	private DevInfo devInfo = null;
	private Obj obj;
	private Slave slave;
	private int handle;

	private Bundle Extras;
	private String currentPage;

	private TabwidgetHolder tvTab1, tvTab2;

	/**
	 * Holds the title and line views of one inflated tabwidget layout; initHolderView must run
	 * before either field is used.
	 */
	public class TabwidgetHolder
	{
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View view)
		{
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
		}
	}

	/**
	 * Requires the intent to carry extras; this same Bundle is later extended and handed to both
	 * tabs.
	 */
	private void getExtraData()
	{
		Extras = this.getIntent().getExtras();
		handle = Extras.getInt("handle", 0);
	}

	/**
	 * The change listener is attached only after both tabs are added, so tab 1's highlight is
	 * applied here by hand. Tab tags are the localized title strings, which the listener compares
	 * against.
	 */
	private void initPage()
	{
		currentPage = getString(R.string.htchp_control_title);

		Intent intent1 = new Intent(this, MlSwitchCtrlPanelActivity.class);
		intent1.putExtras(Extras);
		Intent intent2 = new Intent(this, SFSwitchSmarSettingActivity.class);
		intent2.putExtras(Extras);

		tabHost.setup();

		View tab1View = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tab1View);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.img_ap_tab_panel);

		View tab2View = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tab2View);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_setting);
		
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(main_color);
		tvTab1.img_line.setColorFilter(main_color);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.htchp_control_title)).setIndicator(tab1View).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tab2View).setContent(intent2));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String arg0)
		{
			// The back button shows only on the control tab; if neither tag matches, both tabs
			// stay grey.
			currentPage = arg0;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			boolean isShowBack = false;
			if (getString(R.string.htchp_control_title).equals(arg0)) {
				tvTab1.img_line.setColorFilter(main_color);
				tvTab1.tabwidget_title.setTextColor(main_color);
				isShowBack = true;
			} else if (getString(R.string.tab_settings).equals(arg0)) {
				tvTab2.img_line.setColorFilter(main_color);
				tvTab2.tabwidget_title.setTextColor(main_color);
			}
			setBackButtonVisibility(isShowBack);
		}
	};

	@SuppressLint("NewApi")
	private void clearTabImgFilter() {
		tvTab1.img_line.setColorFilter(main_gray_color);
		tvTab2.img_line.setColorFilter(main_gray_color);
		tvTab1.tabwidget_title.setTextColor(main_gray_color);
		tvTab2.tabwidget_title.setTextColor(main_gray_color);
	}

	@Override
	public void CallbackHandler(int event, int paramInt1, int paramInt2)
	{
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, paramInt1, paramInt2));
		super.CallbackHandler(event, paramInt1, paramInt2);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		// These five login and info events re-fetch the slave by handle.
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			break;
		default:
			break;
		}

	}

	/**
	 * With is_group_ctrl set, the title is the group's name, and a missing or empty name falls
	 * straight to getObjName(). Otherwise a Slave tries WuDev's name first, then getObjName().
	 * With no object the title is empty.
	 */
	public void initData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String str = "";
		if (obj != null) {
			if (Extras.getBoolean("is_group_ctrl", false)) {
				byte group_id = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo rfDevGroupInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if (rfDevGroupInfo != null && !TextUtils.isEmpty(rfDevGroupInfo.name)) {
					str = rfDevGroupInfo.name;
				}
			} else if (obj instanceof Slave) {
				str = WuDev.getWuDevName((Slave) obj);
			}
			if (TextUtils.isEmpty(str)) {
				str = obj.getObjName();
			}
		}
		setTitle(str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(false);
		setTitle(getString(R.string.rf_dhx_page_title));

		// Must be set before initData, since the object lookup uses it.
		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		initData();
		if (obj instanceof Slave) {
			// Only a Slave carries rfdev, so devType is added for slave handles alone.
			if (((Slave) obj).rfdev != null) {
				Extras.putInt("devType", ((Slave) obj).rfdev.dev_type);
			}
		}
		// Runs after devType is added, because putExtras in initPage copies the bundle's entries
		// at that moment.
		initPage();
	}

}
