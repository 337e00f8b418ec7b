/*
 * Collects menu items in a shared static list. Each item takes its icon and title from parallel
 * arrays indexed by its type's ordinal. Callers add items in display order, read a copy with
 * getMenuItems, and clear the list with clearAddedItem before rebuilding it.
 */
package com.galmevo.linkage.menu;

import android.content.Context;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class MenuItemFactory {

	/**
	 * Seven entries, in the same order as titles. Each index must match a MenuItem.Type ordinal.
	 */
	public static int[] resIds = {
		R.drawable.linkage_more_menu_phone_user, 
		R.drawable.linkage_more_menu_phone_user,
		R.drawable.linkage_more_menu_pwd,
		R.drawable.linkage_more_menu_home,
		R.drawable.linkage_more_menu_member,
		R.drawable.linkage_more_menu_setting, 
		R.drawable.linkage_more_menu_exit,};

	public static String[] titles = null;
	
	public static List<MenuItem> mMenuItems = new ArrayList<MenuItem>();

	public static void add(MenuItem.Type type, boolean arrow, MenuItem.OnMenuClickListener listener) {
		// Titles are read from resources again whenever the list is empty, for example after
		// clearAddedItem.
		if (titles == null || mMenuItems.isEmpty()) {
			initTitles();
		}
		
		// A type whose ordinal is 7 or more throws ArrayIndexOutOfBoundsException.
		MenuItem item = new MenuItem(type, resIds[type.ordinal()], titles[type.ordinal()], arrow, listener);
		mMenuItems.add(item);
	}

	public static void clearAddedItem() {
		mMenuItems.clear();
	}
	
	public static List<MenuItem> getMenuItems() {
		// Returns a new list holding the same MenuItem objects, so adding to it or removing from
		// it leaves mMenuItems unchanged.
		List<MenuItem> items = new ArrayList<MenuItem>();
		for (MenuItem item : mMenuItems) {
			items.add(item);
		}
		return items;
	}
	
	private static void initTitles() {
		Context c = CLibApplication.getAppContext();
		titles = new String[] { 
				c.getString(R.string.more_menu_linkage_user),
				c.getString(R.string.more_menu_linkage_switch_user),
				c.getString(R.string.more_menu_linkage_modify_pwd),
				c.getString(R.string.menu_smart_home), 
				c.getString(R.string.menu_family_member),
				c.getString(R.string.sys_settings_config), 
				c.getString(R.string.linkage_menu_exit), };
	}
}
