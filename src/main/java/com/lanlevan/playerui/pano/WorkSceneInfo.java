/*
 * Holds one scene's name, thumbnail URL, title and video flag, all fixed at construction, plus a
 * checked flag. The adapter sets and reads that flag through the Checkable methods to mark the
 * selected card.
 */
package com.lanlevan.playerui.pano;

import android.widget.Checkable;

public class WorkSceneInfo implements Checkable {
    private String name;
    private String thumbUrl;
    private String title;
    /**
     * The only mutable field: false after construction, and changed only by setChecked and toggle.
     */
    private boolean checked;
    private boolean videoScene;

    public WorkSceneInfo(String name, String thumbUrl, String title, boolean videoScene) {
        this.name = name;
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.videoScene = videoScene;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVideoScene() {
        return videoScene;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        checked = !checked;
    }
}
