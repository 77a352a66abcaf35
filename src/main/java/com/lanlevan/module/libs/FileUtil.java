/*
 * Manages the app's working folder and the files kept there. init picks the base directory once:
 * external storage when it is mounted, otherwise the internal files directory. It then appends a
 * folder name that the manifest meta-data key appFolderName can override. Until init has run,
 * getRootDir returns null, and the helpers that build on it produce relative paths. Each subfolder
 * getter creates its directory on demand with a single-level mkdir, so the root must already
 * exist. On top of these sit helpers that write byte arrays and bitmaps, read files back, delete
 * trees, measure and format cache size, and ask the media scanner to index saved images.
 */
package com.lanlevan.module.libs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanlevan.module.app.DTBaseApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();
    /**
     * Set only inside init and never reset, so the folder chosen by the first init call stays for
     * the life of the process.
     */
    private static File ROOTDIR;

    private static String NAME_LOG_SPHERE = "Log.txt";

    /**
     * Default folder name under the base directory. init replaces it with the manifest value when
     * one is present, and getRoamCacheDir also uses it as a subfolder name.
     */
    private static String ROOTNAME ="detu";

    private static final String PATH_TEMP = "temp/";
    private static final String PATH_SCREENCAP = "screencap/";
    private static final String PATH_TRANSCOE = "transcode/";
    private static final String PATH_USER = "user/";
    private static final String PATH_CACHE = "cache/";
    private static final String PATH_LOG ="log/";
    private static final String PATH_ROAMCACHE = "offline";

    private static HandlerThread childThread;
    private static Looper childLoop;

    static {
        childThread = new HandlerThread("insertImage2Album");
        childThread.start();
        childLoop = childThread.getLooper();
    }

    /**
     * Helpers that take no Context parameter get one through here.
     */
    private static Context getContext(){
        return DTBaseApplication.getAppContext();
    }

    public static boolean checkHaveSDcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * The manifest lookup runs on every call with a non-null context, but ROOTNAME changes only
     * when the meta-data value is non-empty. A missing package is printed, and the current name is
     * kept.
     */
    public static void init(Context cotnext){
        if( cotnext != null ) {
           try {
               PackageManager pm = cotnext.getPackageManager();
               ApplicationInfo applicationInfo = pm.getApplicationInfo(cotnext.getPackageName(),PackageManager.GET_META_DATA);
               String appFolderName = null;
               if( applicationInfo != null && applicationInfo.metaData != null && applicationInfo.metaData.containsKey("appFolderName"))
                   appFolderName = applicationInfo.metaData.getString("appFolderName");
               if( !TextUtils.isEmpty(appFolderName) )
                   ROOTNAME = applicationInfo.metaData.getString("appFolderName");
           } catch (PackageManager.NameNotFoundException e) {
               e.printStackTrace();
           }
       }

        // Only the first call builds the directory. Later calls can still change ROOTNAME, which
        // then affects getRoamCacheDir but not ROOTDIR.
        if (ROOTDIR == null) {
            if (checkHaveSDcard()) {
                ROOTDIR = Environment.getExternalStorageDirectory();
            } else {
                ROOTDIR = getSysRootDir();
            }
            ROOTDIR = new File(ROOTDIR, ROOTNAME);
            if (!ROOTDIR.exists()) {
                // mkdir creates just this one level; the base directory is expected to exist
                // already.
                ROOTDIR.mkdir();
            }
        }
    }

    public static File getSysRootDir(Context context) {
        return context.getFilesDir();
    }

    public static File getSysRootDir() {
        return getContext().getFilesDir();
    }

    /**
     * Context.getDir creates the named private directory if needed.
     */
    public static File getSysRootDir(String path) {
        return getContext().getDir(path, Context.MODE_PRIVATE);
    }

    public static File getRootDir() {
        return ROOTDIR;
    }

    /**
     * Returns null when the subfolder does not exist, and File.list also returns null when the
     * path is a plain file.
     */
    public static String[] getFiles(String dir) {
        File file = new File(getRootDir(), dir);
        if (!file.exists()) {
            return null;
        } else {
            return file.list();
        }
    }
    public static File getTempFile() {
        File tempFile = new File(getRootDir(), PATH_TEMP);
        if (!tempFile.exists()) {
            tempFile.mkdir();
        }
        return tempFile;
    }

    /**
     * Creates an empty file if none exists. An IOException is only printed, and the File is
     * returned either way.
     */
    public static File getTempFile(String filename) {
        File dir = getTempFile();
        File tempfile = new File(dir, filename);
        if (!tempfile.exists()) {
            try {
                tempfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return tempfile;
    }

    /**
     * Writes buf to path/name under the root, creating any missing folders with mkdirs. An
     * existing file is first renamed to name_1 to keep its content aside. Any exception, including
     * one from a null buf, is printed and swallowed.
     */
    public static void saveFile(byte[] buf, String path, String name) {
        File dir = new File(getRootDir(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File file = new File(dir, name);
            if (file.exists()) {
                file.renameTo(new File(dir, name + "_1"));
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buf, 0, buf.length);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件,如果是文件夹,递归删除所有子文件,并删除该文件夹
     */
    public static boolean deleteFile(final String filePath){
        // An empty path counts as success, and a path that is missing or not writable is logged
        // and also returns true. For a directory, each child is deleted recursively and its result
        // ignored. The method then calls itself on the directory again, so that once the listing
        // is empty the file.delete branch removes it.
        LogUtil.i(TAG,"deleteFile :"+filePath);
        if(TextUtils.isEmpty(filePath) )
            return true;
        File file = new File(filePath);
        if(file.exists() && file.canWrite()){
            if( file.isFile() ){
                return file.delete();
            }
            else{
                boolean isallok = false;
                File[] subfiles = file.listFiles();
                if( subfiles.length > 0 ){
                    for (File subfile : subfiles)
                        deleteFile(subfile.getAbsolutePath());
                    isallok = deleteFile(file.getAbsolutePath());
                }
                else{
                    return file.delete();
                }
                return isallok;
            }
        }else{
            LogUtil.e(TAG,"文件不存在");
        }
        return true;
    }

    /**
     * Returns null when the folder or file is missing or when reading fails. The buffer is sized
     * from available() and filled with a single read.
     */
    public static byte[] readFile(String path, String name) {
        File dir = new File(getRootDir(), path);
        if (!dir.exists()) {
            return null;
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            byte[] buf = new byte[size];
            fis.read(buf);
            fis.close();
            return buf;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File getCacheDir() {
        File file = new File(getRootDir(), PATH_CACHE);
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }


    /**
     * Writes a JPEG at quality 100 into the temp folder, replacing any file of that name because
     * FileOutputStream truncates. Returns null on failure.
     */
    public static File saveBitmapToTempFile(Bitmap mBitmap,String fileName) {
        String savePath;
        String scPath = getRootDir() + File.separator+PATH_TEMP;
        File sc = new File(scPath);
        if (!sc.exists()) {
            sc.mkdir();
        }
        savePath = scPath +  File.separator + fileName;
        File file = new File(savePath);

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
            if(file.exists()){
                return file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes any earlier file of the same name, writes a JPEG at quality 85, and returns its
     * absolute path, or an empty string on failure.
     */
    public static String saveBitmapToCacheFile(Bitmap bitmap, String fileName) {
        try{
            File file = new File(getCacheDir(),fileName);
            if( file.exists() )
                file.delete();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null or recycled bitmap, or an empty name, is logged and yields null. The target folder is
     * not created here, so path must already exist; otherwise createNewFile throws and the method
     * returns null. The image is written as PNG, for which the quality value is ignored. A
     * media-scan broadcast with a file URI then asks the system gallery to index it.
     */
    public static File saveBitmapToScreenShort(Bitmap bitmap,String path,String name){
        try
        {
            if(bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(name)) {
                LogUtil.e(TAG,new Exception("截图保存出错,图像不存在或文件名为空..."));
                return null;
            }
            LogUtil.i(TAG,"开始保存截图...");
            File file = new File(path,name);
            // Keeps any earlier capture by renaming it to name_1 before the new file is created.
            if( file.exists() )
            {
                File oldfile = new File(path,name+"_1");
                file.renameTo(oldfile);
            }
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
            LogUtil.i(TAG,"截图保存完成...path:"+file.getAbsolutePath());
            getContext().sendBroadcast(//保存至系统相册
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + file.getAbsolutePath())));
            return file;
        }catch(Exception e){
            e.printStackTrace();
            LogUtil.e(TAG,e);
        }
        return null;
    }

    /**
     * Sends the media-scan request only for an existing file; a null or missing file is logged
     * with its path, if it has one.
     */
    public static boolean save2SystemAlbum(File file){
        if(file != null && file.exists()){
                getContext().sendBroadcast(//保存至系统相册
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://" + file.getAbsolutePath())));
            }else{
                LogUtil.e(TAG,"保存至系统相册出错,文件不存在/或不是图片...\n FilePath:--->"+(file != null ? file.getAbsolutePath() : null));
        }
        return false;
    }
    /**
     * A path that does not exist returns false without logging.
     */
    public static boolean save2SystemAlbum(String path){
        File file = new File(path);
        if(file.exists())
            return save2SystemAlbum(file);
        return false;
    }
    /**
     * Makes sure a regular file with this name exists under the root and returns its absolute
     * path, or null if creating it throws. A directory already at that path is deleted first,
     * which succeeds only when it is empty.
     */
    public static String getAppDownLoadSavePath(String name){
        File file = new File(getRootDir(),name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                if (!file.isFile()) {
                    file.delete();
                    file.createNewFile();
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    public static String getLogRootFilePath(){
        File rootLogfile = new File(getRootDir(), PATH_LOG);
        if (!rootLogfile.exists()) {
            rootLogfile.mkdir();
        }
        return rootLogfile.getAbsolutePath();
    }

    /**
     * Returns the path of log/Log.txt under the root, creating the file when absent, or null if
     * creation fails.
     */
    public static String getLogFilePath(){
        File logFile = new File(getLogRootFilePath(), NAME_LOG_SPHERE);
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG,e);
                return null;
            }
        }
        return logFile.getAbsolutePath();
    }

    /**
     * Keeps only the text after the last separator, so "a/b/c.jpg" becomes "c.jpg". Null, empty or
     * separator-free input comes back unchanged.
     */
    public static String getFileName(String filePath){
        String fileName = filePath;
        if( fileName == null || TextUtils.isEmpty(fileName) )
            return fileName;
        if( fileName.contains(File.separator) ){
            int lastSeparatorStr =  fileName.lastIndexOf(File.separator)+1;
            fileName = fileName.substring(lastSeparatorStr);
        }
        return fileName;
    }
    public static File getScreencapRootPath() {
        File rootLogfile = new File(getRootDir(), PATH_SCREENCAP);
        if (!rootLogfile.exists()) {
            rootLogfile.mkdir();
        }
        return rootLogfile;
    }

    //--------------------------------缓存文件管理--------------------------------------------------
    public static long getFileSize(File file) {
        // Sums file lengths, recursing into subdirectories. A null or unreadable argument yields
        // 0.
        long size = 0;
        if(file == null || !file.canRead())//文件不可读
            return size;

        if(file.isFile())
            size = file.length();
        else if(file.isDirectory()){
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getFileSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Picks the largest binary unit that fits and prints two decimals. 1536 becomes 1536 / 1024 =
     * 1.5, shown as "1.50KB", and 500 is shown as "500.00B". Sizes below 1 byte are reported as
     * "0.00MB".
     */
    public static String formetFileSize(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1) {
            fileSizeString = "0.00MB";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }


    /**
     * Formatted size of the cache folder, or an empty string if measuring throws.
     */
    public static String getCacheFileSize(){
        try {
            long size = getFileSize(FileUtil.getCacheDir()) ;
            return formetFileSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Nests a folder named after ROOTNAME inside the offline folder, creating both levels as
     * needed.
     */
    public static File getRoamCacheDir(){
        File roamDir = new File(getRootDir(),PATH_ROAMCACHE);
        if( !roamDir.exists() )
            roamDir.mkdir();
        File m_File = new File(roamDir,ROOTNAME);
        if (!m_File.exists()) {
            m_File.mkdir();
        }
        return m_File;
    }

    public static File getUserFile(){
        File userDir = new File(getRootDir(),PATH_USER);
        if (!userDir.exists()) {
            userDir.mkdir();
        }
        return userDir;
    }

    /**
     * Delegates with quality 80. The file name and the format swap places between the two
     * overloads.
     */
    public static File saveBitmap(Bitmap bmp, String path,Bitmap.CompressFormat compressFormat, String fileNameWithExt) {
         return saveBitmap(bmp, path, fileNameWithExt, compressFormat, 80);
    }
    /**
     * 保存bitmap到文件夹
     *
     * @param bmp  需要保存的bitmap
     * @param path 保存的绝对路径
     * @param compressFormat  类型
     * @param quality 质量
     */
    @Nullable
    public static File saveBitmap(Bitmap bmp, String path, String fileNameWithExt, Bitmap.CompressFormat compressFormat, int quality) {
        // Creates the folder with mkdirs when it is missing. If the file already exists,
        // createNewFile returns false and the existing File is returned without being overwritten.
        // Otherwise the bitmap is compressed into it and the file is returned, or null on an
        // exception. The finally block closes the streams again, whether or not the try already
        // closed them.
        BufferedOutputStream outStream = null;
        FileOutputStream fos = null;
        try {
            // 创建文件夹
            File folderFile = new File(path);
            if (!folderFile.exists() || !folderFile.isDirectory()) {
                folderFile.mkdirs();
            }
            // 建立文件
            File file = new File(folderFile, fileNameWithExt);
            if (!file.createNewFile()) {
                return new File(folderFile, fileNameWithExt);
            }
            fos = new FileOutputStream(file);
            outStream = new BufferedOutputStream(fos);
            bmp.compress(compressFormat, quality, outStream);  // 文件压缩
            outStream.flush();
            outStream.close();
            return file;

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (fos != null){
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
