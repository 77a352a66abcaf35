/*
 * Loading dialog whose constructor inflates the indicator layout, makes its image visible and
 * starts that image's frame animation at once.
 */
package com.lanlevan.module.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lanlevan.module.R;

/**
 * @des 显示正在 加载  loading 内容的对话框
 */

public class DTIndicatorDialog extends DTDialog {
	private ImageView indicator;

	public DTIndicatorDialog(Context context) {
		super(context);
		setView(View.inflate(context, R.layout.public_dialog_indicator,  null));
		indicator = (ImageView) findViewById(R.id.iv_indicator);
		indicator.setVisibility(View.VISIBLE);
		// The layout's drawable must be an AnimationDrawable; any other drawable makes this cast
		// throw ClassCastException.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) indicator.getDrawable();
		mAnimationDrawable.start();
	}
}
