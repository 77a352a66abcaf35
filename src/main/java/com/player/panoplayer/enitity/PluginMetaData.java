/*
 * Carries a media source's size, duration, bit and frame rates, calibration text, line sizes,
 * color format and media type. Its two getters turn the enums into ordinals.
 */
package com.player.panoplayer.enitity;

public class PluginMetaData {
    public int width;
    public int height;
    public long duration;

    public int videoBitRate;
    public float videoFrameRate;

    public int audioBitRate;
    public int audioSampleRate;

    public String calibration;

    public int[] lineSize;
    public PluginColorFormat pluginFormat;

    public PluginMediaType mediaType;

    /**
     * mediaType must be set before calling, otherwise calling ordinal() on null throws
     * NullPointerException.
     */
    public int getMediaTypeValue() {
        return mediaType.ordinal();
    }

    /**
     * Returns the format's position in PluginColorFormat; for example, NV12 gives 8.
     */
    public int getColorFormatValue() {
        return pluginFormat.ordinal();
    }
}
