/*
 * Runs the forgot-password screen: the user enters a phone number, requests an SMS code, types
 * that code and a new password, and submits a reset. Text and focus callbacks show the clear
 * button beside a field only while that field is focused and non-empty. Those callbacks also
 * enable the confirm button once all three fields hold text. After a successful SMS request the
 * send button is disabled and a CountTimer starts, and its callback relabels the button and
 * re-enables it at zero. Server failures are matched by message text to localized toasts, and a
 * successful reset closes the screen.
 */
package com.lanlevan.f4plus.ui.account.login;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.StringUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;

/**
 * The activity is itself the click, text and focus listener for every field, so each handler
 * either dispatches on the view id or recomputes the state of all three fields together.
 */
public class ActivityForgetPassword extends ActivityWithTitleBar implements View.OnClickListener, TextWatcher ,View.OnFocusChangeListener{

    private EditText phone_num, v_code, new_pwd;
    private TextView send_Vcode,next;
    /**
     * Whether the new password is shown as plain text; it starts false, which matches the password
     * input type set in initViews.
     */
    private boolean isPasswordLook;
    private ImageView password_islook;
    /**
     * Created once in initViews and reused for every SMS request.
     */
    private CountTimer countTimer;
    private ImageButton phone_num_cancel,v_code_cancel,new_pwd_cancel;
    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup ViewGroup, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_activity_forget_pwd, ViewGroup, attachToRoot);
    }

    /**
     * All views are looked up here, so this must run before any listener fires; the clear buttons
     * start hidden until text and focus reveal them.
     */
    @Override
    public void initViews() {
        setTitle(getString(R.string.login_ui_ForgetPassword));
        phone_num = (EditText) findViewById(R.id.phone_num);
        v_code = (EditText) findViewById(R.id.v_code);
        next=(TextView) findViewById(R.id.next);
        send_Vcode = (TextView) findViewById(R.id.send_code);
        new_pwd = (EditText) findViewById(R.id.new_pwd);
        password_islook=(ImageView) findViewById(R.id.password_islook);
        phone_num_cancel=(ImageButton) findViewById(R.id.phone_num_cancel);
        v_code_cancel=(ImageButton) findViewById(R.id.v_code_cancel);
        new_pwd_cancel=(ImageButton) findViewById(R.id.new_pwd_cancel);

        phone_num_cancel.setVisibility(View.GONE);
        v_code_cancel.setVisibility(View.GONE);
        new_pwd_cancel.setVisibility(View.GONE);

        phone_num.addTextChangedListener(this);
        new_pwd.addTextChangedListener(this);
        v_code.addTextChangedListener(this);

        phone_num.setOnFocusChangeListener(this);
        new_pwd.setOnFocusChangeListener(this);
        v_code.setOnFocusChangeListener(this);

        password_islook.setOnClickListener(this);
        next.setOnClickListener(this);
        send_Vcode.setOnClickListener(this);
        phone_num_cancel.setOnClickListener(this);
        v_code_cancel.setOnClickListener(this);
        new_pwd_cancel.setOnClickListener(this);
        new_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Gets the remaining count: for example 37 shows the re-send label formatted with "37",
        // while 0 restores the send label and re-enables the button.
        countTimer = new CountTimer(this, new CountTimer.OnCountDownListener() {

            @Override
            public void onCountDown(int remaining) {
                send_Vcode.setText(getString(R.string.login_ui_SendCode));
                if (remaining == 0) {
                    send_Vcode.setEnabled(true);
                    send_Vcode.setText(getString(R.string.login_ui_SendCode));
                } else {
                    send_Vcode.setText(String.format(getResources().
                                    getString(R.string.login_ui_ReSendAfter),
                            remaining + ""));
            }
        }
    });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phone = phone_num.getText().toString();
        String code = v_code.getText().toString();
        String pwd = new_pwd.getText().toString();
        phone_num_cancel.setVisibility((phone.length()!=0&&phone_num.isFocused())?View.VISIBLE : View.GONE);
        v_code_cancel.setVisibility((code.length()!=0&&v_code.isFocused())?View.VISIBLE : View.GONE);
        new_pwd_cancel.setVisibility((pwd.length()!=0&&new_pwd.isFocused())?View.VISIBLE : View.GONE);
        if (StringUtil.isEmpty(phone) || StringUtil.isEmpty(code) || StringUtil.isEmpty(pwd)) {
            next.setEnabled(false);
        } else {
            next.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.send_code) { //发送验证码
            // An invalid number only shows a toast and sends no request.
            if (!StringUtil.isHandset(phone_num.getText().toString())) {
                toast(R.string.login_ui_PhoneNumberFormatError);
            }else {
                NetIdentity.getIdentifySms(phone_num.getText().toString(), new JsonToDataListener<MineDetailInfo>() {
                    @Override
                    public void onSuccess(int code, String msg, NetData<MineDetailInfo> data) {
                        // The button is disabled only after the server accepts, so a failed
                        // request leaves it usable.
                        send_Vcode.setEnabled(false);
                        countTimer.start(60, 1000);
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable t) {
                        super.onFailure(errorNo, t);
                        // Failure messages are matched by substring: the account-missing text and
                        // the network text map to localized toasts, and anything else is shown as
                        // it arrived.
                        if (t.getMessage().contains("用户不存在")){
                            toast(R.string.login_ui_AccountNotExist);
                        } else if (t.getMessage().contains("Network is error")){
                            toast(R.string.login_ui_NetworkIsError);
                        }else {
                            toast(t.getMessage());
                        }
                        LogUtil.i("devlog", "发送短信 :" + errorNo+","+t.getMessage());
                        send_Vcode.setEnabled(true);
                    }
                });
            }
        }else if (v.getId()==R.id.next) { //确认
            String phoneNum=phone_num.getText().toString();
            // Checks run in order and stop at the first failure: phone format, then a code of
            // exactly 6 characters, then a password of at least 6; for example, a 5-character code
            // shows the code error and sends nothing.
            if (!(StringUtil.isEmpty(phoneNum)) && StringUtil.isHandset(phoneNum)) {
                if (v_code.getText().toString().length() != 6) {
                    toast(R.string.login_ui_VerifyCodeError);
                    return;
                }
                if (new_pwd.getText().toString().length() < 6) {
                    toast(R.string.login_ui_PasswordFormat);
                    return;
                }
                // Sends phone, new password and code; on success a toast is shown and the activity
                // finishes.
                NetIdentity.resetPassword(phone_num.getText().toString(), new_pwd.getText().toString(), v_code.getText().toString(), new JsonToDataListener<MineDetailInfo>() {
                    @Override
                    public void onSuccess(int code, String msg, NetData<MineDetailInfo> data) {
                        toast(R.string.login_ui_EditPasswordSuccess);
                        finish();
                    }

                    @Override
                    public void onFailure(int errorNo, Throwable t) {
                        super.onFailure(errorNo, t);
                        LogUtil.i("devlog","重置密码 :" + errorNo+","+t.getMessage());
                        // Same substring matching as the SMS failure, plus the wrong-code message,
                        // which maps to the code-error toast.
                        if (t.getMessage().contains("用户不存在")){
                            toast(R.string.login_ui_AccountNotExist);
                        }else if (t.getMessage().contains("Network is error")){
                            toast(R.string.login_ui_NetworkIsError);
                        }else  if (t.getMessage().contains("验证码错误")){
                                toast(R.string.login_ui_VerifyCodeError);
                        } else {
                            toast(t.getMessage());
                        }
                }
            });
            }else {
                toast(R.string.login_ui_AccountIsError);
            }
        }else if (v.getId() == R.id.password_islook){ //控制密码可见性
            // Switches between the visible and hidden password input types, then moves the
            // selection to the end so the cursor stays after the last character.
            if (isPasswordLook == false) {
                new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                new_pwd.setSelection(new_pwd.getText().length());
            } else {
                new_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                new_pwd.setSelection(new_pwd.getText().length());
            }
            isPasswordLook = !isPasswordLook;
            // The icon follows the new flag: an open eye while the password is visible, a closed
            // eye while it is hidden.
            password_islook.setImageResource(isPasswordLook ? R.mipmap.login_ui_img_eye_open : R.mipmap.login_ui_img_eye_close);
        }else if (v.getId()==R.id.phone_num_cancel){
            // Setting empty text fires onTextChanged, which hides this button again and disables
            // confirm.
            phone_num.setText("");
        }else if (v.getId()==R.id.new_pwd_cancel){
            new_pwd.setText("");
        }else if (v.getId()==R.id.v_code_cancel){
            v_code.setText("");
        }
    }
    @Override
    public void onFocusChange(View view, boolean b) {
        String phone = phone_num.getText().toString();
        String code = v_code.getText().toString();
        String pwd = new_pwd.getText().toString();
        phone_num_cancel.setVisibility((phone.length()!=0&&phone_num.isFocused())?View.VISIBLE : View.GONE);
        v_code_cancel.setVisibility((code.length()!=0&&v_code.isFocused())?View.VISIBLE : View.GONE);
        new_pwd_cancel.setVisibility((pwd.length()!=0&&new_pwd.isFocused())?View.VISIBLE : View.GONE);
    }
}
