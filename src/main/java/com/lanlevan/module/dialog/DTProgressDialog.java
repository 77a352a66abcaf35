/*
 * Progress dialog built from the connecting layout, with a tip text that callers set through
 * chainable setters taking either a string or a string resource id.
 */
package com.lanlevan.module.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.module.R;

/**
 * @des 显示正在 加载  loading 内容的对话框
 */

public class DTProgressDialog extends DTDialog {
	private TextView tvTip;

	public DTProgressDialog(Context context) {
		super(context);
		setView(View.inflate(context, R.layout.public_dialog_is_connectioning,  null));
		tvTip = (TextView) findViewById(R.id.tv_tip);
	}

	public DTProgressDialog setTip(String tip) {
		tvTip.setText(tip);
		return this;
	}

	/**
	 * Resolves the id to a string and delegates, so both overloads end in the same setText call.
	 */
	public DTProgressDialog setTip(int tipId) {
		return setTip(getContext().getResources().getString(tipId));
	}
}
