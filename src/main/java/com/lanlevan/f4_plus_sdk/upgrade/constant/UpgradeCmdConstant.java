/*
 * Request codes written to byte 1 of each outgoing frame; replies are matched as these plus 0x80.
 */
package com.lanlevan.f4_plus_sdk.upgrade.constant;

public class UpgradeCmdConstant {
    public static final int START = 0x01;
    public static final int TRANSFORM = 0x02;
    public static final int RESTART = 0x03;
    public static final int CHECK = 0x04;
}
