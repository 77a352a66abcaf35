/*
 * Plays one BackMusic track through Android's MediaPlayer and starts asynchronous preparation as
 * soon as the object is constructed. When preparation completes, onPrepared sets the track volume
 * and starts playback. Playback keeps running for autoplay tracks or after a start request;
 * otherwise it is paused at once and the state becomes Pause. Start, stop, pause and resume then
 * act on the prepared player according to the tracked state, and release stops and frees it.
 */
package com.lanlevan.android_panoplayer.hotspotutil.music.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.music.Type;

public class SysMediaPlayer extends AbsMusicPlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "SysMediaPlayer";

    // 媒体播放对象
    public MediaPlayer mediaPlayer;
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
     * Set by startBackgroundMusic so that a start requested before preparation ends keeps playback
     * running in onPrepared, which then clears it.
     */
    private boolean isAutoPlayCopy = false;

    public SysMediaPlayer(Context context, BackMusic music, String id, boolean loop, Type type) {
        this.mContext = context;
        this.music = music;
        this.musicType = type;
        this.name = id;

        this.mLeftVolume = music.volume;
        this.mRightVolume = music.volume;

        this.state = PlayerState.Stop;
        this.isLoop = loop;

        // Preparation begins during construction, so the track is already loading before the first
        // start call.
        initPlayer();
    }

    @Override
    public String getId() {
        return name;
    }

    @Override
    public void initPlayer() {
        try {
            // Called from the constructor; each call creates a new MediaPlayer and replaces the
            // field.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(music.url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setLooping(isLoop);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A setup failure is only logged, and the field keeps the new but unprepared player.
            DLog.e(TAG, e);
        }
    }

    @Override
    public boolean startBackgroundMusic() {
        isAutoPlayCopy = true;
        // After release the field is null, and no path here rebuilds the player, so a released
        // instance cannot start again.
        if (mediaPlayer != null && !isPlaying()) {
            mediaPlayer.start();
            state = PlayerState.Playing;
            DLog.i(TAG, "startBackgroundMusic");
            return true;
        }
        return false;
    }

    @Override
    public boolean stopBackgroundMusic() {
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
            // Seeking to zero after the pause makes the next start play from the beginning.
            mediaPlayer.seekTo(0);
            state = PlayerState.Stop;
            DLog.i(TAG, "stopBackgroundMusic");
            return true;
        }
        return false;
    }

    @Override
    public boolean pauseBackgroundMusic() {
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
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
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            state = PlayerState.None;
            mediaPlayer = null;
        }
    }

    @Override
    public void setBackgroundVolume(float volume) {
        mLeftVolume = volume;
        mRightVolume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(mLeftVolume, mRightVolume);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer != null) {
            setBackgroundVolume(music.volume);
            // Playback starts in every case so that the non-autoplay branch can pause it, which
            // leaves the state at Pause rather than Stop.
            mp.start();
            if (music.isautoplay || isAutoPlayCopy) {
                state = PlayerState.Playing;
                isAutoPlayCopy = false;
            } else {
                mp.pause();
                state = PlayerState.Pause;
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        DLog.e(TAG, "onError() :what-->" + what + "\textra-->" + extra);
        // Returning true reports the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

}
