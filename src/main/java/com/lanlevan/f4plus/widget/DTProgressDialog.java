/*
 * Shows the dialog_progress layout centered with the transparent dialog style, not cancellable by
 * back press or outside touch; setCancel turns back-press cancellation on or off.
 */
package com.lanlevan.f4plus.widget;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.lanlevan.f4plus.R;

/**
 * Description:交互进度条对话框
 */
public class DTProgressDialog extends DTDialog {

    public DTProgressDialog(FragmentActivity activity) {
        super(activity, R.style.dt_dialog_transparent);
        // 加载布局文件
        setContentView(R.layout.dialog_progress);
        // 设置弹窗属性
        setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }


    public void setCancel(boolean isCancel){
        setCancelable(isCancel);
    }
}
