/*
 * Shrinks an image on a background thread and saves it as JPEG. doInBackground first reads only
 * the image bounds and picks a power-of-two sample size. It then decodes the image and compresses
 * it to the destination path. onPostExecute hands the status and that same path to the callback on
 * the main thread. dstPath is the state shared by the two steps, and it is set before any early
 * return.
 */
package com.lanlevan.dtshare.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses an image for sharing: execute(srcPath, dstPath) writes the image, halved until its
 * longer side is at most MAX_SIDE, as JPEG to dstPath, then reports 1 (done) or 2 (failed).
 */
public class ZipFileAsyncTask extends AsyncTask<String, Void, Integer> {

    private static final int MAX_SIDE = 2048;
    private final AsyncTaskCallBack callBack;
    private String dstPath;

    public ZipFileAsyncTask(AsyncTaskCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Integer doInBackground(String... paths) {
        dstPath = paths[1];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(paths[0], options);
        options.inSampleSize = 1;
        // Integer division on each pass, for example a 5000x3000 image: 5000/1 and 5000/2=2500 are
        // both above 2048, and 5000/4=1250 is not, so inSampleSize ends at 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(paths[0], options);
        // An unreadable or non-image source decodes to null and reports 2, while dstPath is
        // already set for the callback.
        if (bitmap == null) {
            return 2;
        }
        // Try-with-resources closes the output even when compress throws, and a failed open or
        // write reports 2 like a failed encode.
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out) ? 1 : 2;
        } catch (IOException e) {
            return 2;
        }
    }

    @Override
    protected void onPostExecute(Integer taskId) {
        if (callBack != null) {
            callBack.asyncTaskFinish(taskId, dstPath);
        }
    }
}
