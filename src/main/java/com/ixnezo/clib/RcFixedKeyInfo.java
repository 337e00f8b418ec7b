package com.ixnezo.clib;

/**
 * A fixed key of a learned remote and whether a code has been learned for it.
 */
public class RcFixedKeyInfo {
	public byte key_id;
	public boolean has_code;
}
