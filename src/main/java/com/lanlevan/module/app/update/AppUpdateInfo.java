/*
 * Keeps two values in a private SharedPreferences file: the hour of the last update check, stored
 * as a yyyyMMddHH number, and the app update info, stored as an XML string. needCheckAppUpdate
 * compares the current hour number with the stored one and then records the current hour, so each
 * call restarts the interval. getAppNetInfoInPreferences parses the stored XML back into an
 * AppNetInfo with Simple XML. It returns null when nothing is stored or when parsing fails.
 */
package com.lanlevan.module.app.update;

import com.lanlevan.f4plus.upgrade.AppNetInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.libs.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class AppUpdateInfo {

    private static final String TAG = AppUpdateInfo.class.getSimpleName();
    private static final String APPUpdateInfo = "SpCameraAppUpdateInfo";
    private static final String DateFormateString = "yyyyMMddHH";
    private static String KEY_APP_CHECK_UPDATE_TIME = "appCheckUpDateTimer";
    private static String KEY_APP_NET_INFO = "appNetInfo";

    private static Context getContext() {
        return DTBaseApplication.getAppContext();
    }

    private static SharedPreferences getPreferences() {
        return getContext().getSharedPreferences(APPUpdateInfo, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSpEditor() {
        return getPreferences().edit();
    }

    private static void setCheckAppupdateTime() {
        // commit() writes to disk synchronously before returning, so a following read sees the new
        // hour.
        getSpEditor().putLong(KEY_APP_CHECK_UPDATE_TIME, getDate()).commit();
    }

    /**
     * One formatter is shared by every getDate call; the pattern has no minutes, so the value
     * changes once per hour.
     */
    static SimpleDateFormat df = new SimpleDateFormat(DateFormateString);

    /**
     * @return 例如： 2016040317
     */
    private static long getDate() {
        // Formats the current local time as ten digits and reads them as a number, so two calls
        // within the same hour return the same value.
        return Long.parseLong(df.format(Calendar.getInstance().getTimeInMillis()));
    }

    private static long getLastCheckAppupdateTime() {
        // Defaults to 0 when no check has been stored, so on the first call the difference is the
        // whole current number and a check is due.
        long value = getPreferences().getLong(KEY_APP_CHECK_UPDATE_TIME, 0);
        return value;
    }

    /**
     * 是否需要检查更新
     *
     * 3小时检查一次
     */
    public static boolean needCheckAppUpdate() {
        long lastCheckDate = getLastCheckAppupdateTime();
        long thisTimeCheckDate = getDate();
        Log.i(TAG, "上次检测时间:" + lastCheckDate);
        Log.i(TAG, "本次检测时间:" + thisTimeCheckDate);
        Log.i(TAG, "间隔检测时间:" + (thisTimeCheckDate - lastCheckDate));

        // The difference is taken between the digit numbers, not between hours. Within one day,
        // 2016040314 to 2016040317 gives 3 and a check is due. Across midnight, 2016040323 to
        // 2016040400 gives 77, which is also due.
        boolean isNeedCheckUpdate = ((thisTimeCheckDate - lastCheckDate) >= 3);
        LogUtil.i(TAG, "是否需要检测:" + String.valueOf(isNeedCheckUpdate));
        // Stored whether or not a check is due, so every call moves the start of the interval to
        // now.
        setCheckAppupdateTime();
        return isNeedCheckUpdate;
    }


    public static void setAppNetInfoToPreferences(String value) {
        getSpEditor().putString(KEY_APP_NET_INFO, value).commit();
    }

    public static AppNetInfo getAppNetInfoInPreferences() {
        String strAppNetInfo = getPreferences().getString(KEY_APP_NET_INFO, "");
        // A missing key and an empty stored string are treated alike, as no cached info.
        if (TextUtils.isEmpty(strAppNetInfo)) {
            LogUtil.e(TAG, "没有保存app 更新信息,需要执行App 更新检查");
            return null;
        }
        Log.i(TAG, strAppNetInfo);
        AppNetInfo appNetInfo = null;
        Serializer serializer = new Persister();
        try {
            // A parse failure is only logged and leaves appNetInfo null, so callers see the same
            // null as when nothing is stored.
            appNetInfo = serializer.read(AppNetInfo.class, strAppNetInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e);
        }
        return appNetInfo;
    }
}
