/*
 * Plain holder for weight and mask data: a byte buffer, dimensions defaulting to 2048 by 1024, and
 * biaoding.
 */
package com.lanlevan.getmaskandweight;

import java.nio.ByteBuffer;

/**
 * 权重与遮罩信息
 */
public
class WeightAndMaskInfo
{
    public ByteBuffer buffer;
    public int width = 2048;
    public int height = 1024;
    public String biaoding;
}
