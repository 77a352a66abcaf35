/*
 * Gives each protocol message type a fixed integer identifier and converts between the two.
 * Identifiers are grouped by range: 1xxx session, 2xxx photo, 3xxx record, 5xxx notifications,
 * 7xxx preview, 8xxx Wi-Fi and 9xxx device, factory and calibration, with 999 for unknown and
 * 10000 for Wi-Fi loss. valueOf(int) scans every constant linearly, and value(MsgId) reads msgId.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum MsgId {
    /**
     * valueOf returns this for any identifier that has no constant, so decoding an incoming
     * message never yields null.
     */
    UNKNOWN(999),
    /*===================Session Manager===================*/
    START_SESSION(1001),
    STOP_SESSION(1002),
    RESTART_SESSION(1003),
    FORCE_CATCH_SESSION(1004),

    HEARTBEAT(1010),//报文内容为空,只有内层包和外层包
    SESSION_KEEP_ALIVE(1011),//报文内容为空,只有内层包和外层包

    /*======================Photo Control==================*/
    CAMERA_CAPTURE(2001),
    GET_PHOTO_AMOUNTS(2002),
    SET_CAPTURE_SIZE(2003),
    GET_CAPTURE_SIZE(2004),
    SET_CAPTURE_QUALITY(2005),
    GET_CAPTURE_QUALITY(2006),
    SET_EXPOSURE_TIME(2007),//废弃,使用SET_EXPOSURE_MODE
    GET_EXPOSURE_TIME(2008),//废弃,使用SET_EXPOSURE_MODE
    /**
     * The delay-capture messages occupy 2009 to 2013, and 2014 to 2019 have no constant.
     */
    DELAY_CAPTURE_START(2009),
    DELAY_CAPTURE_CANCEL(2010),
    SET_DELAY_CAPTURE_TIME(2011),
    GET_DELAY_CAPTURE_TIME(2012),
    GET_DELAY_CAPTURE_COUNT_DOWN(2013),
    GET_REMAINING_PHOTO_COUNT(2020),//废弃,使用SET_EXPOSURE_MODE
    START_INTERVAL_TAKE_PHOTO(2021),//废弃,使用SET_EXPOSURE_MODE
    STOP_INTERVAL_TAKE_PHOTO(2022),//废弃,使用SET_EXPOSURE_MODE
    GET_CAPTURE_LOOP_COUNT(2023),//废弃,使用SET_EXPOSURE_MODE
    /**
     * The image-tuning get/set pairs use 21xx, but HDR reverses the usual order, with GET_HDR at
     * 2115 and SET_HDR at 2116.
     */
    SET_CAPTURE_ISO(2101),
    GET_CAPTURE_ISO(2102),
    SET_CAPTURE_SCENCE(2103),
    GET_CAPTURE_SCENCE(2104),
    SET_EFFECT_MODE(2105),
    GET_EFFECT_MODE(2106),
    SET_E_VALUE(2107),
    GET_E_VALUE(2108),
    SET_AWB(2109),
    GET_AWB(2110),
    SET_SHARPNESS(2111),
    GET_SHARPNESS(2112),
    SET_METERING(2113),
    GET_METERING(2114),
    GET_HDR(2115),
    SET_HDR(2116),
    /**
     * Declared after the 21xx entries yet numbered 2024; lookup compares values, so declaration
     * order does not affect decoding.
     */
    SET_EXPOSURE_MODE(2024),//含拍照和延时摄影和间隔拍摄
    RESET_PHOTO_PARAM(2025),//重置照相模式的所有参数(F4就重置dt,针对所有模式14种效果)

    /*======================Record Control==================*/
    CAMERA_START_RECORD(3001),
    CAMERA_STOP_RECORD(3002),
    SET_RECORD_RESOLUTION(3003),
    GET_RECORD_RESOLUTION(3004),
    SET_RECORD_QUALITY(3005),
    GET_RECORD_QUALITY(3006),
    SET_RECORD_AUDIO(3007),//废弃,使用CAMERA_SET_MIC_VOLUME信令
    GET_RECORD_AUDIO(3008),//废弃,使用CAMERA_GET_MIC_VOLUME信令
    SET_RECORD_LOOP(3009),//废弃,使用CAMERA_FUN_CONTROL信令
    GET_RECORD_LOOP(3010),
    SET_RECORD_SPLIT_TIME(3011),
    GET_RECORD_SPLIT_TIME(3012),
    SET_RECORD_TIME_LAPSE(3013),
    GET_RECORD_TIME_LAPSE(3014),
    DELAY_RECORD_START(3015),
    DELAY_RECORD_CANCEL(3016),
    GET_DELAY_RECORD_COUNT_DOWN(3017),
    SET_DELAY_RECORD_TIME(3018),
    GET_DELAY_RECORD_TIME(3019),
    GET_RECORD_TIME_COUNT(3020),
    GET_RECORD_REMAIN_TIME_COUNT(3021),
    START_TIMELAPSE_RECORD(3023),//废弃,使用CAMERA_START_RECORD
    STOP_TIMELAPSE_RECORD(3024),//废弃,使用CAMERA_STOP_RECORD
    /**
     * Uses 3022, which falls between the 3021 and 3023 entries although it is declared after them.
     */
    CHECK_TAKE_PHOTO(3022),
    RESET_RECORD_PARAM(3026),//重置录像模式的所有参数(F4就重置dt,针对所有模式14种效果)

    /*======================Preview Control==================*/
    RESET_VF(7001),//废弃,使用SET_EXPOSURE_MODE信令,MODE为直播或预览
    STOP_VF(7002),//废弃,使用SET_EXPOSURE_MODE信令,MODE为直播或预览
    SET_PREVIEW_SIZE(7003),
    GET_PREVIEW_SIZE(7004),
    SET_PREVIEW_BITRATE(7005),
    GET_PREVIEW_BITRATE(7006),
    SET_PREVIEW_FPS(7007),
    GET_PREVIEW_FPS(7008),
    SET_PREVIEW_AUDIO(7009),//废弃,使用CAMERA_SET_MIC_VOLUME信令
    GET_PREVIEW_AUDIO(7010),//废弃,使用CAMERA_GET_MIC_VOLUME信令
    RESET_LIVE_PARAM(7011),//重置直播模式的所有参数(F4就重置dt,针对所有模式14种效果)

    /*======================WiFi Control==================*/
    CAMERA_ENABLE_WIFI_2_4G(8001),//F4+使用
    CAMERA_ENABLE_WIFI_5G(8002),//F4+使用
    CAMERA_GET_WIFI_STATE(8003),//F4+使用
    MODIFY_WIFI_PASSWORD(8004),//F4+使用

    /*======================Device==================*/
    CAMERA_POWER_OFF(9001),
    CAMERA_AUTO_POWER_OFF(9002),
    CAMERA_RESET_FACTORY(9003),
    GET_DEVICE_INFO(9004),//获取系统的信息（F4+固件版本,机编）
    QUERY_CUR_SETTINGS(9005),//系统参数信息
    QUERY_CUR_STATUS(9006),//包括电池电量,温度,卡容量信息
    GET_SD_CARD_STATE(9007),
    FORMAT_SD_CARD(9008),
    SET_AUTO_SLEEP_TIME(9009),//废弃,使用CAMERA_ENTER_STANDBY
    CAMERA_SET_BEEP_SWITCH(9010),
    CAMERA_GET_BEEP_SWITCH(9011),
    CAMERA_SET_FAN_SWITCH(9012),
    CAMERA_GET_FAN_SWITCH(9013),
    CAMERA_SET_LED_SWITCH(9014),
    CAMERA_GET_LED_SWITCH(9015),
    CAMERA_SET_LIGHT_FREQ(9016),
    CAMERA_GET_LIGHT_FREQ(9017),
    CAMERA_SET_MIC_VOLUME(9018),//(0-100)
    CAMERA_GET_MIC_VOLUME(9019),
    /**
     * Status reads move to 91xx, after the 90xx set/get switch pairs.
     */
    CAMERA_GET_BATTERY(9101),//含充电信息
    CAMERA_GET_BOARD_TMP(9102),
    CAMERA_GET_USB_INSERTED_STATE(9103),//含SD卡信息
    CAMERA_SET_DATETIME(9104),//只在工模时用来设置F4,其他模式下由F4向Router同步时间然后由Router向APP同步时间
    CAMERA_FUN_CONTROL(9105),
    CAMERA_ENTER_STANDBY(9106),//F4+使用
    CAMERA_EXIT_STANDBY(9107),//F4+使用
    CAMERA_ENTER_UPGRADE_MODE(9108),//F4+使用
    CAMERA_EXIT_UPGRADE_MODE(9109),//F4+使用
    UPGRADE_ROUTER_SYSTEM(9110),//F4+使用
    UPGRADE_ROUTER_APP(9111),//F4+使用
    ROUTER_APP_TRANSFER_SUCCESS(9112),//F4+使用
    UPGRADE_A12_CAMERA(9113),//F4+使用
    CAMERA_FW_TRANSFER_SUCCESS(9114),//F4+使用
    STOP_LIVE(9118),//F4+使用
    CAMERA_3A(9119),//F4+使用

    /*======================Calibration==================*/
    FACTORY_MODE_ENTER(9891),
    FACTORY_MODE_QUIT(9892),
    SET_CALIBRATION(9901),
    GET_CALIBRATION(9902),
    SET_SERIAL_NUMBER(9903),
    TEST_LED(9904),
    TEST_BUTTON(9905),
    TEST_BUZZER(9906),
    TEST_CAPTURE(9907),
    CAMERA_SET_LENS_PARAM(9910),//工模才能使用
    CAMERA_GET_LENS_PARAM(9911),//工模才能使用
    /**
     * The second-lens pair is numbered 9920/9921, outside the 991x block used by the first lens.
     */
    CAMERA_SET_LENS2_PARAM(9920),//工模才能使用
    CAMERA_GET_LENS2_PARAM(9921),//工模才能使用
    /**
     * 9913 sits inside the first-lens block's range even though it is declared last in this group.
     */
    FACTORY_DELETE_FILE(9913),

    /*======================Moove Control==================*/
    CAMERA_SET_INTERVAL_CAPTURE(9120),

    /*======================END==================*/
    CAMERA_END(9999),

    /*===================I/ Notify Command====================*/
    NOTIFY_F4PRO_BOOT_SUCCESS(5001),
    /**
     * Notification identifiers leave gaps; 5012 to 5014, 5017 to 5019 and 5030 have no constant
     * and decode as UNKNOWN.
     */
    NOTIFY_F4PRO_BOOT_FAILED(5002),
    NOTIFY_DELAY_CAPTURE_TIMECOUNT(5003),
    NOTIFY_DELAY_RECORD_TIMECOUNT(5004),
    NOTIFY_START_CAPTURE(5005),
    NOTIFY_START_RECORD(5006),
    NOTIFY_STOP_RECORD(5007),
    NOTIFY_RECORD_TIMECOUNT(5008),
    NOTIFY_BATTERY(5009),
    NOTIFY_TEMPERATURE(5010),
    NOTIFY_SDCARD_CAPACITY(5011),
    NOTIFY_RECORD_ABORT(5015),//路由器收到该消息,立即停止视频合成
    NOTIFY_RECORD_ABORT_FINISHED(5016),//路由器收到该消息,立即删除未合成的文件
    NOTIFY_ENTER_STANDBY(5020),
    NOTIFY_EXIT_STANDBY(5021),
    NOTIFY_ENTER_USB_MSC(5022),
    NOTIFY_SD_REMOVE(5023),
    NOTIFY_SD_INSERT(5024),
    NOTIFY_SD_FULL(5025),
    NOTIFY_SD_LOW_SPEED(5026),
    NOTIFY_SD_ERROR(5027),
    NOTIFY_DC_IN(5028),
    NOTIFY_DC_OUT(5029),
    NOTIFY_INTERVAL_CAPTURE_COUNT(5031),//需要上报一次当前时刻的时间给客户端
    NOTIFY_INTERVAL_CAPTURE_ERROR(5032),
    NOTIFY_INTERVAL_CAPTURE_STOP(5033),
    NOTIFY_INTERVAL_CAPTURE_START(5034),

    /**
     * Stands outside all other ranges at 10000.
     */
    NOTIFY_WIFI_DISCONNECTED(10000);

    /**
     * Declared final, unlike the value fields of the other enums here, so an identifier cannot be
     * reassigned at runtime.
     */
    public final int msgId;

    MsgId(int msgId) {
        this.msgId = msgId;
    }

    /**
     * Static form of reading msgId; a null argument throws NullPointerException.
     */
    public static int value(MsgId msgId) {
        return msgId.msgId;
    }

    /**
     * Overloads the built-in valueOf(String); for example 2024 returns SET_EXPOSURE_MODE and 4000
     * returns UNKNOWN.
     */
    public static MsgId valueOf(int msgId) {
        // If two constants ever shared a number, the one declared first would always be returned.
        for (MsgId enumMsgId : values()) {
            if (enumMsgId.msgId == msgId)
                return enumMsgId;
        }

        return UNKNOWN;
    }
}
