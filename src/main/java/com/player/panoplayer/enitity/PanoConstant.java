/*
 * Defines the sentinel float that PanoNodeView uses to mark a view parameter as unset.
 */
package com.player.panoplayer.enitity;

public interface PanoConstant {

    public static final float PANO_NODE_VIEW_INVALID_VALUE = -10000.0f;

}
