/*
 * Lists pixel and surface formats; PluginMetaData reports them by ordinal, so their order fixes
 * those values.
 */
package com.player.panoplayer.enitity;

public enum PluginColorFormat {
	RGBA,
	ARGB,
	ABGR,
	BGRA,
	RGB24,
	BGR24,
	YUV420P,
	YV12,
	NV12,
	NV21,
	UYVY422,
	OPENGL_TEXTURE,
	MEDIACODEC,
}
