package com.lanlevan.module.app;

import android.app.Application;

/**
 * The running application, for code that has no context of its own.
 */
public class ApplicationLoader {

    private static Application application;

    public static Application getApplication() {
        return application;
    }

    static void setApplication(Application application) {
        ApplicationLoader.application = application;
    }
}
