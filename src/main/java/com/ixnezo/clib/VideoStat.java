package com.ixnezo.clib;

/**
 * Statistics of the running video stream (CLib.ClVideoGetStat); bitrate in kbit/s.
 */
public class VideoStat {
	public int bitrate;
	public int fps;
	public int client_count;
	public int width;
	public int height;
	public boolean is_tcp;
	public boolean is_custom_quality;
	public int quality;
	public int rollSpeed;
	public VideoSaturation vedioSaturation;
}
