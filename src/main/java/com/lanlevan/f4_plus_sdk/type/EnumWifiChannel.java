/*
 * Lists Wi-Fi channels with a numeric code, where each code equals the channel number (0x24 is 36,
 * 0xA5 is 165) and 0 stands for AUTO. value(int) turns a code into a constant, the instance method
 * valueOf() returns the code, and indexOf(int) gives a position in declaration order.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumWifiChannel {
    AUTO(0x0),

    CHANNEL_1(0x1),
    CHANNEL_2(0x2),
    CHANNEL_3(0x3),
    CHANNEL_4(0x4),
    CHANNEL_5(0x5),
    CHANNEL_6(0x6),
    CHANNEL_7(0x7),
    CHANNEL_8(0x8),
    CHANNEL_9(0x9),
    CHANNEL_10(0xA),
    CHANNEL_11(0xB),
    CHANNEL_12(0xC),
    CHANNEL_13(0xD),
    CHANNEL_14(0xE),

    CHANNEL_36(0x24),
    CHANNEL_40(0x28),
    CHANNEL_44(0x2C),
    CHANNEL_48(0x30),
    CHANNEL_52(0x34),
    CHANNEL_56(0x38),
    CHANNEL_60(0x3C),
    CHANNEL_64(0x40),

    CHANNEL_100(0x64),
    CHANNEL_104(0x68),
    CHANNEL_108(0x6C),
    CHANNEL_112(0x70),
    CHANNEL_116(0x74),
    CHANNEL_120(0x78),
    CHANNEL_124(0x7C),
    CHANNEL_128(0x80),
    CHANNEL_132(0x84),
    CHANNEL_136(0x88),
    CHANNEL_140(0x8C),
    CHANNEL_149(0x95),
    CHANNEL_153(0x99),
    CHANNEL_157(0x9D),
    CHANNEL_161(0xA1),
    CHANNEL_165(0xA5);

    private int channel;

    EnumWifiChannel(int channel) {
        this.channel = channel;
    }

    public int valueOf() {
        return channel;
    }

    /**
     * Returns a position, not a code: 0x24 gives 15, because AUTO and the fourteen low channels
     * come first. Unknown codes give 0, the index of AUTO.
     */
    public static int indexOf(int value) {
        int index = 0;
        EnumWifiChannel[] enumValues = values();
        for (int i = 0; i < enumValues.length; i++) {
            if (enumValues[i].channel == value) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static EnumWifiChannel value(int channel) {
        for (EnumWifiChannel enumChannel : values()) {
            if (enumChannel.channel == channel)
                return enumChannel;
        }

        // An unmatched code, e.g. 15, maps to AUTO.
        return AUTO;
    }
}
