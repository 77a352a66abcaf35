/*
 * A container that decides which of three child fragments fills the content area: the cloud list,
 * an empty view or an error view. onRefreshUserData chooses by login state and then by whether the
 * phone is on a camera's Wi-Fi. It runs again on login broadcasts, on the upload state change
 * handled below and on return from system settings. The cloud list reports empty and error results
 * back through DataListErrorCallback, and the error view's refresh button calls back through
 * RefreshCallback, so the children and this manager form a loop. Each child is created once and
 * reused.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.user.NetIdentity;

/**
 * 云端视频列表管理
 * <p>
 * 列表点击事件|修改或者删除|列表空布局|列表错误布局|用户未登录|用户登录成功|上传列表管理入口
 */
public class FragmentCloudManager extends FragmentBase implements
        ProjectManager.ProjectDataStateChangeCallBack, View.OnClickListener,
        DataListErrorCallback<F4PlusPanoramicProject>, RefreshCallback {

    /**
     * Children are created lazily on first use and kept, so their callbacks are wired only once.
     */
    private FragmentCloud fragmentCloud;//云端列表集合
    private FragmentEmpty fragmentEmpty;//空数据视图
    private FragmentError fragmentError;//错误视图
    /**
     * The child fragment manager, set in initViews; onRefreshUserData does nothing while it is
     * null.
     */
    private FragmentManager fragmentManager;

    /**
     * Request code for the system settings screen; its result triggers a new check whatever the
     * resultCode is.
     */
    private final int CODE_REQUEST_REFRESH_SETTING = 102;

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_list, null);
    }

    @Override
    public void initViews() {
        // Login and logout are announced by this broadcast, which onReceiveBroadcast handles.
        registerBroadcastReceiver(new String[]{"com.lanlevan.login.stateChange"});
        findViewById(R.id.uploadDataInfo).setOnClickListener(this);
        ProjectManager.get().addCallback(this);
        fragmentManager = getChildFragmentManager();
        ProjectManager.get().addCallback(this);
        onRefreshUserData();
    }

    private void onRefreshUserData() {
        // Order matters: login is checked before the camera Wi-Fi, so a logged-out user sees the
        // login prompt even when on the camera's network.
        if (!isAdded() || fragmentManager == null) {
            return;
        }
        if (!NetIdentity.isLogin()) {//用户未登录
            replaceWithFragmentEmpty();
            return;
        }
        //判断是否连接上相机 WIFI
        String ssid = NetworkUtils.getSSID(getContext());
        if (CameraManager.checkCameraConnectedBySsid(ssid)) {
            replaceWithFragmentError(getString(R.string.project_listNetError));
            return;
        }
        //用户已经登录|切换到云端列表管理
        replaceWithFragmentCloud();
    }

    @Override
    public void onProgressChange(F4PlusPanoramicProject project, int progress) {
        LogUtil.i(this, "onProgressChange:");
    }

    @Override
    public void onUploadStateChange(F4PlusPanoramicProject project, int newState) {
        LogUtil.i(this, "onUploadStateChange:");
        // Only this one state reloads the list; progress and other state changes are just logged.
        if (newState == -3) {//上传云端成功
            onRefreshUserData();
        }
    }

    @Override
    public void onProjectAdd(F4PlusPanoramicProject project) {
        LogUtil.i(this, "onProjectAdd:");
    }

    @Override
    public void onProjectRemoved(F4PlusPanoramicProject project) {
    }

    @Override
    public void onProjectUpdate(F4PlusPanoramicProject project) {
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        if (intent != null && "com.lanlevan.login.stateChange".equals(intent.getAction())) {//用户登录|退出登录
            onRefreshUserData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.uploadDataInfo) {//第一个新任务的提示信息，可以进入管理界面
            startUploadManager();
        }
    }

    @Override
    public void onRefreshData() {
        // Called from the error view's refresh button. While still on a camera's Wi-Fi, this
        // offers to open system settings, and the check runs again from onActivityResult when the
        // user comes back. Otherwise the cloud list is shown or reloaded without checking login
        // again.
        String ssid = NetworkUtils.getSSID(getContext());
        if (CameraManager.checkCameraConnectedBySsid(ssid)) {//切换到wifi
            final DTTipDialog dtTipDialog = new DTTipDialog(getContext());
            dtTipDialog.updateMessage(R.string.project_disConnectCameraWiFi).setNegativeText(R.string.project_cancel).setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dtTipDialog.dismiss();
                }
            }).setPositiveText(R.string.project_setting).setPositiveTextColor(Color.parseColor("#007AFF")).setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dtTipDialog.dismiss();
                    Intent intent = new Intent("android.settings.SETTINGS");
                    startActivityForResult(intent, CODE_REQUEST_REFRESH_SETTING);
                }
            }).show();
            return;
        }
        replaceWithFragmentCloud();
    }

    @Override
    public void onDataListEmpty() {
        replaceWithFragmentEmpty();
    }

    @Override
    public void onDataLoadError(String errorMsg) {
        replaceWithFragmentError(errorMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_REFRESH_SETTING) {
            onRefreshUserData();
        }
    }

    private void replaceWithFragmentCloud() {
        // Only the error callback is wired. A newly attached list loads itself from its initViews,
        // while an already attached one is told to reload. commitAllowingStateLoss lets the switch
        // happen after the host has saved its state, at the cost of the switch being lost if that
        // state is restored.
        if (null == fragmentCloud) {
            fragmentCloud = new FragmentCloud();
            fragmentCloud.setDataListErrorCallback(this);
        }
        if (!fragmentCloud.isAdded()) {
            fragmentManager.beginTransaction().replace(R.id.contentLayout, fragmentCloud).commitAllowingStateLoss();
        } else {
            fragmentCloud.onRefreshUserData();
        }
    }

    /**
     * 用户未登录空视图 | 服务器请求回来数据为空时显示的空视图
     */
    private void replaceWithFragmentEmpty() {
        // Arguments are set only before the fragment is attached. Once it is shown, the login
        // state is pushed straight to its views, always with the list marked as empty.
        if (null == fragmentEmpty) {
            fragmentEmpty = new FragmentEmpty();
        }
        if (!fragmentEmpty.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(FragmentEmpty.KEY_EMPTY_BOOLEAN, true);
            bundle.putBoolean(FragmentEmpty.KEY_LOGIN_BOOLEAN, NetIdentity.isLogin());
            bundle.putString(FragmentEmpty.KEY_EMPTY_TEXT, getResources().getString(R.string.project_emptyCloud));
            fragmentEmpty.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.contentLayout, fragmentEmpty).commitAllowingStateLoss();
        } else {
            fragmentEmpty.changeUiLoginState(NetIdentity.isLogin(), true);
        }
    }

    /**
     * 服务器请求错误时显示的视图
     */
    private void replaceWithFragmentError(String errorMsg) {
        // An error view already on screen is left as it is, so a second, different message is not
        // shown.
        if (null == fragmentError) {
            fragmentError = new FragmentError();
            fragmentError.setRefreshCallback(this);
        }
        if (!fragmentError.isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString(FragmentError.KEY_ERROR_TEXT, errorMsg);
            fragmentError.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.contentLayout, fragmentError).commitAllowingStateLoss();
        }
    }

    /**
     * 进入上传管理界面
     */
    private void startUploadManager() {
        Intent intent = new Intent(getActivity(), ActivityUploadManager.class);
        startActivity(intent);
    }

}
