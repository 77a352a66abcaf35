/*
 * Reveals another hotspot when this one is used. parseEventTargJson hides this hotspot and reads
 * the target name from the hotspot's own eventarg JSON, ignoring its argument. eventTargChange
 * ignores the state: it notifies the player's hotspot listener with no target, then walks the
 * current panorama's hotspot list, hiding each entry named like this hotspot and showing each one
 * named target.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event.Impl;

import android.text.TextUtils;

import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.event.AbsEventType;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageTextEventTargImpl extends AbsEventType {
    //解析target 的jsonObj
    String target = null;

    @Override
    public void parseEventTargJson(String targ) {
        hotspot.copyhidden = true;
        JSONObject jso = null;
        try {
            String jsonstr = hotspot.eventarg;
            if (!TextUtils.isEmpty(jsonstr)) {
                jso = new JSONObject(jsonstr);
                if (jso.has("target")) {
                    target = jso.getString("target");
                }
            }

        } catch (JSONException e) {
            // Malformed JSON is only logged and target stays null, so the show step later matches
            // no entry.
            e.printStackTrace();
        }
    }

    @Override
    public void eventTargChange(AbsHotspotView.UIState state) {
        hotspot.copyhidden = true;
        if (mpanoplayer.getHotpotListener() != null) {
            mpanoplayer.getHotpotListener().PanoPlayOnTapAfterHotPot(hotspot, null);
        }
        List<Hotspot> hotspotList = mpanoplayer.currentPanoramaData.hotspotList;
        for (int j = 0; j < hotspotList.size(); j++) {
            // Entries whose name is the literal string "null" are skipped. Both checks run in
            // order, so if target equals this hotspot's own name, the later show wins over the
            // hide.
            if (!hotspotList.get(j).name.equals("null")) {
                if (hotspotList.get(j).name.equals(hotspot.name)) {
                    hotspotList.get(j).copyhidden = true;
                }
            }
            if (!hotspotList.get(j).name.equals("null")) {
                if (hotspotList.get(j).name.equals(target)) {
                    hotspotList.get(j).copyhidden = false;
                }
            }
        }
    }
}
