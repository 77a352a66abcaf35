package com.lanlevan.f4plus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.lanlevan.f4_plus_sdk.api.CommandRequestListener;
import com.lanlevan.f4_plus_sdk.enitity.ResultBase;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.camera.CameraManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stub.camera.CameraStandIn;

/**
 * What the tests share: the camera stand-in (one per JVM, its ports are fixed), the phone's
 * Wi-Fi on the camera's network, and waiting while the main looper runs posted work.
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
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("F4Plus_0001");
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

    /** Clicks the view and waits for the toast the click leads to; returns its text. */
    public static String clickForToast(View view) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > shown, 10000);
        return ShadowToast.getTextOfLatestToast();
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
