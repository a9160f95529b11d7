/*
 * Tracks device orientation in static state for polling. enableGyroSensor registers one listener
 * for the gyroscope or, failing that, for the magnetometer and accelerometer. getGyroSensorData
 * copies three orientation values into the caller's array. Gyroscope events are copied straight
 * into sOrientation. Magnetometer and accelerometer events only store raw vectors and mark them
 * dirty, so the orientation is recomputed lazily on the next read. disableGyroSensor unregisters
 * the listener from every sensor it was registered for.
 */
package com.obbenex.library.gyro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.obbenex.library.utils.NFContextHolder;

/**
 * native interface를 위한 gyro sensor class
 */
public class NFGyroSensor {
    private static final int DELAY = SensorManager.SENSOR_DELAY_GAME;
    private static final String LOG_TAG = NFGyroSensor.class.getSimpleName();

    /**
     * member variables
     */
    private static boolean dirtyValues = true;
    /**
     * Filled either by getOrientation with azimuth, pitch and roll, or by a direct copy of
     * gyroscope event values.
     */
    private static float sOrientation[] = {0, 0, 0};
    private static float[] gravity = {0.0f,  0.0f, 0.0f};
    private static float[] magnet = {0.0f, 0.0f, 0.0f};

    private static final SensorEventListener listener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                System.arraycopy(event.values, 0, sOrientation, 0, 3);
            } else {
                float[] values = (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? gravity : magnet;
                System.arraycopy(event.values, 0, values, 0, 3);
                dirtyValues = true;
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public static void enableGyroSensor() {
        SensorManager sensorManager = (SensorManager) NFContextHolder.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        if (sensorManager.registerListener(listener, gyroscope, DELAY)) {
            // found a gyroscope
        } else {
            // no gyroscope, try to fall back on accelerometer + compass
            if (sensorManager.registerListener(listener, magnetic, DELAY) && sensorManager.registerListener(listener, accelerometer, DELAY)) {
                Log.w(LOG_TAG, "No gyroscope, falling back on accelerometer+compass.");
            } else {
                Log.e(LOG_TAG, "No acceptable hardware found.");
                // Clears a partial registration, for example when the magnetometer registered but
                // the accelerometer did not.
                sensorManager.unregisterListener(listener);
            }
        }
    }

    public static void disableGyroSensor() {
        SensorManager sensorManager = (SensorManager) NFContextHolder.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(listener);
    }

    public static void getGyroSensorData(float[] orientationArray) {
        // With a gyroscope active, dirtyValues is cleared on the first read and never set again,
        // so later reads return the last gyroscope values directly.
        if (dirtyValues) {
            float[] r = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            // getRotationMatrix returns false when the gravity vector is unusable, such as the
            // all-zero vector before any accelerometer event; the previous orientation is then
            // kept.
            if (SensorManager.getRotationMatrix(r, null, gravity, magnet)) {
                SensorManager.getOrientation(r, sOrientation);
            }

            dirtyValues = false;
        }

        orientationArray[0] = sOrientation[0];
        orientationArray[1] = sOrientation[1];
        orientationArray[2] = sOrientation[2];
    }
}
