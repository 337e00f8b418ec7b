/*
 * Hosts a gateway's device page and its smart settings page as two tabs, loading the device by
 * handle and titling the page with its name.
 */
package com.galmevo.rf;

import android.content.res.ColorStateList;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;

public class RFGWTabActivity extends BaseSimpleTabActivity {
	private DevInfo devInfo;

	/**
	 * The labels, page classes and icons are read by position, so all three arrays must list the
	 * tabs in the same order: device first, settings second.
	 */
	@Override
	protected int[] getChildPageDesc() {
		return new int[] { R.string.list_tab_dev, R.string.tab_settings };
	}

	@Override
	protected Class[] getChildPages() {
		return new Class[] { RFGWDNewControlActivity.class,
				GatewaySmartSettingsActivity.class };
	}

	@Override
	protected int[] getChildPageIcons() {
		return new int[] { R.drawable.tab_dev_clickeed,
				R.drawable.rf_gw_tab_set };
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		// The device page shows its own title, which holds the gateway's more-menu.
		extra.putBoolean("ShowTitle", true);
	}

	@Override
	protected void tabChanged(String tab_desp_string_id, int idx) {
		// The device page (tab 0) brings its own title bar; the settings tab shows this one.
		setTitleVisibility(idx != 0);
	}

	/**
	 * Returns false when no device matches the handle; refreshTitle then skips setting the title
	 * while devInfo is null.
	 */
	@Override
	protected boolean initOrRefreshData() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		return devInfo != null;
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(
				R.color.color_state_white_or_alpha);
	}

	@Override
	protected void initOrRefreshUi() {
		super.initOrRefreshUi();
		setTabItemBackgroundColor(getResources().getColor(R.color.rf_tab_bg));
	}

	@Override
	protected void refreshTitle() {
		if (devInfo != null) {
			setTitle(WuDev.getWuDevName(devInfo));
		}
	}
}
