package com.lanlevan.f4plus.ui.account.project.widget;

import android.content.Context;

import com.lanlevan.module.dialog.DTProgressDialog;

/**
 * The project screens' "please wait" dialog: the module's loading dialog with its tip set from a
 * string resource.
 */
public class ProgressDialog extends DTProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }

    public void setMessage(int messageRes) {
        setTip(messageRes);
    }
}
