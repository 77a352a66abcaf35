/*
 * Callback contract a decoder uses to report state changes, decoded frames and playback progress,
 * each tagged with the reporting source's index.
 */
package com.player.panoplayer.decoder;

import com.player.panoplayer.enitity.PluginFrame;
import com.player.panoplayer.enitity.PluginState;

public interface IDecoderListener {
    void onDecoderStateChanged(int targetIndex, PluginState state, String message);

    void onDecoderFramesChanged(int targetIndex, PluginFrame[] frames);

    void onDecoderProgressChanged(int targetIndex, long playPts, long totalPts, long bufferedPts);

}
