/*
 * Models the start reply's single result byte, which parse reads at byte 4.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

public class UpgradeStartPacketAck extends UpgradeBasePacket {

    //数据内容
    public class Data {
        private byte result;
    }

    private Data data;
}
