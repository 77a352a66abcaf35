package com.lanlevan.module.libs;

import android.app.Activity;
import android.content.Context;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Typed view lookups, the soft keyboard, and texts set again after a language change.
 */
public class ViewUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Sets the text of every TextView under the group again from the string resource id held in
     * its tag, so the texts follow a new UI language; views without such a tag keep their text.
     */
    public static void chanViewText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                chanViewText((ViewGroup) child);
            } else if (child instanceof TextView && child.getTag() instanceof Integer) {
                ((TextView) child).setText((Integer) child.getTag());
            }
        }
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Focuses the field and opens the keyboard for it; the receiver, if any, gets the input
     * method's answer.
     */
    public static void showSoftKeyboard(EditText editText, ResultReceiver resultReceiver) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT, resultReceiver);
    }
}
