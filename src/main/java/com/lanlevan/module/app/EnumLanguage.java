/*
 * Maps saved integer language codes to constants; valueOf(int) returns ENGLISH for any unmatched
 * code.
 */
package com.lanlevan.module.app;

public enum EnumLanguage {
    AUTO(-1), CHINESE(0), TAIWAN(1), ENGLISH(2), FRANCE(3);
    public int value;

    EnumLanguage(int value) { this.value = value; }

    public static EnumLanguage valueOf(int value) {
        for (EnumLanguage lang : EnumLanguage.values()) {
            if (lang.value == value) return lang;
        }
        return ENGLISH;
    }
}
