/*
 * Builds one transfer frame carrying a chunk of the upgrade file, together with the total chunk
 * count and this chunk's index.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeCmdConstant;
import timber.log.Timber;

import java.nio.ByteBuffer;

public class UpgradeSendPacket extends UpgradeBasePacket {
    private Data data;

    private int packetLen;

    public UpgradeSendPacket(int packageCount, int currentPackage, ByteBuffer byteBuffer, int packetLen) {
        data = new Data();
        command = UpgradeCmdConstant.TRANSFORM;
        data.packageCount = packageCount;
        data.packageCurrent = currentPackage;
        data.byteBuffer = byteBuffer;
        // The data is two 4-byte ints plus the chunk, so a 1024-byte chunk gives length 1032 and a
        // 1039-byte frame. A packetLen above 32759 overflows the short length.
        length = (short) (packetLen + 4 + 4);
        this.packetLen = packetLen;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        byte[] bytes = new byte[length + PACKET_BASE_LENGTH];
        bytes[0] = start;
        bytes[1] = command;
        bytes[2] = (byte) (length & 0xff);
        bytes[3] = (byte) (length >> 8 & 0xff);

        // Both ints go low byte first at bytes 4–7 and 8–11, the offsets parse reads in the
        // transfer reply.
        bytes[4] = (byte) (data.packageCount & 0xff);
        bytes[5] = (byte) (data.packageCount >> 8 & 0xff);
        bytes[6] = (byte) (data.packageCount >> 16 & 0xff);
        bytes[7] = (byte) (data.packageCount >> 24 & 0xff);

        bytes[8] = (byte) (data.packageCurrent & 0xff);
        bytes[9] = (byte) (data.packageCurrent >> 8 & 0xff);
        bytes[10] = (byte) (data.packageCurrent >> 16 & 0xff);
        bytes[11] = (byte) (data.packageCurrent >> 24 & 0xff);

        // Copies from index 0 of the buffer's backing array whatever its position is, so the
        // buffer must be array-backed and hold at least packetLen chunk bytes from index 0.
        System.arraycopy(data.byteBuffer.array(),0,bytes,12,packetLen);

        bytes[length + PACKET_BASE_LENGTH - 3] = (byte) (crcCheck & 0xff);
        bytes[length + PACKET_BASE_LENGTH - 2] = (byte) (crcCheck >> 8);
        bytes[length + PACKET_BASE_LENGTH - 1] = end;

        Timber.i("发送数据长度:"+bytes.length);

        return ByteBuffer.wrap(bytes);
    }

    //数据内容
    public class Data {
        private int packageCount;
        private int packageCurrent;
        private ByteBuffer byteBuffer;
    }
}
