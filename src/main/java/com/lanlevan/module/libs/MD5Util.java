package com.lanlevan.module.libs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * MD5 as lower-case hex: of a file's content when the text names a file, else of the text.
 */
public class MD5Util {

    public static String getMD5(String text) {
        File file = new File(text);
        if (file.isFile()) {
            return com.lanlevan.f4_plus_sdk.utils.MD5Util.getMd5(file);
        }
        return com.lanlevan.f4_plus_sdk.utils.MD5Util.getMd5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }
}
