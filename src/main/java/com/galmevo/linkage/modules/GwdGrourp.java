package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;

/**
 * An RF gateway and the device groups it holds.
 */
public class GwdGrourp {
	public DevInfo dev;
	public ArrayList<DevInfo> devGrourp;
}
