/*
 * Lists resource kinds; PanoNodeImage reports their ordinals, from CUBE at 0 to OBJ3D at 3.
 */
package com.player.panoplayer.enitity;

public enum PanoResourceType {
    CUBE,
    SPHERE,
    VIDEO,
    OBJ3D,
    ;
}
