/*
 * Plugin that plays video pano data through a Java decoder, choosing an F4-specific or a general
 * decoder by device id. setPanoData creates the decoder, registers this plugin as its listener and
 * starts it. Each decoder callback is then forwarded through the inherited notify methods to
 * native code. Playback controls delegate to the decoder when one exists, and refresh replays it
 * on a single background thread.
 */
package com.player.panoplayer.plugin;

import android.content.Context;

import com.player.panoplayer.decoder.BaseDecoder;
import com.player.panoplayer.decoder.F4IJkDecoder;
import com.player.panoplayer.decoder.IDecoderListener;
import com.player.panoplayer.decoder.IjkFfplayDecoder;
import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PanoData;
import com.player.panoplayer.enitity.PanoNodeImage;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PanoPluginError;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PluginFrame;
import com.player.panoplayer.enitity.PluginMetaData;
import com.player.panoplayer.enitity.PluginState;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class VideoPlugin extends Plugin implements IDecoderListener
{
	public static final String VIDEO_PLUGIN_DESCRIPTION = "video_plugin";
	private BaseDecoder         mDecoder;
	/**
	 * A single worker thread, so successive refresh calls run their replays one after another.
	 */
	private Executor            mExecutor = Executors.newFixedThreadPool(1);
	
	public VideoPlugin()
	{
		super();
		_init();
	}
	
	private native void _init();
	 
	@Override
	public void setPanoData(Context context, PanoData data, List<PanoPlayerOption> options)
	{
		super.setPanoData(context, data, options);
		
		PanoNodeImage nodeImage = data.nodeImage;

		// Non-video resources return here without creating a decoder.
		if(nodeImage.panoResourceType != PanoResourceType.VIDEO) return;
		
		switch (nodeImage.panoDeviceId)
        {
        case PanoDeviceId_SPHERE_DETU_F4:
            mDecoder = new F4IJkDecoder();
            break;
        default:
            mDecoder = new IjkFfplayDecoder();
            break;
        }
		
		if(mDecoder != null){
			mDecoder.setDecoderListener(this);
			// The listener is set before start so that callbacks fired during start reach this
			// plugin.
			mDecoder.setDataSource(context,nodeImage.urls, options);
			mDecoder.start();
		} 

	}
	
	public void start(){
		if(mDecoder != null){
			mDecoder.start();
		}
	}
	
	public void pause() {
		if(mDecoder != null){
			mDecoder.pause();
		}
	}
	
	public void close(){
		if(mDecoder != null){
			mDecoder.stop();
			mDecoder.close();
		}
	}
	
	public void refresh(){
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (mDecoder != null) {
					mDecoder.replay();
				}	
			}
		});
	}
	
	public void setVolume(float level) {
	}
	
	public float getVolume() {
		return 0;
	}
	
	/**
	 * Reports true regardless of decoder state.
	 */
	public boolean isPlaying() {
		return true;
	}
	
	public void seekTo(long timeInMs){
		if(mDecoder != null){
			mDecoder.seekTo(timeInMs);
		}
	}

	@Override
	public void onDecoderStateChanged(int id, PluginState state, String extra){
		switch (state){
		case PREPARED:
		{
			// Metadata from the decoder is forwarded ahead of the PREPARED state.
			notifyPluginMetaDatas(mDecoder.getmMetaDatas());
			notifyPluginStateChanged(state, "");
		}
			break;
		case PLAYING:
		case PAUSE:
		case COMPLETED:	
		{
			notifyPluginStateChanged(state, "");
		}			
			break;
		case ERROR:
		{
			// Any decoder error is reported as the network error code, replacing the decoder's
			// extra text.
			extra = String.valueOf(PanoPluginError.NETWORK.mErrorCode);
			notifyPluginStateChanged(PluginState.ERROR, extra);
		}
			break;
		// Other states are not forwarded.
		default:
			break;
		}
	}

	@Override
	public void onDecoderProgressChanged(int id, long pos, long duration, long buffered) {
		notifyProgressChanged(pos, duration, buffered);
	}

	@Override
	public void onDecoderFramesChanged(int id, PluginFrame[] newFrames) {
		notifyPluginFrameChanged(newFrames);
	}
	
	@Override
	public String getDescription(){
		return VIDEO_PLUGIN_DESCRIPTION;
	}

	@Override
	public PluginMetaData[] getMetaDatas() {
		return null;
	}

	@Override
	public CodecExtInfo[] getCodecExtInfos() {
		// Null until setPanoData has created a decoder for a video resource.
		if(mDecoder == null) return null;
		return mDecoder.getCodecExtInfos();
	}
}
