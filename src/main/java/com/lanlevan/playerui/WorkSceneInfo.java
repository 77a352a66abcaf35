/*
 * Scene entry for the pano list. Name, thumbnail URL, title and video flag are fixed at
 * construction. The Checkable state starts false and is changed by AdapterPanoItem to mark the
 * selected scene.
 */
package com.lanlevan.playerui;

import android.widget.Checkable;

public class WorkSceneInfo implements Checkable{

    /**
     * AdapterPanoItem.checkedByNameAndUpdateView matches this case-insensitively, while title is
     * what the list shows.
     */
    private String name;
    private String thumbUrl;
    private String title;
    private boolean videoScene;
    private boolean checked;

    public WorkSceneInfo(String name, String thumbUrl, String title,boolean videoScene) {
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
