/*
 * Implements the update flow on the Bugly Beta SDK, registering itself in init as the SDK's
 * download, upgrade and upgrade-state listener. Checks go to Beta.checkUpgrade. When the SDK
 * reports success through onUpgrade, the current UpgradeInfo is mapped to an AppNetInfo, written
 * as XML with Simple XML and cached through AppUpdateInfo. Later automatic checks can reuse that
 * cache. installApp installs an already-downloaded file whose MD5 matches and otherwise starts a
 * download; the SDK's download callbacks are turned into notify calls.
 */
package com.lanlevan.module.app.update;

import com.lanlevan.f4plus.upgrade.AppNetInfo;
import com.lanlevan.module.R;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MD5Util;
import com.lanlevan.module.libs.MediaUtils;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BuglyUpdate extends AbsAppUpdate implements UpgradeStateListener, UpgradeListener, DownloadListener {

    private static final String TAG = "BuglyUpdate";

    /**
     * Sets the SDK's restart and Wi-Fi auto-download flags and registers this object for
     * callbacks. upgradeListener and upgradeStateListener are static fields on Beta, so a later
     * assignment replaces this instance.
     */
    @Override
    protected void init() {

        // 设置是否提示用户重启
        Beta.canNotifyUserRestart = true;
        // 设置 Wifi网络下 自动下载
        Beta.autoDownloadOnWifi = true;

        Beta.registerDownloadListener(this);//设置下载监听

        Beta.upgradeListener = this;
        Beta.upgradeStateListener = this;
    }



    /**
     * Builds a multi-line dump of every UpgradeInfo field, or a no-info message for null, and logs
     * it itself; onUpgrade logs the returned text again.
     */
    public static String loadUpgradeInfo(UpgradeInfo info) {
        StringBuilder sb = new StringBuilder();
        if (info == null) {
            sb.append("无升级信息");
        } else {
            sb.append("id: ").append(info.id).append("\n");
            sb.append("标题: ").append(info.title).append("\n");
            sb.append("升级说明: ").append(info.newFeature).append("\n");
            sb.append("versionCode: ").append(info.versionCode).append("\n");
            sb.append("versionName: ").append(info.versionName).append("\n");
            sb.append("发布时间: ").append(info.publishTime).append("\n");
            sb.append("安装包Md5: ").append(info.apkMd5).append("\n");
            sb.append("安装包下载地址: ").append(info.apkUrl).append("\n");
            sb.append("安装包大小: ").append(info.fileSize).append("\n");
            sb.append("弹窗间隔（ms）: ").append(info.popInterval).append("\n");
            sb.append("弹窗次数: ").append(info.popTimes).append("\n");
            sb.append("发布类型（0:测试 1:正式）: ").append(info.publishType).append("\n");
            sb.append("弹窗类型（1:建议 2:强制 3:手工）: ").append(info.upgradeType).append("\n");
            sb.append("图片地址：").append(info.imageUrl);
        }
        LogUtil.i(TAG, sb.toString());
        return sb.toString();
    }


    @Override
    public void checkUpgrade() {
        /** 检查更新 */
        Beta.checkUpgrade();
    }

    @Override
    public AppNetInfo getUpgradeInfo() {
        // Reads the SDK's current UpgradeInfo on each call; when it is null, null is returned and
        // the inherited appNetInfo field keeps its previous value.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();

        StringBuilder resultSb = new StringBuilder();
        if (upgradeInfo == null) {
            resultSb.append("无升级信息");
            return null;
        } else {
            // Replaces the inherited appNetInfo field with a new object on every non-null call.
            appNetInfo = new AppNetInfo();
            appNetInfo.setNetVersion(upgradeInfo.versionName);
            appNetInfo.setDownloadUrl(upgradeInfo.apkUrl);
            appNetInfo.setMd5(upgradeInfo.apkMd5);
            // Bugly upgradeType 2 is the forced type, per the labels in loadUpgradeInfo, and is
            // stored as mustUpdate 1; types 1 and 3 become 0.
            appNetInfo.setMustUpdate((upgradeInfo.upgradeType == 2) ? 1 : 0);
            appNetInfo.setUpDateInfo(upgradeInfo.newFeature);
            // The same newFeature text fills both the default and the English update description.
            appNetInfo.setUpdateInfo_en(upgradeInfo.newFeature);
        }
        return appNetInfo;
    }

    /**
     * @param isManual  用户手动点击检查，非用户点击操作请传false
     * @param isSilence 是否静默下载，非静默下载会弹出下载提示框
     */
    @Override
    public void checkUpgrade(boolean isManual, boolean isSilence) {
        LogUtil.i(TAG, "chechAppNetInfo isCheck :" + isManual);

        // Manual checks, and any check with nothing cached yet, always go to the SDK; otherwise
        // needCheckUpdate decides between an SDK check and answering from the cache.
        AppNetInfo appNetInfoInPreferences = AppUpdateInfo.getAppNetInfoInPreferences();
        if (isManual || appNetInfoInPreferences == null) {//手动检测或者app更新信息不存在,则直接进行app更新检查
            Beta.checkUpgrade(isManual, isSilence);
        } else {
            if (needCheckUpdate()) {//是否需要检查app更新
                Beta.checkUpgrade(isManual, isSilence);
            } else {

                // This only asks whether the SDK holds any UpgradeInfo in memory, while the info
                // passed on is the cached copy from preferences.
                boolean hasNewVersion = hasNewVersion();
                notifyHasNewVersion(hasNewVersion, appNetInfoInPreferences, isManual);
                LogUtil.i(TAG, "每隔3h检测一次,本次不需要检测app版本...");
            }
        }
    }

    @Override
    public boolean hasNewVersion() {
        // Any non-null UpgradeInfo counts as a new version; no version numbers are compared here.
        UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        return upgradeInfo != null;
    }


    /**
     * 更新app 文件
     */
    @Override
    public void installApp(AppNetInfo appNetInfo, boolean isSilence) {
        if (appNetInfo == null) {
            LogUtil.e(TAG, new Exception("appNetInfo is null..."));
            return;
        }

        // When canDownload refuses, notifyCanDownload receives the info and no download starts.
        boolean canDownLoadApp = canDownload(appNetInfo);
        if (canDownLoadApp) {
            String strUrl = appNetInfo.getDownloadUrl();

            File appFile = getAppFile(strUrl);
            // A file already at getAppFile's location is installed directly only if its MD5 string
            // equals the expected one exactly; this comparison is case-sensitive.
            if (appFile != null && appFile.exists() && appFile.isFile()) {
                String md5 = MD5Util.getMD5(appFile.getAbsolutePath());
                if (md5.equals(appNetInfo.getMd5())) {
                    MediaUtils.installApp(appFile, getContext());
                    return;
                }
            }
            // A missing file, a path that is not a file, or an MD5 mismatch all lead to a fresh
            // download.
            startDownLoadApp(strUrl, isSilence);
        } else {
            notifyCanDownload(appNetInfo);
        }
    }


    // ===  UpgradeStateListener 方法  =======
    @Override
    public void onUpgradeFailed(boolean b) {
        LogUtil.i(TAG, "onUpgradeFailed");
        // Reports error code -100 with the generic failure text, passing the SDK's boolean through
        // unchanged.
        notifyHasNewAppError(-100, getString(R.string.public_app_file_update_failed),b);
    }

    @Override
    public void onUpgradeSuccess(boolean b) {
        LogUtil.i(TAG, "onUpgradeSuccess");
    }

    @Override
    public void onUpgradeNoVersion(boolean b) {
        LogUtil.i(TAG, "onUpgradeNoVersion");
        // getUpgradeInfo returns null when Beta holds no UpgradeInfo, and that null is passed on
        // as-is.
        notifyHasNewVersion(false, getUpgradeInfo(), b);
    }

    @Override
    public void onUpgrading(boolean b) {
        LogUtil.i(TAG, "onUpgrading");
    }

    @Override
    public void onDownloadCompleted(boolean b) {
        LogUtil.i(TAG, "onDownloadCompleted");
    }
    // ===  end  =========

    // === @UpgradeListener 方法 ===========
    /**
     * 获取到升级信息后回调，成功时缓存版本信息
     */
    @Override
    public void onUpgrade(int ret, UpgradeInfo upgradeInfo, boolean b, boolean b1) {
        LogUtil.i(TAG, "onUpgrade:" + "\n" + BuglyUpdate.loadUpgradeInfo(upgradeInfo));
        // ret 0 is taken as success; any other value is reported with code 0 and the generic
        // failure text.
        if (ret == 0) {

            // Maps from Beta.getUpgradeInfo() rather than from the upgradeInfo parameter.
            AppNetInfo appNetInfo = getUpgradeInfo();
            Serializer serializer = new Persister();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                serializer.write(appNetInfo, bos);
                // ByteArrayOutputStream.toString decodes with the platform default charset;
                // AppUpdateInfo later parses this same string back.
                String strAppInfo = bos.toString();
                bos.close();
                AppUpdateInfo.setAppNetInfoToPreferences(strAppInfo);

                // A new version is reported whenever caching succeeds; getUpgradeInfo builds a
                // fresh AppNetInfo again for this call.
                notifyHasNewVersion(true, getUpgradeInfo(), b);
                LogUtil.i(TAG, "保存版本信息:\n" + strAppInfo);
            } catch (Exception e) {
                // Any failure while writing or caching skips the notification, so listeners hear
                // nothing on this path.
                LogUtil.e(TAG, "保存版本信息出错:\n" + e.getMessage());
            }
        } else {
            notifyHasNewAppError(0, getString(R.string.public_app_file_update_failed),b);
        }
    }
    // ===  end  =========


    // === @DownloadListener 方法 ===========
    @Override
    public void onReceive(DownloadTask downloadTask) {
        LogUtil.i(TAG, "onReceive:");
        // Sets the inherited flag on every progress callback; no method in this class resets it.
        isDownloadingApp = true;
    }

    @Override
    public void onCompleted(DownloadTask downloadTask) {
        LogUtil.i(TAG, "onCompleted:");
        // The file the SDK saved is handed to the success notification.
        notifyDownloadSuccess(downloadTask.getSaveFile());
    }

    @Override
    public void onFailed(DownloadTask downloadTask, int i, String s) {
        LogUtil.i(TAG, "onFailed:");
        // The SDK's numeric error code is dropped: code 0 is reported with the SDK's message and
        // true as the last argument.
        notifyDownloadError(0, s, true);
    }


}
