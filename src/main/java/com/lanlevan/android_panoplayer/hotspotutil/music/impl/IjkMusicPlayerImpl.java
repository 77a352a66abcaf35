/*
 * Plays one BackMusic track through IjkMediaPlayer, building and asynchronously preparing the
 * player only when playback is first requested. startBackgroundMusic sets a flag and builds the
 * player if it does not exist yet. When preparation finishes, onPrepared applies the track volume,
 * then starts playback for autoplay tracks or a pending start request and otherwise stops it.
 * release drops the player, so a later start builds a new one.
 */
package com.lanlevan.android_panoplayer.hotspotutil.music.impl;

import android.content.Context;
import android.net.Uri;

import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.music.Type;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMusicPlayerImpl extends AbsMusicPlayer implements IMediaPlayer.OnPreparedListener {

    private static final String TAG = "IjkMusicPlayerImpl";

    // 媒体播放对象
    private IjkMediaPlayer mBgMusic;
    // 左声道
    private float mLeftVolume;
    // 右声道
    private float mRightVolume;
    // 是否循环播放
    public boolean isLoop;
    public String name;
    public Type musicType;
    private BackMusic music;
    public Context mContext;
    /**
     * Set by startBackgroundMusic so that onPrepared treats a start requested before preparation
     * as autoplay; onPrepared clears it once it has handled that start.
     */
    private boolean isAutoPlayCopy = false;

    public IjkMusicPlayerImpl(Context context, BackMusic music, String id, boolean loop, Type type) {
        this.mContext = context;
        this.music = music;
        this.musicType = type;
        this.name = id;

        // Both channels take the track volume, but the player only receives it in onPrepared or
        // setBackgroundVolume.
        this.mLeftVolume = music.volume;
        this.mRightVolume = music.volume;

        this.state = PlayerState.Stop;
        this.isLoop = loop;
    }

    public BackMusic getMusic() {
        return music;
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public void initPlayer() {
        try {
            // Repeated starts reuse one player; after release sets the field to null, the next
            // call builds and prepares a fresh one.
            if (mBgMusic == null) {
                mBgMusic = new IjkMediaPlayer();
                mBgMusic.setLooping(isLoop);
                Uri uri = Uri.parse(music.url);
                mBgMusic.setDataSource(mContext, uri);
                mBgMusic.setOnPreparedListener(this);
                mBgMusic.prepareAsync();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean startBackgroundMusic() {
        isAutoPlayCopy = true;
        initPlayer();
        // The check reads the tracked state, not the player, so any call while state is Playing
        // returns false.
        if (mBgMusic != null && !isPlaying()) {
            mBgMusic.start();
            state = PlayerState.Playing;
            DLog.i(TAG, "startBackgroundMusic");
            return true;
        }
        return false;
    }

    @Override
    public boolean stopBackgroundMusic() {
        if (mBgMusic != null && isPlaying()) {
            mBgMusic.pause();
            // Rewinding after the pause makes a later start play from the beginning, which is what
            // separates stop from pause.
            mBgMusic.seekTo(0);
            state = PlayerState.Stop;
            DLog.i(TAG, "stopBackgroundMusic");
            return true;
        }
        return false;
    }

    @Override
    public boolean pauseBackgroundMusic() {
        if (mBgMusic != null && isPlaying()) {
            mBgMusic.pause();
            state = PlayerState.Pause;
            return true;
        }
        return false;
    }

    @Override
    public boolean resumeBackgroundMusic() {
        if (!isPlaying()) {
            return startBackgroundMusic();
        } else {
            return false;
        }
    }

    public synchronized boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    @Override
    public void release() {
        if (mBgMusic != null) {
            mBgMusic.resetListeners();
            mBgMusic.release();
            state = PlayerState.None;
            mBgMusic = null;
        }
    }

    @Override
    public void setBackgroundVolume(float volume) {
        mLeftVolume = volume;
        mRightVolume = volume;
        if (mBgMusic != null) {
            mBgMusic.setVolume(mLeftVolume, mRightVolume);
        }
    }

    @Override
    public synchronized void onPrepared(IMediaPlayer mp) {
        if (mBgMusic != null) {
            setBackgroundVolume(music.volume);
            // If state is already Playing, startBackgroundMusic returns without acting, but the
            // flag is still cleared.
            if (music.isautoplay || isAutoPlayCopy) {
                startBackgroundMusic();
                isAutoPlayCopy = false;
            } else {
                // stopBackgroundMusic only acts when state is Playing, so from the initial Stop
                // state it does nothing.
                stopBackgroundMusic();
            }
        }
    }
}
