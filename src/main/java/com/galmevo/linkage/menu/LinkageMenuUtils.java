/*
 * Builds the child lists for the menu groups from community data. Smart-home children are marked
 * selected by id. If none matches, the first one is selected and also made the current community
 * in LinkageManager. A create-family entry is then appended last.
 */
package com.galmevo.linkage.menu;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;

import java.util.ArrayList;
import java.util.List;

public class LinkageMenuUtils {

	public static List<MenuItemChild> getFamilyMemberChild(ArrayList<LinkageCommunityExport> list) {
		List<MenuItemChild> children = new ArrayList<MenuItemChild>();
		
		if (list != null) {
			for(LinkageCommunityExport com: list) {
	            // Family members all start unselected and carry the source id, name and handle.
	            MenuItemChild child = new MenuItemChild(com.id, com.name, false);
	            child.handle = com.handle;
	            children.add(child);
			}
		}
		return children;
	}

	public static List<MenuItemChild> getPadChild() {
		// Always returns a new empty list.
		List<MenuItemChild> items = new ArrayList<MenuItemChild>();
		
		return items;
	}

	public static List<MenuItemChild> getSmartHomeChild(ArrayList<LnkgCommunityDigestExport> list, int selectId) {
		List<MenuItemChild> children = new ArrayList<MenuItemChild>();
		
		if (list != null) {
			for(LnkgCommunityDigestExport com: list) {
				String title = com.name;
				// More than one child is marked if several communities share selectId.
				boolean isSelected = (selectId == com.id);
	            MenuItemChild child = new MenuItemChild(com.id, title, isSelected);
	            child.handle = com.handle;
	            children.add(child);
			}
		}
		
		/*
		 * 如果没有子选项被选中，则选中第一项并设置当前联动 
		 */
		if (children.size() > 0) {
			boolean nonSelect = true;
			
			for (MenuItemChild item : children) {
				if (item.isSelected) {
					nonSelect = false;
					break;
				}
			}
			
			// With no match, the first child is selected and LinkageManager's current community
			// changes as a side effect, so calling this is not read-only.
			if (nonSelect) {
				children.get(0).isSelected = true;
				LinkageManager.getInstance().setCurrentCommunity(children.get(0).id);
			}
		}
		
		/* 新建家庭子选项 */ 
        String title = CLibApplication.getInstance().getString(R.string.linkage_menu_item_create_family);
        // The create-family entry uses id 0 and is always added, even for a null or empty list, so
        // the result is never empty.
        MenuItemChild createFamilyItem = new MenuItemChild(0, title, false);
        children.add(createFamilyItem);
		return children;
	}
}
