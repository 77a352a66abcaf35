package com.lanlevan.module.app.update;

import android.content.Context;

import com.lanlevan.module.app.DTBaseApplication;

/**
 * The app update's one manager; it gives the update classes the app's context for their toasts,
 * dialogs and files.
 */
public class AppUpdateManager {
    private static AppUpdateManager instance;

    private AppUpdateManager() {
    }

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    public Context getContext() {
        return DTBaseApplication.getAppContext();
    }
}
