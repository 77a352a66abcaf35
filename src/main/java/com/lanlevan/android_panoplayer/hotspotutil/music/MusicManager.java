/*
 * Keeps a registry of music players keyed by id, in insertion order, and owns the factory that
 * builds them. The factory gets a reference back to this manager, so each player it creates is
 * registered here. Callers look players up by id and release them one at a time or all together.
 */
package com.lanlevan.android_panoplayer.hotspotutil.music;

import java.util.Collection;
import java.util.LinkedHashMap;

public class MusicManager {

    private LinkedHashMap<String, AbsMusicPlayer> players = new LinkedHashMap<>();
    private MusicPlayerFactory musicPlayerFactory = new MusicPlayerFactory();

    public MusicPlayerFactory getMusicPlayerFactory() {
        if (musicPlayerFactory == null) {
            musicPlayerFactory = new MusicPlayerFactory();
            musicPlayerFactory.setMusicManager(this);
        }
        return musicPlayerFactory;
    }

    public MusicManager() {
        musicPlayerFactory.setMusicManager(this);
    }

    public void setUseSystem(boolean useSystem) {
        getMusicPlayerFactory().setUseSystem(useSystem);
    }

    public void add(AbsMusicPlayer player) {
        if (player != null) {
            // If a player with the same id is already present, this one replaces it in the map.
            players.put(player.getId(), player);
        }
    }

    private void remove(String playerId) {
        if (players.containsKey(playerId)) {
            players.remove(playerId);
        }
    }

    public AbsMusicPlayer getMusicPlayerById(String playerId) {
        if (players.containsKey(playerId)) {
            return players.get(playerId);
        }
        return null;
    }

    public void releaseAll() {
        Collection<AbsMusicPlayer> musicPlayers = players.values();
        for (AbsMusicPlayer mp : musicPlayers) {
            // Each player is stopped before it is released, and the map is emptied after the loop.
            mp.stopBackgroundMusic();
            mp.release();
        }
        players.clear();
    }

    public void release(AbsMusicPlayer player) {
        if (player != null) {
            player.release();
            remove(player.getId());
        }
    }
}
