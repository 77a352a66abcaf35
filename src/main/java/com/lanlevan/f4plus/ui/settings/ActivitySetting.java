/*
 * Drives the settings screen of the camera app, split into camera-setting, camera-info and
 * app-setting row groups built from SetMenuView rows. initViews binds the rows and registers
 * cameraInfoHandler with CameraManager, then syncs the screen once to the current connection
 * state. After that the handler's messages keep the rows in step: onCameraConnected fills values
 * from CameraSettingState and enables the camera groups, and onCameraDisConnected blanks them and
 * disables the groups. Row clicks open sub-screens, or show a confirm dialog and then send a
 * format, power-off or reset command through F4PlusSdk with a progress spinner. UpgradeClient's
 * state decides whether the firmware and app version rows lead to upgrade screens, and onDestroy
 * removes the handler again.
 */
package com.lanlevan.f4plus.ui.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4_plus_sdk.upgrade.UpgradeClient;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.camera.CameraSettingState;
import com.lanlevan.f4plus.ui.ActivityAboutUs;
import com.lanlevan.f4plus.ui.ActivityAppUpgrade;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityFirmwareUpgrade;
import com.lanlevan.f4plus.ui.ActivityWithToolbar;
import com.lanlevan.f4plus.ui.faq.ActivityServiceSupport;
import com.lanlevan.f4plus.upgrade.AppUpgradeManager;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.f4plus.widget.SetMenuView;
import com.lanlevan.module.app.AppLanguageState;
import com.umeng.analytics.MobclickAgent;

/**
 * Settings screen built on ActivityWithToolbar; the base class calls getViewContent for the body
 * and initViews and updateUI to fill it.
 */
public class ActivitySetting extends ActivityWithToolbar {

    private TextView tvCameraSettings;
    private TextView tvCameraInfo;
    private TextView tvAbout;

    /**
     * Containers whose direct children are enabled or disabled together by setChildrenEnabled when
     * the camera connects or disconnects; groupAppSetting is bound but never toggled.
     */
    private ViewGroup groupCameraSetting, groupCameraInfo, groupAppSetting;
    private SetMenuView settingAboutUs;
    private SetMenuView settingPowerOff;
    private SetMenuView settingLanguage;
    private SetMenuView settingFan;
    private SetMenuView settingAutoSleep;
    private SetMenuView settingSsid;
    private SetMenuView settingFactory;
    private SetMenuView settingFormat;
    private SetMenuView settingAppVersion;
    private SetMenuView settingFirmwareVersion;
    /**
     * Rows for the camera board and router system versions, shown only in debug builds.
     */
    private SetMenuView settingCameraVersion, settingRouteSysVersion;
    private SetMenuView settingSerialNumber;
    private SetMenuView settingFreq;
    private SetMenuView settingWifiChannel;

    /**
     * Inflates the body without attaching it (attachToRoot is ignored and false is passed), so the
     * base class can add the returned view itself; the toolbar is set to white first.
     */
    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        return inflater.inflate(R.layout.activity_setting, container, false);
    }

    /**
     * All findViewById lookups must run before the listener and connection-state calls below,
     * because those callbacks write straight into the row fields.
     */
    @Override
    public void initViews() {

        setTitle(R.string.setting);
        toggleToolLightMode(true);

        groupCameraSetting = (ViewGroup) findViewById(R.id.group_camera_setting);
        groupCameraInfo = (ViewGroup) findViewById(R.id.group_camera_info);
        groupAppSetting = (ViewGroup) findViewById(R.id.group_app_setting);
        settingAboutUs = (SetMenuView) findViewById(R.id.setting_about_us);
        settingPowerOff = (SetMenuView) findViewById(R.id.setting_power_off);
        settingSerialNumber = (SetMenuView) findViewById(R.id.setting_serial_number);
        // Lets the user select and copy the serial number value.
        settingSerialNumber.setTextIsSelectable(true);
        settingSsid = (SetMenuView) findViewById(R.id.setting_ssid);
        settingLanguage = (SetMenuView) findViewById(R.id.setting_app_language);

        tvAbout = (TextView) findViewById(R.id.tv_about);
        tvCameraInfo = (TextView) findViewById(R.id.tv_camera_info);
        tvCameraSettings = (TextView) findViewById(R.id.tv_camera_settings);

        settingFactory = (SetMenuView) findViewById(R.id.setting_factory);
        settingAppVersion = (SetMenuView) findViewById(R.id.setting_app_version);
        settingFirmwareVersion = (SetMenuView) findViewById(R.id.setting_firmware_version);
        settingCameraVersion = (SetMenuView) findViewById(R.id.setting_camera_version);
        settingRouteSysVersion = (SetMenuView) findViewById(R.id.setting_routesys_version);
        settingFan = (SetMenuView) findViewById(R.id.setting_fan);
        settingAutoSleep = (SetMenuView) findViewById(R.id.setting_auto_sleep);
        settingFreq = (SetMenuView) findViewById(R.id.setting_freq);
        settingFormat = (SetMenuView) findViewById(R.id.setting_format);
        settingWifiChannel = (SetMenuView) findViewById(R.id.setting_wifi_channel);

        //测试环境显示相机版本和路由系统版本
        if (F4Application.DEBUG) {
            // Debug builds show both extra version rows; release builds hide them together with
            // their divider lines.
            settingCameraVersion.setVisibility(View.VISIBLE);
            settingRouteSysVersion.setVisibility(View.VISIBLE);
        } else {
            settingCameraVersion.setVisibility(View.GONE);
            settingRouteSysVersion.setVisibility(View.GONE);

            // Divider views under the hidden rows are hidden too, so no orphan separators are left
            // behind.
            findViewById(R.id.setting_routesys_version_line).setVisibility(View.GONE);
            findViewById(R.id.setting_camera_version_line).setVisibility(View.GONE);
        }


        ((SetMenuView) findViewById(R.id.setting_service_support)).setOnClickListener(onClickListener);
        ((SetMenuView) findViewById(R.id.settingProjectCreate)).setOnClickListener(onClickListener);

        // Every row shares one listener that switches on the view id; the app and firmware version
        // rows get their own listeners further down.
        settingAboutUs.setOnClickListener(onClickListener);
        settingFormat.setOnClickListener(onClickListener);
        settingFactory.setOnClickListener(onClickListener);
        settingPowerOff.setOnClickListener(onClickListener);
        settingAutoSleep.setOnClickListener(onClickListener);
        settingFan.setOnClickListener(onClickListener);
        settingSerialNumber.setOnClickListener(onClickListener);
        settingLanguage.setOnClickListener(onClickListener);
        settingFreq.setOnClickListener(onClickListener);
        settingWifiChannel.setOnClickListener(onClickListener);

        // The app version comes from the installed package and does not depend on the camera, so
        // it is set even while disconnected.
        settingAppVersion.updateValue(F4Application.getPackageInfo().versionName);

        // Registers before reading the current state, so a connect or disconnect that arrives
        // after the check below still reaches the handler.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);

        // Brings the rows in line with the state at launch; passing null to onCameraDisConnected
        // skips the reason dialog and only blanks and disables the camera rows.
        if (CameraManager.getInstance().isCameraConnected()) {
            onCameraConnected();
        } else {
            onCameraDisConnected(null);
        }

        //app 最新版本
        if (AppUpgradeManager.getInstance().compareVersion()) {
            // A newer app version shows the "new" badge; both branches open ActivityAppUpgrade and
            // differ only in the is_new_version extra.
            settingAppVersion.toggleNewVisibility(true);
            settingAppVersion.toggleMenuGoVisibility(true);
            settingAppVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivitySetting.this, ActivityAppUpgrade.class);
                    intent.putExtra("is_new_version", true);
                    startActivity(intent);
                }
            });
        } else {
            // With no newer app, the arrow stays visible and the row still opens
            // ActivityAppUpgrade, passing is_new_version as false.
            settingAppVersion.toggleNewVisibility(false);
            settingAppVersion.toggleMenuGoVisibility(true);
            settingAppVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ActivitySetting.this, ActivityAppUpgrade.class);
                    intent.putExtra("is_new_version", false);
                    startActivity(intent);
                }
            });
        }


        //相机是否有更新版本
        if (CameraManager.getInstance().isCameraConnected()) {
            // Only read while connected; when disconnected, onCameraDisConnected has already
            // hidden the firmware row's arrow and badge.
            UpgradeClient.UpgradeState upgradeState = UpgradeClient.getInstance().getUpgradeState();
            // NO_UPGRADE hides the arrow and badge, and no click listener is set on the firmware
            // row.
            if (upgradeState == UpgradeClient.UpgradeState.NO_UPGRADE) {
                settingFirmwareVersion.toggleMenuGoVisibility(false);
                settingFirmwareVersion.toggleNewVisibility(false);
            } else if (upgradeState == UpgradeClient.UpgradeState.FIRMWARE_UPGRADE) {
                // 有新版本
                settingFirmwareVersion.toggleMenuGoVisibility(true);
                // An optional firmware upgrade opens ActivityFirmwareUpgrade on top of this screen
                // with FORCE false, passing the upgrade info and serial number held by
                // UpgradeClient.
                settingFirmwareVersion.toggleNewVisibility(true);

                settingFirmwareVersion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActivitySetting.this, ActivityFirmwareUpgrade.class);
                        intent.putExtra(ActivityFirmwareUpgrade.UPGRADE_INFO, UpgradeClient.getInstance().getUpgradeInfo());
                        intent.putExtra(ActivityFirmwareUpgrade.SERIAL_NUMBER, UpgradeClient.getInstance().getSerialNumber());
                        intent.putExtra(ActivityFirmwareUpgrade.FORCE, false);
                        startActivity(intent);
                    }
                });
            } else if (upgradeState == UpgradeClient.UpgradeState.FIRMWARE_FORCE_UPGRADE) {
                // A forced firmware upgrade shows the same badge and arrow as an optional one;
                // only the launched intent differs.
                settingFirmwareVersion.toggleMenuGoVisibility(true);
                settingFirmwareVersion.toggleNewVisibility(true);

                settingFirmwareVersion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ActivitySetting.this, ActivityFirmwareUpgrade.class);
                        // NEW_TASK together with CLEAR_TASK clears every activity in the task, so
                        // after a forced upgrade starts, back cannot return to this or any earlier
                        // screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(ActivityFirmwareUpgrade.UPGRADE_INFO, UpgradeClient.getInstance().getUpgradeInfo());
                        intent.putExtra(ActivityFirmwareUpgrade.SERIAL_NUMBER, UpgradeClient.getInstance().getSerialNumber());
                        intent.putExtra(ActivityFirmwareUpgrade.FORCE, true);
                        startActivity(intent);
                    }
                });
            } else if (upgradeState == UpgradeClient.UpgradeState.APP_UPGRADE) {
                // When UpgradeClient reports an app upgrade, the app version row gets the badge
                // even if compareVersion above found none; its click listener is left as set
                // above.
                settingAppVersion.toggleMenuGoVisibility(true);
                settingAppVersion.toggleNewVisibility(true);
            }
        }
    }

    /**
     * Re-reads every title and section label from resources, so calling it again redraws the
     * screen in the current locale.
     */
    @Override
    public void updateUI() {
        setTitle(R.string.setting);
        ((TextView)findViewById(R.id.tv_project)).setText(R.string.project_project);
        ((SetMenuView)findViewById(R.id.settingProjectCreate)).updateTitle(R.string.project_panoramaProject);
        settingAboutUs.updateTitle(R.string.about_us);
        settingFormat.updateTitle(R.string.setting_format);
        settingPowerOff.updateTitle(R.string.setting_remote_shutdown);
        settingAutoSleep.updateTitle(R.string.auto_sleep);
        // Each update*Text(true) call also re-reads the value from CameraSettingState, so this
        // refreshes the values as well as the titles.
        updateAutoSleepText(true);

        settingFan.updateTitle(R.string.setting_fan_control);
        updateFanText(true);

        settingFreq.updateTitle(R.string.light_freq);
        updateFreqText(true);

        ((SetMenuView) findViewById(R.id.setting_service_support)).updateTitle(R.string.menu_service_support);

        settingFactory.updateTitle(R.string.setting_camera_reset);

        settingAppVersion.updateTitle(R.string.app_version);

        settingFirmwareVersion.updateTitle(R.string.camera_firmware_version);

        // These two titles are fixed literals, not resources, so they do not follow the app
        // language.
        settingCameraVersion.updateTitle("相机板版本");
        settingRouteSysVersion.updateTitle("路由系统版本");

        settingSerialNumber.updateTitle(R.string.camera_serial_number);
        settingSsid.updateTitle(R.string.ssid);

        settingLanguage.updateTitle(R.string.app_language);
        settingWifiChannel.updateTitle(R.string.setting_wifi_channel);

        tvAbout.setText(R.string.about);
        tvCameraInfo.setText(R.string.camera_info);
        tvCameraSettings.setText(R.string.setting_camera);
    }


    /**
     * The language row is refreshed here rather than in initViews so that a change made in
     * ActivitySettingLanguage shows when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String[] values = getResources().getStringArray(R.array.setting_language);
        // Here the array is indexed by the language's own value field, not its ordinal. AUTO (-1,
        // what a fresh install has) has no entry, and the row then shows no value.
        int language = AppLanguageState.getInstance().getLanguage().value;
        if (language >= 0) settingLanguage.updateValue(values[language]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering matters: CameraManager is a singleton, and a handler left registered would
        // keep this destroyed activity reachable and keep receiving messages for it.
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    /**
     * Shared click handler: navigation rows open a sub-screen directly, while format, power-off
     * and factory reset first show a confirm dialog.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.setting_about_us:
                    MobclickAgent.onEvent(ActivitySetting.this, "ClickAboutUs");
                    intent = new Intent(ActivitySetting.this, ActivityAboutUs.class);
                    startActivity(intent);
                    break;

                // Does not open a screen; it hands the request back to the calling activity
                // through toCreateProject.
                case R.id.settingProjectCreate:
                    toCreateProject();
                    break;

                case R.id.setting_service_support:
                    intent = new Intent(ActivitySetting.this, ActivityServiceSupport.class);
                    startActivity(intent);
                    break;

                case R.id.setting_format:
                    MobclickAgent.onEvent(ActivitySetting.this, "ClickFormat");
                    // Format needs a confirm because it wipes the camera's SD card; only the
                    // positive button (format) carries the callback.
                    tipWithCancelButton(getString(R.string.setting_format), getString(R.string.format_tip), R.string.format, R.string.cancel, new DTTipDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DTDialog dialog) {
                            // The dialog is closed before the spinner is shown, so the two never
                            // overlap while the command runs.
                            dialog.dismiss();
                            showProgress();
                            // The result comes back through the listener; success shows a toast
                            // and failure shows a centered tip.
                            F4PlusSdk.getInstance().formatSdCard(new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase resultBase) {
                                    super.onSuccess(resultBase);
                                    ToastUtil.showToastLong(ActivitySetting.this, R.string.format_success);
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithCenterButton(R.string.format_failed);
                                }

                                // The spinner is dismissed in onFinish rather than in each outcome
                                // callback, so it is handled in one place.
                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    dismissProgress();
                                }
                            });
                        }
                    });
                    break;
                case R.id.setting_power_off:
                    MobclickAgent.onEvent(ActivitySetting.this, "ClickRemoteShutdown");
                    // No message body is passed, so the confirm dialog shows only the title.
                    tipWithCancelButton(getString(R.string.confirm_shutdown), null, R.string.shutdown, R.string.cancel, new DTTipDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DTDialog dialog) {
                            dialog.dismiss();
                            showProgress();

                            F4PlusSdk.getInstance().powerOff(new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase resultBase) {
                                    super.onSuccess(resultBase);
                                    // After a successful power-off the camera link is dropped and
                                    // the user is sent to the connect screen.
                                    ActivityConnect.disconnectCameraAndShowConnect(ActivitySetting.this);
                                    ToastUtil.showToastLong(ActivitySetting.this, R.string.shutdown_success);
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithCenterButton(R.string.shutdown_failed);

                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    dismissProgress();
                                }
                            });
                        }
                    });
                    break;
                case R.id.setting_auto_sleep:
                    intent = new Intent(ActivitySetting.this, ActivitySettingAutoSleep.class);
                    startActivity(intent);
                    break;

                case R.id.setting_factory:
                    MobclickAgent.onEvent(ActivitySetting.this, "ClickRestoreFactorySettings");
                    // Factory reset warns that the camera reboots; on success the app leaves this
                    // screen, because the connection does not survive the reboot.
                    tipWithCancelButton(getString(R.string.setting_camera_reset), getString(R.string.tip_will_reboot_after_reset), R.string.restore, R.string.cancel, new DTTipDialog.OnClickListener() {
                        @Override
                        public void onClick(View v, DTDialog dialog) {
                            dialog.dismiss();
                            showProgress();

                            F4PlusSdk.getInstance().recoverFactorySetting(new CommandRequestListener<ResultBase>() {
                                @Override
                                public void onSuccess(ResultBase resultBase) {
                                    super.onSuccess(resultBase);
                                    // Clears the locally cached delay-capture, delay-record and
                                    // timelapse choices so the app does not keep showing values
                                    // set before the reset.
                                    CameraSettingState.getInstance().setDelayCaptureTime(EnumDelayTime.DELAY_CLOSE);
                                    CameraSettingState.getInstance().setDelayRecordTime(EnumDelayTime.DELAY_CLOSE);
                                    CameraSettingState.getInstance().setLocalTimelapse(EnumTimelapseTime.TIMELAPSE_CLOSE);
                                    ToastUtil.showToastShort(ActivitySetting.this, R.string.reset_success);
                                    // Disconnects and shows the connect screen after the cached
                                    // values are cleared.
                                    ActivityConnect.disconnectCameraAndShowConnect(ActivitySetting.this);
                                    ToastUtil.showToastLong(ActivitySetting.this, R.string.reset_success);
                                }

                                @Override
                                public void onFailure(RvalCode rvalCode) {
                                    super.onFailure(rvalCode);
                                    tipWithCenterButton(R.string.reset_failed);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    dismissProgress();
                                }
                            });
                        }
                    });
                    break;

                case R.id.setting_fan:
                    intent = new Intent(ActivitySetting.this, ActivitySettingFan.class);
                    startActivity(intent);

                    break;

                case R.id.setting_freq:
                    intent = new Intent(ActivitySetting.this, ActivitySettingFreq.class);
                    startActivity(intent);
                    break;


                case R.id.setting_app_language:
                    intent = new Intent(ActivitySetting.this, ActivitySettingLanguage.class);
                    startActivity(intent);
                    break;


                case R.id.setting_wifi_channel:
                    intent = new Intent(ActivitySetting.this, ActivitySettingWifiChannel.class);
                    startActivity(intent);
                    break;
                // Clicks on these two ids only log an analytics event; both rows get their own
                // listeners in initViews, replacing this one.
                case R.id.setting_app_version:
                    MobclickAgent.onEvent(ActivitySetting.this, "ClickAppVersion");
                    break;
                case R.id.setting_firmware_version:
                    MobclickAgent.onEvent(ActivitySetting.this, "ClickFirmwareVersion");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns RESULT_OK with action=project to whichever activity started this one, then closes;
     * the caller only receives it if it used startActivityForResult.
     */
    private void toCreateProject() {
        Intent intent = new Intent();
        intent.putExtra("action", "project");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Created with the no-argument Handler constructor, so it delivers messages on the looper of
     * the thread that builds the activity, letting the cases below touch views directly.
     */
    private Handler cameraInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // msg.what picks the kind of event; in the connection case the state is read from
            // CameraManager, not from the message.
            switch (msg.what) {
                // connect state changed
                case 1:
                    CameraManager.CameraConnectState connectState = CameraManager.getInstance().getConnectState();

                    switch (connectState) {
                        case CONNECTED:
                            onCameraConnected();
                            break;
                        case DISCONNECTED:
                            // On disconnect msg.obj may carry an RvalCode, a MsgId or nothing, and
                            // that decides the text of the reason dialog.
                            if (msg.obj != null && msg.obj instanceof RvalCode) {
                                RvalCode info = (RvalCode) msg.obj;
                                // An RvalCode becomes its error text followed by the code in
                                // brackets; a code of 5 gives the error text followed by "[5]".
                                onCameraDisConnected(CameraManager.getErrorString(info) + "[" + info.rvalCode + "]");
                            } else if (msg.obj != null && msg.obj instanceof MsgId) {
                                MsgId info = (MsgId) msg.obj;
                                // A MsgId uses its mapped error string with no numeric suffix; a
                                // null or other obj passes null, which skips the dialog.
                                onCameraDisConnected(CameraManager.getErrorStringWithMsgId(info));
                            } else {
                                onCameraDisConnected(null);
                            }
                            break;
                    }
                    break;
                // camera notification
                case 0:
                    handlerCameraDefaultMessage(msg);
                    break;
                // camera setting changed
                case 10:
                    // Setting-change messages carry the setting's key string in obj; only the
                    // three keys below refresh a row, and any other key is ignored.
                    String setting = (String) msg.obj;

                    switch (setting) {
                        case "freq":
                            updateFreqText(true);
                            break;
                        case "funlevel":
                            updateFanText(true);
                            break;
                        case "auto_sleep_time":
                            updateAutoSleepText(true);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Handles camera notifications: SD card and record-abort events show a tip, and a recording
     * time-count event marks the camera as recording.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        // Messages of this kind must carry a MsgId in obj and the camera mode in arg1; the cast
        // fails on anything else.
        MsgId id = (MsgId) msg.obj;
        int camMode = msg.arg1;
        switch (id) {
            case NOTIFY_SD_REMOVE:
            case NOTIFY_SD_FULL:
            case NOTIFY_SD_ERROR:
            case NOTIFY_SD_LOW_SPEED:
            case NOTIFY_RECORD_ABORT_FINISHED:
                // All five SD and record-abort notifications share one tip built from the error
                // string mapped to that MsgId.
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(id), 0);
                break;

            case NOTIFY_RECORD_TIMECOUNT:
                // A time-count notification means recording is running, so the shared camera mode
                // is set to RECORDING together with the reported mode value.
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, camMode);
                break;
        }
    }

    /**
     * Enables or disables the group itself and its direct children only; views nested deeper
     * inside a child keep their own enabled state.
     */
    public static void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            viewGroup.getChildAt(i).setEnabled(enabled);
        }
    }


    /**
     * Enables both camera groups, then refills every camera-dependent value from the cached
     * CameraSettingState.
     */
    private void onCameraConnected() {
        setChildrenEnabled(groupCameraSetting, true);
        setChildrenEnabled(groupCameraInfo, true);


        settingSerialNumber.updateValue(CameraSettingState.getInstance().getSerialNum());
        // The firmware version row shows the router app version, while the camera version row
        // (debug only) shows getFirmwareVersion.
        settingFirmwareVersion.updateValue(CameraSettingState.getInstance().getRouterAppVersion());
        settingCameraVersion.updateValue(CameraSettingState.getInstance().getFirmwareVersion());
        settingRouteSysVersion.updateValue(CameraSettingState.getInstance().getRouterSysVersion());
        updateFanText(true);
        updateAutoSleepText(true);
        updateFreqText(true);

        // The SSID comes from the phone's current Wi-Fi network through NetworkUtils, not from the
        // camera.
        settingSsid.updateValue(NetworkUtils.getSSID(this));
    }

    /**
     * Blanks and disables all camera-dependent rows; a non-empty reason also opens a dialog whose
     * OK button sends the user to the connect screen.
     */
    private void onCameraDisConnected(String reason) {
        // Null or empty reasons skip the dialog, which is how initViews resets the rows quietly at
        // launch.
        if (!TextUtils.isEmpty(reason)) {
            DTTipDialog dialog = new DTTipDialog(this);
            dialog.setTitle(reason);
            dialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View v, DTDialog dialog) {
                    dialog.dismiss();
                    // Tapping OK tears down the camera link and shows the connect screen.
                    ActivityConnect.disconnectCameraAndShowConnect(ActivitySetting.this);
                }
            });
            dialog.show();
        }
        // Both camera groups are disabled so their rows cannot send commands while there is no
        // connection.
        setChildrenEnabled(groupCameraSetting, false);
        setChildrenEnabled(groupCameraInfo, false);
        updateFanText(false);
        updateAutoSleepText(false);
        updateFreqText(false);
        // Besides clearing the firmware value, the arrow and badge are hidden, undoing anything
        // initViews set from the upgrade state.
        settingFirmwareVersion.updateValue(R.string.value_empty);
        settingFirmwareVersion.toggleMenuGoVisibility(false);
        settingFirmwareVersion.toggleNewVisibility(false);


        settingSsid.updateValue(R.string.value_empty);

        settingSerialNumber.updateValue(R.string.value_empty);

        // Any spinner or tip still open from a command that was in flight is closed, so it does
        // not remain on screen after the disconnect.
        dismissProgress();
        dismissTipDialog();
    }

    /**
     * When connected, maps the cached fan level to its label by ordinal; when disconnected, shows
     * the empty value and hides the arrow.
     */
    private void updateFanText(boolean isConnect) {
        if (isConnect) {
            String[] strValues = getResources().getStringArray(R.array.setting_fan);
            // The setting_fan array must list labels in the same order as the enum's constants;
            // ordinal 2, for example, picks the third label.
            String strValue = strValues[CameraSettingState.getInstance().getFan().ordinal()];
            settingFan.updateValue(strValue);
            settingFan.toggleMenuGoVisibility(true);
        } else {
            settingFan.updateValue(R.string.value_empty);
            settingFan.toggleMenuGoVisibility(false);
        }
    }

    /**
     * Same pattern as updateFanText, for the auto sleep time.
     */
    private void updateAutoSleepText(boolean isConnect) {
        if (isConnect) {
            String[] strValues = getResources().getStringArray(R.array.setting_auto_sleep_time);
            // Indexed by ordinal, so the setting_auto_sleep_time entries must follow the enum's
            // declaration order.
            String strValue = strValues[CameraSettingState.getInstance().getAutoSleepTime().ordinal()];
            settingAutoSleep.updateValue(strValue);
            settingAutoSleep.toggleMenuGoVisibility(true);
        } else {
            settingAutoSleep.updateValue(R.string.value_empty);
            settingAutoSleep.toggleMenuGoVisibility(false);
        }
    }

    /**
     * Same pattern, for the light frequency, mapped through setting_freq.
     */
    private void updateFreqText(boolean isConnect) {
        if (isConnect) {
            String[] strValues = getResources().getStringArray(R.array.setting_freq);
            // Ordinal indexing again: the order of setting_freq must match the frequency enum.
            String strValue = strValues[CameraSettingState.getInstance().getFreq().ordinal()];
            settingFreq.updateValue(strValue);
            settingFreq.toggleMenuGoVisibility(true);
        } else {
            settingFreq.updateValue(R.string.value_empty);
            settingFreq.toggleMenuGoVisibility(false);
        }
    }

    /**
     * Same pattern for the language row, except that the label is chosen by the language's value
     * field.
     */
    private void updateLanguageText(boolean isConnect) {
        if (isConnect) {
            String[] strValues = getResources().getStringArray(R.array.setting_language);
            // The value must be 0 or more and below the length of setting_language to pick a
            // label.
            String strValue = strValues[AppLanguageState.getInstance().getLanguage().value];
            settingLanguage.updateValue(strValue);
            settingLanguage.toggleMenuGoVisibility(true);
        } else {
            settingLanguage.updateValue(R.string.value_empty);
            settingLanguage.toggleMenuGoVisibility(false);
        }
    }

    /**
     * Both config hooks return true, so the base toolbar shows its back button and this screen's
     * title.
     */
    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

}
