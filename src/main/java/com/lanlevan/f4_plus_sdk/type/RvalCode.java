package com.lanlevan.f4_plus_sdk.type;

//-1：未知(退出当前状态)
//-2：通讯建立错误
/*
        -3：无效的TOKEN
        -4：上传路由器已达最大个数
        -5：数据包解析错误
        -7：不支持（目前不合适）
        -8：操作无效
        -9：参数值无效
        -10：原空间不够
        -11：SD卡写保护
        -12：Buffer无空间
        -13：储存卡正在拔出（状态机转换）
        -14：HDMI插入（状态机转换）
        -15：系统忙（状态机转换）
        -16：F4Pro未就绪
        -17：系统忙，正在录像（状态机转换）
        -18：系统忙，正在拍照（状态机转换）
        -19：系统异常
        -20: A12启动失败
        -21: A12同步设置失败
        -29：系统忙，正在执行命令，命令非本类型命令
        */
public enum RvalCode {
    // 代表命令数据未发送
    SESSION_HAVE_NOT_STARTED(1),
    // 代表命令已进入队列中，但未执行完毕
    SESSION_START_ALREADY(2),

    /**
     * Zero means success. Negative codes from -1 to -45 are errors returned by the device. Codes
     * 10 to 18 report the device's current state. Some numbers are absent, such as -6 and -22 to
     * -28.
     */
    RET_SUCCESS(0),
    RET_UNKNOWN_ERROR(-1),               //未知
    RET_SESSION_START_FAIL(-2),          //通讯建立错误
    RET_INVALID_TOKEN(-3),               //无效的TOKEN
    RET_REACH_MAX_CLIENT(-4),            //已达最大连接数
    JSON_PACKAGE_ERROR(-5),              //数据包解析异常
    RET_OPERATION_UNSUPPORTED(-7),       //不支持操作
    RET_INVALID_OPERATION(-8),           //无效操作
    RET_INVALID_OPERATION_VALUE(-9),     //无效操作参数
    RET_NO_MORE_SPACE(-10),              //无多余空间
    RET_CARD_PROTECTED(-11),             //SD卡写保护
    RET_NO_MORE_MEMORY(-12),             //无多余缓存
    RET_CART_REMOVED(-13),               //SD卡已移除
    RET_HDMI_INSERTED(-14),              //HDMI已插入
    RET_SYSTEM_BUSY(-15),                //系统忙
    RET_F4PRO_NOT_READY(-16),            //F4+未初始化完成
    RET_SYSTEM_BUSY_RECORDING(-17),      //系统忙,正在录像
    RET_SYSTEM_BUSY_CAPTURING(-18),      //系统忙,正在拍照
    RET_SYSTEM_DEVICE_ABNORMAL(-19),     //系统设备异常
    RET_A12_BOOTUP_FAILURE(-20),         //A12启动失败
    RET_SYNC_SETTINGS_FAILURE(-21),      //同步A12参数失败
    RET_SYSTEM_BUSY_SETTING(-29),        //系统忙,正在执行命令
    RET_CAMERA_HAVENOT_BOOTED(-30),      //Camera未启动完毕
    RET_SYSTEM_BUSY_DELAY_CAPTURING(-31),   //系统忙,正在延时摄影
    RET_SYSTEM_BUSY_DELAY_RECORDING(-32),   //系统忙,正在延时录像
    RET_NOT_IN_DELAY_CAPTURING_STATE(-33),  //不在延时摄影状态
    RET_NOT_IN_DELAY_RECORDING_STATE(-34),  //不在延时录像状态
    RET_STORAGE_NOT_READY(-35),          //存储不可用
    RET_CAMERA_NOT_READY(-36),           //F4未准备好
    RET_CAMERA_NO_SDCARD(-37),           //F4未插入SD卡
    RET_CAMERA_CARD_FULL(-38),           //F4SD卡已满
    RET_CARD_LOW_LEVEL(-39),             //SD卡容量不够
    RET_CARD_ERR(-40),                   //SD卡错误
    RET_CARD_LOW_SPEED(-41),             //SD卡速度过慢
    RET_CAPTURE_FILENAME_ERR(-42),       //照片文件名生成错误
    RET_LOW_POWER(-43),                   //电池电量过低
    RET_RECORD_TIME_LESS(-44),
    RET_RECORD_NOT_STARTED(-45),          //NV12录像未开启

    /**
     * These positive codes describe a device state rather than an error, and they do not overlap
     * with 1 and 2 above.
     */
    RET_CAMERA_POWERON(10),              //F4+开启中
    RET_CAMERA_POWERON_FAILED(11),       //F4+开启失败
    RET_CAMERA_ABNORMAL(12),             //F4+异常,如：GMN无法启动
    RET_CAMERA_UPGRADE(13),              //F4+升级中
    RET_CAMERA_FACTORY(14),              //F4+老化中
    RET_CAMERA_USB_STORAGE(15),          //F4+USB存储中
    RET_CAMERA_STANDBY(16),              //F4+低功耗待机中
    RET_CAMERA_LIVEVIEW(17),             //F4+直播中
    RET_CAMERA_POWEROFF(18),             //F4+关机中

    //APP
    SOCKET_CONNECT_FAILED(-100),
    SOCKET_INTERRUPTED(-101),
    SOCKET_IO_EXCEPTION(-102),
    JSON_PACK_INVALID(-103),
    COMMAND_TIMEOUT(-104),
    INVALID_TOKEN(-105);

    /**
     * The field is public and not final, so a write to it changes what valueOf matches for every
     * caller.
     */
    public int rvalCode;

    RvalCode(int rvalCode) {
        this.rvalCode = rvalCode;
    }

    public static int value(RvalCode rvalCode) {
        return rvalCode.rvalCode;
    }

    /**
     * Any unlisted code, such as -6 or -22, maps to RET_UNKNOWN_ERROR. That result is
     * indistinguishable from a genuine -1 reply, and it never returns null.
     */
    public static RvalCode valueOf(int rvalCode) {
        for (RvalCode enumValue : values()) {
            if (enumValue.rvalCode == rvalCode)
                return enumValue;
        }
        return RET_UNKNOWN_ERROR;
    }
}
