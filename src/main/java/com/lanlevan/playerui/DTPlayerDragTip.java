/*
 * Full-screen tip dialog for the player drag hint, built at 100% width and height. A tap on the
 * hint text or on the root relativeLayout dismisses it.
 */
package com.lanlevan.playerui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.dialog.DTDialog;

public class DTPlayerDragTip extends DTDialog implements View.OnClickListener {

    public DTPlayerDragTip(Context context) {
        super(context);
        setView(R.layout.player_dialog_player_drag_tip);
        setWidthPercentage(1f);
        setHeightPercentage(1f);
        TextView dragTextView = (TextView)findViewById(R.id.tv_drag_tip);
       dragTextView.setOnClickListener(this);
        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativeLayout);
        relativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both views share this listener, so either id closes the tip.
        if (id == R.id.relativeLayout || id == R.id.tv_drag_tip) {
            dismiss();
        }
    }
}
