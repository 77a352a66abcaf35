/*
 * Receives the Bitmap produced when a screenshot finishes.
 */
package com.player.panoplayer;

import android.graphics.Bitmap;

public interface IScreenShotListener {
    void onScreenShotFinished(Bitmap bitmap);
}
