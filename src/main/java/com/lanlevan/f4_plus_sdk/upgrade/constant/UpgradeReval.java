/*
 * Maps the result byte of a reply to a named outcome, each constant keeping its wire code in
 * value.
 */
package com.lanlevan.f4_plus_sdk.upgrade.constant;

public enum UpgradeReval {
    /**
     * 成功
     */
    SUCCESS(0),
    /**
     * 镜头1升级失败
     */
    CAMERA_1_ERROR(1),
    /**
     * 镜头2升级失败
     */
    CAMERA_2_ERROR(2),
    /**
     * 镜头3升级失败
     */
    CAMERA_3_ERROR(3),
    /**
     * 镜头4升级失败
     */
    CAMERA_4_ERROR(4),
    /**
     * 文件解压失败
     */
    FILE_UZIP(240),
    /**
     * 摄像机还未忙，可能时客户端发送的时机太早
     */
    CMAERA_NOTBUSY(254),
    /**
     * 摄像机正在上传数据，目前不适合升级操作
     */
    CAMERA_UPLOADING(255),
    /**
     * 取消
     */
    CANCEL(224);

    public int value;

    UpgradeReval(int value) {
        this.value = value;
    }

    /**
     * Searches every constant in turn; any code not listed, such as 5, falls back to SUCCESS
     * instead of failing.
     */
    public static UpgradeReval valueOf(int value) {
        for (UpgradeReval reval : UpgradeReval.values()) {
            if (reval.value == value) {
                return reval;
            }
        }
        return SUCCESS;
    }
}
