package com.ixnezo.clib;

/**
 * Phones bound to a user (ClUserGetBindPhoneList) or asking to be bound
 * (ClUserGetBindPhoneRequestList).
 */
public class BindPhone {
	/* ClUserBindPhoneOperation action */
	public static final int BIND_PHONE_ACCEPT = 0;
	public static final int BIND_PHONE_DENY = 1;

	public boolean allow_normal;	//是否允许普通登录
	public BindPhoneItem[] items;
}
