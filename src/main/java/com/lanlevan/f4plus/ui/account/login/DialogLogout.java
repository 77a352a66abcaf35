/*
 * Shows a full-width logout confirmation at the bottom of the screen. Tapping outside or tapping
 * cancel only closes it. Tapping logout closes it first and then calls the LogoutClickListener
 * given to the constructor, if one was given.
 */
package com.lanlevan.f4plus.ui.account.login;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.dialog.DTDialog;

public class DialogLogout extends DTDialog implements OnClickListener {

    private LogoutClickListener logoutClickListener;

    public interface LogoutClickListener {

        void onClickLogout();
    }

    public DialogLogout(Context context, LogoutClickListener clickListener) {
        super(context, R.style.DialogProjectLogout);
        setWidthPercentage(1.f);
        final View view = View.inflate(getContext(), R.layout.project_dialog_logout, null);
        setView(view);
        setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        view.findViewById(R.id.logoutView).setOnClickListener(this);
        view.findViewById(R.id.cancelView).setOnClickListener(this);
        logoutClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logoutView) {
            dismiss();
            if (logoutClickListener != null) {
                logoutClickListener.onClickLogout();
            }
        } else if (v.getId() == R.id.cancelView) {
            dismiss();
        }
    }
}
