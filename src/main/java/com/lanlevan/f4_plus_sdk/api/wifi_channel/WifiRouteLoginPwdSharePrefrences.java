/*
 * Keeps the router login password in a private SharedPreferences file, which WifiChannelApi reads
 * before each login, falling back to a built-in default when nothing was saved. Both methods reach
 * the preferences through F4PlusSdk.getApplication(). Writes use commit, so they are synchronous
 * and finished when setRoutePassword returns.
 */
package com.lanlevan.f4_plus_sdk.api.wifi_channel;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;

public class WifiRouteLoginPwdSharePrefrences {

    private static final String SP_FILE = "route_password";
    private static final String KEY_ROUTE_PASSWORD = "route_password";
    private static final String DEFAULT_PASSWORD = "12345678";

    public static String getRoutePassword() {
        SharedPreferences sp = F4PlusSdk.getApplication().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String password = sp.getString(KEY_ROUTE_PASSWORD, DEFAULT_PASSWORD);
        return password;
    }

    public static void setRoutePassword(String password){
        SharedPreferences sp = F4PlusSdk.getApplication().getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString(KEY_ROUTE_PASSWORD,password);
        editor.commit();
    }
}
