package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

/**
 * A device row under a trigger or action group of a linkage module.
 */
public class DevChildInfo {
	public DevInfo devInfo;
	public String imgPath;
	public boolean isSelect;
}
