package com.lanlevan.f4_plus_sdk.type;

public class Constant {
    public static final String TAG = "F4PlusSdk";
    public static final String RTSP_1 = "rtsp://192.168.155.101/live";
    public static final String RTSP_2 = "rtsp://192.168.155.102/live";
    public static final String RTSP_3 = "rtsp://192.168.155.103/live";
    public static final String RTSP_4 = "rtsp://192.168.155.104/live";

    /**
     * This is the TCP port for JSON commands.
     */
    public static final int PORT_JSON = 7666;
    /**
     * These are JSON key names shared by requests and replies. Changing them breaks parsing on
     * both sides.
     */
    public static final String ARG_RVAL = "rval";
    public static final String ARG_PARAM = "param";
    public static final String ARG_MSG_ID = "msgid";
    public static final String ARG_TOKEN = "token";
}
