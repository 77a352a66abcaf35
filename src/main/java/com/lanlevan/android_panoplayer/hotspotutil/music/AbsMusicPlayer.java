/*
 * Defines the contract the music players share: lazy setup, start, stop, pause, resume, volume and
 * release, with a playback state that subclasses update and callers read.
 */
package com.lanlevan.android_panoplayer.hotspotutil.music;

public abstract class AbsMusicPlayer {

    /**
     * Subclass constructors set Stop, and release returns it to None.
     */
    protected PlayerState state = PlayerState.None;

    public enum PlayerState {  //声明枚举
        None, Stop, Playing, Pause;
    }

    public abstract void initPlayer();

    public abstract String getId();

    public PlayerState getPlayerState() {
        return state;
    }

    // 开始播放
    public abstract boolean startBackgroundMusic();

    // 停止播放
    public abstract boolean stopBackgroundMusic();

    public abstract boolean pauseBackgroundMusic();

    public abstract boolean resumeBackgroundMusic();

    public abstract void release();

    public abstract void setBackgroundVolume(float volume);

}
