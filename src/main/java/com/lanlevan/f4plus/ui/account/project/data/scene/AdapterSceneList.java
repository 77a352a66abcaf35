/*
 * Binds each Panoramic scene row, reusing the shared list adapter's item layout with its upload,
 * size and progress views hidden.
 */
package com.lanlevan.f4plus.ui.account.project.data.scene;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.data.AdapterSimple;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

import java.io.File;

/**
 * Scene适配器
 */
public class AdapterSceneList extends AdapterSimple<Panoramic> {

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);

        // Scene rows show only a title and a thumbnail, so the upload and size parts of the shared
        // layout stay hidden.
        holder.findViewById(R.id.uploadActionImage).setVisibility(View.GONE);
        holder.findViewById(R.id.itemSizeText).setVisibility(View.GONE);
        holder.findViewById(R.id.progressBar).setVisibility(View.GONE);

        Panoramic panoramic = getItemAt(position);

        TextView textViewTitle = holder.getView(R.id.itemNameText);
        textViewTitle.setText(panoramic.getTitle());

        ImageView thumbImageView = holder.findViewById(R.id.thumbImageView);
        // A thumbnail is loaded only when its path is set and the file exists on disk. Otherwise
        // the image is cleared and the state cover layout is shown, so a recycled row does not
        // keep an earlier picture.
        if (!TextUtils.isEmpty(panoramic.getThumbUrl())) {
            File file = new File(panoramic.getThumbUrl());
            if (file.exists()) {
                loadImage(file, R.mipmap.public_detu_logo_empty_2, thumbImageView);
                toggleStateCoverLayout(holder, false);

            } else {
                thumbImageView.setImageDrawable(null);
                toggleStateCoverLayout(holder, true);
            }
        } else {
            thumbImageView.setImageDrawable(null);
            toggleStateCoverLayout(holder, true);
        }

    }
}
