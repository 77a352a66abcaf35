/*
 * Checks for a newer app version, then downloads and installs its apk. checkUpgrade either fetches
 * the version XML over HTTP with the shared AsyncHttpClient or, when offline, uses the copy cached
 * by AppUpdateInfo. compareVersion judges only against that cached copy, so fetched text is saved
 * before the comparison. Given an AppNetInfo, downloadAndInstallApp installs an apk already on
 * disk whose MD5 matches, or else downloads it and reports through the listener from
 * setAppUpgradeInstallListener, which must be set before the download to get any callbacks. The
 * singleton, client, last request handle and progress value are shared across calls.
 */
package com.lanlevan.f4plus.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lanlevan.f4_plus_sdk.utils.MD5Util;
import com.lanlevan.f4_plus_sdk.utils.StringUtil;
import timber.log.Timber;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.utils.NetUtil;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.net.core.NetConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AppUpgradeManager {

    private static AppUpgradeManager mAppUpgradeManager;
    /**
     * Created only inside getInstance, and the methods using it are instance methods reached
     * through that singleton, so it always exists when they run.
     */
    private static AsyncHttpClient client;
    private AppUpgradeInstallListener mAppUpgradeInstallListener = null;
    /**
     * Last reported percentage, kept across callbacks so each whole percent is reported once; it
     * is not reset between downloads.
     */
    private int mProgress = 0;//apk 下载进度
    /**
     * Timeouts in milliseconds: 5 s to get a response and 3 s to connect.
     */
    private static final int RESPONSE_TIMEOUT = 5 * 1000;
    private static final int CONNECT_TIMEOUT = 3 * 1000;
    private static final String RELEASE_APP_INFO_PATH = NetConstants.cloud("http://static-files" +
            ".example/static/app/android/f4plus/release.xml");
    private static final String DEBUG_APP_INFO_PATH = NetConstants.cloud("http://static-files" +
            ".example/static/app/android/f4plus/debug.xml");

    /**
     * Synchronized so two first calls cannot each build a client; the client is configured once
     * here with one retry after 3 s, a fixed User-Agent header and redirects followed.
     */
    public synchronized static AppUpgradeManager getInstance() {
        if (mAppUpgradeManager == null) {
            client = new AsyncHttpClient();
            client.setConnectTimeout(CONNECT_TIMEOUT);
            client.setResponseTimeout(RESPONSE_TIMEOUT);
            client.setMaxRetriesAndTimeout(1, CONNECT_TIMEOUT);
            client.addHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
            client.setEnableRedirects(true);

            mAppUpgradeManager = new AppUpgradeManager();
        }
        return mAppUpgradeManager;
    }
    /**
     * 检查APP版本更新
     *
     * @param listener
     * @return
     */
    public AppUpgradeManager checkUpgrade(AppUpgradeCheckListener listener) {
        // With no network the answer comes straight from the cached XML on the calling thread.
        // With a network the listener is called later from the HTTP callback and this returns
        // first. A null listener makes the offline branch do nothing.
        if (!NetUtil.isNetworkValid()) {//当前没有网络
            if (listener != null) {
                if (compareVersion()) {//有新版本
                    listener.hasNewVersion(AppUpdateInfo.getAppNetInfoInPreferences());
                } else {
                    listener.newestVersion();
                }
            }
        } else {//联网获取app版本信息（xml文档）
            getNetInfo(listener);
        }
        return this;
    }

    /**
     * 联网获取APP版本信息（xml文档）
     *
     * @param listener
     */
    public void getNetInfo(final AppUpgradeCheckListener listener) {
        // DEBUG picks which of the two remote XML files is read.
        String url = F4Application.DEBUG ? DEBUG_APP_INFO_PATH : RELEASE_APP_INFO_PATH;
        client.get(url, new DataAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String info = new String(responseBody);
                Timber.i("获取APP版本信息成功 :" + info);
                // An empty body ends here with no callback, so the listener hears nothing.
                if (TextUtils.isEmpty(info)) {
                    return;
                }
                Serializer serializer = new Persister();
                AppNetInfo netInfo;
                try {
                    netInfo = serializer.read(AppNetInfo.class, info);
                    // If read returns null the text is not saved and no callback fires.
                    if (netInfo != null) {
                        // This must come before compareVersion, which reads only the cached text;
                        // a remote 1.2.0 saved here is what it then compares with the installed
                        // versionName.
                        AppUpdateInfo.setAppNetInfoToPreferences(info);//保存到本地

                        if (compareVersion()) {//有新版本
                            if (listener != null) {
                                listener.hasNewVersion(netInfo);
                            }
                        }else if (listener != null) {
                            listener.newestVersion();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e("解析xml出错");
                    // A parse failure is reported as up to date and leaves the previous cache
                    // untouched.
                    if (listener != null) {
                        listener.newestVersion();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Timber.e("获取版本信息失败 :" + e);
                if (listener != null) {
                    // A failed request falls back to whatever was cached by an earlier successful
                    // fetch, the same way the offline branch does.
                    if (compareVersion()) {//有新版本
                        listener.hasNewVersion(AppUpdateInfo.getAppNetInfoInPreferences());
                    } else {
                        listener.newestVersion();
                    }
                }
            }
        });
    }

    /**
     * 判断网络的版本是否大于本地的 有即更新
     *
     * @return
     */
    public boolean compareVersion() {
        // Parses the cached XML twice per call. It returns false when nothing is cached or the
        // cache does not parse; otherwise it returns whatever StringUtil.compareVersion gives for
        // the installed versionName against the cached version.
        if (AppUpdateInfo.getAppNetInfoInPreferences() != null) {
            return StringUtil.compareVersion(F4Application.getPackageInfo().versionName,
                    AppUpdateInfo.getAppNetInfoInPreferences().getNetVersion());
        }
        return false;
    }

    public AppUpgradeManager setAppUpgradeInstallListener(AppUpgradeInstallListener listener) {
        mAppUpgradeInstallListener = listener;
        return this;
    }

    /**
     * apk 文件名和路径
     */
    private File getAppFile(String downLoadUrl){
        //获取apk文件名称和存放路径
        String fileName  = "f4plus.apk";//默认名称
        // Without any slash the default name is used; otherwise the name runs from the last slash
        // and keeps it, so a/b/x.apk gives /x.apk.
        if (downLoadUrl.contains("/")){
            fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/"), downLoadUrl.length());
        }
        return new File(FileUtil.getAppDownLoadSavePath(fileName));
    }

    /**
     * apk 文件是否已经下载（以及MD5验证）
     */
    public boolean isFileDownload(AppNetInfo info){
        if (info == null) {
            Timber.e("APP升级信息为空");
            return false;
        }
        File file = getAppFile(info.getDownloadUrl());

        // The tests short-circuit, so the digest is computed only for an existing regular file,
        // and it is compared ignoring case.
        return file != null
                && file.exists()
                && file.isFile()
                && MD5Util.getMd5(file).equalsIgnoreCase(info.getMd5());
    }

    /**
     * 若APP file文件存在且MD5验证通过 安装 否则 下载
     * @param info
     */
    public void downloadAndInstallApp(AppNetInfo info){
        if (info == null) {
            Timber.e("APP升级信息为空");
            return;
        }
        File file = getAppFile(info.getDownloadUrl());

        // Same test as isFileDownload. A missing or mismatched file starts a fresh download, and
        // the caller then gets the file through onDownloadComplete and must call installApp
        // itself.
        if (file != null
                && file.exists()
                && file.isFile()
                && MD5Util.getMd5(file).equalsIgnoreCase(info.getMd5())){//文件存在 且MD5验证通过
            installApp(file);
        }else {//下载
            startDownLoadApp(info.getDownloadUrl());
        }
    }

    /**
     * Handle of the most recent download only; starting another replaces it, so cancelDownload
     * reaches just the latest.
     */
    private RequestHandle requestHandle = null;
    /**
     * 开始下载apk文件
     */
    public void startDownLoadApp(String downLoadUrl) {
        if (TextUtils.isEmpty(downLoadUrl)) {
            Timber.e("APP下载地址为空");
            return;
        }
        //获取apk文件名称和存放路径
        String fileName = downLoadUrl.substring(downLoadUrl.lastIndexOf("/"), downLoadUrl.length());
        final File targetFile = new File(FileUtil.getAppDownLoadSavePath(fileName));

        // onStartDownload fires before the request is queued.
        if (mAppUpgradeInstallListener != null) {
            mAppUpgradeInstallListener.onStartDownload();
        }
        // Passing false for append makes the handler overwrite any existing file at the target
        // instead of adding to it.
        requestHandle = client.get(downLoadUrl, new FileAsyncHttpResponseHandler(targetFile, false) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                Timber.e("文件下载失败");
                if (mAppUpgradeInstallListener != null) {
                    // The throwable's message is passed on unchanged.
                    mAppUpgradeInstallListener.onFailure(throwable.getMessage());
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Computed in double so integer division does not truncate it to zero; 512 of 2048
                // bytes gives 25.
                int progress = (int) ((1.0 * bytesWritten / totalSize) * 100);
                // Only a change in the whole percent is passed on, which keeps the listener to
                // about one call per percent.
                if (mProgress != progress) {
                    Timber.i("app下载进度 :" + progress);
                    if (mAppUpgradeInstallListener != null) {
                        mAppUpgradeInstallListener.onProgress(progress);
                    }
                    mProgress = progress;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                Timber.i("APP文件下载成功");
                if (mAppUpgradeInstallListener != null) {
                    // The file handed over is the one the handler wrote to; installing it is left
                    // to the caller.
                    mAppUpgradeInstallListener.onDownloadComplete(file);
                }
            }
        });
    }


    /**
     * 安装app
     *
     * @param file app 文件
     */
    public void installApp(File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        // From Android N a file: Uri may not be passed to another app, so a content Uri from
        // FileProvider is used with a read grant, and the authority string must match the provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //7.0以上
            //对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //这里需要注意的，参数1是在androidManifest.xml 中配置authorities属性
            intent.setDataAndType(FileProvider.getUriForFile(F4Application
                            .getAppContext(),
                    "com.lanlevan.f4plus.fileprovider", new File(file.getAbsolutePath())),
                    "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(file.getAbsolutePath())),
                    "application/vnd.android.package-archive");
            // NEW_TASK is set because startActivity is called on the application context, not on
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        F4Application.getAppContext().startActivity(intent);
    }

    /**
     * 取消下载APP文件
     */
    public void cancelDownload() {
        if (requestHandle != null) {
            // Passing true lets a running transfer be interrupted.
            requestHandle.cancel(true);
        }
    }
}
