/*
 * Plugin that hands playback of the first URL in the pano data to a native player loaded from the
 * M1Player and PiliRtmp libraries. setPanoData starts the native player. Close and refresh pass
 * the inherited native handle to native code as well. Four codec info slots are allocated and
 * filled when the plugin is constructed.
 */
package com.player.panoplayer.plugin;

import android.content.Context;

import com.lanlevan.m1decoder.MediaCodecH264;
import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PluginMetaData;

import java.util.List;

public class M1VideoPlugin extends Plugin
{
	public static final String M1_VIDEO_PLUGIN_DESCRIPTION = "m1_video_plugin";
	private static final int M1_MAX_DECODER_SIZE = 4;
	private MediaCodecH264[] mArrayMediaCodecH264 = new MediaCodecH264[M1_MAX_DECODER_SIZE];
	private CodecExtInfo[] mCodecExtInfos = new CodecExtInfo[M1_MAX_DECODER_SIZE];
	
	public M1VideoPlugin()
	{
		_init();
		for(int i=0;i<M1_MAX_DECODER_SIZE;i++){
			mCodecExtInfos[i] = new CodecExtInfo();
		}
	}
	
	private native void _init();
	
	@Override
	public String getDescription(){
		return M1_VIDEO_PLUGIN_DESCRIPTION;
	}
	
	@Override
	public PluginMetaData[] getMetaDatas(){
		// Returns a one-element array whose single entry is null.
		return new PluginMetaData[1];
	}
	
	@Override
	public CodecExtInfo[] getCodecExtInfos() {
		return mCodecExtInfos;
	}
	
	// --------------  load m1player library and its dependencies ---------------
    static {
        String libraryName = "M1Player";
        // Runs once at class load, before any constructor calls a native method.
        System.loadLibrary(libraryName);
        System.loadLibrary("PiliRtmp");
    }
                                               
    private native void  _start(long native_plugin_ptr, String url, boolean loop, MediaCodecH264[] decoders);     
    private native void  _close(long native_plugin_ptr);
    private native void  _refresh(long native_plugin_ptr);
	
    @Override
    public void setPanoData(Context context, PanoData data, List<PanoPlayerOption> options)
	{
		super.setPanoData(context, data, options);
    	// Only the first URL is used; an empty urls array throws here.
    	String url = data.nodeImage.urls[0];
		// Looping is disabled, and null is passed for the decoder array.
		_start(nativeRef, url, false, null);
	}
	
	@Override
	public void close(){
		_close(nativeRef);
	}
	
	@Override
	public void refresh(){
		_refresh(nativeRef);
	}
}
