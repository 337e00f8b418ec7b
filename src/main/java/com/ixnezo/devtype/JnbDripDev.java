/*
 * Variant of the WunengDev plug that takes its sub-device data from dev.eplug. It exposes elec
 * info only when the plug reports support for it, and allows grouping.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class JnbDripDev extends WunengDev {

	public JnbDripDev(int[] ids, int [][]subids, ArrayList<String> named) {
		super(ids,subids, named);
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.dev_jnb_drip;
	}
	
	
	@Override
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_wuneng;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_wunen_jnb1;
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
		// Null is returned unless the eplug, its elec_info and the support flag are all present,
		// so callers must handle null.
		if ( dev.eplug != null && dev.eplug.elec_info != null && dev.eplug.elec_info.is_support_elec_info)
			return dev.eplug.elec_info;
		return null;
	}
}
