/*
 * Full-screen help dialog about taking photos that can also be closed by touching outside it. The
 * close icon dismisses it; the acknowledge button only calls the optional ClickKnowAction
 * callback.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Context;
import android.view.View;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.dialog.DTDialog;

/**
 * 照片拍摄注意事项
 */
public class DialogPhotoHelp extends DTDialog implements View.OnClickListener {
    public DialogPhotoHelp(Context context) {
        super(context);
        setWidthPercentage(1.0f);
        setHeightPercentage(1f);
        setCanceledOnTouchOutside(true);
        View contentView = View.inflate(context, R.layout.project_dialog_photo_help, null);
        contentView.findViewById(R.id.closeImage).setOnClickListener(this);
        contentView.findViewById(R.id.knowAction).setOnClickListener(this);
        setView(contentView);
    }

    public ClickKnowAction clickKnowAction;

    /**
     * Returns this so it can be chained after the constructor.
     */
    public DialogPhotoHelp setClickKnowAction(ClickKnowAction clickKnowAction) {
        this.clickKnowAction = clickKnowAction;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeImage:
                dismiss();
                break;
            // Does not dismiss; the callback receives the dialog and decides whether to close it.
            case R.id.knowAction:
                if (null != this.clickKnowAction) {
                    this.clickKnowAction.onClickKnowAction(this);
                }
                break;
        }
    }

    public interface ClickKnowAction {
        void onClickKnowAction(DialogPhotoHelp help);
    }
}
