/*
 * Answers whether the app behind a share platform index is installed, so callers can decide before
 * sharing. Most indexes are turned into a SHARE_MEDIA value by ordinal and passed to the UMeng
 * install check. A few indexes are instead checked by Android package name through isAppInstall,
 * which scans the installed package list. isInstall and isInstallForDetuCamera differ in how they
 * treat index 15 and SINA.
 */
package com.lanlevan.dtshare.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;

import com.lanlevan.module.libs.LogUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class AppInstall {
    private final static String TAG = "AppInstall";

    /**
     * 检测各个平台是否安装
     *
     * @param activity     不能为空
     * @param share_mediaIndex 平台索引
     * @return true 安装 false 未安装
     */
    public static boolean isInstall(@NonNull Activity activity, int share_mediaIndex) {
        // Twitter 不做安装检测
        if(share_mediaIndex == 15){
            // This check runs before the null test, so index 15 yields true even when the activity
            // is null.
            LogUtil.i(TAG,"TWITTER  不需要 判断平台安装");
            return true;
        }


        if (null == activity) {
            LogUtil.e(TAG, "isInstall() --> activity == null");
            return false;
        }

        // Indexes 13 and 100 bypass UMeng and are checked by package name, which makes
        // isAppInstall do a full scan of installed packages.
        if (share_mediaIndex == 13) {
            return isAppInstall(activity, "com.facebook.katana");
        }

        if (share_mediaIndex == 100) {
            return isAppInstall(activity, "com.google.android.youtube");
        }

        if (ShareMedia.umengShareSupport(share_mediaIndex)) {
            // The index is used as the SHARE_MEDIA ordinal, so it must fall inside
            // SHARE_MEDIA.values(); an index past the end throws ArrayIndexOutOfBoundsException.
            SHARE_MEDIA share_media = SHARE_MEDIA.values()[share_mediaIndex];

            // QZONE is checked as QQ, so a QZONE share counts as installed whenever the QQ app is.
            // SINA skips detection and returns true.
            if (SHARE_MEDIA.QZONE == share_media) {
                share_media = SHARE_MEDIA.QQ;
            }else if(SHARE_MEDIA.SINA == share_media){
                // 微博直接返回 true
                return true;
            }
            return UMShareAPI.get(activity).isInstall(activity, share_media);
        } else {
            LogUtil.e(TAG, "isInstall share_media  index : " + share_mediaIndex + "  not  support  !!!");
        }
        return false;
    }


    public static boolean isInstallForDetuCamera(@NonNull Activity activity,int share_mediaIndex){

        if (null == activity) {
            LogUtil.e(TAG, "isInstall() --> activity == null");
            return false;
        }

        if (share_mediaIndex == 13) {
            return isAppInstall(activity, "com.facebook.katana");
        }

        if (share_mediaIndex == 100) {
            return isAppInstall(activity, "com.google.android.youtube");
        }
        // Unlike isInstall, index 15 is really checked against the installed packages here, and
        // the null activity test comes first.
        if (share_mediaIndex == 15) {
            return isAppInstall(activity, "com.twitter.android");
        }

        // SINA is not short-circuited here, so it goes through the UMeng check like any other
        // supported platform.
        if (ShareMedia.umengShareSupport(share_mediaIndex)) {
            SHARE_MEDIA share_media = SHARE_MEDIA.values()[share_mediaIndex];

            if (SHARE_MEDIA.QZONE == share_media) {
                share_media = SHARE_MEDIA.QQ;
            }

            LogUtil.i(TAG,"SHARE_MEDIA :"+share_media);

            return UMShareAPI.get(activity).isInstall(activity, share_media);
        } else {
            LogUtil.e(TAG, "isInstall share_media  index : " + share_mediaIndex + "  not  support  !!!");
        }
        return false;
    }


    /**
     * 检测某个应用是否安装 例如 facebook
     *
     * @param variant     不能为空
     * @param sharePlatForm 应用包名 如果为null 返回false
     * @return
     */
    public static boolean isAppInstall(@NonNull Activity variant, String sharePlatForm) {

        if (null == variant) {
            LogUtil.e(TAG, "isInstall() --> activity == null");
            return false;
        }

        // Flags 0 asks for plain PackageInfo entries. The whole list is walked and each name is
        // logged at debug level, so the cost grows with the number of installed apps.
        List<PackageInfo> packageInfos = variant.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            LogUtil.d(TAG, packageInfos.get(i).applicationInfo.packageName);
            // The match is exact and case-sensitive. A null sharePlatForm never equals a package
            // name, so it falls through to false.
            if (packageInfos.get(i).applicationInfo.packageName.equals(sharePlatForm)) {
                return true;
            }
        }
        return false;
    }

}
