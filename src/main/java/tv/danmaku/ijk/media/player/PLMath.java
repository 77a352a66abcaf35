/*
 * Static numeric helpers for clamping, wrapping angles into a 360-degree window before clamping,
 * clamping fov, parsing numbers in the US locale, checking that text is all digits, and testing
 * powers of two.
 */
package tv.danmaku.ijk.media.player;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class PLMath {

    public static float valueInRange(float val, float min, float max) {
        // When min exceeds max, min wins because it is applied last. For example, (5, 0, 3) gives
        // 3.
        return Math.max(min, Math.min(val, max));
    }

    /**
     * 归一化
     */
    public static float normalizeAngle(float angle, float minangle, float maxangle) {
        // Wrap to (-180:180] when the range allows negatives, else to [0:360), then clamp
        if (minangle < 0) {
            while (angle <= -180) angle += 360;
            while (angle > 180) angle -= 360;
        } else {
            while (angle < 0) angle += 360;
            while (angle >= 360) angle -= 360;
        }
        // For example, (190, -180, 180) wraps to -170, and (370, 0, 360) wraps to 10, before
        // clamping.
        return valueInRange(angle, minangle, maxangle);
    }

    /**
     * 归一化视域
     */
    public static float normalizeFov(float fov, float minfov, float maxfov) {
        return valueInRange(fov, minfov, maxfov);
    }


    public static float string2Float(String value) throws ParseException {
        // The US locale makes '.' the decimal point and ',' the grouping mark, so "1,234.5" gives
        // 1234.5. Parsing reads a leading number and throws ParseException if the text does not
        // start with one.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number number = format.parse(value);
        return number.floatValue();
    }


    public static int string2Int(String value) throws ParseException {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number number = format.parse(value);
        // intValue truncates, so "3.9" gives 3.
        return number.intValue();
    }

    public static long string2Long(String value) throws Exception {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        Number number = format.parse(value);
        // Same parse as string2Int, but widened to long.
        return number.longValue();
    }

    /**
     * Whether every character of a non-empty string is a digit.
     */
    public static boolean isDigit(String str) {
        // Null and "" both return false.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (char c : str.toCharArray()) {
            // Character.isDigit also accepts non-ASCII Unicode digits.
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Shifts out trailing zero bits and is true only if 1 remains. 8 becomes 1, which is true. 12
     * stops at 3, which is false. 0 and negative values give false.
     */
    public static boolean isPowerOfTwo(int n) {
        int last = n & 1;
        while (n != 0 && (last == 0)) {
            n >>= 1;
            last = n & 1;
        }
        return (n == 1);
    }

}
