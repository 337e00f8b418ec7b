package com.ixnezo.view.dragdropgrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one page of a drag-and-drop grid, in their order.
 */
public class DragDropGridPage {

	private List<DragDropGridItem> items = new ArrayList<DragDropGridItem>();

	public List<DragDropGridItem> getItems() {
		return items;
	}

	public void setItems(List<DragDropGridItem> items) {
		this.items = items;
	}

	public void addItem(DragDropGridItem item) {
		items.add(item);
	}

	/** Takes item index out of the page and returns it. */
	public DragDropGridItem removeItem(int index) {
		return items.remove(index);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}

	public void swapItems(int indexA, int indexB) {
		Collections.swap(items, indexA, indexB);
	}
}
