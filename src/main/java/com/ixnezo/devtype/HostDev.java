package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * A host whose own pages hold what it controls: the IR remote host (sub-type 1: its equipment,
 * scenes and areas in IRTabActivity) and the health gateway (sub-type 6: MainPageActivity), opened
 * with the device's handle as the phone's device list opens them (PhoneSlaveListActivity.gotoPageByType).
 * No switch, no group, no linkage.
 */
public class HostDev extends WuDev {
	private final Class<?> page;
	private final int nameRid;
	private final int iconRid;

	public HostDev(int[] types, int[][] subTypes, ArrayList<String> snIds, Class<?> page, int nameRid, int iconRid) {
		super(types, subTypes, snIds);
		this.page = page;
		this.nameRid = nameRid;
		this.iconRid = iconRid;
	}

	@Override
	public boolean checkData(DevInfo dev) {
		return dev != null;
	}

	@Override
	public int getDevIconRid() {
		return iconRid;
	}

	@Override
	public int getDevIconNewRid() {
		return iconRid;
	}

	@Override
	public int getDevBigIconNewRid() {
		return iconRid;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_def;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		return ctx.getResources().getColor(R.color.read_gray);
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		return false;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		return false;
	}

	@Override
	public WuGroup getDevGroup() {
		return null;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
	}

	@Override
	public boolean setPower(DevInfo dev, boolean open) {
		return false;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_NONE;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}

	@Override
	public int getUpgradeTipRid() {
		return 0;
	}

	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		Intent intent = new Intent(activity, page);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bundle) {
		return false;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle) {
	}

	@Override
	public int getGroupIconRid() {
		return iconRid;
	}

	@Override
	public int getGroupNameRid() {
		return nameRid;
	}

	@Override
	public int getGroupTitleRid() {
		return nameRid;
	}
}
