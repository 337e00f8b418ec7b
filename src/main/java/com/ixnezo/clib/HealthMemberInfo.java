package com.ixnezo.clib;

import java.util.Calendar;

/**
 * A family member of a health scale. sex 0 is male, 1 female; weight is in 0.1 kg, height in cm;
 * is_current 1 marks the member measured now. action tells ClMemberConfig what to do with it.
 */
public class HealthMemberInfo {
	public int id;
	public int action;
	public String name;
	public int sex;
	public int bd_year;
	public int bd_month;
	public int height;
	public int weight;
	public int is_current;

	/* 按出生年月计算年龄 */
	public int get_old() {
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - bd_year;
		if (now.get(Calendar.MONTH) + 1 < bd_month) {
			age--;
		}
		return age;
	}
}
