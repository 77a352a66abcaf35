/*
 * Keeps an app-wide, in-memory list of local 2:1 images and videos and reports them to registered
 * listeners. A periodic timer asks the system media scanner to rescan external storage, and a
 * MEDIA_SCANNER_FINISHED broadcast then starts two MediaStore queries, images on one handler
 * thread and videos on another. Each file that passes the checks is posted to a handler on the
 * thread that first called get(). That handler appends it to allFiles and calls scanMedidaProgress
 * on every listener. When both queries have posted their finish messages, scanMediaFinished is
 * called and the busy flag is cleared, so the next timer tick may rescan. init must run before the
 * first get().
 */
package com.lanlevan.datamodule.libs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanlevan.mediameta.CameraMediaInfo;
import com.lanlevan.mediameta.MediaMetaManager;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MediaUtils;
import com.lanlevan.module.net.player.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;

public class LocalMediaManager {
    /**
     * Gates every log call in this class; it is public so callers can turn logging off.
     */
    public static boolean Debug = true;
    private static final String TAG = "LocalMediaManager";
    private static final int what_progreess = 1;
    private static final int what_finish_image = 2;
    private static final int what_finish_video = 3;

    /**
     * Set by the handler thread when each query's finish message arrives, and reset together only
     * when a rescan starts in notifySystemScanFiles.
     */
    private boolean queryImageFinish, queryVideoFinish;

    /**
     * Marks a rescan in progress. Only the timer task sets it, and checkQueryMediaFinish or
     * stopCheckFileTimer clear it. While it is true, both startCheckFileTimer and new rescan
     * requests do nothing.
     */
    private boolean mTimerWorking = false;
    private Timer mCheckFileTimer = null;
    /**
     * Milliseconds between timer ticks, so a tick every 20 seconds after the first one.
     */
    private static final int DELAY = 20 * 1000;

    /**
     * Used only when sacnFile lists a directory, so that only names MediaUtils takes for video or
     * image reach checkFile.
     */
    FilenameFilter filenameFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return MediaUtils.isVideoByName(name) || MediaUtils.isImageByName(name);
        }
    };

    private static LocalMediaManager localMediaManager;

    /**
     * Wall-clock start of the latest rescan; the two scan-complete logs subtract it to report
     * elapsed time.
     */
    private long timeStart = 0;

    /**
     * Any of the registered actions can arrive here, but only the scanner-finished one starts the
     * MediaStore queries.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (MediaScannerAction.equals(intent.getAction())) {
                findMedia();
                long timeAfterScanning = System.currentTimeMillis();
                if (Debug) {
                    LogUtil.i(TAG, "扫描完成 --->" + timeAfterScanning + "耗时 --->" + (timeAfterScanning - timeStart) + "\n Path :" + intent.getData().toString());
                }
            }
        }
    };

    /**
     * Passed to MediaScannerConnection.scanFile on API 19 and up; it only logs the elapsed time
     * and does not start the queries itself.
     */
    private MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            long timeAfterScanning = System.currentTimeMillis();
            if (Debug) {
                LogUtil.i(TAG, "扫描完成 --->" + timeAfterScanning + "耗时 --->" + (timeAfterScanning - timeStart) + "\n Path :" + path);
            }
        }
    };

    /**
     * Accumulated results. Only UIHandler adds to it and only regesterCallBack removes from it.
     * Worker threads read it under its own lock to skip paths that are already known.
     */
    private List<FileInfo> allFiles = new ArrayList<>();
    /**
     * Listeners are added without duplicates; each one gets per-file progress and the final list.
     */
    private final List<MediaScanCallBack> mListeners = new ArrayList<>();

    /**
     * Loopers of two separate background threads, so the image and video queries can run at the
     * same time.
     */
    private Looper taskLooperPic;
    private Looper taskLooperVideo;


    /**
     * Handler() binds to the looper of the constructing thread, so the first get() must be called
     * on a thread that has a Looper. All list updates and listener callbacks then run there.
     */
    private UIHandler uiHandler = new UIHandler();
    private final IntentFilter intentFilter = new IntentFilter();


    private static Application application;
    private static Context context;

    /**
     * Stores the application context that the private constructor needs to register its receiver.
     */
    public static void init(Application application) {
        LocalMediaManager.application = application;
        context = LocalMediaManager.application.getApplicationContext();
    }

    /**
     * Double-checked lazy singleton; the first call builds the instance, registers the receiver,
     * starts both threads and the timer.
     */
    public static LocalMediaManager get() {
        if (localMediaManager == null) {
            synchronized (LocalMediaManager.class) {
                if (localMediaManager == null) {
                    localMediaManager = new LocalMediaManager();
                }
            }
        }
        return localMediaManager;
    }


    /**
     * Registration goes through the static context, so calling get() before init fails here.
     */
    private LocalMediaManager() {
        // Register receiver for system scanner
        final String DEFAULT_SCHEME = "file";
        intentFilter.addAction(MediaScannerAction);
        intentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // With a data scheme on the filter, only intents carrying a file: URI match.
        intentFilter.addDataScheme(DEFAULT_SCHEME);

        context.registerReceiver(receiver, intentFilter);

        // Both threads share the TAG name. Their loopers are kept and later wrapped in a new
        // Handler for each post.
        HandlerThread thread = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        taskLooperPic = thread.getLooper();


        HandlerThread threadVido = new HandlerThread(TAG, android.os.Process.THREAD_PRIORITY_DEFAULT);
        threadVido.start();
        taskLooperVideo = threadVido.getLooper();


        // The first automatic rescan comes 5 seconds after construction.
        startCheckFileTimer();

    }

    /**
     * Registers the callback once, then replays what is already known only to this new callback.
     * Entries whose file has disappeared are removed from allFiles during the same pass. A null
     * callback still runs the cleanup pass. Returns the singleton for chaining.
     */
    public LocalMediaManager regesterCallBack(MediaScanCallBack mediaScanCallBack) {
        if (mediaScanCallBack != null && mListeners != null && !mListeners.contains(mediaScanCallBack)) {
            mListeners.add(mediaScanCallBack);
        }

        if (!allFiles.isEmpty()) {

            Iterator<FileInfo> iterator = allFiles.iterator();
            while (iterator.hasNext()) {
                FileInfo fileInfo = iterator.next();
                String filePath = fileInfo.getFilePath();
                // Deleted files are pruned from the shared list here, because they are otherwise
                // never removed.
                if (!(new File(filePath).exists())) {
                    if (Debug) {
                        LogUtil.i(this, "文件不存在，删除 --->" + fileInfo.getFileName());
                    }
                    iterator.remove();
                } else {
                    if (mediaScanCallBack != null) {
                        mediaScanCallBack.scanMedidaProgress(fileInfo);
                    }
                }
            }

        }
        return localMediaManager;
    }

    /**
     * Removing an unknown or null callback leaves the list unchanged.
     */
    public LocalMediaManager removeCallBack(MediaScanCallBack mediaScanCallBack) {
        if (mListeners != null) {
            mListeners.remove(mediaScanCallBack);
        }
        return localMediaManager;
    }

    /**
     * Runs the two queries on separate threads. Each one posts its own finish message from its
     * finally block, even if it fails.
     */
    private void findMedia() {
        new Handler(taskLooperPic).post(new Runnable() {
            @Override
            public void run() {
                queryAllImage();
            }
        });

        new Handler(taskLooperVideo).post(new Runnable() {
            @Override
            public void run() {
                queryAllVideo();
            }
        });
    }


    /**
     * Does nothing while a rescan is running. Otherwise it creates a new Timer whose task starts
     * rescans.
     */
    private void startCheckFileTimer() {
        if (mTimerWorking) {
            return;
        }
        if (Debug) LogUtil.i(this, "startCheckFileTimer() ");
        mCheckFileTimer = new Timer();
        // First run after 5 seconds, then a fixed delay of DELAY between runs.
        mCheckFileTimer.schedule(new CheckFileChangeTimerTask(), 5 * 1000, DELAY);
    }


    /**
     * Cancelling the Timer stops all further ticks; the busy flag is cleared so a new timer could
     * start.
     */
    private void stopCheckFileTimer() {
        if (mCheckFileTimer != null) {
            mCheckFileTimer.cancel();
            mCheckFileTimer = null;
            mTimerWorking = false;
        }
    }


    /**
     * Called from the worker threads; the message hands the file to the handler thread, which adds
     * it to allFiles.
     */
    private void notifityDataSetChanged(FileInfo fileInfo) {

        if (Debug) {
            LogUtil.i(this, "扫描到文件 --->" + fileInfo.getFilePath());
        }
        Message message = new Message();
        message.what = what_progreess;
        message.obj = fileInfo;
        uiHandler.sendMessage(message);
    }

    /**
     * Fires only when both flags are true. For example, if video finishes first, this returns
     * without effect and the later image message triggers the callbacks.
     */
    private void checkQueryMediaFinish() {
        if (queryImageFinish && queryVideoFinish) {
            for (MediaScanCallBack mediaScanCallBack : mListeners) {
                // Listeners receive the live allFiles list, which later scans keep appending to.
                mediaScanCallBack.scanMediaFinished(allFiles);
            }
            // Clearing the flag lets the next timer tick start another rescan.
            mTimerWorking = false;
        }
    }

    /**
     * Posting the finish flag, instead of setting it here, keeps all writes to the flags on the
     * handler thread.
     */
    private void notifityQueryImageFinish() {
        if (Debug) LogUtil.i(this, "图片扫描完成 !!! ");

        Message message = new Message();
        message.what = what_finish_image;
        uiHandler.sendMessage(message);

    }

    private void notifityQueryVideoFinish() {
        if (Debug) LogUtil.i(this, "视频扫描完成 !!! ");
        Message message = new Message();
        message.what = what_finish_video;
        uiHandler.sendMessage(message);
    }

    /**
     * Runs on the looper captured when the singleton was built; it serializes list updates and
     * listener calls.
     */
    private class UIHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == what_progreess) {
                FileInfo obj = (FileInfo) msg.obj;

                // Needed because workers only check the list under lock and the add happens later
                // here, so the same path can be posted twice before the first one lands.
                if (!allFiles.contains(obj))
                    allFiles.add(obj);

                for (MediaScanCallBack mediaScanCallBack : mListeners) {
                    mediaScanCallBack.scanMedidaProgress(obj);
                }
            } else if (msg.what == what_finish_video) {

                // Setting a flag and then checking lets the two finish messages arrive in either
                // order.
                queryVideoFinish = true;
                checkQueryMediaFinish();

            } else if (msg.what == what_finish_image) {

                queryImageFinish = true;
                checkQueryMediaFinish();
            }
        }
    }


    /**
     * Callbacks arrive on the handler thread: one per accepted file, then the full list once both
     * queries end.
     */
    public interface MediaScanCallBack {

        void scanMedidaProgress(FileInfo file);

        void scanMediaFinished(List<FileInfo> files);
    }


    /**
     * Scans the whole external storage root for image and video MIME types.
     */
    public LocalMediaManager sacnAllMediaFile(boolean rescan) {
        return notifySystemScanFiles(Environment.getExternalStorageDirectory().getAbsolutePath(), new String[]{"image/*", "video/*"}, rescan);
    }


    /**
     * Runs on the image thread, so it is ordered with queryAllImage. A directory is scanned one
     * level deep with no recursion. A missing or null file is ignored.
     */
    public LocalMediaManager sacnFile(final File file) {
        new Handler(taskLooperPic).post(new Runnable() {
            @Override
            public void run() {
                if (file != null && file.exists()) {
                    if (file.isFile()) {
                        checkFile(file);
                    } else if (file.isDirectory()) {
                        // listFiles returns null when the directory cannot be read; the null check
                        // covers that case.
                        File[] arrayFile = file.listFiles(filenameFilter);
                        if (arrayFile != null && arrayFile.length > 0) {
                            for (File file : arrayFile) {
                                checkFile(file);
                            }
                        }
                    }

                }
            }
        });
        return this;
    }

    /**
     * Lombok rethrows checked exceptions from this method without declaring them.
     */
    @SneakyThrows
    private void checkFile(File file) {
        if (file != null && file.exists() && file.isFile()) {

            // The path name alone picks the branch; any file not recognised as video is treated as
            // an image.
            if (MediaUtils.isVideoByName(file.getAbsolutePath())) {
                final FileInfo fileInfo = new FileInfo();
                final String path = file.getAbsolutePath();
                fileInfo.setFilePath(path);

                // Holding the list lock covers the duplicate check and metadata reads, but the add
                // itself happens later on the handler thread.
                synchronized (allFiles) {
                    if (!allFiles.contains(fileInfo)) {

                        int height;
                        int width;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(file.getAbsolutePath());
                        String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        retriever.release();
                        // Files without stored dimensions are skipped, and parsing empty strings
                        // is never attempted.
                        if (TextUtils.isEmpty(sHeight) || TextUtils.isEmpty(sWidth)) {
                            return;
                        }

                        // Example: 3840 by 1920 passes because 1920 * 2 == 3840, while 1920 by
                        // 1080 is rejected.
                        height = Integer.parseInt(sHeight);
                        width = Integer.parseInt(sWidth);
                        // only 2:1 panoramas are accepted
                        if (height == 0 || width == 0 || height * 2 != width) {
                            return;
                        }

                        fileInfo.setFilePath(path);
                        fileInfo.setThumburl(path);

                        // Camera metadata is optional. Without it the device and calibration stay
                        // unset.
                        CameraMediaInfo mediaInfo = MediaMetaManager.getInstance().getCameraInfo(file.getAbsolutePath());
                        if (mediaInfo != null) {
                            if (mediaInfo != null) {
                                String calibration = mediaInfo.getCalibration();
                                if (Debug) {
                                    LogUtil.i(TAG, path + "\n获取到标定 ：" + calibration);
                                }
                                // A non-numeric device string throws NumberFormatException out of
                                // checkFile.
                                fileInfo.setDevice(Integer.parseInt(mediaInfo.getPlayerDevive()));
                                fileInfo.setCalibration(calibration);
                            }

                        }

                        // Videos are tagged 6 and images 3, the same as in the MediaStore queries.
                        fileInfo.setPicmode(6);
                        // The time is taken from File.lastModified, not from a MediaStore column.
                        fileInfo.setTime(file.lastModified());
                        fileInfo.setFileName(file.getName());
                        fileInfo.setHeight(height);
                        fileInfo.setWidth(width);

                        notifityDataSetChanged(fileInfo);


                    }
                }

            } else {
                // Only the bounds are decoded (inJustDecodeBounds), so no pixel memory is
                // allocated. An undecodable file leaves both sizes at 0 and is rejected.
                final FileInfo fileInfo = new FileInfo();
                final String path = file.getAbsolutePath();
                fileInfo.setFilePath(path);
                synchronized (allFiles) {
                    if (!allFiles.contains(fileInfo)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        if (options.outHeight == 0 || options.outWidth == 0 || options.outHeight * 2 != options.outWidth) {
                            return;
                        }

                        fileInfo.setThumburl(path);
                        CameraMediaInfo mediaInfo = MediaMetaManager.getInstance().getCameraInfo(file.getAbsolutePath());
                        if (mediaInfo != null) {
                            String calibration = mediaInfo.getCalibration();
                            if (Debug) {
                                LogUtil.i(TAG, path + "\n获取到标定 ：" + calibration);
                            }
                            // Unlike the query path, here the device is set even when the
                            // calibration is empty.
                            fileInfo.setDevice(Integer.parseInt(mediaInfo.getPlayerDevive()));
                            fileInfo.setCalibration(calibration);
                        }

                        fileInfo.setPicmode(3);
                        fileInfo.setTime(file.lastModified());
                        fileInfo.setFileName(file.getName());
                        fileInfo.setWidth(options.outWidth);
                        fileInfo.setHeight(options.outHeight);

                        notifityDataSetChanged(fileInfo);
                    }
                }
            }
        }
    }


    /**
     * When rescan is true and no rescan is running, the finish flags are reset and the system
     * scanner is asked to scan the path. The queries then start from the receiver. When rescan is
     * false, MediaStore is queried directly. This method does not set mTimerWorking itself.
     */
    public LocalMediaManager notifySystemScanFiles(final String path, String[] mime, boolean rescan) {

        if (rescan) {
            if (!mTimerWorking) {
                queryVideoFinish = queryImageFinish = false;
                timeStart = System.currentTimeMillis();
                if (Debug) {
                    LogUtil.i(TAG, "开始扫描 --->" + timeStart + "\n Path :" + path);
                }

                // API 19 and up use MediaScannerConnection. Older releases get a MEDIA_MOUNTED
                // broadcast for the path instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MediaScannerConnection.scanFile(context, new String[]{path}, mime, listener);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path));
                    context.sendBroadcast(intent);
                }
            } else {
                if (Debug) {
                    LogUtil.i(TAG, "正在扫描中,扫描 --->" + timeStart + "\n Path :" + path);
                }
            }
        } else {
            // Queries MediaStore as it stands, without resetting the finish flags.
            findMedia();
        }

        return localMediaManager;
    }

    private static final String MediaScannerAction = "android.intent.action.MEDIA_SCANNER_FINISHED";


    /**
     * Walks every external image, newest first, and posts those that exist, are not hidden, are
     * not yet listed and are exactly twice as wide as tall. Any exception ends the walk, but
     * finally still closes the cursor and posts the finish message.
     */
    private void queryAllImage() {
        if (Debug) LogUtil.i(TAG, "开始搜索图片 !!!");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    FileInfo fileInfo;
                    String path;
                    // The whole row is handled under the list lock, including the slow calibration
                    // lookup.
                    synchronized (allFiles) {
                        fileInfo = new FileInfo();
                        path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                        File file = new File(path);
                        if (!file.exists()) {
                            if (Debug) LogUtil.d(TAG, path + "-->File is not exists !!!");
                            continue;
                        }
                        // Names starting with a dot are skipped.
                        if (file.getName().startsWith(".")) {
                            continue;
                        }
                        fileInfo.setFilePath(file.getAbsolutePath());
                        // The lookup uses a FileInfo that carries only the path, so it matches an
                        // existing entry only as far as FileInfo equality compares paths.
                        if (allFiles.contains(fileInfo)) {
                            continue;
                        }

                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
                        // MediaStore may store 0 for size; then the file header is decoded to get
                        // the real bounds.
                        if (width == 0 || height == 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            width = options.outWidth;
                            height = options.outHeight;
                        }

                        if (Debug) LogUtil.i(TAG, "搜索到图片:" + path + "--" + "宽:" + width + "--" + "高:" + height);

                        // Example: 6000 by 3000 passes, 4000 by 3000 and any zero or negative size
                        // are skipped.
                        if (height <= 0 || width <= 0 || width != 2 * height) {

                            if (Debug) LogUtil.i(TAG, "已包含此文件:" + fileInfo.getFilePath());
                            continue;
                        }

                        cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));


                        fileInfo.setThumburl(file.getAbsolutePath());
                        // Only the last extension is stripped for the title: "a.b.jpg" becomes
                        // "a.b". The file name keeps the full display name.
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(title)) {
                            if (title.contains(".")) {
                                title = title.substring(0, title.lastIndexOf("."));
                            }
                        }
                        fileInfo.setTitle(title);
                        fileInfo.setTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
                        fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                        fileInfo.setWidth(width);
                        fileInfo.setHeight(height);
                        fileInfo.setPicmode(3);

                        long timeBeforGetCalibration = System.currentTimeMillis();

                        // The time spent in this lookup is logged separately because it runs for
                        // every accepted row.
                        CameraMediaInfo mediaInfo = MediaMetaManager.getInstance().getCameraInfo(path);
                        if (Debug) {
                            LogUtil.i(TAG, "获取标定用时 ：" + (System.currentTimeMillis() - timeBeforGetCalibration));
                        }

                        if (mediaInfo != null) {
                            String calibration = mediaInfo.getCalibration();
                            if (Debug) {
                                LogUtil.i(TAG, path + "\n获取到标定 ：" + calibration);
                            }
                            // Device and calibration are set only when a non-empty calibration
                            // exists. A non-numeric device aborts the whole query through the
                            // catch.
                            if (!TextUtils.isEmpty(calibration)) {
                                fileInfo.setDevice(Integer.parseInt(mediaInfo.getPlayerDevive()));
                                fileInfo.setCalibration(calibration);
                            }

                        }
                        notifityDataSetChanged(fileInfo);

                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Sent on success and on failure, so the combined finish callback is never held back
            // by an error here.
            notifityQueryImageFinish();
        }
    }


    private void queryAllVideo() {
        if (Debug) LogUtil.i(TAG, "开始搜索视频 !!!");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    MediaStore.Video.Media.DATE_ADDED + " desc");
            if (cursor != null) {

                while (cursor.moveToNext()) {
                    FileInfo fileInfo = new FileInfo();
                    String path;
                    // The DATA column holds the file path; rows whose file is gone are skipped
                    // before any locking.
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    File file = new File(path);

                    if (!file.exists()) {
                        if (Debug) LogUtil.d(TAG, path + "-->File is not exists !!!");
                        continue;
                    }
                    // The canonical absolute path is used for both the duplicate check and the
                    // stored path.
                    path = file.getAbsolutePath();
                    fileInfo.setFilePath(path);
                    if (file.getName().startsWith(".")) {
                        continue;
                    }

                    // Here only the duplicate check and the metadata work hold the list lock; the
                    // existence and hidden-name checks run before it.
                    synchronized (allFiles) {
                        if (allFiles.contains(fileInfo)) {
                            continue;
                        }

                        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));

                        // When MediaStore has no size, the first frame is decoded and its bitmap
                        // size is used. If no frame comes back, the sizes stay invalid and the row
                        // is skipped below.
                        if (width <= 0 || height <= 0) {

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(path);
                            Bitmap bitmap;
                            bitmap = retriever.getFrameAtTime();
                            if (bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            }
                            retriever.release();
                        }

                        if (Debug) {
                            LogUtil.i(TAG, "搜索到视频:" + path + "--" + "宽:" + width + "--" + "高:" + height);
                        }

                        // Same 2:1 rule as for images, for example 5760 by 2880.
                        if (width <= 0 || height <= 0 || width != 2 * height) {
                            if (Debug) LogUtil.i(TAG, "已包含此文件:" + fileInfo.getFilePath());
                            continue;
                        }

                        cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                        fileInfo.setThumburl(path);
                        // The file name keeps the extension; the title has only the last extension
                        // removed.
                        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                        fileInfo.setFileName(title);
                        if (!TextUtils.isEmpty(title)) {
                            if (title.contains(".")) {
                                title = title.substring(0, title.lastIndexOf("."));
                            }
                        }
                        fileInfo.setTitle(title);

                        fileInfo.setWidth(width);
                        fileInfo.setHeight(height);
                        // Duration and modification time come straight from MediaStore columns.
                        fileInfo.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        fileInfo.setTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                        fileInfo.setPicmode(6);

                        long timeBeforGetCalibration = System.currentTimeMillis();

                        CameraMediaInfo mediaInfo = MediaMetaManager.getInstance().getCameraInfo(path);
                        if (Debug) {
                            LogUtil.i(TAG, "获取标定用时 ：" + (System.currentTimeMillis() - timeBeforGetCalibration));
                        }

                        if (mediaInfo != null) {
                            String calibration = mediaInfo.getCalibration();
                            if (Debug) {
                                LogUtil.i(TAG, path + "\n获取到标定 ：" + calibration);
                            }
                            if (!TextUtils.isEmpty(calibration)) {
                                fileInfo.setDevice(Integer.parseInt(mediaInfo.getPlayerDevive()));
                                fileInfo.setCalibration(calibration);
                            }

                        }
                        notifityDataSetChanged(fileInfo);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Posted even after an exception, which lets checkQueryMediaFinish complete.
            notifityQueryVideoFinish();
        }

    }


    /**
     * Writes a full-screen-kind thumbnail as a PNG next to the video with the same base name, for
     * example /d/clip.mp4 gives /d/clip.png. It returns that path, or null if the video is missing
     * or no thumbnail was produced.
     */
    private static String getVideoThumbnail(String videoPath) {
        File vF = new File(videoPath);
        if (vF.exists()) {
            String videoName = vF.getName();
            // Expects the file name to contain a dot, since the base name is cut at the last one.
            String simpleName = videoName.substring(0, videoName.lastIndexOf("."));
            File f = vF.getParentFile();
            String path = f.getAbsolutePath();
            File imgF = new File(path, simpleName + ".png");
            return (bitmap2File(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND), imgF.getAbsolutePath()));
        }
        return null;
    }

    /**
     * Returns the written path, or null for a null bitmap or a write error. The bitmap is recycled
     * after a successful write, so callers must not use it afterwards.
     */
    private static String bitmap2File(Bitmap bitmap, String path) {
        File f = new File(path);
        if (bitmap == null) {
            return null;
        }
        // Any existing file at the path is deleted first, so the PNG replaces it.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            return null;
        }

        return f.getAbsolutePath();
    }


    /**
     * Runs on the Timer's own thread. It starts a full rescan only when none is running.
     */
    class CheckFileChangeTimerTask extends TimerTask {
        public void run() {
            if (!mTimerWorking) {
                if (Debug) LogUtil.i(this, "CheckFileChangeTimerTask Start !!!");
                // Rescan and busy flag are set in that order. The flag stays set until both
                // queries report finished on the handler thread.
                sacnAllMediaFile(true);
                mTimerWorking = true;
            }
        }
    }
}
