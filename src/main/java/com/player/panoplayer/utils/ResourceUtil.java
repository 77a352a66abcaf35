/*
 * Looks up resource IDs at runtime by entry name and resource type within the app's own package,
 * using Resources.getIdentifier. Each method differs only in the type string passed. getIdentifier
 * returns 0 when no resource matches, so callers should check for 0 before using the ID.
 */
package com.player.panoplayer.utils;

import android.content.Context;

/**
 * 获取Apk的资源Id
 */
public class ResourceUtil {

    /**
     * name is the entry name without extension, for example "activity_main" for a layout file of
     * that name.
     */
    public static int getLayoutId(Context context, String name){
        return context
                .getResources().getIdentifier(name, "layout",
                        context.getPackageName() /* 目标APK的包名 */);
    }

    public static int getStringId(Context context, String name){
        return context
                .getResources().getIdentifier(name, "string",
                        context.getPackageName());
    }

    public static int getDrawableId(Context context, String name){
        return context
                .getResources().getIdentifier(name, "drawable",
                        context.getPackageName());
    }

    public static int getStyleId(Context context, String name){
        return context
                .getResources().getIdentifier(name, "style",
                        context.getPackageName());
    }
    /**
     * Finds IDs declared in XML, such as view IDs.
     */
    public static int getId(Context context, String name){
        return context
                .getResources().getIdentifier(name, "id",
                        context.getPackageName());
    }

    public static int getColorId(Context context, String name){
        return context
                .getResources().getIdentifier(name, "color",
                        context.getPackageName());
    }

    /**
     * Entries stored under the raw resource directory, matched by file name without extension.
     */
    public static int getRaw(Context context, String name){
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
    public static int getR(Context context, String name){
        return context.getResources().getIdentifier(name, "R", context.getPackageName());
    }

}
