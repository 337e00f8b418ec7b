package com.ixnezo.clib;

/**
 * A JPEG frame of a recording (CLib.ClVtapGetPicture) and its time in UTC seconds.
 */
public class VtapPicture {
	public int pic_time;
	public byte[] pic;
}
