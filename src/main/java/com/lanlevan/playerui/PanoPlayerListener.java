package com.lanlevan.playerui;

import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;

public interface PanoPlayerListener {

    /**
     * 视频播放状态改变
     * @param status 改变后的最新状态
     */
    void onVideoPlayStatusChanged(PanoPlayer.PanoVideoPluginStatus status);

    /**
     * 视频播放进度改变
     * @param currentPosition 播放进度
     * @param duration 视频长度
     * @param bufPosition 缓冲长度
     */
    void onVideoPlayProgressChanged(int currentPosition, int duration, int bufPosition);

    /**
     * Loading failed, with the error code.
     */
    void onPlayLoadError(PanoPlayer.PanoPlayerErrorCode errorCode);

    void onPlayLoading();

    void onPlayLoaded();

    /**
     * Playback failed after loading, with the error status.
     */
    void onPlayError(PanoPlayer.PanoPlayerErrorStatus errorStatus);

    /**
     * Called with the panorama data once the player enters it.
     */
    void OnPlayEnter(PanoramaData panoramaData);
}
