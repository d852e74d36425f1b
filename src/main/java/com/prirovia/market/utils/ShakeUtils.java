/*
 * Detects shakes from the accelerometer and tells a listener. The owner calls onResume and onPause
 * to register and unregister for readings. Each reading is turned into total acceleration in
 * multiples of Earth gravity, and a shake is reported when that value passes the threshold and
 * more than a second has gone by since the last report.
 */
package com.prirovia.market.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between onResume and onPause and reports a shake.
 */
public class ShakeUtils implements SensorEventListener {

    // Total acceleration, in g, above which the device counts as shaken
    private static final float SHAKE_THRESHOLD = 2.5f;
    // At most one shake reported in this time (ms)
    private static final long SHAKE_INTERVAL = 1000;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;
    private long lastShakeTime;

    public ShakeUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    public void onResume() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Devices without an accelerometer register nothing, so no shake is ever reported.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void onPause() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Length of the three-axis vector over standard gravity, so a device at rest reads about
        // 1; readings of 20, 15 and 10 give sqrt(725) / 9.81, about 2.7, which passes 2.5.
        double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long now = System.currentTimeMillis();
        if (g > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            // The time is updated only when a shake is reported, so a continuous shake gives at
            // most one report per second.
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
