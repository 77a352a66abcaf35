package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * Stand-in for umeng's image share media (see com.umeng.socialize.UMShareAPI): holds the image
 * (a bitmap, a url or a file) and its thumbnail, which the platform's app receives.
 */
public class UMImage {

    private final Object image;
    private UMImage thumb;

    public UMImage(Context context, Bitmap bitmap) {
        this.image = bitmap;
    }

    public UMImage(Context context, String url) {
        this.image = url;
    }

    public UMImage(Context context, File file) {
        this.image = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /**
     * The image as it was given: a Bitmap, a url String or a File.
     */
    public Object getImage() {
        return image;
    }
}
