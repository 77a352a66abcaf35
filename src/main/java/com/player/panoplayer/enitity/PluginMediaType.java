/*
 * PluginMetaData reports the media type by ordinal, so VIDEO gives 0 and PIC gives 1.
 */
package com.player.panoplayer.enitity;

/**
 * 媒体内容类型：图片，视频
 */
public enum  PluginMediaType {
    VIDEO,
    /**
     * 单个图片
     */
    PIC;
}
