package com.lanlevan.module.libs;

import java.util.regex.Pattern;

/**
 * Text checks of the account and feedback forms; compareVersion comes from the SDK's StringUtil.
 */
public class StringUtil extends com.lanlevan.f4_plus_sdk.utils.StringUtil {

    private static final Pattern HANDSET = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * A mainland China mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isHandset(String text) {
        return text != null && HANDSET.matcher(text).matches();
    }

    public static boolean checkEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }
}
