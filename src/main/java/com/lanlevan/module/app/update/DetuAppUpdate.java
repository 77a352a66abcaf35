/*
 * Implements the update flow against the app's own server through NetApp. A check fetches an XML
 * version document and parses it with Simple XML into the inherited appNetInfo. It caches the raw
 * text through AppUpdateInfo and reports whether the server version is newer than the running one.
 * An automatic check with a cached document answers from the cache when needCheckUpdate says no
 * fetch is due. installApp reuses a downloaded file whose MD5 matches and otherwise starts a
 * download.
 */
package com.lanlevan.module.app.update;

import com.lanlevan.f4plus.upgrade.AppNetInfo;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.module.R;
import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MD5Util;
import com.lanlevan.module.libs.MediaUtils;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.libs.StringUtil;
import com.lanlevan.module.net.core.StringTaskListener;
import com.lanlevan.module.net.support.NetApp;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * app 更新
 */
public class DetuAppUpdate extends AbsAppUpdate {

    private static final String TAG = "DetuAppUpdate";


    @Override
    protected void init() {

    }

    @Override
    public void checkUpgrade() {
        // A plain check, neither manual nor silent.
        getNetAppInfo(false, false);
    }

    /**
     * Returns the inherited appNetInfo field as last assigned; within this class only
     * getNetAppInfo assigns it, and nothing is read from preferences here.
     */
    @Override
    public AppNetInfo getUpgradeInfo() {
        return appNetInfo;
    }


    /**
     * @param isManual  用户手动点击检查，非用户点击操作请传false
     * @param isSilence 是否静默下载，非静默下载会弹出下载提示框
     */
    @Override
    public void checkUpgrade(boolean isManual, boolean isSilence) {
        LogUtil.i(TAG, "chechAppNetInfo isCheck :" + isManual);
        if (isManual) {
            String checkingLatestVersion = getString(R.string.public_app_is_checking_latestVersion);
            toast(checkingLatestVersion);
        }

        AppNetInfo appNetInfoInPreferences = AppUpdateInfo.getAppNetInfoInPreferences();

        boolean isAutoCheck = !isManual;

        // Only automatic checks with a cached document can skip the network; a manual check or an
        // empty cache always fetches.
        if (isAutoCheck && appNetInfoInPreferences != null) {//自动检测 && app 更新信息存在
            if (needCheckUpdate()) {//每隔3h检测一次,//是否需要检查app更新
                getNetAppInfo(isManual, isSilence);
            } else {

                LogUtil.i(TAG, "每隔3h检测一次,本次不需要检测app版本...");
                boolean hasNewVersion = hasNewVersion();
                boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
                if (!networkAvailable) {
                    LogUtil.e(TAG, "网络不可用  !!!! ");
                }
                // The caller's isSilence is kept only when there is no newer version or no
                // network. For example, a newer version with the network up is reported with
                // silence false, while no newer version passes isSilence through.
                boolean forceShow = (!hasNewVersion || !networkAvailable);
                notifyHasNewVersion(hasNewVersion, appNetInfoInPreferences, forceShow ? isSilence : false);
            }
        } else {
            getNetAppInfo(isManual, isSilence);
        }
    }

    @Override
    public boolean hasNewVersion() {

        // Defaults to true, so an empty cache reports a new version.
        boolean hasNew = true;
        AppNetInfo appNetInfo = AppUpdateInfo.getAppNetInfoInPreferences();
        if (appNetInfo != null) {
            // StringUtil.compareVersion decides between the running version and the cached server
            // version, following that helper's ordering rules.
            hasNew = StringUtil.compareVersion(DTBaseApplication.getAppVersion(), appNetInfo.getNetVersion());
        }
        LogUtil.i(TAG, "是否有新版本:" + hasNew);
        return hasNew;
    }


    /**
     * 往服务器获取 app 版本信息
     *
     * @param isManual  是否是手动
     * @param isSilence 是否静默
     */
    private void getNetAppInfo(final boolean isManual, final boolean isSilence) {
        LogUtil.i(TAG, "getNetAppInfo()");

        NetApp.getAppNetInfo(new StringTaskListener() {
            @Override
            protected void onSuccess(int statuCode, String string) {
                LogUtil.i(TAG, "getNetAppInfo---onSuccess()");

                // An empty body is reported with ERRORCODE_OTHERSERROR and the caller's isSilence,
                // even for manual checks.
                if (TextUtils.isEmpty(string)) {
                    notifyHasNewAppError(ERRORCODE_OTHERSERROR, getString(R.string.public_app_file_update_failed), isSilence);
                } else {
                    Log.i(TAG, string);
                    Serializer serializer = new Persister();

                    try {
                        // Parsing comes before caching, so text that fails to parse is never
                        // stored and the earlier cached document remains.
                        appNetInfo = serializer.read(AppNetInfo.class, string);
                        //缓存起来
                        AppUpdateInfo.setAppNetInfoToPreferences(string);
                        if (appNetInfo != null) {
                            // hasNewVersion reads back the text just cached rather than appNetInfo
                            // directly.
                            boolean hasNew = hasNewVersion();
                            // A newer version is always reported with silence false; otherwise the
                            // caller's isSilence applies.
                            notifyHasNewVersion(hasNew, appNetInfo, hasNew ? false : isSilence);
                        }
                    } catch (Exception e) {

                        String errorcheck = getString(R.string.public_app_upate_error_chech);
                        // Manual checks report the failure with silence false; automatic ones use
                        // the caller's isSilence.
                        notifyHasNewAppError(ERRORCODE_OTHERSERROR, errorcheck, isManual ? false : isSilence);
                    }
                }
            }

            @Override
            protected void onFailure(int statuCode, Throwable error) {
                super.onFailure(statuCode, error);
                String errorCheck = getString(R.string.public_app_upate_error_chech);
                // The request's status code is passed on as the error code, unlike the
                // success-path failures, which use ERRORCODE_OTHERSERROR.
                notifyHasNewAppError(statuCode, errorCheck, isManual ? false : isSilence);
            }
        });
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

        boolean canDownLoadApp = canDownload(appNetInfo);
        if (canDownLoadApp) {
            String strUrl = appNetInfo.getDownloadUrl();

            File appFile = getAppFile(strUrl);
            if (appFile != null && appFile.exists() && appFile.isFile()) {
                String md5 = MD5Util.getMD5(appFile.getAbsolutePath());
                // Compared ignoring case, so an upper-case or lower-case hex digest both match the
                // expected value.
                if (md5.equalsIgnoreCase(appNetInfo.getMd5())) {
                    MediaUtils.installApp(appFile, getContext());
                    return;
                }
            }
            // A missing file, a path that is not a file, or a digest mismatch all lead to a fresh
            // download.
            startDownLoadApp(strUrl, isSilence);
        } else {
            notifyCanDownload(appNetInfo);
        }
    }
}
