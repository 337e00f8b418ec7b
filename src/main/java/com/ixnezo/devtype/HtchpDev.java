/*
 * Describes a device type whose live state is an HtcHp object held in
 * dev.com_udp_info.device_info. Reads on its u_config drive the list display and the power state:
 * the onoff flag, the mode description and the temperature. Writes build a new HtchpUserConfig
 * from the current u_config, change only onoff and send it through CLib.ClTbCtrlStat, so the other
 * user settings go back as they were. Navigation opens HtcHpControlActivity for control and
 * EplugModInfoActivity after smart-config, while group pages and grouping are refused.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpUserConfig;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.htchp.HtcHpControlActivity;

import java.util.ArrayList;

public class HtchpDev extends WuDev {

	public HtchpDev(int [] dt, ArrayList<String> statcames)
	{
		super(dt, statcames);
	}
	
	public HtchpDev(int [] dt, int [][]subids, ArrayList<String> statcames)
	{
		super(dt, subids, statcames);
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HTC;
	}

	@Override
	public int getScanDevDescRid() {
		return R.string.scan_water_pump;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.warterpump_icon;
	}

	@Override
	public int getDevIconNewRid() {
		// Zero is never a valid Android resource id, so this type supplies no new-style icon; the
		// big icon and group icon below behave the same way.
		return 0;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return 0;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_htc_hp;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_htc_hp;
	}

	@Override
	public int getGroupIconRid() {
		return 0;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}

	@Override
	public int getLnkgType() {
		return LNKG_TYPE_NOT_SUPPORT;
	}
	
	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public boolean isSubDevInfoValid(DevInfo dev)
	{
		// The device counts as valid only when it is online, logged in and has received its
		// device_info block; a missing level at any point gives false instead of a null
		// dereference.
		if ( dev != null && dev.is_online && dev.is_login && dev.com_udp_info != null
				&& dev.com_udp_info.device_info != null )
			return true;
		return false;
	}
	
	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_htc_hp;
	}
	
	@Override
	public boolean checkData(DevInfo dev)
	{
		// Only the presence of the sub-device object is checked here, not its type or its
		// u_config.
		Object hp = getSubDevInfo(dev);
		if ( hp == null )
			return false;
		return true;
	}
	
	
	public boolean gotoGroupControlPage(BaseActivity curActivity, DevInfo dev, Bundle bundle)
	{
		// Always returns false, so no group control page is opened for this type.
		return false;
	}
	
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
	{
		Intent intent = new Intent();
		// The caller's bundle is forwarded unchanged as the control activity's extras.
		intent.putExtras(bundle);
		intent.setClass(curActivity, HtcHpControlActivity.class);
		curActivity.startActivity(intent);
	}
	
	@Override
	public boolean isDevOpen(DevInfo dev)
	{
		if ( dev == null || !dev.isDevOnline() )
			return false;
		Object sub = getSubDevInfo(dev);
		// A sub-device of any other class is treated as closed, which also guards the cast below.
		if ( sub == null || !(sub instanceof HtcHp) )
			return false;
		HtcHp ht = (HtcHp)sub;
		// Until a user config has arrived, the device reads as closed.
		if ( ht.u_config == null )
			return false;
		return ht.u_config.onoff;
	}
	
	@Override
	public boolean setDevOpen(DevInfo dev, boolean isopen)
	{
		if ( dev == null || !dev.isDevOnline() )
			return false;
		Object sub = getSubDevInfo(dev);
		if ( sub == null || !(sub instanceof HtcHp) )
			return false;
		HtcHp ht = (HtcHp)sub;
		// Only onoff is changed on the new config, so the mode and temperature already held are
		// sent back unchanged.
		HtchpUserConfig cfg = new HtchpUserConfig(ht.u_config);
		cfg.onoff = isopen;
		boolean ret = false;
		// The result is true only when the library returns RS_OK; any other code gives false.
		if ( CLib.ClTbCtrlStat(dev.handle, cfg) == CLib.RS_OK )
			ret = true;
		
		return ret;
	}
	
	@Override
	public int getPowerStat(DevInfo dev)
	{
		// The state has three values: NA when the HtcHp data or its config is not yet present,
		// otherwise ON or OFF from u_config.onoff.
		if ( dev.com_udp_info != null && dev.com_udp_info.device_info instanceof HtcHp
				&& ((HtcHp)dev.com_udp_info.device_info).u_config != null )
			return ((HtcHp)dev.com_udp_info.device_info).u_config.onoff ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		return POWER_SWITCH_STAT_NA;
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean power)
	{
		boolean ret = false;
		// This follows the same path as setDevOpen but reads device_info directly and also
		// requires u_config to be present.
		if ( dev.com_udp_info != null && dev.com_udp_info.device_info instanceof HtcHp
				&& ((HtcHp)dev.com_udp_info.device_info).u_config != null )
		{
			HtcHp hp = (HtcHp)dev.com_udp_info.device_info;
			HtchpUserConfig cfg = new HtchpUserConfig(hp.u_config);
			cfg.onoff = power;
			ret = CLib.ClTbCtrlStat(dev.handle, cfg) == CLib.RS_OK ? true : false;
		}
		return ret;
	}
	
	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_SWITCH;
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo dev)
	{
		String tmp;
		HtcHp hp = (HtcHp)getSubDevInfo(dev);
		// When the device is offline or has no config, the text falls back to the superclass's
		// text; otherwise it is the mode description, two spaces, then the temperature and its
		// unit string.
		if ( !dev.is_online || hp == null || hp.u_config == null )
			tmp = super.getDevDescText(ctx, dev);
		else
		{
			tmp = hp.getModeDesc() + "  ";
			tmp += MyUtils.getDisplayTemp(ctx, hp.u_config.temp) + MyUtils.getTempUintString(ctx);
		}
		return tmp;
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
	{
		// A non-null superclass span wins; otherwise the whole description is coloured, since
		// start equals the full text length.
		SpannableStringBuilder span = super.getDevDescTextAndColor(ctx, dev);
		if ( span != null )
			return span;
		StringBuffer sb = new StringBuffer();
		final String title = getDevDescText(ctx, dev);
		sb.append(title);
		int start = sb.length();
		span = new SpannableStringBuilder(sb);
		span.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev)
	{
		// The colour follows the communication-status colour resource chosen by
		// getDevCommStatusColor.
		return ctx.getResources().getColor(getDevCommStatusColor(dev));
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return false;
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle bundle)
	{
		Intent it = new Intent();
		it.putExtras(bundle);
		it.setClass(curActivity, EplugModInfoActivity.class);
		curActivity.startActivity(it);
	}
	
	
	
}
