/*
 * Adapter for WorkSceneInfo cells that sizes each cell from the screen and highlights the checked
 * scene. checkedByPositionAndUpdateView unchecks the first checked item and checks the new one.
 * checkedByNameAndUpdateView finds the position by name first. Both notify only the affected rows,
 * and onBindViewHolder turns the checked flag into a white frame behind the thumbnail.
 */
package com.lanlevan.playerui;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.ui.adapter.AdapterBase;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

public class AdapterPanoItem extends AdapterBase<WorkSceneInfo, ViewHolderBase> {

    private  int padding;
    @Override
    public int getItemLayoutId() {
        return R.layout.player_item_pano_list_info;
    }

    public AdapterPanoItem(){

    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {

        DisplayMetrics metrics = parent.getContext().getResources().getDisplayMetrics();
       // In landscape the height is used, so the cell width comes from the same physical screen
       // side in both orientations.
       int widthPixels = DTUtils.isLandscape(parent.getContext())?metrics.heightPixels : metrics.widthPixels;
       View itemView = View.inflate(parent.getContext(),getItemLayoutId(),null);
       // About three and a half cells fit across the screen. For example, 1080 px gives (int)(1080
       // / 3.5) = 308 px wide cells with 154 px tall thumbnails.
       int UNI_WIDTH = (int) (widthPixels/3.5);

       ImageView ivThumb = ViewUtil.findViewById(itemView,R.id.iv_thumb);
       RelativeLayout.LayoutParams lpThumb = (RelativeLayout.LayoutParams) ivThumb.getLayoutParams();
       lpThumb.width = UNI_WIDTH;
       lpThumb.height = UNI_WIDTH/2;
       padding = (int)DTUtils.dpToPx(parent.getContext(),2);
       ivThumb.setPadding(padding,padding,padding,padding);
       // This is the same params object as lpThumb, cast to its superclass. At density 3 the 2dp
       // padding is 6 px and each margin is 12 px.
       ViewGroup.MarginLayoutParams  lpThumbMargin = (ViewGroup.MarginLayoutParams) ivThumb.getLayoutParams();
       lpThumbMargin.setMargins(padding*2,padding*2,padding*2,padding*2);
       ivThumb.setLayoutParams(lpThumb);

       TextView ivText = ViewUtil.findViewById(itemView,R.id.tv_title);
       ViewGroup.MarginLayoutParams  lpText = (ViewGroup.MarginLayoutParams) ivText.getLayoutParams();
       lpText.setMargins(padding,0,padding,padding);

       // Inflating with a null parent drops the layout's root params, so the cell width is set
       // here explicitly.
       RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(UNI_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
       itemView.setLayoutParams(lp);
       return new ViewHolderBase(itemView);
    }

    public void checkedByPositionAndUpdateView(int position) {

        int preCheckedPos = getCheckedItemPosition();

        // Passing INVALID_POSITION only clears the current selection. Passing the already checked
        // position unchecks it and checks it again.
        if(preCheckedPos != ListView.INVALID_POSITION){
            WorkSceneInfo project = getItemAt(preCheckedPos);
            project.setChecked(false);
            notifyItemChanged(preCheckedPos);
        }
        if(position != ListView.INVALID_POSITION) {
            WorkSceneInfo project = getItemAt(position);
            project.setChecked(true);
            notifyItemChanged(position);
        }
    }

    private int getCheckedItemPosition() {

        int N = getItemCount();

        for(int i = 0; i < N; i++){
            WorkSceneInfo info = getItemAt(i);
            if(info.isChecked())
                return i;
        }

        return ListView.INVALID_POSITION;
    }


    /**
     * Names are matched case-insensitively and the first hit is checked. With no match the earlier
     * selection stays and -1 is returned.
     */
    public int checkedByNameAndUpdateView(String name) {
        int nowCheckedPos = ListView.INVALID_POSITION;
        int N = getItemCount();

        for(int i = 0; i < N; i++){
            WorkSceneInfo scene = getItemAt(i);
            if(scene.getName().equalsIgnoreCase(name)){
                checkedByPositionAndUpdateView(i);
                nowCheckedPos = i;
                break;
            }
        }
        return nowCheckedPos;
    }

    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {

        super.onBindViewHolder(holder, position);
        WorkSceneInfo data =  getItemAt(position);
        TextView textView = holder.getView(R.id.tv_title);
        ImageView ivThumb = holder.getView(R.id.iv_thumb);
        String thumbUrl = "";

        if (data != null) {
            textView.setText(data.getTitle());
            textView.setTextColor(textView.getResources().getColor(android.R.color.white));
            thumbUrl = data.getThumbUrl();
            // The white background shows around the image through the 2dp padding, which makes it
            // act as a selection border.
            int bgRes = data.isChecked() ? android.R.color.white :
                    android.R.color.transparent;
            ivThumb.setBackgroundResource(bgRes);
        }

        loadImage(thumbUrl, R.mipmap.public_detu_logo_empty_2, ivThumb);
    }
}
