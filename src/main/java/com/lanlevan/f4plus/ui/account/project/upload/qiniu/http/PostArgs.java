/*
 * Mutable holder for a POST: string params, the payload as a file or as bytes, file name, MIME
 * type.
 */
package com.lanlevan.f4plus.ui.account.project.upload.qiniu.http;

import com.qiniu.android.utils.StringMap;

import java.io.File;

public final class PostArgs {
    public StringMap params;
    public File file;
    public byte[] data;
    public String fileName;
    public String mimeType;
}
