/*
 * Runs the router Wi-Fi channel API against the camera from CameraTestSupport and checks two
 * outcomes a caller can see: a channel that is set and then read back, and a refused login. Ending
 * turns each asynchronous listener into a blocking wait by storing the call's outcome in a field
 * that await polls. The second test changes the stored router password and then sets "12345678"
 * back, so later calls log in with that value again.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelApi;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelListener;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiRouteLoginPwdSharePrefrences;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultGetWifiChannel;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultSetWifiChannel;
import com.lanlevan.f4_plus_sdk.type.EnumCountryCode;
import com.lanlevan.f4_plus_sdk.type.EnumWifiBand;
import com.lanlevan.f4_plus_sdk.type.EnumWifiChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.Call;
import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterWifiChannelTest {

    /** Records how a router call ended: the result, "login" or "error". */
    static class Ending<T> implements WifiChannelListener<T> {
        /**
         * Null means the call has not ended yet. The field is volatile because listener callbacks
         * may write it on another thread while await polls it. onError and onFailure both store
         * "error", so a test cannot tell them apart.
         */
        volatile Object end;

        public void onSuccess(T result) { end = result; }
        public void onLoginFailure() { end = "login"; }
        public void onError(int errorCode) { end = "error"; }
        public void onFailure(Call call, IOException e) { end = "error"; }
        public void onFinish() { }

        /**
         * Polls through waitUntil with a limit of 10000, then returns whatever end holds.
         */
        Object await() throws InterruptedException {
            waitUntil(() -> end != null, 10000);
            return end;
        }
    }

    @Test
    public void channelIsSetAndReadBackThroughTheRouter() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        Ending<ResultSetWifiChannel> set = new Ending<>();
        WifiChannelApi.setWifiChannel(EnumWifiBand.Band_24G, EnumCountryCode.US, EnumWifiChannel.CHANNEL_6, set);
        // A successful set answers with result "0", and the camera's own 2.4 GHz channel, looked
        // up under the key "24g", must now be 6.
        assertEquals("0", ((ResultSetWifiChannel) set.await()).getResult());
        assertEquals(6, camera.channel("24g"));

        Ending<ResultGetWifiChannel> get = new Ending<>();
        WifiChannelApi.getWifiChannel(EnumWifiBand.Band_24G, get);
        ResultGetWifiChannel channel = (ResultGetWifiChannel) get.await();
        // The read uses the same band as the set, and the country code "US" comes back from the
        // value passed with the set.
        assertEquals("6", channel.getChannel());
        assertEquals("US", channel.getCountrycode());
    }

    @Test
    public void aWrongRouterPasswordIsRefused() throws Exception {
        CameraTestSupport.camera();
        WifiRouteLoginPwdSharePrefrences.setRoutePassword("wrong-password");
        Ending<ResultGetWifiChannel> get = new Ending<>();
        WifiChannelApi.getWifiChannel(EnumWifiBand.Band_5G, get);
        // The wrong password makes the API call onLoginFailure rather than onSuccess or onError.
        assertEquals("login", get.await());
        WifiRouteLoginPwdSharePrefrences.setRoutePassword("12345678");
    }
}
