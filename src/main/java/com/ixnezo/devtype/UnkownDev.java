/*
 * Fallback device type, matched by isMyDev when either the panel or the sub type code is 255. It
 * supplies only an unknown-device icon, a read_gray description and default answers. State queries
 * and power commands report off, unavailable or failure without calling the library. Zero is
 * returned where no icon, name or upgrade tip exists, and opening the control or configuration
 * page shows a centered toast instead.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class UnkownDev extends WuDev {
	
	public UnkownDev(int[] panel_dev, ArrayList<String> dev_desc_list) {
		super(panel_dev, dev_desc_list);
	}
	
	/**
	 * @param panel_dev 主机信息
	 * @param sub_dev 从设备信息
	 * @param dev_desc_list 版本号说明
	 */
	public UnkownDev(int[] panel_dev, int[][] sub_dev, ArrayList<String> dev_desc_list) {
		super(panel_dev, sub_dev, dev_desc_list);
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return 0 ;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.device_unknown;
	}
	
	@Override
	public int getDevIconNewRid()
	{
		return 0 ;
	}

	@Override
	public int getAppliType() {
		return APPLI_TYPE_IGNORE_CNT;
	}
	
	@Override
	public boolean isMyDev(int panel, int sub, String desc)
	{
		// 255 marks an unknown type
		return (panel == 255 || sub == 255);
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		return POWER_SWITCH_STAT_NA;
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
	public boolean checkData(DevInfo dev) {
		// No data is ever reported present for this type.
		return false;
	}
	@Override
	public boolean setPower(DevInfo dev, boolean open)
	{
		return false ;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev)
	{
		return ctx.getResources().getColor(R.color.read_gray);
	}

	@Override
	public boolean isSupportSetPower()
	{
		return false;
	}
	@Override
	public int getDevAttribute()
	{
		return DEV_ATTR_NONE ;
	}

	@Override
	public WuGroup getDevGroup() {
		// This type belongs to no group: getDevGroup returns null here, and isSupportGroup is
		// false.
		return null;
	}

	@Override
	public boolean isSupportGroup()
	{
		return false ;
	}
	
	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_unkown_type ;
	}

	@Override
	public int getGroupIconRid()
	{
		return 0 ;
	}

	@Override
	public int getGroupNameRid()
	{
		return 0 ;
	}

	@Override
	public int getUpgradeTipRid()
	{
		return 0 ;
		
	}

	@Override
	public int getDevListTabColorRid()
	{
		return R.color.tab_color_def ;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev)
	{
		return ctx.getString(R.string.unkown_type_state);
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev)
	{
		// Base text is used when present; otherwise the fixed unknown-state string is colored
		// read_gray by getDevDescColor.
		SpannableStringBuilder ssb = super.getDevDescTextAndColor(ctx, dev);
		if (ssb == null)
		{
			StringBuffer sb = new StringBuffer() ;
			sb.append(getDevDescText(ctx, dev)) ;
			int end = sb.length() ;
			ssb = new SpannableStringBuilder(sb) ;
			ForegroundColorSpan fc = new ForegroundColorSpan(getDevDescColor(ctx, dev));
			ssb.setSpan(fc, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ssb ;
	}

	@Override
	public int getLnkgType()
	{
		return LNKG_TYPE_NOT_SUPPORT ;
	}

	@Override
	public void gotoControlPage(BaseActivity act, Bundle bd)
	{
		AlertToast.showAlertCenter(act, act.getString(R.string.sceneedit_unknown_type_info)) ;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity act, DevInfo group, Bundle bd)
	{
		// Group control is refused with false, and no page or toast is shown.
		return false ;
		
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity act, Bundle bd)
	{
		AlertToast.showAlertCenter(act, act.getString(R.string.sceneedit_unknown_type_info)) ;
	}

}
