/*
 * Binds PlayerData items into full-width cards that show a thumbnail and a title, with each card's
 * height derived from the screen width.
 */
package com.lanlevan.f4plus.ui.simple;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.module.ui.adapter.AdapterBase;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

public class AdapterSimple extends AdapterBase<PlayerData, ViewHolderBase> {
    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        // Height is 0.64 of the screen width; for example, 1080 px wide gives 691.2, truncated to
        // 691 px.
        double ratio = DTUtils.getScreenWidth(parent.getContext()) * 0.64;
        int height = (int) ratio;
        View convertView = View.inflate(parent.getContext(), getItemLayoutId(), null);
        ViewGroup.LayoutParams lp = convertView.getLayoutParams();
        // Inflating without a parent usually leaves the view with no layout params, so new ones
        // are built; existing ones are overwritten to the same width and height.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        convertView.setLayoutParams(lp);
        return new ViewHolderBase(convertView);
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);
        PlayerData item = getItemAt(position);
        loadImage(item.getThumburl(), R.mipmap.public_detu_logo_empty_2, (ImageView) holder.getView(R.id.thumbImageView));
        ((TextView) holder.getView(R.id.titleTextView)).setText(item.getTitle());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_find_simple;
    }

}
