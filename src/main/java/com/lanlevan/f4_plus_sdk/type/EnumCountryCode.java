/*
 * Pairs country code strings with constants.
 */
package com.lanlevan.f4_plus_sdk.type;

public enum  EnumCountryCode {
    US("US"), JP("JP"), FR("FR"), TW("TW"), IE("IE"), CN("CN"), NONE("NONE");
    private String code;
    private EnumCountryCode(String code){
        this.code = code;
    }

    /**
     * Instance method returning the code string, such as "JP"; it takes no argument, unlike
     * Enum.valueOf.
     */
    public String valueOf(){
        return this.code;
    }

    /**
     * Returns the ordinal, not the code: "FR" gives 2, while "fr" or null gives 6, NONE.
     */
    public static int indexOf(String e) {
        for (EnumCountryCode countryCode : EnumCountryCode.values()) {
            if (countryCode.code.equals(e)) {
                return countryCode.ordinal();
            }
        }
        return EnumCountryCode.NONE.ordinal();
    }
}
