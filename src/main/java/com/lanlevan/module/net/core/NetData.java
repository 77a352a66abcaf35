package com.lanlevan.module.net.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of a request, as filled by NetBase.parseResponse: the server's code and msg, and the
 * "data" elements converted to T. The code stays 0 and the list empty when the response does not
 * carry them.
 */
public class NetData<T> {

    private int code;
    private String msg;
    private ArrayList<T> data = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The server's rule, the same one NetBase applies: any nonzero code is a success.
     */
    public boolean isSuccessCode() {
        return code != 0;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }
}
