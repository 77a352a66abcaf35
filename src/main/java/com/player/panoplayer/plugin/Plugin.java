/*
 * Base class pairing a Java plugin with a native counterpart identified by nativeRef, a handle
 * held as a long. Subclasses set up the native side and supply the description, metadata and codec
 * info. The final notify methods forward metadata, state, frames and progress to native code,
 * tagged with that handle. setPanoData only stores the data and options; subclasses call it first
 * and then build on it.
 */
package com.player.panoplayer.plugin;

import android.content.Context;

import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PluginFrame;
import com.player.panoplayer.enitity.PluginMetaData;
import com.player.panoplayer.enitity.PluginState;

import java.util.List;

public abstract class Plugin
{
	/**
	 * Passed to every native call; no Java code here assigns it, so it stays 0 unless native code
	 * sets it.
	 */
	protected long nativeRef;
	protected PanoData mPanoData;
	protected List<PanoPlayerOption> mOptions;
	
	public void  setPanoData(Context context, PanoData data, List<PanoPlayerOption> options)
	{
		this.mPanoData = data;
		this.mOptions = options;
	}
	
	public void finalizeNativePlugin(){
		_finalize(nativeRef);
	}
	public final long getNativePluginRef(){
		return nativeRef;
	}                                                                                                                                                   
	public final void notifyPluginMetaDatas(PluginMetaData meta_datas[]){
		_notifyMetaDatas(nativeRef, meta_datas);
	}
	public final void notifyPluginStateChanged(PluginState state, String para){
		// The state crosses to native code as its ordinal, so reordering the PluginState constants
		// changes the values native code receives.
		_notifyStateChanged(nativeRef, state.ordinal(), para);
	}
	public final void notifyPluginFrameChanged(PluginFrame newFrames[]){
		_notifyFramesChanged(nativeRef, newFrames);
	}
	public final void notifyProgressChanged(long pos, long duration, long buffered){
		_notifyProgressChanged(nativeRef, pos, duration, buffered);
	}
	public abstract void  close();         
	public abstract void  refresh(); 
	
	public abstract String getDescription();
	public abstract PluginMetaData[] getMetaDatas();
	public abstract CodecExtInfo[] getCodecExtInfos();
	
	private native void  _notifyMetaDatas(long native_plugin_ptr, PluginMetaData meta_datas[]);   
	private native void  _notifyStateChanged(long native_plugin_ptr, int state, String para);
	private native void  _notifyProgressChanged(long native_plugin_ptr, long pos, long duration, long buffered);
	private native void  _notifyFramesChanged(long native_plugin_ptr, PluginFrame newFrames[]); 
	private native void  _finalize(long native_plugin_ptr);
}
