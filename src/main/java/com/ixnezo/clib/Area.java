package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * An area (room) of a device; items holds the handles of the objects placed in it.
 */
public class Area extends Obj {
	public int area_handle;
	public String area_name;
	public int img_resv;
	public int item_count;
	public int[] items;

	/* 区域默认图标 */
	public int getAreaDefaultImg() {
		return R.drawable.sys_area;
	}
}
