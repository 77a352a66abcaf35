/*
 * Horizontally scrolling option picker that centers the selected item, snaps to the nearest item
 * when a drag ends, and reports whether the first and last items are on screen. setItems inflates
 * one text view per option into the scroll view's only child and clears isInit. The next layout
 * pass then runs init, which pads the ends so every item can reach the center and posts a step
 * that stores each item's centering scroll offset in its tag. Taps, selectItem and the snap on
 * touch release all read those tags, so they rely on that posted step having run. The selected
 * index lives in the HorizontalData object passed to setItems.
 */
package com.lanlevan.f4plus.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.DisplayUtil;

import java.util.List;

public class HorizontalModeSelector extends HorizontalScrollView {
    private ViewGroup content;
    private OnItemSelectChangedListener onItemSelectChangedListener;
    private DTCaptureSettingDialog.DialogDataModel.HorizontalData horizontalData;
    /**
     * The flag is true when no layout work is pending. setItems sets it false and init's posted
     * step sets it back, so every layout pass repeats init until that step runs.
     */
    private boolean isInit =true;
    private OnSideVisibleChanged onSideVisibleChanged;
    /**
     * Shared tap handler for all items. A tap on the selected item only recenters it. Otherwise
     * the listener, if any, can veto the change by returning false. Either way, the loop then
     * marks exactly the item at the stored selected index and scrolls to it, so a vetoed tap
     * recenters the old selection.
     */
    private OnClickListener onClickListener=new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.isSelected()){
                smoothScrollTo(((int) v.getTag()), 0);
                return;
            }
            if(onItemSelectChangedListener!=null){
                if(onItemSelectChangedListener.onSelectChanged(content.indexOfChild(v), horizontalData)){
                    horizontalData.setSelectedIndex(content.indexOfChild(v));
                }
            }else{
                horizontalData.setSelectedIndex(content.indexOfChild(v));
            }
            for (int i = 0,count=content.getChildCount(); i < count; i++) {
                if(i==horizontalData.getSelectedIndex()) {
                    View child = content.getChildAt(i);
                    child.setSelected(true);
                    smoothScrollTo(((int) child.getTag()), 0);
                    continue;
                }
                content.getChildAt(i).setSelected(false);
            }
        }
    };

    public HorizontalModeSelector(Context context) {
        this(context, null);
    }

    public HorizontalModeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalModeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnItemSelectChangedListener(OnItemSelectChangedListener onItemSelectChangedListener) {
        this.onItemSelectChangedListener = onItemSelectChangedListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // init runs only after setItems, once the children have real widths to measure.
        if(!isInit){
            init();
        }
    }

    private void init(){
        int count = content.getChildCount();
        for (int i = 0; i < count; i++) {
            View childAt = content.getChildAt(i);
            int childWidth =childAt.getWidth();
            Timber.i("ModeSelector childWidth :"+childWidth);
            // Each item after the first is spaced 30dp from the one before it.
            int leftMargin = DisplayUtil.dip2px(30);
            if(i==0) {
                // Example: a 400 px wide selector and a 100 px first item give a 150 px left
                // margin, which puts that item's center at the selector's center at scroll 0. The
                // last item gets the same margin on its right so it can also be centered.
                leftMargin = getWidth() / 2 - childWidth / 2;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)childAt.getLayoutParams();
                layoutParams.setMargins(leftMargin,layoutParams.topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);
                childAt.setLayoutParams(layoutParams);
                Timber.i("<begin>ModeSelector width :"+getWidth()+"childWidth,"+childWidth+",leftMargin :"+leftMargin);
            }else if(i==count-1){
                int rightMargin = getWidth() / 2 - childWidth / 2;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)childAt.getLayoutParams();
                layoutParams.setMargins(leftMargin,layoutParams.topMargin, rightMargin,layoutParams.bottomMargin);
                childAt.setLayoutParams(layoutParams);
                Timber.i("<end>ModeSelector width :"+getWidth()+"childWidth,"+childWidth+",rightMargin :"+rightMargin);
            }else{
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)childAt.getLayoutParams();
                layoutParams.setMargins(leftMargin,layoutParams.topMargin,layoutParams.rightMargin,layoutParams.bottomMargin);
                childAt.setLayoutParams(layoutParams);
                Timber.i("<mid>ModeSelector width :"+getWidth()+"childWidth,"+childWidth+",leftMargin :"+leftMargin);
            }
            childAt.setOnClickListener(onClickListener);
        }
        // The step is posted so the offsets are read after the new margins have been laid out.
        content.post(new Runnable() {
            @Override
            public void run() {
                int count = content.getChildCount();
                   int originLeft =0;
                for (int i = 0; i < count; i++) {
                    View childAt = content.getChildAt(i);
                    if(i==0){
                        // Offsets are measured from the first item's center, so the first item's
                        // tag is 0. With the first center at 200 and a later center at 350, that
                        // later item's tag is 150.
                        originLeft = childAt.getLeft()+childAt.getWidth()/2;
                    }
                    // scroll offset that centers this child
                    int to = childAt.getLeft() + childAt.getWidth()/2-originLeft;
                    childAt.setTag(to);
                    // Jumps without animation to the item that setItems marked as selected.
                    if(childAt.isSelected()){
                        scrollTo(to, 0);
                    }
                }
                isInit =true;
                checkChildVisible();
            }
        });
    }

    public void setItems(DTCaptureSettingDialog.DialogDataModel.HorizontalData data){
        this.horizontalData =data;
        List<String> list = data.getHorizontalOptions();
        content = (ViewGroup) getChildAt(0);
        // The first child of this scroll view must be a ViewGroup. All old items are removed
        // before the new options are added.
        content.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            String o = list.get(i);
            TextView inflate = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.horizontal_view_item, content, false);
            inflate.setText( o);
            // Only the item at the data's selected index starts selected, so an out-of-range index
            // leaves none selected.
            if(i==data.getSelectedIndex()){
                inflate.setSelected(true);
            }
            content.addView(inflate);
        }
        isInit =false;
        checkChildVisible();
    }

    public void selectItem(int index){
        int count = content.getChildCount();
        // An empty list and out-of-range indexes are ignored. Unlike a tap, this path skips the
        // change listener.
        if(count<=0||index<0||index>=count){
            return;
        }
        horizontalData.setSelectedIndex(index);
        for (int i = 0; i < count; i++) {
            if(i==horizontalData.getSelectedIndex()) {
                View child = content.getChildAt(i);
                child.setSelected(true);
                smoothScrollTo(((int) child.getTag()), 0);
                continue;
            }
            content.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Reads the selection from the views' selected state rather than from the data, and falls back
     * to 0 when no item is selected.
     */
    public int  getSelectedIndex(){
        int count = content.getChildCount();
        for (int i = 0; i < count; i++) {
            if(content.getChildAt(i).isSelected())
                return i;
        }
        return 0;
    }

    public interface OnItemSelectChangedListener{
        boolean onSelectChanged(int index, DTCaptureSettingDialog.DialogDataModel.HorizontalData data);
    }

    public interface OnSideVisibleChanged{
        void onFirstVisibleChanged(boolean visible);
        void onLastVisibleChanged(boolean visible);
    }

    public void setOnSideVisibleChanged(OnSideVisibleChanged onSideVisibleChanged) {
        this.onSideVisibleChanged = onSideVisibleChanged;
    }

    /**
     * The check needs at least two items. getLocalVisibleRect returns whether any part of the item
     * is on screen, so a partly shown item counts as visible. The callbacks fire on every check,
     * not only when the value changes.
     */
    private void checkChildVisible(){
        int count = content.getChildCount();
        if(count>=2){
            Rect visibleRect = new Rect();
            getHitRect(visibleRect);
            View firstChildAt = content.getChildAt(0);
            View lastChild = content.getChildAt(count - 1);
            if(onSideVisibleChanged!=null){
                onSideVisibleChanged.onFirstVisibleChanged(firstChildAt.getLocalVisibleRect(visibleRect));
                onSideVisibleChanged.onLastVisibleChanged(lastChild.getLocalVisibleRect(visibleRect));
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkChildVisible();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

            if(MotionEvent.ACTION_UP==ev.getAction()){

                // snap to the child nearest to the current scroll position
                int scrollX = getScrollX();
                int count = content.getChildCount();
                for (int i = 0; i < count; i++) {
                    // If scrollX matched no earlier pair of offsets, it lies past the second-last
                    // item's offset, so the last item is chosen.
                    if(i==count-1){
                        content.getChildAt(i).callOnClick();
                        return true;
                    }
                    int start = (int) content.getChildAt(i).getTag();
                    int end = (int) content.getChildAt(i+1).getTag();
                    if(scrollX>=start&&scrollX<=end){
                        // Example: with tags 120 and 250 and scrollX 200, the midpoint is 185, so
                        // the later item is picked. callOnClick reuses the tap path, including the
                        // listener veto.
                        if(scrollX<=(start+end)/2){
                            content.getChildAt(i).callOnClick();
                        }else{
                            content.getChildAt(i+1).callOnClick();
                        }
                        // Returning here without calling the superclass means the release does not
                        // start the scroll view's own fling.
                        return true;
                    }
                }
            }
        return super.onTouchEvent(ev);
    }
}
