/*
 * Static wrappers around android.util.Log that drop a message unless logging is on and the tag and
 * message are non-empty. The on/off switch is read once from DePlayInfo.LogEnable when the class
 * loads. The Exception and Throwable overloads turn a stack trace into one string and pass it
 * through the String overload of e, so they follow the same switch.
 */
package com.lanlevan.android_panoplayer.core;

import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.android_panoplayer.DePlayInfo;

/**
 * 日志类
 *
 */
public class DLog {
    /**
     * Copied when the class initialises, so changing DePlayInfo.LogEnable afterwards has no effect
     * here.
     */
    private static boolean LogEnable = DePlayInfo.LogEnable;

    public static void i(String tag, String msg){
        if( LogEnable && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) ){
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Object...msgs){
        if( LogEnable && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) ){
            // String.format uses the default locale, and a format string that does not match msgs
            // throws IllegalFormatException from this call.
            Log.i(tag, String.format(msg, msgs));
        }
    }

    public static void e(String tag, String msg){
        if( LogEnable && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) ){
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Object...msgs){
        if( LogEnable && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg) ){
            Log.e(tag, String.format(msg, msgs));
        }
    }

    public static void e(String tag, Exception e){
        if( !TextUtils.isEmpty(tag) && e!= null ){
            String error = e.getMessage();
            StackTraceElement[] element = e.getStackTrace();
            for (StackTraceElement e1 : element) {
                // Each frame adds a tab, "at ", the frame text and CRLF, so a two-frame trace
                // gives the message followed by two such lines.
                error += ("\tat " +  e1 + "\r\n");
            }
            DLog.e(tag, error);
        }
    }

    public static void e(String tag, Throwable e){
        if( TextUtils.isEmpty(tag) || e == null || e.getStackTrace() == null )
            return;

        // Unlike the Exception overload, the exception's message is left out and only the frames
        // are logged.
        String error = "";

        StackTraceElement[] element = e.getStackTrace();
        for (StackTraceElement e1 : element) {
            error += ("\tat " +  e1 + "\r\n");
        }

        DLog.e(tag, error);
    }

    public static void w(String tag, String msg){
        if ((LogEnable) && (!TextUtils.isEmpty(msg)) && (!TextUtils.isEmpty(msg))) {
            Log.w(tag, msg);
        }
    }

    public static void d(String tag, String msg){
        if ((LogEnable) && (!TextUtils.isEmpty(tag)) && (!TextUtils.isEmpty(msg))) {
            Log.d(tag, msg);
        }
    }
}
