package com.lanlevan.playerui;

/**
 * 类描述： 播放出错的情况
 */

public enum PlayerError {
    // finish 表示播放结束；
    Finish;

}
