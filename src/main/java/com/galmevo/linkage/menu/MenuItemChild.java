package com.galmevo.linkage.menu;

/**
 * One child row of the linkage side menu (a family, for example).
 */
public class MenuItemChild {
	public int id;
	public int handle;
	public String title;
	public boolean isSelected;

	public MenuItemChild(int id, String title, boolean isSelected) {
		this.id = id;
		this.title = title;
		this.isSelected = isSelected;
	}
}
