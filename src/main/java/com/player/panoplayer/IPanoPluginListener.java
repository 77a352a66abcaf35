/*
 * Callbacks for plugin state changes with a description, and for progress as three long values:
 * position, total and cached.
 */
package com.player.panoplayer;

import com.player.panoplayer.enitity.PanoPluginStatus;

public interface IPanoPluginListener {
    void onPanoPluginStateChanged(PanoPluginStatus state, String description);
    void onPanoPluginProgressChanged(long milliseconds, long totalMiliseconds, long cacheMiliseconds);
}
