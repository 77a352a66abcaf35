package com.lanlevan.module.net.support;

import com.lanlevan.module.net.core.Method;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.StringTaskListener;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

/**
 * [app 相关接口]
 */
public class NetApp extends NetBase {

    /**
     * 获取 app 版本信息 (xml), from the update folder of this package.
     */
    public static RequestCall getAppNetInfo(StringTaskListener listener) {
        return executeStringTask(Method.GET, NetConstants.getUpdateAppReleasePath(), listener);
    }
}
