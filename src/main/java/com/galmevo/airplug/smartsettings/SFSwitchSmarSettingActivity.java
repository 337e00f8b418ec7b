/*
 * Settings page for an RF switch slave that shows a timer item only when the switch's RFSwitchStat
 * reports support_time. refreshData runs before super.onCreate, reading the handle extra and
 * caching the slave and its stat. initUIParams then titles the page from that slave. The timer
 * item is built once and reused on later rebuilds. Its listener opens SFSwitchTimerListActivity
 * with the page's Bundle when the tapped item's old left text is the timer label.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.SFSwitchTimerListActivity;

import java.util.ArrayList;

public class SFSwitchSmarSettingActivity extends BaseSmartSettingsActivity {

	private SmartSettingsItem mTimerItem;
	private RFSwitchStat rfSwitchStat;
	private int handle;
	private Slave mSlave;

	/**
	 * The stat is only ever set, never cleared, so a later call that finds no stat still returns
	 * true with the old one.
	 */
	private boolean refreshData() {
		handle = getIntent().getIntExtra("handle", 0);
		mSlave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (mSlave != null) {
			if (mSlave.rfdev != null) {
				if (mSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
					rfSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
				}
			}
		}

		return rfSwitchStat != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that mSlave and rfSwitchStat are filled before the base
		// onCreate runs.
		refreshData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(true);
		if (mSlave != null) {
			// A non-empty name from WuDev is used; otherwise the slave's own name, or the settings
			// label when there is no slave.
			String wudevname = WuDev.getWuDevName(mSlave);
			if (TextUtils.isEmpty(wudevname)) {
				setTitle(mSlave.getObjName());
			} else {
				setTitle(wudevname);
			}
		} else {
			setTitle(getString(R.string.tab_settings));
		}
	}

	@Override
	protected void obtainExtrasData(Bundle savedInstanceState) {
		// Uses the base class's mHandle, whereas refreshData uses the handle read from the intent.
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();

		// Created on the first rebuild only; later rebuilds add the same instance.
		if (mTimerItem == null) {
			mTimerItem =  obtainTimerItem(mItemListener);
			mTimerItem.setTitleMsg(getString(R.string.device_control), null, true, true, null);
		}

		// 显示定时设置列表项
		if (rfSwitchStat != null && rfSwitchStat.support_time) {
			items.add(mTimerItem);
		}

		return items;
	}

	private SmartSettingsItem.OnSelectedListener mItemListener = new SmartSettingsItem.OnSelectedListener<String>() {
		@Override
		public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
			// Only a tap whose old left text equals the common_timer label opens the timer list.
			if (getString(R.string.common_timer).equals(oldLeftInfo)) {
				Intent i = new Intent(SFSwitchSmarSettingActivity.this, SFSwitchTimerListActivity.class);
				i.putExtras(mBundle);
				startActivity(i);
			}
		}
	};
}
