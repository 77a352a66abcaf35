/*
 * Shared constants: a version string and the UTF-8 charset name.
 */
package com.lanlevan.f4plus.ui.account.project.upload.qiniu.common;

public final class Constants {

    public static final String VERSION = "7.3.10";
    public static final String UTF_8 = "utf-8";
}
