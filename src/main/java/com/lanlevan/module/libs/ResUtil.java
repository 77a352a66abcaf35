package com.lanlevan.module.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.player.panoplayer.utils.ResourceUtil;

import java.io.File;

/**
 * Resource ids looked up by name, and content uris of files.
 */
public class ResUtil extends ResourceUtil {

    public static Uri getImageContentUri(Context context, File file) {
        return getMediaContentUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file);
    }

    public static Uri getVideoContentUri(Context context, File file) {
        return getMediaContentUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file);
    }

    /**
     * The uri of the app's FileProvider (authority: package name + ".fileprovider") for the file.
     */
    public static Uri getFileExternalContentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The media store row of the file, added when it has none.
     */
    private static Uri getMediaContentUri(Context context, Uri table, File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ", new String[]{path}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, String.valueOf(cursor.getLong(0)));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        return context.getContentResolver().insert(table, values);
    }
}
