/*
 * Language choices, each carrying the int that AppLanguageState stores in preferences.
 */
package com.lanlevan.f4plus.application;

public enum EnumLanguage {

    AUTO(-1),
    CHINESE(0), //中文简体
    TAIWAN(1), //中文繁体
    ENGLISH(2),//English
    FRANCE(3); //Francais


    public int value;

    EnumLanguage(int value) {
        this.value = value;
    }

    /**
     * Searches the constants in order for the stored int; an unknown int yields ENGLISH, not AUTO.
     */
    public static EnumLanguage valueOf(int value){
        for(EnumLanguage type : EnumLanguage.values()){
            if(type.value == value)
                return type;
        }
        return EnumLanguage.ENGLISH;
    }
}
