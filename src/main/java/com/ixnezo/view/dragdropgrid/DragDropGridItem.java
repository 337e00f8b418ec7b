package com.ixnezo.view.dragdropgrid;

/**
 * One item of a drag-and-drop grid page: an id, a name and an icon.
 */
public class DragDropGridItem {

	private final long id;
	private final String name;
	private final int drawable;

	public DragDropGridItem(long id, String name, int drawable) {
		this.id = id;
		this.name = name;
		this.drawable = drawable;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getDrawable() {
		return drawable;
	}
}
