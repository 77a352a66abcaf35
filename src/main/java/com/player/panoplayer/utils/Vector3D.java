/*
 * Mutable three-float vector with cross, dot, add and subtract. Each comes in a two-argument form
 * that ignores the receiver's fields and a one-argument form that uses this as the left operand.
 * Results are new vectors, and normalize is the only method that changes this.
 */
package com.player.panoplayer.utils;

public class Vector3D
{
    public float x, y, z;

    public Vector3D()
    {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public Vector3D(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Computes the cross product a x b, for example (1,0,0) x (0,1,0) = (0,0,1). Order matters,
     * because b x a flips the sign.
     */
    public Vector3D cross(Vector3D a, Vector3D b)
    {
        return new Vector3D(
                a.y * b.z - b.y * a.z,
                a.z * b.x - b.z * a.x,
                a.x * b.y - b.x * a.y
        );
    }

    public Vector3D cross(Vector3D b)
    {
        return new Vector3D(
                this.y * b.z - b.y * this.z,
                this.z * b.x - b.z * this.x,
                this.x * b.y - b.x * this.y
        );
    }

    public float dot(Vector3D a, Vector3D b)
    {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public float dot(Vector3D b)
    {
        return this.x * b.x + this.y * b.y + this.z * b.z;
    }

    public Vector3D add(Vector3D a, Vector3D b)
    {
        return new Vector3D(
                a.x + b.x,
                a.y + b.y,
                a.z + b.z
        );
    }

    public Vector3D add(Vector3D b)
    {
        return new Vector3D(
                this.x + b.x,
                this.y + b.y,
                this.z + b.z
        );
    }

    public Vector3D subtract(Vector3D a, Vector3D b)
    {
        return new Vector3D(
                a.x - b.x,
                a.y - b.y,
                a.z - b.z
        );
    }

    public Vector3D subtract(Vector3D b)
    {
        return new Vector3D(
                this.x - b.x,
                this.y - b.y,
                this.z - b.z
        );
    }

    public void normalize()
    {
        // For example, (3, 0, 4) has length 5 and becomes (0.6, 0, 0.8). A zero vector divides 0
        // by 0, so every component becomes NaN.
        double length1 = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
        this.x /= length1;
        this.y /= length1;
        this.z /= length1;
    }
}
