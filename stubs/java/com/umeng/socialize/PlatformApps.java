package com.umeng.socialize;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the share and sign-in stand-ins (umeng's UMShareAPI, its Facebook copy and Twitter Kit,
 * none served): the platforms' apps on the phone, which the real SDKs hand a share or a sign-in
 * to. An app counts as installed when the phone's PackageManager has its package; the account it
 * is signed in to is filled by the phone's owner (a test or the start) through signIn; each share
 * an app received is kept, in order, in getShares.
 */
public class PlatformApps {

    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static final List<Share> shares = new ArrayList<>();

    /**
     * The platform's app is signed in to this account: the fields its sign-in hands over (umeng's
     * keys, e.g. uid, name, gender, iconurl, accessToken for Weibo; id and userName for Twitter;
     * id, name, email and picture for Facebook).
     */
    public static synchronized void signIn(SHARE_MEDIA platform, Map<String, String> account) {
        accounts.put(platform, new HashMap<>(account));
    }

    public static synchronized List<Share> getShares() {
        return new ArrayList<>(shares);
    }

    /**
     * Signs every app out and forgets what they received.
     */
    public static synchronized void clear() {
        accounts.clear();
        shares.clear();
    }

    static String packageName(SHARE_MEDIA platform) {
        switch (platform) {
            case SINA:
                return "com.sina.weibo";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case FACEBOOK:
                return "com.facebook.katana";
            case TWITTER:
                return "com.twitter.android";
            default:
                return null;
        }
    }

    public static boolean isInstalled(Context context, SHARE_MEDIA platform) {
        String packageName = packageName(platform);
        if (packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The account the platform's app hands over, or null when the app is missing or signed out.
     */
    public static synchronized Map<String, String> account(Context context, SHARE_MEDIA platform) {
        Map<String, String> account = accounts.get(platform);
        if (account == null || !isInstalled(context, platform)) {
            return null;
        }
        return new HashMap<>(account);
    }

    public static synchronized void deliver(Share share) {
        shares.add(share);
    }

    /**
     * One share as the platform's app received it. image is what the app gave: a bitmap, a url,
     * a file or a content Uri.
     */
    public static class Share {
        public final SHARE_MEDIA platform;
        public final String title;
        public final String text;
        public final String url;
        public final Object image;

        public Share(SHARE_MEDIA platform, String title, String text, String url, Object image) {
            this.platform = platform;
            this.title = title;
            this.text = text;
            this.url = url;
            this.image = image;
        }
    }
}
