/*
 * Runs a capture loop on its own thread: it opens a mono, 16-bit, 44100 Hz microphone recorder,
 * and while the recording flag is set it reads blocks, widens them to floats and hands each block
 * to the native sendSoundData. Clearing the flag ends the loop, and the recorder is then stopped
 * and released.
 */
package com.obbenex.library.microphone;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

/**
 * Streams microphone samples to native code through sendSoundData until setRecording(false) is
 * called.
 */
public class MicThread extends Thread {
	private static final String LOG_TAG = MicThread.class.getSimpleName();
	private static final int SAMPLE_RATE = 44100;
	/**
	 * Volatile so that a setRecording(false) made on another thread is seen by the loop in run.
	 */
	private volatile boolean recording;

	public native void sendSoundData(float[] soundData);

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public void run() {
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord mic = new AudioRecord(AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		short[] buffer = new short[bufferSize];

		while (recording) {
			if (mic.getState() == AudioRecord.STATE_INITIALIZED) {
				if (mic.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
					mic.startRecording();
				} else {
					mic.read(buffer, 0, bufferSize);
					sendSoundData(shortArrayToFloatArray(buffer));
				}
			}
		}

		if (mic.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			mic.stop();
		mic.release();
	}

	public static final float[] shortArrayToFloatArray(final short[] src) {
		final float[] dst = new float[src.length];
		for (int i = 0; i < src.length; i++) {
			// A plain cast with no scaling, so 16384 becomes 16384.0f and values stay within
			// -32768 to 32767.
			dst[i] = (float) src[i];
		}
		return dst;
	}
}
