/*
 * Serves wheel items straight from a list of strings. A null list gives zero items and null
 * labels. getMaximumLength is the length of the longest string. getItemIndex uses indexOf, which
 * matches by equals and returns -1 for text not in the list.
 */
package com.ixnezo.utils.wheel;

import java.util.List;

/**
 * String Wheel adapter.
 */
public class StringWheelAdapter implements WheelAdapter {
	
	int type;

	// items
	List<String> items;
	
	/**
	 * Constructor
	 */
	public StringWheelAdapter(List<String> items, int type) { 
		
		this.items = items; 
		this.type = type;
	}

	@Override
	public String getItem(int index) { 
		
		// There is no range check, so an index outside the list makes List.get throw.
		if (items != null)
			return items.get(index);
		
		return null;
	}
	
	/**
	 * get item index
	 */
	public int getItemIndex(String text) {
		
		return  items.indexOf(text);
	}
	
	@Override
	public int getItemsCount() {
		
		return items != null ? items.size() : 0;
	}

	@Override
	public int getMaximumLength() {
		
		int maxLength = 0;
		if (items != null) {
		
			for (String item : items) {
				
				maxLength = item.length() > maxLength ? item.length() : maxLength;
			}
		}
		
		return maxLength;
	}

	@Override
	public int getType() {
		
		return type;
	}
}
