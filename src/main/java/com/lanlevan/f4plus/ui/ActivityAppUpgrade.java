/*
 * Shows the app version screen in one of two layouts: the details of a newer version (version,
 * size and release notes in the chosen language) or just the installed version with a
 * check-for-update button. A single button does four jobs, chosen by downloadState: it downloads,
 * cancels, installs or checks. download() picks a path by network type: Wi-Fi starts at once,
 * mobile data asks first in a dialog, and no network opens Wi-Fi settings. onActivityResult
 * retries after the user returns from settings. startDownload registers callbacks on the
 * AppUpgradeManager singleton, and those callbacks drive the progress UI and the state. Back
 * navigation is refused while downloadState is DOWNLOADING, and onDestroy cancels a running
 * download.
 */
package com.lanlevan.f4plus.ui;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.upgrade.AppNetInfo;
import com.lanlevan.f4plus.upgrade.AppUpdateInfo;
import com.lanlevan.f4plus.upgrade.AppUpgradeCheckListener;
import com.lanlevan.f4plus.upgrade.AppUpgradeInstallListener;
import com.lanlevan.f4plus.upgrade.AppUpgradeManager;
import com.lanlevan.f4plus.utils.NetUtil;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTRectProgressView;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;

import java.io.File;
import java.util.Locale;

/**
 * Screen content comes from getViewContent, and the views are bound in initViews, which the
 * toolbar base class is expected to call after inflation.
 */
public class ActivityAppUpgrade extends ActivityWithToolbar {
    /**
     * Intent extra key. Passing true asks initViews to show the stored update details, but only if
     * stored info exists and compareVersion agrees.
     */
    public static final String IS_NEW_VESION = "is_new_version";
    /**
     * Request code for Wi-Fi settings opened from download(). When the user comes back,
     * onActivityResult resumes the download.
     */
    private final int REQUEST_WIFI_SETTING = 2000;
    /**
     * Request code for Wi-Fi settings opened from check(). When the user comes back,
     * onActivityResult resumes the check.
     */
    private final int REQUEST_CHECK_WIFI_SETTING = 2001;
    private TextView tvVersionTitle;
    private TextView tvVersion;
    private TextView tvSizeTitle;
    private TextView tvSize;
    private TextView tvContentTitle;
    private TextView tvContent;
    private DTRectProgressView mProgressView;
    private TextView btnDownload;
    private ImageView ivIcon;

    /**
     * Read from the intent once in initViews and used only to choose the starting layout.
     */
    private boolean isNewVersion = false;//是否有新版本

    /**
     * State of the single action button. Each value maps to exactly one branch of the click
     * listener in initViews.
     */
    enum DownloadState {
        NO_DOWNLOAD,
        DOWNLOADING,
        COMPLETE,
        CHECK
    }

    /**
     * Replaced in initViews by COMPLETE, NO_DOWNLOAD or CHECK, then changed by the download
     * callbacks, the check result and the cancel branch.
     */
    private DownloadState downloadState = DownloadState.NO_DOWNLOAD;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        setToolbarBackgroundColor(Color.parseColor("#ffffff"));
        // The attachToRoot argument is ignored and false is always passed, so the inflated view is
        // returned unattached for the base class to place.
        return inflater.inflate(R.layout.activity_app_upgrade, container, false);
    }

    @Override
    public void initViews() {
        // A missing extra defaults to false, which leads to the installed-version layout and the
        // CHECK state further down.
        isNewVersion = getIntent().getBooleanExtra(IS_NEW_VESION, false);
        setTitle(R.string.app_version);
        toggleToolLightMode(true);
        btnDownload = (TextView) findViewById(R.id.btn_download);
        tvVersionTitle = (TextView) findViewById(R.id.tv_version_title);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvSizeTitle = (TextView) findViewById(R.id.tv_size_title);
        tvSize = (TextView) findViewById(R.id.tv_size);
        tvContentTitle = (TextView) findViewById(R.id.tv_content_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        mProgressView = (DTRectProgressView) findViewById(R.id.progressView);
        // If the file for the stored update info is already on disk, the button starts in COMPLETE
        // and installs on the first tap without downloading again.
        final boolean isGetDownload = AppUpgradeManager.getInstance().isFileDownload(AppUpdateInfo.getAppNetInfoInPreferences());

        downloadState = isGetDownload ? DownloadState.COMPLETE : DownloadState.NO_DOWNLOAD;
        btnDownload.setText(getString(isGetDownload ? R.string.install : R.string.download));
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping acts on the current state: NO_DOWNLOAD starts download(), DOWNLOADING
                // cancels, COMPLETE installs and CHECK runs check().
                switch (downloadState) {
                    case NO_DOWNLOAD://下载
                        download();
                        break;
                    case DOWNLOADING://正在下载
                        // Cancel branch: reset the progress, stop the manager's download, restore
                        // the idle button and icon, then finish() closes the screen.
                        mProgressView.setProgress(0);
                        AppUpgradeManager.getInstance().cancelDownload();
                        downloadState = DownloadState.NO_DOWNLOAD;
                        btnDownload.setText(R.string.download);
                        ToastUtil.showToastLong(ActivityAppUpgrade.this, R.string.download_canceled);
                        mProgressView.setVisibility(View.GONE);
                        ivIcon.setVisibility(View.VISIBLE);
                        btnDownload.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                        finish();
                        break;
                    case COMPLETE://下载成功
                        // Hands the stored update info back to the manager, which installs the
                        // already-downloaded package.
                        AppUpgradeManager.getInstance().downloadAndInstallApp(AppUpdateInfo.getAppNetInfoInPreferences());
                        break;
                    case CHECK://检查更新
                        check();
                        break;
                }
            }
        });
        // Set up front because the version title shows in both layouts.
        tvVersionTitle.setText(getString(R.string.version_name) + "：");
        // Full update details appear only when all three conditions hold. For example, an extra of
        // true with no stored info falls through to the installed-version layout in the else
        // branch.
        if (isNewVersion && AppUpdateInfo.getAppNetInfoInPreferences() != null && AppUpgradeManager.getInstance().compareVersion()) {
            tvVersion.setText(AppUpdateInfo.getAppNetInfoInPreferences().getNetVersion());
            tvSizeTitle.setText(getString(R.string.file_size) + "：");
            tvSize.setText(AppUpdateInfo.getAppNetInfoInPreferences().getSize());
            tvContentTitle.setText(getString(R.string.upgrade_content) + "：");
            // AUTO follows the device locale's country: the Chinese or China country uses
            // getUpDateInfo, Taiwan, hk or mo uses the _tw text, France uses _fr, and any other
            // country uses _en. An explicit language maps straight to its text. A language value
            // not listed here leaves tvContent unchanged. Tabs are stripped from every variant
            // before display.
            if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.AUTO) {
                final Locale locale = Locale.getDefault();
                if (locale.getCountry().equals(Locale.CHINESE.getCountry()) || locale.getCountry().equals(Locale.CHINA.getCountry())) {
                    tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpDateInfo().replaceAll("\t", ""));
                } else if (locale.getCountry().equals(Locale.TAIWAN.getCountry()) || locale.getCountry().equalsIgnoreCase("hk") || locale.getCountry().equalsIgnoreCase("mo")) {
                    tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_tw().replaceAll("\t", ""));
                } else if (locale.getCountry().equals(Locale.FRANCE.getCountry())) {
                    tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_fr().replaceAll("\t", ""));
                } else {
                    tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_en().replaceAll("\t", ""));
                }
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.ENGLISH) {
                tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_en().replaceAll("\t", ""));
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.FRANCE) {
                tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_fr().replaceAll("\t", ""));
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
                tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpDateInfo().replaceAll("\t", ""));
            } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.TAIWAN) {
                tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_tw().replaceAll("\t", ""));
            }
        } else {
            // Installed-version layout: show the package version name, hide the size, notes and
            // both divider lines, and switch to CHECK so the button checks for updates.
            tvVersion.setText(F4Application.getPackageInfo().versionName);
            tvSizeTitle.setVisibility(View.GONE);
            tvSize.setVisibility(View.GONE);
            findViewById(R.id.content_line).setVisibility(View.GONE);
            tvContentTitle.setVisibility(View.GONE);
            tvContent.setVisibility(View.GONE);
            findViewById(R.id.bottom_line).setVisibility(View.GONE);
            btnDownload.setText(R.string.check_update);
            ivIcon.setImageResource(R.mipmap.app_upgrade_icon);
            downloadState = DownloadState.CHECK;
        }

        // Only a warning. The state is unchanged, and tapping the button with no network leads to
        // Wi-Fi settings through download() or check().
        if (!NetUtil.isNetworkValid()){
            ToastUtil.showToastShort(this, R.string.no_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored and the network is re-tested instead. Download resumes only
        // on a valid non-mobile network, while a check resumes on any valid network. Returning
        // from settings still on mobile data does nothing, and the button keeps its state.
        if (requestCode == REQUEST_WIFI_SETTING) {
            if (NetUtil.isNetworkValid() && !NetUtil.isMobile()) {
                download();
            }
        } else if (requestCode == REQUEST_CHECK_WIFI_SETTING) {
            if (NetUtil.isNetworkValid()) {
                check();
            }
        }
    }

    private void download() {
        // Three cases in order: valid Wi-Fi-like network, mobile data, neither. The mobile test
        // runs on its own, so mobile data is caught here whether or not the first test passed.
        if (NetUtil.isNetworkValid() && !NetUtil.isMobile()) {//是wifi时直接下载
            startDownload();
        } else if (NetUtil.isMobile()) {//使用移动网络时弹出提示框
            // The dialog is not cancelable, so the user must either download over mobile data or
            // go to Wi-Fi settings.
            final DTTipDialog dialog = new DTTipDialog(this);
            dialog.updataMessage(R.string.tip_use_mobile_download);
            dialog.setCancelable(false);
            dialog.setPositiveButtonText(R.string.download);
            dialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    // The user accepted mobile data, so download anyway.
                    startDownload();
                }
            });
            dialog.setNegativeButtonText(R.string.connectNetwork);
            dialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View view, DTDialog dialog) {
                    // Opens Wi-Fi settings with REQUEST_WIFI_SETTING so that onActivityResult can
                    // retry download() afterwards.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    startActivityForResult(intent, REQUEST_WIFI_SETTING);
                }
            });
            dialog.show();
        } else {
            // No usable network: go straight to Wi-Fi settings, and onActivityResult retries when
            // the user returns.
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUEST_WIFI_SETTING);
        }
    }

    private void startDownload() {
        // The listener is registered on the singleton before startDownLoadApp runs in the same
        // chained call, so every callback for this download reaches this screen. The URL comes
        // from the stored update info.
        AppUpgradeManager.getInstance().setAppUpgradeInstallListener(new AppUpgradeInstallListener() {
            @Override
            public void onStartDownload() {
                // Switches from the icon to the progress bar and relabels the button as cancel.
                // The DOWNLOADING state makes a tap cancel and blocks back navigation.
                mProgressView.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.GONE);
                btnDownload.setText(R.string.cancel);
                btnDownload.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                mProgressView.setProgress(0);
                downloadState = DownloadState.DOWNLOADING;
            }

            @Override
            public void onProgress(int progress) {
                // The value from the manager goes straight to the progress view without scaling.
                mProgressView.setProgress(progress);
            }

            @Override
            public void onDownloadComplete(File file) {//下载完成
                // Relabels the button as install and moves to COMPLETE, so the next tap takes the
                // install branch.
                btnDownload.setText(R.string.install);
                btnDownload.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                mProgressView.setTitle(getString(R.string.complete));
                ivIcon.setImageResource(R.mipmap.app_upgrade_icon);
                downloadState = DownloadState.COMPLETE;
            }

            @Override
            public void onFailure(String msg) {
                // Reports the failure, restores the idle button and icon, then closes the screen,
                // the same ending as a manual cancel.
                ToastUtil.showToastLong(ActivityAppUpgrade.this, R.string.download_fail);
                downloadState = DownloadState.NO_DOWNLOAD;
                btnDownload.setText(R.string.download);
                btnDownload.setBackground(getResources().getDrawable(R.drawable.shape_button_corner_yellow));
                mProgressView.setVisibility(View.GONE);
                ivIcon.setVisibility(View.VISIBLE);
                finish();
            }
        }).startDownLoadApp(AppUpdateInfo.getAppNetInfoInPreferences().getDownloadUrl());
    }

    private void check() {
        // With a network, ask the manager to check for an update. Without one, open Wi-Fi settings
        // tagged REQUEST_CHECK_WIFI_SETTING so the check reruns on return.
        if (NetUtil.isNetworkValid()) {
            AppUpgradeManager.getInstance().checkUpgrade(new AppUpgradeCheckListener() {

                @Override
                public void newestVersion() {
                    // Only a toast. The state stays CHECK, so the user can check again.
                    ToastUtil.showToastLong(ActivityAppUpgrade.this, R.string.already_latest_version);
                }

                @Override
                public void hasNewVersion(AppNetInfo appNetInfo) {
                    // Version and size come from the appNetInfo passed in, while the release notes
                    // are read from the stored info using the same language rules as initViews.
                    tvVersionTitle.setText(getString(R.string.version_name) + "：");
                    tvVersion.setText(appNetInfo.getNetVersion());
                    tvSizeTitle.setText(getString(R.string.file_size) + "：");
                    tvSize.setText(appNetInfo.getSize());
                    tvContentTitle.setText(getString(R.string.upgrade_content) + "：");
                    if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.AUTO) {
                        final Locale locale = Locale.getDefault();
                        if (locale.getCountry().equals(Locale.CHINESE.getCountry()) || locale.getCountry().equals(Locale.CHINA.getCountry())) {
                            tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpDateInfo().replaceAll("\t", ""));
                        } else if (locale.getCountry().equals(Locale.TAIWAN.getCountry()) || locale.getCountry().equalsIgnoreCase("hk") || locale.getCountry().equalsIgnoreCase("mo")) {
                            tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_tw().replaceAll("\t", ""));
                        } else if (locale.getCountry().equals(Locale.FRANCE.getCountry())) {
                            tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_fr().replaceAll("\t", ""));
                        } else {
                            tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_en().replaceAll("\t", ""));
                        }
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.ENGLISH) {
                        tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_en().replaceAll("\t", ""));
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.FRANCE) {
                        tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_fr().replaceAll("\t", ""));
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
                        tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpDateInfo().replaceAll("\t", ""));
                    } else if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.TAIWAN) {
                        tvContent.setText(AppUpdateInfo.getAppNetInfoInPreferences().getUpdateInfo_tw().replaceAll("\t", ""));
                    }

                    // Shows again the views that the installed-version layout hid in initViews.
                    tvVersionTitle.setVisibility(View.VISIBLE);
                    tvVersion.setVisibility(View.VISIBLE);
                    tvSizeTitle.setVisibility(View.VISIBLE);
                    tvSize.setVisibility(View.VISIBLE);
                    tvContentTitle.setVisibility(View.VISIBLE);
                    tvContent.setVisibility(View.VISIBLE);
                    findViewById(R.id.content_line).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                    // New-version icon, download label and NO_DOWNLOAD, so the next tap goes
                    // through download().
                    ivIcon.setImageResource(R.mipmap.app_upgrade_new_icon);
                    btnDownload.setText(R.string.download);
                    downloadState = DownloadState.NO_DOWNLOAD;
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, REQUEST_CHECK_WIFI_SETTING);
        }
    }

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        // Toolbar settings read by the base class: show the bottom line, title and back view, and
        // hide the status bar.
        return true;
    }

    @Override
    protected boolean configIsShowStatusBar() {
        return false;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A download still running when the screen is destroyed is cancelled through the manager,
        // and the user is told.
        if (downloadState == DownloadState.DOWNLOADING) {
            AppUpgradeManager.getInstance().cancelDownload();
            ToastUtil.showToastLong(this, R.string.download_canceled);
        }
    }

    @Override
    protected void onBackViewClicked() {
        // While downloading, the toolbar back button only shows a toast. The user has to tap the
        // button's cancel to leave.
        if (downloadState == DownloadState.DOWNLOADING) ToastUtil.showToastLong(this, R.string.downloading);
        else super.onBackViewClicked();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the toolbar back view.
        if (downloadState == DownloadState.DOWNLOADING) ToastUtil.showToastLong(this, R.string.downloading);
        else super.onBackPressed();
    }
}
