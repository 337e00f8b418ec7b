package com.ixnezo.clib;

/**
 * Server push message for the linkage home, in Chinese and English.
 */
public class LinkageNotify {
	public String cn_msg;
	public String en_msg;
}
