/*
 * Takes one panoramic photo for a project folder by reusing the inherited camera capture screen. A
 * capture click in CAPTURE mode first saves a screenshot of the live preview as a thumbnail, then
 * passes the click to the inherited capture handler. On capture success it builds one download
 * entry per lens file and hands them to DownloadF4PicTask. Its callback returns the files,
 * calibration, weight image path and thumbnail path as the activity result. Other camera modes are
 * answered with confirmation dialogs that stop live, recording, timelapse or interval shooting,
 * all kept in the single dtTipDialog field.
 */
package com.lanlevan.f4plus.ui.account.project.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.enitity.ResultWithCaptureParam;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.f4plus.ui.account.project.download.DownloadF4PicCallback;
import com.lanlevan.f4plus.ui.account.project.download.DownloadF4PicTask;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.widget.ProgressDialog;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.player.panoplayer.IScreenShotListener;
import com.player.panoplayer.PanoPlayer;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ActivityProjectCapture extends ActivityCapture2 implements DownloadF4PicCallback {
    /**
     * Intent extra key for the project folder; a missing or empty value falls back to FileUtil's
     * root directory in initViews.
     */
    public static final String KEY_SAVE_PATH = "path";
    /**
     * Request code checked in onActivityResult; a RESULT_OK for it reruns the inherited initViews.
     */
    private static final int CODE_REQUEST_CONNECT_CAMERA = 100;
    /**
     * Base folder under which the "thumb" and "photo" subfolders are created; it is set in
     * initViews, before any capture can start.
     */
    private String projectFolderPath;
    private PanoPlayer panoPlayer;
    /**
     * Holds only the most recently created tip dialog; each tip method overwrites it, and
     * dismissRestCameraCaptureModule dismisses whichever one is current.
     */
    private DTTipDialog dtTipDialog;
    /**
     * Reset to null at the start of each capture and filled by the screenshot callback; it stays
     * null if the bitmap was null or recycled, and that null is then sent as the "thumb" extra.
     */
    String thumbFilePath;

    /**
     * Lens suffixes are matched against upper-cased paths and URLs. The order A to D is both the
     * slot index in generateDownloadPanoramicFile and the index into Constant.LENS_HOSTS.
     */
    private static final String FILE_A = "_A";
    private static final String FILE_B = "_B";
    private static final String FILE_C = "_C";
    private static final String FILE_D = "_D";
    @Override
    public void initViews() {
        super.initViews();
        toggleBackView(true);
        setBackViewColor(Color.WHITE);

        projectFolderPath = getIntent().getStringExtra(KEY_SAVE_PATH);
        if(TextUtils.isEmpty(projectFolderPath)){
            projectFolderPath = FileUtil.getRootDir().getAbsolutePath();
        }
        File temp = new File(projectFolderPath);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure only
        // shows up later when files are written.
        if(!temp.exists()){
            temp.mkdirs();
        }
        // Preview renderer, used later to take the thumbnail screenshot.
        panoPlayer = playerSurfaceView.getRender();
        String SSID = NetworkUtils.getSSID(this);
        // Closes the screen when the current Wi-Fi SSID is not recognised as a camera's. finish()
        // only schedules the close, so any code added after this block would still run.
        if(!CameraManager.checkCameraConnectedBySsid(SSID)){
            ToastUtil.showToastLong(this,"请连接相机");
            finish();
        }
    }

    /**
     * Checks interfaces that are up and have at least one address, and reports true if any is
     * named tun0 or ppp0. An exception ends the scan and returns whatever was found before it.
     */
    public boolean vpnIsOpen(){
        boolean isVpnUsed = false;
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {

                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0)
                        continue;

                    if("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())){
                        isVpnUsed = true;
                    }
                }
            }
        }catch (Throwable  e) {
            e.printStackTrace();
        }
        return isVpnUsed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onBackViewClicked() {
        super.onBackViewClicked();
    }

    /**
     * A camera disconnect closes this screen instead of running the inherited handling.
     */
    @Override
    protected void disconnectCamera() {
        finish();
    }

    /**
     * The more button closes this screen.
     */
    @Override
    protected void onMoreViewClicked() {
        finish();
    }

    /**
     * These four overrides return false to hide the album, settings menu, mode selector and more
     * view of the inherited screen.
     */
    @Override
    protected boolean configShowMenuAlbum() {
        return false;
    }

    @Override
    protected boolean configShowSetMenu() {
        return false;
    }

    @Override
    protected boolean configShowModeSelector() {
        return false;
    }

    @Override
    protected boolean configIsShowMoreView() {
        return false;
    }


    @Override
    protected void captureButtonClick() {
        // The mode is read again for each branch. In CAPTURE a click takes the thumbnail and then
        // captures; in LIVING, delay countdown, interval or timelapse modes it stops or cancels
        // that activity. Any other mode, RECORDING for example, opens the reset-to-capture prompt.
        if(CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.CAPTURE) {
            startScreenShotAndLetCameraCapture();
        }else if(CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.LIVING){
            stopLive();
        } else if (CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.DELAY_CAPTURE_COUNTING) {
            CameraManager.getInstance().cancelDelayCapture();
        }else if(CameraManager.getInstance().getCameraMode()== CameraManager.CameraMode.INTERVAL_CAPTURE){
            stopIntervalPhoto();
        } else if (CameraManager.getInstance().getCameraMode()== CameraManager.CameraMode.RECORDING_TIMELAPSE){
            stopTimelapseRecord();
        }else{
            tipRestCameraCaptureModule();
        }

    }


    @Override
    protected void updateCameraMode(CameraManager.CameraMode cameraMode,int count) {
        // After the inherited update it hides the more view and any open tip, so that only one
        // dialog is ever tracked. It then reacts to the new mode: recording, timelapse and
        // interval modes get a prompt, LIVING opens the stop-live dialog, and RECORD or LIVE are
        // switched straight to CAPTURE.
        super.updateCameraMode(cameraMode, count);
        toggleMoreView(false);
        dismissRestCameraCaptureModule();
        if(cameraMode == CameraManager.CameraMode.RECORDING){
            //录像中不可改变模式
            tipRestCameraCaptureModule();
        }else if(cameraMode == CameraManager.CameraMode.RECORDING_TIMELAPSE){
            //录像中不可改变模式
            tipResetCameraCaptureModuleFromTimelapse();
        }else if(cameraMode == CameraManager.CameraMode.INTERVAL_CAPTURE){
            tipResetCameraCaptureModuleFromInterval();
        }else if(cameraMode == CameraManager.CameraMode.LIVING){
            stopLive();
        }else if(cameraMode == CameraManager.CameraMode.RECORD || cameraMode == CameraManager.CameraMode.LIVE){
            CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.CAPTURE);
        }
    }

    /**
     * Asks for confirmation, then sends the stop-live command. On success it waits 500 ms on the
     * handler before disconnecting the camera and showing the connect screen. On failure it shows
     * a tip with the returned code. Touching outside the dialog or the back view does not close
     * it.
     */
    private void stopLive() {

        dtTipDialog = new DTTipDialog(this);
        dtTipDialog.updateMessage(R.string.project_cameraIsLivingStopCloseCamera)
                .setNegativeText(R.string.project_cancel)
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                    }
                })
                .setPositiveText(R.string.stop_live)
                .setPositiveTextColor(Color.parseColor("#007AFF"))
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                        F4PlusSdk.getInstance().stopLive(new CommandRequestListener<ResultBase>() {
                            @Override
                            public void onSuccess(ResultBase result) {
                                super.onSuccess(result);
                                ToastUtil.showToastShort(ActivityProjectCapture.this, R.string.stop_live_success);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ActivityConnect.disconnectCameraAndShowConnect(ActivityProjectCapture.this);
                                    }
                                }, 500);
                            }
                            @Override
                            public void onFailure(RvalCode rvalCode) {
                                super.onFailure(rvalCode);
                                tipWithIcon(false, R.string.stop_live_fail, rvalCode.rvalCode);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCanTouchBackView(false)
                .show();
    }

    /**
     * On confirm, the mode is re-read at click time, because it may have changed while the dialog
     * was open. Timelapse recording is stopped with stopTimelapseRecord, and anything else with
     * stopRecord.
     */
    private void tipRestCameraCaptureModule() {

        dtTipDialog = new DTTipDialog(this);
        dtTipDialog.updateMessage(R.string.project_resetCameraModuleToCapture)
                .setNegativeText(R.string.project_cancel)
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                    }
                })
                .setPositiveText(R.string.project_ok)
                .setPositiveTextColor(Color.parseColor("#007AFF"))
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                        if(CameraManager.getInstance().getCameraMode() == CameraManager.CameraMode.RECORDING_TIMELAPSE){
                            stopTimelapseRecord();
                        }else{
                            stopRecord();
                        }
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCanTouchBackView(false)
                .show();
    }

    /**
     * Same message as the general reset prompt, but confirming always stops timelapse recording.
     */
    private void tipResetCameraCaptureModuleFromTimelapse() {

        dtTipDialog = new DTTipDialog(this);
        dtTipDialog.updateMessage(R.string.project_resetCameraModuleToCapture)
                .setNegativeText(R.string.project_cancel)
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                    }
                })
                .setPositiveText(R.string.project_ok)
                .setPositiveTextColor(Color.parseColor("#007AFF"))
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                        stopTimelapseRecord();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCanTouchBackView(false)
                .show();
    }

    /**
     * Interval variant: confirming stops interval shooting.
     */
    private void tipResetCameraCaptureModuleFromInterval() {

        dtTipDialog = new DTTipDialog(this);
        dtTipDialog.updateMessage(R.string.project_resetCameraModuleToInterval)
                .setNegativeText(R.string.project_cancel)
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                    }
                })
                .setPositiveText(R.string.project_ok)
                .setPositiveTextColor(Color.parseColor("#007AFF"))
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                        stopIntervalPhoto();
                    }
                })
                .setCanceledOnTouchOutside(false)
                .setCanTouchBackView(false)
                .show();
    }

    /**
     * The null check covers the case where no tip has been created yet, as on the first mode
     * update.
     */
    private void dismissRestCameraCaptureModule() {

        if(dtTipDialog!=null&&dtTipDialog.isShowing()){
            dtTipDialog.dismiss();
        }
    }
    /**
     * Calls the inherited captureButtonClick directly. Going through this class's override would
     * start the screenshot step again instead of capturing.
     */
    private void letCameraCapture(){
        super.captureButtonClick();
    }

    @Override
    protected void onCaptureSuccess(ResultWithCaptureParam resultWithCaptureParam) {
        downloadCaptureFile(resultWithCaptureParam);
    }

    @Override
    protected void onCaptureFailure() {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Left empty, so this hook does nothing on this screen.
     */
    @Override
    protected void showProgress() {

    }

    /**
     * Left empty, so no preview replay happens here.
     */
    @Override
    protected void previewReplay() {

    }

    /**
     * Saves the preview frame as a JPEG named with the current time in milliseconds, for example
     * 12345thumb.jpg, then recycles the bitmap. Capture runs even when no bitmap arrived. It is
     * posted with runOnUiThread so it runs on the main thread, whichever thread delivers the
     * screenshot.
     */
    private void startScreenShotAndLetCameraCapture(){
        thumbFilePath = null;
        panoPlayer.getScreenShot(new IScreenShotListener() {
            @Override
            public void onScreenShotFinished(Bitmap bitmap) {
                File file = new File(projectFolderPath, "thumb");
                // mkdir creates only this last level, which relies on initViews having already
                // created projectFolderPath.
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdir();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    File thumb = FileUtil.saveBitmap(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, System.currentTimeMillis() + "thumb.jpg");
                    thumbFilePath = thumb.getAbsolutePath();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        letCameraCapture();
                    }
                });

            }
        });
    }

    /**
     * This activity is registered as the callback, so the task's result arrives in
     * onDownloadFinish.
     */
    private void downloadCaptureFile(ResultWithCaptureParam resultWithCaptureParam){
        DownloadF4PicTask task = new DownloadF4PicTask();
        task.setDownloadF4PicCallback(this);
        task.execute(generateDownloadPanoramicFile(resultWithCaptureParam));
    }

    @Override
    public void onDownloadFinish(int status, ArrayList<PanoramicFile> files) {
        LogUtil.i(this,"文件下载完成 !!! ");
        progressDialog.dismiss();
        if(status == 1){
            Intent intent = new Intent();
            intent.putExtra("data", files);
            intent.putExtra("calibration", getCalibration());
            intent.putExtra("weight", getWeightImgPath());
            intent.putExtra("thumb", thumbFilePath);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            ToastUtil.showToastLong(this,R.string.project_pictureSaveFault);
        }

    }


    // Files are ordered by lens suffix: _A, _B, _C, _D
    private PanoramicFile[] generateDownloadPanoramicFile(ResultWithCaptureParam resultWithCaptureParam) {
        // The array always has four slots. A slot stays null when no param carries that lens
        // suffix or when a param's path matched no suffix. A later param with the same suffix
        // overwrites an earlier one. For example, paths ending "_C.jpg" and then "_A.jpg" give the
        // slots [A, null, C, null]. The camera id is set to an empty string.
        List<ResultWithCaptureParam.Param> params = resultWithCaptureParam.getParam();
        int paramLength = params.size();
        PanoramicFile[]  panoramicFiles = new PanoramicFile[4];
        for(int i=0;i<paramLength;i++){
            ResultWithCaptureParam.Param param = params.get(i);
            String downloadUrl = generateDownloadUrl(param);
            if(!TextUtils.isEmpty(downloadUrl)) {
                PanoramicFile panoramicFile = new PanoramicFile();
                panoramicFile.setCameraUrl(downloadUrl);
                panoramicFile.setFilePath(generateSavePath(param));
                panoramicFile.setCameraId("");
                if (downloadUrl.toUpperCase().contains(FILE_A)) {
                    panoramicFiles[0] = panoramicFile;
                } else if (downloadUrl.toUpperCase().contains(FILE_B)) {
                    panoramicFiles[1] = panoramicFile;
                } else if (downloadUrl.toUpperCase().contains(FILE_C)) {
                    panoramicFiles[2] = panoramicFile;
                } else if (downloadUrl.toUpperCase().contains(FILE_D)) {
                    panoramicFiles[3] = panoramicFile;
                }
            }

        }
        return panoramicFiles;
    }

    @Nullable
    private String generateDownloadUrl(ResultWithCaptureParam.Param param) {
        String pathStr = param.getPath();
        pathStr = pathStr.replace("C:\\","SD/");

        if (pathStr.toUpperCase().contains(FILE_A)) {
            return "http://" + Constant.LENS_HOSTS[0] + "/" + pathStr;
        } else if (pathStr.toUpperCase().contains(FILE_B)) {
            return "http://" + Constant.LENS_HOSTS[1] + "/" + pathStr;
        } else if (pathStr.toUpperCase().contains(FILE_C)) {
            return "http://" + Constant.LENS_HOSTS[2] + "/" + pathStr;
        } else if (pathStr.toUpperCase().contains(FILE_D)) {
            return "http://" + Constant.LENS_HOSTS[3] + "/" + pathStr;
        }
        return null;
    }

    /**
     * Keeps only the part of the camera path after the last backslash. For example,
     * "C:\DCIM\X_B.JPG" gives projectFolderPath + "/photo/X_B.JPG". Without a backslash,
     * lastIndexOf returns -1, the +1 makes it 0, and the whole path is kept. The photo folder is
     * created if missing.
     */
    private String generateSavePath(ResultWithCaptureParam.Param param) {
        String pathStr = param.getPath();

        File file = new File(projectFolderPath + "/photo");
        if (!file.exists()) {
            file.mkdirs();
        }
        String newName = file.getAbsolutePath()  + "/" + pathStr.substring(pathStr.lastIndexOf("\\") + 1, pathStr.length());
        return newName;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CODE_REQUEST_CONNECT_CAMERA){
            if (resultCode == RESULT_OK) {
                super.initViews();
            }
        }else if(requestCode==1003){
            if(resultCode==RESULT_OK){
                if(data!=null){
                    if("project".equals(data.getStringExtra("action"))) {
                        startActivity(new Intent(this, ActivityProjectManager.class));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Message 11 shows its object as countdown text. Message 12 opens the saving dialog before
     * triggering an immediate capture; that dialog is closed again in onCaptureFailure or
     * onDownloadFinish.
     */
    private class CameraInfoHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 11:
                    // String.valueOf turns a null obj into the text "null", so the countdown view
                    // never receives a null.
                    String tag = String.valueOf(msg.obj);
                    tvCountDown.setText(tag);
                    break;
                case 12:
                    progressDialog = new ProgressDialog(ActivityProjectCapture.this);
                    progressDialog.setMessage(R.string.project_pictureSaving);
                    progressDialog.show();
                    captureImmediately();
                    break;
            }
        }
    }

}
