/*
 * Builds the map image for a new project: the user takes a photo or picks one, crops it 3:4 in
 * CropActivity, and the result is moved into the project folder as map.jpeg, downscaled, attached
 * to the project and handed to ActivityProjectMarkPoint. Control runs through onActivityResult
 * with three request codes: photo and gallery results feed startPhotoZoom, and the crop result
 * does the file work. tempFile and panoramicMap carry state across these activity round trips.
 * Storage permission is asked for on start, and camera permission just before taking a photo.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.widget.crop.CropActivity;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.libs.BitmapUtils;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.ResUtil;
import com.lanlevan.module.widget.DTMenuItem;

import java.io.File;

public class ActivityProjectCreate extends ActivityWithTitleBar implements View.OnClickListener {

    /**
     * Extra key for the project, used both for the incoming intent and for the one sent to the
     * mark-point screen.
     */
    public static final String KEY_PROJECT = "project";

    private final static int CODE_REQUEST_TAKEPHOTO = 0;//拍照
    private final static int CODE_REQUEST_CHOOSEPHOTO = 1;//本地选择图片
    private final static int CODE_REQUEST_CUTPHOTO = 2;//裁切图片

    /**
     * Always the fixed cache path project/uncut.jpg, set by takePhoto and read back on its result;
     * each new photo overwrites the last.
     */
    private File tempFile;//拍照获取到的图片
    private F4PlusPanoramicProject f4PlusPanoramicProject;
    /**
     * Map record for the project; its path is set before cropping, and a fresh record replaces it
     * once the crop file is found.
     */
    private PanoramicFile panoramicMap;
    private int CODE_REQUEST_PERMISSION_STORAGE = 100;
    private final int CODE_REQUEST_PERMISSION_CAMERA = 101;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_activity_create, root, attachToRoot);
    }

    @Override
    public void initViews() {
        findViewById(R.id.createMapView).setOnClickListener(this);
        // 3: storage permission
        if (!isGranted(3)) {
            // If the user denies, onRequestPermissionsResult shows the settings dialog; the screen
            // stays usable either way.
            requestPermission(3, CODE_REQUEST_PERMISSION_STORAGE);
        }
        f4PlusPanoramicProject = getIntent().getParcelableExtra(KEY_PROJECT);
        // The project extra must be present; the map record is tied to its id.
        panoramicMap = new PanoramicFile(f4PlusPanoramicProject.getId());
    }

    @Override
    protected boolean configIsShowBackArrow(DTMenuItem menuItem) {
        menuItem.getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80.0f);
        menuItem.getLabelView().getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80.0f);
        // Image resource 0 clears the back arrow icon, so the item shows only the cancel text,
        // widened to 80dp.
        menuItem.setImageResource(0);
        menuItem.setText(R.string.project_cancel);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.createMapView) {
            getMapImage();
        }
    }

    /**
     * Sends the image to CropActivity asking for a 3:4 ratio with a grid and no returned bitmap;
     * the crop is written to the output Uri set below.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("scaleUpIfNeeded", false);
        intent.putExtra("circleCrop", false);
        intent.putExtra("draw_grid", true);
        File file = new File(f4PlusPanoramicProject.getProjectPath());
        // The project folder must already exist; otherwise a toast is shown and no crop starts.
        if (file.exists()) {
            File mapFile = new File(file, System.currentTimeMillis() + "-map.jpg");
            // The path is recorded before launching because the crop result is found only through
            // panoramicMap, e.g. <millis>-map.jpg in the project folder.
            panoramicMap.setFilePath(mapFile.getAbsolutePath());
            // 针对7.0传递File需进行一下处理
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(mapFile));
            startActivityForResult(intent, CODE_REQUEST_CUTPHOTO);
        } else {
            toast(R.string.project_errorFileWrite);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera permission granted goes straight on to takePhoto; denied shows the dialog
        // pointing to settings.
        if (requestCode == CODE_REQUEST_PERMISSION_CAMERA) {
            // 1: camera permission
            if (isGranted(1)) {
                takePhoto();
            } else {
                showRequestSetPermissionDialog(1);
            }
        } else if (requestCode == CODE_REQUEST_PERMISSION_STORAGE && !isGranted(3)) {
            showRequestSetPermissionDialog(3);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_REQUEST_TAKEPHOTO:
                // Needs the photo file to exist; ResUtil turns it into a content Uri before
                // cropping.
                if (resultCode == RESULT_OK && tempFile != null && tempFile.exists()) {
                    Uri imageContentUri = ResUtil.getImageContentUri(getContext(), tempFile);
                    startPhotoZoom(imageContentUri);
                }
                break;

            case CODE_REQUEST_CHOOSEPHOTO:
                // 读取相册缩放图片
                if (resultCode == RESULT_OK && data != null) {
                    startPhotoZoom(data.getData());
                }
                break;

            case CODE_REQUEST_CUTPHOTO: // 取得裁剪后的图片
                // Cancel leaves the timestamped path in panoramicMap; any other result code goes
                // on to check whether the crop file exists.
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                File file = new File(panoramicMap.getFilePath());
                if (file.exists()) {
                    // The project is saved first, and the returned copy's folder is where map.jpeg
                    // goes.
                    F4PlusPanoramicProject project = ProjectManager.get().addOrReplaceSync(f4PlusPanoramicProject, true);
                    // The new record starts without a path; it gets one only after compression
                    // succeeds.
                    panoramicMap = new PanoramicFile(f4PlusPanoramicProject.getId());
                    File oldFile = new File(file.getAbsolutePath());
                    File parentFile = oldFile.getParentFile();
                    File newFile = new File(project.getProjectPath(), "map.jpeg");
                    boolean renameTo = oldFile.renameTo(newFile);
                    if (renameTo) {
                        if (parentFile.exists()) {
                            parentFile.delete();
                        }
                        // Downscaled to 600x450 and saved over the same name, so only the
                        // compressed map stays; saveBitmap keeps a file that exists, so the
                        // original goes first.
                        Bitmap bitmap = BitmapUtils.compressImageByScale(newFile.getAbsolutePath(), 600, 450);
                        newFile.delete();
                        File compressFile = FileUtil.saveBitmap(bitmap, newFile.getParent(), Bitmap.CompressFormat.JPEG, newFile.getName());
                        // saveBitmap returns null on failure, which leaves the user on this screen
                        // with an error toast.
                        if (compressFile != null) {
                            LogUtil.i(this, "图片压缩完成");
                            panoramicMap.setFilePath(compressFile.getAbsolutePath());
                            f4PlusPanoramicProject.setMap(panoramicMap);

                            // Saved again so the stored project holds the map; the returned copy
                            // is passed on, and finish keeps back from returning to this screen.
                            F4PlusPanoramicProject f4PlusPanoramicProject = ProjectManager.get().addOrReplaceSync(this.f4PlusPanoramicProject, true);
                            Intent intent = new Intent(getContext(), ActivityProjectMarkPoint.class);
                            intent.putExtra(KEY_PROJECT, f4PlusPanoramicProject);
                            startActivity(intent);
                            finish();
                        } else {
                            LogUtil.e(this, "图片压缩失败 !!!");
                            toast(R.string.project_fileErrorSave);
                        }
                    } else {
                        toast(R.string.project_fileErrorSave);
                    }
                } else {
                    // No crop output was written, so the stale path is cleared.
                    panoramicMap.setFilePath(null);
                }
                break;
        }
    }

    /**
     * 获取地图图片
     */
    private void getMapImage() {
        // Two sources are offered: the camera path checks permission first, the gallery path does
        // not.
        new DialogMapSourceCreate(getContext(), new DialogMapSourceCreate.OnDialogSourceListener() {
            @Override
            public void onClickDialogTakePhoto() {
                if (isGranted(1)) {
                    takePhoto();
                } else {
                    requestPermission(1, CODE_REQUEST_PERMISSION_CAMERA);
                }
            }

            @Override
            public void onClickDialogAlbum() {
                intentFromGallery();
            }
        }).show();
    }

    /**
     * 启动手机相册
     */
    private void intentFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image's Uri comes back in data and goes straight to the crop step.
        startActivityForResult(intent, CODE_REQUEST_CHOOSEPHOTO);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(FileUtil.getCacheDir(), "project");
        // The cache subfolder is created on demand; if it neither exists nor can be made, only a
        // toast is shown.
        if (!file.exists() && !file.mkdirs()) {
            toast(R.string.project_errorFileWrite);
        } else {
            tempFile = new File(file, "uncut" + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(tempFile));
            startActivityForResult(intent, CODE_REQUEST_TAKEPHOTO);
        }
    }

    /**
     * 获取Uri地址
     */
    private Uri getUriForFile(@NonNull File file) {
        // 7.0的android 通过FileProvider 获取地址
        if (Build.VERSION.SDK_INT >= 24) {
            // From Android 7.0 (API 24) plain file Uris cannot be shared with other apps, and the
            // authority must match the FileProvider declared for this app.
            return FileProvider.getUriForFile(getContext(), "com.lanlevan.f4plus.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }


}
