/*
 * Finds, creates and updates saved Wi-Fi network entries through one WifiManager held in a static
 * field, so init must run before any other method or the calls throw a NullPointerException. Each
 * of the three add methods first looks up an existing entry by SSID. A new entry gets a quoted
 * SSID plus key and cipher settings and goes to addNetwork. An existing entry gets only its key
 * refreshed and goes to updateNetwork. Both paths set the top priority value, mark the entry as
 * validated through reflection, and return the network id from WifiManager.
 */
package com.lanlevan.f4plus.utils.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 获取WifiConfiguration
 */
class WifiConfigurationUtil {
    private static final String TAG = "WifiConfigurationUtil";

    /**
     * Assigned to every entry that passes through addNetwork or updateNetwork, so entries saved
     * through this class all share this priority value.
     */
    public static final int WIFI_CONFIG_MAX_PRIORITY = 99999;

    /**
     * Set only by init and shared by every static method here.
     */
    private static WifiManager mWifiManager;

    private WifiConfigurationUtil() {
    }

    /**
     * Must run before any other method; the context supplies the Wi-Fi system service.
     */
    public static void init(Context context) {
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 通过 SSID 获取 WifiConfiguration.
     */
    public static WifiConfiguration getConfigurationBySsid(String ssid) {
        // The null and size checks below make the method return null, instead of throwing, when no
        // saved list is available.
        List<WifiConfiguration> list = mWifiManager.getConfiguredNetworks();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                WifiConfiguration wc = list.get(i);
                // Stored SSIDs carry surrounding double quotes, so every quote character is
                // stripped before comparing; a saved "Home" matches the argument Home. The first
                // match in list order wins. A quoted or null argument never matches.
                if (wc != null && wc.SSID != null && wc.SSID.replaceAll("\"", "").equals(ssid)) {
                    return wc;
                }
            }
        }
        return null;
    }

    /**
     * 该 Wi-Fi 是否已经存在于系统 WifiConfiguration 列表中.
     */
    public static boolean isConfigured(ScanResult scanResult) {
        // Matches by SSID alone, so a saved entry with the same name but a different security type
        // still counts as configured.
        return getConfigurationBySsid(scanResult.SSID) != null;
    }

    /**
     * Null or empty input gives an empty string rather than a pair of bare quotes; otherwise Home
     * becomes "Home", the quoted form WifiConfiguration uses for text SSIDs.
     */
    public static String addDoubleQuotation(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        return "\"" + ssid + "\"";
    }

    /**
     * 添加一个开放的 Wi-Fi .
     */
    public static int addOpenNetwork(String ssid) {
        WifiConfiguration configuration = getConfigurationBySsid(ssid);
        if (configuration == null) {
            configuration = new WifiConfiguration();
            configuration.SSID = addDoubleQuotation(ssid);

            // Key management NONE with a cleared auth algorithm set describes a network without a
            // key; the protocol and cipher bits set below are allowances, not requirements.
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            configuration.allowedAuthAlgorithms.clear();
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            return addNetwork(configuration);
        } else {
            // An existing entry is passed on as stored, apart from the priority and validation
            // flag that updateNetwork sets.
            return updateNetwork(configuration);
        }
    }

    /**
     * 添加一个 WEP 加密的 Wi-Fi .
     */
    public static int addWEPNetwork(String ssid, String pwd) {
        WifiConfiguration configuration = getConfigurationBySsid(ssid);
        if (configuration == null) {
            configuration = new WifiConfiguration();

            configuration.SSID = addDoubleQuotation(ssid);
            // Only key slot 0 is filled, and the quotes mark the password as text. Both OPEN and
            // SHARED authentication are allowed below.
            configuration.wepKeys[0] = "\"" + pwd + "\"";
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

            return addNetwork(configuration);
        } else {
            // For an entry that is already saved, only the key in slot 0 is replaced; its other
            // settings stay as stored.
            configuration.wepKeys[0] = "\"" + pwd + "\"";
            return updateNetwork(configuration);
        }
    }

    /**
     * 添加一个 WPA 之中的一种加密方式的 Net.
     */
    public static int addWPA2Network(String ssid, String pwd) {
        WifiConfiguration configuration = getConfigurationBySsid(ssid);
        if (configuration == null) {
            configuration = new WifiConfiguration();

            configuration.SSID = addDoubleQuotation(ssid);
            // The surrounding quotes mark the passphrase as text rather than a raw hex key.
            configuration.preSharedKey = "\"" + pwd + "\"";
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            configuration.status = WifiConfiguration.Status.ENABLED;
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            configuration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            return addNetwork(configuration);
        } else {
            // On an existing entry only the passphrase changes; its protocols and ciphers keep
            // their stored values.
            configuration.preSharedKey = "\"" + pwd + "\"";
            return updateNetwork(configuration);
        }
    }

    /**
     * 强制手机连接这个 validate 的 Wi-Fi .
     * <p>
     * 修改属性，使手机认为该 Wi-Fi 已经连接上 Internet .
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setNetworkValidatedFlag(WifiConfiguration configuration) {
        // On versions below Android M the configuration is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Both fields are looked up by name and opened with setAccessible. If either
                // lookup or write fails, the catch only logs and the entry is still saved; a field
                // set before the failure keeps its new value.
                Field validatedIA = WifiConfiguration.class.getDeclaredField("validatedInternetAccess");
                validatedIA.setAccessible(true);
                validatedIA.set(configuration, true);

                Field numNoInternetAccessReports = WifiConfiguration.class.getDeclaredField("numNoInternetAccessReports");
                numNoInternetAccessReports.setAccessible(true);
                numNoInternetAccessReports.set(configuration, 0);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e(TAG, "Failed to accept unvalidated Wi-Fi network");
            }
        }
    }

    /**
     * 保存 configuration.
     */
    public static int addNetwork(WifiConfiguration configuration) {
        // Priority and validation flags are set on the object before it is handed to WifiManager,
        // so the added entry carries them.
        configuration.priority = WIFI_CONFIG_MAX_PRIORITY;
        setNetworkValidatedFlag(configuration);
        int netId = mWifiManager.addNetwork(configuration);
        // WifiManager returns -1 when the add fails, so saveConfiguration runs only after a
        // successful add. The id, or -1, goes back to the caller.
        if (netId != -1) {
            mWifiManager.saveConfiguration();
        }
        return netId;
    }

    /**
     * 更新 configuration.
     */
    public static int updateNetwork(WifiConfiguration configuration) {
        configuration.priority = WIFI_CONFIG_MAX_PRIORITY;
        setNetworkValidatedFlag(configuration);
        // Returns the id from WifiManager, or -1 on failure; unlike addNetwork, this path does not
        // call saveConfiguration.
        return mWifiManager.updateNetwork(configuration);
    }

}
