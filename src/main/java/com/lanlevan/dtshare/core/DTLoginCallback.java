package com.lanlevan.dtshare.core;

import com.lanlevan.module.net.user.MineDetailInfo;

/**
 * Outcome of a login through DTShareAPI.
 */
public interface DTLoginCallback {

    enum Error {
        ERROR_NETWORK_OFFLINE, ERROR_OTHERS
    }

    /**
     * The platform granted access; the user's details are being fetched.
     */
    void loginOnLoadingUserInfo();

    void loginSuccess(MineDetailInfo info);

    void loginCancel();

    void loginFailed(Error error, String msg);

    /**
     * The app of the platform (a share media index) is not installed.
     */
    void unInstallApp(int shareMedia);
}
