/*
 * Base list adapter for project rows: it builds each row from one layout, sizes the thumbnail area
 * to the screen, and wires the content and menu clicks. Subclasses call super.onBindViewHolder
 * first and then fill in names, sizes, thumbnails and the state cover with toggleStateCoverLayout
 * and setCoverStateText. The base bind hides the upload icon and progress bar, so a row shows them
 * only if a subclass turns them back on, as the upload manager adapter does. Menu clicks go to the
 * OnClickMenuListener, and content clicks go to clickView with the row's current position.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.widget.SwipeItemLayout;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.ui.adapter.AdapterBase;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

public abstract class AdapterSimple<T> extends AdapterBase<T, ViewHolderBase> {
    public static final String KEY_MENU_TEXT = "menuText";
    public static final String KEY_MENU_COLOR = "menuColor";

    private OnClickMenuListener onClickMenuListener;
    /**
     * Read only in onCreateViewHolder, so a change affects rows created afterwards and leaves
     * existing holders as they are.
     */
    private boolean swipeEnable = true;

    public void setOnClickMenuListener(OnClickMenuListener onClickMenuListener) {
        this.onClickMenuListener = onClickMenuListener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
        int screenWidth = DTUtils.getScreenWidth(parent.getContext());
        // Row height is 18% of the screen width, cast down; for example, a 1080 px screen gives
        // 1080 * 0.18 = 194.4, so 194 px.
        int height = (int) (screenWidth * 0.18);
        final View itemView = View.inflate(parent.getContext(), getItemLayoutId(), null);
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // An item inflated with a null parent normally has no layout params, so a row as wide as
        // the screen and of that height is supplied.
        if (params == null) {
            params = new ViewGroup.LayoutParams(screenWidth, height);
        }
        itemView.setLayoutParams(params);

        // The cover layout, the cover view and the thumbnail are each made as tall as the row and
        // twice as wide, 194 by 388 px in the example above.
        View view = itemView.findViewById(R.id.stateCoverLayout);
        ViewGroup.LayoutParams coverLpt = view.getLayoutParams();
        coverLpt.height = height;
        coverLpt.width = height * 2;

        view = itemView.findViewById(R.id.stateCoverView);
        ViewGroup.LayoutParams coverVPt = view.getLayoutParams();
        coverVPt.height = height;
        coverVPt.width = height * 2;

        ImageView thumbImageView = (ImageView) itemView.findViewById(R.id.thumbImageView);
        ViewGroup.LayoutParams thumbImageViewPt = thumbImageView.getLayoutParams();
        thumbImageViewPt.height = height;
        thumbImageViewPt.width = height * 2;

        SwipeItemLayout swipeItemLayout = (SwipeItemLayout) itemView.findViewById(R.id.swipeItemLayout);
        swipeItemLayout.setSwipeEnable(swipeEnable);

        ViewHolderBase holder = new ViewHolderBase(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);

        ImageView iconImageView = (ImageView) holder.findViewById(R.id.uploadActionImage);
        // Hidden on every bind so recycled rows do not keep them; subclasses show them again where
        // needed.
        iconImageView.setVisibility(View.GONE);
        ProgressBar progressBar = (ProgressBar) holder.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        holder.findViewById(R.id.itemViewContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so a row that moved after binding reports
                // where it is now.
                clickView(holder.getAdapterPosition(),holder,v);
            }
        });

        holder.getView(R.id.menuImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu taps are ignored when no listener is set.
                if (onClickMenuListener != null) {
                    onClickMenuListener.onClickMenuItem(v, holder.getAdapterPosition());
                }
            }
        });
    }

    protected void toggleStateCoverLayout(ViewHolderBase holder, boolean vis) {
        FrameLayout flCover = (FrameLayout) holder.findViewById(R.id.stateCoverLayout);
        if (vis) {
            flCover.setVisibility(View.VISIBLE);
        } else {
            flCover.setVisibility(View.GONE);
        }
    }

    protected void setCoverStateText(ViewHolderBase holder, String state) {
        TextView stateTextView = (TextView) holder.findViewById(R.id.stateText);
        stateTextView.setText(state);
    }

    public interface OnClickMenuListener {
        /**
         * The int passed here is the row's adapter position.
         */
        void onClickMenuItem(View view, int id);
    }

    @Override
    public int getItemLayoutId(){
         return R.layout.project_item_data_simple;
    }
}
