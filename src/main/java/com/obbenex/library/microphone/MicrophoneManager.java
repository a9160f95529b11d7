package com.obbenex.library.microphone;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

public class MicrophoneManager implements SensorEventListener {
	private static final String LOG_TAG = MicrophoneManager.class
			.getSimpleName();

	// MicThread 관리를 위한 함수 작성
	private static MicThread micThread = null;

	/**
	 * join waits for run to finish and release the recorder. Clearing the field lets the next
	 * start use a new thread, since a Thread can only be started once.
	 */
	private static synchronized void resetMicThread() {
		if (micThread != null) {
			try {
				micThread.join();
			} catch (InterruptedException e) {
				Log.e(LOG_TAG, "", e);
			}
			micThread = null;
		}
	}

	private static synchronized MicThread getMicThread() {
		if (micThread == null) {
			micThread = new MicThread();
		}
		return micThread;
	}

	/**
	 * 지정한 장치로부터 입력되는 사운드의 주파수를 Ndk단으로 전송해주기 위한 함수
	 * 
	 */
	public static int startToEqualizer() {
		// Both getMicThread calls return the same instance. Calling this again before
		// stopToEqualizer starts that thread twice, and start throws IllegalThreadStateException.
		getMicThread().setRecording(true);
		getMicThread().start();
		return 0;
	}

	/**
	 * 지정한 장치로부터 입력되는 사운드의 주파수를 Ndk단으로 전송해주기 위한 함수를 중지하기 위한 함수
	 * 
	 */
	public static int stopToEqualizer() {
		// With no running thread this creates an unstarted one, and join on it returns at once.
		getMicThread().setRecording(false);
		resetMicThread();
		return 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

	}
}
