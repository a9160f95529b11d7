/*
 * Tracks device orientation from the accelerometer and the magnetometer. enable registers one
 * shared listener for both sensors. Each event updates that sensor's latest vector, and the two
 * vectors are then turned into a rotation matrix and into roll, pitch and yaw in degrees. The
 * newest angles and their uptime stamp sit in static fields under the class lock, where
 * getCurrentSensorData copies them out; disable unregisters the listener.
 */
package com.obbenex.library.motionsensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.obbenex.library.utils.NFContextHolder;

public class NFMotionSensor {
	private static final String LOG_TAG = NFMotionSensor.class.getSimpleName();

	private static boolean enabled = false;
	private static float[] sensorValue = { 0, 0, 0 };
	private static float[] valuesAccelerometer = { 0, 0, 0 };
	private static float[] valuesMagneticField = { 0, 0, 0 };
	private static long timestamp;

	public static boolean enable() {
		Context context = NFContextHolder.getApplicationContext();
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensorMag = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		Sensor sensorAcc = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		boolean is_run_mag = sensorManager.registerListener(listener, sensorMag,
				SensorManager.SENSOR_DELAY_GAME);
		boolean is_run_acc = sensorManager.registerListener(listener, sensorAcc,
				SensorManager.SENSOR_DELAY_GAME);

		// If either sensor is missing or fails to register, the listener is removed from both, so
		// the listener is never left registered for only one sensor.
		if (!is_run_mag || !is_run_acc) {
			Log.e(LOG_TAG, "No acceptable hardware found.");
			sensorManager.unregisterListener(listener);
			return false;
		} else {
			enabled = true;
			return true;
		}

	}

	public static void disable() {
		Context context = NFContextHolder.getApplicationContext();
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		sensorManager.unregisterListener(listener);
		enabled = false;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	private static final SensorEventListener listener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
					? valuesAccelerometer
					: valuesMagneticField;

			// Both sensor types report x, y and z in values 0 to 2. Keeping each sensor's vector
			// separately lets it be paired with the other sensor's last reading.
			System.arraycopy(event.values, 0, values, 0, 3);

			float[] mat = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			// When getRotationMatrix returns false for input it cannot use, the previous angles
			// and timestamp are kept.
			if (SensorManager.getRotationMatrix(mat, null, valuesAccelerometer,
					valuesMagneticField)) {
				float[] orientation = { 0, 0, 0 };
				SensorManager.getOrientation(mat, orientation);

				// getCurrentSensorData takes the same class lock, so a reader never sees angles
				// from one event paired with the time of another.
				synchronized (NFMotionSensor.class) {
					sensorValue = adjustRollPitchYaw(orientation);
					timestamp = SystemClock.elapsedRealtime();
				}
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@SuppressWarnings("unused")
	private static final int delay = 1;

	/**
	 * 센서데이터를 받아오기 위한 메소드
	 * 
	 */
	public static float[] getCurrentSensorData() {
		synchronized (NFMotionSensor.class) {
			float[] ret = new float[4];
			System.arraycopy(sensorValue, 0, ret, 0, 3);
			// Whole seconds since boot, which a float holds exactly for 194 days of uptime; epoch
			// seconds (about 1.7e9) would round to 128-second steps. Long division drops
			// milliseconds before the float conversion, e.g. 12345 ms gives 12.0.
			ret[3] = timestamp / 1000;
			return ret;
		}
	}

	/**
	 * 센서 데이터 값을 보정하기 위한 메소드
	 * 
	 */
	private static float[] adjustRollPitchYaw(float[] sen) {
		float[] ret = new float[] { 0, 0, 0 };

		ret[0] = (float) (Math.toDegrees(sen[2])); // roll
		ret[1] = (float) (Math.toDegrees(sen[1]) * -1); // pitch
		// Negates the azimuth, adds 450, then wraps the result into -180 to 180. An azimuth of 0
		// gives (0 + 450) % 360 - 180 = -90, and an azimuth of 90 gives (-90 + 450) % 360 - 180 =
		// -180.
		ret[2] = (((float) (Math.toDegrees(sen[0]) * -1) + 450) % 360) - 180; // yaw

		return ret;
	}
}
