/*
 * Configurable tip dialog with a title, a message and up to three buttons. The constructor
 * inflates the tip layout and looks up every view in it before handing it to setView, and each
 * setter returns this so calls chain. Setting positive or negative text or a listener reveals the
 * two-button row; the center button is revealed on its own by its text or listener.
 */
package com.lanlevan.module.dialog;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.module.R;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.ViewUtil;

public class DTTipDialog extends DTDialog {
	private static final String TAG = "DTTipDialog";
	private TextView tv_title;
	private TextView tv_message;
	private Button bt_ok;
	private Button bt_cancel;
	private Button bt_center;
	private LinearLayout ll_choose_list;

	public DTTipDialog(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.public_dialog_tip, null);
		tv_title = ViewUtil.findViewById(view, R.id.title);
		tv_message = ViewUtil.findViewById(view, R.id.message);
		// Messages are centered by default; setMessageGravity overrides this.
		tv_message.setGravity(Gravity.CENTER);
		bt_ok = ViewUtil.findViewById(view, R.id.bt_ok);
		bt_cancel = ViewUtil.findViewById(view, R.id.bt_cancel);
		bt_center = ViewUtil.findViewById(view, R.id.bt_center);
		ll_choose_list = ViewUtil.findViewById(view, R.id.ll_choose_list);
		setView(view);
	}

	/**
	 * Exposes the message view so callers can style it beyond the setters here.
	 */
	public TextView getMessageTextView() {
		return tv_message;
	}

	public DTTipDialog setTitle(String title) {
		// A null or empty title is only logged: the current title text and visibility stay as they
		// were.
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		} else {
			LogUtil.i(TAG, "title  is  null  !!");
		}
		return this;
	}

	public DTTipDialog updateMessage(String content) {
		tv_message.setText(content);
		return this;
	}

	public DTTipDialog updateMessage(@StringRes int resId) {
		tv_message.setText(resId);
		return this;
	}

	/**
	 * Takes a resolved color value, not a color resource id, as the annotation requires.
	 */
	public DTTipDialog setMessageColor(@ColorInt int colorId) {
		tv_message.setTextColor(colorId);
		return this;
	}

	/**
	 * @param gravity {@link android.view.Gravity}
	 */
	public DTTipDialog setMessageGravity(int gravity) {
		tv_message.setGravity(gravity);
		return this;
	}

	public DTTipDialog setPositiveText(@StringRes int resId) {
		ll_choose_list.setVisibility(View.VISIBLE);
		bt_ok.setText(resId);
		return this;
	}

	public DTTipDialog setPositiveTextColor(@ColorInt int colorId) {
		bt_ok.setTextColor(colorId);
		return this;
	}

	public DTTipDialog setNegativeText(@StringRes int resId) {
		ll_choose_list.setVisibility(View.VISIBLE);
		bt_cancel.setText(resId);
		return this;
	}

	public DTTipDialog setNegativeTextColor(@ColorInt int colorId) {
		bt_cancel.setTextColor(colorId);
		return this;
	}

	public DTTipDialog setCenterText(@StringRes int resId) {
		bt_center.setVisibility(View.VISIBLE);
		bt_center.setText(resId);
		return this;
	}

	/**
	 * A null listener is ignored, so it neither clears an earlier listener nor reveals the button
	 * row.
	 */
	public DTTipDialog setOnPositiveClickListener(View.OnClickListener listener) {
		if (listener != null) {
			ll_choose_list.setVisibility(View.VISIBLE);
			bt_ok.setOnClickListener(listener);
		}
		return this;
	}

	public DTTipDialog setOnNegativeClickListener(View.OnClickListener listener) {
		if (listener != null) {
			ll_choose_list.setVisibility(View.VISIBLE);
			bt_cancel.setOnClickListener(listener);
		}
		return this;
	}

	/**
	 * Same null rule as the other listener setters, but only the center button is made visible.
	 */
	public DTTipDialog setOnCenterClickListener(View.OnClickListener listener) {
		if (listener != null) {
			bt_center.setVisibility(View.VISIBLE);
			bt_center.setOnClickListener(listener);
		}
		return this;
	}

}
