/*
 * Returns the device's Android API level from Build.VERSION.SDK_INT.
 */
package com.player.panoplayer.utils;

import android.os.Build;

/**
 *
 *    系统工具类
 */
public class SystemUtils
{

    /**
     * 获取当前系统api
     */
    public static int getSystemVersion()
    {
        return Build.VERSION.SDK_INT;
    }

}
