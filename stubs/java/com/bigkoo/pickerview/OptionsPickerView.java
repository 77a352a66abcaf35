/*
 * Builder collects the colours, title, text size and start positions, and build makes the panel.
 * setPicker stores both item lists, and show attaches the panel over android.R.id.content once.
 * option1 and option2 hold the choice; every tap, setPicker or setSelectOptions rebuilds both
 * adapters through refresh so the chosen items get the centre colour. Unlike the library, whose
 * columns are scrolling wheels, these columns are plain lists and nothing is animated.
 */
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView 3.x's options picker (not served): a panel laid over the
 * activity's content, on a mask, with a title bar (cancel, title, submit) and two columns, the
 * first items and the second items that belong to the chosen first one. Tapping an item chooses
 * it; submit reports the chosen positions to the select listener and closes the panel; cancel or a
 * tap on the mask closes it. Its views carry the library's ids as tags: btnCancel, tvTitle,
 * btnSubmit, options1, options2.
 */
public class OptionsPickerView<T> {

    private final Activity activity;
    private final Builder builder;
    private final FrameLayout rootView;
    private final ListView options1View;
    private final ListView options2View;
    private List<T> options1Items = new ArrayList<>();
    private List<List<T>> options2Items = new ArrayList<>();
    private int option1;
    private int option2;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        this.activity = (Activity) builder.context;
        option1 = builder.option1;
        option2 = builder.option2;

        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(builder.backgroundId);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setClickable(true);
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setBackgroundColor(builder.titleBgColor);
        Button cancel = button("btnCancel", "取消", builder.cancelColor);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = new TextView(activity);
        title.setTag("tvTitle");
        title.setText(builder.titleText);
        title.setTextColor(builder.titleColor);
        title.setGravity(Gravity.CENTER);
        Button submit = button("btnSubmit", "确定", builder.submitColor);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.listener != null) {
                    builder.listener.onOptionsSelect(option1, option2, 0, v);
                }
                dismiss();
            }
        });
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        titleBar.addView(submit);
        content.addView(titleBar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setBackgroundColor(builder.bgColor);
        options1View = column("options1");
        options2View = column("options2");
        options1View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                option1 = position;
                option2 = Math.min(option2, options2Items.get(position).size() - 1);
                refresh();
            }
        });
        options2View.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                option2 = position;
                refresh();
            }
        });
        int wheelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
                activity.getResources().getDisplayMetrics());
        wheels.addView(options1View, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(options2View, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        content.addView(wheels);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        refresh();
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
        refresh();
    }

    public void show() {
        if (rootView.getParent() == null) {
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(rootView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // setSelection only scrolls each list to the chosen row; the choice is marked by colour,
        // not by sitting in a centre band as on the library's wheels.
        options1View.setSelection(option1);
        options2View.setSelection(option2);
    }

    /**
     * Private here, unlike the library's public dismiss, so only cancel, submit or a tap on the
     * mask closes the panel.
     */
    private void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private void refresh() {
        options1View.setAdapter(new ItemAdapter(options1Items, option1));
        options2View.setAdapter(new ItemAdapter(option1 < options2Items.size() ? options2Items.get(option1) : new ArrayList<T>(), option2));
    }

    private Button button(String tag, String text, int color) {
        Button button = new Button(activity);
        button.setTag(tag);
        button.setText(text);
        button.setTextColor(color);
        button.setBackgroundColor(0);
        return button;
    }

    private ListView column(String tag) {
        ListView column = new ListView(activity);
        column.setTag(tag);
        column.setDivider(new ColorDrawable(builder.dividerColor));
        column.setDividerHeight(1);
        return column;
    }

    /**
     * One column's items, the chosen one in the centre text colour.
     */
    private class ItemAdapter extends BaseAdapter {

        private final List<T> items;
        private final int chosen;

        ItemAdapter(List<T> items, int chosen) {
            this.items = items;
            this.chosen = chosen;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView == null ? new TextView(activity) : (TextView) convertView;
            text.setText(String.valueOf(items.get(position)));
            text.setTextSize(builder.contentTextSize);
            text.setTextColor(position == chosen ? builder.textColorCenter : builder.textColorOut);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 16, 0, 16);
            return text;
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    /**
     * The picker's settings, with the library's defaults.
     */
    public static class Builder {

        private final Context context;
        private final OnOptionsSelectListener listener;
        private String titleText = "";
        private int contentTextSize = 18;
        private int dividerColor = 0xFFD5D5D5;
        private int option1;
        private int option2;
        private int bgColor = 0xFFFFFFFF;
        private int titleBgColor = 0xFFF5F5F5;
        private int titleColor = 0xFF000000;
        private int cancelColor = 0xFF057DFF;
        private int submitColor = 0xFF057DFF;
        private int textColorCenter = 0xFF2A2A2A;
        private int textColorOut = 0xFFA8A8A8;
        private int backgroundId = 0xBF000000;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2) {
            this.option1 = option1;
            this.option2 = option2;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setCancelColor(int cancelColor) {
            this.cancelColor = cancelColor;
            return this;
        }

        public Builder setSubmitColor(int submitColor) {
            this.submitColor = submitColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * Whether a column's label shows only beside the centre item; the columns here carry no
         * labels, so it changes nothing.
         */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /**
         * The colour of the mask laid over the activity behind the panel.
         */
        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
