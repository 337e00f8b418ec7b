/*
 * Records 8 kHz mono 16-bit microphone audio and passes it to CLib under a handle. startRecording
 * stores the handle and calls InitRecording, which creates a new thread, the SoundData header and
 * the AudioRecord, then starts the thread. The thread reads chunks and sends a copy of each
 * through ClAudioPutSound until isRecording is cleared. stopRecording clears the flag, interrupts
 * the thread and joins it, and the thread releases the recorder and buffers before ending. A
 * single shared instance is handed out by getInstance.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioRecorder {
	private static AudioRecorder Recorder;
	private volatile boolean isRecording = false;
	private int video_handle = 0;

	public static AudioRecorder getInstance() {
		if (Recorder == null) {
			Recorder = new AudioRecorder();
		}
		return Recorder;
	}

	private static final int audioSource = MediaRecorder.AudioSource.MIC;
	private static final int sampleRate = 8000;
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private AudioRecord audioRecord;
	private RecordingThread thread;
	private SoundData sound_data;
	private int audioBufSize = 0;
	private int bufferRead = 0;
	private byte[] samples;

	public void InitRecording() {
		thread = new RecordingThread();
		sound_data = new SoundData();
		sound_data.samples = sampleRate;
		sound_data.channels = 1;
		sound_data.bits = 16;
		int minBufSize = AudioRecord.getMinBufferSize(sampleRate,
				channelConfig, audioFormat);
		audioBufSize = minBufSize;
		if (audioBufSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.Video.e("audioBufSize error");
			return;
		}
		// At 8000 samples per second and 2 bytes per sample, the 8000-byte floor holds half a
		// second of audio; a reported minimum of 640 is raised to 8000.
		if (audioBufSize < sampleRate) {
			audioBufSize = sampleRate; // at least 8000 bytes
		}
		samples = new byte[audioBufSize];
		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
				audioFormat, audioBufSize);
	}

	public boolean isRecording() {
		return isRecording;
	}
	
	public void startRecording(int video_handle) {
		this.video_handle = video_handle;
		// The flag is set before the thread exists and cleared again if buffer sizing fails, so
		// isRecording reports false after a failed start.
		isRecording = true;
		InitRecording();
		if (audioBufSize == AudioRecord.ERROR_BAD_VALUE) {
			isRecording = false;
			return;
		}
		thread.start();
	}

	public void stopRecording() {
		try {
			isRecording = false;
			thread.interrupt();
			// Joining waits until the thread has stopped and released the AudioRecord, so a
			// following startRecording does not overlap it.
			thread.join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public class RecordingThread extends Thread {
		@Override
		public void run() {

			audioRecord.startRecording();
			while (isRecording) {
				bufferRead = audioRecord.read(samples, 0, audioBufSize);
				Log.Video.e("audioRecord.read = " + bufferRead);
				if (bufferRead > 0) {
					// Only the bytes actually read are copied, so the native side never receives
					// stale bytes left in the reusable samples buffer.
					sound_data.data = new byte[bufferRead];
					System.arraycopy(samples, 0, sound_data.data, 0, bufferRead);
					CLib.ClAudioPutSound(video_handle, sound_data);
					// The same SoundData header is reused for every chunk; only its data array
					// changes between calls.
					sound_data.data = null;
				}
			}
			// Cleanup runs on the recording thread after the loop ends, so the recorder is
			// released by the thread that used it.
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
			sound_data = null;
			isRecording = false;
			samples = null;
			Log.Video.w("Recorder is end.");
		}
	}
}
