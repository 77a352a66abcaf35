/*
 * Computes MD5 hex digests. The File overload opens the file and delegates to the stream overload,
 * which reads to the end in 8 KB chunks. The stream overload does not close its stream, so the
 * caller owns it. Any read failure yields null instead of an exception.
 */
package com.lanlevan.f4_plus_sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text; null when the input can't be read.
 */
public class MD5Util {

    public static String getMd5(InputStream input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros and formats negative bytes as unsigned, so each byte
                // gives exactly two characters and the digest always 32. For example, byte 0x0a
                // gives "0a", not "a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getMd5(File file) {
        try (InputStream input = new FileInputStream(file)) {
            return getMd5(input);
        } catch (IOException e) {
            return null;
        }
    }
}
