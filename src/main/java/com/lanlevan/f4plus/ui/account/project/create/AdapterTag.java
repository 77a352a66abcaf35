/*
 * Adapter for the scene title tag chips: each SimpleTag holds a tag string and a checked flag, and
 * binding writes the string into tagTextView of the project_tag_item layout.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.ui.adapter.AdapterBase;
import com.lanlevan.module.ui.adapter.ViewHolderBase;

public class AdapterTag extends AdapterBase<AdapterTag.SimpleTag, ViewHolderBase> {
    @Override
    public void onBindViewHolder(ViewHolderBase holder, int position) {
        super.onBindViewHolder(holder, position);
        SimpleTag itemAt = getItemAt(position);
        // Only the tag text is bound; the checked flag does not affect the view.
        TextView textView = (TextView) holder.findViewById(R.id.tagTextView);
        textView.setText(itemAt.getTag());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.project_tag_item;
    }


    /**
     * 标签的实体
     */
    public static class SimpleTag implements Checkable {
        private boolean checked;
        private String tag;

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean isChecked() {
            return this.checked;
        }

        @Override
        public void toggle() {
            this.checked = !this.checked;
        }

        /**
         * Two SimpleTags are equal when both tags are non-empty and match; if either tag is empty,
         * or obj is not a SimpleTag, it falls back to identity comparison.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof SimpleTag)) {
                return super.equals(obj);
            }
            SimpleTag tag = (SimpleTag) obj;
            if (TextUtils.isEmpty(this.tag) || TextUtils.isEmpty(tag.getTag())) {
                return super.equals(obj);
            }
            return this.tag.equals(tag.getTag());
        }
    }
}
