/*
 * Type handler for one switchable plug device. It supplies fixed icons, strings, group and
 * attributes to the generic device code. Its state and capabilities come from dv.com_udp_info,
 * whose device_info holds the OEM data as an EplugOEMInfo. Control and setup flows start
 * EplugQLTabActivity and EplugModInfoActivity with the caller's bundle. Group control and power
 * setting report no support.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.qlny.EplugQLTabActivity;

import java.util.ArrayList;

public class EPlugQLDev extends WuDev
{

	public EPlugQLDev(int[] subtypes, ArrayList<String> names)
	{
		super(subtypes, names);
	}

	public EPlugQLDev(int[] subtypes, int[][] extTypes, ArrayList<String> names)
	{
		super(subtypes, extTypes, names);
	}

	/**
	 * loc picks the local CLib device table, and otherwise the master device of the account user
	 * with that handle. Returns null if any link in the chain is missing. The cast throws
	 * ClassCastException if device_info is another type.
	 */
	public static EplugOEMInfo getEplugOemInfo(boolean loc, int UserHandle)
	{
		EplugOEMInfo oemInfo = null;
		DevInfo tmp;
		if (loc)
		{
			tmp = CLib.DevLookup(UserHandle);
		}
		else
		{
			UserInfo ui = UserManager.sharedUserManager().findUserByHandle(UserHandle);
			tmp = ui == null ? null : ui.getMasterDeviceInfo();
		}

		if (tmp != null && tmp.com_udp_info != null && tmp.com_udp_info.device_info != null)
			oemInfo = (EplugOEMInfo) tmp.com_udp_info.device_info;
		return oemInfo;
	}

	public boolean checkData(DevInfo dv)
	{
		return false;
	}

	@Override
	public int getAppliType()
	{
		return APPLI_TYPE_MINI_APPLIANCE;
	}

	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_SWITCH;
	}

	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_wuneng1;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dv)
	{
		return ctx.getResources().getColor(getDevCommStatusColor(dv));
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dv)
	{
		String str = super.getDevDescText(ctx, dv);

		return str;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dv)
	{
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dv);

		// When the base class gives no styled text, the plain description is coloured whole by the
		// communication status colour.
		if (ssb == null)
		// fall back to the plain description in the status colour
		{
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(ctx, dv));
			int strLen = sb.length();
			ssb = new SpannableStringBuilder(sb);
			ForegroundColorSpan fgcs = new ForegroundColorSpan(getDevDescColor(ctx, dv));
			ssb.setSpan(fgcs, 0, strLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb;
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_WUNENG;
	}

	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_wuneng;
	}

	@Override
	public int getDevIconRid()
	{
		return R.drawable.device_ql;
	}

	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_tmc_yl;
	}

	/**
	 * The UDP info object itself serves as the ElecApi, and only when it reports electricity
	 * statistics. dv must be non-null.
	 */
	@Override
	public ElecApi getElecApi(DevInfo dv)
	{
		return (dv.com_udp_info != null && dv.com_udp_info.is_suppport_elec_stat) ? dv.com_udp_info : null;
	}

	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_wuneng;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_101;

	}

	@Override
	public int getGroupTitleRid()
	{
		return R.string.ql_devname;
	}

	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT;
	}

	public int getPowerStat(DevInfo dv)
	{
		return POWER_SWITCH_STAT_NA;
	}

	@Override
	public Object getSubDevInfo(DevInfo dv)
	{
		// Null when any link is missing; the same chain that isSubDevInfoValid checks.
		return (dv == null) || (dv.com_udp_info == null) || (dv.com_udp_info.device_info == null) ? null : dv.com_udp_info.device_info;
	}

	@Override
	public TimerApi getTimerApi(DevInfo dv)
	{
		// Like getElecApi, this reuses com_udp_info as the TimerApi only when it supports period
		// timers.
		return (dv.com_udp_info != null && dv.com_udp_info.is_support_period_timer) ? dv.com_udp_info : null;
	}

	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}

	public void gotoControlPage(BaseActivity activity, Bundle bundle)
	{
		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(activity, EplugQLTabActivity.class);
		activity.startActivity(it);
	}

	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo gi, Bundle bundle)
	{
		return false;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity activity, Bundle bundle)
	{
		Intent it = new Intent(activity, EplugModInfoActivity.class);
		it.putExtras(bundle);
		activity.startActivity(it);
	}

	/**
	 * dv.eplug must be present, but the on/off state is read from the OEM info found by handle.
	 * The phone-user setting chooses the local or the account source. Any missing link reads as
	 * off.
	 */
	@Override
	public boolean isDevOpen(DevInfo dv)
	{
		boolean ret = false;
		if (dv != null && dv.eplug != null)
		{
			EplugOEMInfo eoi = getEplugOemInfo(Config.getInstance().getAirPlugIsPhoneUser(), dv.handle);
			ret = eoi != null ? eoi.onoff : false;
		}

		return ret;
	}

	public boolean isSubDevInfoValid(DevInfo dv)
	{
		return (dv != null) && (dv.com_udp_info != null) && (dv.com_udp_info.device_info != null);
	}

	public boolean isSupportGroup()
	{
		return false;
	}

	public boolean isSupportSetPower()
	{
		return false;
	}

	/**
	 * The command is sent only to an online device. Success means the library returned RS_OK, not
	 * that the device has switched yet.
	 */
	@Override
	public boolean setDevOpen(DevInfo dv, boolean on)
	{
		return (dv != null && dv.isDevOnline() && CLib.ClEoSetOnoff(dv.handle, on) == CLib.RS_OK);
	}

	public boolean setPower(DevInfo dv, boolean on)
	{
		return false;
	}
}
