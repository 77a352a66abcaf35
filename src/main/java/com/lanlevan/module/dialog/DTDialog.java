/*
 * Wraps an Android Dialog so callers first set its content, gravity, size shares and touch rules,
 * and then show it. Each show copies these settings into the window's layout parameters, so
 * changes made between two shows take effect at the next show. The exit animation given to show is
 * kept for dismiss, which plays it on the content view and closes the window only when the
 * animation ends.
 */
package com.lanlevan.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * The module's dialog: a window without title holding one content view, placed by gravity and sized
 * as a share of the screen (0 keeps the content's own size), shown and dismissed with optional
 * animations of the content.
 */
public class DTDialog {
    private final Dialog dialog;
    private View contentView;
    private int gravity = Gravity.CENTER;
    /**
     * A share of the screen width in pixels, e.g. 0.8 on a screen 1080 pixels wide gives 864. A
     * value of 0 or less means wrap content. heightPercentage works the same way.
     */
    private float widthPercentage;
    private float heightPercentage;
    /**
     * Set by each show call and read by dismiss; 0 means dismiss at once.
     */
    private int exitAnim;

    public DTDialog(Context context) {
        this(context, 0);
    }

    /**
     * A themeResId of 0 lets Dialog use the context's default dialog theme.
     */
    public DTDialog(Context context, int themeResId) {
        this(context, themeResId, 0);
    }

    public DTDialog(Context context, int themeResId, int animationStyle) {
        dialog = new Dialog(context, themeResId);
        // A window feature must be requested before any content is set, so this call comes here,
        // ahead of every setView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (animationStyle != 0) {
            dialog.getWindow().setWindowAnimations(animationStyle);
        }
    }

    public Context getContext() {
        return dialog.getContext();
    }

    public void setView(int layoutId) {
        // The layout is inflated with no parent, so its root's layout_* attributes are not
        // applied; the window's size comes from show.
        setView(View.inflate(getContext(), layoutId, null));
    }

    public void setView(View view) {
        contentView = view;
        dialog.setContentView(view);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWidthPercentage(float widthPercentage) {
        this.widthPercentage = widthPercentage;
    }

    public void setHeightPercentage(float heightPercentage) {
        this.heightPercentage = heightPercentage;
    }

    public DTDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
    }

    /**
     * True lets touches outside the dialog reach the views behind it; false (the default) keeps
     * them for the dialog.
     */
    public DTDialog setCanTouchBackView(boolean canTouchBackView) {
        if (canTouchBackView) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        return this;
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        show(0, 0);
    }

    public void show(int enterAnim, int exitAnim) {
        this.exitAnim = exitAnim;
        Window window = dialog.getWindow();
        // The metrics are read when show runs, so the size shares follow the screen as it is
        // turned at that moment.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = widthPercentage > 0 ? (int) (metrics.widthPixels * widthPercentage) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = heightPercentage > 0 ? (int) (metrics.heightPixels * heightPercentage) : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        dialog.show();
        // The enter animation runs on the content view only, after the window is shown, and is
        // skipped when setView was never called.
        if (enterAnim != 0 && contentView != null) {
            contentView.startAnimation(AnimationUtils.loadAnimation(getContext(), enterAnim));
        }
    }

    public void dismiss() {
        // With no exit animation, no content or no visible dialog, the window closes at once.
        // Otherwise it stays open, and isShowing stays true, until the animation ends.
        if (exitAnim == 0 || contentView == null || !dialog.isShowing()) {
            dialog.dismiss();
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(getContext(), exitAnim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(animation);
    }
}
