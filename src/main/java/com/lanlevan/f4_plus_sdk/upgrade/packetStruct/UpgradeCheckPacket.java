/*
 * Builds the fixed check-state request, always asking about the camera target.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeCmdConstant;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeType;

import java.nio.ByteBuffer;

public class UpgradeCheckPacket extends UpgradeBasePacket {
    private Data data = new Data();

    public UpgradeCheckPacket() {
        command = UpgradeCmdConstant.CHECK;
        length = 1;//数据内容长
    }

    @Override
    public ByteBuffer getByteBuffer() {
        // With length 1 the frame is 1 + 7 = 8 bytes: 68 04 01 00 01, the check bytes at indexes 5
        // and 6, then 16 at index 7.
        byte[] bytes = new byte[length + PACKET_BASE_LENGTH];
        bytes[0] = start;
        bytes[1] = command;
        bytes[2] = (byte) (length & 0xff);
        bytes[3] = (byte) (length >> 8);

        //target
        bytes[4] = (byte) UpgradeType.CAMERA_UPGRADE.value();

        // The check bytes go low byte first, right after the data, and the end byte always takes
        // the last index.
        bytes[length + PACKET_BASE_LENGTH - 3] = (byte) (crcCheck & 0xff);
        bytes[length + PACKET_BASE_LENGTH - 2] = (byte) (crcCheck >> 8);
        bytes[length + PACKET_BASE_LENGTH - 1] = end;
        return ByteBuffer.wrap(bytes);
    }

    //数据内容
    public class Data {
        private byte target;
    }
}
