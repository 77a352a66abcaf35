package com.lanlevan.android_panoplayer.core;

/**
 * GL线程事件
 *
 */
public interface IGLEvent {
    /**
     * 事件内容
     */
	void run();
}
