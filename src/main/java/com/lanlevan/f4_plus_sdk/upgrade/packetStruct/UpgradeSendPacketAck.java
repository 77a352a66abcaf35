/*
 * Models the transfer reply, whose count, index and result parse reads at bytes 4, 8 and 12.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

public class UpgradeSendPacketAck extends UpgradeBasePacket {

    //数据内容
    public class Data {
        private byte result;
        private int packageCount;
        private int packageCurrent;
    }

    private Data data;
}
