/*
 * Base Application that builds the language-adjusted app context, sets up optional libraries and
 * the network module, and tracks live activities. attachBaseContext reads the saved language and
 * wraps the base context through AppLanguageState. It publishes the result as the static context
 * that the static helpers here and AppSettingInfo read. onCreate then initialises DtModule,
 * FileUtil and plugin-gated libraries before calling the subclass's init(). Lifecycle callbacks
 * keep activityList current for isLastActivity and exit.
 */
package com.lanlevan.module.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.lanlevan.module.DtModule;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.ResUtil;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.PathInitialization;
import com.facebook.stetho.Stetho;
import com.tencent.bugly.beta.Beta;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class DTBaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "DTBaseApplication";
    public static boolean LogEnable = true;
    /**
     * Read once by initDtModule during onCreate, so it must be set before then to reach DtModule.
     */
    public static boolean DBUG = false;
    /**
     * Null until attachBaseContext runs; after that it holds the language-wrapped context used by
     * getAppContext and the static helpers.
     */
    private static Context appContext;
    private List<Activity> activityList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        // Set to the raw base first so getAppContext is non-null while AppLanguageState runs, then
        // replaced by the wrapped context.
        appContext = base;
        SharedPreferences sharedPreferences =  base.getSharedPreferences("app_language", Context.MODE_PRIVATE);
        // Reads a separate app_language store, not AppSettingInfo's; a missing key gives AUTO's
        // -1, and any unknown integer maps to ENGLISH.
        EnumLanguage lang = EnumLanguage.valueOf(sharedPreferences.getInt("language", EnumLanguage.AUTO.value));
        appContext = AppLanguageState.attachBaseContext(base, lang);
        // The Application's own base becomes the wrapped context, so resources obtained through
        // this Application use the saved language.
        super.attachBaseContext(appContext);
        // MultiDex must be installed before classes from secondary dex files load, so it runs
        // inside attachBaseContext.
        MultiDex.install(base);
        // Plugin numbers gate optional libraries: 4 here, and 6, 1 and 0 in onCreate; when a
        // plugin is absent, its setup is skipped entirely.
        if (ApkPlugin.containPlugin(4)) {
            Beta.installTinker();
        }


        // Registered before onCreate, so the first activity's creation already lands in
        // activityList.
        registerActivityLifecycleCallbacks(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationLoader.setApplication(this);
        LogUtil.i(TAG, "onCreate()");
        // Network module setup comes before FileUtil.init and the subclass init.
        initDtModule();
        if (ApkPlugin.containPlugin(6)) {

            Stetho.initialize(
                    Stetho.newInitializerBuilder(this)
                            .enableDumpapp(
                                Stetho.defaultDumperPluginsProvider(this))
                            .enableWebKitInspector(
                                Stetho.defaultInspectorModulesProvider(this))
                            .build());
        }
        FileUtil.init(this);
        if (ApkPlugin.containPlugin(1)) {
            OnlineConfigAgent.getInstance().updateOnlineConfig(this);
        }
        if(ApkPlugin.containPlugin(0)){
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        }

        // The subclass hook runs last, after all the shared setup above.
        init();
    }

    public abstract void init();

    public static void initLanguageContext() {
        // Rewraps the current appContext with the saved language but only updates the static
        // field, not the Application's base; attachBaseContext must have run first.
        SharedPreferences sharedPreferences =  appContext.getSharedPreferences("app_language", Context.MODE_PRIVATE);
        EnumLanguage lang = EnumLanguage.valueOf(sharedPreferences.getInt("language", EnumLanguage.AUTO.value));
        appContext = AppLanguageState.attachBaseContext(appContext, lang);
    }

    /**
     * Initializes the DtModule library.
     */
    private void initDtModule() {
        DtModule.init(this);
        DtModule.setDebugMode(DBUG);
        // Gives NET_MODULE a release path from NetConstants and a debug path passed through
        // NetConstants.cloud.
        PathInitialization pathInitialization = new PathInitialization() {
            @Override
            public String getReleasePath() {
                return NetConstants.PATH_RELEASE_API_MOBILE;
            }

            @Override
            public String getDebugPath() {
                return NetConstants.cloud("http://www.test.panorama.example/api/mobile2/");
            }
        };
        // Looks the error string up by resource name through getAppContext, which
        // attachBaseContext has already set.
        DtModule.NET_MODULE
                .setNetWorkErrorStrResId(ResUtil
                        .getStringId(getAppContext(), "public_error_network"));
        DtModule.NET_MODULE.initPathInitialization(pathInitialization);
        // Four fixed name/value pairs computed once at startup, taken from DTUtils rather than
        // this class's own static getters.
        DtModule.NET_MODULE.addBasicColumn("appversion", DTUtils.getAppVersion(this));
        DtModule.NET_MODULE.addBasicColumn("identifier", DTUtils.getAppIdentifier(this));
        DtModule.NET_MODULE.addBasicColumn("mobiledevice", DTUtils.getMobileDevice());
        DtModule.NET_MODULE.addBasicColumn("mobilesystem", DTUtils.getMobileSyetem());
    }

    public void deleteTempFile() {
        FileUtil.deleteFile(FileUtil.getTempFile().getAbsolutePath());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getAppName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = appContext.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    /**
     * Returns null when the package lookup fails.
     */
    public static PackageInfo getPackageInfo() {
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * Null when the lookup fails or the manifest declares no meta-data.
     */
    public Bundle getAppMetaDataBundle() {
        ApplicationInfo appInfo = null;
        Bundle data = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            data = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return data;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Paired with onActivityDestroyed, so the list holds activities that were created and not
        // yet destroyed.
        activityList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
    }

    public boolean isLastActivity() {
        // True only when exactly one activity is tracked; zero gives false.
        return activityList.size() == 1;
    }

    public void exit() {
        LogUtil.e(TAG, "exit()");
        // Finishes each tracked activity, then kills the process so the app ends at once instead
        // of waiting for their destruction.
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        Process.killProcess(Process.myPid());
    }

    public static String getAppVersion() {
        return getPackageInfo().versionName;
    }

    public static String getAppIdentifier() {
        return getPackageInfo().packageName;
    }

    public static String getMobileDevice() {
        return Build.MODEL;
    }

    public static String getMobileSyetem() {
        return Build.VERSION.RELEASE;
    }

}
