/*
 * Link interaction handler that keeps the bound player data but does nothing on parse or on any
 * state change.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event.Impl;

import com.lanlevan.android_panoplayer.hotspotutil.event.AbsEventType;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;

/**
 * 链接交互事件
 *
 */
public class UrlEventTargImpl extends AbsEventType {
    @Override
    public void parseEventTargJson(String targ) {

    }

    @Override
    public void eventTargChange(AbsHotspotView.UIState state) {

    }

}
