/*
 * Plays PCM audio pulled from CLib for a handle on a background thread. startPlaying stops and
 * joins any running thread, resets the per-session state and starts run(). run() sleeps 50 ms
 * while muted or when no frame is available, builds the AudioTrack from the first frame's format,
 * then writes each frame to it. stopPlaying sets the stop flag; the loop then exits and stops and
 * releases the track. A single shared instance is handed out by getInstance.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioPlayer implements Runnable {
	private int sampleRate = 8000;
	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private int slave_handle = 0;
	private AudioTrack audioTrack;
	private volatile boolean stoping = false;
	private volatile boolean mute = false;
	private volatile boolean isInitAudioTrack = false;
	private static AudioPlayer player;
	private Thread this_thread = null;
	public static AudioPlayer getInstance() {
		if (player == null) {
			player = new AudioPlayer();
		}
		return player;
	}
	private boolean initAudioTrack() {
		boolean result = true;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,
				audioFormat);
		if (bufferSize < 0) {
			Log.Video.e("initAudioTrack error!");
			result = false;
		} else {
			// The buffer is raised to at least 32768 bytes. Example: a reported minimum of 1280
			// becomes 32768, while a minimum of 40000 is kept.
			if (bufferSize < 32 * 1024)
				bufferSize = 32 * 1024;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
					channelConfig, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
			audioTrack.play();
		}
		return result;
	}
	public boolean getMute(){
		return mute;
	}

	@Override
	public void run() {
		// Each new session clears mute, so a setMute(true) made before startPlaying does not carry
		// over.
		mute = false;
		while (!stoping) {
			if (mute) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			} else {
				SoundData sd = CLib.ClAudioGetSound(slave_handle);
				if (sd == null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else {
					// The format is taken only from the session's first frame. Later frames are
					// written with that format even if their sample rate, bits or channels differ.
					if (!isInitAudioTrack) {
						setParameter(sd.samples, sd.bits, sd.channels);
						if (initAudioTrack()){
							isInitAudioTrack = true;
							
						}else{
							Log.Video.e("initAudioTrack error!");
							return;
						}
					}
					if (sd != null && sd.data != null) {
						audioTrack.write(sd.data, 0, sd.data.length);
						// Drops the frame's byte array once it has been written to the track.
						sd.data = null;
					}

				}
			}
		}
		if(audioTrack != null){
		synchronized(this) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
		}
		Log.Video.w("end playing");
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}

	/**
	 * The sample count is used directly as the sample rate. Bit depths other than 8 fall back to
	 * 16-bit PCM, and channel counts other than 2 fall back to mono.
	 */
	public void setParameter(int samples, int bits, int channels) {
		sampleRate = samples;
		switch (bits) {
		case 8:
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 16:
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		}

		switch (channels) {
		case 1:
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		case 2:
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			break;
		default:
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		}

	}

	public void startPlaying(int slave_handle) {
		if (this_thread != null && this_thread.isAlive()) {
			stopPlaying();
			try {
				this_thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		this.slave_handle = slave_handle;
		// Resetting this makes the next run build a new track from its own first frame, since the
		// previous run released its track.
		isInitAudioTrack = false;
		stoping = false;
		this_thread = new Thread(this);
		this_thread.start();

	}

	public void stopPlaying() {
		stoping = true;
		// The interrupt cuts short a pending 50 ms sleep; the InterruptedException is caught and
		// the loop re-checks stoping.
		this_thread.interrupt();
	}

}
