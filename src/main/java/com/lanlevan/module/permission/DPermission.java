/*
 * Wraps Android runtime-permission checks and requests behind small integer codes for camera,
 * internet, storage and location. getPermission turns a code into a manifest permission string,
 * and getOpStr turns it into an app-op name. isGranted and the requestPermission overloads use the
 * manifest string, while getOpsPermissionState queries AppOpsManager with the op name. Every check
 * first consults shouldAskPermission, so on API 22 and below permissions are treated as granted;
 * the class holds no state.
 */
package com.lanlevan.module.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lanlevan.module.libs.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DPermission {
    private static final String TAG = "DPermission";
    /**
     * App-level permission codes, translated by getPermission and getOpStr; any other value maps
     * to an empty string that callers treat as unsupported.
     */
    public static final int PERMISSION_CAMERA = 1;
    public static final int PERMISSION_INTERNET = 2;
    public static final int PERMISSION_STORAGE = 3;
    public static final int PERMISSION_LOCATION = 4;
    /**
     * Results of getOpsPermissionState: allowed, default, and every other app-op outcome folded
     * into ignored.
     */
    public static final int PERMISSION_STATE_ALLOWED = 0;
    public static final int PERMISSION_STATE_IGNORED = 1;
    public static final int PERMISSION_STATE_DEFAULT = 3;


    @IntDef({PERMISSION_CAMERA, PERMISSION_INTERNET, PERMISSION_STORAGE, PERMISSION_LOCATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Permission {
    }

    @IntDef({PERMISSION_STATE_ALLOWED, PERMISSION_STATE_IGNORED, PERMISSION_STATE_DEFAULT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionState {
    }

    public static boolean isGranted(Context context, @Permission int permission) {
        // Below API 23 this returns true without touching the context; otherwise a null context
        // counts as not granted.
        return !shouldAskPermission() || (isGranted_(context, getPermission(permission)));
    }

    public static boolean isGranted(Context context, @NonNull String permission) {
        return !shouldAskPermission() || (isGranted_(context, permission));
    }

    @PermissionState
    public static int getOpsPermissionState(Context context, @Permission int permission) {
        try {
            if (!DPermission.shouldAskPermission()) {
                return PERMISSION_STATE_ALLOWED;
            }
            String op = getOpStr(permission);

            // Starts as IGNORED so that a null context, or an empty op name such as
            // PERMISSION_INTERNET yields, reaches the final IGNORED return without calling noteOp.
            int opsPermission = PERMISSION_STATE_IGNORED;
            if (context != null && !TextUtils.isEmpty(op)) {
                // noteOp records the access against this app's uid and package and returns the
                // op's current mode.
                opsPermission = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName());
            }
            if (opsPermission == AppOpsManagerCompat.MODE_ALLOWED) {
                LogUtil.e(TAG, "OpsPermission : " + op + "\t State: MODE_ALLOWED");
                return PERMISSION_STATE_ALLOWED;
            } else if (AppOpsManagerCompat.MODE_DEFAULT == opsPermission) {
                LogUtil.e(TAG, "OpsPermission : " + op + "\t State: MODE_DEFAULT");
                return PERMISSION_STATE_DEFAULT;
            } else if (AppOpsManagerCompat.MODE_IGNORED == opsPermission) {
                LogUtil.e(TAG, "OpsPermission : " + op + "\t State: MODE_IGNORED");
            }

        } catch (SecurityException e) {
            // A SecurityException from noteOp is logged and reported as IGNORED instead of
            // propagating.
            LogUtil.e(TAG, e);
        }
        return PERMISSION_STATE_IGNORED;
    }

    public static void requestPermission(Activity activity, @Permission int permission, int callback) {
        String permissionStr = getPermission(permission);
        // Returns silently for a null activity or an unknown code, whose permission string is
        // empty, and again below when the permission is already granted; no request and no result
        // callback happen in those cases.
        if (activity == null || TextUtils.isEmpty(permissionStr)) {
            return ;
        }
        if (isGranted(activity, permission)) {
            return;
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionStr)) {
            // callback is the request code; the system reports the user's answer to the activity's
            // onRequestPermissionsResult with this same code.
            ActivityCompat.requestPermissions(activity, new String[]{permissionStr}, callback);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permissionStr}, callback);
        }
    }

    public static void requestPermission(Activity activity, @NonNull String permissionStr, int callback) {
        if (activity == null || TextUtils.isEmpty(permissionStr)) {
            return ;
        }
        if (isGranted(activity, permissionStr)) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionStr)) {
            ActivityCompat.requestPermissions(activity, new String[]{permissionStr}, callback);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permissionStr}, callback);
        }
    }

    public static void requestPermission(Fragment fragment, @Permission int permission, int callback) {
        String permissionStr = getPermission(permission);
        if (fragment == null || TextUtils.isEmpty(permissionStr)) {
            return ;
        }
        // Uses the fragment's context, which is null when it is not attached; isGranted_ then
        // reports not granted on API 23 and above.
        if (isGranted(fragment.getContext(), permission)) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permissionStr)) {
            // Requesting through the fragment rather than its activity routes the answer to the
            // fragment's own onRequestPermissionsResult, with callback as the request code.
            fragment.requestPermissions(new String[]{permissionStr}, callback);
        } else {
            fragment.requestPermissions(new String[]{permissionStr}, callback);
        }
    }

    public static void requestPermission(Fragment fragment, @NonNull String permissionStr, int callback) {
        if (fragment == null || TextUtils.isEmpty(permissionStr)) {
            return ;
        }
        if (isGranted(fragment.getContext(), permissionStr)) {
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(fragment.getActivity(), permissionStr)) {
            fragment.requestPermissions(new String[]{permissionStr}, callback);
        } else {
            fragment.requestPermissions(new String[]{permissionStr}, callback);
        }
    }

    /**
     * Opens this app's page in system settings, identified by package name, and starts it for a
     * result with requestCode; a null activity does nothing.
     */
    public static void startAppDetailSettingIntent(Activity activity, int requestCode) {
        if (activity == null) return;

        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private static boolean isGranted_(Context context, @NonNull String permission) {
        if (context == null) return false;
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean shouldAskPermission() {
        // Runtime permissions start at API 23; on 22 and below permissions are granted at install,
        // so the checks in this class report granted.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Returns the AppOpsManager op name for a code; internet and unknown codes get an empty
     * string, which getOpsPermissionState reports as IGNORED.
     */
    public static String getOpStr(@Permission int permission) {
        String op = "";
        switch (permission) {
            case PERMISSION_CAMERA:
                op = "android:camera";
                break;
            case PERMISSION_STORAGE:
                op = "android:write_external_storage";
                break;
            case PERMISSION_LOCATION:
                op = "android:fine_location";
                break;
            case PERMISSION_INTERNET:
                op = "";
                break;
        }
        return op;
    }

    /**
     * Maps a code to its Manifest.permission constant, or to an empty string for any other value,
     * which the request methods take as their signal to do nothing.
     */
    public final static String getPermission(int permission) {
        String permissionStr = "";
        switch (permission) {
            case PERMISSION_CAMERA:
                permissionStr = Manifest.permission.CAMERA;
                break;
            case PERMISSION_STORAGE:
                permissionStr = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case PERMISSION_LOCATION:
                permissionStr = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case PERMISSION_INTERNET:
                permissionStr = Manifest.permission.INTERNET;
                break;
        }
        return permissionStr;
    }

}
