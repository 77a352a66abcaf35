package com.lanlevan.mediameta;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native video helpers of the metadata library (see MediaMetaManager): the
 * thumbnail is the video's first frame, read by the platform's retriever, scaled and written as
 * JPEG.
 */
public class FfmegUtils {

    public static boolean getVideoThumb(String videoPath, String thumbPath, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(thumbPath)) {
                return Bitmap.createScaledBitmap(frame, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (RuntimeException | IOException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
