/*
 * Lists the devices whose serial numbers arrive in the launch bundle under "devSns", with the
 * title shown, no top tip, no preselection and a fixed empty-state icon and message.
 */
package com.galmevo.linkage.label;

import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommDevListActivity extends BaseDevListActivity {

	/**@param mDevSns 设备Sn*/
	private List<Long> mDevSns = null;

	@Override
	protected void initTitleView(int resId) {
		setTitleVisibility(true);
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void takeBundleParams(Bundle bundle) {
		// A missing key or a value that is not an ArrayList leaves mDevSns null. It is then
		// replaced by an empty list, so obtainShowDevs can call isEmpty without a null check.
		Serializable object = bundle.getSerializable("devSns");
		if (object instanceof ArrayList<?>) {
			mDevSns = (ArrayList<Long>) object;
		}
		if (mDevSns == null) {
			mDevSns = new ArrayList<>();
		}
	}

	@Override
	protected String obtainTopTips() {
		return null;
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		// An empty sn list yields null instead of asking LabelHelper for devices.
		List<DevInfo> devs = !mDevSns.isEmpty() ? LabelHelper.getInstance().getAllDevInfoBySns(mDevSns) : null;
		return devs;
	}

	@Override
	protected int obtainEmptyViewIconRid() {
		return R.drawable.ic_no_history;
	}

	@Override
	protected String obtainEmptyViewTips() {
		return getString(R.string.label_no_device);
	}

	@Override
	protected String obtainEmptyViewDesc() {
		return null;
	}
}
