/*
 * Builds the start request, which names the target and places the MD5 string and the file name
 * each in a zero-filled 32-byte slot.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeCmdConstant;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeType;

import java.nio.ByteBuffer;

public class UpgradeStartPacket extends UpgradeBasePacket {
    private Data data = new Data();

    public UpgradeStartPacket(UpgradeType type,String md5,String fileName) {
        command = UpgradeCmdConstant.START;
        // Length 65 gives a 72-byte frame: the target at 4, the MD5 slot at 5–36, the name slot at
        // 37–68, the check bytes at 69–70 and the end byte at 71.
        length = 1 + 32 + 32;//数据内容长
        data.target = (byte) type.value();
        data.md5 = md5;
        data.fileName = fileName;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        byte[] bytes = new byte[length + PACKET_BASE_LENGTH];
        bytes[0] = start;
        bytes[1] = command;
        bytes[2] = (byte) (length & 0xff);
        bytes[3] = (byte) (length >> 8);

        bytes[4] = data.target;

        // Copies String.length() bytes, which matches the encoded size only for single-byte
        // characters. Each string must fit in 32 bytes, and the rest of its slot stays 0 from when
        // the array was created.
        System.arraycopy(data.md5.getBytes(), 0, bytes, 5, data.md5.length());

        System.arraycopy(data.fileName.getBytes(), 0, bytes, 4 + 1 + 32, data.fileName.length());

        bytes[length + PACKET_BASE_LENGTH - 3] = (byte) (crcCheck & 0xff);
        bytes[length + PACKET_BASE_LENGTH - 2] = (byte) (crcCheck >> 8);
        bytes[length + PACKET_BASE_LENGTH - 1] = end;
        return ByteBuffer.wrap(bytes);
    }

    //数据内容
    public class Data {
        private byte target;
        private String md5; // 升级文件总MD5，UTF8，不足32字节补0
        private String fileName;// 网关文件名（用不完全是文件，可以是以后升级标志），UTF8，不足32字节补0
    }
}
