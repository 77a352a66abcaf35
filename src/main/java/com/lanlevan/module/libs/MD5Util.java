package com.lanlevan.module.libs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as lower-case hex: of a file's content when the text names a file, else of the text; also of
 * a given file, and any digest's bytes as hex.
 */
public class MD5Util {

    public static String getMD5(String text) {
        File file = new File(text);
        if (file.isFile()) {
            return com.lanlevan.f4_plus_sdk.utils.MD5Util.getMd5(file);
        }
        return com.lanlevan.f4_plus_sdk.utils.MD5Util.getMd5(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The MD5 of the file's content; unlike getMD5, a file that can't be read throws.
     */
    public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
        }
        return toHexString(digest.digest());
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
