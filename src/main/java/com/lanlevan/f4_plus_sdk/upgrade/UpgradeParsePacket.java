/*
 * Decodes reply frames and converts little-endian integers to and from bytes. A frame is a start
 * byte 0x68, a command byte, a two-byte data length, the data, two check bytes and an end byte
 * 0x16, so its size is the data length plus 7; the packetStruct classes build the same layout.
 * parse checks the size and framing, then picks fields by command code and fills an UpgradeResult.
 * Each reply code is the matching UpgradeCmdConstant value plus 0x80.
 */
package com.lanlevan.f4_plus_sdk.upgrade;

import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeReval;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeType;
import com.lanlevan.f4_plus_sdk.upgrade.packetStruct.UpgradeResult;
import timber.log.Timber;

public class UpgradeParsePacket {
    private final static String TAG = "UpgradeParsePacket";
    private static final int xorValue = 0x80;

    public static UpgradeResult parse(byte[] responseDatas) {
        UpgradeResult upgradeResult = new UpgradeResult();
        // A frame of 7 bytes or fewer carries no data, so it is rejected before any byte is
        // indexed.
        if (responseDatas == null || responseDatas.length <= 7) {
            upgradeResult.isPacketOk = false;
            Timber.tag(TAG).i("包大小错误");
            return upgradeResult;
        }

        // The length at bytes 2–3 comes back sign-extended from a short, so a value above 32767
        // turns negative and fails the size check. For example, 68 84 02 00 01 00 xx xx 16 has
        // length 2, and 2 + 7 = 9 matches its size.
        int packetLength = responseDatas.length;

        //数据内容长度
        int dataLength = UpgradeParsePacket.bytesToShort16(responseDatas, 2);

        //包格式校验
        if (responseDatas[0] != 0x68 || responseDatas[packetLength - 1] != 0x16 || packetLength != dataLength + 7) {
            upgradeResult.isPacketOk = false;
            Timber.tag(TAG).i("包格式错误");
            return upgradeResult;
        }

        // Masked to 0..255 so a code like 0x84 compares as a positive int. An unknown code skips
        // every branch and returns the defaults, with isPacketOk still true.
        int command = responseDatas[1] & 0xff;
        if (command == 0x81) {//upgrade_start
            upgradeResult.reval = UpgradeReval.valueOf(responseDatas[4] & 0xff);
        } else if (command == 0x82) {//upgrade_route_transform
            upgradeResult.totalSize = UpgradeParsePacket.bytesToInt32(responseDatas, 4);
            upgradeResult.currentPacket = UpgradeParsePacket.bytesToInt32(responseDatas, 8);
            upgradeResult.reval = UpgradeReval.valueOf(responseDatas[12] & 0xff);
        } else if (command == 0x83) {//upgrade_route_restart
            upgradeResult.type = UpgradeType.valueOf(responseDatas[4] & 0xff);
            upgradeResult.reval = UpgradeReval.valueOf(responseDatas[5] & 0xff);
        } else if (command == 0x84) {//upgrade_check_state
            upgradeResult.type = UpgradeType.valueOf(responseDatas[4] & 0xff);
            upgradeResult.reval = UpgradeReval.valueOf(responseDatas[5] & 0xff);
        }
        return upgradeResult;
    }

    /**
     * int 转byte[]
     */
    public static byte[] intToBytes(int s) {
        // Writes the lowest byte first: 0x12345678 becomes 78 56 34 12, the order bytesToInt32
        // reads back.
        byte[] buf = new byte[4];
        buf[3] = (byte) ((s >> 24) & 0xff);
        buf[2] = (byte) ((s >> 16) & 0xff);
        buf[1] = (byte) ((s >> 8) & 0xff);
        buf[0] = (byte) ((s >> 0) & 0xff);
        return buf;
    }

    /**
     * byte[] 转int16
     */
    public static short bytesToShort16(byte[] datas) {
        // Returns -1 when fewer than 2 bytes are given, the same value a stored FFFF yields. The
        // 0xff00 mask strips sign extension, so {0x34, 0x12} gives 0x1234.
        short s = -1;
        if (datas.length >= 2) {
            s = (short) ((datas[1] << 8 & 0xff00) | (datas[0] & 0xff));
        }
        return s;
    }

    /**
     * byte[] 转 int16
     */
    public static int bytesToShort16(byte datas[], int offset) {
        short s = -1;
        if (datas.length >= offset + 2) {
            s = (short) ((datas[offset + 1] << 8 & 0xff00) | (datas[offset + 0] & 0xff));
        }
        return s;
    }

    /**
     * byte[] 转int32
     */
    public static int bytesToInt32(byte datas[]) {
        // Returns -1 on fewer than 4 bytes. Each shifted byte is masked to its own lane, so a
        // negative byte cannot spill into the higher bits.
        int i = -1;
        if (datas.length >= 4) {
            i = datas[3] << 24 & 0xff000000 | datas[2] << 16 & 0x00ff0000 | datas[1] << 8 & 0x0000ff00 | datas[0] & 0x000000ff;
        }
        return i;
    }

    /**
     * byte[] 转int32
     */
    public static int bytesToInt32(byte datas[], int offset) {
        int i = -1;
        if (datas.length >= offset + 4) {
            i = datas[offset + 3] << 24 & 0xff000000 | datas[offset + 2] << 16 & 0x00ff0000 | datas[offset + 1] << 8 & 0x0000ff00 | datas[offset + 0] & 0x000000ff;
        }
        return i;
    }
}
