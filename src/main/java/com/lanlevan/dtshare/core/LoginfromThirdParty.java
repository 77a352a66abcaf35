/*
 * Turns the user-info map from a third-party login into the arguments of
 * NetIdentity.thirdPartyLogin, with one method per platform. Each method reads that platform's own
 * keys and passes a fixed platform name such as "weibo" or "qq". Every method also passes the
 * shared static loginLabel, which starts as an empty string and keeps whatever setLoginLabel last
 * stored. The listener is handed straight on to thirdPartyLogin, and a NoSuchAlgorithmException
 * from that call is only logged.
 */
package com.lanlevan.dtshare.core;

import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * 第三方登录
 */
public class LoginfromThirdParty {

    /**log*/
    private static final String TAG = "LoginfromThirdParty";

    /**登录界面标签*/
    private static String loginLabel="";

    public static String getLoginLabel() {
        return loginLabel;
    }

    public static void setLoginLabel(String loginLabel) {
        // The label is static and shared by every login method, so set it before starting a login;
        // nothing here resets it afterwards.
        LoginfromThirdParty.loginLabel = loginLabel;
    }

    /**
     * 微博登陆
     */
    public static void loginsina(Map<String, String> platformPersonInfo, final JsonToDataListener<MineDetailInfo> requestCallback) {
        String nickName = platformPersonInfo.get("name");      // 昵称
        String headerUrl = platformPersonInfo.get("iconurl");    // 头像url
        String sexStr = platformPersonInfo.get("gender");         // 性别
        // Gender maps to 1 only for an exact "男", otherwise to 0. A map without "gender" makes
        // equals throw NullPointerException before any request is made.
        int sex = (sexStr.equals("男")) ? 1 : 0;                   //加个性别转换

        String openId = platformPersonInfo.get("uid");     // openId
        // No union id is read for Weibo, so an empty string is sent.
        String unionId ="";                                        // unionid
        try {
            // nickName fills two argument slots; loginFacebook puts an empty string in the second
            // one instead.
            NetIdentity.thirdPartyLogin(platformPersonInfo,loginLabel,"weibo",openId,unionId,headerUrl,nickName,sex,nickName, requestCallback);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 微信登陆完成返回数据
     */
    public static void loginweixin(Map<String, String> platformPersonInfo,final JsonToDataListener<MineDetailInfo> requestCallback) {
        String nickName = platformPersonInfo.get("name");     // 昵称
        String headerUrl = platformPersonInfo.get("iconurl");    // 头像url
        String unionid = platformPersonInfo.get("unionid");    // unionid
        String sexStr = platformPersonInfo.get("gender");         // 性别
        int sex = (sexStr.equals("男")) ? 1 : 0;                 //加个性别转换

        String openid = platformPersonInfo.get("openid");     // openId
        String unionId = unionid;                               // unionid
        try {
            NetIdentity.thirdPartyLogin(platformPersonInfo,loginLabel,"weixin",openid,unionId,headerUrl,nickName,sex,nickName, requestCallback);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }

    }
    /**qq登陆完成回调数据*/
    public static void loginqq(Map<String, String> platformPersonInfo,final JsonToDataListener<MineDetailInfo> requestCallback) {
        // QQ uses different keys from Weibo and WeChat: screen_name for the nickname and
        // profile_image_url for the avatar.
        String nickName = platformPersonInfo.get("screen_name");        // 昵称
        String openId = platformPersonInfo.get("openid");      // openId
        String unionId = platformPersonInfo.get("unionid");     // unionid
        String headerUrl = platformPersonInfo.get("profile_image_url");    // 头像url
        String sexStr = platformPersonInfo.get("gender");         // 性别
        int sex = (sexStr.equals("男")) ? 1 : 0;                   //加个性别转换

        try {
            NetIdentity.thirdPartyLogin(platformPersonInfo,loginLabel,"qq",openId,unionId,headerUrl,nickName,sex,nickName, requestCallback);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
    /**Facebook登陆*/
    public static void loginFacebook(Map<String, String> platformPersonInfo, final JsonToDataListener<MineDetailInfo> requestCallback) {
        String headerUrl = platformPersonInfo.get("profilePictureUri");   // 头像url
        String nickName = platformPersonInfo.get("name");        //昵称
        String sign = "";     // 签名
        // The Facebook map is not read for gender, so sex is always 0, and the signature slot gets
        // an empty string.
        int sex = 0;         // 性别

        String openId = platformPersonInfo.get("id");     // openId
        String unionId = "";                               // unionid
        try {
            NetIdentity.thirdPartyLogin(platformPersonInfo,loginLabel,"facebook",openId,unionId,headerUrl,nickName,sex,sign, requestCallback);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    /**Twitter登陆*/
    public static void loginTwitter(Map<String, String> platformPersonInfo,final JsonToDataListener<MineDetailInfo> requestCallback) {
        // Twitter likewise sends sex 0 and an empty union id, and uses screenName as the nickname.
        String nickName = platformPersonInfo.get("screenName");        //昵称
        String headerUrl = platformPersonInfo.get("originalProfileImageURL");    // 头像url
        int sex = 0;                   // 性别
        String openId = platformPersonInfo.get("id");      // openId
        String unionId ="";                                        // unionid
        try {
            NetIdentity.thirdPartyLogin(platformPersonInfo,loginLabel,"twitter",openId,unionId,headerUrl,nickName,sex,nickName, requestCallback);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }
}
