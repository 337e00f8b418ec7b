/*
 * Keeps all of RFGWDev's gateway behaviour with the same three icons as RFGWS3Dev. Its static
 * isRFGWS3Dev accepts a device whose sub_type is IJ_RFGW and whose ext_type equals the literal
 * 0x03.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWS4Dev extends RFGWDev
{

	public RFGWS4Dev(int[] sub_type, ArrayList<String> packid_list)
	{
		super(sub_type, packid_list);
	}

	public RFGWS4Dev(int[] subtypes, int[][] ext_types, ArrayList<String> packids_list)
	{
		super(subtypes, ext_types, packids_list);
	}
	
	public static boolean isRFGWS3Dev(DevInfo dev) 
	{
		// A null device gives false instead of throwing.
		return dev != null && dev.sub_type == Slave.IJ_RFGW && dev.ext_type == 0x03;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_gw_s3;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_gws31;
	}
	
	@Override
	public boolean isSupportGroup() 
	{
		return true; 
	}
	
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_s3;
	}
}
