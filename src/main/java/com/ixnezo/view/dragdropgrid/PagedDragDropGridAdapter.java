package com.ixnezo.view.dragdropgrid;

import android.view.View;

/**
 * Supplies the pages and items of a PagedDragDropGrid and carries out the moves the user makes.
 */
public interface PagedDragDropGridAdapter {

	/** rowCount/columnCount: fit as many as the page allows */
	int AUTOMATIC = -1;

	/** deleteDropZoneLocation: the delete zone is at the top of the grid */
	int TOP = 1;
	/** deleteDropZoneLocation: the delete zone is at the bottom of the grid */
	int BOTTOM = 2;

	int pageCount();

	int itemCountInPage(int page);

	/** Makes the view of item index of page. */
	View view(int page, int index);

	/** The number of rows of a page, or AUTOMATIC. */
	int rowCount();

	/** The number of columns of a page, or AUTOMATIC. */
	int columnCount();

	/** Logs the items of every page (for debugging). */
	void printLayout();

	void swapItems(int pageIndex, int itemIndexA, int itemIndexB);

	void moveItemToPreviousPage(int pageIndex, int itemIndex);

	void moveItemToNextPage(int pageIndex, int itemIndex);

	void deleteItem(int pageIndex, int itemIndex);

	/** TOP or BOTTOM */
	int deleteDropZoneLocation();

	/** Whether dragging an item shows the zone that deletes what is dropped on it. */
	boolean showRemoveDropZone();
}
