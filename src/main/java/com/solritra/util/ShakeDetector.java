/*
 * Counts accelerometer readings strong enough to be a shake and calls the listener when enough
 * arrive close together; start and stop register and unregister this object, and the readings
 * drive a counter kept between events.
 */
package com.solritra.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the device is shaken: the acceleration, gravity included, goes past
 * SHAKE_THRESHOLD at least SHAKE_COUNT times within SHAKE_WINDOW_MS.
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    /**
     * About 24.5 m/s²; a device at rest reads about 9.8, so only a hard jolt passes.
     */
    private static final float SHAKE_THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    private static final int SHAKE_COUNT = 3;
    private static final long SHAKE_WINDOW_MS = 500;

    private final Listener listener;
    private SensorManager sensorManager;
    private long firstShakeTime;
    private int shakeCount;

    public ShakeDetector(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening to the accelerometer. Returns false when the device has none.
     */
    public boolean start(SensorManager sensorManager) {
        if (this.sensorManager != null) {
            return true;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        // Kept only after registering succeeds, so it doubles as the started flag that start and
        // stop test.
        this.sensorManager = sensorManager;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < SHAKE_THRESHOLD) {
            return;
        }

        // Nanoseconds to milliseconds.
        long now = event.timestamp / 1000000;
        // A window opens at the first strong reading; e.g. readings at 0, 100 and 200 ms fire on
        // the third, while 0, 300 and 600 ms restart the count at 600 because 600 exceeds the 500
        // ms window.
        if (shakeCount == 0 || now - firstShakeTime > SHAKE_WINDOW_MS) {
            firstShakeTime = now;
            shakeCount = 0;
        }
        shakeCount++;
        if (shakeCount >= SHAKE_COUNT) {
            shakeCount = 0;
            listener.hearShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
