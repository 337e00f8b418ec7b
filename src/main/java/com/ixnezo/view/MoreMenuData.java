package com.ixnezo.view;

/**
 * One entry of a "more" menu: its icon and its title. The title is also what the menu's click
 * listener receives, so callers tell entries apart by it.
 */
public class MoreMenuData {

    public int ResID;
    public String Title;

    public MoreMenuData(int resId, String title) {
        ResID = resId;
        Title = title;
    }
}
