/*
 * Decides on entry whether to show a welcome screen or go straight to ActivityCapture2, based on
 * the current Wi-Fi SSID and a stored skip flag. If it stays, it waits for the connect button. The
 * button opens ActivityWifiList for a result, and an OK result also leads to ActivityCapture2. The
 * static helper lets other screens end the camera link and come back here in connect mode.
 */
package com.lanlevan.f4plus.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.settings.ActivitySetting;
import com.lanlevan.f4plus.utils.NetworkUtils;

/**
 * Connect screen: a welcome screen shown only until a camera connection or a prior visit makes it
 * skippable; either condition jumps straight to ActivityCapture2. Started in connect mode (extra
 * connect_mode=true) it stays up for the user to connect, whatever the skip flag says.
 */
public class ActivityConnect extends ActivityWithToolbar implements View.OnClickListener {
    private TextView btnConnect;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        setToolbarBackgroundColor(getResources().getColor(R.color.launcher_window_color));
        return inflater.inflate(R.layout.activity_launcher, parent, false);
    }

    @Override
    public void initViews() {
        // True when CameraManager recognises the current network's SSID as a camera's, and a
        // camera link forwards the user even in connect mode.
        final boolean isF4Connected = CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this));
        // connect_mode defaults to false, so a plain launch obeys the stored flag.
        // disconnectCameraAndShowConnect and ActivitySplash both pass true to keep the screen up.
        boolean isSkip = AppSettingInfo.shouldSkipWelcome()
                && !getIntent().getBooleanExtra("connect_mode", false);
        if (isSkip || isF4Connected) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, ActivityCapture2.class));
            startActivity(intent);
            //启动ActivityCapture后，结束当前Activity
            finish();
        }
        else {
            btnConnect = (TextView) findViewById(R.id.btn_connect);
            btnConnect.setOnClickListener(this);
        }
        // Runs on both branches, so after any visit, later launches without connect_mode skip this
        // screen.
        AppSettingInfo.skipWelcomeNextTime();
    }

    /**
     * Disconnects the camera and shows this screen in connect mode on a cleared task, finishing the
     * caller.
     */
    public static void disconnectCameraAndShowConnect(Activity activity) {
        CameraManager.getInstance().disconnectCamera();
        Intent intent = new Intent(activity, ActivityConnect.class);
        intent.putExtra("connect_mode", true);
        // CLEAR_TASK together with NEW_TASK drops the other activities in the task, so Back from
        // this screen cannot return to the disconnected capture screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 启动设置Activity
     */
    @Override
    protected void onMoreViewClicked() {
        startActivity(new Intent(this, ActivitySetting.class));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_connect) {
            //启动Wifi列表页面，并等待其返回结果
            Intent intent = new Intent(this, ActivityWifiList.class);
            intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.welcome));
            startActivityForResult(intent, ActivityWifiList.REQUEST_WIFI_SETTING);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the screen open so the user can try
        // again.
        if (requestCode == ActivityWifiList.REQUEST_WIFI_SETTING && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(this, ActivityCapture2.class));
            startActivity(intent);
            //启动ActivityCapture后，结束当前Activity
            finish();
        }
    }

    @Override
    protected boolean configIsShowMoreView() {
        return true;
    }
}
