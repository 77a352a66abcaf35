/*
 * Binds cloud project rows: the name, a scene count line, the thumbnail and a state cover with
 * optional text. The cover is hidden only when the status is COMPLETE and a thumbnail URL exists.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

public class AdapterSimpleCloud extends AdapterSimple<NetProject.Project> {

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);
        NetProject.Project project = (NetProject.Project) getItemAt(position);

        TextView itemNameText = (TextView) holder.getView(R.id.itemNameText);
        itemNameText.setText(project.getName());
        TextView itemSizeText = (TextView) holder.getView(R.id.itemSizeText);
        int photocount = project.getScenecount();
        // Counts above 1 use the plural string, and 0 or 1 use the singular one; each is formatted
        // with the scene count.
        String size = holder.getConvertView().getResources().getString(photocount > 1 ? R.string.project_netProjectCounts : R.string.project_netProjectCount, project.getScenecount());
        itemSizeText.setText(size);

        ImageView thumbImageView = (ImageView) holder.findViewById(R.id.thumbImageView);
        View thumbDefImageView = holder.findViewById(R.id.thumbDefImageView);

        if(TextUtils.isEmpty(project.getThumb())) {
                // The image is cleared because holders are recycled and would otherwise keep an
                // earlier row's picture.
                thumbImageView.setImageDrawable(null);

            //加载默认缩略图
            thumbDefImageView.setVisibility(View.VISIBLE);
        } else {
            // Loaded from the thumbnail URL, with the empty-logo resource passed as the
            // placeholder.
            loadImage(project.getThumb(), R.mipmap.public_detu_logo_empty_2, thumbImageView);

            thumbDefImageView.setVisibility(View.GONE);
        }

        if (NetProject.State.value(project.getStatus()) == NetProject.State.COMPLETE) {
            setCoverStateText(holder, "");
            toggleStateCoverLayout(holder, false);

            // A complete project without a thumbnail still gets the cover over the blank image,
            // with no text.
            if (TextUtils.isEmpty(project.getThumb())) {
                setCoverStateText(holder, "");
                toggleStateCoverLayout(holder, true);
            }

        } else {
            // Any status other than COMPLETE shows the cover with the stitching text.
            String stateText = holder.getConvertView().getResources().getString(R.string.project_stateStitch);
            setCoverStateText(holder, stateText);
            toggleStateCoverLayout(holder, true);
        }

        // The 0x33 alpha makes the cover black at about 20% opacity.
        holder.findViewById(R.id.stateCoverView).setBackgroundColor(Color.parseColor("#33000000"));
    }
}
