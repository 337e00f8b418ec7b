package com.ixnezo.clib;

/**
 * A user-defined key of a learned remote. key_id -1 marks the "add key" placeholder.
 */
public class RcUserKeyInfo {
	public byte key_id;
	public String name;
	public boolean has_code;
}
