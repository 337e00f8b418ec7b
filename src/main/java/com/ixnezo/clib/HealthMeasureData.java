package com.ixnezo.clib;

/**
 * One measurement of a family member (fm_id) at mtime (seconds). hdt is the kind: 1 weight,
 * 2 body fat/water/muscle/visceral fat, 3 blood pressure and pulse, 5 blood sugar, 6 blood oxygen.
 * Values are in tenths.
 */
public class HealthMeasureData {
	public int fm_id;
	public int hdt;
	public int mtime;
	public int measure_cnt;
	public int weight;
	public int fat;
	public int water;
	public int muscle;
	public int visual_fat;
	public int pressure_high;
	public int pressure_low;
	public int plus;
	public int blood_sugar;
	public int blood_oxygen;
}
