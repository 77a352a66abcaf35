/*
 * Shows a configurable dialog by wrapping a DialogFragment. The builder-style setters of DTDialog
 * only store values on the nested DTDialogFragment, and the fragment applies them as its lifecycle
 * runs: the style in onCreate, the content view in onCreateView, and the touch-outside flag,
 * gravity and width in onActivityCreated. show() and dismiss() add and remove that fragment
 * through the activity's support FragmentManager, and the activity is reached only through a
 * WeakReference. Because the values are read during the lifecycle, they take effect only when set
 * before show().
 */
package com.lanlevan.f4plus.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.effects.BaseEffects;
import com.lanlevan.f4plus.utils.effects.Effectstype;

import java.lang.ref.WeakReference;

public abstract class DTDialog {
    protected final static String TAG = "DTDialog";
    /**
     * Set by show() and cleared by dismiss(); isShowing() also requires that the fragment
     * currently has a Dialog.
     */
    private boolean isShowing = false;
    private final DTDialogFragment dtDialogFragment;

    public DTDialog(FragmentActivity activity) {
        this(activity, 0);
    }

    public DTDialog(FragmentActivity activity, int style) {
        dtDialogFragment = new DTDialogFragment();
        // Held weakly so this object does not keep the activity alive; once the activity is
        // collected, getContext() returns null and the fragment's show() adds nothing.
        this.dtDialogFragment.activityWeakReference = new WeakReference<FragmentActivity>(activity);
        this.dtDialogFragment.style = style;
    }

    public DTDialog setContentView(View contentView) {
        dtDialogFragment.contentView = contentView;
        return this;
    }

    public DTDialog setContentView(int contentViewRes) {
        // With no activity left to inflate from, the content view is left as it was, possibly
        // null.
        if (getContext() != null) {
            dtDialogFragment.contentView = View.inflate(getContext(), contentViewRes, null);
        }
        return this;
    }

    protected View getContentView() {
        return dtDialogFragment.contentView;
    }

    private DTDialog setStyle(int style) {
        dtDialogFragment.style = style;
        return this;
    }

    public DTDialog setGravity(int gravity) {
        dtDialogFragment.mGravity = gravity;
        return this;
    }

    public DTDialog setEffectstype(Effectstype effectstype) {
        dtDialogFragment.effectstype = effectstype;
        return this;
    }

    public DTDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dtDialogFragment.onDismissListener = onDismissListener;
        return this;
    }

    public DTDialog setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        dtDialogFragment.onCancelListener = onCancelListener;
        return this;
    }

    public DTDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        dtDialogFragment.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public DTDialog setCancelable(boolean cancelable) {
        // Unlike the other setters, this goes straight to DialogFragment.setCancelable instead of
        // a stored field.
        dtDialogFragment.setCancelable(cancelable);
        return this;
    }

    public void show() {
        if (dtDialogFragment != null) {
            // The flag is raised before the add transaction, so it is true even when the fragment
            // skips the add because the activity is gone or finishing.
            isShowing = true;
            dtDialogFragment.show();
        }
    }

    public void dismiss() {
        // isAdded() stays false until the add transaction from show() has run, so a dismiss()
        // before that does nothing.
        if (dtDialogFragment != null && dtDialogFragment.isAdded()) {
            isShowing = false;
            dtDialogFragment.dismiss();
        }
    }

    protected Context getContext() {
        return dtDialogFragment != null ? dtDialogFragment.activityWeakReference.get() : null;
    }


    protected Dialog getDialog() {
        return dtDialogFragment.getDialog();
    }

    protected DTDialog setWidth(int width) {
        dtDialogFragment.width = width;
        return this;
    }

    public boolean isShowing() {
        return dtDialogFragment.getDialog() != null && isShowing;
    }

    /**
     * A public static class with a public no-arg constructor, which FragmentManager needs in order
     * to re-instantiate fragments; all configuration lives in its instance fields.
     */
    public static class DTDialogFragment extends DialogFragment {
        private static final String TAG_DIALOG = "dialog_event";

        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private WeakReference<FragmentActivity> activityWeakReference;
        private View contentView;
        private Effectstype effectstype;
        private int style = 0;
        private int mGravity = Gravity.CENTER;
        private boolean canceledOnTouchOutside = false;
        private int width = WindowManager.LayoutParams.MATCH_PARENT;

        public DTDialogFragment() {
            super();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (style != 0) {
                setStyle(STYLE_NO_FRAME, style);
            } else {
                setStyle(STYLE_NO_FRAME, R.style.dt_dialog);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The no-title feature must be requested before the dialog's content is set, and that
            // happens only after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            final View view = contentView;
            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs once the view is inside the dialog, so the window exists. Height is always
            // WRAP_CONTENT, while width stays MATCH_PARENT unless setWidth changed it.
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = mGravity;
            lp.width = width;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        /**
         * Replaces DialogFragment.dismiss with an explicit remove transaction.
         * commitAllowingStateLoss avoids the exception a commit after onSaveInstanceState would
         * throw, and nothing is removed when the fragment is detached or the activity is
         * finishing.
         */
        @Override
        public void dismiss() {
            Timber.i("dismiss()");
            FragmentActivity activity = getActivity();
            if (activity != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (!activity.isFinishing()) {
                    ft.remove(this);
                    ft.commitAllowingStateLoss();
                }
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The user listener runs after the base class has handled the dismissal, and
            // onDestroyView is then called directly.
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
            onDestroyView();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (onCancelListener != null) {
                onCancelListener.onCancel(dialog);
            }
        }

        /**
         * 根据选择的动画效果进行展示弹出动画
         */
        private void showWithAnim(Effectstype effectstype) {
            // Runs the chosen effect's animator for 400 ms on the fragment's root view, so it
            // needs getView() to be non-null, that is, after onCreateView.
            int duration = 400;
            BaseEffects animator = effectstype.getAnimator();
            animator.setDuration(Math.abs(duration));
            animator.start(this.getView());
        }

        public void show() {
            FragmentActivity activity = activityWeakReference.get();
            if (activity != null) {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (!activity.isFinishing()) {
                    ft.add(this, TAG_DIALOG);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

}
