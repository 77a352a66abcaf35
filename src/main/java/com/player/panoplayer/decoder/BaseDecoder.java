/*
 * Abstract base for playback decoders: setDataSource keeps the URLs, options and context in
 * protected fields for subclasses. Subclasses implement the playback controls and metadata
 * queries, and report back through the listener given to setDecoderListener.
 */
package com.player.panoplayer.decoder;

import android.content.Context;

import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PluginMetaData;

import java.util.List;

public abstract class BaseDecoder {
    protected String[] mUrls;
    protected List<PanoPlayerOption> mOptions;
    protected Context mContext;

    protected IDecoderListener mDecoderListener;

    /**
     * Delegates with target index 0. The base class ignores the index, so only a subclass that
     * overrides the four-argument form can use it.
     */
    public void setDataSource(Context context, String[] urls, List<PanoPlayerOption> options) {
        this.setDataSource(0, context, urls, options);
    }

    public void setDataSource(int targetIndex,Context context, String[] urls, List<PanoPlayerOption> options) {
        mUrls = urls;
        mOptions = options;
        mContext = context;
    }

    public final void setDecoderListener(IDecoderListener listener) {
        mDecoderListener = listener;
    }

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void seekTo(long ms);

    public abstract void replay();

    public abstract void close();

    public abstract PluginMetaData[] getmMetaDatas();

    public abstract CodecExtInfo[] getCodecExtInfos();
    /**
     * By default the volume reads as 0 and setVolume does nothing; subclasses override both.
     */
    public int getVolume() {
        return 0;
    }

    public void setVolume(int volume) {

    }
}
