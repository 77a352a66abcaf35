/*
 * Holds the per-view gaze timer state for VR mode. The manager updates yaw, pitch, process and
 * currenttime from render, and the three handler methods post view work onto the Handler's thread:
 * drawing the progress mask, firing the hotspot click, or resetting the timer.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event;

import android.os.Handler;

import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;

public class VrEventObject {
    public float yaw = 0.0f;
    public float pitch = 0.0f;
    public AbsHotspotView hsvView;
    public float process = 0.0f;
    public long currenttime=0;
    public boolean checkrange=false;

    /**
     * Bound to the looper of the thread that constructs this object, so construction must happen
     * on a looper thread.
     */
    protected Handler handler = new Handler();

    public VrEventObject(AbsHotspotView hsvView) {
        this.hsvView = hsvView;
        this.checkrange=this.hsvView.getHotspot().checkrange;
    }

    public void vrEventTimerCallHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hsvView.SetMaskProcess((int) process);
            }
        });
    }
    public void vrEventTimerCompleteHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hsvView.clickHotView();
            }
        });
    }
    public void vrEventTimerCancelHandler() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The reset runs later on the handler's thread, not at the moment cancel is
                // called.
                currenttime = 0;
                process = 0.0f;
                hsvView.SetMaskProcess((int) process);
            }
        });

    }
   

}
