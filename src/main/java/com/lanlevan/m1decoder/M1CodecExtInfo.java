/*
 * Pairs a SurfaceTexture with a texture id; both are public fields set by the constructor.
 */
package com.lanlevan.m1decoder;

import android.graphics.SurfaceTexture;

public
class M1CodecExtInfo
{
    public SurfaceTexture surfaceTexture;
    public int textureId;

    public
    M1CodecExtInfo(SurfaceTexture surfaceTexture, int textureId)
    {
        this.surfaceTexture = surfaceTexture;
        this.textureId = textureId;
    }
}
