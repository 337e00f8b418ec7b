package com.ixnezo.clib;

/**
 * A key of a panel without a screen: a snapshot of an air conditioner state or a learned code.
 */
public class AirPlugNoScreenKeyInfo {
	public byte key_id;
	public String name;
	public boolean is_snapshot_key;
	public boolean is_learn_code;
	public boolean is_support_learn;
}
