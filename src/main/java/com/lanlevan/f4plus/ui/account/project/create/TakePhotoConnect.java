/*
 * Gets the app from the camera's Wi-Fi to the capture screen. It checks the current SSID, and if
 * that is not the camera's network it offers to open Wi-Fi settings. Otherwise it connects the
 * F4Plus SDK, retrying after failures, and on success opens ActivityProjectCapture for a result
 * with the project folder. The results go to the owning activity under the request codes it
 * supplied. It holds that activity only through a weak reference, so getContext returns null once
 * the activity has been collected.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.api.OnInitListener;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.project.camera.ActivityProjectCapture;
import com.lanlevan.f4plus.ui.account.project.widget.ProgressDialog;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.LogUtil;

import java.lang.ref.WeakReference;

public class TakePhotoConnect {
    private WeakReference<ActivityWithTitleBar> activityWithToolbarWeakReference;
    private int codeRequestPhoto;
    private int codeRequestWifi;

    public TakePhotoConnect(ActivityWithTitleBar activity, int codeRequestPhoto, int codeRequestWifi) {
        this.activityWithToolbarWeakReference = new WeakReference<ActivityWithTitleBar>(activity);
        this.codeRequestPhoto = codeRequestPhoto;
        this.codeRequestWifi = codeRequestWifi;
    }

    private ActivityWithTitleBar getContext() {
        return activityWithToolbarWeakReference.get();
    }

    private ProgressDialog progressDialog;

    private String projectFolder;

    /**
     * Stores the folder for startTakePhoto, then branches on whether the current SSID belongs to
     * the camera. The settings route reports back under codeRequestWifi.
     */
    public void startTakenPhoto(String projectPath) {
        this.projectFolder = projectPath;
        String ssid = NetworkUtils.getSSID(getContext());
        if (CameraManager.checkCameraConnectedBySsid(ssid)) {
            //连接的是相机的 wifi
            startCheckTakePhoto();
        } else {
            final DTTipDialog dtTipDialog = new DTTipDialog(getContext());
            dtTipDialog.updateMessage(R.string.project_connectCameraWiFiTip)
                    .setNegativeText(R.string.project_cancel)
                    .setOnNegativeClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dtTipDialog.dismiss();
                        }
                    }).setPositiveText(R.string.project_setting).setPositiveTextColor(Color.parseColor("#007AFF"))
                    .setOnPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dtTipDialog.dismiss();
                            getContext().startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), codeRequestWifi);
                        }
                    }).show();
        }
    }

    /**
     * Reuses the progress dialog unless it is missing or has lost its context. It resets the retry
     * counter, so each user attempt gets the full retry budget, then starts the first connect.
     */
    private void startCheckTakePhoto() {
        if (null == progressDialog || progressDialog.getContext() == null) {
            progressDialog = new ProgressDialog(getContext());
            if (null != progressDialog.getContext()) {
                progressDialog.setMessage(R.string.project_cameraIsConnecting);
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        retryCount = 0;
        F4PlusSdk.getInstance().connect(onInitListener);
    }

    /**
     * 初始化的 监听
     */
    private OnInitListener onInitListener = new OnInitListener() {
        @Override
        public void onInitialized() {
            //初始化成功重置 重连的次数  销毁 sdk 重开进去
            retryCount = 0;
            F4PlusSdk.getInstance().destroy();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            startTakePhoto();
        }

        @Override
        public void onInitializeFailed(RvalCode status) {
            F4PlusSdk.getInstance().destroy();
            // Retries happen while retryCount is below MAC_COUNT: failures with counts 0, 1 and 2
            // each schedule a retry, so there are four connects in total. The fourth failure
            // resets the counter, closes the progress dialog and shows the camera error toast.
            if (retryCount < MAC_COUNT) {
                retryConnectCamera();
            } else {
                retryCount = 0;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                getContext().toast(R.string.project_cameraError);
            }
        }
    };

    private int retryCount = 0;
    /**
     * Maximum number of reconnect attempts after the first connect.
     */
    private final int MAC_COUNT = 3;

    /**
     * Increments the counter before reconnecting and keeps the progress dialog visible. The title
     * bar view is used only to post the next connect 1500 ms later on the UI thread.
     */
    private void retryConnectCamera() {
        retryCount++;
        if (null == progressDialog || progressDialog.getContext() == null) {
            progressDialog = new ProgressDialog(getContext());
            if (null != progressDialog.getContext()) {
                progressDialog.setMessage(R.string.project_cameraIsConnecting);
            }
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        LogUtil.i(this, "重试第 %d 次", retryCount);
        getContext().getTitleBar().postDelayed(new Runnable() {
            @Override
            public void run() {
                F4PlusSdk.getInstance().connect(onInitListener);
            }
        }, 1500);
    }

    /**
     * The folder under key "path" tells the capture screen where to save. The owner activity
     * receives the result under codeRequestPhoto.
     */
    private void startTakePhoto() {
        F4PlusSdk.getInstance().destroy();
        Intent intent = new Intent(getContext(), ActivityProjectCapture.class);
        intent.putExtra("path", projectFolder);
        getContext().startActivityForResult(intent, codeRequestPhoto);
    }
}
