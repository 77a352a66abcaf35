/*
 * Runs the launch sequence. It starts an app upgrade check, plays a splash GIF, and when the
 * animation completes it checks a runtime permission before routing onward. toMain shows an
 * upgrade prompt when the check has stored an AppNetInfo in mAppNetInfo, and a per-version counter
 * in a greenDAO table limits how often that happens. Otherwise, or once the prompt is left,
 * comeToNext opens ActivityCapture2 if the SSID belongs to a camera, or ActivityConnect in connect
 * mode, and finishes the splash.
 */
package com.lanlevan.f4plus.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.F4Application;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.db.AppUpgradeCounter;
import com.lanlevan.f4plus.ui.account.project.db.AppUpgradeCounterDao;
import com.lanlevan.f4plus.ui.account.project.db.DaoMaster;
import com.lanlevan.f4plus.ui.account.project.db.DaoSession;
import com.lanlevan.f4plus.upgrade.AppNetInfo;
import com.lanlevan.f4plus.upgrade.AppUpgradeCheckListener;
import com.lanlevan.f4plus.upgrade.AppUpgradeManager;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.permission.DPermission;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.database.Database;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ActivitySplash extends ActivityWithToolbar {
    /**
     * Request code for ActivityAppUpgrade. Any result for it, accepted or cancelled, continues
     * through comeToNext.
     */
    private final int REQUEST_APP_UPGRADE = 1001;
    private static final int CODE_REQUEST_CONNECT_CAMERA = 101;
    private static final int CODE_REQUEST_PERMISSION_STORAGE = 1002;
    private GifImageView ivSplash;
    private AppNetInfo mAppNetInfo = null;
    /**
     * The most times the upgrade prompt is shown for one app version; after that, launches skip
     * it.
     */
    private static final int MAX_TIP_APP_UPGRADE_COUNT = 3;
    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return inflater.inflate(R.layout.activity_splash, parent, attachToParent);
    }

    @Override
    public void initViews() {
        // Started before the animation so hasNewVersion can fill mAppNetInfo. If hasNewVersion has
        // not run by the time toMain runs, no prompt is shown on this launch.
        checkAppVersion();
        ivSplash = (GifImageView) findViewById(R.id.iv_splash);
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.mipmap.ic_splash_anim);
            // Routing waits until the animation completes, so the rest of the launch flow starts
            // from this callback.
            gifDrawable.addAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationCompleted(int loopNumber) {
                    checkPermission();
                }
            });
            ivSplash.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void toMain(){
        // Null means no newer version was reported, so the upgrade prompt is bypassed.
        if(mAppNetInfo != null){
            // Opens the database that holds one tip counter per app version, looked up by
            // F4Application.getAppVersion().
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getApplication(),"APP_UPGRADE_COUNTER",null);
            Database db = helper.getWritableDb();
            DaoMaster daoMaster = new DaoMaster(db);
            DaoSession daoSession = daoMaster.newSession();
            AppUpgradeCounterDao appUpgradeCounterDao = daoSession.getAppUpgradeCounterDao();
            List<AppUpgradeCounter> list = appUpgradeCounterDao.queryBuilder().where(AppUpgradeCounterDao.Properties.AppVersion.eq(F4Application.getAppVersion())).list();
            // No row yet for this version: show the prompt and record a count of 1.
            if(list == null || list.size() == 0){
                Timber.i("提示APP升级次数 : 1");
                tipAppUpgrade();
                appUpgradeCounterDao.insertOrReplace(new AppUpgradeCounter(F4Application.getAppVersion(),1));
            }else {
                int count = list.get(0).getTipUpgradeCount();
                // Example with the limit of 3: a stored 2 shows the prompt and writes 3, and on
                // the next launch 3 fails this test and goes straight to comeToNext.
                if(count<MAX_TIP_APP_UPGRADE_COUNT){
                    tipAppUpgrade();
                    count++;
                    Timber.i("提示APP升级次数:"+count);
                    // update rewrites the row found above with the incremented count. The prompt
                    // is already showing, and its buttons continue the flow.
                    appUpgradeCounterDao.update(new AppUpgradeCounter(F4Application.getAppVersion(),count));
                }else {
                    comeToNext();
                }
            }
        }else {
            comeToNext();
        }
    }

    /**
     * Builds a non-cancelable prompt whose message is the new version name plus release notes
     * chosen by language. Back cannot dismiss it, so the flow resumes only from one of its two
     * buttons.
     */
    private void tipAppUpgrade(){
        DTTipDialog dialog = new DTTipDialog(this);
        dialog.setCancelable(false);
        dialog.setTextGravity(Gravity.LEFT);
        dialog.setTitle(R.string.app_new_version);
        // In AUTO mode the notes follow the system locale's country: Simplified Chinese notes for
        // China, Traditional for Taiwan and the two other listed regions, French for France, and
        // English for anything else. Tabs are stripped from the notes.
        if(AppLanguageState.getInstance().getLanguage() == EnumLanguage.AUTO){
            Locale locale = Locale.getDefault();
            if (locale.getCountry().equals(Locale.CHINESE.getCountry()) || locale.getCountry().equals(Locale.CHINA.getCountry())) {
                //简体
                dialog.updataMessage((getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion()) + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpDateInfo().replaceAll("\t", ""));
            }else if (locale.getCountry().equals(Locale.TAIWAN.getCountry()) || locale.getCountry().equalsIgnoreCase("hk") || locale.getCountry().equalsIgnoreCase("mo")) {
                //繁体
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpdateInfo_tw().replaceAll("\t", ""));
            }else if(locale.getCountry().equals(Locale.FRANCE.getCountry())){
                //法文
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpdateInfo_fr().replaceAll("\t", ""));
            }else{
                //英语
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpdateInfo_en().replaceAll("\t", ""));
            }
        }else{
            // With a fixed app language, the notes follow the chosen EnumLanguage instead of the
            // system locale.
            if(AppLanguageState.getInstance().getLanguage() == EnumLanguage.ENGLISH){
                //英语
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpdateInfo_en().replaceAll("\t", ""));
            }else if(AppLanguageState.getInstance().getLanguage() == EnumLanguage.FRANCE){
                //法文
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpdateInfo_fr().replaceAll("\t", ""));
            }else if(AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
                //中文
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpDateInfo().replaceAll("\t", ""));
            }else if(AppLanguageState.getInstance().getLanguage() == EnumLanguage.TAIWAN){
                //台湾
                dialog.updataMessage(getString(R.string.version_name) + ":" + mAppNetInfo.getNetVersion() + "\n\n" + getString(R.string.upgrade_content) + ":\n" + mAppNetInfo.getUpdateInfo_tw().replaceAll("\t", ""));
            }
        }
        dialog.setPositiveButtonText(R.string.to_view);
        dialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View view, DTDialog dialog) {
                // Opens the upgrade screen for a result, and onActivityResult then continues with
                // comeToNext whatever the user did there.
                Intent intent = new Intent(ActivitySplash.this,ActivityAppUpgrade.class);
                intent.putExtra("is_new_version",true);
                startActivityForResult(intent,REQUEST_APP_UPGRADE);
            }
        });
        dialog.setNegativeButtonText(R.string.later);
        dialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View view, DTDialog dialog) {
                comeToNext();
            }
        });
        dialog.show();
    }

    private void checkAppVersion() {
        // Only a newer version changes state; newestVersion leaves mAppNetInfo null, so toMain
        // goes straight on.
        AppUpgradeManager.getInstance().checkUpgrade(new AppUpgradeCheckListener() {
            @Override
            public void hasNewVersion(AppNetInfo appInfo) {
                Timber.i("APP需要更新");
                mAppNetInfo = appInfo;
            }

            @Override
            public void newestVersion() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the upgrade screen resumes routing whatever the resultCode.
        if(requestCode == REQUEST_APP_UPGRADE){
           comeToNext();
        }else if(requestCode == CODE_REQUEST_CONNECT_CAMERA){
            // Re-checks the SSID; without a camera connection this activity stays where it is.
            boolean connectFlag = CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this));
            if(connectFlag){
                Intent intent = new Intent(this,ActivityCapture2.class);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requestCode and re-queries the permission state, so a grant from any request
        // continues to toMain. A refusal shows a long toast and closes the splash.
        if(DPermission.isGranted(getApplicationContext(), 3)){
            toMain();
        }else {
            Timber.i("存储权限授权失败");
            ToastUtil.showToast(getApplicationContext(), getString(R.string.authorization_failed), Toast.LENGTH_LONG);
            finish();
        }
    }

    private void checkPermission(){
        if (DPermission.isGranted(getApplicationContext(), 3)) {
           toMain();
        }else {
            // The answer arrives in onRequestPermissionsResult.
            DPermission.requestPermission(this, 3, CODE_REQUEST_PERMISSION_STORAGE);
        }
    }

    private void comeToNext() {
        // Routes on the current SSID. A camera network opens ActivityCapture2, and anything else
        // opens ActivityConnect with connect_mode true so its welcome-skip flag cannot send the
        // user straight on.
        boolean connectFlag = CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this));
        if(connectFlag){
            Intent cameraIntent = new Intent(ActivitySplash.this,ActivityCapture2.class);
            startActivity(cameraIntent);
            finish();
        }else {
            Intent connectIntent = new Intent(ActivitySplash.this,ActivityConnect.class);
            connectIntent.putExtra("connect_mode",true);
            startActivity(connectIntent);
            finish();
        }
    }

    @Override
    protected boolean configIsOverLying() {
        return true;
    }

    @Override
    protected boolean configIsShowStatusBar() {
        return false;
    }

    @Override
    protected boolean configIsShowToolbar() {
        return false;
    }


}
