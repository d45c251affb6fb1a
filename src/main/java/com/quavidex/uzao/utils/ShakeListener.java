/*
 * Detects shakes with the accelerometer. It starts listening as soon as it is built; stop()
 * unregisters and start() registers again. Readings are compared at least UPDATE_INTERVAL_MS
 * apart (closer ones are skipped), and a shake is reported when the change in acceleration
 * between two compared readings, scaled by the time between them, reaches SPEED_THRESHOLD. Time
 * is taken from SystemClock.uptimeMillis, not from the event's timestamp.
 */
package com.quavidex.uzao.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class ShakeListener {
    /**
     * Shake speed: |change of (x, y, z)| in m/s² divided by the ms between readings, times 10000.
     * For example a change of 21 m/s² within 70 ms gives 3000.
     */
    private static final int SPEED_THRESHOLD = 3000;
    /**
     * Shortest time in ms between two compared readings.
     */
    private static final int UPDATE_INTERVAL_MS = 70;

    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;

    private boolean mHasLastReading;
    private long mLastUpdateTime;
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onReading(event.values[0], event.values[1], event.values[2]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    /**
     * Registers for accelerometer readings; the first reading after this is only remembered.
     */
    public void start() {
        mHasLastReading = false;
        if (mSensorManager != null) {
            // Without an accelerometer the sensor is null and registerListener refuses it.
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorEventListener, sensor,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    private void onReading(float x, float y, float z) {
        long now = SystemClock.uptimeMillis();
        if (!mHasLastReading) {
            remember(now, x, y, z);
            return;
        }
        long interval = now - mLastUpdateTime;
        if (interval < UPDATE_INTERVAL_MS) {
            return;
        }
        float deltaX = x - mLastX;
        float deltaY = y - mLastY;
        float deltaZ = z - mLastZ;
        remember(now, x, y, z);

        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
                / interval * 10000;
        if (speed >= SPEED_THRESHOLD && mOnShakeListener != null) {
            mOnShakeListener.onShake();
        }
    }

    private void remember(long time, float x, float y, float z) {
        mHasLastReading = true;
        mLastUpdateTime = time;
        mLastX = x;
        mLastY = y;
        mLastZ = z;
    }

    public interface OnShakeListener {
        void onShake();
    }
}
