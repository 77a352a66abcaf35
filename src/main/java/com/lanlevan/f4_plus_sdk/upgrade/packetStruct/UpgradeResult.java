/*
 * Holds one decoded reply, and any field a command does not set keeps its default. A rejected
 * frame still carries reval SUCCESS, so callers must test isPacketOk first.
 */
package com.lanlevan.f4_plus_sdk.upgrade.packetStruct;

import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeReval;
import com.lanlevan.f4_plus_sdk.upgrade.constant.UpgradeType;

public class UpgradeResult {
    /**
     * 包头尾校验是否正确
     */
    public boolean isPacketOk = true;
    /**
     * 升级结果
     */
    public UpgradeReval reval = UpgradeReval.SUCCESS;
    /**
     * 升级类型
     */
    public UpgradeType type = UpgradeType.NONE;

    /**
     * 升级总包数量,分片传输的总分片数量
     */
    public int totalSize = -1;

    /**
     * 当前包
     */
    public int currentPacket = -1;
}
