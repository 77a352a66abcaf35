/*
 * Lets the app configure the shared network setup held in NetBase: the path source, base request
 * parameters and the error message resource. The path and parameter setters first check that the
 * OkHttp client class is present and quietly do nothing if it is not, while the error resource is
 * always stored.
 */
package com.lanlevan.module.net.core;

import android.support.annotation.StringRes;

/** 类 注释：Net  Module  配置类, 配置基本信息
 */

public class NetModule {

    /**
     * 设置请求地址初始化数据
     *
     */
    public void initPathInitialization(PathInitialization initialization) {
        if (hasOkHttpClient()) {
            NetBase.initPathInitialization(initialization);
        }
    }

    /**
     * 添加 基本网络参数
     *
     */
    public void addBasicColumn(String column, Number value) {
        if (hasOkHttpClient()) {
            // The number is sent as its toString form, so 3 is stored as "3".
            NetBase.addBasicColumn(column, value.toString());
        }
    }

    /**
     * 添加 基本网络参数
     *
     */
    public void addBasicColumn(String column, String value) {
        if (hasOkHttpClient()) {
            NetBase.addBasicColumn(column, value);
        }
    }

    /**
     * 网路错误对应的资源映射
     *
     * @param idResErrorNetwork
     */
    public void setNetWorkErrorStrResId(@StringRes int idResErrorNetwork) {
        NetBase.setNetWorkErrorStrResId(idResErrorNetwork);
    }

    /**
     * 判断项目中，是否添加了网络依赖
     */
    private boolean hasOkHttpClient() {
        boolean has = false;
        try {
            // Loading the class by name only tests for its presence; when it is missing the stack
            // trace is printed and false is returned.
            Class.forName("okhttp3.OkHttpClient");
            has = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return has;
    }

}
