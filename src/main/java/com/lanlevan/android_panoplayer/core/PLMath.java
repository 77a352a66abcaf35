/*
 * Static numeric helpers for clamping, wrapping angles, parsing numbers with a fixed US locale,
 * and testing digit strings and powers of two.
 */
package com.lanlevan.android_panoplayer.core;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PLMath {

    /**
     * Clamps value to [min, max], e.g. (5, 0, 3) gives 3; when min exceeds max the result is min.
     */
    public static float valueInRange(final float value, final float min, final float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * A negative min selects the range (-180, 180], otherwise [0, 360); after wrapping the angle
     * is clamped, e.g. 370 with min 0 becomes 10, and -190 with min -90 becomes 170 and is then
     * clamped to max.
     */
    public static float normalizeAngle(float angle, final float min, final float max) {

        if (min < 0){
            while (angle <= -180) angle += 360;
            while (angle > 180) angle -= 360;
        } else {
            while (angle < 0) angle += 360;
            while (angle >= 360) angle -= 360;
        }

        return valueInRange(angle, min, max);
    }

    public static float normalizeFov(final float fov, final float min, final float max) {
        return valueInRange(fov, min, max);
    }

    /**
     * Locale.US makes '.' the decimal separator and ',' the grouping mark whatever the device
     * locale; parsing reads a leading number and ignores trailing text, and throws ParseException
     * if none is found.
     */
    public static float string2Float(final String txt) throws ParseException {
        return NumberFormat.getInstance(Locale.US).parse(txt).floatValue();
    }

    /**
     * The parsed value is truncated, so "2.9" gives 2.
     */
    public static int string2Int(final String txt) throws ParseException {
        return NumberFormat.getInstance(Locale.US).parse(txt).intValue();
    }

    public static long string2Long(final String txt) throws Exception {
        return NumberFormat.getInstance(Locale.US).parse(txt).longValue();
    }

    /**
     * Null or empty gives false; signs and decimal points fail the check, and Character.isDigit
     * also accepts non-ASCII digits.
     */
    public static boolean isDigit(final String txt) {
        boolean result = true;
        if (TextUtils.isEmpty(txt)) {
            return false;
        }
        char[] chars = txt.toCharArray();
        for (char aChar : chars) {
            if (!Character.isDigit(aChar)) {
                return false;
            }
        }
        return result;
    }

    /**
     * Shifts out trailing zero bits: 8 goes to 4, 2, 1 and is true, while 12 stops at 3 and is
     * false; zero and negatives skip the loop and give false.
     */
    public static boolean isPowerOfTwo(int x) {
        while (((x & 1) == 0) && x > 1) {
            x >>= 1;
        }
        return (x == 1);
    }

}
