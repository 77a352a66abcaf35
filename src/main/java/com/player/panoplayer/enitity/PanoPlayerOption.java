/*
 * Describes one player option: its category, key and value, where the value is always stored as
 * text along with a tag for its original type. Callers read the category as an ordinal and use
 * isLongValue to decide how to read the value back.
 */
package com.player.panoplayer.enitity;

import android.text.TextUtils;

public class PanoPlayerOption {
    public PanoPlayerOptionType optionType;
    public Class optionValueType;
    public String key;
    public String value;

    /**
     * Keeps the value as given and tags it as a String.
     */
    public PanoPlayerOption(PanoPlayerOptionType optionType, String key, String value) {
        this.optionType = optionType;
        this.key = key;
        this.value = value;
        this.optionValueType = String.class;
    }

    /**
     * Stores the long as decimal text and tags it as Long. For example, passing 0 stores "0", and
     * isLongValue then returns true.
     */
    public PanoPlayerOption(PanoPlayerOptionType optionType, String key, long value) {
        this.optionType = optionType;
        this.key = key;
        this.value = String.valueOf(value);
        this.optionValueType = Long.class;
    }

    /**
     * Returns the category's ordinal, so OPT_CATEGORY_PLAYER gives 2.
     */
    public int getOptionType() {
        return optionType.ordinal();
    }

    public boolean isLongValue() {
        return this.optionValueType == Long.class;
    }

    /**
     * An option is valid only when the category and type tag are set and both key and value are
     * non-empty. TextUtils.isEmpty also returns true for null, so an option built with a null or
     * "" value is rejected.
     */
    public boolean isValidate() {
        if (null == this.optionType) {
            return false;
        }

        if (null == this.key ||
                TextUtils.isEmpty(this.key)) {
            return false;
        }

        if (null == this.optionValueType) {
            return false;
        }

        if (null == this.value ||
                TextUtils.isEmpty(this.value)) {
            return false;
        }

        return true;

    }
}
