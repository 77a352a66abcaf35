/*
 * Lists the plugin playback states as plain constants with no explicit codes.
 */
package com.player.panoplayer.enitity;

public enum PluginState {
	PREPARED,
	PLAYING,
	PAUSE,
	STOP,
	SEEK_COMPLETE,
	COMPLETED,
	ERROR,
	DECODER_CHANGE;
}
