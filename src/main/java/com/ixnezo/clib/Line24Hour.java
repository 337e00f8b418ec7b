package com.ixnezo.clib;

/**
 * A 24-hour curve of samples (temperature or humidity), oldest first.
 */
public class Line24Hour {
	public boolean is_valid;
	public byte[] data;
}
