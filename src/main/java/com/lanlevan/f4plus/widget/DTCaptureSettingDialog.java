/*
 * Shows a camera settings dialog: a vertical list of setting names, with a horizontal row of that
 * setting's values over the tapped name. Callers build a DialogDataModel with
 * generateRecordSettingOptions or generatePhotographSettingOptions, which read current values from
 * CameraSettingState. They pass it to setVerticalItems before the list is laid out or clicked. A
 * tap on a name moves or shows the row there, hides that name, restores the name hidden before,
 * and loads the matching HorizontalData into the HorizontalModeSelector. Value choices reach
 * callers through the listener given to setOnItemSelectChangedListener.
 */
package com.lanlevan.f4plus.widget;

import android.animation.ValueAnimator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraSettingState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DTCaptureSettingDialog extends DTDialog {

    private ViewGroup horizontalLayout;
    private HorizontalModeSelector horizontalModeSelector;
    private RecyclerView recyclerView;
    private TextView horizontalTitle;
    private ImageView indicatorLeft;
    private ImageView indicatorRight;

    /**
     * Set by setVerticalItems and read by the item click handler, so it must be set before any
     * name is tapped.
     */
    private DialogDataModel dialogDataModel;
    private VerticalAdapter adapter;
    /**
     * The name currently hidden under the option row; null until the first tap.
     */
    private View preClickedView;

    public DTCaptureSettingDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity, R.style.dt_dialog_transparent);
        setContentView(R.layout.dialog_capture_setting);
        View content = getContentView();

        setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot cancel, so within this class the dialog closes
        // through the tap on the content root set up below.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        horizontalLayout = (ViewGroup) content.findViewById(R.id.horizontal_layout);
        horizontalModeSelector = (HorizontalModeSelector) content.findViewById(R.id.horizontal_odeSelector);
        indicatorLeft = (ImageView) content.findViewById(R.id.indicator_left);
        indicatorRight = (ImageView) content.findViewById(R.id.indicator_right);

        indicatorLeft.setOnClickListener(onClickListener);
        indicatorRight.setOnClickListener(onClickListener);

        horizontalTitle = (TextView) content.findViewById(R.id.horizontal_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new VerticalAdapter();
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new VerticalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View v, int position) {
                horizontalLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // Centers the row on the tapped item: an item at y 200 with height 60 and a row 80
                // high gives 200 + 30 - 40 = 190. Both halves use integer division before being
                // added to the float.
                float y = v.getY() + v.getHeight() / 2 - horizontalLayout.getHeight() / 2;
                // The row becomes visible only on a tap, and that same tap sets preClickedView, so
                // in this branch the previous name can be restored.
                if (horizontalLayout.getVisibility() == View.VISIBLE) {
                    // Slide the option row from its current position to the clicked item
                    final ValueAnimator va = ValueAnimator.ofFloat(horizontalLayout.getY(), y).setDuration(300);
                    va.start();
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float value = (float) animation.getAnimatedValue();
                            horizontalLayout.setY(value);
                        }
                    });
                    // The previous name is restored before the new one is hidden, so a second tap
                    // on the same name leaves it hidden.
                    preClickedView.setVisibility(View.VISIBLE);
                    v.setVisibility(View.INVISIBLE);
                } else {
                    // On the first tap the row appears at its target at once, without animation.
                    horizontalLayout.setVisibility(View.VISIBLE);
                    horizontalLayout.setY(y);
                    v.setVisibility(View.INVISIBLE);
                }
                // The tap position indexes the model's list in the same order that getKeys gave
                // the adapter.
                DialogDataModel.HorizontalData horizontalData =  dialogDataModel.verticalOptions.get(position);
                setHorizontalItems(horizontalData);
                preClickedView = v;
            }
        });

        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each arrow is hidden while the selector shows its first or last value, and shown
        // otherwise.
        horizontalModeSelector.setOnSideVisibleChanged(new HorizontalModeSelector.OnSideVisibleChanged(){
            @Override
            public void onFirstVisibleChanged(boolean isFirst) {
                indicatorLeft.setVisibility(isFirst ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onLastVisibleChanged(boolean isLast) {
                indicatorRight.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
            }
        });

    }

    /**
     * Keeps the model for tap lookups and gives the adapter only the title resource ids, in list
     * order.
     */
    public void setVerticalItems(DialogDataModel dialogDataModel) {
        this.dialogDataModel = dialogDataModel;
        adapter.setItems(dialogDataModel.getKeys());
    }

    public void setOnItemSelectChangedListener(HorizontalModeSelector.OnItemSelectChangedListener listener) {
        horizontalModeSelector.setOnItemSelectChangedListener(listener);
    }

    /**
     * horizontalKey is a string resource id, so setText(int) shows the matching string; the outer
     * class may read the nested class's private field.
     */
    private void setHorizontalItems(DialogDataModel.HorizontalData horizontalData) {
        horizontalModeSelector.setItems(horizontalData);
        horizontalTitle.setText(horizontalData.horizontalKey);

    }
    /**
     * Forwards to the selector; the index refers to the values last passed in through
     * setHorizontalItems.
     */
    public void selectHorizontalIndex(int index) {
        horizontalModeSelector.selectItem(index);
    }

    /**
     * Builds four rows in this order: delay, white balance, EV and record resolution, each
     * starting at the value CameraSettingState holds now.
     */
    public DialogDataModel generateRecordSettingOptions(){
        List<DialogDataModel.HorizontalData> verticalOptions = new ArrayList<>();
        // Delay takes its position from index(), while the other settings use enum ordinals. Each
        // string array must therefore list its values in that same order for the preselected entry
        // to match.
        int delayIndex = CameraSettingState.getInstance().getDelayRecordTime().index();
        DialogDataModel.HorizontalData delay = new DialogDataModel.HorizontalData(R.string.setting_delay, delayIndex,
                getContext().getResources().getStringArray(R.array.setting_record_delay));
        verticalOptions.add(delay);

        int wbIndex = CameraSettingState.getInstance().getWb().ordinal();
        DialogDataModel.HorizontalData wb = new DialogDataModel.HorizontalData(R.string.setting_wb, wbIndex,
                getContext().getResources().getStringArray(R.array.setting_record_wb));
        verticalOptions.add(wb);

        int evIndex = CameraSettingState.getInstance().getEv().ordinal();
        DialogDataModel.HorizontalData ev = new DialogDataModel.HorizontalData(R.string.setting_ev, evIndex,
                getContext().getResources().getStringArray(R.array.setting_record_ev));
        verticalOptions.add(ev);

        int recordIndex = CameraSettingState.getInstance().getRecordResolution().ordinal();
        DialogDataModel.HorizontalData resolution = new DialogDataModel.HorizontalData(R.string.setting_record_resolution, recordIndex,
                getContext().getResources().getStringArray(R.array.setting_record_resolution));
        verticalOptions.add(resolution);

        return new DialogDataModel(verticalOptions);
    }

    /**
     * Photo variant with five rows: capture delay, white balance, EV, ISO and shutter.
     */
    public DialogDataModel generatePhotographSettingOptions(){
        List<DialogDataModel.HorizontalData> verticalOptions = new ArrayList<>();

        // The capture delay comes from getDelayCaptureTime, but its labels come from the same
        // setting_record_delay array that recording uses.
        int delayIndex = CameraSettingState.getInstance().getDelayCaptureTime().index();
        DialogDataModel.HorizontalData delay = new DialogDataModel.HorizontalData(R.string.setting_delay, delayIndex,
                getContext().getResources().getStringArray(R.array.setting_record_delay));
        verticalOptions.add(delay);

        int wbIndex = CameraSettingState.getInstance().getWb().ordinal();
        DialogDataModel.HorizontalData wb = new DialogDataModel.HorizontalData(R.string.setting_wb, wbIndex,
                getContext().getResources().getStringArray(R.array.setting_record_wb));
        verticalOptions.add(wb);

        int evIndex = CameraSettingState.getInstance().getEv().ordinal();
        DialogDataModel.HorizontalData ev = new DialogDataModel.HorizontalData(R.string.setting_ev, evIndex,
                getContext().getResources().getStringArray(R.array.setting_record_ev));
        verticalOptions.add(ev);

        int isoIndex = CameraSettingState.getInstance().getIso().ordinal();
        DialogDataModel.HorizontalData iso = new DialogDataModel.HorizontalData(R.string.setting_iso, isoIndex,
                getContext().getResources().getStringArray(R.array.setting_iso));
        verticalOptions.add(iso);

        int shutterIndex = CameraSettingState.getInstance().getShutter().ordinal();
        DialogDataModel.HorizontalData shutter = new DialogDataModel.HorizontalData(R.string.setting_shutter, shutterIndex,
                getContext().getResources().getStringArray(R.array.setting_shutter));
        verticalOptions.add(shutter);

        return new DialogDataModel(verticalOptions);
    }


    /**
     * Lists setting titles given as string resource ids; each row's view is itself a TextView.
     */
    private static class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.MenuViewHolder> {

        /**
         * Null until setItems is called, and getItemCount reads its length, so setItems must run
         * before the list is laid out.
         */
        private int[] items;

        public void setItems(int[] items){
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertical_view_item, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            // setText with an int looks up a string resource rather than showing the number.
            int item = items[position];
            ((TextView)holder.itemView).setText(item);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        public final class MenuViewHolder extends RecyclerView.ViewHolder {

            public MenuViewHolder(final View itemView) {
                super(itemView);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder is an inner class, so each tap reads the adapter's current
                        // listener and passes the adapter position at click time.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(itemView, getAdapterPosition());
                        }
                    }
                });

            }
        }

        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        /**
         * 点击监听事件接口.
         */
        public interface OnItemClickListener {
            void onItemClick(View itemView, int position);
        }
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to both arrows.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.indicator_left:
                    break;
            }
        }
    };

    public static class DialogDataModel {

        /**
         * Row order here is the vertical list's order, and tap positions index into it.
         */
        private final List<HorizontalData> verticalOptions = new ArrayList<>();

        /**
         * Copies the given list, so later changes to the caller's list do not reach the model.
         */
        public DialogDataModel(List<HorizontalData> verticalOptions) {
            this.verticalOptions.clear();
            this.verticalOptions.addAll(verticalOptions);
        }


        /**
         * Returns the title resource id of each row, in order; an empty model gives an empty
         * array.
         */
        public int[] getKeys(){
            int[] keys = new int[verticalOptions.size()];
            for(int i=0;i<keys.length;i++) {
                keys[i] = verticalOptions.get(i).horizontalKey;
            }

            return keys;
        }

        public static class HorizontalData {
            /**
             * String resource id of the setting's title.
             */
            private int horizontalKey;
            private final List<String> horizontalOptions = new ArrayList<>();
            /**
             * Position of the current value in horizontalOptions; it is not checked against the
             * list's size.
             */
            private int selectedIndex;

            public HorizontalData(int key, int selectedIndex, String[] options) {
                this.horizontalKey = key;
                this.selectedIndex = selectedIndex;
                // Options are copied from the array in order.
                Collections.addAll(horizontalOptions, options);
            }

            public int getHorizontalKey() {
                return horizontalKey;
            }

            /**
             * Returns the live list, so a caller that changes it changes this data.
             */
            public List<String> getHorizontalOptions() {
                return horizontalOptions;
            }

            public int getSelectedIndex() {
                return selectedIndex;
            }

            /**
             * Only updates the stored index; nothing in this class passes the change on to the
             * selector.
             */
            public void setSelectedIndex(int selectedIndex) {
                this.selectedIndex = selectedIndex;
            }
        }
    }

}
