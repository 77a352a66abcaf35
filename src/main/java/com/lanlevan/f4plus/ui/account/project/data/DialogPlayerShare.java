/*
 * A bottom sheet dialog that spans the full screen width and shows a row of share buttons and a
 * cancel button. The constructor inflates the layout and makes the dialog the click listener of
 * every child of the share row. It also defers the positioning of that row until its first layout.
 * Clicks become numeric codes that are passed, with the dialog, to an IShareDialogEvent set
 * through the chained setter; without one, any click only dismisses.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.shareui.IShareDialogEvent;

/**
 * 视频分享对话框
 */
public class DialogPlayerShare extends DTDialog implements View.OnClickListener {

    /**
     * Receiver of share clicks; it may stay null, and onClick then dismisses instead of reporting.
     */
    IShareDialogEvent shareDialogEvent;

    public DialogPlayerShare(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        setWidthPercentage(1);
        setView(View.inflate(getContext(), R.layout.project_dialog_share, null));

        // Every direct child of the share row gets this dialog as its listener, so a button added
        // to the row in the layout is wired without code here; onClick still ignores ids it has no
        // branch for.
        ViewGroup layoutSubInfo = (ViewGroup) findViewById(R.id.ll_share_more);
        int childCount = layoutSubInfo.getChildCount();
        for (int i = 0; i < childCount; i++) {
            layoutSubInfo.getChildAt(i).setOnClickListener(this);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        initViewSize();
    }

    public DialogPlayerShare setShareDialogEvent(IShareDialogEvent shareDialogEvent) {
        this.shareDialogEvent = shareDialogEvent;
        return this;
    }

    private void initViewSize() {
        final int screenWidth = DTUtils.getScreenWidth(getContext());
        final LinearLayout linearLayoutShare = (LinearLayout) findViewById(R.id.ll_share_more);
        // The row's width is only known after layout, so gravity is chosen in a global layout
        // listener; it removes itself after the first pass, because replacing the layout params
        // lays the row out again and would call it forever.
        linearLayoutShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                linearLayoutShare.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A row wider than the screen is only centered vertically and keeps its start
                // edge, since centering it horizontally would clip both ends. A narrower row is
                // centered both ways.
                if (linearLayoutShare.getMeasuredWidth() > screenWidth) {
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(linearLayoutShare.getLayoutParams());
                    layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                    linearLayoutShare.setLayoutParams(layoutParams2);
                } else {//设置分享按钮位于中间位置
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(linearLayoutShare.getLayoutParams());
                    layoutParams2.gravity = Gravity.CENTER;
                    linearLayoutShare.setLayoutParams(layoutParams2);
                }
            }
        });
    }

    /**
     * Uses GONE, so the hidden button takes no space in the row; returns this so it can be chained
     * after construction.
     */
    public DialogPlayerShare toggleFaceBook(boolean visible) {
        View faceBookView = findViewById(R.id.iv_share_facebook);
        faceBookView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * The handler receives the dialog so it can dismiss it itself. Share clicks don't dismiss
     * here; only cancel does, or any click when no handler is set.
     */
    @Override
    public void onClick(View v) {
        if (null == shareDialogEvent) {
            dismiss();
            return;
        }
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.iv_share_weixin) {
            shareDialogEvent.onDialogEvent(4, this);
        } else if (v.getId() == R.id.iv_share_weixin_circle) {
            shareDialogEvent.onDialogEvent(5, this);
        } else if (v.getId() == R.id.iv_share_facebook) {
            shareDialogEvent.onDialogEvent(0, this);
        }
    }


}
