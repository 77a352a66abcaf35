/*
 * Forwards messages to android.util.Log only while DEBUG is true. DEBUG starts from
 * DTBaseApplication.LogEnable and can be changed with setLogEnable. The i, e and d calls also skip
 * empty messages. getTag builds each tag from the application's name, cached on first use, joined
 * with a colon to either a string given as the tag or the simple class name of the object or Class
 * passed in.
 */
package com.lanlevan.module.libs;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.module.app.ApplicationLoader;
import com.lanlevan.module.app.DTBaseApplication;

public class LogUtil {
    private static String appName;
    public static boolean DEBUG = DTBaseApplication.LogEnable;

    public static void setLogEnable(boolean isShowLog) {
        DEBUG = isShowLog;
    }

    public static void i(Object o, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.i(getTag(o), msg);
        }
    }

    public static void i(Object o, String msg, Object... args) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            String s = String.format(msg, args);
            Log.i(getTag(o), s);
        }
    }

    public static void e(Object o, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.e(getTag(o), msg);
        }
    }

    public static void e(Object o, Exception ex) {
        // Exceptions without a message are skipped. Both the message and the exception are passed
        // on, so the stack trace is logged too.
        if (DEBUG && ex != null && !TextUtils.isEmpty(ex.getMessage())) {
            Log.e(getTag(o), ex.getMessage(), ex.fillInStackTrace());
        }
    }

    public static void d(Object o, String msg) {
        if (DEBUG && !TextUtils.isEmpty(msg)) {
            Log.d(getTag(o), msg);
        }
    }


    public static void wtf(int type, Object o, String msg) {
        if (DEBUG)
            Log.wtf(getTag(o), msg);
    }

    public static void println(int type, Object o, String msg) {
        if (DEBUG)
            Log.println(type, getTag(o), msg);
    }



    /**
     * The name comes from ApplicationInfo.name, with a fixed fallback when no Application is
     * available. An empty result is looked up again on the next call.
     */
    private static String getTag(Object o) {
        if (TextUtils.isEmpty(appName)) {
            Application application = ApplicationLoader.getApplication();
            if (null != application)
                appName = application.getApplicationInfo().name;
            else
                appName = "Detu";
        }

        if (o instanceof String)
            return appName + ":" + (String) o;

        Class<?> clazz = (o instanceof Class) ? (Class<?>) o : o.getClass();
        return appName + ":" + clazz.getSimpleName();
    }


}
