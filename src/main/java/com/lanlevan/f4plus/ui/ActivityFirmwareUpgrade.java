/*
 * Shows a pending firmware upgrade for the connected camera and runs it through UpgradeClient. The
 * screen reads an UpgradeInfo, a serial number and a force flag from the launching intent. It
 * fills an info panel with version, package size and release notes in the chosen language. A
 * single button drives everything, and upgradeState decides what a tap does: start, ask to cancel,
 * or leave after success. UpgradeListener callbacks push their UI changes through runOnUiThread. A
 * Wi-Fi receiver is registered in initViews and unregistered in onDestroy, and it reports a lost
 * camera link with a dialog.
 */
package com.lanlevan.f4plus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.upgrade.UpgradeClient;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeInfo;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeListener;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTRectProgressView;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public class ActivityFirmwareUpgrade extends ActivityWithToolbar {
    /**
     * Intent extra keys that callers use to build the launching intent; initViews reads the serial
     * string, the serializable UpgradeInfo and the boolean force flag under these names.
     */
    public static String SERIAL_NUMBER = "serial_number";
    public static String UPGRADE_INFO = "upgrade_info";
    public static String FORCE = "force";
    private ScrollView slInfo;
    private ImageView ivUpgrade;
    private DTRectProgressView mProgressView;
    private TextView tvVersionTitle;
    private TextView tvVersion;
    private TextView tvSizeTitle;
    private TextView tvSize;
    private TextView tvSerialTitle;
    private TextView tvSerial;
    private TextView tvContentTitle;
    private TextView tvContent;
    private RelativeLayout rlUpgradeTip;
    private TextView tvUpgradeTip;
    private TextView btnUpgrade;
    /**
     * Last progress value posted to the progress view, so repeated reports of the same percentage
     * don't queue redundant UI updates; it is written from the listener callback, not the UI
     * thread.
     */
    private int mProgress = 0;
    /**
     * Decides what the upgrade button and both back actions do. It starts as NO_UPGRADE, becomes
     * UPGRADING in onStart and COMPLETE in onSuccess. The low-battery, low-space and recording
     * callbacks leave it at NO_UPGRADE, so the next tap starts a fresh attempt.
     */
    private UpgradeState upgradeState = UpgradeState.NO_UPGRADE;
    private boolean isForce = false;
    /**
     * Both a Wi-Fi radio shutdown and a supplicant DISCONNECTED state lead to
     * onCameraDisConnected. The other states are only logged. Each qualifying broadcast builds its
     * own dialog.
     */
    private BroadcastReceiver networkListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION://监听wifi的打开与关闭
                    // WIFI_STATE_UNKNOWN is the fallback when the broadcast carries no state
                    // extra, and that value is only logged.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                    switch (state) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            Timber.i("wifi正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            Timber.i("wifi已关闭");
                            onCameraDisConnected();
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            Timber.i("wifi正在打开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            Timber.i("wifi已打开");
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Timber.i("wifi状态未知");
                            break;
                    }
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION://判断连接项变化
                    SupplicantState states = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                    Timber.i("SupplicantState " + states);
                    // COMPLETED means the association finished and needs no action; every other
                    // non-disconnected state is only logged.
                    switch (states) {
                        case DISCONNECTED:
                            Timber.i("wifi已断开");
                            onCameraDisConnected();
                            break;
                        case COMPLETED:
                            break;
                        default:
                            Timber.i("wifi已断开,state = " + states);
                            break;
                    }
                    break;
            }

        }
    };

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean isFullScreen) {
        // White toolbar background for this screen; the returned layout is inflated without
        // attaching it to the container.
        setToolbarBackgroundColor(Color.parseColor("#ffffff"));
        return inflater.inflate(R.layout.activity_firmware_upgrade, container, false);
    }

    @Override
    public void initViews() {
        setTitle(R.string.firmware_version);
        // With the force flag set, the toolbar back arrow is hidden from the start, so the toolbar
        // offers no way out before the upgrade has run. configIsShowBackView still returns true;
        // this call adjusts visibility at runtime.
        isForce = getIntent().getBooleanExtra(FORCE, false);
        Timber.i("isForce :" + isForce);
        if (isForce) {
            toggleBackView(false);
        } else {
            toggleBackView(true);
        }
        toggleToolLightMode(true);
        // The upgrade info must be present: its version is read right away, and the final
        // reference is captured by the button listener to pass the same flags to startUpgrade.
        final UpgradeInfo upgradeInfo = (UpgradeInfo) getIntent().getSerializableExtra(UPGRADE_INFO);
        String serialNumber = getIntent().getStringExtra(SERIAL_NUMBER);
        btnUpgrade = (TextView) findViewById(R.id.btn_upgrade);
        tvVersionTitle = (TextView) findViewById(R.id.tv_version_title);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvSizeTitle = (TextView) findViewById(R.id.tv_size_title);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvSerialTitle = (TextView) findViewById(R.id.tv_serial_title);
        tvSerial = (TextView) findViewById(R.id.tv_serial);
        tvContentTitle = (TextView) findViewById(R.id.tv_content_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivUpgrade = (ImageView) findViewById(R.id.iv_upgrade);
        mProgressView = (DTRectProgressView) findViewById(R.id.progressView);
        slInfo = (ScrollView) findViewById(R.id.sl_info);
        rlUpgradeTip = (RelativeLayout) findViewById(R.id.rl_upgrade_tip);
        tvUpgradeTip = (TextView) findViewById(R.id.tv_upgrade_tip);
        tvVersionTitle.setText(getString(R.string.version_name) + "：");
        tvSizeTitle.setText(getString(R.string.file_size) + "：");
        tvSerialTitle.setText(getString(R.string.serial_number) + "：");
        tvContentTitle.setText(getString(R.string.upgrade_content) + "：");
        tvVersion.setText(upgradeInfo.getVersion());
        // Each asset's byte count is taken from available() on a freshly opened stream. The opens
        // run in order, so if one throws, it and every later size stay at 0 and are counted as 0
        // below.
        int cameraFileSize = 0, routeAppFileSize = 0, routeSysFileSize = 0;
        try {
            cameraFileSize = getAssets().open("detu_f4_plus_fw.zip").available();
            routeAppFileSize = getAssets().open("f4_plus_app").available();
            routeSysFileSize = getAssets().open("image").available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // the shown size only counts the packages that actually need upgrading
        int totalSize = 0;
        boolean isCameraUpgrade = upgradeInfo.isCameraUpgrade();
        // The route app counts as needing an upgrade for both the forced and the non-forced state;
        // any other state excludes it.
        boolean isRouteAppUpgrade = upgradeInfo.getRouteAppState() == UpgradeClient.UpgradeRouteApp.UPGRADE_FORCE
                || upgradeInfo.getRouteAppState() == UpgradeClient.UpgradeRouteApp.UPGRADE_NO_FORCE;
        boolean isRouteSysUpgrade = upgradeInfo.isRouteSysUpgrade();
        // The camera and route-app sizes are always added together whenever either one needs an
        // upgrade. For example, a camera-only upgrade without the system image still shows camera
        // plus route-app bytes. If nothing needs upgrading, totalSize stays 0.
        if ((isCameraUpgrade || isRouteAppUpgrade) && isRouteSysUpgrade) {
            totalSize = cameraFileSize + routeAppFileSize + routeSysFileSize;
        } else if ((isCameraUpgrade || isRouteAppUpgrade) && !isRouteSysUpgrade) {
            totalSize = cameraFileSize + routeAppFileSize;
        } else if (!(isCameraUpgrade || isRouteAppUpgrade) && isRouteSysUpgrade) {
            totalSize = routeSysFileSize;
        }
        Timber.i("isCameraUpgrade :" + isCameraUpgrade
                + ",isRouteAppUpgrade " + isRouteAppUpgrade + ",isRouteSysUpgrade:" + isRouteSysUpgrade + ",totalSize :" + totalSize);
        // The ".0" pattern gives exactly one decimal place and no leading zero. For example,
        // 3,145,728 bytes becomes "3.0MB", while 524,288 bytes becomes ".5MB".
        DecimalFormat df = new DecimalFormat(".0");
        String fileSize = df.format(totalSize * 1.0f / 1024.0f / 1024.0f);
        tvSize.setText(fileSize + "MB");
        tvSerial.setText(serialNumber);
        // In AUTO mode the release notes are picked by the device locale's country. The China
        // constants get the base content, and Taiwan, "hk" and "mo" get the traditional text.
        // France gets the French text, and any other country falls back to English.
        if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.AUTO) {
            Locale locale = Locale.getDefault();
            if (locale.getCountry().equals(Locale.CHINESE.getCountry())
                    || locale.getCountry().equals(Locale.CHINA.getCountry())) {
                tvContent.setText(upgradeInfo.getContent());
            } else if (locale.getCountry().equals(Locale.TAIWAN.getCountry())
                    || locale.getCountry().equalsIgnoreCase("hk")
                    || locale.getCountry().equalsIgnoreCase("mo")) {
                tvContent.setText(upgradeInfo.getContentTw());
            } else if (locale.getCountry().equals(Locale.FRANCE.getCountry())) {
                tvContent.setText(upgradeInfo.getContentFr());
            } else {
                tvContent.setText(upgradeInfo.getContentEn());
            }
        } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.ENGLISH) {
            tvContent.setText(upgradeInfo.getContentEn());
        } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.FRANCE) {
            tvContent.setText(upgradeInfo.getContentFr());
        } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
            tvContent.setText(upgradeInfo.getContent());
        } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.TAIWAN) {
            tvContent.setText(upgradeInfo.getContentTw());
        }
        // Registered once per initViews and paired with the single unregister in onDestroy;
        // registering again without unregistering would leave the earlier registration in place.
        registerReceiver();
        btnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button starts the upgrade, asks to cancel it while running, and closes
                // the screen once it has finished, depending on upgradeState.
                switch (upgradeState) {
                    case NO_UPGRADE:
                        // The progress overlay covers the preparation phase. onStart dismisses it,
                        // and so do onFailure and the low-battery, low-space and recording
                        // callbacks; onSuccess does not need to, because onStart has already done
                        // so.
                        showProgress();
                        // The three flags come from the same UpgradeInfo used for the size
                        // calculation. Every callback that touches views wraps the work in
                        // runOnUiThread, so these callbacks are handled as if they arrive off the
                        // main thread.
                        UpgradeClient.getInstance().startUpgrade(upgradeInfo.isCameraUpgrade(),
                                upgradeInfo.getRouteAppState(), upgradeInfo.isRouteSysUpgrade(), new UpgradeListener() {
                                    @Override
                                    public void onSuccess() {
                                        Timber.i("固件升级成功");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On success the back arrow is shown again, and the
                                                // button is re-enabled and restyled because
                                                // onNotCancel may have disabled and greyed it.
                                                // Switching to COMPLETE makes the next tap or back
                                                // press disconnect and finish.
                                                toggleBackView(true);
                                                findViewById(R.id.btn_line).setVisibility(View.VISIBLE);
                                                btnUpgrade.setVisibility(View.VISIBLE);
                                                btnUpgrade.setText(R.string.got_it);
                                                btnUpgrade.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                                                btnUpgrade.setEnabled(true);
                                                mProgressView.setTitle(getString(R.string.complete));
                                                tvUpgradeTip.setText(R.string.tip_upgrade_will_reboot);
                                                upgradeState = UpgradeState.COMPLETE;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(String reason) {
                                        Timber.i("固件升级失败:" + reason);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On failure the overlay is removed and a dialog is
                                                // shown. Its button disconnects from the camera,
                                                // returns to the connect screen and closes this
                                                // activity, so a retry starts from a new connection.
                                                dismissProgress();
                                                DTTipDialog dialog = new DTTipDialog(ActivityFirmwareUpgrade.this);
                                                dialog.setTitle(R.string.upgrade_failed_should_retry);
                                                dialog.setCenterButtonText(R.string.got_it);
                                                dialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v, DTDialog dialog) {
                                                        ActivityConnect.disconnectCameraAndShowConnect(ActivityFirmwareUpgrade.this);
                                                        finish();
                                                    }
                                                });
                                                dialog.show();

                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        Timber.i("固件升级取消");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reached after cancelUpgrade succeeds: the user is
                                                // told the upgrade was cancelled, the camera is
                                                // disconnected and the screen closes.
                                                ToastUtil.showToastLong(ActivityFirmwareUpgrade.this, R.string.upgrade_cancelled);
                                                ActivityConnect.disconnectCameraAndShowConnect(ActivityFirmwareUpgrade.this);
                                                finish();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onNotCancel() {
                                        Timber.i("固件升级禁止取消");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The client refused to cancel, so the back arrow is
                                                // hidden and the button is disabled and greyed. That
                                                // blocks further cancel attempts until onSuccess
                                                // re-enables it.
                                                toggleBackView(false);
                                                btnUpgrade.setEnabled(false);
                                                btnUpgrade.setBackgroundResource(R.drawable.shape_button_corner_gray);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onProgress(final int progress) {
                                        Timber.i("固件升级进度:" + progress);
                                        // Posts only when the value changes, and records it right
                                        // after posting, so the comparison always uses the last
                                        // value sent. For example, the sequence 10, 10, 11
                                        // produces two UI updates.
                                        if (mProgress != progress) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgressView.setProgress(progress);
                                                }
                                            });
                                            mProgress = progress;
                                        }
                                    }

                                    @Override
                                    public void onStart() {
                                        // The camera heartbeat is stopped before the transfer
                                        // begins; nothing in this class restarts it, and every
                                        // exit path after this goes through
                                        // disconnectCameraAndShowConnect.
                                        CameraManager.getInstance().getCameraHeartBeat().stopHeartBeat();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Swaps the info panel and upgrade image for the
                                                // progress view and the tip area. The button becomes
                                                // a cancel button, and the progress bar is reset to
                                                // 0.
                                                dismissProgress();
                                                ivUpgrade.setVisibility(View.GONE);
                                                mProgressView.setVisibility(View.VISIBLE);
                                                slInfo.setVisibility(View.GONE);
                                                rlUpgradeTip.setVisibility(View.VISIBLE);
                                                btnUpgrade.setText(R.string.cancel);
                                                mProgressView.setProgress(0);
                                                btnUpgrade.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                                            }
                                        });
                                        // Set on the callback thread, outside the posted runnable,
                                        // so the state already reads UPGRADING before the UI swap
                                        // has run.
                                        upgradeState = UpgradeState.UPGRADING;
                                    }

                                    @Override
                                    public void onLowBattery(int battery) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Low battery rejects the attempt before it starts:
                                                // a non-cancelable tip is shown and the info view is
                                                // restored. The button goes back to its upgrade
                                                // text, and because upgradeState stays NO_UPGRADE,
                                                // the next tap retries.
                                                dismissProgress();
                                                final DTTipDialog dtTipDialog = new DTTipDialog(ActivityFirmwareUpgrade.this);
                                                dtTipDialog.setCancelable(false);
                                                dtTipDialog.setTitle(R.string.tip_upgrade_low_battery);
                                                dtTipDialog.setCenterButtonText(R.string.ok);
                                                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v, DTDialog dialog) {
                                                        dtTipDialog.dismiss();
                                                    }
                                                });
                                                dtTipDialog.show();
                                                findViewById(R.id.btn_line).setVisibility(View.VISIBLE);
                                                btnUpgrade.setText(R.string.tip_upgrade);
                                                btnUpgrade.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                                                mProgressView.setVisibility(View.GONE);
                                                ivUpgrade.setVisibility(View.VISIBLE);
                                                slInfo.setVisibility(View.VISIBLE);
                                                rlUpgradeTip.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLowSpace(final long size) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                dismissProgress();
                                                final DTTipDialog dtTipDialog = new DTTipDialog(ActivityFirmwareUpgrade.this);
                                                dtTipDialog.setCancelable(false);
                                                dtTipDialog.setCenterButtonText(R.string.ok);
                                                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v, DTDialog dialog) {
                                                        dtTipDialog.dismiss();
                                                    }
                                                });
                                                // A reported size of 0 is treated as a missing SD
                                                // card; any other size is reported as low storage.
                                                // Either way the screen returns to its pre-upgrade
                                                // layout and allows a retry.
                                                if (size == 0) {
                                                    dtTipDialog.setTitle(R.string.sd_card_not_insert);
                                                } else {
                                                    dtTipDialog.setTitle(R.string.tip_capture_low_storage);
                                                }
                                                dtTipDialog.show();
                                                findViewById(R.id.btn_line).setVisibility(View.VISIBLE);
                                                btnUpgrade.setText(R.string.tip_upgrade);
                                                btnUpgrade.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                                                mProgressView.setVisibility(View.GONE);
                                                ivUpgrade.setVisibility(View.VISIBLE);
                                                slInfo.setVisibility(View.VISIBLE);
                                                rlUpgradeTip.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRecording() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The camera is recording, so the upgrade is
                                                // refused: a dialog asks the user to stop recording
                                                // first, and the same pre-upgrade restore as the
                                                // low-battery case follows.
                                                dismissProgress();
                                                final DTTipDialog dtTipDialog = new DTTipDialog(ActivityFirmwareUpgrade.this);
                                                dtTipDialog.setCancelable(false);
                                                dtTipDialog.setTitle(R.string.tip_stop_record_first);
                                                dtTipDialog.setCenterButtonText(R.string.ok);
                                                dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v, DTDialog dialog) {
                                                        dtTipDialog.dismiss();
                                                    }
                                                });
                                                dtTipDialog.show();
                                                findViewById(R.id.btn_line).setVisibility(View.VISIBLE);
                                                btnUpgrade.setText(R.string.tip_upgrade);
                                                btnUpgrade.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                                                mProgressView.setVisibility(View.GONE);
                                                ivUpgrade.setVisibility(View.VISIBLE);
                                                slInfo.setVisibility(View.VISIBLE);
                                                rlUpgradeTip.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                        break;
                    case UPGRADING:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Confirmation before cancelling. Only the positive button calls
                                // cancelUpgrade, and the outcome arrives later through onCancel or
                                // onNotCancel. The negative button adds no action of its own.
                                DTTipDialog dialog = new DTTipDialog(ActivityFirmwareUpgrade.this);
                                dialog.setTitle(R.string.tip_upgrade_exit);
                                dialog.setPositiveButtonText(R.string.confirm);
                                dialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View v, DTDialog dialog) {
                                        UpgradeClient.getInstance().cancelUpgrade();
                                    }
                                });
                                dialog.setNegativeButtonText(R.string.cancel);
                                dialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
                                    @Override
                                    public void onClick(View v, DTDialog dialog) {
                                    }
                                });
                                dialog.show();
                            }
                        });
                        break;
                    case COMPLETE:
                        // After a completed upgrade the camera connection is dropped and the
                        // connect screen is shown before this activity finishes.
                        ActivityConnect.disconnectCameraAndShowConnect(ActivityFirmwareUpgrade.this);
                        finish();
                        break;
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the receiver does not outlive the activity.
        unregisterReceiver();
    }


    /**
     * Wraps Context.registerReceiver with the two Wi-Fi actions the listener handles; the
     * no-argument names shadow the framework methods, so these must be called with no arguments to
     * hit this pair.
     */
    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(networkListener, intentFilter);
    }

    public void unregisterReceiver() {
        // Unregisters the same receiver instance registered in registerReceiver; it expects
        // exactly one prior registration.
        unregisterReceiver(networkListener);
    }

    /**
     * Runs from the receiver on the main thread. The dialog's button disconnects from the camera,
     * returns to the connect screen and finishes, whatever upgradeState is at the time.
     */
    private void onCameraDisConnected() {
        DTTipDialog dialog = new DTTipDialog(ActivityFirmwareUpgrade.this);
        dialog.setTitle(R.string.disconnected_with_camera);
        dialog.setCenterButtonText(R.string.ok);
        dialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                ActivityConnect.disconnectCameraAndShowConnect(ActivityFirmwareUpgrade.this);
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key mirrors onBackViewClicked. It only shows a toast while upgrading,
        // disconnects and finishes after completion, and otherwise uses the default back
        // behaviour.
        if (upgradeState == UpgradeState.UPGRADING) {
            ToastUtil.showToastLong(this, R.string.upgrading);
        } else if (upgradeState == UpgradeState.COMPLETE) {
            ActivityConnect.disconnectCameraAndShowConnect(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackViewClicked() {
        // Same three-way rule as onBackPressed, applied to the toolbar back arrow, so both exits
        // behave identically in every state.
        if (upgradeState == UpgradeState.UPGRADING) {
            ToastUtil.showToastLong(this, R.string.upgrading);
        } else if (upgradeState == UpgradeState.COMPLETE) {
            ActivityConnect.disconnectCameraAndShowConnect(this);
            finish();
        } else {
            super.onBackViewClicked();
        }
    }

    /**
     * Screen lifecycle for a single upgrade attempt; there is no failure state because onFailure
     * and onCancel leave the screen instead.
     */
    enum UpgradeState {
        NO_UPGRADE,
        UPGRADING,
        COMPLETE
    }


    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }


    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
    }
}
