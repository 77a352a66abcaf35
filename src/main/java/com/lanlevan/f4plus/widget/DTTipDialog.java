/*
 * Builds a modal tip dialog with a title, a message and either a pair of confirm/cancel buttons or
 * one centered button, all taken from one inflated layout. Callers chain the setters. Registering
 * a confirm or cancel listener hides the centered button, while registering a centered-button
 * listener hides the pair, so the registrations made decide which buttons stay on screen. Every
 * button routes through the single onClick below, which calls the matching stored listener with
 * the tapped button and this dialog.
 */
package com.lanlevan.f4plus.widget;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.DisplayUtil;

public class DTTipDialog extends DTDialog implements View.OnClickListener {

    /**
     * The callback gets both the tapped button and the dialog, so the handler can update or
     * dismiss the dialog itself.
     */
    public interface OnClickListener {
        void onClick(View view, DTDialog dialog);
    }

    private TextView tv_title;
    private TextView tv_message;
    private Button bt_ok;
    private Button bt_cancel;
    private Button bt_centerOk;
    private LinearLayout ll_chooseBtn;
    /**
     * These listeners stay null until their setters run. A null listener means a tap does nothing
     * beyond the dialog's own dismiss rule for that button.
     */
    OnClickListener okListener;
    OnClickListener cancelListener;
    OnClickListener centerOkListener;

    public DTTipDialog(FragmentActivity activity) {
        super(activity, R.style.dt_dialog);
        setContentView(R.layout.dialog_tip);
        View contentView = getContentView();
        tv_title = (TextView) contentView.findViewById(R.id.title);
        tv_message = (TextView) contentView.findViewById(R.id.message);
        bt_ok = (Button) contentView.findViewById(R.id.bt_ok);
        bt_cancel = (Button) contentView.findViewById(R.id.bt_cancel);
        bt_centerOk = (Button) contentView.findViewById(R.id.tv_centerOk);
        ll_chooseBtn = (LinearLayout) contentView.findViewById(R.id.ll_chooseBtn);

        bt_ok.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        bt_centerOk.setOnClickListener(this);

        // The dialog is centered, fixed at 270dp converted to pixels, and closable neither by back
        // nor by an outside touch, so the user can close it only through its buttons.
        setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setWidth(DisplayUtil.dip2px(270));
    }

    public void setTextGravity(int gravity) {
        tv_title.setGravity(gravity);
        tv_message.setGravity(gravity);
    }

    void clickBtOK() {
        if (okListener != null) {
            okListener.onClick(bt_ok, this);
        }
    }

    void clickBtCancel() {
        if (cancelListener != null) {
            cancelListener.onClick(bt_cancel, this);
        }
    }
    /**
     * Unlike the pair, the centered button does not dismiss after its listener runs. A listener
     * must call dismiss on the passed dialog itself, and the tap closes the dialog only when no
     * listener is set.
     */
    void clickCenterOK() {
        if (centerOkListener != null) {
            centerOkListener.onClick(bt_centerOk, this);
        }else {
            dismiss();
        }
    }

    public void setCenterButtonText(String text){
        bt_centerOk.setText(text);
    }

    public void setCenterButtonText(int id){
        bt_centerOk.setText(id);
    }

    public void setPositiveButtonText(int id){
        bt_ok.setText(id);
    }

    public void setNegativeButtonText(int id){
        bt_cancel.setText(id);
    }

    public DTTipDialog updataMessage(String message) {
        tv_message.setText(message);
        tv_message.setVisibility(View.VISIBLE);
        return this;
    }

    public DTTipDialog updataMessage(int resId) {
        tv_message.setText(resId);
        tv_message.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * The title and message become visible through these setters once text is set.
     */
    public DTTipDialog setTitle(int resId) {
        tv_title.setText(resId);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public DTTipDialog setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public DTTipDialog setOnPositiveClickListener(OnClickListener okListener) {
        bt_centerOk.setVisibility(View.GONE);
        this.okListener = okListener;
        return this;
    }

    public DTTipDialog setOnNegativeClickListener( OnClickListener cancelListener) {
        bt_centerOk.setVisibility(View.GONE);
        this.cancelListener = cancelListener;
        return this;
    }

    public DTTipDialog setOnCenterButtonOkClicklistener(OnClickListener centerOkListener){
        // Hides the whole row holding confirm and cancel, leaving only the centered button. No
        // other setter here shows that row again.
        ll_chooseBtn.setVisibility(View.GONE);
        this.centerOkListener = centerOkListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id and ignores ids not listed. Confirm and cancel always dismiss
        // after their listener returns, even when no listener is set.
        switch (v.getId()) {
            case R.id.tv_centerOk:
                clickCenterOK();
                break;
            case R.id.bt_ok:
                clickBtOK();
                dismiss();
                break;
            case R.id.bt_cancel:
                clickBtCancel();
                dismiss();
                break;
        }
    }

}
