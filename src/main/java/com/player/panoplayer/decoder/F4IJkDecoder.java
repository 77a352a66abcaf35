/*
 * Combines four IjkFfplayDecoder instances, one per URL, into one decoder that looks like a single
 * source to its listener. setDataSource builds and starts the four sub-decoders and registers this
 * object as their listener. Their callbacks arrive with indices 0 to 3 and are merged through
 * per-state and per-frame flag arrays. Merged events go out with index 0, and the playback
 * controls fan out to all four sub-decoders in index order.
 */
package com.player.panoplayer.decoder;

import android.content.Context;

import com.player.panoplayer.enitity.CodecExtInfo;
import com.player.panoplayer.enitity.PanoPlayerOption;
import com.player.panoplayer.enitity.PluginFrame;
import com.player.panoplayer.enitity.PluginMetaData;
import com.player.panoplayer.enitity.PluginState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class F4IJkDecoder extends BaseDecoder implements IDecoderListener {
    private final static int F4_MAX_DECODER_SIZE = 4;

    /**
     * Ensures PREPARED is sent only once per clearStatuses cycle, at the first moment all four
     * sub-decoders have delivered frames.
     */
    private boolean mHavePostPreparedEvent;

    /**
     * One flag per sub-decoder, set on its first frame callback and kept until clearStatuses.
     */
    private boolean[] mFlags = new boolean[F4_MAX_DECODER_SIZE];
    /**
     * Latch that lets only the first ERROR or COMPLETED reach the listener; it is reset in
     * setDataSource but not in replay.
     */
    private AtomicBoolean mFlagErrorOrComplete = new AtomicBoolean(false);
    private IjkFfplayDecoder[] mIjkDecoders = new IjkFfplayDecoder[F4_MAX_DECODER_SIZE];

    private PluginFrame[] mCacheFrames = new PluginFrame[F4_MAX_DECODER_SIZE];
    /**
     * For each state, which sub-decoders have reported it. The constructor creates an entry for
     * every PluginState value, filled with null until clearStatuses sets them to false, and the
     * state callback unboxes them, so setDataSource must run before any callback arrives.
     */
    private Map<PluginState, Boolean[]> mCacheStatus = new HashMap<>();

    public F4IJkDecoder() {
        for (int i = 0; i < mCacheFrames.length; i++) {
            mCacheFrames[i] = new PluginFrame();
        }
        for (PluginState state : PluginState.values()) {
            mCacheStatus.put(state, new Boolean[F4_MAX_DECODER_SIZE]);
        }
    }

    private void clearStatuses() {
        mHavePostPreparedEvent = false;
        Arrays.fill(mFlags,false);
        for (PluginState state : mCacheStatus.keySet()) {
            Boolean[] statuses = mCacheStatus.get(state);
            Arrays.fill(statuses, false);
        }
    }

    @Override
    public void setDataSource(Context context, String[] urls, List<PanoPlayerOption> options) {
        super.setDataSource(context, urls, options);
        // urls needs at least four entries, since exactly four sub-decoders are built and urls[i]
        // is read for each.
        int length = F4_MAX_DECODER_SIZE;

        // Flags are reset before any sub-decoder is created and started, so their callbacks never
        // see stale or null values.
        clearStatuses();
        mFlagErrorOrComplete.set(false);
        for (int i = 0; i < length; i++) {
            IjkFfplayDecoder decoder = new IjkFfplayDecoder();
            decoder.mIsCloseVolume = true;
            decoder.setDataSource(i, context, new String[]{urls[i]}, options);
            decoder.setDecoderListener(this);
            decoder.start();
            mIjkDecoders[i] = decoder;
        }
    }

    @Override
    public PluginMetaData[] getmMetaDatas() {
        PluginMetaData[] pluginMetaDatas = new PluginMetaData[F4_MAX_DECODER_SIZE];
        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
            // A slot stays null until setDataSource fills it, and its entry then stays null too;
            // each sub-decoder gives only the first element of its own array.
            if (mIjkDecoders[i] != null) {
                pluginMetaDatas[i] = mIjkDecoders[i].getmMetaDatas()[0];
            }
        }
        return pluginMetaDatas;
    }

    @Override
    public CodecExtInfo[] getCodecExtInfos() {
        CodecExtInfo[] codecExtInfos = new CodecExtInfo[F4_MAX_DECODER_SIZE];
        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
            if (mIjkDecoders[i] != null) {
                codecExtInfos[i] = mIjkDecoders[i].getCodecExtInfos()[0];
            }
        }
        return codecExtInfos;
    }

    @Override
    public void start() {
        // start, pause, stop, replay and close require setDataSource to have filled all four
        // slots.
        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
                mIjkDecoders[i].start();
        }
    }

    @Override
    public void pause() {
        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
            mIjkDecoders[i].pause();
        }
    }

    @Override
    public void stop() {
        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
                mIjkDecoders[i].stop();
        }
    }

    @Override
    public void seekTo(long ms) {

    }

    @Override
    public void replay() {
        // Resets frame and state flags so PREPARED is sent again once all four deliver frames
        // after the restart.
        clearStatuses();

        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
            mIjkDecoders[i].replay();
        }
    }

    @Override
    public void close() {
        int length = F4_MAX_DECODER_SIZE;
        for (int i = 0; i < length; i++) {
            mIjkDecoders[i].close();
        }
    }


    @Override
    public void onDecoderStateChanged(int targetIndex, PluginState state, String message) {
        // A state is forwarded once all sub-decoders reached it; errors and completion are forwarded on the first one
        Boolean[] statuses = mCacheStatus.get(state);
        // targetIndex must be 0 to 3. Marks stay set until clearStatuses, so a state counts as
        // reached by all once each index has reported it at least once.
        statuses[targetIndex] = true;
        boolean all = true;
        boolean any = false;
        for (boolean flag : statuses) {
            if (!flag) {
                all = false;
            }
            if (flag) {
                any = true;
            }
        }
        if (mDecoderListener != null) {
            if (all) {
                if (state != PluginState.PREPARED && state != PluginState.ERROR && state != PluginState.COMPLETED) {
                    mDecoderListener.onDecoderStateChanged(0, state, message);
                }
            } else {
                // Example: sub-decoder 2 reports ERROR first, giving [false,false,true,false]; all
                // is false, any is true and the latch is clear, so ERROR goes out with index 0 and
                // the latch is set. A later ERROR from index 0 is then dropped.
                synchronized (this) {
                    if (any && !mFlagErrorOrComplete.get()) {
                        if (state == PluginState.ERROR || state == PluginState.COMPLETED) {
                            mDecoderListener.onDecoderStateChanged(0, state, message);
                            mFlagErrorOrComplete.set(true);
                        }
                    }
                }
            }
        }
        if (all) {
            state = PluginState.COMPLETED;
        }
    }

    @Override
    public void onDecoderFramesChanged(int targetIndex, PluginFrame[] frames) {
        // Locked so the flag check and the one-time PREPARED send happen together when callbacks
        // arrive from several sub-decoders.
        synchronized (this) {
            // Example: frames from 0, 1 and 2 only set flags. The first from 3 makes all true, so
            // PREPARED is sent once and then the cached frame array. After that every frame
            // callback from any index forwards until clearStatuses.
            mFlags[targetIndex] = true;
            boolean all = true;
            for (boolean flag : mFlags) {
                if (!flag) {
                    all = false;
                    break;
                }
            }
            if (all && mDecoderListener != null) {
                if (!mHavePostPreparedEvent) {
                    mDecoderListener.onDecoderStateChanged(0, PluginState.PREPARED, "f4 decoder prepared!");
                    mHavePostPreparedEvent = true;
                }
                mDecoderListener.onDecoderFramesChanged(0, mCacheFrames);
            }
        }
    }

    @Override
    public void onDecoderProgressChanged(int targetIndex, long playPts, long totalPts, long bufferedPts) {

    }

    @Override
    public int getVolume() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }
}
