/*
 * Settings page for an RF socket slave. Once initDefaultSlaveInfo succeeds, it shows a single
 * timer item under the device-control header, which opens SmartSocketTimerListActivity. Common
 * items are enabled through isAddCommItems, while obtainDevFlag returns false.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;

import java.util.ArrayList;

/**
 * 开口插座常规设置页 <br>
 * 不包含 <strong>obtainDevFlag</strong> 对应的项.<p>
 * 可使用 <strong>onProvideItems</strong> 回调方法中完成 <strong>addCommonItems</strong> 的添加.
 */
public class RfWunengSmartSettingsActivity extends BaseSmartSettingsActivity{
	@Override
	protected UIType obtainUIType() {
		return UIType.SMART_EPLUG;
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
	protected void obtainExtrasData(Bundle savedInstanceState) {

	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(false);
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();

		if (initDefaultSlaveInfo()) {
			//开关定时
			SmartSettingsItem<String> item = obtainTimerItem(
					new SmartSettingsItem.OnSelectedListener<String>() {
						@Override
						public void onSelected(View view, String oldLeftInfo, String newRightInfo) {
							Intent intent = new Intent(mActivity, SmartSocketTimerListActivity.class);
							// The page's Bundle is copied first, so the handle, ShowTitle and
							// rfSlave extras put after it override any keys with the same names.
							intent.putExtras(mBundle);
							intent.putExtra("handle", mHandle);
							intent.putExtra("ShowTitle", true);
							intent.putExtra("rfSlave", true);
							mActivity.startActivity(intent);
						}
					});
			item.setTitleMsg(getString(R.string.device_control), null, true, true, null);
			items.add(item);
		}
		return items;
	}
}
