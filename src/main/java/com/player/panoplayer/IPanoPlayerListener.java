/*
 * Callbacks for the player's config-load result code and for status changes with a description.
 */
package com.player.panoplayer;

import com.player.panoplayer.enitity.PanoPlayerStatus;

public interface IPanoPlayerListener {
    void onPanoPlayerConfigLoaded(int code);
    void onPanoPlayerStatusChanged(PanoPlayerStatus state, String description);
}
