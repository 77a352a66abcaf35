/*
 * Builds the restart request, which asks the device either to retry or to give up the upgrade of
 * one target.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeCmdConstant;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeType;

import java.nio.ByteBuffer;

public class UpgradeRestartPacket extends UpgradeBasePacket {
    private Data data;

    public final byte RESTART_PARAM = 0x00;
    public final byte GIVE_UP = 0x01;

    /**
     * The target byte is the type's wire code; for example, ROUTE_APP_UPGRADE with isReTry false
     * stores 02 and 01.
     */
    public UpgradeRestartPacket(UpgradeType type, boolean isReTry) {
        command = UpgradeCmdConstant.RESTART;
        length = 2;//数据内容长
        data = new Data();
        //target
        data.target = (byte) type.value();
        //操作参数,0x00表示重新校验/重新升级，0x01表示放弃本次升级
        data.operate = isReTry ? RESTART_PARAM : GIVE_UP;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        // Always a 9-byte frame; the example above gives 68 03 02 00 02 01, the two check bytes,
        // then 16.
        byte[] bytes = new byte[length + PACKET_BASE_LENGTH];
        bytes[0] = start;
        bytes[1] = command;
        bytes[2] = (byte) (length & 0xff);
        bytes[3] = (byte) (length >> 8);

        bytes[4] = data.target;
        bytes[5] = data.operate;

        // The check bytes land at indexes 6 and 7 and the end byte at index 8.
        bytes[length + PACKET_BASE_LENGTH - 3] = (byte) (crcCheck & 0xff);
        bytes[length + PACKET_BASE_LENGTH - 2] = (byte) (crcCheck >> 8);
        bytes[length + PACKET_BASE_LENGTH - 1] = end;
        return ByteBuffer.wrap(bytes);
    }

    //数据内容
    public class Data {
        private byte target;
        private byte operate;
    }
}
