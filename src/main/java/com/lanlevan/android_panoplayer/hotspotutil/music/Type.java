/*
 * Labels a music player as hotspot music or background music.
 */
package com.lanlevan.android_panoplayer.hotspotutil.music;

public enum Type {
    HotMusic, BGMusic;
}
