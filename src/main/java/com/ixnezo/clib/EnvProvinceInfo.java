package com.ixnezo.clib;

/**
 * A province and its cities, for choosing the city of the environment information.
 */
public class EnvProvinceInfo {
	public String provinceName;
	public String[] cityArray;
}
