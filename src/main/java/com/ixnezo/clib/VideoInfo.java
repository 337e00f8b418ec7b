package com.ixnezo.clib;

/**
 * Video session and recording state of a camera (CLib.ClVideoGetInfo); record_status 1 =
 * recording.
 */
public class VideoInfo {
	public boolean has_establish;
	public boolean has_audio;
	public boolean has_audio_speek;
	public boolean is_h264;
	public boolean has_ptz;
	public boolean record_enable;
	public int record_status;
	public VrtItem[] timer;
}
