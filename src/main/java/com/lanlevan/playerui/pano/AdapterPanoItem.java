/*
 * Shows work scenes as fixed-width thumbnail cards and tracks which one is selected through each
 * item's own checked flag. onCreateViewHolder sizes every card from one screen dimension.
 * onBindViewHolder paints the title and thumbnail, and gives the checked card a white background.
 * The two checkedBy methods first clear the item found checked, then check the new one, and notify
 * both positions so those cards are rebound.
 */
package com.lanlevan.playerui.pano;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.ui.adapter.AdapterBase;
import com.lanlevan.module.ui.adapter.ViewHolderBase;
import com.lanlevan.playerui.R;

public class AdapterPanoItem extends AdapterBase<WorkSceneInfo, ViewHolderBase> {
    @Override
    public int getItemLayoutId() {
        return R.layout.player_ui_item_pano_list_info;
    }

    private int padding;

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();
        int screenSize = 0;
        // In landscape the height is used and in portrait the width, so the card size follows the
        // same physical edge whichever way the device is turned.
        if (DTUtils.isLandscape(parent.getContext())) {
            screenSize = dm.heightPixels;
        } else {
            screenSize = dm.widthPixels;
        }
        View view = View.inflate(parent.getContext(), R.layout.player_ui_item_pano_list_info, null);
        // Three and a half cards fit across that edge, and the thumbnail is half as tall as it is
        // wide; for example a 1080 px edge gives 1080 / 3.5 = 308 px wide and 154 px tall.
        int itemWidth = (int) (screenSize / 3.5);
        ImageView imageView = (ImageView) ViewUtil.findViewById(view, R.id.iv_thumb);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemWidth / 2;
        // The 2 dp value becomes, for example, 6 px at density 3; the thumbnail gets that as
        // padding and twice that as margin, and the title gets it on its sides and bottom.
        padding = (int) DTUtils.dpToPx(parent.getContext(), 2);
        imageView.setPadding(padding, padding, padding, padding);
        // This is the same params object as layoutParams, so these margins go into effect together
        // with the size when setLayoutParams runs below.
        ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
        imageLayoutParams.setMargins(padding * 2, padding * 2, padding * 2, padding * 2);
        imageView.setLayoutParams(layoutParams);
        TextView tvTitle = (TextView) ViewUtil.findViewById(view, R.id.tv_title);
        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) tvTitle.getLayoutParams();
        titleLayoutParams.setMargins(padding, 0, padding, padding);
        // The view was inflated without a parent, so the root gets RecyclerView params here,
        // fixing the card width to itemWidth.
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolderBase(view);
    }

    /**
     * Passing -1 only clears the current selection. For example, with item 2 checked, a call with
     * 5 unchecks 2, checks 5 and rebinds both cards.
     */
    public void checkedByPositionAndUpdateView(int position) {
        int checkedItemPosition = getCheckedItemPosition();
        if (checkedItemPosition != -1) {
            WorkSceneInfo oldInfo = getItemAt(checkedItemPosition);
            oldInfo.setChecked(false);
            notifyItemChanged(checkedItemPosition);
        }
        if (position != -1) {
            WorkSceneInfo newInfo = getItemAt(position);
            newInfo.setChecked(true);
            notifyItemChanged(position);
        }
    }

    /**
     * Linear scan that returns the first checked index, or -1 when none is checked or the list is
     * empty.
     */
    private int getCheckedItemPosition() {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            WorkSceneInfo item = getItemAt(i);
            if (item.isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches on name rather than title, ignoring case, and selects only the first match; the
     * return value is -1 whether or not a match is found.
     */
    public int checkedByNameAndUpdateView(String name) {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            WorkSceneInfo item = getItemAt(i);
            if (item.getName().equalsIgnoreCase(name)) {
                checkedByPositionAndUpdateView(i);
                break;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);
        WorkSceneInfo item = getItemAt(position);
        TextView tv_title = (TextView) holder.getView(R.id.tv_title);
        ImageView iv_thumb = (ImageView) holder.getView(R.id.iv_thumb);
        // For a null item the title and background are left as they were, and loadImage gets this
        // initial value together with the placeholder resource.
        String thumbUrl = "";
        if (item != null) {
            tv_title.setText(item.getTitle());
            tv_title.setTextColor(tv_title.getResources().getColor(android.R.color.white));
            thumbUrl = item.getThumbUrl();
            // The white background shows through the thumbnail's padding as a thin frame, which
            // marks the checked card.
            iv_thumb.setBackgroundResource(item.isChecked() ? android.R.color.white : android.R.color.transparent);
        }
        loadImage(thumbUrl, R.mipmap.public_detu_logo_empty_2, iv_thumb);
    }
}
