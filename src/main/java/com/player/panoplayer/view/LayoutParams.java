/*
 * Plain holder of size, ath/atv, rx/ry/rz, scale and a display type. Every float starts at -10000
 * and the type at UNKNOW.
 */
package com.player.panoplayer.view;

public class LayoutParams {
    public LayoutParams() {
    }

    public float width = -10000;

    public float height = -10000;


    public float ath = -10000;

    public float atv = -10000;

    public DisplayType displayType = DisplayType.UNKNOW;

    public float rx = -10000;
    public float ry = -10000;
    public float rz = -10000;
    public float scale = -10000;

    public int getDisplayTypeOrdinal() {
        // A null displayType yields 0, the same ordinal as GL_DISTORTED.
        if (displayType != null) {
            return displayType.ordinal();
        }
        return 0;
    }

}
