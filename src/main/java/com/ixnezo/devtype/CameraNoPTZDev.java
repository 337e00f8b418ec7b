/*
 * Camera variant that keeps every behaviour of CameraDev, including status text, the video page
 * and unsupported power, and changes only the list icon and large icon; its other overrides return
 * the inherited values.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CameraNoPTZDev extends CameraDev {
	public CameraNoPTZDev(int[] pids, ArrayList<String> string_val_list) {
		super(pids, string_val_list);
	}
	public CameraNoPTZDev(int[] pids, int[][] sub_pids, ArrayList<String> string_val_list) {
		super(pids, sub_pids, string_val_list);
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_003;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.slave_camera_noptz;		
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_camera_water1;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
}
