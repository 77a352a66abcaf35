package com.lanlevan.android_panoplayer.hotspotutil.view.Impl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.view.BitmapSwitcher;

/**
 * Hotspot whose image holds two pictures: locdata ("left|top|right|bottom") marks the first, the
 * rest of the image is the second. The first is shown while the target is stopped or paused, the
 * second while it runs. Without locdata the whole image is shown.
 */
public class HotpotGraphicStyleView extends HotpotDefaultStyleView {
    private BitmapSwitcher switcher;

    public HotpotGraphicStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot) {
        this(mpanoplayer, hotspot, null);
    }

    public HotpotGraphicStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot, String basePath) {
        super(mpanoplayer, hotspot, basePath);
    }

    @Override
    protected Bitmap shownBitmap(Bitmap loaded) {
        if (TextUtils.isEmpty(hotspot.locdata)) {
            return loaded;
        }
        switcher = new BitmapSwitcher(loaded, hotspot.locdata);
        Bitmap shown = running() ? switcher.getRightBitmap() : switcher.getLeftBitmap();
        return shown != null ? shown : loaded;
    }

    private boolean running() {
        return state == UIState.Start || state == UIState.Resume;
    }

    @Override
    public void onStateChange(UIState state) {
        super.onStateChange(state);
        if (switcher != null) {
            Bitmap shown = running() ? switcher.getRightBitmap() : switcher.getLeftBitmap();
            if (shown != null) {
                imageview.setImageBitmap(shown);
            }
        }
    }
}
