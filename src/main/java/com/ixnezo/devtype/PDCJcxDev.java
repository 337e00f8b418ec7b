/*
 * Describes this device type to the shared WuDev code. Most answers are fixed: grouping, power,
 * linkage and icons. It also opens PdcJCXTabActivity for control and history, and builds a status
 * line from live current and voltage readings. There is no real switch behind the open state,
 * which simply mirrors whether the device is online. getDevDescTextAndColor asks the parent first;
 * only when that returns null does it build a single-coloured span from getDevDescText and
 * getDevDescColor, so both text paths agree.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PdcJCXInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.pdc.jcx.PdcJCXTabActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PDCJcxDev extends WuDev {
	public PDCJcxDev(int[] relatedNewDids, ArrayList<String> names) {
		super(relatedNewDids, names);
	}

	/**
	 * The open argument is ignored and nothing is sent. This reports true only when info is
	 * non-null and online, the same test isDevOpen uses.
	 */
	@Override
	public boolean setDevOpen(DevInfo info, boolean open) {
		return info != null && info.isDevOnline();
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		return info != null && info.isDevOnline();
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}

	/**
	 * Data counts as ready only once getSubDevInfo yields a non-null result for this info.
	 */
	@Override
	public boolean checkData(DevInfo info) {
		return getSubDevInfo(info) != null;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getDevBigIconNewRid() {
		return 0;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_pdc_jcx;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		return POWER_SWITCH_STAT_NA;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_NONE;
	}

	@Override
	public int getDevIconNewRid() {
		return 0;
	}

	@Override
	public int getDevAttribute() {
		return DEV_ATTR_SWITCH;
	}

	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public int getGroupIconRid() {
		return 0;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_pdc_jcx;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_pdc_jcx;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public boolean setPower(DevInfo info, boolean bPower) {
		return false;
	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_pdc_jcx;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(activity, PdcJCXTabActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info,
			Bundle bundle) {
		return false;
	}

	/**
	 * Writes the control class name and the localised slave name into the caller's bundle,
	 * changing it in place, before handing over to EplugModInfoActivity.
	 */
	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle info) {
		info.putString("class_name", PdcJCXTabActivity.class.getName());
		info.putString("slave_dev_name",
				activity.getString(R.string.slave_pdc_jcx));
		Intent intent = new Intent(activity, EplugModInfoActivity.class);
		intent.putExtras(info);
		activity.startActivity(intent);
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo info) {
		return ctx.getResources().getColor(getDevCommStatusColor(info));
	}

	@Override
	public String getDevDescText(Context context, DevInfo info) {
		String text;
		// jcxInfo stays null when info or its com_udp_info is missing. The cast expects
		// device_info to be a PdcJCXInfo and would throw ClassCastException for any other type.
		PdcJCXInfo jcxInfo = null;
		if (info != null && info.com_udp_info != null) {
			jcxInfo = (PdcJCXInfo) info.com_udp_info.device_info;
		}
		if (info != null && info.is_online && jcxInfo != null) {
			// elec is divided by 1000 and voltage by 100 in float, then each is rounded half-up to
			// one decimal. For example, elec 1260 gives 1.26 and shows as 1.3, and voltage 22049
			// gives 220.49 and shows as 220.5.
			BigDecimal rtAmp = new BigDecimal(jcxInfo.elec / 1000f).setScale(1,
					BigDecimal.ROUND_HALF_UP);
			BigDecimal rtVol = new BigDecimal(jcxInfo.voltage / 100f).setScale(
					1, BigDecimal.ROUND_HALF_UP);
			StringBuffer str = new StringBuffer(context.getResources()
					.getString(R.string.pdc_jcx_ele_a));
			str.append(" ");
			str.append(rtAmp
					+ context.getResources().getString(R.string.ele_units_a));
			str.append("  ");
			str.append(context.getResources().getString(R.string.pdc_jcx_ele_v));
			str.append(" ");
			str.append(rtVol
					+ context.getResources().getString(R.string.ele_units_v));
			text = str.toString();
		} else {
			// When the device is offline or has no readings, the text comes from the parent
			// instead.
			text = super.getDevDescText(context, info);
		}

		return text;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,
			DevInfo info) {
		SpannableStringBuilder text = super.getDevDescTextAndColor(ctx, info);
		// A null from the parent means it supplies no text of its own, so a plain coloured string
		// is built here.
		if (text == null) {
			StringBuffer buff = new StringBuffer();
			buff.append(getDevDescText(ctx, info));
			int len = buff.length();
			text = new SpannableStringBuilder(buff);
			// The span covers the whole string. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
			// either end from taking on the colour.
			text.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, info)), 0,
					len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return PdcJCXTabActivity.class;
	}
}
