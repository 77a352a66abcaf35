/*
 * Keeps a registry of music players keyed by their id, in insertion order, and owns the factory
 * that builds them; the factory is given a back-reference to this manager when it is created.
 */
package com.player.panoplayer.music;

import java.util.LinkedHashMap;

public class MusicManager {
	private LinkedHashMap<String, AbsMusicPlayer> players = new LinkedHashMap<String, AbsMusicPlayer>();

	private MusicPlayerFactory musicPlayerFactory = new MusicPlayerFactory();

	/**
	 * If the field has been set to null, a new factory is built and linked back to this manager,
	 * so callers always get a usable one.
	 */
	public MusicPlayerFactory getMusicPlayerFactory() {
		if (musicPlayerFactory == null) {
			musicPlayerFactory = new MusicPlayerFactory();
			musicPlayerFactory.setMusicManager(this);
		}
		return musicPlayerFactory;
	}

	public MusicManager() {
		super();
		musicPlayerFactory.setMusicManager(this);
	}

	public void setUseSystem(boolean useSystem) {
		getMusicPlayerFactory().setUseSystem(useSystem);
	}
	
	/**
	 * Null is ignored, and a player whose id is already present replaces the earlier entry without
	 * that entry being released.
	 */
	public void add(AbsMusicPlayer mus) {
		if (mus != null)
			players.put(mus.getId(), mus);
	}

	private void removePlayer(String id) {
		if (players.containsKey(id)) {
			players.remove(id);
		}
	}

	public AbsMusicPlayer getMusicPlayerById(String sound) {
		return players.containsKey(sound) ? players.get(sound) : null;
	}

	/**
	 * Each player is stopped and released before the map is emptied, so no player stays registered
	 * after this call.
	 */
	public void releaseAll() {
		for (AbsMusicPlayer p : players.values()) {
			p.stopBackgroundMusic();
			p.release();
		}
		players.clear();
	}

	public void release(AbsMusicPlayer mus) {
		if (mus != null) {
			mus.release();
			removePlayer(mus.getId());
		}
	}

}
