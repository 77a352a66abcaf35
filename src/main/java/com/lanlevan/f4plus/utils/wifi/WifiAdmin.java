package com.lanlevan.f4plus.utils.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanlevan.f4plus.application.F4Application;

import java.util.List;

/**
 * The phone's Wi-Fi for the Wi-Fi list screens: the current connection, the last scan, and
 * joining a WPA2 network.
 */
public class WifiAdmin {

    private static WifiManager getWifiManager() {
        return (WifiManager) F4Application.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getConnectionInfo() {
        return getWifiManager().getConnectionInfo();
    }

    public static List<ScanResult> getScanResults() {
        return getWifiManager().getScanResults();
    }

    /**
     * Saves the network (or updates its password when it is already saved) and connects to it,
     * leaving the other saved networks disabled.
     */
    public static void connectWPA2Network(String ssid, String pwd) {
        WifiConfigurationUtil.init(F4Application.getAppContext().getApplicationContext());
        int netId = WifiConfigurationUtil.addWPA2Network(ssid, pwd);
        if (netId != -1) {
            getWifiManager().enableNetwork(netId, true);
        }
    }
}
