/*
 * Callback contract through which a plugin reports playback progress, state changes with a text
 * parameter, and newly available frames.
 */
package com.player.panoplayer.plugin;

import com.player.panoplayer.enitity.PluginFrame;
import com.player.panoplayer.enitity.PluginState;

public interface IPluginListener
{
	public void  onPluginProgressChanged(long pos, long duration, long buffered);
	public void  onPluginStateChanged(PluginState state, String para); 
	public void  onPluginFramesChanged(PluginFrame newFrames[]);
}
