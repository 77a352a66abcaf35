/*
 * Jumps to another panorama. parseEventTargJson reads a target from the JSON string it is given.
 * eventTargChange ignores the state: it loads that panorama with the current view mode and
 * options, then reports the opened target to the hotspot listener.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event.Impl;

import android.text.TextUtils;

import com.lanlevan.android_panoplayer.hotspotutil.event.AbsEventType;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.player.panoplayer.enitity.EaseTypes;
import com.player.panoplayer.enitity.PanoPlayerOption;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkEventTargImpl extends AbsEventType {

    //解析target 的jsonObj
    String target = null;

    @Override
    public void parseEventTargJson(String targ) {
        JSONObject jso = null;
        try {
            jso  = new JSONObject(targ);
            if( jso.has("target")){
                target = jso.getString("target");
            }
        } catch (JSONException e) {
            // On bad JSON the error is only logged and target keeps whatever value it had.
            e.printStackTrace();
        }
    }

    @Override
    public void eventTargChange(AbsHotspotView.UIState state) {
        if(!TextUtils.isEmpty(target)){
            List<PanoPlayerOption> options = mpanoplayer.getOptions();
            // The FOV animation starts before the load. An empty or null target skips every step
            // here, including the listener call.
            mpanoplayer.setAnimationFov(-40,1.f, EaseTypes.CircEaseOuts);
            viewmodel_tmp = mpanoplayer.getCurrentPanoViewMode();

            mpanoplayer.loadPano(target, viewmodel_tmp, options);

            if (mpanoplayer.getHotpotListener()!=null) {
                mpanoplayer.getHotpotListener().PanoPlayOnTapAfterHotPot(hotspot, target);
            }
        }
    }
}
