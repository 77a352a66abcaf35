package com.lanlevan.f4plus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityCapture2;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.camera.CameraStandIn;

/**
 * What the tests share: the camera stand-in (one per JVM, its ports are fixed), the phone's
 * Wi-Fi on the camera's network or another, waiting while the main looper runs posted work, and
 * starting screens as the system does (the launcher, the activity a screen started, the splash's
 * animation and the permission answers).
 */
public final class CameraTestSupport {

    private static CameraStandIn camera;

    public static synchronized CameraStandIn camera() throws Exception {
        if (camera == null) {
            camera = CameraStandIn.start();
        }
        return camera;
    }

    /** The phone joins the camera's Wi-Fi, as it would in the system settings. */
    public static void joinCameraWifi() {
        joinWifi("F4Plus_0001");
    }

    /** The phone joins the Wi-Fi of this name. */
    public static void joinWifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until the condition holds, failing after the timeout. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The app as the home screen starts it: the manifest's launcher activity, built and set up. */
    public static ActivityController<? extends Activity> launchApp() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Builds and sets up the activity the intent names, as the system does with a started activity. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Starts, as the system would, the activity this one started last. */
    public static ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        return start(next);
    }

    /**
     * Lets the splash's GIF play on the looper's clock (the gif stand-in reports its end) until
     * the splash moves on: it asks for a permission, shows a dialog or finishes.
     */
    public static void playSplash(Activity splash) {
        for (int ms = 0; ms < 10000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (shadowOf(splash).getLastRequestedPermission() != null || splash.isFinishing()
                    || dialog != null && dialog.isShowing()) {
                return;
            }
        }
        fail("the splash did not move on");
    }

    /** The user answers the permissions the activity asked for last, as the system reports it back. */
    public static String[] answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return request.requestedPermissions;
    }

    /** Clicks the view and waits for the toast the click leads to; returns its text. */
    public static String clickForToast(View view) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The FileProvider keeps the roots it read first, from the folders of the test that used it
     * first; this makes it read them again from the present test's folders.
     */
    public static void providerReadsItsRootsAgain() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Connects the app to the stand-in the way the app does and waits for the session. */
    public static CameraStandIn connectCamera() throws Exception {
        CameraStandIn cam = camera();
        joinCameraWifi();
        CameraManager manager = CameraManager.getInstance();
        if (!manager.isCameraConnected()) {
            manager.askToConnectCamera();
            waitUntil(manager::isCameraConnected, 15000);
        }
        return cam;
    }

    /**
     * The capture screen as the user opens it on the camera's Wi-Fi: it connects afresh and is
     * ready once the camera's mode has enabled the capture button. Destroy it when done.
     */
    public static ActivityController<ActivityCapture2> openCaptureScreen() throws Exception {
        camera();
        joinCameraWifi();
        CameraManager.getInstance().disconnectCamera();
        ActivityController<ActivityCapture2> screen = Robolectric.buildActivity(ActivityCapture2.class).setup();
        waitUntil(() -> screen.get().findViewById(R.id.btn_capture).isEnabled(), 20000);
        return screen;
    }

    /**
     * The outcome of one command: null while it runs, then RET_SUCCESS or the failure's code.
     * Made as an anonymous subclass, so that the listener can read its reply type.
     */
    public static class Outcome<T extends ResultBase> extends CommandRequestListener<T> {
        public final AtomicReference<RvalCode> code = new AtomicReference<>();
        public T data;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            code.set(RvalCode.RET_SUCCESS);
        }

        @Override
        public void onFailure(RvalCode rvalCode) {
            code.set(rvalCode);
        }

        public RvalCode await(long millis) throws InterruptedException {
            waitUntil(() -> code.get() != null, millis);
            return code.get();
        }
    }
}
