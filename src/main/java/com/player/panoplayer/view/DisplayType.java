package com.player.panoplayer.view;

/**
 * The declaration order sets the ordinals returned by LayoutParams.getDisplayTypeOrdinal.
 */
public enum DisplayType
{
    GL_DISTORTED,  //全景视图
    GL_UN_DISTORTED,  //单向视图
    PLATFORM,   //系统独立视图
    UNKNOW   //未知的
}
