package com.lanlevan.f4plus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.module.libs.NetworkUtil;

/**
 * The phone's network state, for code without a context of its own.
 */
public class NetUtil {

    public static boolean isNetworkValid() {
        return NetworkUtil.isNetworkAvailable(F4Application.getAppContext());
    }

    /**
     * Whether the phone is online through the mobile network (not Wi-Fi).
     */
    public static boolean isMobile() {
        ConnectivityManager manager = (ConnectivityManager) F4Application.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
