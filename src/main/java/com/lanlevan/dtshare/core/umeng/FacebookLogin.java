/*
 * Logs a user in with Facebook through the Umeng-bundled Facebook SDK, then signs them in on the
 * app's own server. login runs facebookGraphRequest, which registers a callback with the
 * LoginManager singleton and asks for the public_profile and email read permissions. The activity
 * result must reach onActivityResult so the CallbackManager can dispatch it to that callback. On
 * success, a Graph "/me" request collects id, name, email and picture URL into a map for
 * LoginfromThirdParty.loginFacebook. The server reply is then turned into loginSuccess or
 * loginFailed.
 */
package com.lanlevan.dtshare.core.umeng;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lanlevan.dtshare.core.AbsLogInBase;
import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.core.LoginfromThirdParty;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.umeng.facebook.CallbackManager;
import com.umeng.facebook.FacebookCallback;
import com.umeng.facebook.FacebookException;
import com.umeng.facebook.FacebookSdk;
import com.umeng.facebook.GraphRequest;
import com.umeng.facebook.GraphResponse;
import com.umeng.facebook.login.LoginManager;
import com.umeng.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLogin extends AbsLogInBase {

    private CallbackManager callbackManager;

    public FacebookLogin(DTLoginCallback loginCallback, @NonNull Activity activity) {
        super(loginCallback, activity);
        // The SDK is initialized here, before any LoginManager call made by login.
        FacebookSdk.sdkInitialize(activity);
    }

    @Override
    public AbsLogInBase login(boolean isRequestInfo) {
        facebookGraphRequest();
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(this, "onActivityResult()--->arg0:" + requestCode + "\t arg1:" + data);
        // callbackManager stays null until login has run once; results arriving before that are
        // ignored.
        if (null != callbackManager) {
            LogUtil.e(this, "Facebook onActivityResult()回调");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 使用自己的请求获取权限和信息
     */
    private void facebookGraphRequest() {

        // A new CallbackManager is created on each login, so only results for the latest attempt
        // are routed to the callback registered below.
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        LogUtil.i(this, "facebookGraphRequest() --> onSuccess");
                        GraphRequest request = GraphRequest.newGraphPathRequest(
                                loginResult.getAccessToken(),
                                "/me?fields=id,name,email,age_range,first_name,last_name,link,gender,locale,picture,timezone,updated_time,verified",
                                new GraphRequest.Callback() {
                                    @Override
                                    public void onCompleted(GraphResponse response) {
                                        LogUtil.i(this, "facebookGraphRequest() --> onCompleted :\n");
                                        // A missing response or one without a JSON body ends the
                                        // login with ERROR_OTHERS, without contacting the server.
                                        if (response != null && response.getJSONObject() != null) {
                                            LogUtil.i(this, "facebookGraphRequest() --> onCompleted :\n" + response.toString());
                                            Map<String, String> authinfo = new HashMap<>();
                                            // getString throws on an absent key, so filling stops
                                            // at the first missing field but the partial map is
                                            // still sent. For example, without "email" only id and
                                            // name go to the server, and the picture is skipped.
                                            try {
                                                JSONObject jsonObject = response.getJSONObject();
                                                authinfo.put("id", jsonObject.getString("id"));
                                                authinfo.put("name", jsonObject.getString("name"));
                                                authinfo.put("email", jsonObject.getString("email"));
                                                JSONObject pictureJO = jsonObject.getJSONObject("picture");
                                                if (pictureJO != null) {
                                                    JSONObject pictureDataJO = pictureJO.getJSONObject("data");
                                                    if (pictureDataJO != null) {
                                                        // The picture URL is read from picture.data.url and
                                                        // stored under profilePictureUri.
                                                        authinfo.put("profilePictureUri", pictureDataJO.getString("url"));
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                LogUtil.e(this, e);
                                            }
                                            // The server call reports back through
                                            // mloginJsonToDataListener, which produces the final
                                            // login callback.
                                            LoginfromThirdParty.loginFacebook(authinfo, mloginJsonToDataListener);
                                        } else {
                                            LogUtil.i(this, "facebookGraphRequest() --> response is null :\n");
                                            loginFailed(DTLoginCallback.Error.ERROR_OTHERS, "response is null ");
                                        }
                                    }
                                }
                        );
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i(this, "facebookGraphRequest() --> onCancel");
                        loginCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        LogUtil.i(this, "facebookGraphRequest() --> onError");
                        LogUtil.e(this, e);
                        loginFailed(DTLoginCallback.Error.ERROR_OTHERS, e.getMessage());
                    }
                });

        // Opens the Facebook login UI; the outcome returns through onActivityResult into the
        // callback registered above.
        loginManager.logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
    }


    /**
     * Exactly one MineDetailInfo in the reply counts as success. Any other count only logs, and no
     * login callback is made.
     */
    private JsonToDataListener<MineDetailInfo> mloginJsonToDataListener = new JsonToDataListener<MineDetailInfo>() {
        @Override
        public void onSuccess(int i, String s, NetData<MineDetailInfo> netData) {
            LogUtil.i(this, "服务端返回登录信息成功。。。。");
            List<MineDetailInfo> dataList = netData.getData();
            if (dataList != null && dataList.size() == 1) {
                MineDetailInfo mineDetailInfo = dataList.get(0);
                FacebookLogin.this.loginSuccess(mineDetailInfo);
            } else {
                LogUtil.e(this, "LoginCallBack is  null...");
            }
        }

        @Override
        public void onFailure(int i, Throwable throwable) {
            // Server or network failures end the login with ERROR_OTHERS and the throwable's
            // message.
            FacebookLogin.this.loginFailed(DTLoginCallback.Error.ERROR_OTHERS, throwable.getMessage());
        }
    };
}
