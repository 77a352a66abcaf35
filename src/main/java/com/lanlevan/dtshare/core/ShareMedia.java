package com.lanlevan.dtshare.core;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Share media indexes are ordinals of umeng's SHARE_MEDIA (4 Sina, 5 QZone, 6 QQ, 8 WeChat,
 * 9 WeChat moments, 13 Facebook, 15 Twitter); others, such as 100 for YouTube, are the app's own.
 */
public class ShareMedia {

    public static boolean umengShareSupport(int index) {
        return index >= 0 && index < SHARE_MEDIA.values().length;
    }
}
