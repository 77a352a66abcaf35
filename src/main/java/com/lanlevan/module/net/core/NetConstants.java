package com.lanlevan.module.net.core;

import android.text.TextUtils;

import com.lanlevan.module.app.DTBaseApplication;

/** 类 注释：网路接口静态数据 管理类
 */

public class NetConstants {

    private static final String TAG = "NetConstants";

    /**
     * The cloud's address (system property f4plus.cloud.base, e.g. http://127.0.0.1:18080). When
     * set, it takes the place of the scheme and host of every cloud address the code names; unset,
     * each address stays as given.
     */
    public static final String CLOUD_BASE = System.getProperty("f4plus.cloud.base");

    public static String cloud(String url) {
        return CLOUD_BASE == null ? url : url.replaceFirst("^[a-z]+://[^/]+", CLOUD_BASE);
    }
    // H第二版 测试 root
    public static final String PATH_DEBUG_H_TEST_P_MOBILE2 = cloud("https://www.test.vendor.example/api/mobile2/");

    /**
     * Not final, but PATH_RELEASE_API_MOBILE is computed from it once at class load, so changing
     * it later does not affect that path.
     */
    public static String PATH_RELEASE_BASE = cloud("https://www.vendor.example");

    //H 版.
    public static final String PATH_RELEASE_API_MOBILE = PATH_RELEASE_BASE + "/api/mobile2/";

    public static final String PATH_APP_UPDATE_ROOT = cloud("https://oss-static.vendor.example/static/app/android/");

    // 请求 所使用列
    /** app 版本 */
    public static final String COLUMN_APPVERSION = "appversion";
    /** system */
    public static final String COLUMN_MOBILESYSTEM = "mobilesystem";
    /** Device */
    public static final String COLUMN_MOBILEDEVICE = "mobiledevice";
    /** 客户端用户识别码 */
    public static final String COLUMN_IDENTIFIER = "identifier";
    /** 当前列表请求的最新一条的id */
    public static final String COLUMN_LASTID = "lastid";
    /** 当前用户的标识（id）（登陆成功获取到的code） */
    public static final String COLUMN_USERCODE = "usercode";
    /** 分页 */
    public static final String COLUMN_PAGESIZE = "pagesize";


    /**
     * 获取更新app release_path
     */
    public static String getUpdateAppReleasePath() {
        String releasePath = null;
        String packageName = DTBaseApplication.getPackageInfo().packageName;
        // Build-type suffixes are stripped so debug and release packages map to the same update
        // folder.
        packageName = packageName.replace(".debug", "")
                .replace(".release", "");

        String type = "";

        switch (packageName) {
            case "com.lanlevan.main":
                type = "detu-zzn";
                break;
            case "com.lanlevan.quanjingpai":
                type = "detu-camera";
                break;
            case "com.jdavr.vrlover":
                type = "vrlover-c";
                break;

            case "com.lanlevan.vr":
                type = "detu-traum";
                break;
            // Unknown packages leave type empty, making this method return null.
            default:

                break;
        }

        if (!TextUtils.isEmpty(type)) {
            releasePath = PATH_APP_UPDATE_ROOT + type;
            // Debug builds read version.xml and release builds android.xml from the same folder.
            if (DTBaseApplication.DBUG)
                releasePath += "/version.xml";
            else
                releasePath += "/android.xml";
        }
        return releasePath;
    }

}
