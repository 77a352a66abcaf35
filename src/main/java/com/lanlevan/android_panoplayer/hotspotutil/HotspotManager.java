/*
 * Turns a scene's hotspots into on-screen views and keeps them in step with the player's view mode
 * and audio. AddPanoData builds a horizontal container with two equal-width layers, adds two views
 * per hotspot, and records each view in a left or right map against its (ath, atv) point. Render,
 * given a view mode, either shows the right layer and calls RenderVR on both sets, or hides it and
 * calls Render on the left set. The listener callbacks drive hotspot audio through the player's
 * MusicManager and switch background music around it, and ClearHot undoes AddPanoData.
 */
package com.lanlevan.android_panoplayer.hotspotutil;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.core.IPlayerPlayListener;
import com.lanlevan.android_panoplayer.core.PLImageLoaderQueue;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.data.panoramas.PanoramaData;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.music.MusicManager;
import com.lanlevan.android_panoplayer.hotspotutil.music.MusicPlayerFactory;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView.UIState;
import com.lanlevan.android_panoplayer.hotspotutil.view.Impl.HotpotDefaultStyleView;
import com.lanlevan.android_panoplayer.hotspotutil.view.Impl.HotpotGraphicStyleView;
import com.lanlevan.android_panoplayer.hotspotutil.view.Impl.HotpotImageTextStyleView;
import com.lanlevan.android_panoplayer.hotspotutil.view.Impl.HotpotLinkPointStyleView;
import com.player.panoplayer.enitity.PanoViewMode;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 精灵管理类。<br>
 */
public class HotspotManager implements IPlayerPlayListener {

	/**
	 * An android.os.Handler built this way binds to the constructing thread's Looper. Posting the
	 * visibility runnables through it makes the layer changes requested from Render run on that
	 * thread.
	 */
	Handler handler = new Handler();

	RelativeLayout layout;
	LinearLayout linearLayout;
	RelativeLayout relativeLayoutHotLeft;
	RelativeLayout relativeLayoutHotRight;
	/**
	 * oldWidth and oldMode cache the last seen player width and mode, so Render recomputes text
	 * widths only when one of them changes.
	 */
	int oldWidth = 0;
	PanoViewMode oldMode;
	/**
	 * Seeds the width and mode cache from the player's current state, so the first Render does not
	 * recompute text widths unless something has changed.
	 */
	public HotspotManager(Context mcontext, PanoPlayerImpl panoPlayer) {
		super();
		this.mcontext = mcontext;
		this.panoPlayer = panoPlayer;
		oldMode = panoPlayer.getCurrentPanoViewMode();
		oldWidth = panoPlayer.getWidth();
        hotspotViewsL = new ConcurrentHashMap<>();
        hotspotViewsR = new ConcurrentHashMap<>();
		// Called with the context before any hotspot view exists, so the image loader queue is
		// ready when views are built in AddPanoData.
		PLImageLoaderQueue.init(mcontext);
	}

	/**
	 * Looked up from the player on every call rather than cached here.
	 */
	public MusicManager getMusicmanager() {
		return panoPlayer.getMusicManager();
	}

	public MusicPlayerFactory getMusicPlayerFactory() {
		return getMusicmanager().getMusicPlayerFactory();
	}

	PanoPlayerImpl panoPlayer;

	Context mcontext;

	String basepath;

	public void setBasepath(String basepath) {
		this.basepath = basepath;
	}

	/**
	 * Builds the left and right hotspot layers and adds the scene's hotspots,
	 * visible ones first, then hidden ones.
	 * 
	 * @param mJsonHotPoint
	 */
	public void AddPanoData(PanoramaData mJsonHotPoint) {
		// Must run before Render or ClearHot do any work; until it runs, layout stays null and the
		// maps stay empty.
		this.mdata = mJsonHotPoint;
		layout = panoPlayer.getHotLayout();
		// The two layers hold the two copies of each hotspot view. The right layer is shown only
		// in VR modes.
		relativeLayoutHotLeft = new RelativeLayout(layout.getContext());
		relativeLayoutHotRight = new RelativeLayout(layout.getContext());
		//linearLayout
		linearLayout = new LinearLayout(layout.getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// This container is the single view that ClearHot later removes from the hot layout.
		layout.addView(linearLayout,params);

		// Width 0 with weight 1 on both layers splits the container in half; for example, a 1080
		// px container gives two 540 px layers.
		LinearLayout.LayoutParams   paramsL = new LinearLayout.LayoutParams(0,LinearLayout
				.LayoutParams.MATCH_PARENT);
		paramsL.weight = 1;

		linearLayout.addView(relativeLayoutHotLeft,paramsL);

		LinearLayout.LayoutParams   paramsR = new LinearLayout.LayoutParams(0,LinearLayout
				.LayoutParams.MATCH_PARENT);
		paramsR.weight = 1;

		linearLayout.addView(relativeLayoutHotRight,paramsR);

		// Visible hotspots are added in a first pass and hidden ones in a second, so hidden views
		// come later in each layer's child order. Hotspots whose name is the literal string null
		// are skipped in both passes.
		for (int i = 0; i < mdata.hotspotList.size(); i++) {
			if (!mdata.hotspotList.get(i).name.equals("null")
				&& !mdata.hotspotList.get(i).hidden) {
				AddHotspots(mdata.hotspotList.get(i));
			}
		}
		for (int i = 0; i < mdata.hotspotList.size(); i++) {
			if (!mdata.hotspotList.get(i).name.equals("null")
					&& mdata.hotspotList.get(i).hidden) {
				AddHotspots(mdata.hotspotList.get(i));
			}
		}
	}

	/**
	 * Builds two independent views for the hotspot, one per layer, and maps both to the same
	 * PointF of (ath, atv). Each view reports play, stop, pause, resume and release back to this
	 * manager.
	 */
	private void AddHotspots(Hotspot mhotspot) {
		AbsHotspotView viewL = hotpotViewMake(mhotspot);
		PointF pointF = new PointF(mhotspot.ath, mhotspot.atv);
		relativeLayoutHotLeft.addView(viewL);
		viewL.setPlayerPlayListener(this);
		hotspotViewsL.put(viewL, pointF);
		AbsHotspotView viewR = hotpotViewMake(mhotspot);
		relativeLayoutHotRight.addView(viewR);
		viewR.setPlayerPlayListener(this);
		hotspotViewsR.put(viewR, pointF);
	}

	/**
	 * Matches the style string exactly and case-sensitively; any other value gets the default
	 * style view.
	 */
	private AbsHotspotView hotpotViewMake(Hotspot mhotspot) {
		if (mhotspot.style.equals("graphic")) {
			return new HotpotGraphicStyleView(panoPlayer, mhotspot, basepath);
		} else if (mhotspot.style.equals("linkpoint")) {
			return new HotpotLinkPointStyleView(panoPlayer, mhotspot, basepath);
		} else if (mhotspot.style.equals("imgtext")) {
			return new HotpotImageTextStyleView(panoPlayer, mhotspot, basepath);
		} else {
			return new HotpotDefaultStyleView(panoPlayer, mhotspot, basepath);
		}
	}

	/**
	 * Both runnables are created once and reused on every frame; the null check covers frames
	 * rendered before AddPanoData has built the layers.
	 */
	Runnable hideHotRightRunnable = new Runnable() {
		@Override
		public void run() {
			if (relativeLayoutHotRight != null ) {
                relativeLayoutHotRight.setVisibility(View.GONE);
			}
		}
	};

	Runnable showHotRightRunnable = new Runnable() {
		@Override
		public void run() {
			if (relativeLayoutHotRight != null ) {
			    relativeLayoutHotRight.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Returns at once when no views exist. A change in player width or mode first recomputes text
	 * widths. VR_HORIZONTAL and VR_VERTICAL take the VR branch; every other mode takes the flat
	 * branch.
	 */
	public synchronized void Render(PanoViewMode periousMode) {
		if (hotspotViewsL == null || hotspotViewsL.size() == 0) {
			return;
		}
		if (oldWidth != panoPlayer.getWidth()){
            oldWidth = panoPlayer.getWidth();
            setTextWidthWithMode();
        }
		if (oldMode != periousMode) {
			oldMode = periousMode;
			setTextWidthWithMode();
		}
		if (periousMode == PanoViewMode.VR_HORIZONTAL || periousMode == PanoViewMode.VR_VERTICAL) {
		    handler.post(showHotRightRunnable);
			if (periousMode == PanoViewMode.VR_HORIZONTAL || periousMode == PanoViewMode.VR_VERTICAL) {
				for (AbsHotspotView view : hotspotViewsL.keySet())
					view.RenderVR();
			}

			for (AbsHotspotView view : hotspotViewsR.keySet())
				view.RenderVR();
		} else {
			// Flat modes draw only the left copies; the right copies are hidden and not rendered.
			handler.post(hideHotRightRunnable);

			for (AbsHotspotView view : hotspotViewsL.keySet()) {
					view.Render();
			}
		}

	}

	/**
	 * Resets renderCount to 0 on every view in either layer whose hotspot name equals name; other
	 * views are left unchanged.
	 */
	public void setZeroNumber(String name) {
		for (AbsHotspotView viewL : hotspotViewsL.keySet()) {
			if (name.equals(viewL.hotspot.name)) {
				viewL.renderCount = 0;
			}
		}
		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			if (name.equals(viewR.hotspot.name)) {
				viewR.renderCount = 0;
			}
		}
	}

	/**
	 * Sets changSW for every view. Text hotspots are clamped against the player width, taken from
	 * getCurrentPanoViewMode rather than Render's argument. Example with width 1000: in
	 * VR_HORIZONTAL, sw 700 gives 500 and sw 300 gives 150; in any other mode, sw 1200 gives 1000
	 * and sw 700 stays 700. Non-text hotspots keep changSW equal to sw.
	 */
	public void setTextWidthWithMode() {
		for (AbsHotspotView viewL : hotspotViewsL.keySet()) {
			if (viewL.hotspot.eventtype.equals("text")) {
				if (viewL.sw > panoPlayer.getWidth()
						&& panoPlayer.getCurrentPanoViewMode() != PanoViewMode.VR_HORIZONTAL) {
					viewL.changSW = panoPlayer.getWidth();
				} else if ((viewL.sw > panoPlayer.getWidth() / 2)
						&& panoPlayer.getCurrentPanoViewMode() == PanoViewMode.VR_HORIZONTAL) {
					viewL.changSW = panoPlayer.getWidth() / 2;
				} else  {
					if (panoPlayer.getCurrentPanoViewMode() == PanoViewMode.VR_HORIZONTAL ){
                      viewL.changSW = viewL.sw / 2;
                    }else{
						viewL.changSW = viewL.sw;
					}
				}
			} else
			{
				viewL.changSW = viewL.sw;
			}
		}

		// Applies the same rules to the right-layer copies, so both copies of a hotspot end with
		// the same changSW.
		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			if (viewR.hotspot.eventtype.equals("text")) {
				if (viewR.sw > panoPlayer.getWidth()
						&& panoPlayer.getCurrentPanoViewMode() != PanoViewMode.VR_HORIZONTAL) {
					viewR.changSW = panoPlayer.getWidth();
				} else if ((viewR.sw > panoPlayer.getWidth() / 2)
						&& panoPlayer.getCurrentPanoViewMode() == PanoViewMode.VR_HORIZONTAL) {
					viewR.changSW = panoPlayer.getWidth() / 2;
				} else  {
					if (panoPlayer.getCurrentPanoViewMode() == PanoViewMode.VR_HORIZONTAL ) {
						viewR.changSW = viewR.sw / 2;
					}else{
						viewR.changSW = viewR.sw;
					}
				}
			} else
			{
				viewR.changSW = viewR.sw;
			}
		}
	}

    /**
     * ConcurrentHashMap iterators are weakly consistent, which lets ClearHot remove entries while
     * iterating keySet without a ConcurrentModificationException.
     */
    ConcurrentHashMap<AbsHotspotView, PointF> hotspotViewsL ;

    ConcurrentHashMap<AbsHotspotView, PointF> hotspotViewsR ;

	PanoramaData mdata;
	
	/**
	 * Does nothing if AddPanoData never ran. Otherwise, for right views and then left views, it
	 * releases the hotspot's music player found through the factory id, releases the view and
	 * drops it from its map.
	 */
	public void ClearHot() {

        if (hotspotViewsL == null ) {
            return;
        }
        if (layout == null) {
            return;
        }
        if (hotspotViewsR != null && hotspotViewsR.size() != 0) {
            for (AbsHotspotView vr : hotspotViewsR.keySet()) {
                AbsMusicPlayer audioId = getMusicPlayerById(getMusicPlayerFactory().getHotMusicPlayerId(vr.hotspot));
                if (audioId != null) {
                    audioId.release();
                }
                vr.release();
                hotspotViewsR.remove(vr);
            }
        }
        for (AbsHotspotView vl : hotspotViewsL.keySet()) {
            AbsMusicPlayer audioId = getMusicPlayerById(getMusicPlayerFactory().getHotMusicPlayerId(vl.hotspot));
            if (audioId != null) {
                audioId.release();
            }
            vl.release();
            hotspotViewsL.remove(vl);
        }
        // Removes the container built in AddPanoData and forgets the scene, so a later AddPanoData
        // starts from an empty hot layout.
        layout.removeView(linearLayout);
        mdata = null;
	}

	/**
	 * Pauses each hotspot player, looked up by hotspot name, and marks every view Paused.
	 * Background music then restarts if the player's switch is on.
	 */
	public void pauseHotMusic() {
        Log.e("pauseHotMusic","onPause: pauseHotMusic");
		for (AbsHotspotView viewL : hotspotViewsL.keySet()) {
			AbsMusicPlayer audioId = getMusicPlayerById(viewL.hotspot.name);
			if (audioId != null) {
				audioId.pauseBackgroundMusic();
			}
			viewL.onStateChange(UIState.Pause);
		}

		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			AbsMusicPlayer audioId = getMusicPlayerById(viewR.hotspot.name);
			if (audioId != null) {
				audioId.pauseBackgroundMusic();
			}
			viewR.onStateChange(UIState.Pause);
		}

		if (panoPlayer.backgroundmusicSwitch) {
			panoPlayer.startBackgroundMusic();
		}
	}

	/**
	 * Only the left loop resumes audio. Both copies share one hotspot, so each player is resumed
	 * once, while the right copies get only the UI state.
	 */
	public void resumeHotMusic() {
		for (AbsHotspotView viewL : hotspotViewsL.keySet()) {
			AbsMusicPlayer audioId = getMusicPlayerById(getMusicPlayerFactory().getHotMusicPlayerId(viewL.hotspot));
			if (audioId != null) {
				audioId.resumeBackgroundMusic();
			}
			viewL.onStateChange(UIState.Resume);
		}

		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			viewR.onStateChange(UIState.Resume);
		}
	}

	/**
	 * Thin delegate to the player's MusicManager; it returns whatever that manager holds for the
	 * id.
	 */
	public AbsMusicPlayer getMusicPlayerById(String hotid){
		return getMusicmanager().getMusicPlayerById(hotid);
	}

	/**
	 * The left view whose factory id equals the tapped hotspot's name starts its player and enters
	 * Start. All other left and right views enter Stop and have their players stopped. Right
	 * copies with the same name enter Start for the UI only. Finally all background music is
	 * paused.
	 */
	@Override
	public void onPlay(AbsHotspotView view) {
		for (AbsHotspotView viewL : hotspotViewsL.keySet()) {
			String currId = getMusicPlayerFactory().getHotMusicPlayerId(viewL.hotspot);
			AbsMusicPlayer audioId = getMusicPlayerById(currId);
			if (view.hotspot.name.equals(currId)) {
				audioId.startBackgroundMusic();
				viewL.onStateChange(UIState.Start);
			} else {
				viewL.onStateChange(UIState.Stop);
				if (audioId != null) {
					audioId.stopBackgroundMusic();
				}
			}
		}

		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			AbsMusicPlayer audioId = getMusicPlayerById(viewR.hotspot.name);
			if (view.hotspot.name.equals(viewR.hotspot.name)) {
				viewR.onStateChange(UIState.Start);
			} else {
				viewR.onStateChange(UIState.Stop);
				if (audioId != null) {
					audioId.stopBackgroundMusic();
				}
			}
		}
		// Pause all background music.
		panoPlayer.pauseAllBackgroundMusic();
	}

	/**
	 * Stops the player for the view's hotspot and marks the view Stop. When the background music
	 * switch is on, it calls startBackgroundMusic and then startCurBackgroundMusic.
	 */
	@Override
	public void onStop(AbsHotspotView view) {
    	String currId = getMusicPlayerFactory().getHotMusicPlayerId(view.hotspot);
        AbsMusicPlayer player = getMusicPlayerById(currId);
        if (player != null) {
            player.stopBackgroundMusic();
        }
		view.onStateChange(UIState.Stop);
		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			if (currId.equals(viewR.hotspot.name)) {
				view.onStateChange(UIState.Stop);
				if (player != null) {
					player.stopBackgroundMusic();
				}
				break;
			}
		}

		if (panoPlayer.backgroundmusicSwitch) {
			panoPlayer.startBackgroundMusic();
			panoPlayer.startCurBackgroundMusic();
		}
	}

	/**
	 * Pauses audio through the matching left views only, so each player is paused once. Matching
	 * right copies get the Pause state only. Background music then restarts if its switch is on.
	 */
	@Override
	public void onPause(AbsHotspotView view) {
		for (AbsHotspotView viewL : hotspotViewsL.keySet()) {
			String currId = getMusicPlayerFactory().getHotMusicPlayerId(viewL.hotspot);
			AbsMusicPlayer audioId = getMusicPlayerById(currId);
			if (view.hotspot.name.equals(currId)) {
				viewL.onStateChange(UIState.Pause);
				if (audioId != null) {
					audioId.pauseBackgroundMusic();
				}
			}
		}

		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			if (view.hotspot.name.equals(viewR.hotspot.name)) {
				viewR.onStateChange(UIState.Pause);
			}
		}

		if (panoPlayer.backgroundmusicSwitch) {
			panoPlayer.startBackgroundMusic();
			panoPlayer.startCurBackgroundMusic();
		}
	}

	/**
	 * Marks the view Resume and resumes the player found under its hotspot name. Background music
	 * is not touched here.
	 */
	@Override
	public void onResume(AbsHotspotView view) {
		view.onStateChange(UIState.Resume);
		String currId = getMusicPlayerFactory().getHotMusicPlayerId(view.hotspot);
		AbsMusicPlayer audioId = getMusicPlayerById(view.hotspot.name);
		if (audioId != null) {
			audioId.resumeBackgroundMusic();
		}

		for (AbsHotspotView viewR : hotspotViewsR.keySet()) {
			if (currId.equals(viewR.hotspot.name)) {
				view.onStateChange(UIState.Resume);
				break;
			}
		}
	}

	/**
	 * Releases only the view's resources. The view stays in its map until ClearHot runs.
	 */
	@Override
	public void onRelease(AbsHotspotView view) {
		view.release();
	}

}
