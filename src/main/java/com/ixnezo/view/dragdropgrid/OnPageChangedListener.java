package com.ixnezo.view.dragdropgrid;

/**
 * Called when a PagedDragDropGrid comes to rest on another page.
 */
public interface OnPageChangedListener {
	void onPageChanged(PagedDragDropGrid source, int newPage);
}
