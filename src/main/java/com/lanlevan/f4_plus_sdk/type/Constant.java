package com.lanlevan.f4_plus_sdk.type;

public class Constant {
    public static final String TAG = "F4PlusSdk";
    /**
     * The camera's router (commands, firmware upgrade, Wi-Fi web API) and its four lens boards
     * (A to D), each read from a system property that defaults to the camera's own address.
     */
    public static final String ROUTER_HOST = System.getProperty("f4plus.router.host", "192.168.155.1");
    public static final String[] LENS_HOSTS = System.getProperty("f4plus.lens.hosts",
            "192.168.155.101,192.168.155.102,192.168.155.103,192.168.155.104").split(",");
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
