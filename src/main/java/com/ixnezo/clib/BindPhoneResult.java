package com.ixnezo.clib;

/**
 * Result of the last bind operation; err_code 0 is success.
 */
public class BindPhoneResult {
	public int err_code;
	public String bind_name;
	public String bind_message;
	public String timestamp;
}
