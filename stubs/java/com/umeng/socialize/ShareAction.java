package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for umeng's share request (see UMShareAPI): when the platform's app is on the phone it
 * receives the link (url, title, description, thumbnail) or the image, kept in
 * PlatformApps.getShares(), and the listener hears onStart then onResult; without the app it
 * hears onStart then onError, as umeng reports a platform that is not installed.
 */
public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                }
                if (!PlatformApps.isInstalled(activity, platform)) {
                    if (listener != null) {
                        listener.onError(platform, new Throwable(UMShareAPI.NOT_INSTALLED));
                    }
                    return;
                }
                if (web != null) {
                    UMImage thumb = web.getThumbImage();
                    PlatformApps.deliver(new PlatformApps.Share(platform, web.getTitle(), web.getDescription(),
                            web.toUrl(), thumb == null ? null : thumb.getImage()));
                } else {
                    PlatformApps.deliver(new PlatformApps.Share(platform, null, null, null,
                            image == null ? null : image.getImage()));
                }
                if (listener != null) {
                    listener.onResult(platform);
                }
            }
        });
    }
}
