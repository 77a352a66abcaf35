/*
 * Shares a local image or video file through an Android ACTION_SEND intent. The system can pick
 * the target app, or the intent can be aimed at one installed app by package name. All three
 * public helpers go to shareWithResource. It checks its inputs, builds the intent with a MIME type
 * and a content URI for the file, then either starts it as is or looks up the chosen package's
 * matching activity. Failures are reported through DTShareCallback.shareFailed, while a started
 * share is only logged.
 */
package com.lanlevan.dtshare.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MediaUtils;
import com.lanlevan.module.libs.ResUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class SysShare {
    private final static String TAG = "SysShare";

    private static MediaScannerConnection mediaScannerConnection;

    /**
     * 使用系统自带分享到别的平台
     *
     * @param activity
     * @param content 只支持多媒体文件
     * @param callback
     */
    public static void shareWithOthers(Activity activity, final DTShareContent content, DTShareCallback callback) {
        // A null platform makes shareWithResource start the intent without choosing a package.
        shareWithResource(activity, null, content, callback);
    }

    /**
     * 使用系统自带分享到 facebook
     *
     * @param activity
     * @param content  只支持多媒体文件
     * @param callback
     */
    public static void shareWithFacebook(Activity activity, final DTShareContent content, DTShareCallback callback) {
        shareWithResource(activity, "com.facebook.katana", content, callback);
    }

    /**
     * 使用系统自带分享到 Youtube
     *
     * @param activity
     * @param content  只支持多媒体文件
     * @param callback
     */
    public static void shareWithYouTube(Activity activity, final DTShareContent content, DTShareCallback callback) {
        shareWithResource(activity, "com.google.android.youtube", content, callback);
    }


    /**
     * 使用系统自带分享到指定平台 平台包名为空时由系统选择
     *
     * @param activity
     * @param platform 平台包名
     * @param content 只支持多媒体文件
     * @param callback
     */
    public static void shareWithResource(Activity activity, String platform,final DTShareContent content, DTShareCallback callback) {

        // The callback may be null, and every failure path checks it before calling shareFailed.
        if (null == activity) {
            if (null != callback) {
                callback.shareFailed(DTShareCallback.Error.ERROR_OTHERS, content);
            }
            return;
        }

        // getShareImageUrl has already collapsed duplicate separators in local paths.
        String path = content.getShareImageUrl();

        if (TextUtils.isEmpty(path)) {
            if (null != callback) {
                LogUtil.e(TAG, "分享文件地址为空 !!! ");
                callback.shareFailed(DTShareCallback.Error.ERROR_OTHERS, content);
            }
            return;
        }

        File file = new File(path);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // The MIME type is chosen from the file name, while the content URI below is chosen by
        // MediaUtils.isImage on the absolute path.
        if (MediaUtils.isImageByName(content.getShareImageUrl())) {
            // 标示 该 intent 分享的是图片文件
            shareIntent.setType("image/*");
        } else {
            // 分享的视频文件
            shareIntent.setType("video/*");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, content.getShareDescription());
        shareIntent.putExtra(Intent.EXTRA_TITLE, content.getShareTitle());
        // The target app reads the file through this content URI, and
        // FLAG_GRANT_READ_URI_PERMISSION lets it open the file.
        Uri uri = null;
        if (MediaUtils.isImage(file.getAbsolutePath())) {
            uri = ResUtil.getImageContentUri(activity, file);
        } else {
            uri = ResUtil.getVideoContentUri(activity, file);
        }

        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // With no platform the intent is started directly. If no app can handle it, startActivity
        // throws ActivityNotFoundException, which is not caught here.
        if (TextUtils.isEmpty(platform)) {
            activity.startActivity(shareIntent);
        } else {
            // Installation is checked first, so a missing app is reported as UNINSTALL before any
            // activity query.
            if (!AppInstall.isAppInstall(activity, platform)) {
                LogUtil.e(TAG, "分享失败 ,未安装此平台!!! ");
                if (null != callback) {
                    callback.shareFailed(DTShareCallback.Error.UNINSTALL, content);
                }
                return;
            }

            boolean isShare = false;
            // The query returns only activities that accept this intent, including its MIME type.
            // The first one from the target package is set as the explicit component and started.
            List<ResolveInfo> resInfos = activity.getPackageManager().
                    queryIntentActivities(shareIntent, 0);
            Iterator<ResolveInfo> iterator = resInfos.iterator();
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = iterator.next();
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                Log.d(TAG, packageName + " --- " + className);
                if (packageName.equals(platform)) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    activity.startActivity(shareIntent);
                    isShare = true;
                    break;
                }
            }

            // Reaching here means no activity of the target package accepted this intent type,
            // which is also reported as UNINSTALL.
            if (!isShare) {
                LogUtil.e(TAG, "分享失败 ,未安装此平台!!! ");
                if (null != callback) {
                    callback.shareFailed(DTShareCallback.Error.UNINSTALL, content);
                }
                return;
            }

            // This only means the activity was started; the outcome of the share inside the other
            // app is not known here.
            LogUtil.i(TAG, "分享成功 !!! ");
        }
    }

}
