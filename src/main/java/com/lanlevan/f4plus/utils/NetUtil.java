package com.lanlevan.f4plus.utils;

import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.module.libs.NetworkUtil;

/**
 * The phone's network state, for code without a context of its own.
 */
public class NetUtil {

    public static boolean isNetworkValid() {
        return NetworkUtil.isNetworkAvailable(F4Application.getAppContext());
    }
}
