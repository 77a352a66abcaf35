/*
 * Shows a small transient dialog with a success or failure icon and a line of text, which closes
 * itself two seconds after each show. The timer runs on a handler bound to the main looper, so the
 * timed dismiss happens on the UI thread.
 */
package com.lanlevan.f4plus.widget;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.DisplayUtil;

public class DTTipWithIconDialog extends DTDialog{

    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private ImageView ivInfo;
    private TextView tvInfo;

    public DTTipWithIconDialog(FragmentActivity activity) {
        this(activity,R.style.dt_dialog_transparent);
    }

    /**
     * The dialog cannot be closed by back or by an outside touch, so the timed dismiss is what
     * closes it.
     */
    public DTTipWithIconDialog(FragmentActivity activity, int style){
        super(activity,style);
        setContentView(R.layout.dialog_tip_with_icon);
        View contentView = getContentView();
        ivInfo = (ImageView)contentView.findViewById(R.id.iv_info);
        tvInfo = (TextView)contentView.findViewById(R.id.tv_info);
        setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setWidth(DisplayUtil.dip2px(200));
    }


    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public DTTipWithIconDialog updataMessage(String message) {
        tvInfo.setText(message);
        return this;
    }

    public DTTipWithIconDialog updataMessage(int resId) {
        tvInfo.setText(resId);
        return this;
    }

    /**
     * The flag only chooses between the two icons; the text is set separately through
     * updataMessage.
     */
    public DTTipWithIconDialog setState(boolean success){
        if(success){
            ivInfo.setImageResource(R.mipmap.ic_save_success);
        }else{
            ivInfo.setImageResource(R.mipmap.ic_save_failed);
        }
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Removing the pending dismiss first means that calling show again while the dialog is
        // visible restarts the full 2000 ms countdown instead of closing at the earlier deadline.
        uiHandler.removeCallbacks(dismissRunnable);
        uiHandler.postDelayed(dismissRunnable,2000);
    }
}
