package com.umeng.socialize.bean;

/**
 * Stand-in for umeng's share platforms. The app indexes them by ordinal (4 Sina, 5 QZone, 6 QQ,
 * 8 WeChat, 9 WeChat moments, 13 Facebook, 15 Twitter); the platforms the app never names are
 * held by numbered places.
 */
public enum SHARE_MEDIA {
    PLATFORM_0, PLATFORM_1, PLATFORM_2, PLATFORM_3, SINA, QZONE, QQ, PLATFORM_7, WEIXIN, WEIXIN_CIRCLE,
    PLATFORM_10, PLATFORM_11, PLATFORM_12, FACEBOOK, PLATFORM_14, TWITTER
}
