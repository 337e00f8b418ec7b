package com.ixnezo.clib;

import com.ixnezo.utils.Coordinates;

import java.util.ArrayList;

/**
 * One chart of the health page: the kind of data it shows (hdt), its title, the axis names
 * (x name, x unit, y name, y unit), the points and, for blood pressure, the second line of points,
 * with the line colours and the y scale.
 */
public class HealthPointData {
	public int hdt;
	public String char_name;
	public String[] XYname;
	public ArrayList<Coordinates.pointData> points;
	public ArrayList<Coordinates.pointData> points_another;
	public int[] paints = {0xFF1E88E5, 0xFFFF7043};	//两条曲线的颜色
	public int max;
	public int min;
	public float grap;

	public HealthPointData(int hdt, String char_name, String[] XYname) {
		this.hdt = hdt;
		this.char_name = char_name;
		this.XYname = XYname;
	}
}
