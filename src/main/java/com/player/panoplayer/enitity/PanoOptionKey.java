/*
 * Collects the string key names for player options: network transport, packet buffering, hardware
 * or software decoding, and frame dropping under hardware decoding.
 */
package com.player.panoplayer.enitity;

public interface PanoOptionKey {

    //网络解码选项
    public static final String RTSP_TRANSPORT = "rtsp_transport";

    //解码内存大小参数
    public static final String PACKET_BUFFERING = "packet-buffering";

    //detu选项，解码使用硬件还是软件。
    public static final String DETU_HW_DECODER  = "detu_hw_decoder";
    //detu选项，配置硬件解码时是否可以丢帧
    public static final String DETU_HEADER_DROP_FRAME  = "detu_header_drop_frame";

}
