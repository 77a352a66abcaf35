/*
 * Popup event handler whose parse and state hooks are both empty, so binding only stores the
 * player, hotspot and view.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event.Impl;

import com.lanlevan.android_panoplayer.hotspotutil.event.AbsEventType;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;

/**
 * 页面弹出事件类
 *
 */
public class PopupEventTargImpl extends AbsEventType {

    @Override
    public void parseEventTargJson(String targ) {

    }

    @Override
    public void eventTargChange(AbsHotspotView.UIState state) {

    }

}
