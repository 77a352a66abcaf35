/*
 * Writes an error-level message under the tag "OkHttp", but only while the static debug flag is
 * true.
 */
package com.lanlevan.module.net.core.okhttp.utils;

import android.util.Log;

public class L
{
    private static boolean debug;

    public static void e(String message)
    {
        if(debug)
        {
            Log.e("OkHttp", message);
        }
    }
}
