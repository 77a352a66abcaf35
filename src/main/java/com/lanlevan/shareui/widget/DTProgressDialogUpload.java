/*
 * Shows upload progress in a DTDialog built in code: a message line, a horizontal bar and a cancel
 * button stacked vertically. The caller sets the message, feeds progress as a percentage and gives
 * the cancel button its action.
 */
package com.lanlevan.shareui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.shareui.R;

/**
 * Upload progress: a message, a bar from 0 to 100 and a cancel button.
 */
public class DTProgressDialogUpload extends DTDialog {
    private TextView tvMessage;
    private ProgressBar progressBar;
    private Button btnCancel;

    public DTProgressDialogUpload(Context context) {
        super(context, R.style.dt_dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        tvMessage = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of 100 makes setProgress take a percentage; for example, 40 fills two fifths of
        // the bar.
        progressBar.setMax(100);
        btnCancel = new Button(context);
        btnCancel.setText(R.string.cancel);
        layout.addView(tvMessage);
        layout.addView(progressBar);
        layout.addView(btnCancel);
        setView(layout);
        setCancelable(false);
    }

    public DTProgressDialogUpload updataMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public DTProgressDialogUpload setOnNegativeClickListener(View.OnClickListener listener) {
        // The button has no action of its own; without this listener a tap does not close the
        // dialog.
        btnCancel.setOnClickListener(listener);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void cancel() {
        dismiss();
    }
}
