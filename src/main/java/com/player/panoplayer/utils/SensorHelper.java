/*
 * Exposes device orientation from one shared SensorReader through static methods. start(c) starts
 * the reader, keeps c, enables its EKF and sets the heading to 0, and stop() stops it. getMatrix33
 * reads the reader's 16-value filter output, reshapes it by the reader's orientation value and the
 * display rotation, and returns the upper-left 3x3 as nine floats, which getEuler passes to
 * MathFun for Euler angles. getSpeed reports the length of the reader's gyro vector. Call start
 * with an Activity before reading the matrix, because the display rotation is looked up through
 * that stored context.
 */
package com.player.panoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

import com.player.panoplayer.sensor2.SensorReader;

/**
 * 描述: 传感器的帮助类
 */

public class SensorHelper
{
    /**
     * Holds the four values Display.getRotation() returns, 0 through 3, for comparison in
     * getMatrix33.
     */
    private class ScreenOri
    {
        static final int ROTATION_0 = 0;
        static final int ROTATION_1 = 1;
        static final int ROTATION_2 = 2;
        static final int ROTATION_3 = 3;
    }

    static SensorReader reader = new SensorReader();

    private static final String TAG = "SensorHelper";
    /**
     * Set only by start. getMatrix33 casts it to Activity, so a non-Activity context passed to
     * start makes matrix reads throw ClassCastException.
     */
    private static Context mcontext = null;
    private static float M_PI = (float) Math.PI;

    /**
     * Private and empty because every member is static.
     */
    private SensorHelper(Context c)
    {

    }

    static public void start(Context c)
    {
        reader.start(c);
        mcontext = c;
        reader.enableEkf(true);
        // The heading is reset last, so each start begins at 0 degrees.
        setHeadingDegrees(0);
    }

    static public void setHeadingDegrees(float f)
    {
        if (reader != null)
            reader.setHeadingDegrees(f);
    }

    /**
     * Narrows the reader's heading to float, or returns 0 when there is no reader.
     */
    static public float getHeadingDegrees()
    {
        if (reader != null)
            return (float) reader.getHeadingDegrees();
        return 0;
    }

    /**
     * Returns null only when there is no reader. Otherwise the nine-value matrix from getMatrix33
     * goes to MathFun.getEulerByMatrix.
     */
    static public float[] getEuler()
    {
        if (reader == null)
            return null;
        float[] matrix33 = getMatrix33();
        if (matrix33 != null)
            return MathFun.getEulerByMatrix(matrix33);
        return null;
    }

    static public void stop()
    {
        if (reader != null)
            reader.stop();
    }

    /**
     * Returns the length of the three gyro components, so (3, 4, 0) gives 5. Returns 0 when there
     * is no reader.
     */
    static public float getSpeed()
    {
        if (reader != null)
        {
            float[] gyroData = reader.getAndResetGyroData();
            return (float) Math.sqrt(
                    gyroData[0] * gyroData[0] + gyroData[1] * gyroData[1] + gyroData[2] * gyroData[2]);
        } else
            return 0;
    }

    /**
     * Returns nine zeros, not null, when there is no reader. The filter output must hold at least
     * 16 values, read at indices 0 to 15.
     */
    static float[] getMatrix33()
    {
        float matrix9[] = new float[9];
        if (reader != null)
        {
            float sensorReaderFilterOutput[] = reader.getFilterOutput();
            int scr_ori = reader.getOrientationSensor();
            int rotation = 0;

            // With no context, rotation stays 0 and is handled as ROTATION_0.
            if (mcontext != null)
            {
                Activity app = (Activity) mcontext;
                Display display = app.getWindowManager().getDefaultDisplay();
                rotation = display.getRotation();
            }

            // Starts from all 16 filter values in order. The switch below may overwrite part of
            // the matrix.
            MatrixR matrix = new MatrixR(sensorReaderFilterOutput[0], sensorReaderFilterOutput[1],
                    sensorReaderFilterOutput[2], sensorReaderFilterOutput[3], sensorReaderFilterOutput[4],
                    sensorReaderFilterOutput[5], sensorReaderFilterOutput[6], sensorReaderFilterOutput[7],
                    sensorReaderFilterOutput[8], sensorReaderFilterOutput[9], sensorReaderFilterOutput[10],
                    sensorReaderFilterOutput[11], sensorReaderFilterOutput[12], sensorReaderFilterOutput[13],
                    sensorReaderFilterOutput[14], sensorReaderFilterOutput[15]);

            // scr_ori is the sensor orientation reported by the reader (0..3)
            switch (scr_ori)
            {
                case 0:
                    // For rotations 0 and 2, setMatrixR receives, from each group of four values,
                    // the second and then the negated first (1, -0, 5, -4, 9, -8, 13, -12). Cases
                    // 1 to 3 repeat this step.
                    if (rotation == ScreenOri.ROTATION_0 || rotation == ScreenOri.ROTATION_2)
                    {
                        matrix.setMatrixR(sensorReaderFilterOutput[1], -sensorReaderFilterOutput[0],
                                sensorReaderFilterOutput[5], -sensorReaderFilterOutput[4], sensorReaderFilterOutput[9],
                                -sensorReaderFilterOutput[8], sensorReaderFilterOutput[13],
                                -sensorReaderFilterOutput[12]);
                    }
                    break;
                case 1:
                    if (rotation == ScreenOri.ROTATION_0 || rotation == ScreenOri.ROTATION_2)
                    {
                        matrix.setMatrixR(sensorReaderFilterOutput[1], -sensorReaderFilterOutput[0],
                                sensorReaderFilterOutput[5], -sensorReaderFilterOutput[4], sensorReaderFilterOutput[9],
                                -sensorReaderFilterOutput[8], sensorReaderFilterOutput[13],
                                -sensorReaderFilterOutput[12]);
                    }
                    // Only rotation 3 is multiplied on the left by MathFun.Rotation(M_PI, 0, 0,
                    // 1). Rotation 1 keeps the matrix as built.
                    if (rotation == ScreenOri.ROTATION_3)
                    {
                        matrix = MathFun.multMatrixM(MathFun.Rotation(M_PI, 0, 0, 1), matrix);
                    }
                    break;
                case 2:
                    if (rotation == ScreenOri.ROTATION_0 || rotation == ScreenOri.ROTATION_2)
                    {
                        matrix.setMatrixR(sensorReaderFilterOutput[1], -sensorReaderFilterOutput[0],
                                sensorReaderFilterOutput[5], -sensorReaderFilterOutput[4], sensorReaderFilterOutput[9],
                                -sensorReaderFilterOutput[8], sensorReaderFilterOutput[13],
                                -sensorReaderFilterOutput[12]);
                    }
                    if (rotation == ScreenOri.ROTATION_3)
                    {
                        // Same step as case 1, but with -M_PI.
                        matrix = MathFun.multMatrixM(MathFun.Rotation(-M_PI, 0, 0, 1), matrix);
                    }
                    break;
                case 3:
                {
                    if (rotation == ScreenOri.ROTATION_0 || rotation == ScreenOri.ROTATION_2)
                    {
                        matrix.setMatrixR(sensorReaderFilterOutput[1], -sensorReaderFilterOutput[0],
                                sensorReaderFilterOutput[5], -sensorReaderFilterOutput[4], sensorReaderFilterOutput[9],
                                -sensorReaderFilterOutput[8], sensorReaderFilterOutput[13],
                                -sensorReaderFilterOutput[12]);
                    }
                    break;
                }
                // Any other orientation value keeps the matrix exactly as built from the filter
                // output.
                default:
                    break;
            }

            // Copies the upper-left 3x3 row by row, from x00, x01, x02 through x22.
            matrix9[0] = matrix.x00;
            matrix9[1] = matrix.x01;
            matrix9[2] = matrix.x02;
            matrix9[3] = matrix.x10;
            matrix9[4] = matrix.x11;
            matrix9[5] = matrix.x12;
            matrix9[6] = matrix.x20;
            matrix9[7] = matrix.x21;
            matrix9[8] = matrix.x22;

        }
        return matrix9;
    }

    /**
     * Returns the shared reader itself, so callers act on the same instance the helper uses.
     */
    static public SensorReader GetSensorReader()
    {
        return reader;
    }

}
