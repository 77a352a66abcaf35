/*
 * Keeps the latest orientation matrix and a running sum of gyroscope angles, written by
 * onSensorChanged and read through getters that share its lock. start registers for one
 * rotation-vector sensor and the gyroscope, and stop unregisters them; enableEkf swaps the
 * rotation sensor while running. setHeadingDegrees stores an offset that getHeadingDegrees and
 * getFilterOutput both apply, so the current direction can be made to read as any heading.
 */
package com.player.panoplayer.sensor2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

/**
 * Device orientation from Android's sensors. With the filter enabled it follows the rotation vector
 * (the platform's fused gyroscope, accelerometer and magnetometer estimate), otherwise the game
 * rotation vector (no magnetometer). Gyroscope rates are summed into angles until they are read.
 * The heading turns the output about the vertical axis.
 */
public class SensorReader implements SensorEventListener {
    private SensorManager sensorManager;
    /**
     * Starts as the 4x4 identity, so output before the first rotation event is unturned; a
     * 16-element array makes getRotationMatrixFromVector write a 4x4 matrix.
     */
    private final float[] rotation = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private final float[] gyroData = new float[3];
    private long gyroTimestamp;
    private boolean ekf;
    private float headingOffset;
    private int orientationSensor;

    public synchronized void start(Context context) {
        // Unregistering first keeps a second start from registering the listener twice.
        stop();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        orientationSensor = windowManager.getDefaultDisplay().getRotation();
        register(ekf ? Sensor.TYPE_ROTATION_VECTOR : Sensor.TYPE_GAME_ROTATION_VECTOR);
        register(Sensor.TYPE_GYROSCOPE);
    }

    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        // A device without this sensor type is skipped silently, and that data stays at its last
        // value.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public synchronized void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        // Cleared so the first gyroscope event after a restart does not count the time spent
        // stopped.
        gyroTimestamp = 0;
    }

    public synchronized void enableEkf(boolean enable) {
        if (ekf == enable) {
            return;
        }
        ekf = enable;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            register(ekf ? Sensor.TYPE_ROTATION_VECTOR : Sensor.TYPE_GAME_ROTATION_VECTOR);
            register(Sensor.TYPE_GYROSCOPE);
        }
    }

    /** Makes the current heading read as the given one. */
    public synchronized void setHeadingDegrees(float degrees) {
        // For example, a raw heading of -30 and a wanted 90 give an offset of 120, so the same
        // pose then reads 90.
        headingOffset = degrees - rawHeading();
    }

    public synchronized double getHeadingDegrees() {
        // Wraps into 0 to 360: for example, -450 % 360 is -90, plus 360 is 270, and % 360 keeps
        // 270.
        return ((rawHeading() + headingOffset) % 360 + 360) % 360;
    }

    private float rawHeading() {
        return (float) Math.toDegrees(Math.atan2(rotation[1], rotation[5]));
    }

    public synchronized float[] getAndResetGyroData() {
        float[] data = gyroData.clone();
        gyroData[0] = gyroData[1] = gyroData[2] = 0;
        return data;
    }

    /** The 4x4 row-major rotation (device to world), turned by the heading. */
    public synchronized float[] getFilterOutput() {
        double angle = Math.toRadians(-headingOffset);
        float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
        float[] out = rotation.clone();
        for (int col = 0; col < 3; col++) {
            out[col] = c * rotation[col] - s * rotation[4 + col];
            out[4 + col] = s * rotation[col] + c * rotation[4 + col];
        }
        return out;
    }

    public synchronized int getOrientationSensor() {
        return orientationSensor;
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            if (gyroTimestamp != 0) {
                // Converts nanoseconds to seconds; a rate in rad/s times seconds gives radians, so
                // 2 rad/s over a 10 ms gap adds 0.02.
                float seconds = (event.timestamp - gyroTimestamp) / 1e9f;
                for (int i = 0; i < 3; i++) {
                    gyroData[i] += event.values[i] * seconds;
                }
            }
            gyroTimestamp = event.timestamp;
        } else {
            SensorManager.getRotationMatrixFromVector(rotation, event.values);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
