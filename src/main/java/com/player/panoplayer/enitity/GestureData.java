/*
 * Holds the mutable view pose of a gesture: three angles, field of view, scale, screen offsets and
 * two flags.
 */
package com.player.panoplayer.enitity;

public class GestureData implements Cloneable {

    public float pitch = 0;
    public float yaw = 0;
    public float roll = 0;
    public float fov = 65;
    public float scale = 1.0f;
    public float xOffset = 0;
    public float yOffset = 0;
    public boolean isGestureAction = false;
    public boolean isFovScale = false;

    /**
     * A shallow copy is enough because every field is a primitive.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return (GestureData)super.clone();
    }
}
