/*
 * View subclass adding nothing beyond the base Context constructor.
 */
package com.player.panoplayer.view;

public class ImageView extends View
{

    public ImageView(Context context)
    {
        super(context);
    }
}
