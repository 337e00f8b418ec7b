package com.ixnezo.clib;

/**
 * A bound phone or a bind request.
 */
public class BindPhoneItem {
	public String bind_name;
	public String bind_uuid;
	public String bind_message;
	public String phone_number;
	public String phone_model;
	public String timestamp;
}
