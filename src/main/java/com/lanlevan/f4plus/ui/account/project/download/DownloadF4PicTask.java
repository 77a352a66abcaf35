/*
 * Fetches one capture's photos on an AsyncTask background thread. doInBackground walks the given
 * PanoramicFile entries in order, download streams each cameraUrl into its filePath, and each
 * saved entry is added to files. onPostExecute then hands the status and that list to the callback
 * on the main thread. The callback must be set before execute, or the result is not delivered.
 */
package com.lanlevan.f4plus.ui.account.project.download;

import android.os.AsyncTask;

import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.module.libs.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the photos of one capture from the camera's lens hosts: each PanoramicFile's cameraUrl
 * (http://lens-host/SD/...) is fetched into its filePath, one after the other in the order given
 * (lens A to D). A missing file or a failed download stops the task with STATUS_FAILURE.
 */
public class DownloadF4PicTask extends AsyncTask<PanoramicFile, Void, Integer> {
    public static final int STATUS_FAILURE = 0;
    public static final int STATUS_SUCCESS = 1;

    /**
     * One client is shared by every task; the 10 s connect and 30 s read timeouts limit how long
     * an unreachable or stalled lens host can hold up the loop.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * On failure this holds only the entries saved before the failing one; for example, if the
     * third download fails, it holds two.
     */
    private final ArrayList<PanoramicFile> files = new ArrayList<>();
    private DownloadF4PicCallback downloadF4PicCallback;

    public void setDownloadF4PicCallback(DownloadF4PicCallback callback) {
        this.downloadF4PicCallback = callback;
    }

    @Override
    protected Integer doInBackground(PanoramicFile... panoramicFiles) {
        // A null or empty argument list counts as failure, so the callback gets an empty list.
        if (panoramicFiles == null || panoramicFiles.length == 0) return STATUS_FAILURE;
        for (PanoramicFile panoramicFile : panoramicFiles) {
            if (panoramicFile == null || !download(panoramicFile)) {
                return STATUS_FAILURE;
            }
            files.add(panoramicFile);
        }
        return STATUS_SUCCESS;
    }

    /**
     * A partly written file is deleted, so a failed download leaves nothing behind.
     */
    private boolean download(PanoramicFile panoramicFile) {
        File file = new File(panoramicFile.getFilePath());
        Request request = new Request.Builder().url(panoramicFile.getCameraUrl()).get().build();
        // try-with-resources closes the response, and with it the body, on every path out.
        try (Response response = client.newCall(request).execute()) {
            // Returns before the output file is opened, so a refused request or one without a body
            // writes no file.
            if (!response.isSuccessful() || response.body() == null) {
                LogUtil.e(this, "download " + panoramicFile.getCameraUrl() + " : " + response.code());
                return false;
            }
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(this, "download " + panoramicFile.getCameraUrl() + " : " + e);
            // Only reached on IOException, which may come after the output file was opened and
            // partly written.
            file.delete();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (downloadF4PicCallback != null) {
            downloadF4PicCallback.onDownloadFinish(status, files);
        }
    }
}
