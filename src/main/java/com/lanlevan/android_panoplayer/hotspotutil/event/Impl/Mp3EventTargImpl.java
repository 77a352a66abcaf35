/*
 * Plays a sound clip attached to a hotspot. parseEventTargJson reads a target URL and a volume
 * (default 30) from the hotspot's eventarg, then builds the music player once through the factory.
 * eventTargChange maps view states onto the player's pause, resume and stop calls and forwards
 * each to the optional listener. release hands the player back to the music manager.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event.Impl;

import android.text.TextUtils;

import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.hotspotutil.event.AbsEventType;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;

import org.json.JSONException;
import org.json.JSONObject;

public class Mp3EventTargImpl extends AbsEventType {

    private static final String TAG = "Mp3EventTargImpl";
    //解析target 的jsonObj
    String target = null;
    protected AbsMusicPlayer musicPlayer;


    @Override
    public void parseEventTargJson(String targ) {
        // Unlike the image and text handlers, this one leaves the hotspot visible.
        hotspot.copyhidden = false;
        JSONObject jso = null;
        int volume = 30;
        try {
            jso  = new JSONObject(hotspot.eventarg);
            if( jso.has("target")){
                target = jso.getString("target");
            }
            if( jso.has("volume")){
                volume = jso.getInt("volume");
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; a key read before the error keeps its value, and
            // volume otherwise stays 30.
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(target)) {
            DLog.w(TAG, " playMusic() .target is null,  return !!! ");
            return ;
        }

        // The player is created only once per instance, so a later parse with a new target keeps
        // the first player.
        if (musicPlayer == null) {
            BackMusic backMusic = new BackMusic();
            backMusic.url = target;
            backMusic.isautoplay = false;
            backMusic.	volume = volume;

            musicPlayer = getMusicFactory().createHotMusicPlayer(mpanoplayer.getContext(), backMusic,hotspot);
        }
    }

    @Override
    public void eventTargChange(AbsHotspotView.UIState state) {
        switch (state){
            case Start:
                startPlayMusic();
                break;
            case Resume:
                resumePlayMusic();
                break;
            case Stop:
                stopPlayMusic();
            case Pause:
                pausePlayMusic();
                break;
            default:
                break;
        }
    }

    /**
     * 停止音乐
     */
    public void stopPlayMusic() {
        if (musicPlayer != null) {
            musicPlayer.stopBackgroundMusic();
        }
        if (musicPlayerListener != null) {
            musicPlayerListener.onStop(hotspotView);
        }
    }

    /**
     * Start only notifies the listener and never calls musicPlayer itself.
     */
    public void startPlayMusic(){
        if (musicPlayerListener != null) {
            musicPlayerListener.onPlay(hotspotView);
        }

    }

    public void pausePlayMusic() {
        // Pauses only when the player reports Playing, so a repeated pause does nothing to the
        // player, yet the listener is still told.
        if (musicPlayer != null && musicPlayer.getPlayerState() == AbsMusicPlayer.PlayerState.Playing) {
            musicPlayer.pauseBackgroundMusic();
        }
        if (musicPlayerListener != null) {
            musicPlayerListener.onPause(hotspotView);
        }
    }
    public void resumePlayMusic() {
        // Resumes only from the Pause state; the listener is notified either way.
        if (musicPlayer != null && musicPlayer.getPlayerState() == AbsMusicPlayer.PlayerState.Pause) {
            musicPlayer.resumeBackgroundMusic();
        }
        if (musicPlayerListener != null) {
            musicPlayerListener.onResume(hotspotView);
        }
    }
    @Override
    public void release() {
        super.release();
        // musicPlayer is still null here if parsing stopped early on an empty target.
        getMusicManager().release(musicPlayer);
    }
}
