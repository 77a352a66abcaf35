package com.lanlevan.module;

import android.content.Context;

import com.lanlevan.module.net.core.NetModule;

/**
 * Entry point of the shared module: holds the application context and the network configuration.
 */
public class DtModule {

    public static final NetModule NET_MODULE = new NetModule();
    private static Context context;

    public static void init(Context context) {
        DtModule.context = context.getApplicationContext();
    }

    /**
     * Debug mode sends requests to the debug paths.
     */
    public static void setDebugMode(boolean debug) {
        Config.DEBUG = debug;
    }

    public static Context getContext() {
        return context;
    }
}
