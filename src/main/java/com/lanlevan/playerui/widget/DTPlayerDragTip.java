/*
 * Dialog built from the drag-tip layout that closes when the user taps either the tip text or the
 * surrounding root layout.
 */
package com.lanlevan.playerui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.playerui.R;

public class DTPlayerDragTip extends DTDialog implements View.OnClickListener {
    public DTPlayerDragTip(Context context) {
        super(context);
        setView(R.layout.player_ui_dialog_player_drag_tip);
        setWidthPercentage(1f);
        setHeightPercentage(1f);
        TextView tv_drad_tip = (TextView) findViewById(R.id.tv_drag_tip);
        tv_drad_tip.setOnClickListener(this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both views share this listener; clicks from any other id are ignored.
        if (id == R.id.relativeLayout || id == R.id.tv_drag_tip) {
            dismiss();
        }
    }


}
