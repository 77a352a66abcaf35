/*
 * Lets the user edit a share title and description that arrive as Intent extras, and returns them
 * to the caller as an activity result. initViews reads "title", "desc", "shareMedia" and the two
 * emptiness flags. The right title-bar item runs sendData, which checks the flags and then hands
 * the text to resultData. resultData returns RESULT_OK with the edited text and the unchanged
 * shareMedia value. Pressing back returns RESULT_CANCELED with no data.
 */
package com.lanlevan.shareui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.widget.DTMenuItem;

/**
 * 分享编辑页面
 */
@Route(path = "/share/edit")
public class ActivityShareEdit extends ActivityWithTitleBar {

    EditText etTitle, etDesc;

    /**
     * Both flags default to true, so empty text is accepted unless the caller passes false in
     * "titleCanEmpty" or "descCanEmpty".
     */
    boolean  titleCanEmpty = true;
    boolean  descCanEmpty = true;

    /**
     * 分享平台 还原传递过去的int
     */
    int share_medaia = -1;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.share_ui_activity_share_edit, container, attachToRoot);
    }

    @Override
    public void initViews() {
        toggleBottomLineVisible(true);
        setTitle(R.string.share_ui_edit_page_title);
        getRightMemuItem().setTextColor(Color.parseColor("#666666"));
        getRightMemuItem().setText(R.string.share_ui_dialog_ok).setVisibility(View.VISIBLE);
        etTitle = ViewUtil.findViewById(this, R.id.et_title);
        etDesc = ViewUtil.findViewById(this, R.id.et_desc);

        titleCanEmpty = getIntent().getBooleanExtra("titleCanEmpty", true);
        descCanEmpty = getIntent().getBooleanExtra("descCanEmpty", true);

        String tit = getIntent().getStringExtra("title");
        String desc = getIntent().getStringExtra("desc");
        // Stays -1 when the caller gave no "shareMedia"; resultData puts it back into the result
        // unchanged.
        share_medaia = getIntent().getIntExtra("shareMedia", -1);

        etTitle.setText(tit);
        etDesc.setText(desc);
    }


    @Override
    protected void onRightMenuItemClicked(DTMenuItem menuItem) {
        super.onRightMenuItemClicked(menuItem);
        sendData();
    }


    @Override
    protected void onResume() {
        super.onResume();

        ViewUtil.showSoftKeyboard(etTitle, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ViewUtil.hideSoftKeyboard(etTitle);
    }

    private void sendData() {
        String title = etTitle.getText().toString();
        String desc = etDesc.getText().toString();

        // The title is checked before the description, so when both are empty and both are
        // required, only the title toast shows and the page stays open.
        if (!titleCanEmpty && TextUtils.isEmpty(title)) {
            toast(R.string.share_ui_edit_title_null, true);
            return;
        }

        if (!descCanEmpty && TextUtils.isEmpty(desc)) {
            toast(R.string.share_ui_edit_desc_null, true);
            return;
        }

        resultData(title, desc);
    }


    private void resultData(String title, String desc) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("shareMedia", share_medaia);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onBackPressed() {
        // No super call, so the default back handling is replaced: the caller gets RESULT_CANCELED
        // with no Intent and none of the edited text.
        setResult(RESULT_CANCELED);
        finish();
    }
}
