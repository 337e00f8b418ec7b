/*
 * Variant of the WunengDev plug whose sub-device data is dev.eplug. It exposes elec info only when
 * the plug reports support for it. Its control page is JnbInterTabActivity, and it allows
 * grouping.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class JnbInternationalDev extends WunengDev{

	public JnbInternationalDev(int[] ids, int [][]subids, ArrayList<String> named) {
		super(ids,subids, named);
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.jnb_international_list_icon;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_wunen_jnb1;
	}
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_wuneng;
	}
	
	@Override
	public Object getSubDevInfo(DevInfo dev)
	{
		return dev.eplug;
	}
	
	@Override
	public int getRealDeviceType()
	{
		return SF_REAL_DEV_TYPE_MAX;
	}

	public boolean isSupportGroup() {
		return true;
	}

	public ElecApi getElecApi(DevInfo dev)
	{
		// Null is returned when the eplug or elec_info is missing or the plug does not support
		// elec info, so callers must check for null.
		if ( dev.eplug != null && dev.eplug.elec_info != null 
				&& dev.eplug.elec_info.is_support_elec_info)
			return dev.eplug.elec_info;
		return null;
	}
	
	public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
	{
		Intent intent = new Intent();
		// The caller's bundle is passed on unchanged as the tab activity's extras.
		intent.putExtras(bundle);
		intent.setClass(curActivity, JnbInterTabActivity.class);
		curActivity.startActivity(intent);
	}
}
