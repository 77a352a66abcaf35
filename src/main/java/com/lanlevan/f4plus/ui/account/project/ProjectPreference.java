/*
 * Stores one boolean flag, whether the help point is used for the first time, in a private
 * SharedPreferences file named ProjectPreference from the SDK's application.
 */
package com.lanlevan.f4plus.ui.account.project;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;

public class ProjectPreference {
    private static final String KEY_HELP_POINT_FIRST_USE = "HELP_POINT_FIRST_USE";

    private static SharedPreferences getPreferences() {
        return F4PlusSdk.getApplication().getSharedPreferences("ProjectPreference", Context.MODE_PRIVATE);
    }
    public static void setHelpPointFirstUse(boolean value) {
        // commit() writes to disk on the calling thread; its success result is ignored.
        ProjectPreference.getPreferences().edit().putBoolean(KEY_HELP_POINT_FIRST_USE, value).commit();
    }
    public static boolean getHelpPointFirstUse() {
        // Reads true until a value has been stored.
        return ProjectPreference.getPreferences().getBoolean(KEY_HELP_POINT_FIRST_USE, true);
    }

}
