/*
 * Lets the player pull current gesture state into a PlatformGestureData, with the flat flag passed
 * in.
 */
package com.player.panoplayer;

import com.player.panoplayer.enitity.PlatformGestureData;

public interface IGestureListener {
    void onGestureRequestData(PlatformGestureData gestureData, boolean isflat);
}
