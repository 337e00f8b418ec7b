package com.ixnezo.view.popmenu;

/**
 * One entry of a PopMenu: an icon and a title.
 */
public class PopMenuItem {

	public int resId;
	public String title;

	public PopMenuItem(int resId, String title) {
		this.resId = resId;
		this.title = title;
	}
}
