package com.lanlevan.f4_plus_sdk.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    /**
     * The dotted version number inside a version text the device reports (e.g. "V1.0.3_180101"
     * gives "1.0.3"); the text itself when it holds no number.
     */
    public static String getCameraFwVersion(String raw) {
        Matcher matcher = VERSION.matcher(raw);
        return matcher.find() ? matcher.group() : raw;
    }

    /**
     * True when candidate is a newer version than current, compared number by number.
     */
    public static boolean compareVersion(String current, String candidate) {
        String[] a = getCameraFwVersion(current).split("\\.");
        String[] b = getCameraFwVersion(candidate).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0;
            int y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return y > x;
            }
        }
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
