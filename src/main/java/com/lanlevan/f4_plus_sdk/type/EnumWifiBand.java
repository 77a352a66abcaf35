/*
 * Three band choices with no numeric codes; only name and ordinal tell them apart.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum EnumWifiBand {
    Band_24G,// 单9029使用
    Band_5G,// 单7915使用
    Refine// 双芯片,支持单9029和单7915双定义,可以单独设置2.4G或5G,其中2.4G是9029,5G取7915的值,如果7915没有设置值就取9029
}
