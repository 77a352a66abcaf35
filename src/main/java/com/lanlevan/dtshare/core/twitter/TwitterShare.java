/*
 * Shares an image, with optional text, to Twitter through the Twitter SDK composer. doShare first
 * makes sure a Twitter session exists, authorizing if needed and re-entering itself once
 * authorization succeeds. A network image is downloaded into the cache dir, and a local file or
 * content URI is resolved to a path. Either way, the file is compressed by ZipFileAsyncTask into a
 * cache file named by the MD5 of the source path. The compressed file goes through the media
 * scanner, whose listener turns the content Uri into a ComposerActivity intent. The composer's
 * upload broadcasts come back to a receiver registered in the constructor, which reports success
 * or failure.
 */
package com.lanlevan.dtshare.core.twitter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lanlevan.dtshare.core.AbsShareBase;
import com.lanlevan.dtshare.core.AsyncTaskCallBack;
import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.core.DTShareCallback;
import com.lanlevan.dtshare.core.DTShareContent;
import com.lanlevan.dtshare.core.DTShareResult;
import com.lanlevan.dtshare.core.ZipFileAsyncTask;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MD5Util;
import com.lanlevan.module.libs.MediaUtils;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.OnDownloadListener;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.panoplayer.UriUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Twitter分享
 */
public class TwitterShare extends AbsShareBase implements DTLoginCallback, AsyncTaskCallBack {

    private static final String TAG = "TwitterShare";
    private WeakReference<Activity> activityRef;

    public TwitterShare(DTShareCallback shareCallback, @NonNull Activity activity) {
        super(shareCallback, activity);
        activityRef = new WeakReference<>(activity);
        // This object is passed as the DTLoginCallback, so loginSuccess re-runs doShare and login
        // failures or cancels end the share through shareFailed.
        twitterLogin = new TwitterLogin(this, getActivity());

        // Listens for the composer's two upload broadcasts; the share result is only reported once
        // one of them arrives.
        twitterResultReceiver = new TwitterResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        getActivity().registerReceiver(twitterResultReceiver, intentFilter);

    }

    /**
     * Package-private and set in the constructor; its session gates doShare and is also handed to
     * the composer builder.
     */
    TwitterLogin twitterLogin;
    TwitterResultReceiver twitterResultReceiver;

    @Override
    public AbsShareBase doShare() {
        DTShareContent dtShareContent = getShareContent();
        if (dtShareContent == null) {
            shareFailed(DTShareCallback.Error.ERROR_OTHERS, dtShareContent);
            return this;
        }
        String shareImageUri = dtShareContent.getShareImageUrl();
        if (twitterLogin.getTwitterSession() == null) {
            // No session yet: authorize, and let AuthorizeSessionCallBack call doShare again,
            // which then finds the session and continues to the image steps.
            twitterLogin.getTwitterAuthClient().authorize(activityRef.get(), new AuthorizeSessionCallBack(true));
            return this;
        }
        if (URLUtil.isNetworkUrl(shareImageUri)) {
            // The suffix is taken from the last dot of the URL and lowercased, falling back to
            // ".jpg" when MediaUtils does not accept it as an image, e.g. "photo.PNG" gives
            // ".png".
            String suffix = shareImageUri.substring(shareImageUri.lastIndexOf("."), shareImageUri.length()).toLowerCase();
            if (!MediaUtils.isImage(suffix)) {
                suffix = ".jpg";
            }
            String downloadPath = new File(FileUtil.getCacheDir(), MD5Util.getMD5(shareImageUri)).getAbsolutePath() + suffix;
            // This equals the path shareTwitterLocalFile will compress the download to, because it
            // hashes downloadPath with the same suffix. An existing file therefore means an
            // earlier run already downloaded and compressed this URL, so both steps are skipped.
            String zipPath = new File(FileUtil.getCacheDir(), MD5Util.getMD5(downloadPath)).getAbsolutePath() + suffix;
            LogUtil.i(TAG, "downloadPath :" + downloadPath + ", zipPath :" + zipPath);
            if (new File(zipPath).exists()) {
                LogUtil.i(TAG, "缩略图已存在");
                MediaScannerConnection.scanFile(getActivity(), new String[]{zipPath}, null, scanCompletedListener);
            } else {
                LogUtil.i(TAG, "开始下载");
                NetBase.downloadFile(shareImageUri, downloadPath, new FileDownloadCallBack(dtShareContent));
            }
        } else {
            shareTwitterLocalFile(shareImageUri);
        }
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(TAG, "onActivityResult :" + requestCode + "," + resultCode);
        // Every activity result is handed to twitterLogin, so the hosting activity must forward
        // its results here for the authorization started in doShare to complete.
        twitterLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loginOnLoadingUserInfo() {

    }

    @Override
    public void loginSuccess(MineDetailInfo mineDetailInfo) {
        doShare();
    }

    @Override
    public void loginCancel() {
        shareFailed(DTShareCallback.Error.CANCEL, getShareContent());
    }

    @Override
    public void loginFailed(DTLoginCallback.Error error, String errorMsg) {
        shareFailed(DTShareCallback.Error.ERROR_OTHERS, getShareContent());
    }

    @Override
    public void unInstallApp(int thirdAppId) {
        shareFailed(DTShareCallback.Error.UNINSTALL, getShareContent());
    }

    private void shareTwitterLocalFile(String shareImageUri) {
        String fileAbsPath = shareImageUri;
        if (URLUtil.isFileUrl(shareImageUri)) {
            fileAbsPath = UriUtils.getImageAbsolutePath(getActivity(), Uri.parse(shareImageUri));
        } else if (URLUtil.isContentUrl(shareImageUri)) {
            fileAbsPath = UriUtils.getImageAbsolutePath(getActivity(), Uri.parse(shareImageUri));
        }
        LogUtil.i(TAG, "fileAbsPath :" + fileAbsPath);
        if (new File(fileAbsPath).exists()) {
            ZipFileAsyncTask asyncTask = new ZipFileAsyncTask(this);
            String suffix = fileAbsPath.substring(fileAbsPath.lastIndexOf("."), fileAbsPath.length()).toLowerCase();
            if (!MediaUtils.isImage(suffix)) {
                LogUtil.i(TAG, "取到的后缀不为图片");
                suffix = ".jpg";
            }
            // The output name is the MD5 of the source path plus the image suffix. Compressing the
            // same source twice therefore writes to the same cache file.
            String zipPath = new File(FileUtil.getCacheDir(), MD5Util.getMD5(fileAbsPath)).getAbsolutePath() + suffix;
            LogUtil.i(TAG, "开始压缩 :" + fileAbsPath + "," + zipPath);
            // The two strings are the source and destination paths; the outcome comes back through
            // asyncTaskFinish with the destination path.
            asyncTask.execute(fileAbsPath, zipPath);
        } else {
            // A missing source file ends the share with ERROR_OTHERS; no compression is attempted.
            shareFailed(DTShareCallback.Error.ERROR_OTHERS, getShareContent());
            LogUtil.e(TAG, "资源不存在 !!! " + fileAbsPath);
        }
    }

    /**
     * Carries the share content so progress logs can name the URL and a failed download can report
     * against it. A finished download re-enters the local-file path for compression.
     */
    private class FileDownloadCallBack implements OnDownloadListener {

        private DTShareContent shareContent;

        public FileDownloadCallBack(DTShareContent shareContent) {
            this.shareContent = shareContent;
        }


        @Override
        public void onDownloadSuccess(String eTag, String downloadPath) {
            shareTwitterLocalFile(downloadPath);
        }

        @Override
        public void onDownloading(String url, String dst, int progress) {
            LogUtil.i(TAG, "progress : " + progress + " 正在下载文件: " + shareContent.getShareImageUrl());
        }

        @Override
        public void onDownloadFailed(String url, String dst, Exception e) {
            // Every download failure is reported as ERROR_NETWORK_OFFLINE, whatever exception
            // caused it.
            shareFailed(DTShareCallback.Error.ERROR_NETWORK_OFFLINE, shareContent);
        }
    }

    @Override
    public void asyncTaskFinish(int taskId, String dstPath) {
        // 1: 压缩成功, 2: 压缩失败
        if (taskId == 1) {
            // Compressed output is scanned so the listener receives a content Uri, which the
            // composer builder takes as its image.
            MediaScannerConnection.scanFile(getActivity(), new String[]{dstPath}, null, scanCompletedListener);
        } else if (taskId == 2) {
            shareFailed(DTShareCallback.Error.ERROR_OTHERS, getShareContent());
        }
    }

    class AuthorizeSessionCallBack extends Callback<TwitterSession> {

        private boolean requestInfo = false;

        private AuthorizeSessionCallBack(boolean requestInfo) {
            this.requestInfo = requestInfo;
        }

        @Override
        public void success(Result<TwitterSession> result) {
            LogUtil.i(TAG, "Authorize success ");
            // Runs doShare again now that a session exists, continuing the share that triggered
            // authorization.
            doShare();
        }

        @Override
        public void failure(TwitterException exception) {
            LogUtil.i(TAG, "Authorize fail ");
            shareFailed(DTShareCallback.Error.AUTHORIZE_FAIL, getShareContent());
        }
    }


    /**
     * Shared by the cache-hit branch of doShare and by asyncTaskFinish, so both paths reach
     * shareTwitter the same way.
     */
    MediaScannerConnection.OnScanCompletedListener scanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Without a content Uri no composer intent can be built, so the flow stops here after
            // logging.
            if (uri == null) {
                LogUtil.e(TAG, "OnScanCompletedListener ()  -->Uri  is  null ");
                return;
            }
            LogUtil.i(TAG, "uri :" + uri);
            if (getShareContent().onlySharePhoto()) {
                shareTwitter(uri, null, null);
            } else {
                // Description and target URL are joined with a hyphen, e.g. description "Sunset"
                // and target URL u give "Sunset-u".
                String message = getShareContent().getShareDescription() + "-" + getShareContent().getShareTargetUrl();
                shareTwitter(uri, message, null);
            }
        }
    };

    /**
     * 分享到Twitter
     *
     * @param imageUri    图片地址
     * @param shareText   分享描述
     * @param phoneUserId 话题标签
     */
    private boolean shareTwitter(Uri imageUri, String shareText, String phoneUserId) {
        // A null Uri returns false without starting anything. Both calls in this class pass null
        // for phoneUserId, so hashtags are not set from here.
        if (imageUri != null) {
            LogUtil.i(TAG, "shareTwitter() -->imageUri= " + imageUri);
            ComposerActivity.Builder builder = new ComposerActivity.Builder(getActivity());
            builder.session(twitterLogin.getTwitterSession());
            builder.image(imageUri);
            if (!TextUtils.isEmpty(shareText)) {
                builder.text(shareText);
            }
            if (!TextUtils.isEmpty(phoneUserId)) {
                builder.hashtags(new String[]{phoneUserId});
            }
            Intent intent = builder.createIntent();
            // The composer starts only while the activity is still available; otherwise the intent
            // is dropped.
            if (getActivity() != null) {
                getActivity().startActivity(intent);
            }
        } else {
            return false;
        }
        return true;
    }

    private class TwitterResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Any action other than UPLOAD_SUCCESS is treated as failure, which covers the
            // UPLOAD_FAILURE action the filter also admits.
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                Long tweetId = bundle.getLong("EXTRA_TWEET_ID");
                getShareContent().setShareResult(DTShareResult.SUCCESS);
                shareFinished(getShareContent());
                LogUtil.i(TAG, "Twitter分享成功 ---> share id :" + tweetId);
            } else {
                Intent retryIntent = bundle.getParcelable("EXTRA_RETRY_INTENT");
                shareFailed(DTShareCallback.Error.ERROR_OTHERS, getShareContent());
                LogUtil.e(TAG, "Twitter分享失败 ---> retryIntent :\n" + retryIntent.toString());
            }
        }
    }


}
