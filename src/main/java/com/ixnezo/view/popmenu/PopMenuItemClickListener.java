package com.ixnezo.view.popmenu;

/**
 * Called with the title of the PopMenu entry that was tapped.
 */
public interface PopMenuItemClickListener {
	void onItemClick(String title);
}
