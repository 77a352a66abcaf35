/*
 * Logs a user in through the Umeng social SDK for a platform chosen by an integer index into
 * SHARE_MEDIA. Callers set the platform with setShareMedia, then call login. login checks that the
 * app is installed and that Umeng supports it, then starts doOauthVerify. MUMOauthListener
 * receives the auth map: for Twitter it uses that map as the user info, while other platforms
 * first fetch profile data with getPlatformInfo. MUMAuthListener merges both maps and, when user
 * info was requested, sends them to the server through LoginfromThirdParty; otherwise it reports
 * success at once.
 */
package com.lanlevan.dtshare.core.umeng;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.lanlevan.dtshare.core.AbsLogInBase;
import com.lanlevan.dtshare.core.AppInstall;
import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.core.LoginfromThirdParty;
import com.lanlevan.dtshare.core.ShareMedia;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UmengLogin extends AbsLogInBase {

    /**
     * Static, so every instance shares it, and each constructor call replaces it with
     * UMShareAPI.get for the newest activity.
     */
    private static UMShareAPI umShareAPI;
    private static final String TAG = "UmengLogin";
    /**
     * Defaults to 0 until setShareMedia is called. It is used both for the install check and as an
     * ordinal of SHARE_MEDIA.
     */
    private int share_media;

    public UmengLogin(DTLoginCallback loginCallback, @NonNull Activity activity) {
        super(loginCallback, activity);
        umShareAPI = UMShareAPI.get(activity);
    }

    public UmengLogin setShareMedia(int share_media) {
        this.share_media = share_media;
        return this;
    }

    @Override
    public UmengLogin login(boolean isRequestInfo) {
        if (AppInstall.isInstall(getActivity(), share_media)) {
            if (ShareMedia.umengShareSupport(share_media)) {
                // The int picks an enum constant by ordinal, e.g. 2 selects the third value of
                // SHARE_MEDIA.values(), so the numbering must match that enum's order.
                SHARE_MEDIA share_media_temp = SHARE_MEDIA.values()[share_media];
                umShareAPI.doOauthVerify(getActivity(), share_media_temp, new MUMOauthListener(isRequestInfo));
            } else {
                LogUtil.e(TAG, "此平台不支持登录 !!! ");
                loginFailed(DTLoginCallback.Error.ERROR_OTHERS, "Not Support");
            }
        } else {
            // The platform app is missing, so the login is reported through unInstallApp with the
            // same index.
            unInstallApp(share_media);
        }
        return this;
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        LogUtil.i(TAG, "onActivityResult()--->arg0:" + arg0 + "\t arg1:" + arg2);
        // Umeng gets the result first, so its auth listeners can fire before the null check below.
        umShareAPI.onActivityResult(arg0, arg1, arg2);
        LogUtil.i(TAG, "onActivityResult()--->login()");

        // A null result intent is reported as a failed authorization, regardless of what Umeng did
        // with it.
        if (null != arg2) {
            LogUtil.i(TAG, "onActivityResult--->" + arg2.toString());
        } else {
            LogUtil.e(TAG, "授权异常...");
            loginFailed(DTLoginCallback.Error.ERROR_OTHERS, "授权失败");
        }

    }

    private class MUMOauthListener implements UMAuthListener {

        private boolean requestInfo = false;

        private MUMOauthListener(boolean requestInfo) {
            this.requestInfo = requestInfo;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
            LogUtil.i(TAG, "umOauthListener--->onComplete()");
            if (data != null) {
                for (String key : data.keySet()) {
                    LogUtil.i(TAG, "Login--->Key:" + key);
                }
            } else {
                LogUtil.i(TAG, "umOauthListener--->onComplete()--->data is null");
            }
            // For Twitter the auth data itself serves as the profile, so MUMAuthListener is
            // invoked directly with action 0 instead of making a getPlatformInfo call.
            if (share_media == SHARE_MEDIA.TWITTER) {
                new MUMAuthListener(requestInfo, data).onComplete(share_media, 0, data);
            } else {
                umShareAPI.getPlatformInfo(getActivity(), share_media, new MUMAuthListener(requestInfo, data));
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Log.e(TAG,"授权错误:"+throwable.toString());
            // Errors and cancels are routed through MUMAuthListener with an empty map, so they
            // reach loginFailed or loginCancel like a failed profile request.
            new MUMAuthListener(requestInfo, new HashMap<String, String>()).onError(share_media, i, throwable);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Log.w(TAG,"授权取消");
            new MUMAuthListener(requestInfo, new HashMap<String, String>()).onCancel(share_media, 0);
        }
    }


    private class MUMAuthListener implements UMAuthListener {
        private boolean requestInfo;
        private Map<String, String> mAuthMapInfo;

        private MUMAuthListener(boolean requestInfo, Map<String, String> authMap) {
            this.requestInfo = requestInfo;
            mAuthMapInfo = authMap;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
            LogUtil.i(TAG, "授权成功。。。");
            // The requestInfo flag chosen at login decides between a full server sign-in and an
            // immediate loginSuccess(null).
            if (requestInfo) {
                loginOnLoadingUserInfo();
                // Auth values overwrite profile values under the same key; for Twitter both maps
                // are the same object.
                data.putAll(mAuthMapInfo);
                try {
                    if (data.containsKey("profilePictureUri")) {
                        // The picture URL is URL-decoded as UTF-8, e.g. "%2F" becomes "/".
                        data.put("profilePictureUri", java.net.URLDecoder.decode(data.get("profilePictureUri"), "UTF-8"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                for (String key : data.keySet()) {
                    LogUtil.i(TAG, "userInfo--->Key:" + key);
                }
                // The label is set before any platform request, so the server call below carries
                // it.
                LoginfromThirdParty.setLoginLabel(getLoginLabel());
                // Only SINA, WEIXIN, QQ and TWITTER send a request; any other platform sends
                // nothing and makes no callback here.
                if (share_media == SHARE_MEDIA.SINA) {
                    LoginfromThirdParty.loginsina(data, mloginJsonToDataListener);
                }
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    LoginfromThirdParty.loginweixin(data, mloginJsonToDataListener);
                }
                if (share_media == SHARE_MEDIA.QQ) {
                    LoginfromThirdParty.loginqq(data, mloginJsonToDataListener);
                }
                if(share_media == SHARE_MEDIA.TWITTER){
                    LoginfromThirdParty.loginTwitter(data,mloginJsonToDataListener);
                }
            } else {
                loginSuccess(null);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            LogUtil.i(TAG, "授权失败。。。");
            loginFailed(DTLoginCallback.Error.ERROR_OTHERS, throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            LogUtil.i(TAG, "授权取消。。。");
            loginCancel();
        }
    }


    /**
     * Exactly one MineDetailInfo in the reply counts as success; any other result only logs and
     * makes no callback. Failures map to ERROR_OTHERS.
     */
    private JsonToDataListener<MineDetailInfo> mloginJsonToDataListener = new JsonToDataListener<MineDetailInfo>() {
        @Override
        public void onSuccess(int i, String s, NetData<MineDetailInfo> netData) {
            Log.w(TAG,"服务端返回登录信息成功。。。。");
            List<MineDetailInfo> dataList = netData.getData();
            if (dataList != null && dataList.size() == 1) {
                MineDetailInfo mineDetailInfo = dataList.get(0);
                loginSuccess(mineDetailInfo);
            } else {
                Log.e(TAG, "LoginCallBack is  null...");
            }
        }

        @Override
        public void onFailure(int i, Throwable throwable) {
            loginFailed(DTLoginCallback.Error.ERROR_OTHERS, throwable.getMessage());
        }
    };


}
