/*
 * Holds the frame fields every upgrade packet shares. Subclasses set command and length, then
 * override getByteBuffer, which returns null here.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

import java.nio.ByteBuffer;

public abstract class UpgradeBasePacket {
    public static final int PACKET_BASE_LENGTH = 7;

    public ByteBuffer getByteBuffer() {
        return null;
    }

    protected byte start = 0x68;
    protected byte command;
    protected Short length;
    protected short crcCheck = 0x0000;
    protected byte end = 0x16;
}
