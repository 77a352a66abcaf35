/*
 * Base for hotspot event handlers: setPanoPlayerData must run first, because it stores the player,
 * hotspot and view that every other member reads. Subclasses read their arguments in
 * parseEventTargJson and react to view state changes in eventTargChange. The music accessors reach
 * through the player's music manager, and release is an empty hook for subclasses to override.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event;

import android.support.annotation.NonNull;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.core.IPlayerPlayListener;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.music.MusicManager;
import com.lanlevan.android_panoplayer.hotspotutil.music.MusicPlayerFactory;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.player.panoplayer.enitity.PanoViewMode;

public abstract class AbsEventType {
    protected PanoPlayerImpl mpanoplayer;
    protected Hotspot hotspot;
    protected AbsHotspotView hotspotView;
    protected IPlayerPlayListener musicPlayerListener;
    protected PanoViewMode viewmodel_tmp;
    protected boolean gyro;

    public void setPanoPlayerData( @NonNull PanoPlayerImpl panoPlayer,@NonNull   Hotspot hotspot,  @NonNull AbsHotspotView view) {
        this.mpanoplayer = panoPlayer;
        // Captures the view mode current at binding time, and clears gyro, each time data is
        // bound.
        this.viewmodel_tmp = mpanoplayer.getCurrentPanoViewMode();
        this.gyro = false;
        this.hotspot = hotspot;
        this.hotspotView = view;
    }

    public MusicManager getMusicManager() {
        // Throws if called before setPanoPlayerData, since mpanoplayer is still null then.
        return mpanoplayer.getMusicManager();
    }

    public MusicPlayerFactory getMusicFactory() {
        return getMusicManager().getMusicPlayerFactory();
    }

    public void setPlayerPlayListener(IPlayerPlayListener listener) {
        this.musicPlayerListener = listener;
    }

    public abstract void parseEventTargJson(String targ);

    public abstract void eventTargChange(AbsHotspotView.UIState state);

    public void release() {

    }


}
