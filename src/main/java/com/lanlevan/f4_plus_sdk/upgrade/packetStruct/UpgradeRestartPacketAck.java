/*
 * Models the restart reply; parse reads its target and result from bytes 4 and 5.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

public class UpgradeRestartPacketAck extends UpgradeBasePacket {

    //数据内容
    public class Data {
        private byte target;
        private byte result;
    }

    private Data data;
}
