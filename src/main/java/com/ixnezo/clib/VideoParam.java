package com.ixnezo.clib;

/**
 * A video size the library supports and its allowed frame rates.
 */
public class VideoParam {
	public int width;
	public int height;
	public int[] fps;
}
