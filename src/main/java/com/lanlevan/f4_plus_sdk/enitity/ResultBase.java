package com.lanlevan.f4_plus_sdk.enitity;

/**
 * Root of every camera reply. It holds no "param": each subclass declares its own.
 */
public class ResultBase {

    private int rval;

    public int getRval() {
        return rval;
    }
}
