package com.ixnezo.clib;

/**
 * A block of PCM sound to or from a camera (CLib.ClAudioGetSound, ClAudioPutSound).
 */
public class SoundData {
	public int samples;
	public int channels;
	public int bits;
	public byte[] data;
}
