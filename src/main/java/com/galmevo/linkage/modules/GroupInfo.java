package com.galmevo.linkage.modules;

import com.galmevo.linkage.datas.LnkgModuleConfigExport;

/**
 * A trigger or action group of a linkage module: its config, image and number of devices.
 */
public class GroupInfo {
	public LnkgModuleConfigExport linExport;
	public String imgPath;
	public int devNum;
}
