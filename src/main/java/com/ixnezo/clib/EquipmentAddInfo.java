package com.ixnezo.clib;

/**
 * A new equipment to add: its name, type, area, the 001e device it goes through and, for switches
 * with two or three ways, the number of ways.
 */
public class EquipmentAddInfo {
	public String name;
	public int eq_001e_handle;
	public int dev_type;
	public int area_handle;
	public int group_num;
	public boolean is_more_ctrl;
}
