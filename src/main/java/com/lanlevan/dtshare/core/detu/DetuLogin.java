/*
 * Logs in with a stored name and password. setLoginInfo must run before login, because login sends
 * whatever the two fields hold at that moment. The server's reply reaches loginSuccess only when
 * it carries exactly one user record. Any other count, or a request failure, goes to loginFailed
 * with ERROR_OTHERS and the server or error message. The requestInfo flag is not read here.
 */
package com.lanlevan.dtshare.core.detu;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.lanlevan.dtshare.core.AbsLogInBase;
import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;

import java.util.List;

/**
 * Login with the app's own account (name and password) at the cloud.
 */
public class DetuLogin extends AbsLogInBase {

    private String loginName;
    private String loginPassword;

    public DetuLogin(DTLoginCallback loginCallback, @NonNull Activity activity) {
        super(loginCallback, activity);
    }

    public DetuLogin setLoginInfo(String loginName, String loginPassword) {
        this.loginName = loginName;
        this.loginPassword = loginPassword;
        return this;
    }

    @Override
    public DetuLogin login(boolean requestInfo) {
        NetIdentity.login(loginName, loginPassword, getLoginLabel(), new JsonToDataListener<MineDetailInfo>() {
            @Override
            public void onSuccess(int code, String response, NetData<MineDetailInfo> data) {
                List<MineDetailInfo> dataList = data.getData();
                // Zero records and several records both count as failure, so an empty list reports
                // the server's message instead of a user.
                if (dataList.size() == 1) {
                    loginSuccess(dataList.get(0));
                } else {
                    loginFailed(DTLoginCallback.Error.ERROR_OTHERS, data.getMsg());
                }
            }

            @Override
            public void onFailure(int code, Throwable error) {
                super.onFailure(code, error);
                loginFailed(DTLoginCallback.Error.ERROR_OTHERS, error.getMessage());
            }
        });
        return this;
    }

    /**
     * This login starts no other activity, so there is no result for it to handle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
