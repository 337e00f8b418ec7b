package com.ixnezo.clib;

/**
 * Newest app version on the server (CLib.ClUpdateGetNewestVersion) and its Chinese release
 * notes.
 */
public class SoftNewestVersionInfo {
	public int android_newest_version;
	public String desc_android_ch;
}
