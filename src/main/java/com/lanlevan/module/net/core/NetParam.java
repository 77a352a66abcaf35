/*
 * Describes one request: an optional explicit base URL, an action path appended to it, string
 * parameters and file parameters. Callers chain baseUrl, action and the column overloads, then
 * NetBase adds the shared base parameters and the user code through setBaseParams and sets the
 * path source before calling getUrl. getUrl picks the base address and joins the action onto it,
 * and toString renders the URL and parameters for logging.
 */
package com.lanlevan.module.net.core;

import android.text.TextUtils;

import com.lanlevan.module.Config;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.user.NetIdentity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** 类 注释：网络参数_基类
 */

public class NetParam {

    private static final String TAG = "NetParam";

    private String baseUrl;
    private String action;
    private Map<String, File> fileParams;
    private Map<String, String> stringParams;
    private PathInitialization pathInitialization;
    public NetParam() {
        // Insertion-ordered maps keep parameters in the order they were added when they are sent
        // or logged.
        fileParams = new LinkedHashMap();
        stringParams = new LinkedHashMap();
    }

    /**
     * 请求的路径
     *
     * @param baseUrl
     */
    public final NetParam baseUrl(String baseUrl) {
        NetParam q = this;
        q.baseUrl = baseUrl;
        return q;
    }

    public PathInitialization getPathInitialization() {
        return pathInitialization;
    }

    public void setPathInitialization(PathInitialization pathInitialization) {
        this.pathInitialization = pathInitialization;
    }

    public final String getBaseUrl() {
        return baseUrl;
    }

    /**
     * action
     *
     * @param action
     */
    public final NetParam action(String action) {
        NetParam q = this;
        q.action = action;
        return q;
    }

    public final String getAction() {
        return action == null ? "" : action;
    }

    /**
     * 设置字符串参数集合
     *
     * @param paramsKey
     * @param paramsValue
     */
    public final NetParam column(String paramsKey, String paramsValue) {
        NetParam q = this;
        q.stringParams.put(paramsKey, paramsValue);
        return q;
    }

    /**
     * 设置  数字  参数集合
     *
     * @param column_key
     * @param column_value 数字
     */
    public final NetParam column(String column_key, Number column_value) {
        NetParam q = this;
        // String.valueOf stores a null number as the text "null" rather than failing.
        q.stringParams.put(column_key, String.valueOf(column_value));
        return q;
    }

    /**
     * 文件参数添加
     *
     * @param paramsKey
     * @param paramsValue
     */
    public final NetParam column(String paramsKey, File paramsValue) {
        NetParam q = this;
        q.fileParams.put(paramsKey, paramsValue);
        return q;
    }

    public final Map<String, File> getFileParams() {
        return fileParams;
    }

    public final Map<String, String> getStringParams() {
        return stringParams;
    }

    /**
     * 添加基本参数
     *
     * @param params
     */
    public final void setBaseParams(Map<String, String> params) {
        // Entries are put after any caller-set columns, so a shared key overrides the caller's
        // value; a non-empty user code from NetIdentity is added as usercode in the same way.
        if (params.size() > 0) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                column(key, params.get(key));
            }
        }

        String usercode = NetIdentity.getUserCode();
        if (!TextUtils.isEmpty(usercode)) {
            column(NetConstants.COLUMN_USERCODE, usercode);
        }
    }

    public String getUrl() {
        String url = "";
        // An explicit baseUrl always wins; otherwise the path source gives the base, or the
        // NetConstants debug or release path when none is set, with Config.DEBUG choosing between
        // debug and release.
        if (TextUtils.isEmpty(baseUrl)) {// 是否有特殊的 url， 若有就是自定义url
            if (null == pathInitialization) {
                // 获取 默认 url
                if (Config.DEBUG) {
                    url = NetConstants.PATH_DEBUG_H_TEST_P_MOBILE2;
                } else {
                    url = NetConstants.PATH_RELEASE_API_MOBILE;
                }
            } else {
                // 获取 自定义 url
                if (Config.DEBUG) {
                    url = pathInitialization.getDebugPath();
                } else {
                    url = pathInitialization.getReleasePath();
                }
            }
        } else {
            url = baseUrl;
        }

        // The action is joined with a separator only when the base lacks one, e.g. base
        // ".../api/mobile2/" with action "login" becomes ".../api/mobile2/login", and base
        // ".../api" becomes ".../api/login".
        if (!TextUtils.isEmpty(getAction())) {// 二者之间对应分隔符
            if (!url.endsWith(File.separator))
                url += File.separator;
            url += getAction();
        }
        LogUtil.i(TAG, "requestUrl :" + url);
        return url;
    }

    /**
     * 打印 请求参数
     *
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // getUrl is called again here, so logging a request also logs the resolved URL.
        String url = getUrl();
        sb.append(url);
        sb.append("&");
        Set<String> paramKeys = stringParams.keySet();
        for (String key : paramKeys) {
            String value = stringParams.get(key);
            sb.append(key).append("=").append(value).append("&");
        }
        // Drops the trailing "&"; with no string parameters it removes the "&" appended right
        // after the URL.
        sb.delete(sb.lastIndexOf("&"), sb.length());
        if (!fileParams.isEmpty()) {
            sb.append("\n File : \n ");
            Set<String> keys = fileParams.keySet();
            for (String key : keys) {
                File value = fileParams.get(key);
                sb.append(key).append("=").append(value.getAbsolutePath()).append("&");
            }
            sb.delete(sb.lastIndexOf("&"), sb.length());
        }

        return sb.toString();
    }

}
