/*
 * Specialises the WunengDev plug type: it fixes the new-style icon, reports SF_REAL_DEV_TYPE_MAX
 * as its real type, refuses linkage and allows grouping.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class FoxconnPlugDev extends WunengDev {

	public FoxconnPlugDev(int[] ids, int[][] subids, ArrayList<String> named) {
		super(ids, subids, named);
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}

	@Override
	public int getRealDeviceType() {
		return SF_REAL_DEV_TYPE_MAX;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	public boolean isSupportGroup() {
		return true;
	}
}
