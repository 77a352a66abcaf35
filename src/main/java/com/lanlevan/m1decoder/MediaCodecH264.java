package com.lanlevan.m1decoder;

/**
 * An H.264 hardware decoder slot of the native M1 player (one per lens, next to M1CodecExtInfo).
 * M1VideoPlugin hands the native player no decoders (null), so nothing here is called from Java.
 */
public class MediaCodecH264 {
}
