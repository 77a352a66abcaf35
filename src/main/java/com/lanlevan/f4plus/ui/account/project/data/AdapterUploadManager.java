/*
 * Binds rows of the upload manager list and refreshes them in place as uploads progress. Callers
 * report a change with itemProgressChange or itemStateChange, which put the project into the list
 * and notify the row with a payload. The payload bind then redraws only the action icon, the size
 * text and the progress bar, while a full bind also loads the thumbnail and name and sets the
 * click listener. updateState picks the icon and state text, and updateProgress may then replace
 * that text and sets the bar, so both binds call them in that order. Action icon taps go to
 * OnClickUploadActionListener with the row's current position.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.core.UploadState;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

import java.util.List;

public class AdapterUploadManager extends AdapterSimple<F4PlusPanoramicProject> {

    /**
     * These are the payloads passed to notifyItemChanged; the payload bind treats them the same
     * way and only checks that some payload is present.
     */
    private int STATE_PROGRESS = 1;
    private int STATE_CHANGE = 2;
    OnClickUploadActionListener onClickUploadActionListener;


    public void setOnClickUploadActionListener(OnClickUploadActionListener onClickUploadActionListener) {
        this.onClickUploadActionListener = onClickUploadActionListener;
    }


    public void itemProgressChange(F4PlusPanoramicProject item) {
        int position = getIndexInList(item);
        // Items not in the list are ignored, since a negative index means not found.
        if (position >= 0) {
            // The passed object replaces the stored one, so later binds read its state and sizes.
            getAdapterData().set(position, item);
            notifyItemChanged(position, STATE_PROGRESS);
        }
    }

    public void itemStateChange(F4PlusPanoramicProject item) {
        LogUtil.i(this, "itemStateChange");
        int position = getIndexInList(item);
        if (position >= 0) {
            getAdapterData().set(position, item);
            notifyItemChanged(position, STATE_CHANGE);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);

        if(payloads != null && !payloads.isEmpty()) {
            // Progress and state payloads of one layout pass come merged, so either one shows the
            // item's present state, then its progress.
            updateState(holder, position);
            updateProgress(holder, getItemAt(position).getState(), position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);
        F4PlusPanoramicProject data = (F4PlusPanoramicProject) getItemAt(position);
        ImageView thumbImageView = (ImageView) holder.findViewById(R.id.thumbImageView);
        // The stored thumbnail is a file path, so it is prefixed with a file scheme before Glide
        // loads it.
        Glide.with(thumbImageView).load("file://" + data.getProjectThumbUrl()).into(thumbImageView);

        TextView itemNameText = (TextView) holder.findViewById(R.id.itemNameText);
        itemNameText.setText(data.getProjectName());

        updateState(holder,position);
        updateProgress(holder, data.getState(), position);
        // The state cover is hidden on every full bind of an upload row.
        toggleStateCoverLayout(holder, false);

        ImageView iconImageView = (ImageView) holder.findViewById(R.id.uploadActionImage);

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickUploadActionListener != null) {
                    onClickUploadActionListener.onClickUpload(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * 更新按钮显示的状态
     */
    private void updateState(ViewHolderBase holder,int position) {
        ImageView iconImageView = (ImageView) holder.findViewById(R.id.uploadActionImage);
        iconImageView.setVisibility(View.VISIBLE);


        F4PlusPanoramicProject data = (F4PlusPanoramicProject) getItemAt(position);
        Resources resources = holder.getConvertView().getResources();
        String uploadIng = resources.getString(R.string.project_stateUploadIng);
        String pause = resources.getString(R.string.project_stateUploadPause);
        String waite = resources.getString(R.string.project_stateUploadWaite);
        String uploadError = resources.getString(R.string.project_stateUploadError);

        int state = data.getState();
        String unit = FileUtil.formetFileSize(data.getTotalFileSize());
        TextView itemSizeText = (TextView) holder.findViewById(R.id.itemSizeText);
        // Active uploads show the pause icon. Ended uploads show the upload icon, with the error
        // text for state -1 and the paused text otherwise. Queued uploads show the pause icon with
        // the waiting text. A state that matches none of these keeps the earlier icon image and
        // text.
        if (UploadState.isIng(state)) {
            iconImageView.setImageResource(R.mipmap.project_upload_action_pause);
            itemSizeText.setText(resources.getString(R.string.project_uploadProjectState, uploadIng, unit));
        } else {
            if (UploadState.isOver(state)) {
                iconImageView.setImageResource(R.mipmap.project_upload_action_uploading);
                if (state == -1) {
                    itemSizeText.setText(resources.getString(R.string.project_uploadProjectState, uploadError, unit));
                } else {
                    itemSizeText.setText(resources.getString(R.string.project_uploadProjectState, pause, unit));
                }
            } else if (UploadState.isInQueue(state)) {
                iconImageView.setImageResource(R.mipmap.project_upload_action_pause);
                itemSizeText.setText(resources.getString(R.string.project_uploadProjectState, waite, unit));
            }
        }
    }

    /**
     *  更新进度条
     */
    private void updateProgress(ViewHolderBase holder, int state,int position) {
        F4PlusPanoramicProject data = (F4PlusPanoramicProject) getItemAt(position);

        ProgressBar progressBar = (ProgressBar) holder.findViewById(R.id.progressBar);
        TextView itemSizeText = (TextView) holder.findViewById(R.id.itemSizeText);
        // Made visible on every refresh, which undoes the base bind hiding it.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        int totalSize = data.getTotalFileSize();
        long soFarSize = data.getSoFarFileSize();
        Resources resources = itemSizeText.getContext().getResources();

        // In state 3 the size text becomes the uploading label joined to the bytes sent, plus the
        // total, replacing what updateState wrote.
        if (state == 3) {
            String uploadIng = resources.getString(R.string.project_stateUploadIng);
            String unit = FileUtil.formetFileSize(data.getTotalFileSize());
            String soFarUnit = FileUtil.formetFileSize(data.getSoFarFileSize());
            itemSizeText.setText(resources.getString(R.string.project_uploadProjectState, uploadIng + soFarUnit, unit));
        }

        // A zero total is skipped before dividing, and with nothing sent yet the bar is left as it
        // is.
        if (totalSize == 0 || soFarSize == 0) {
            return;
        }
        // For example, 256 of 1024 bytes gives 0.25 * 100 = 25.
        int progress = (int) (soFarSize * 1.F / totalSize * 100F);

        progressBar.setProgress(progress);
    }

    public interface OnClickUploadActionListener {
        /**
         * Receives the row's adapter position read at tap time.
         */
        void onClickUpload(int position);
    }
}
