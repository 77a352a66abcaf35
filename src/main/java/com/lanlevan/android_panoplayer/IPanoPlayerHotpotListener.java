package com.lanlevan.android_panoplayer;

import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;

/**
 * Callback for hotspot taps, notified before and after a hotspot is handled.
 */
public interface IPanoPlayerHotpotListener {

    /**
     * 处理热点之前
     * @param hotspot
     */
    void PanoPlayOnTapBeforeHotPot(Hotspot hotspot);

    /**
     * 处理热点之后
     * @param hotspot
     * @param host
     */
    void PanoPlayOnTapAfterHotPot(Hotspot hotspot,String host);

}
