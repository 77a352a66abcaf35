/*
 * Base class for player plugins that holds a PanoPlayer, its Context, the current model, the
 * panorama data and the options. EnablePlugin, DisablePlugin, setShowImage and setWeight do
 * nothing here and are meant to be overridden by subclasses. setmodel ties the fields together: it
 * reads the player's current panorama to pick a sphere model, installs that model in the player
 * and applies the point count set earlier through setModelPointcount.
 */
package com.player.panoplayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.player.b.p;
import com.player.c.e;
import com.player.data.panoramas.PanoramaData;

import java.util.List;

public class Plugin {
    public boolean Scale3K = false;
    public Context context;
    public boolean isParserfinished;

    protected int pointSizeY = 0;

    public e model;
    protected boolean isF4closeVolume = true;
    public PanoPlayer panoplayer;
    protected int forsake_starttexturenum = 0;

    private List<OptionValue> options;

    public PanoramaData panoramaData;

    /**
     * view must not be null, because its Context is read once here.
     */
    public Plugin(PanoPlayer view) {
        super();
        this.panoplayer = view;
        this.context = view.getContext();
        isParserfinished = false;// 解析是否完成

    }

    // 非cube图像时切换为球面模型
    public void setmodel() {
        // The current panorama's image and its type must not be null; for "cube", model keeps its
        // previous value.
        if (!panoplayer.getCurrentPanoramaData().image.type.equals("cube")) {
            model = panoplayer.getCurrentPanoramaData().image.getGLSphereModel();
            panoplayer.setMode(model);
            // pointSizeY stays 0 unless setModelPointcount ran first.
            model.a(pointSizeY);
            model.d = false;
        }
        // Reset in both branches, which discards any value set through setforsake_Starttexturenum.
        forsake_starttexturenum = 0;
    }

    public void setF4closeVolume(boolean v) {
        isF4closeVolume = v;
    }


    public void setforsake_Starttexturenum(int starttexturenum) {
        forsake_starttexturenum = starttexturenum;
    }

    public void setModelPointcount(int y) {
        pointSizeY = y;
    }


    public void EnablePlugin() {

    }

    public void DisablePlugin() {

    }

    public void setScale3K(boolean Scale3K) {
        this.Scale3K = Scale3K;
    }


    public void setOptions(List<OptionValue> value) {
        this.options = value;
    }

    public List<OptionValue> getOptions() {
        return this.options;
    }

    public void SetPanoData(PanoramaData panodata) {
        this.panoramaData = panodata;
    }

    public PanoramaData getPanoData() {
        return panoramaData;
    }

    public void setShowImage(Bitmap bmp) {
    }

    public void setShowImage(p texturebyte) {
    }

    public void setWeight(String base64) {

    }


}
