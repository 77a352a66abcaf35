package com.lanlevan.module.net.core;

/**
 * Supplies the base path of the requests; NetParam picks one of the two by Config.DEBUG.
 */
public interface PathInitialization {

    String getReleasePath();

    String getDebugPath();
}
