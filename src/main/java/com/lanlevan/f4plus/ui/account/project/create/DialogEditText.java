/*
 * Centered dialog with a title, an edit field and cancel/OK buttons, which reports either button
 * to an OnDialogEditTextListener. The OK callback receives the field's current text. Neither
 * button dismisses the dialog itself, so the listener must do it.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.dialog.DTDialog;

/**
 * 编辑文本的dialog
 */
public class DialogEditText extends DTDialog implements View.OnClickListener {

    OnDialogEditTextListener listener;

    /**
     * @param listener 监听的接口类
     */
    public DialogEditText(Context context, OnDialogEditTextListener listener) {
        super(context);
        this.listener = listener;
        View contentView = View.inflate(context, R.layout.project_dialog_edittext, null);
        setView(contentView);
        setGravity(Gravity.CENTER);
        contentView.findViewById(R.id.cancelText).setOnClickListener(this);
        contentView.findViewById(R.id.okText).setOnClickListener(this);
    }

    /**
     * 设置标题
     */
    public DialogEditText setTitle(@StringRes int resId) {
        TextView titleView = ((TextView) findViewById(R.id.dialogTitleText));
        if (null != titleView) {
            titleView.setText(resId);
        }
        return this;
    }

    /**
     * 设置标题
     */
    public DialogEditText setTitle(String text) {
        TextView titleView = ((TextView) findViewById(R.id.dialogTitleText));
        if (null != titleView) {
            titleView.setText(text);
        }
        return this;
    }

    public EditText getEditTextView() {
        return (EditText) findViewById(R.id.dialogEdieText);
    }

    public TextView getCancelTextView() {
        return (TextView) findViewById(R.id.cancelText);
    }

    public TextView getOkTextView() {
        return (TextView) findViewById(R.id.okText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelText:
                if (null != listener) {
                    listener.onClickDialogEditTextCancel(this);
                }
                break;
            case R.id.okText:
                EditText editText = (EditText) findViewById(R.id.dialogEdieText);
                if (null != editText) {
                    if (null != listener) {
                        // Passes the field's Editable as a CharSequence, which still changes if
                        // the user keeps typing.
                        listener.onClickDialogEditTextOk(this, editText.getText());
                    }
                }
                break;
        }
    }

    public interface OnDialogEditTextListener {
        void onClickDialogEditTextCancel(DialogEditText dialog);

        void onClickDialogEditTextOk(DialogEditText dialog, CharSequence text);
    }
}
