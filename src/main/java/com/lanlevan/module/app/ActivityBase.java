package com.lanlevan.module.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.lanlevan.module.dialog.DTProgressDialog;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.permission.DPermission;
import com.lanlevan.module.permission.DTPermissionDialog;
import com.lanlevan.module.permission.PermissionDialogCallback;
import com.lanlevan.module.widget.DTViewPager;

/**
 * Base of the module's activities: toasts, one progress dialog, runtime permissions with the dialog
 * that sends the user to the app's settings, a broadcast receiver for the actions a screen
 * registers, the screen's view pager and its orientation.
 */
public abstract class ActivityBase extends AppCompatActivity {
    private static final String TAG = ActivityBase.class.getSimpleName();
    private DTProgressDialog progressDialog;
    private DTPermissionDialog permissionDialog;
    private BroadcastReceiver broadcastReceiver;
    private FragmentPagerAdapter viewPagerAdapter;

    public Context getContext() {
        return this;
    }

    public abstract void initViews();

    /**
     * Subclasses refresh their texts here after the UI language changed.
     */
    public void changeUILanguage() {
    }

    public void toast(@StringRes int resId) {
        toast(getString(resId), false);
    }

    public void toast(String text) {
        toast(text, false);
    }

    public void toast(@StringRes int resId, boolean isLongLengthToast) {
        toast(getString(resId), isLongLengthToast);
    }

    public void toast(String text, boolean isLongLengthToast) {
        Toast.makeText(this, text, isLongLengthToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress dialog with the given tip; the user cannot cancel it.
     */
    public void showProgress(String msg) {
        showProgress(msg, false, null);
    }

    public void showProgress(@StringRes int msg) {
        showProgress(getString(msg));
    }

    /**
     * One progress dialog is kept: a second call only changes its tip and cancel settings.
     */
    public void showProgress(String msg, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog == null) {
            progressDialog = new DTProgressDialog(this);
        }
        progressDialog.setTip(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(onCancelListener);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * @param permissionCode one of DPermission's PERMISSION_* codes
     */
    public boolean isGranted(int permissionCode) {
        return DPermission.isGranted(this, permissionCode);
    }

    /**
     * The answer comes back in onRequestPermissionsResult with the given request code.
     */
    public void requestPermission(int permissionCode, int requestCode) {
        DPermission.requestPermission(this, permissionCode, requestCode);
    }

    public void showRequestSetPermissionDialog(int permissionCode) {
        showRequestSetPermissionDialog(permissionCode, null);
    }

    /**
     * Tells the user the permission is missing; its button opens the app's settings page, where the
     * permission can be turned on, and then tells the callback.
     */
    public void showRequestSetPermissionDialog(final int permissionCode, final PermissionDialogCallback callback) {
        hideRequestSetPermissionDialog();
        permissionDialog = new DTPermissionDialog(this, permissionCode);
        permissionDialog.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRequestSetPermissionDialog();
                DPermission.startAppDetailSettingIntent(ActivityBase.this, permissionCode);
                if (callback != null) {
                    callback.OnClickOK();
                }
            }
        });
        permissionDialog.show();
    }

    public void hideRequestSetPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Subclasses override this to receive the actions given to registerBroadcastReceiver.
     */
    public void onReceiveBroadcast(Context context, Intent intent) {
    }

    /**
     * Registers one receiver for the given actions, kept until the activity is destroyed; a later
     * call replaces it.
     */
    public void registerBroadcastReceiver(String[] actions) {
        unregisterBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
            LogUtil.i(TAG, "registerBroadcastReceiver()注册广播:" + action);
        }
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast(context, intent);
            }
        };
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public void setViewPager(DTViewPager viewPager, FragmentPagerAdapter viewPagerAdapter) {
        this.viewPagerAdapter = viewPagerAdapter;
        viewPager.setAdapter(viewPagerAdapter);
    }

    public void notifyViewPagerDataSetChanged() {
        if (viewPagerAdapter != null) {
            viewPagerAdapter.notifyDataSetChanged();
        }
    }

    public boolean isLandscape() {
        return isLandscape(getResources().getConfiguration().orientation);
    }

    /**
     * @param orientation a Configuration.ORIENTATION_* value
     */
    public boolean isLandscape(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onDestroy() {
        unregisterBroadcastReceiver();
        super.onDestroy();
    }
}
