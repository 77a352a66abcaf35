/*
 * Describes one scene: its identifiers and title, the preview, view and image nodes from the
 * player library, its hotspot list and optional scene music. toString builds a summary line from
 * each part, printing null for unset nodes and music, then appends every hotspot's own dump.
 */
package com.lanlevan.android_panoplayer.data.panoramas;

import com.player.panoplayer.enitity.PanoNodeImage;
import com.player.panoplayer.enitity.PanoNodePreview;
import com.player.panoplayer.enitity.PanoNodeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Scene就是每个精灵页 <br>
 */
public class PanoramaData {

    /* UUID*/
    public String name;

    /*天际框标题*/
    public String title;

    /* 天际框左下角图标 */
    public String thumbUrl;

    /**
     * May stay null; toString prints null for it, as it does for imageViewData, image and backmp3.
     */
    public PanoNodePreview preview;

    /* 全景模型配置 */
    public PanoNodeView imageViewData;

    public PanoNodeImage image;
    /* 精灵列表 */
    public List<Hotspot> hotspotList = new ArrayList<Hotspot>();

    public BackMusic backmp3;

    @Override
    public String toString() {
        String str = "\n scene :\u3000" +
                "\n name = " +
                "\n title = " + title +
                "\n thumbUrl = " + thumbUrl +
                "\n preview = " + (preview == null ? "null" : preview.toString()) +
                "\n imageViewData = " + (imageViewData == null ? "null" : imageViewData.toString()) +
                "\n image = " + (image == null ? "null" : image.toString()) +
                "\n backgroundmusic = " + (backmp3 == null ? "null" : backmp3.toString()) +
                "\n hotsport = " + hotspotList.toString();
        // The builder starts from the summary string, and each hotspot's dump is then appended in
        // list order.
        StringBuilder builder = new StringBuilder(str);
        // With an empty list this writes the text null, and the loop below adds nothing.
        builder.append("\n hotsport = " + (hotspotList.isEmpty() ? "null" : ""));
        for (Hotspot hotspot :hotspotList){
            builder.append(hotspot.toString());
        }
        return builder.toString();
    }

}
