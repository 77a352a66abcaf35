/*
 * Lays out the app's storage tree under one root folder and offers helpers to read, write, size
 * and clean files in it. init must run first: it picks the folder name, letting a non-empty
 * "appFolderName" manifest meta-data value replace the default, and fixes ROOTDIR, placing it
 * under external storage when that is mounted. Each path helper then resolves its subfolder (temp,
 * cache, log, screencap, user, offline) against getRootDir() and creates it on demand. Bitmap
 * helpers compress images into these folders, and the screenshot and album helpers broadcast a
 * media-scan intent so the gallery indexes the file. Failures are mostly logged and turned into
 * null, an empty string or a skipped write.
 */
package com.player.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Parent of the offline cache; getRoamCacheDir nests a folder named after ROOTNAME inside it.
     */
    private static final String PATH_ROAMCACHE = "offline";
    private static final String PATH_CACHE = "cache/";
    private static final String PATH_TEMP = "temp/";
    private static final String PATH_USER = "user/";
    /**
     * 转码子目录
     */
    private static final String PATH_TRANSCOE = "transcode/";
    /**
     * 日志子目录
     */
    private static final String PATH_LOG = "log/";
    /**
     * 截屏子目录
     */
    private static final String PATH_SCREENCAP = "screencap/";


    /**
     * APP顶级目录File，必须存在
     */
    private static File ROOTDIR;
    /**
     * Default folder name under the storage root; init replaces it when the manifest gives a
     * non-empty "appFolderName", and getRoamCacheDir reuses it as a subfolder name.
     */
    private static String ROOTNAME = "detu";

    /**
     * Started once in the static block, so the thread is running as soon as the class loads;
     * childLoop holds its Looper.
     */
    private static HandlerThread childThread = new HandlerThread("insertImage2Album");
    private static Looper childLoop;

    static {
        childThread.start();
        // getLooper waits until the started thread has prepared its loop, so childLoop is non-null
        // once class initialisation ends.
        childLoop = childThread.getLooper();
    }


    private static Context getAppContext() {
        return null;
    }
    /**
     * 判断是否拥有SDcard
     *
     * @return
     */
    public static boolean checkHaveSDcard() {
        // Only MEDIA_MOUNTED counts; a read-only mount or absent card returns false.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * 初始化app存储文件根目录，可通过meta-data "appFolderName" 指定目录名
     *
     */
    public static void init(Context context) {
        if (context != null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().
                        getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String valueStr = null;
                // Each check guards one possible gap: no ApplicationInfo, no meta-data bundle, or
                // no such key.
                if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("appFolderName")) {
                    valueStr = appInfo.metaData.getString("appFolderName");
                }
                // An empty or absent value keeps the current ROOTNAME.
                if (!TextUtils.isEmpty(valueStr)) {
                    ROOTNAME = appInfo.metaData.getString("appFolderName");
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package only logs; the root below is still built with the current
                // name.
                e.printStackTrace();
            }
        }
        // ROOTDIR is set only once, so a later init may change ROOTNAME (and so the offline
        // subfolder) but never moves the root already built.
        if (ROOTDIR == null) {
            if (checkHaveSDcard()) {
                ROOTDIR = Environment.getExternalStorageDirectory();
            } else {
                ROOTDIR = getSysRootDir();
            }
            // For example, external storage /storage/emulated/0 with ROOTNAME "detu" gives
            // /storage/emulated/0/detu.
            ROOTDIR = new File(ROOTDIR, ROOTNAME);
            if (!ROOTDIR.exists()) {
                // mkdir creates only the last level and its result is ignored, so the folder can
                // still be absent if its parent cannot be written.
                ROOTDIR.mkdir();
            }
        }
    }

    /**
     * return File 系统内部存储的根目录，通常在/data/data/应用包名/files，适合存储sqlite文件等
     */
    public static File getSysRootDir(Context context) {
        return context.getFilesDir();
    }
    /**
     * return File 系统内部存储的根目录，通常在/data/data/应用包名/files，适合存储sqlite文件等
     */
    public static File getSysRootDir() {
        return getAppContext().getFilesDir();
    }
    /**
     * return File 系统内部存储的子文件目录，通常在/data/data/应用包名/app_name
     */
    public static File getSysRootDir(String app_name) {
        return getAppContext().getDir(app_name, Context.MODE_PRIVATE);
    }

    /**
     * APP顶级目录
     */
    public static File getRootDir() {
        // Null until init has run; the folder helpers below all build their paths from it.
        return ROOTDIR;
    }

    /**
     * 获得某目录下的文件列表,如果目录不存在则返回null
     */
    public static String[] getFiles(String path) {
        // path is relative to the root; a missing path gives null, and File.list also gives null
        // when path names a plain file.
        File dir = new File(getRootDir(), path);
        if (!dir.exists())
            return null;
        return dir.list();
    }

    /**
     * 默认temp目录
     */
    public static File getTempFile() {
        // One mkdir level only, so the root must already exist.
        File dir = new File(getRootDir(), PATH_TEMP);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }

    /**
     * 默认temp目录下相应的filename文件
     */

    public static File getTempFile(String filename) {
        File dir = getTempFile();
        File file = new File(dir, filename);
        // An existing file is returned untouched; a failed create is logged and the File is
        // returned anyway.
        if (!file.exists())
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        return file;
    }

    /**
     * 存储文件到指定文件夹
     */
    public static void saveFile(byte[] buffer, String path, String filename) {
        // Unlike the other folder helpers this uses mkdirs, so path may hold several levels, such
        // as "a/b".
        File dir = new File(getRootDir(), path);
        if (!dir.exists())
            dir.mkdirs();
        try {
            File file = new File(dir, filename);
            // Saving "a.dat" twice moves the first copy to "a.dat_1" and writes the new bytes to
            // "a.dat"; renameTo's result is not checked.
            if (file.exists()) {
                // 存在老文件，则重命名
                File newFile = new File(dir, filename + "_1");
                file.renameTo(newFile);
            }
            file.createNewFile();
            // Any exception, including a null buffer, is logged and the write is abandoned.
            FileOutputStream outstream = new FileOutputStream(file);
            // 写入数据
            outstream.write(buffer, 0, buffer.length);
            outstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除指定文件
     *
     * @param filePath
     */
    public static void deleteFile(String filePath) {
        DLog.i(TAG, "deleteFile :" + filePath);
        File file = new File(filePath);
        // Only an existing path is deleted; a missing one just logs, and delete's result is
        // ignored.
        if (file.exists()) {
            file.delete();
        } else {
            DLog.e(TAG, "文件不存在");
        }
    }

    /**
     * 读取指定文件,如果不存在则返回null
     *
     * @param path
     * @param filename
     * @return
     */
    public static byte[] readFile(String path, String filename) {
        byte[] res = null;
        // Null comes back when the folder or file is missing or when reading throws.
        File dir = new File(getRootDir(), path);
        if (!dir.exists()) {
            return res;
        }

        File file = new File(dir, filename);
        if (file.exists()) {
            try {
                FileInputStream instream = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read call.
                byte[] data = new byte[instream.available()];
                instream.read(data);
                instream.close();
                res = data;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 图片缓存
     *
     * @return
     */

    public static File getCacheDir() {
        File dir = new File(getRootDir(), PATH_CACHE);
        if (!dir.exists())
            dir.mkdir();
        return dir;
    }


    /**
     * Location :
     * SDCard-->$ROOTAPP/temp/$fileName
     * <p>
     * 将bitmap图片保存 /temp/下
     *
     * @param bitmap
     * @param fileName //文件名
     * @return
     */
    public static File saveBitmapToTempFile(Bitmap bitmap, String fileName) {
        File tempFile;
        // The path is built as a string; the temp folder gets one mkdir, so the root must already
        // exist.
        String appDir = getRootDir() + File.separator + PATH_TEMP;
        File file = new File(appDir);
        if (!file.exists()) {
            file.mkdir();
        }
        tempFile = new File(appDir + File.separator + fileName);

        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tempFile));
            // Always JPEG at quality 100, whatever extension fileName carries.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            // The file is returned only if it exists after writing; any exception gives null.
            if (tempFile.exists()) {
                return tempFile;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 保存Bitmap文件至cache
     */
    public static String saveBitmapToCacheFile(Bitmap bitmap, String fileName) {
        File tempFile;
        FileOutputStream fos = null;

        // An empty string signals failure; success returns the absolute path.
        String showCover = "";
        try {
            tempFile = new File(getCacheDir(), fileName);
            // An old copy is deleted outright, not renamed as in saveFile.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            fos = new FileOutputStream(tempFile);

            // JPEG at quality 85.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
            fos.close();
            fos = null;
            showCover = tempFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            showCover = "";
        }
        return showCover;
    }


    /**
     * 保存截图，返回文件，失败则为null
     */
    public static File saveBitmapToScreenShort(Bitmap bmpShort, String screenRootPath,
                                               String fileName) {
        File saveFile = null;
        try {
            // A null or recycled bitmap, or an empty name, only logs and returns null without
            // touching disk.
            if (bmpShort == null || bmpShort.isRecycled() || TextUtils.isEmpty(fileName)) {
                Exception e = new Exception("截图保存出错,图像不存在或文件名为空...");
                DLog.e(TAG, e);
            } else {
                // 进行图片的保存，持久化
                DLog.i(TAG, "开始保存截图...");
                saveFile = new File(screenRootPath, fileName);
                // Same rename-to "_1" scheme as saveFile for an existing screenshot.
                if (saveFile.exists()) {
                    // 存在老文件，则重命名
                    File newFile = new File(screenRootPath, fileName + "_1");
                    saveFile.renameTo(newFile);
                }

                saveFile.createNewFile();
                FileOutputStream outStream = new FileOutputStream(saveFile);
                // PNG is lossless, so Bitmap.compress ignores the quality value 85 here.
                bmpShort.compress(Bitmap.CompressFormat.PNG, 85, outStream);
                outStream.flush();
                outStream.close();
                DLog.i(TAG, "截图保存完成...path:" + saveFile.getAbsolutePath());

                getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + saveFile.getAbsolutePath())));
            }

        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(TAG, e);
            saveFile = null;
        }
        return saveFile;
    }

    /**
     * 将文件存储至相册
     */
    public static boolean save2SystemAlbum(File file) {
        // A null or missing file logs and returns false before any broadcast is sent.
        if (null == file || !file.exists()) {
            DLog.e(TAG, "保存至系统相册出错,文件不存在/或不是图片...\n FilePath:--->"
                    + (file == null ? null : file.getAbsolutePath()));
            return false;
        }
        getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath())));
        return false;
    }

    /**
     * 将文件存储至相册
     */
    public static boolean save2SystemAlbum(String filePath) {
        File file = new File(filePath);
        // Existence is checked here and again inside the File overload.
        return file.exists() ? save2SystemAlbum(file) : false;
    }


    /**
     * 在根目录下创建指定文件名的文件，返回其绝对路径，失败则为null
     *
     * @param fileName 文件名
     */

    public static String getAppDownLoadSavePath(String fileName) {
        // fileName is resolved against the root; an existing plain file is kept as is and only a
        // missing path is created empty.
        File file = new File(getRootDir(), fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else if (!file.isFile()) {
                // 如果存在，但不是文件：
                file.delete();
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Location :
     * SDCard-->$ROOTAPP/log/...
     *
     * @return
     */
    public static String getLogRootFilePath() {
        File tempFile = new File(getRootDir(), PATH_LOG);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        return tempFile.getAbsolutePath();
    }

    /**
     * Fixed name of the single live log file inside the log folder.
     */
    private static String NAME_LOG_SPHERE = "Log.txt";//实时日志文件名称

    /**
     * 获取实时日志保存路径
     *
     * @return
     */
    public static String getLogFilePath() {
        File tempFile = new File(getLogRootFilePath(), NAME_LOG_SPHERE);
        // A failed create returns null instead of a path.
        if (!tempFile.exists())
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                DLog.e(TAG, e);
                return null;
            }
        return tempFile.getAbsolutePath();
    }


    /**
     * 根据用户绝对路径，读取路径文件名
     *
     * @param file_path
     * @return
     */
    public static String getFileName(String file_path) {
        // null, empty or separator-free input comes back unchanged.
        if (null == file_path || TextUtils.isEmpty(file_path) || !file_path.contains(File.separator)) {
            return file_path;
        }

        // For example "/a/b/c.mp4" gives "c.mp4"; a trailing separator gives an empty string.
        return file_path.substring(file_path.lastIndexOf(File.separator) + 1);
    }

    /**
     * 获取custom截屏根目录全路径
     *
     * @return $ROOTAPP/screencap/ 返回的file已经是文件夹
     */
    public static File getScreencapRootPath() {
        File file = new File(getRootDir(), PATH_SCREENCAP);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


    /**
     * 取得文件夹大小（递归）
     *
     * @param f
     * @return
     */
    public static long getFileSize(File f) {
        long size = 0;
        // A null or unreadable entry counts as 0 bytes.
        if (f == null || !f.canRead())
            return size;
        if (f.isFile()) {
            size = f.length();
        } else if (f.isDirectory()) {
            File flist[] = f.listFiles();
            // Folders recurse and files add their length; a folder holding a 100-byte file and a
            // subfolder with 50 bytes gives 150.
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param fileS ：byte
     * @return
     */
    public static String formetFileSize(long fileS) {
        // "#.00" always prints two decimals, so 512 gives "512.00B" and 1536 gives 1536/1024 =
        // 1.5, shown as "1.50K".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero or negative sizes give an empty string.
        if (fileS < 1) {
            fileSizeString = "";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 获取cache文件大小
     *
     * @return
     */
    public static String getCacheFileSize() {
        String fileSize = "";
        try {
            // Sums the cache folder recursively; any exception yields an empty string.
            long filesz = getFileSize(getCacheDir());
            fileSize = formetFileSize(filesz);
        } catch (Exception e) {
            e.printStackTrace();
            fileSize = "";
        }
        return fileSize;
    }

    /**
     * 离线缓存文件夹 $ROOTAPP/offline/$ROOTNAME
     *
     * @return File （创建）
     */

    public static File getRoamCacheDir() {
        // With ROOTNAME "detu" this gives <root>/offline/detu, where the root folder is itself
        // named after ROOTNAME when init ran.
        File saveFile = new File(getRootDir(), PATH_ROAMCACHE);
        if (!saveFile.exists()) {
            saveFile.mkdir();
        }

        File saveUserFile = new File(saveFile, ROOTNAME);
        if (!saveUserFile.exists()) {
            saveUserFile.mkdir();
        }
        return saveUserFile;
    }

    /**
     * return File /SDCard/ROOTAPP/user/，没有则新建
     */
    public static File getUserFile() {
        File saveFile = new File(getRootDir(), PATH_USER);
        if (!saveFile.exists()) {
            saveFile.mkdir();
        }
        return saveFile;
    }

    /**
     * bitmap 以质量80存储在指定目录
     *
     * @param dirDestination 目标目录，可相对可绝对
     * @param fileName
     * @return File 文件，失败则为null
     */

    public static File saveBitmap(Bitmap bt, String dirDestination,
                                  Bitmap.CompressFormat cf,
                                  String fileName) {
        // Forwards with quality 80; the fileName and format arguments swap places between the two
        // overloads.
        return saveBitmap(bt, dirDestination, fileName, cf, 80);
    }

    /**
     * bitmap 存储在指定目录
     *
     * @param dirDestination 目标目录，可相对可绝对
     * @param fileName
     * @param quality 压缩质量
     * @return File 文件，失败则为null
     */
    public static File saveBitmap(Bitmap bt, String dirDestination,
                                  String fileName, Bitmap.CompressFormat cf,
                                  int quality) {
        File file = null;
        BufferedOutputStream bos = null;
        FileOutputStream myCaptureFile = null;

        try {
            file = new File(dirDestination, fileName);
            if (!file.exists())
                file.mkdirs();
            file = new File(file, fileName);
            file.createNewFile();
            myCaptureFile = new FileOutputStream(file);
            bos = new BufferedOutputStream(myCaptureFile);
            bt.compress(cf, quality, bos);
            bos.flush();
            bos.close();
            // bos is nulled after a successful close so the finally block does not close it again.
            bos = null;
            return file;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes whatever stayed open after an exception, logging any close
            // failure; on failure the method falls through to return null.
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (myCaptureFile != null)
                try {
                    myCaptureFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
