/*
 * Names the Wi-Fi security types: open, WEP, WPA and WPA2.
 */
package com.lanlevan.f4plus.utils.wifi;

public enum SecurityModeEnum {
    OPEN,
    WEP,
    WPA,
    WPA2
}
