/*
 * Builds a password-entry dialog on top of DTDialog. The constructor inflates dialog_edit, looks
 * up its views, routes all three buttons to onClick and masks the input. It also fixes the
 * dialog's width at DisplayUtil.dip2px(270), centers it, and makes it not cancellable by back
 * press or outside touch. The buttons work in two modes: setting a positive or negative listener
 * hides the center button, while setting a center listener hides the ok/cancel row. Callers read
 * the typed text with getEditTextContent, typically from inside a listener.
 */
package com.lanlevan.f4plus.widget;

import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.DisplayUtil;

/**
 * Description: 交互新建密码对话框
 */
public class DTEditDialog extends DTDialog implements View.OnClickListener, TextWatcher {
    private TextView tv_title;
    private TextView tv_message;
    private Button bt_ok;
    private Button bt_cancel;
    private Button bt_centerOk;
    private LinearLayout ll_chooseBtn;
    private EditText et_password;

    OnClickListener okListener;
    OnClickListener cancelListener;
    OnClickListener centerOkListener;

    public DTEditDialog(FragmentActivity activity) {
        super(activity, R.style.dt_dialog);

        // The lookups below need the inflated view, which setContentView(int) only produces while
        // the activity is still referenced.
        setContentView(R.layout.dialog_edit);
        View contentView = getContentView();
        tv_title = (TextView) contentView.findViewById(R.id.title);
        tv_message = (TextView) contentView.findViewById(R.id.message);
        et_password = (EditText) contentView.findViewById(R.id.et_password);

        bt_ok = (Button) contentView.findViewById(R.id.bt_ok);
        bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        bt_centerOk = (Button) contentView.findViewById(R.id.tv_centerOk);
        ll_chooseBtn = (LinearLayout) contentView.findViewById(R.id.ll_chooseBtn);

        bt_ok.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        bt_centerOk.setOnClickListener(this);

        setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setWidth(DisplayUtil.dip2px(270));

        // This class's TextWatcher callbacks are empty, so registering it has no visible effect.
        et_password.addTextChangedListener(this);
        et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setTextGravity(int gravity) {
        tv_title.setGravity(gravity);
    }

    void clickBtOK() {
        if (okListener != null) {
            // Passing this lets the listener read getEditTextContent or call dismiss itself;
            // onClick dismisses afterwards anyway.
            okListener.onClick(bt_ok, this);
        }
    }

    void clickBtCancel() {
        if (cancelListener != null) {
            cancelListener.onClick(bt_cancel, this);
        }
    }

    void clickCenterOK() {
        if (centerOkListener != null) {
            centerOkListener.onClick(bt_centerOk, this);
        } else {
            dismiss();
        }
    }

    public void setCenterButtonText(String text) {
        bt_centerOk.setText(text);
    }

    public void setCenterButtonText(int resId) {
        bt_centerOk.setText(resId);
    }

    public void setPositiveButtonText(int resId) {
        bt_ok.setText(resId);
    }

    public void setNegativeButtonText(int resId) {
        bt_cancel.setText(resId);
    }

    public String getEditTextContent() {
        return et_password.getText().toString();
    }

    public DTEditDialog setMessage(String content) {
        tv_message.setText(content);
        tv_message.setVisibility(View.VISIBLE);
        return this;
    }

    public DTEditDialog setMessage(int messageRes) {
        tv_message.setText(messageRes);
        tv_message.setVisibility(View.VISIBLE);
        return this;
    }

    public DTEditDialog setTitle(int titleRes) {
        tv_title.setText(titleRes);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public DTEditDialog setTitle(String content) {
        tv_title.setText(content);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public DTEditDialog setOnPositiveClickListener(OnClickListener listener) {
        // Switches to two-button mode; whether the ok/cancel row shows is left to the layout.
        bt_centerOk.setVisibility(View.GONE);
        okListener = listener;
        return this;
    }

    public DTEditDialog setOnNegativeClickListener(OnClickListener listener) {
        bt_centerOk.setVisibility(View.GONE);
        cancelListener = listener;
        return this;
    }

    public DTEditDialog setOnCenterButtonOkClicklistener(OnClickListener listener) {
        // Switches to single-button mode by hiding the whole ok/cancel row.
        ll_chooseBtn.setVisibility(View.GONE);
        centerOkListener = listener;
        return this;
    }

    public interface OnClickListener {
        void onClick(View view, DTDialog dialog);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                // The listener runs before dismiss(), so the EditText content is still available
                // to it.
                clickBtOK();
                dismiss();
                break;
            case R.id.bt_cancel:
                clickBtCancel();
                dismiss();
                break;
            case R.id.tv_centerOk:
                // No automatic dismiss here; clickCenterOK dismisses only when no center listener
                // is set.
                clickCenterOK();
                break;
            default:
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
