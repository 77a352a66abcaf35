package com.umeng.facebook;

import android.content.Context;

/**
 * Stand-in for umeng's Facebook sign-in (not served; it needs the Facebook app or account). It
 * answers as a phone without a Facebook account would: every login ends in onError.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
