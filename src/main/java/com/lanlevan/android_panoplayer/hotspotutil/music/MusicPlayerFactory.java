/*
 * Builds music players for the overall background track, a scene's track and a hotspot's track.
 * The useSystem flag picks the platform player or the ijk player, and each new player is
 * registered with the linked manager before it is returned. The id helpers rebuild the ids the
 * create methods use, so callers can find an existing player through the manager.
 */
package com.lanlevan.android_panoplayer.hotspotutil.music;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.data.panoramas.PanoramaData;
import com.lanlevan.android_panoplayer.hotspotutil.music.impl.IjkMusicPlayerImpl;
import com.lanlevan.android_panoplayer.hotspotutil.music.impl.SysMediaPlayer;

public class MusicPlayerFactory {
    private static final String ID_MAIN_BACKGROUNDMUSIC = "backgroundmusic_main";

    /**
     * A scene id is this prefix plus the scene name, so a scene named lobby gets
     * backgroundmusic_lobby.
     */
    private static final String ID_Scene_BACKGROUNDMUSIC = "backgroundmusic_";

    private MusicManager musicManager;

    /**
     * True by default, so the platform MediaPlayer is used unless setUseSystem(false) is called.
     */
    private boolean useSystem = true;

    public void setUseSystem(boolean useSystem) {
        this.useSystem = useSystem;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public void setMusicManager(MusicManager musicManager) {
        this.musicManager = musicManager;
    }

    // 总背景音乐
    public AbsMusicPlayer createScenesBgPlayer(Context context, BackMusic backMusic) {
        return createMusicPlayer(context, backMusic, ID_MAIN_BACKGROUNDMUSIC, true);
    }

    public AbsMusicPlayer createSceneMusicPlayer(Context context, @NonNull PanoramaData data) {
        return createMusicPlayer(context, data.backmp3, ID_Scene_BACKGROUNDMUSIC + data.name, true);
    }

    public AbsMusicPlayer createHotMusicPlayer(Context context, BackMusic hostMusic, @NonNull Hotspot hotspot) {
        // The hotspot name alone is the id, so two hotspots with the same name share one registry
        // slot.
        return createMusicPlayer(context, hostMusic, hotspot.name, true);
    }

    public AbsMusicPlayer createMusicPlayer(Context context, BackMusic music, String id, boolean loop) {
        AbsMusicPlayer musicPlayer;
        if (useSystem) {
            // Every player built here is tagged Type.HotMusic.
            musicPlayer = new SysMediaPlayer(context, music, id, loop, Type.HotMusic);
        } else {
            musicPlayer = new IjkMusicPlayerImpl(context, music, id, loop, Type.HotMusic);
        }
        // The manager must already be set at this point; MusicManager's constructor sets it.
        getMusicManager().add(musicPlayer);
        return musicPlayer;
    }

    public String getSceneBgPlayerId(@NonNull PanoramaData panoramaData) {
        return panoramaData != null ? ID_Scene_BACKGROUNDMUSIC + panoramaData.name : null;
    }

    public String getHotMusicPlayerId(@NonNull Hotspot hostpot) {
        return hostpot != null ? hostpot.name : null;
    }

    public String getScenesBgPlayerId() {
        return ID_MAIN_BACKGROUNDMUSIC;
    }


}
