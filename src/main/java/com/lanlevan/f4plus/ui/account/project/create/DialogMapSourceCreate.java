/*
 * Bottom-anchored dialog, 90 percent of the screen wide, that asks where a floor plan should come
 * from and reports either the camera or the album choice to an OnDialogSourceListener.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.dialog.DTDialog;

/**
 * 平面图的创建
 */
public class DialogMapSourceCreate extends DTDialog implements View.OnClickListener {

    OnDialogSourceListener listener;

    public DialogMapSourceCreate(Context context, OnDialogSourceListener listener) {
        super(context);
        this.listener = listener;
        View contentView = View.inflate(context, R.layout.project_dialog_map_create, null);
        setView(contentView);
        setGravity(Gravity.BOTTOM);
        setWidthPercentage(0.9f);
        contentView.findViewById(R.id.mapCreateTakePhotoView).setOnClickListener(this);
        contentView.findViewById(R.id.mapCreateAlbumView).setOnClickListener(this);
        contentView.findViewById(R.id.cancelView).setOnClickListener(this);
    }

    /**
     * Every tap dismisses first, so the dialog is gone before the listener runs; the cancel view
     * only dismisses.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.mapCreateTakePhotoView:
                if (null != this.listener) {
                    this.listener.onClickDialogTakePhoto();
                }
                break;
            case R.id.mapCreateAlbumView:
                if (null != this.listener) {
                    this.listener.onClickDialogAlbum();
                }
                break;
        }
    }

    public interface OnDialogSourceListener {
        void onClickDialogTakePhoto();

        void onClickDialogAlbum();
    }
}
