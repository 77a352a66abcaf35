/*
 * Maps the 3A switch codes 0 and 1 to OFF and ON.
 */
package com.lanlevan.f4_plus_sdk.type;

/**
* 0~1, on/off.
*/
public enum  Enum3ASwitch {
    
    OFF(0), ON(1);
    
    public int value;

    Enum3ASwitch(int value) {
        this.value = value;
    }

     /**
      * Unknown codes, such as 2, decode as OFF.
      */
     public static Enum3ASwitch valueOf(int v) {
         for (Enum3ASwitch s : Enum3ASwitch.values()) {
             if (s.value == v) {
                 return s;
             }
         }
            return OFF;
        }
}
