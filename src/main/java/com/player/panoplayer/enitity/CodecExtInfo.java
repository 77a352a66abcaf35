/*
 * Holds a SurfaceTexture together with an integer texture id, so both can be passed around as one
 * value.
 */
package com.player.panoplayer.enitity;

import android.graphics.SurfaceTexture;

public class CodecExtInfo {
	public SurfaceTexture surfaceTexture;
	public int textureId;
}
