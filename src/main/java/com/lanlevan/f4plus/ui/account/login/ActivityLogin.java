/*
 * Runs the login screen, where a user signs in with an account and password or through one of two
 * social-login buttons, and then returns the user's details to the caller. Typing and focus
 * changes in the two fields drive the clear icons and enable the submit button. A click records
 * which kind of login was picked in isLoginDetu and mShareMedia and starts it through DTShareAPI,
 * with this activity as the DTLoginCallback. With no network, it may send the user to Wi-Fi
 * settings and retry in onActivityResult. Success saves the user info, sets RESULT_OK with extra
 * "data", broadcasts a login state change and finishes.
 */
package com.lanlevan.f4plus.ui.account.login;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.ui.DTShareAPI;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.utils.NetUtil;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.StringUtil;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.widget.DTMenuItem;

public class ActivityLogin extends ActivityWithTitleBar implements OnClickListener, TextWatcher, DTLoginCallback, OnFocusChangeListener {

    private EditText detulogin_account;
    private EditText detulogin_password;
    private ImageView imageCancel;
    private ImageView pwd_cancel;
    /**
     * Request code that tells the return from Wi-Fi settings apart from results that are forwarded
     * to DTShareAPI.
     */
    private final int CODE_REQUEST_WIFI = 1000;
    /**
     * Media code of the chosen social login; -1 means none has been chosen, so the retry after
     * Wi-Fi settings is skipped.
     */
    private int mShareMedia = -1;

    private TextView submitBtn;
    /**
     * True after a submit click, false after a social button; both the first attempt and the Wi-Fi
     * retry use it to choose account/password or social login.
     */
    private boolean isLoginDetu = false;
    /**
     * Set by loginFailed and cleared only by the login_facebook button; when set, a RESULT_OK for
     * media 13 shows no progress.
     */
    private boolean isLoginFail = false;
    /**
     * Starts false, matching the hidden-password input type that initViews sets.
     */
    private boolean isPasswordLook;
    private ImageView is_look_pwd;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_activity_login, parent, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(getString(R.string.login_ui_TitleLogin));
        detulogin_account = (EditText) findViewById(R.id.et_account);
        detulogin_password = (EditText) findViewById(R.id.detulogin_password);

        submitBtn = (TextView) findViewById(R.id.login_submit);
        // Stays disabled until onTextChanged sees both fields non-empty.
        submitBtn.setEnabled(false);
        TextView forgetPassword = (TextView) findViewById(R.id.login_forget);
        ImageView login_weichat = (ImageView) findViewById(R.id.login_weichat);
        ImageView login_facebook = (ImageView) findViewById(R.id.login_facebook);
        imageCancel = (ImageView) findViewById(R.id.imageCancel);
        pwd_cancel = (ImageView) findViewById(R.id.pwd_cancel);
        is_look_pwd = (ImageView) findViewById(R.id.is_look_pwd);

        // The clear icons show only while their field has text and focus; see onTextChanged and
        // onFocusChange.
        imageCancel.setVisibility(View.GONE);
        pwd_cancel.setVisibility(View.GONE);
        // The language picks which of the two social-login rows is visible.
        if (AppLanguageState.getInstance().getLanguage() == EnumLanguage.CHINESE) {
            findViewById(R.id.rl_login_en).setVisibility(View.GONE);
            findViewById(R.id.rl_login_cn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_login_cn).setVisibility(View.GONE);
            findViewById(R.id.rl_login_en).setVisibility(View.VISIBLE);
        }

        detulogin_account.addTextChangedListener(this);
        detulogin_password.addTextChangedListener(this);
        detulogin_account.setOnFocusChangeListener(this);
        detulogin_password.setOnFocusChangeListener(this);

        forgetPassword.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        login_weichat.setOnClickListener(this);
        login_facebook.setOnClickListener(this);
        imageCancel.setOnClickListener(this);
        pwd_cancel.setOnClickListener(this);
        is_look_pwd.setOnClickListener(this);
        // The account field starts without focus, so its clear icon stays hidden; touching the
        // field gives it focus again.
        detulogin_account.clearFocus();
        detulogin_account.setFocusable(false);
        detulogin_account.setFocusableInTouchMode(true);

        detulogin_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
    }


    @Override
    protected boolean configIsShowBackArrow(DTMenuItem actionMenu) {
        actionMenu.setImageResource(R.mipmap.ic_back_black);
        return true;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shared by both fields, so it rereads both texts instead of using s; this keeps the icons and
     * the button right whichever field changed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String loginUserName = detulogin_account.getText().toString();
        final String loginPassWord = detulogin_password.getText().toString();
        // Example: "abc" typed into a focused account field shows imageCancel, and the same text
        // in an unfocused field hides it.
        imageCancel.setVisibility(loginUserName.length() == 0 || !detulogin_account.isFocused() ? View.GONE : View.VISIBLE);
        pwd_cancel.setVisibility(loginPassWord.length() == 0 || !detulogin_password.isFocused() ? View.GONE : View.VISIBLE);
        if (StringUtil.isEmpty(loginUserName) || StringUtil.isEmpty(loginPassWord)) {
            submitBtn.setEnabled(false);
        } else {
            submitBtn.setEnabled(true);
        }
    }


    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Every click listener set in initViews comes here; the three login buttons share the network
     * check in the final branch.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.login_forget) {
            Intent intent = new Intent(ActivityLogin.this, ActivityForgetPassword.class);
            startActivity(intent);
        } else if (v.getId() == R.id.imageCancel) {
            detulogin_account.setText("");
        } else if (v.getId() == R.id.pwd_cancel) {
            detulogin_password.setText("");
        } else if (v.getId() == R.id.is_look_pwd) {
            if (!isPasswordLook) {
                detulogin_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD  |InputType.TYPE_CLASS_TEXT);//明文
                detulogin_password.setSelection(detulogin_password.getText().length());//设置光标到最后
            } else {
                detulogin_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);//隐藏密码
                detulogin_password.setSelection(detulogin_password.getText().length());//设置光标到最后
            }
            isPasswordLook = !isPasswordLook;
            // The icon shows the state just switched to: an open eye while the password is
            // readable.
            is_look_pwd.setImageResource(isPasswordLook ? R.mipmap.login_ui_img_eye_open : R.mipmap.login_ui_img_eye_close);

        } else {
            // Only login_submit, login_weichat and login_facebook reach this branch, so the flags
            // set here always describe the latest login attempt.
            if (v.getId() == R.id.login_submit) {
                isLoginDetu = true;
            } else if (v.getId() == R.id.login_weichat) {
                isLoginDetu = false;
                mShareMedia = 8;
            } else if (v.getId() == R.id.login_facebook) {
                isLoginFail = false;
                isLoginDetu = false;
                mShareMedia = 13;
            }
            // With a network, the login runs at once; the result comes back through loginSuccess,
            // loginFailed, loginCancel or unInstallApp, and each of these hides the progress.
            if (NetUtil.isNetworkValid()) {
                if (isLoginDetu) {
                    final String username = detulogin_account.getText().toString();
                    final String password = detulogin_password.getText().toString();
                    DTShareAPI.get(this).loginDeTu(username, password, this);
                    showProgress("");
                } else {
                    showProgress("");
                    DTShareAPI.get(this).login(mShareMedia, this);
                }
            } else {
                // Without a network, if the current Wi-Fi SSID belongs to a camera, the user is
                // offered Wi-Fi settings; the login is retried on return in onActivityResult.
                if (CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this))) {
                    final DTTipDialog dtTipDialog = new DTTipDialog(getContext());
                    dtTipDialog.updateMessage(R.string.login_ui_NoneNetSwitchTip)
                            .setNegativeText(R.string.login_ui_dialogCancel)
                            .setOnNegativeClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dtTipDialog.dismiss();
                                }
                            })
                            .setPositiveText(R.string.login_ui_dialogSetting)
                            .setPositiveTextColor(Color.parseColor("#007AFF"))
                            .setOnPositiveClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dtTipDialog.dismiss();
                                    // On return, requestCode matches CODE_REQUEST_WIFI, so
                                    // onActivityResult retries instead of passing the result to
                                    // DTShareAPI.
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), CODE_REQUEST_WIFI);
                                }
                            }).show();

                } else {
                    toast(R.string.login_ui_NetworkIsError);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("login_debug", "返回结果 :" + requestCode + "," + resultCode+",mShareMedia :"+mShareMedia);
        // After Wi-Fi settings, the login is retried only if the network now works; if not,
        // nothing happens and no message is shown.
        if (requestCode == CODE_REQUEST_WIFI) {
            if (NetUtil.isNetworkValid()) {
                if (isLoginDetu) {
                    final String username = detulogin_account.getText().toString();
                    final String password = detulogin_password.getText().toString();
                    DTShareAPI.get(this).loginDeTu(username, password, this);
                    showProgress("");
                } else if(mShareMedia!=-1){
                    DTShareAPI.get(this).login(mShareMedia, this);
                }
            }

        } else {
            // Any other request code belongs to the social-login flow, so the result is passed on
            // to DTShareAPI first.
            DTShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
            // 0 and -1 are Android's RESULT_CANCELED and RESULT_OK.
            if (resultCode == 0) {
                toast(R.string.login_ui_LoginCancel);
            } else if (resultCode == -1) {
                // For media 13, if loginFailed has already set isLoginFail for this attempt, the
                // progress is not shown again, since nothing would hide it.
                if (mShareMedia == 13) {
                    if (!isLoginFail) {
                        showProgress("");
                    }
                } else {
                    showProgress("");
                }
            }
        }
    }


    @Override
    public void loginOnLoadingUserInfo() {

    }

    /**
     * A null info only hides the progress, and the screen stays open.
     */
    @Override
    public void loginSuccess(MineDetailInfo info) {
        hideProgress();
        if (info != null) {
            toast(R.string.login_ui_LoginSuccess);
            // Order: save the user, set the result for the caller, broadcast
            // "com.lanlevan.login.stateChange" to listeners, then close.
            NetIdentity.saveUserInfo(info);
            Intent mIntent = new Intent();
            mIntent.putExtra("data", info);
            this.setResult(RESULT_OK, mIntent);
            sendBroadcast(new Intent("com.lanlevan.login.stateChange"));
            finish();
        }
    }

    @Override
    public void loginCancel() {
        hideProgress();
    }

    /**
     * An empty message does nothing, so any progress stays shown and isLoginFail is not set.
     */
    @Override
    public void loginFailed(DTLoginCallback.Error error, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            hideProgress();
            isLoginFail = true;
            LogUtil.i("login_debug", "登录失败 :" + error + "," + msg);
            // Known message fragments are checked in order, and the first match picks a localized
            // toast; any other message is shown as it is.
            if (msg.contains("用户不存在")) {
                toast(R.string.login_ui_AccountNotExist);
            } else if (msg.contains("密码不正确")) {
                toast(R.string.login_ui_PasswordIsError);
            } else if (msg.contains("Network is error")) {
                toast(R.string.login_ui_NetworkIsError);
            } else if (msg.contains("Authorize failed") || msg.contains("授权失败")) {
                toast(R.string.login_ui_AuthorizeFailed);
            } else {
                toast(msg);
            }
        }

    }

    /**
     * Called when the app needed for the chosen social login is not installed.
     */
    @Override
    public void unInstallApp(int shareMedia) {
        hideProgress();
        toast(R.string.login_ui_NotInstalled);
    }

    /**
     * Uses the same visibility rule as onTextChanged, so the clear icons follow focus moves even
     * when no text changes.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final String loginUserName = detulogin_account.getText().toString();
        final String loginPassWord = detulogin_password.getText().toString();
        imageCancel.setVisibility(loginUserName.length() == 0 || !detulogin_account.isFocused() ? View.GONE : View.VISIBLE);
        pwd_cancel.setVisibility(loginPassWord.length() == 0 || !detulogin_password.isFocused() ? View.GONE : View.VISIBLE);
    }

    private void loginInfoSave(MineDetailInfo bean) {
    }
}
