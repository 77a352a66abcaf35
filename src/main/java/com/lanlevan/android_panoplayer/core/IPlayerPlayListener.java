/*
 * Receives video playback lifecycle events, and each callback is passed the AbsHotspotView that
 * the event concerns.
 */
package com.lanlevan.android_panoplayer.core;

import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;

public interface IPlayerPlayListener {
    void onPlay(AbsHotspotView absHotspotView);   // 播放视频

    void onPause(AbsHotspotView absHotspotView); // 暂停视频

    void onResume(AbsHotspotView absHotspotView); // 继续视频

    void onStop(AbsHotspotView absHotspotView);   // 停止视频

    void onRelease(AbsHotspotView absHotspotView); // 销毁播放器资源
}
