/*
 * Base for every upload step: it holds an alive flag, a retry counter and a parent listener. run
 * raises pending first and then lowers the thread to background priority. pending and pause notify
 * the parent listener, so a chain of steps passes pauses and resumes upward.
 * getJsonResponseFileUrl reads data.url from a server reply.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import com.lanlevan.module.libs.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传
 */
public abstract class RunnableUpload implements Runnable {

    private boolean isForceReDownload = false;
    private boolean isWifiRequired = true;

    UploadStatusCallback mUploadStatusCallback;

    RunnableUploadStateChange runnableUploadStateChange;

    /**
     * Volatile because pause writes it from another thread while pool threads read it.
     */
    private volatile boolean alive = true;
    private volatile int retryTime;
    private static final int MAX_RETRY_TIME = 3;

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    /**
     * ===========================================
     * 给外层设置的回调
     */
    public void setStatusCallback(UploadStatusCallback callback) {
        this.mUploadStatusCallback = callback;
    }

    public RunnableUpload setRunnableUploadStateChange(RunnableUploadStateChange runnableUploadStateChange) {
        this.runnableUploadStateChange = runnableUploadStateChange;
        return this;
    }

    /**
     * 在上传回调策略中的异常请重新上传该文件
     */
    boolean onErrorRetry() {
        // Reruns run() on the calling thread. Example: with retryTime at 0, 1 or 2 it retries and
        // returns true; at 3 it marks the step not alive and returns false.
        if (retryTime < MAX_RETRY_TIME) {
            retryTime++;
            LogUtil.i(this, "异常重试第 %s 次 !!!", retryTime);
            run();
            LogUtil.i(this, "开始重试 !!!");
            return true;
        } else {
            setAlive(false);
        }
        return false;
    }

    public RunnableUpload() {
    }


    public void pending() {
        if (runnableUploadStateChange != null) {
            runnableUploadStateChange.pendingRunnable();
        }
    }

    /**
     * ==============================================================================================
     * 暂停
     */
    public void pause() {
        setAlive(false);
        // Setting the counter to the maximum makes any later onErrorRetry return false instead of
        // running again.
        retryTime = MAX_RETRY_TIME;

        if (runnableUploadStateChange != null) {
            runnableUploadStateChange.pauseRunnable();
        }
    }


    public abstract Long getId();

    public abstract void notifyResult();

    public boolean isForceReDownload() {
        return isForceReDownload;
    }

    public void setForceReDownload(boolean forceReDownload) {
        this.isForceReDownload = forceReDownload;
    }

    public boolean isWifiRequired() {
        return isWifiRequired;
    }

    public void setWifiRequired(boolean wifiRequired) {
        this.isWifiRequired = wifiRequired;
    }

    public boolean isAlive() {
        return alive;
    }


    @Override
    public void run() {
        // Subclasses override pending, so their own pending runs here before any work.
        pending();
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * ==============================================================================================================
     * 获取 url
     */
    public String getJsonResponseFileUrl(JSONObject result) {
        // Returns null for a null reply, a reply without data or url, or a JSON error.
        if (result != null) {

            LogUtil.i(this, "getJsonResponseFileUrl()-->" + result.toString());

            try {
                if (result.has("data")) {
                    JSONObject dataJson = result.getJSONObject("data");

                    if (dataJson != null && dataJson.has("url")) {
                        return dataJson.getString("url");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Implemented by a parent step; a child calls it from its own pending and pause.
     */
    public interface RunnableUploadStateChange {
        void pendingRunnable();

        void pauseRunnable();
    }
}
