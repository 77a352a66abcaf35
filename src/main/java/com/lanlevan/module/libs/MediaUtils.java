/*
 * Static helpers that classify local media files by extension, read image and video dimensions,
 * and build FileInfo records for 2:1 panoramic pictures and videos. getFileInfoByFile is the main
 * path: it uses isVideoByName to choose a branch, reads width and height, and for a 2:1 file adds
 * a thumbnail path, the time and camera metadata from MediaMetaManager. Video thumbnails come from
 * getThumbPath, which tries getVideoThumbnail and bitmap2File first and FfmegUtils second. The
 * shared Debug flag only controls the calibration logging, and installApp is a separate helper
 * that hands an APK to the system installer.
 */
package com.lanlevan.module.libs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lanlevan.mediameta.CameraMediaInfo;
import com.lanlevan.mediameta.FfmegUtils;
import com.lanlevan.mediameta.MediaMetaManager;
import com.lanlevan.module.net.player.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import lombok.SneakyThrows;

public class MediaUtils {
    /**
     * Global switch read by getFileInfoByFile; when true, every calibration string found for a
     * panoramic file is logged.
     */
    public static boolean Debug = true;
    private static final String TAG = "MediaUtils";

    /**
     * 判断一个 jpg文件是否是全景图片
     *
     * @param pic 需要判断的文件对象
     * @return 如果 是全景jpg图片  true ，其他 false
     */
    public static boolean isPanoPic(File pic) {
        // Only the extension is checked here, so a file named x.jpg counts even if its contents
        // are another format.
        if (pic.exists() && isJpg(pic)) {
            HashMap<String, Integer> hashMap = getPicSize(pic);
            if (hashMap != null) {
                // A 2:1 width-to-height ratio is taken as equirectangular panorama, e.g. 4000x2000
                // passes and 4000x3000 does not; both values are unboxed before the compare.
                if (hashMap.get("width") == (2 * hashMap.get("height"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断图片是不是detu厂家的全景图
     *
     * @param path 图片的绝对路径
     * @return
     */
    public static boolean isDetuPic(String path) {
        try {
            // Opening the EXIF reader can throw IOException for a missing or unreadable file,
            // which is logged and turns into false.
            ExifInterface exifInterface = new ExifInterface(path);
            String make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            // Exact, case-sensitive match on the EXIF Make tag; a missing tag gives null, which
            // never equals the string.
            if (TextUtils.equals(make, "Detu Company")) {
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取图片文件的尺寸
     *
     * @param pic 图片文件
     * @return
     */
    public static HashMap<String, Integer> getPicSize(File pic) {
        // Callers get an empty map rather than null when the file is not a readable image, so
        // get("width") then returns null.
        HashMap<String, Integer> hashMap = new HashMap<>();
        if (pic.exists() && pic.isFile() && isImage(pic.getAbsolutePath())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置这个属性为true，允许你能够计算选项的图像的大小而不用分配内存。
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth
            // and outHeight from the image header.
            BitmapFactory.decodeFile(pic.getAbsolutePath(), options);
            hashMap.put("width", options.outWidth);
            hashMap.put("height", options.outHeight);
        }
        return hashMap;
    }


    /***
     * 判断文件是否为JPG文件
     * @param jpgFile  需要进行判断的文件对象
     * @return 如果为JPG文件返回 true,否则返回 false
     */
    public static boolean isJpg(File jpgFile) {
        if (jpgFile.exists() && jpgFile.isFile() && jpgFile.canRead()) {
            String extensionName = getExtensionName(jpgFile.getName());
            // Only the exact forms jpg and JPG are accepted: "Jpg" and "jpeg" both return false
            // here, unlike isImageByName.
            if (extensionName.equals("jpg") || extensionName.equals("JPG")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String imagePath) {
        File image = new File(imagePath);
        // The file must exist, be a regular file and be readable before its name is checked; the
        // contents are never inspected.
        if (image.exists() && image.isFile() && image.canRead()) {
            return isImageByName(image.getName());
        }
        return false;
    }

    public static boolean isImageByName(String imageName) {
        String[] videoExtension = new String[]{"jpg", "jpeg", "png", "bmp", "gif"};
        String extension = getExtensionName(imageName);
        for (String video : videoExtension) {
            // Case-insensitive, so "PNG" and "Jpeg" both match.
            if (video.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVideoByName(String videoName) {
        String[] videoExtension = new String[]{"AVI", "mov", "wma", "rmvb", "rm", "flash", "mp4", "mid", "3GP"};
        String extension = getExtensionName(videoName);
        for (String video : videoExtension) {
            // Because getExtensionName returns the whole name when there is no dot, a bare name
            // such as "mp4" is also treated as a video.
            if (video.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取文件的扩展名
     *
     * @param fileName 文件名
     * @return 返回文件的扩展名
     */
    public static String getExtensionName(String fileName) {
        if ((fileName != null) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            // The dot must exist and not be the last character: "a.tar.gz" gives "gz", while
            // "README" and "file." are returned unchanged, as are null and "".
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        return fileName;
    }

    /**
     * 根据文件绝对路径 获取FileInfo对象
     *
     * @param file  需要获取FileInfo的文件对象
     * @return
     */
    @SneakyThrows
    public static FileInfo getFileInfoByFile(File file) {
        // Returns null for a null, missing or non-regular file; any other file gets a FileInfo
        // whose fields are filled only when it is 2:1.
        if (file != null && file.exists() && file.isFile()) {
            FileInfo info;
            // The full path is passed, which works because getExtensionName only looks after the
            // last dot.
            if (isVideoByName(file.getAbsolutePath())) {
                info = new FileInfo();
                info.setFilePath(file.getAbsolutePath());
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                // setDataSource throws an unchecked exception for a file the retriever cannot
                // open; @SneakyThrows lets checked exceptions propagate undeclared as well.
                retr.setDataSource(file.getAbsolutePath());
                String height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 视频高度
                String width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);    // 视频宽度
                retr.release();
                if (!TextUtils.isEmpty(height) && !TextUtils.isEmpty(width)) {
                    // Metadata values are numeric strings; parseInt throws NumberFormatException
                    // otherwise.
                    int h = Integer.parseInt(height);
                    int w = Integer.parseInt(width);
                    if (h != 0 && w != 0) {
                        // Same 2:1 panorama rule as isPanoPic, e.g. 3840x1920; other sizes leave
                        // only the file path set.
                        if (2 * h == w)
                        {
                            info.setFilePath(file.getAbsolutePath());
                            String thumbPath = getThumbPath(file.getAbsolutePath());
                            info.setThumburl(thumbPath);
                            //获取播放设备
                            CameraMediaInfo cameraInfo = MediaMetaManager.getInstance().getCameraInfo(file.getAbsolutePath());
                            String calibration = null;
                            if (cameraInfo != null) {
                                if (cameraInfo != null) {
                                    calibration = cameraInfo.getCalibration();
                                    if (Debug) {
                                        LogUtil.i(TAG, file.getAbsolutePath() + "\n获取到标定 ：" + calibration);
                                    }
                                    // The player device comes as a string and must parse as an
                                    // int, or NumberFormatException escapes.
                                    info.setDevice(Integer.parseInt(cameraInfo.getPlayerDevive()));
                                    info.setCalibration(calibration);
                                }
                            }
                            // Picmode 6 marks a panoramic video; the image branch below uses 3.
                            info.setPicmode(6);

                            info.setTime(file.lastModified());
                            info.setFileName(file.getName());
                            info.setHeight(h);
                            info.setWidth(w);

                        }
                    }
                }
            } else {
                info = new FileInfo();
                //校验文件
                String absolutePath = file.getAbsolutePath();
                info.setFilePath(absolutePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // 设置这个属性为true，允许你能够计算选项的图像的大小而不用分配内存。
                options.inJustDecodeBounds = true;
                // Any non-video file takes this branch, so a file that is not a decodable image
                // fails the 2:1 test below.
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                int PicHeight = options.outHeight;
                int PicWidth = options.outWidth;
                if (PicHeight != 0 && PicWidth != 0 && PicHeight * 2 == PicWidth) {
                    // For pictures the image itself serves as the thumbnail.
                    info.setThumburl(absolutePath);
                    //获取播放设备
                    CameraMediaInfo cameraInfo = MediaMetaManager.getInstance().getCameraInfo(file.getAbsolutePath());
                    String calibration = null;
                    if (cameraInfo != null) {
                        calibration = cameraInfo.getCalibration();
                        if (Debug) {
                            LogUtil.i(TAG, absolutePath + "\n获取到标定 ：" + calibration);
                        }
                        info.setDevice(Integer.parseInt(cameraInfo.getPlayerDevive()));
                        info.setCalibration(calibration);
                    }
                    info.setPicmode(3);
                    info.setTime(file.lastModified());
                    info.setFileName(file.getName());
                    info.setWidth(PicWidth);
                    info.setHeight(PicHeight);
                }
            }
            return info;
        }
        return null;
    }

    /**
     * 根据视频文件的路径  获取视频文件的 缩略图的绝对路径
     *
     * @param videoPath     视频文件的绝对路径
     * @return  返回 缩略图的绝对路径
     */
    public static String getThumbPath(String videoPath) {
        // The extension is replaced by the suffix "thumb", e.g. /sd/a.mp4 gives /sd/athumb; the
        // path must contain a dot or substring throws.
        String thumbPath = videoPath.substring(0, videoPath.lastIndexOf(".")) + "thumb";
        // An existing thumbnail file is reused without regeneration.
        if (!new File(thumbPath).exists()) {
            String videoThumbnail = getVideoThumbnail(videoPath, thumbPath);
            if (!TextUtils.isEmpty(videoThumbnail)) {
                return videoThumbnail;
            } else {
                // Second attempt with FfmegUtils at 200 by 200; if that also fails, the video path
                // itself is returned as the thumbnail.
                if (FfmegUtils.getVideoThumb(videoPath, thumbPath, 200, 200)) {
                    return thumbPath;
                } else {
                    return videoPath;
                }
            }
        }
        return thumbPath;
    }

    /**
     * 获取视频文件的缩略图并保存到目内存  视频的第一帧
     * @param videoPath 需要获取缩略图的视频绝对路径
     * @return  保存的路径
     */
    public static String getVideoThumbnail(String videoPath, String savePath) {
        if (new File(videoPath).exists()) {

            // MINI_KIND asks the platform for a small frame; a null bitmap makes bitmap2File
            // return null, which sends getThumbPath to the fallback.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            return bitmap2File(bitmap, savePath);

        }
        return null;
    }

    /**
     * 根据 bitmap对象和文件路径 创建一个文件  保存成文件
     * @param bitmap 需要保存的 bitmap对象
     * @param filePath 需要保存文件的情况
     * @return  保存成功  Filepath 失败 null
     */
    public static String bitmap2File(Bitmap bitmap, String filePath) {
        // The bitmap is written as PNG whatever extension filePath has; PNG ignores the quality
        // value.
        File uri = new File(filePath);
        if (bitmap == null) {
            return null;
        }

        // Any existing file at the path is removed first so the stream starts from an empty file.
        if (uri.exists()) {
            uri.delete(); //删除文件
        }
        try {
            FileOutputStream os = new FileOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();

            if (bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return uri.getAbsolutePath();
        } catch (IOException e) {

        }
        // Reached only after an IOException; a partly written file is deleted so getThumbPath's
        // exists check will not reuse it.
        if (uri.exists()) {
            uri.delete(); //删除文件
        }
        return null;
    }

    /**
     * 安装程序
     *
     * @param apkFile 需要安装的apk文件
     * @param context 上下文对象 用于开启activity
     */
    public static boolean installApp(File apkFile, Context context) {
        LogUtil.i(TAG, "开始安装apk 文件包:");
        // Returns false without starting anything when the APK is null, missing or not a regular
        // file.
        if(apkFile==null||!apkFile.exists()||!apkFile.isFile()){
            // 如果apk不存在
            LogUtil.e(TAG,"installApp() --> apkFile  exists =  false !!! ");
            return false;
        }
        if(context==null){
            LogUtil.e(TAG,"installApp() --> context  is null  !!! ");
            return false;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may be an Application or Service rather than an
        // Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 解决Android 7.0上安装应用报错
        // android.os.FileUriExposedException:
        // file:///storage/emulated/0/app.apk exposed beyond app through
        // Intent.getData()的问题
        // 在 Android 7.0上，Android 不再允许使用”file://”分享文件,所以需要使用新的方式提供文件内容,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 给目标应用一个临时授权
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri fileUri = ResUtil.getFileExternalContentUri(context, apkFile);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
        // True means only that the installer activity was requested, not that installation
        // finished.
        return  true;
    }


}
