/*
 * Binds local project rows: the name, a size line that counts panoramas with photos and adds the
 * formatted total file size, and a thumbnail read from a file path. The state cover is shown only
 * when there is no existing thumbnail file to load.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

import java.io.File;
import java.util.ArrayList;

public class AdapterSimpleLocal extends AdapterSimple<F4PlusPanoramicProject> {

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);
        F4PlusPanoramicProject data = (F4PlusPanoramicProject) getItemAt(position);
        Resources resources = holder.itemView.getResources();

        TextView itemNameText = (TextView) holder.getView(R.id.itemNameText);
        itemNameText.setText(data.getProjectName());

        TextView itemSizeText = (TextView) holder.getView(R.id.itemSizeText);

        int size = data.getTotalFileSize();
        ArrayList<Panoramic> list = data.getPanoramicArrayList();
        int photocount = 0;
        // Only panoramas whose photo is not empty are counted, and a null or empty list gives 0.
        if (list != null && !list.isEmpty()) {
            for (Panoramic pano : list) {
                if (!pano.photoEmpty()) {
                    photocount++;
                }
            }
        }

        String sizeUnit = FileUtil.formetFileSize(size);
        // The plural format is used above one photo; for example, 3 photos and 5 MB pass 3 and the
        // formatted size to project_sizes_format.
        String count = resources.getString(photocount > 1 ? R.string.project_sizes_format : R.string.project_size_format, photocount, sizeUnit);
        itemSizeText.setText(count);

        ImageView thumbImageView = (ImageView) holder.findViewById(R.id.thumbImageView);

        if(!TextUtils.isEmpty(data.getProjectThumbUrl())) {
            // The thumbnail URL is treated as a local path, and a missing file leaves the image
            // cleared with the cover shown.
            File file = new File(data.getProjectThumbUrl());
            if(file.exists()) {
                loadImage(file, R.mipmap.public_detu_logo_empty_2, thumbImageView);
                toggleStateCoverLayout(holder, false);

            } else {
                // Clearing is needed because a recycled holder would otherwise still show an
                // earlier row's picture.
                thumbImageView.setImageDrawable(null);
                toggleStateCoverLayout(holder, true);
            }
        } else {
            thumbImageView.setImageDrawable(null);
            toggleStateCoverLayout(holder, true);
        }

    }
}
