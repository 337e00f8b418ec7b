package com.ixnezo.devtype;

/**
 * App-wide holder of the device type registry. The application sets it once at start
 * (CLibApplication with WuJiaTypeHelper, WoxterApplication with WoxterTypeHelper); every
 * device type lookup goes through getDevTypeCallback().
 */
public class ShareData
{
	private static DevTypeHelper devTypeCallback = null;

	public static void setDevTypeCallback(DevTypeHelper helper)
	{
		devTypeCallback = helper;
	}

	public static DevTypeHelper getDevTypeCallback()
	{
		return devTypeCallback;
	}
}
