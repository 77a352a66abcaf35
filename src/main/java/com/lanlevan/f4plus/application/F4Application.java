package com.lanlevan.f4plus.application;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4plus.config.PlayerDecoderInfo;
import com.lanlevan.module.app.DTBaseApplication;

/**
 * The app's application: the shared start-up of DTBaseApplication, then the camera SDK and the
 * player's decoder configuration.
 */
public class F4Application extends DTBaseApplication {

    /**
     * Debug builds read the debug app-update file.
     */
    public static boolean DEBUG = false;

    @Override
    public void init() {
        F4PlusSdk.init(this);
        PlayerDecoderInfo.getInstance().getConfigInfo();
    }
}
