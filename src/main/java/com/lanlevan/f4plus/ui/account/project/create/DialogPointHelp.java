/*
 * Full-screen help dialog about the floor-plan interaction that closes when its close icon or its
 * content root is tapped.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Context;
import android.view.View;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.dialog.DTDialog;

/**
 * 平面图交互右上角操作提示
 */
public class DialogPointHelp extends DTDialog implements View.OnClickListener {
    public DialogPointHelp(Context context) {
        super(context);
        setWidthPercentage(1.0f);
        setHeightPercentage(1f);
        setCanceledOnTouchOutside(true);
        View contentView = View.inflate(context, R.layout.project_dialog_point_help, null);
        // The content root gets the listener too, so a tap anywhere on it closes the dialog,
        // provided its id is contentView.
        contentView.setOnClickListener(this);
        contentView.findViewById(R.id.closeImage).setOnClickListener(this);
        setView(contentView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImage:
            case R.id.contentView:
                dismiss();
                break;
        }
    }
}
