/*
 * Passes a URI and output arrays to a native function and returns its string. The function comes
 * from the MaskAndWeight library, loaded when the class initialises.
 */
package com.lanlevan.getmaskandweight;

public class GetWeightAndMaskHelper
{
    static
    {
        System.loadLibrary("MaskAndWeight");
    }

    // 调用本地库获取权重与遮罩信息
    public String GetWgetWeightAndMaskInfo(String uri, int[] outData, String[] outInfo)
    {
       return _getWeightAndMaskInfo(uri, outData, outInfo);
    }

    private native String _getWeightAndMaskInfo(String uri, int[] outData, String[] outInfo);
}
