/*
 * Pairs layout parameters with an image URL and a tag string.
 */
package com.player.panoplayer.enitity;

import com.player.panoplayer.view.LayoutParams;

public class LiteDecor {
    public LayoutParams layoutParams;
    public String imageUrl;
    public String tag;

}
