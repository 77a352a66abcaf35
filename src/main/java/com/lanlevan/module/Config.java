package com.lanlevan.module;

/**
 * Module-wide switches.
 */
public class Config {

    /**
     * When true, requests go to the debug paths instead of the release ones. Set through
     * DtModule.setDebugMode(boolean).
     */
    public static boolean DEBUG;
}
