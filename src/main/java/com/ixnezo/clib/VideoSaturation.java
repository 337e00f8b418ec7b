package com.ixnezo.clib;

/**
 * Picture colour settings of a camera (CLib.ClVideoSetSaturation); each value is -64..64.
 */
public class VideoSaturation {
	public int brightnessVal;
	public int contrastVal;
	public int saturationVal;
	public int gainVal;
}
