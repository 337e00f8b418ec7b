package com.ixnezo.upperclass;

/**
 * One cell of a CustomGridView: its id, image resource and text.
 */
public class GridItem {
	public int id;
	public int img_res;
	public String img_name;
}
