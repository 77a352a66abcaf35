package com.umeng.facebook;

import android.content.Context;

/**
 * Stand-in for umeng's Facebook sign-in (not served; it signs in through the Facebook app). It
 * answers from the phone's state (see com.umeng.socialize.PlatformApps): a login succeeds with the
 * account the Facebook app is signed in to, and fails when the app is missing or signed out.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
