/*
 * Runs the VR gaze countdown for hotspots. Views register objects in pairs, one per eye. render,
 * called with the current view mode, checks whether the screen point at a quarter of the width and
 * half the height falls within 0.1 of the left object's yaw and pitch. While it does, elapsed
 * milliseconds accumulate in process and are copied to the partner, and at 3000 the left object's
 * click fires. Outside VR modes every object is reset.
 */
package com.lanlevan.android_panoplayer.hotspotutil.event;

import android.graphics.PointF;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.player.panoplayer.enitity.PanoViewMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理vr模式，热点倒计时
 */
public class VrEventObjectManager {
   /**
    * Gaze time, in milliseconds, needed before a click fires.
    */
   public final int TIIMER_COUNT = 3000;
    public List<VrEventObject> vrEventObjectlist = new ArrayList<>();

    PanoPlayerImpl mpanoplayer;

    public VrEventObjectManager(PanoPlayerImpl mpanoplayer) {
        this.mpanoplayer = mpanoplayer;
    }

    public void addVrEvent(VrEventObject vrEventObject) {
        vrEventObjectlist.add(vrEventObject);
    }

    public void removeVrEventListener(VrEventObject vrEventObject) {
        for (int i = 0; i < vrEventObjectlist.size(); i++) {
            VrEventObject vreobj = vrEventObjectlist.get(i);
            if (vreobj == vrEventObject) {
                vrEventObjectlist.remove(vrEventObjectlist.get(i));
                break;
            }
        }
    }

    public void clear() {
        if (vrEventObjectlist == null) {
            return;
        }

        if (vrEventObjectlist.size() != 0) {
            vrEventObjectlist.removeAll(vrEventObjectlist);
        }
    }

    //判断触点是否经过热点的大概位置
    private boolean check(float x2,float y2,PanoViewMode mode,int x,int y){
        // Only VR modes can match. The point is converted to degrees through the left-eye mapping,
        // and both axes must lie within 0.1 of the stored angles.
        if (mode==PanoViewMode.VR_HORIZONTAL||mode==PanoViewMode.VR_VERTICAL){
            PointF point = mpanoplayer.calDegByWinPointLeft(x, y);
            float x1 = point.x;
            float y1 = point.y;
            if (Math.abs(x1-x2)<0.1f&&Math.abs(y1-y2)<0.1f)
                return true;
        }
        return false;
    }

    public synchronized void render( PanoViewMode viewmode_tmp) {
        if (PanoViewMode.VR_HORIZONTAL == viewmode_tmp || PanoViewMode.VR_VERTICAL == viewmode_tmp) {
            // Objects are read as consecutive pairs starting at even indices; an unpaired last
            // object ends the frame without being processed.
            for (int i = 0; i < vrEventObjectlist.size(); i+=2) {
                if (i+1>=vrEventObjectlist.size()) {
                    return;
                }
                VrEventObject vrUI = vrEventObjectlist.get(i);
                VrEventObject vrUI2 = vrEventObjectlist.get(i+1);
                if (vrUI != null) {
                    int y=0;
                    // Example: a height of 1080 with a yoffset of 40 gives y = 540 - 40 = 500; a
                    // zero offset gives 540.
                    if (vrUI.hsvView.yoffset!=0){
                        y=(int) (mpanoplayer.getHeight()/2-vrUI.hsvView.yoffset);
                    } else{
                        y=mpanoplayer.getHeight()/2;
                    }
                    int x=mpanoplayer.getWidth()/4;
                    if (check(vrUI.yaw,vrUI.pitch,viewmode_tmp,x,y)){

                        // The first matching frame starts the clock. After that, currenttime is
                        // refreshed at the end of every frame, so each frame adds only the time
                        // since the previous one.
                        if (vrUI.currenttime == 0) {
                            vrUI.currenttime = System.currentTimeMillis();
                        }
                        vrUI.process += System.currentTimeMillis() - vrUI.currenttime;
                        vrUI2.process=vrUI.process;
                        // Hidden hotspots, and visible ones flagged checkrange, have their
                        // progress zeroed every frame, so they never reach the click.
                        if (vrUI.hsvView.getHotspot().copyhidden){
                            vrUI.process=0;
                            vrUI2.process=0;
                        }
                        if (vrUI.hsvView.getHotspot().copyhidden==false&&vrUI.hsvView.getHotspot().checkrange){
                            vrUI.process=0;
                            vrUI2.process=0;
                        }

                        // Example: 60 frames of 50 ms reach 3000. Progress then resets and render
                        // returns, skipping the remaining pairs and the timestamp update for this
                        // frame.
                        if (vrUI.process >= TIIMER_COUNT) {
                            vrUI.process = 0.0f;
                            vrUI2.process=0.0f;
                            vrUI.vrEventTimerCompleteHandler();
                            return;
                        }

                        vrUI.vrEventTimerCallHandler();
                        vrUI2.vrEventTimerCallHandler();

                    } else {
                        vrUI.vrEventTimerCancelHandler();
                        vrUI2.vrEventTimerCancelHandler();
                    }

                    vrUI.currenttime = System.currentTimeMillis();
                    vrUI2.currenttime=vrUI.currenttime;

                }
            }
        } else {
            for (int i = 0; i < vrEventObjectlist.size(); i++) {
                VrEventObject vrUI = vrEventObjectlist.get(i);
                 vrUI.vrEventTimerCancelHandler();
            }

        }

    }
}
