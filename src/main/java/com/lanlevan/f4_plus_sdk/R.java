package com.lanlevan.f4_plus_sdk;

public final class R {

    public static final class string {
        public static final int app_name= 0x7f080059;
    }
}
