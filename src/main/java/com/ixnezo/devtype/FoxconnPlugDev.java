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
		return 6;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	public boolean isSupportGroup() {
		return true;
	}
}
