package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelApi;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiRouteLoginPwdSharePrefrences;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultSetWifiChannel;
import com.lanlevan.f4_plus_sdk.type.EnumCountryCode;
import com.lanlevan.f4_plus_sdk.type.EnumWifiBand;
import com.lanlevan.f4_plus_sdk.type.EnumWifiChannel;
import com.lanlevan.f4plus.RouterWifiChannelTest.Ending;
import com.lanlevan.f4plus.ui.settings.ActivitySettingWifiChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class WifiChannelScreenTest {

    private static String text(ActivitySettingWifiChannel screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the item at the position of one of the picker's columns. */
    private static void pick(ActivitySettingWifiChannel screen, String column, int position) {
        // Searched from the decor view, so a column anywhere in the window is found by its tag.
        ListView list = (ListView) screen.getWindow().getDecorView().findViewWithTag(column);
        // A fresh row view for that position is passed in, with the row id equal to the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void theScreenShowsTheRoutersChannelsAndSetsTheOnePickedInThePicker() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        Ending<ResultSetWifiChannel> start = new Ending<>();
        WifiChannelApi.setWifiChannel(EnumWifiBand.Band_24G, EnumCountryCode.JP, EnumWifiChannel.CHANNEL_13, start);
        // await blocks until the router has answered, so the screen opens on known values.
        start.await();
        try {
            ActivitySettingWifiChannel screen = Robolectric.buildActivity(ActivitySettingWifiChannel.class).setup().get();
            // The 5 GHz country text filling in is taken as the sign that loading has finished.
            waitUntil(() -> text(screen, R.id.tv_5g_country_code).length() > 0, 10000);
            assertEquals("Japan", text(screen, R.id.tv_24g_country_code));
            assertEquals("13", text(screen, R.id.tv_24g_channel));
            int channel5G = camera.channel("5g");
            // The 5 GHz band is left as the router holds it, and 0 is shown as Auto.
            assertEquals(channel5G == 0 ? "Auto" : String.valueOf(channel5G), text(screen, R.id.tv_5g_channel));

            // United States, channel 11 (position 0 is Auto)
            screen.findViewById(R.id.rl_24g).performClick();
            pick(screen, "options1", 0);
            pick(screen, "options2", 11);
            screen.getWindow().getDecorView().findViewWithTag("btnSubmit").performClick();
            // The router and the screen's text change separately, so each is waited for in turn.
            waitUntil(() -> camera.channel("24g") == 11, 10000);
            waitUntil(() -> text(screen, R.id.tv_24g_channel).equals("11"), 10000);
            assertEquals("US", camera.countryCode("24g"));
            assertEquals("United States", text(screen, R.id.tv_24g_country_code));
            // No submit button is left in the window, so the picker has closed.
            assertEquals(null, screen.getWindow().getDecorView().findViewWithTag("btnSubmit"));
        } finally {
            Ending<ResultSetWifiChannel> back = new Ending<>();
            WifiChannelApi.setWifiChannel(EnumWifiBand.Band_24G, EnumCountryCode.CN, EnumWifiChannel.AUTO, back);
            back.await();
        }
    }

    @Test
    public void aWrongRouterPasswordIsRefusedAndTheRightOneTypedInLoadsTheChannels() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        camera.setRouterPassword("router-pass");
        try {
            ActivitySettingWifiChannel screen = Robolectric.buildActivity(ActivitySettingWifiChannel.class).setup().get();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.et_password) != null, 10000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.infoPasswordError), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            // Nothing was loaded while the password was wrong.
            assertEquals("", text(screen, R.id.tv_24g_channel));

            ((EditText) dialog.findViewById(R.id.et_password)).setText("router-pass");
            dialog.findViewById(R.id.bt_ok).performClick();
            waitUntil(() -> text(screen, R.id.tv_5g_country_code).length() > 0, 10000);
            assertTrue(text(screen, R.id.tv_24g_channel).length() > 0);
            // The accepted password is stored for later logins.
            assertEquals("router-pass", WifiRouteLoginPwdSharePrefrences.getRoutePassword());
        } finally {
            // Both sides go back to 12345678, so later tests log in with the default.
            camera.setRouterPassword("12345678");
            WifiRouteLoginPwdSharePrefrences.setRoutePassword("12345678");
        }
    }
}
