package com.galmevo.linkage.menu;

/**
 * One group row of the linkage side menu. The order of {@link Type} matches the icon and title
 * tables of {@link MenuItemFactory}.
 */
public class MenuItem {
	public enum Type {
		LINKAGE_USER,
		LINKAGE_SWITCH_USER,
		MODIFY_PWD,
		SMART_HOME_LIST,
		HOME_MANAGE,
		SETTING,
		EXIT,
	}

	/** Listener given with a menu item; the menu adapter handles clicks itself. */
	public interface OnMenuClickListener {
	}

	public Type type;
	public int iconResId;
	public String title;
	public boolean showArrow;
	public OnMenuClickListener listener;

	public MenuItem(Type type, int iconResId, String title, boolean showArrow, OnMenuClickListener listener) {
		this.type = type;
		this.iconResId = iconResId;
		this.title = title;
		this.showArrow = showArrow;
		this.listener = listener;
	}
}
