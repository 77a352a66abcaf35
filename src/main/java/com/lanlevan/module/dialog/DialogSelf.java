/*
 * Plain Dialog subclass that adds a canTouchBackView flag, false by default, set through a
 * chainable setter.
 */
package com.lanlevan.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

public class DialogSelf extends Dialog {
    private boolean canTouchBackView = false;

    public DialogSelf(@NonNull Context context) {
        super(context);
    }

    public DialogSelf(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns this so the call can chain after construction.
     */
    public DialogSelf setCanTouchBackView(boolean canTouchBackView) {
        this.canTouchBackView = canTouchBackView;
        return this;
    }


}
