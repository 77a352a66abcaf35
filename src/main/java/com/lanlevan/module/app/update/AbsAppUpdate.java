/*
 * Base for app upgrade handling: subclasses fetch version info and report it through
 * notifyHasNewVersion, which shows an update dialog whose confirm button calls installApp.
 * startDownLoadApp downloads the package with NetBase into the app download folder and reports
 * start, progress, success and failure through the notify methods. These forward to the
 * AppUpdateListener hooks and to the optional AppUpdateCallback, and on success the file goes to
 * MediaUtils.installApp. A Context is fetched from the AppUpdateManager singleton on each use;
 * dialogs and toasts are skipped with a log when it is null. canDownload gates downloads on WiFi
 * unless auto update is on, and accepting its prompt switches auto update on.
 */
package com.lanlevan.module.app.update;

import com.lanlevan.f4plus.upgrade.AppNetInfo;
import android.app.Application;
import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lanlevan.module.R;
import com.lanlevan.module.app.AppSettingInfo;
import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MediaUtils;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.OnDownloadListener;

import java.io.File;
import java.util.Locale;

/**
 *
 *  app 升级检查
 */
public abstract class AbsAppUpdate extends AppUpdateListener {

    protected static final String TAG = "AbsAppUpdate";

    /**
     * Protected version record; not assigned anywhere in this class.
     */
    protected AppNetInfo appNetInfo;  //app版本   record

    private AppUpdateCallback appUpdateCallback;

    private NotifyProgressManager notifyProgressManager;

    /**
     * Starts false; set by setAutoUpdate or by accepting the non-WiFi dialog, after which
     * canDownload stops checking WiFi for this instance.
     */
    private boolean isAutoUpdate = false; // 是否自动更新

    /**
     * Guards against a second download; it becomes true only in notifyDownloadProgress and false
     * on success or error, so a second start before the first progress callback is not blocked.
     */
    protected boolean isDownloadingApp = false;

    public AbsAppUpdate() {
        // notifyProgressManager is assigned only here, and it is also handed to the listener base
        // for progress updates.
        notifyProgressManager = new NotifyProgressManager();
        setNotifityProgressManager(notifyProgressManager);
    }
    /**
     * 设置 是否时 自动更新 app;
     * @param isAutoUpdate  isAutoUpdate
     */
    public AbsAppUpdate setAutoUpdate(boolean isAutoUpdate) {
        // Returns this so the setters can be chained.
        this.isAutoUpdate = isAutoUpdate;
        return this;
    }

    /**
     * 设置appUpdateCallback
     */
    public AbsAppUpdate setAppUpdateCallback(AppUpdateCallback appUpdateCallback) {
        this.appUpdateCallback = appUpdateCallback;
        return this;
    }

    public abstract AppNetInfo getUpgradeInfo();
    /**
     * 子类需必须要实现的初始化方法;
     */
    protected abstract void init();
    /**
     *
     * 检测 app升级,从网络获取 Version,然后根据策略  来决定是否 升级 App
     * @param isSilence
     * @param isUseIncrementalUpdate  true  use incremental update; false normal update;
     */
    public abstract void checkUpgrade(boolean  isSilence,boolean isUseIncrementalUpdate);

    /**
     *
     * 检测app升级,从网络获取 Version,然后根据策略  来决定是否 升级 App
     */
    public abstract void checkUpgrade();


    /**
     *  检测是否有新版本
     *  @return   true  有新版本
     */
    public abstract boolean hasNewVersion();


    /**
     *
     * 安装 app 更新包
     * @param appNetInfo
     */
    public abstract void installApp(AppNetInfo appNetInfo, boolean isSilence);

    /**
     * app版本信息
     * @return  string
     */
    public String getNewVersionName(){
        AppNetInfo info = AppUpdateInfo.getAppNetInfoInPreferences();
        // Falls back to the running app's version when no upgrade info is stored in preferences.
        return info!=null?info.getNetVersion():DTBaseApplication.getAppVersion();
    }

    /**
     *  吐司
     * @param msg
     */
    protected void toast(String msg){
        if(getContext()!=null){
            Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT).show();
        }else{
            LogUtil.i(TAG,"toast() --> getContext is null !!!");
        }
    }

    protected AbsAppUpdate showNewAppInfoInDialog(final AppNetInfo appNetInfo) {
        // Dismisses any earlier dialog so this instance shows at most one update dialog at a time.
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        if (getContext() != null) {
            updateDialog = new DTTipDialog(getContext());
            // A mandatory update makes the dialog non-cancelable.
            updateDialog .setCancelable(!appNetInfo.getMustUpdate());
            // Newlines and tabs are stripped from the version before it is formatted into the
            // title.
            String appVersionNew = String.format(getContext().getResources().getString(R.string.public_app_newAppVersion), appNetInfo.getNetVersion().replaceAll("\n","").replaceAll("\t",""));
            String str = "" ;
            // Compares by identity with the Locale.ENGLISH constant; any other locale object gets
            // the default update text.
            if (AppSettingInfo.getAppSettingLanguage() == Locale.ENGLISH ) {
                str = appNetInfo.getUpdateInfo_en();
            } else {
                str = appNetInfo.getUpDateInfo();
            }
            updateDialog.getMessageTextView().setGravity(Gravity.LEFT);
            updateDialog.setTitle(appVersionNew).updateMessage(str).setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    installApp(appNetInfo, false);
                }
            }).setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    // Declining a mandatory update exits the app when the application is a
                    // DTBaseApplication; otherwise only the dialog closes.
                    if(appNetInfo.getMustUpdate()){
                        Application application = (Application) getContext().getApplicationContext();
                        if(application instanceof DTBaseApplication){
                            ((DTBaseApplication)application).exit();
                        }
                    }
                }
            }).show();
        }else {
            LogUtil.i(TAG, "showIsDownLoadDialog() -- Context is null  !!!");
        }
        return this;
    }

     private DTTipDialog updateDialog;
    private DTTipDialog tipIsDownLoadDialog;
    /**
     *
     *  当存在 新版本时, 用户点击安装
     * @param appNetInfo   app  info
     */
    protected AbsAppUpdate showIsDownLoadDialog(final AppNetInfo appNetInfo) {
        // Same single-dialog rule as the update dialog.
        if (tipIsDownLoadDialog != null) {
            tipIsDownLoadDialog.dismiss();
        }
        if (getContext() != null) {
            tipIsDownLoadDialog = new DTTipDialog(getContext());
            tipIsDownLoadDialog.updateMessage(R.string.public_app_not_in_wifi_net_isDownLoad).setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipIsDownLoadDialog.dismiss();
                    // Turns auto update on so later canDownload calls pass without WiFi.
                    isAutoUpdate  = true; //点击tip down load 时,  设置 autoUpdate true ;
                    installApp(appNetInfo,false);
                }
            }).setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipIsDownLoadDialog.dismiss();
                }
            }).show();
        }else {
            LogUtil.i(TAG, "showIsDownLoadDialog() -- Context is null  !!!");
        }
        return this;
    }

    /**
     *  展示更新进度
     */
    protected void showNotification() {
        if(notifyProgressManager!=null){
            notifyProgressManager.show();
        }else{
            LogUtil.i(TAG, "notifityProgressManager is  null...");
        }
    }

    protected File getAppFile(String downloadUrl) {
        // Fallback file name used when the URL has no slash.
        String apkName = "detuSpCamera_null.apk";
        if (downloadUrl.contains("/")) {
            apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"), downloadUrl.length());
        }
        return new File(FileUtil.getAppDownLoadSavePath(apkName));
    }

    protected Context getContext() {
        return AppUpdateManager.getInstance().getContext();
    }

    /**
     * 是否需要检查app  升级
     *
     * @return boolean for check app update
     */
    protected boolean needCheckUpdate() {
        return AppUpdateInfo.needCheckAppUpdate();
    }

    /**
     *
     *  监测 是否可以  下载 app
     * @param info  app info
     * @return  boolean
     */
    protected boolean canDownload(AppNetInfo info) {
        // Example: auto update off and no WiFi shows the prompt and returns false; auto update on
        // or WiFi connected returns true with no dialog.
        if ((!isAutoUpdate) && (!NetworkUtil.checkWifiConnected(getContext()))) {
            showIsDownLoadDialog(info);
            return false;
        } else {
            return true;
        }
    }


    /**
     * 通知监听者,是否有新版本 ;
     *
     * @param hasNewVersion
     *            是否有新版本
     * @param appNetInfo
     *            新版本信息,可能为null
     * @param isSilence
     *            为 true 时不弹框提示用户
     */
    protected void notifyHasNewVersion(boolean hasNewVersion, AppNetInfo appNetInfo, boolean isSilence) {
        if(hasNewVersion){
            LogUtil.i(TAG, "app 有新版本...");
            if (appNetInfo != null) {
                // The dialog and appUpdateStart both happen only for a non-silent check; a silent
                // check with a new version only logs.
                if(!isSilence) {
                    showNewAppInfoInDialog(appNetInfo);
                    if (appUpdateCallback != null) {
                        appUpdateCallback.appUpdateStart();
                    }
                }else{
                    LogUtil.e(TAG, "notifyHasNewVersion() isSilence  =  false !!! ");
                }
            } else {
                LogUtil.e(TAG, "notifyHasNewVersion() AppNetInfo  is null !!! ");
            }
        }else{
            LogUtil.i(TAG, "app 已是最新版本...");
            // A non-silent check with no new version ends with a toast; a silent one shows
            // nothing.
            if(!isSilence)
            toast(getString(R.string.public_app_Is_new));
        }
    }

    /**
     *
     *  wifi  条件不满足时,通知是否可下载
     * @param appNetInfo  appNetInfo
     */
    protected void notifyCanDownload(AppNetInfo appNetInfo) {
        showIsDownLoadDialog(appNetInfo);
    }


    /**
     *
     *  开始下载app
     */
    protected void notifyDownloadStart() {
        onDownLoadAppStart();
    }

    /**
     * 下载进度
     *
     * @param bfb
     *            百分比
     */
    protected void notifyDownloadProgress(int bfb) {
        // Marks a download in progress on each progress report, which is what makes
        // startDownLoadApp refuse a second download.
        isDownloadingApp = true;
        onDownLoadAppProgressChanged(bfb);
    }

    /**
     *  app 下载完成
     * @param file  下载文件
     */
    protected void notifyDownloadSuccess(File file) {
        // The flag is cleared before anything else so a later download can start.
        isDownloadingApp = false;
        LogUtil.i(TAG, "文件下载成功...");
        onDownLoadAppSucccess(file);
        // Installs only when the file exists and an app context is available; appUpdateFinish is
        // called either way.
        if(file!=null && file.exists()){
            Context context  = DTBaseApplication.getAppContext() ;
            if(context!=null){
                MediaUtils.installApp(file,context);
            }else{
                LogUtil.e(TAG,"DTBaseApplication.getAppContext()  is  null !!!");
            }
        }else{
            LogUtil.i(TAG, "文件不存在...");
        }
        if(appUpdateCallback!=null){
            appUpdateCallback.appUpdateFinish();
        }
    }

    protected void notifyDownloadError(int code, String msg,boolean isSilence) {
        // Clearing the flag on error lets a later call retry the download.
        isDownloadingApp = false;
        LogUtil.i(TAG, "文件下载失败...code:" + code + "\tmsg:" + msg);
        onDownLoadAppError(code, msg,isSilence);
        if(appUpdateCallback!=null){
            appUpdateCallback.appUpdateFinish();
        }
    }

    protected void notifyHasNewAppError(int code, String msg,boolean isSilence){
        if(!isSilence)
            toast(msg);
    }

    protected void startDownLoadApp(String downLoadUrl,boolean isSilence) {
        // A null or empty URL is logged and stops before any toast or notification.
        if(TextUtils.isEmpty(downLoadUrl)){
            LogUtil.e(TAG,new Exception("downLoadUrl is null..."));
            return;
        }

        // The toast and notification come before the duplicate check, so a repeat call during a
        // download still shows them but starts nothing new.
        toast(getString(R.string.public_app_tip_download_background));

        showNotification();

        if (isDownloadingApp) {
            LogUtil.i(TAG, "new  app isDownloading... ");
            return;
        }

         LogUtil.i(TAG, "app 下载地址:" + downLoadUrl);

        // The file name is taken from the last slash onward, as in getAppFile, for example
        // "/a.apk".
        String name = downLoadUrl.substring(downLoadUrl.lastIndexOf("/"), downLoadUrl.length());
        final File file = new File(FileUtil.getAppDownLoadSavePath(name));
        notifyDownloadStart();
        // Each callback maps onto a notify method; a failure reports code 0 with the generic
        // network error string and does not pass the exception on.
        NetBase.downloadFile(downLoadUrl, file.getAbsolutePath(), new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String absolutePath, String url) {
                notifyDownloadSuccess(file);
            }

            @Override
            public void onDownloading(String absolutePath, String url, int progress) {
                notifyDownloadProgress(progress);
            }

            @Override
            public void onDownloadFailed(String absolutePath, String url, Exception ex) {
                notifyDownloadError(0, getString(R.string.public_error_network),isSilence);
            }
        });
    }

    /**
     * Returns an empty string when no Context is available.
     */
    protected String getString(@StringRes int resId){
        if(getContext()!=null){
            return getContext().getString(resId);
        }
        return "";
    }

}
