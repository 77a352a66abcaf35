/*
 * Turns one URL string into another before it is used.
 */
package com.lanlevan.f4plus.ui.account.project.upload.qiniu.http;

public interface UrlConverter {
    String convert(String url);
}
