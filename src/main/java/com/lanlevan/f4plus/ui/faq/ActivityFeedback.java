/*
 * Collects a feedback text and a contact, then sends both to the server. Both fields report each
 * edit back to this activity, which enables the submit menu item only while both are non-empty. On
 * submit, the contact is checked as a phone number or an email address before
 * NetIdentity.setFeedBackData is called. A success reply clears the fields and closes the screen;
 * a failure only shows a toast.
 */
package com.lanlevan.f4plus.ui.faq;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.ToastUtil;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.StringUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.widget.DTMenuItem;

public class ActivityFeedback extends ActivityWithTitleBar implements TextWatcher {

    private EditText etContent, etContact;

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(R.layout.activity_feedback, parent, false);
    }

    @Override
    public void initViews() {
        setTitle(R.string.title_feedback);

        etContent = (EditText) findViewById(R.id.et_content);
        etContact = (EditText) findViewById(R.id.et_contact);

        // One watcher serves both fields, so any edit in either re-evaluates the submit state.
        etContent.addTextChangedListener(this);
        etContact.addTextChangedListener(this);

        // Sets the starting state, so submit begins disabled when both fields start empty.
        initSubmitEnable();
    }

    @Override
    protected boolean configIsShowBackArrow(DTMenuItem menuItem) {
        menuItem.setImageResource(R.mipmap.ic_back_black);
        return super.configIsShowBackArrow(menuItem);
    }

    @Override
    protected boolean configIsShowRightMemuItem(DTMenuItem menuItem) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) menuItem.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width is set to WRAP_CONTENT so the submit text fits, and a 20 dp right margin is
        // converted to pixels for this display.
        lp.setMargins(0, 0, DTUtils.dpToPxInt(getContext(), 20), 0);

        menuItem.setText(R.string.menu_submit);
        return true;
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem menuItem) {
        super.onRightMenuItemClicked(menuItem);
        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();
        // The checks run in order and stop at the first failure. For example, an empty description
        // shows tip_pageEnterDescription even when the contact is also empty.
        if (content.length() == 0) {
            ToastUtil.showToastShort(this, R.string.tip_pageEnterDescription);
            return;
        }
        if (contact.length() == 0) {
            ToastUtil.showToastShort(this, R.string.tip_infoRightContact);
            return;
        }
        // The contact passes if either check accepts it. For example, "abc" is neither a phone
        // number nor an email, so the toast is shown and nothing is sent.
        if (!StringUtil.isHandset(contact) && !StringUtil.checkEmail(contact)) {
            if (contact.length() > 0) {
                ToastUtil.showToastShort(this, R.string.tip_infoRightContact);
                return;
            }
        }

        NetIdentity.setFeedBackData(content, contact, new JsonToDataListener<Void>() {
            @Override
            public void onSuccess(int retCode, String message, NetData<Void> netData) {
                // The fields are cleared before finish(); clearing them also fires onTextChanged,
                // which disables submit again.
                etContent.setText("");
                etContact.setText("");
                ToastUtil.showToastShort(ActivityFeedback.this, R.string.tip_infoFeedbackSuccess);
                ActivityFeedback.this.finish();
            }

            @Override
            public void onFailure(int errorCode, Throwable error) {
                // The parent's failure handling still runs before the feedback-failed toast is
                // shown.
                super.onFailure(errorCode, error);
                ToastUtil.showToastShort(ActivityFeedback.this, R.string.tip_infoFeedbackFailed);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        initSubmitEnable();
    }

    /**
     * Enabling is tied to emptiness only and does not check the format, which is validated on
     * click. The grey colour marks the disabled state and the dark colour marks the enabled one.
     */
    private void initSubmitEnable() {
        String content = etContent.getText().toString();
        String contact = etContact.getText().toString();
        if (StringUtil.isEmpty(content) || StringUtil.isEmpty(contact)) {
            getRightMemuItem().setEnabled(false);
            getRightMemuItem().setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            getRightMemuItem().setEnabled(true);
            getRightMemuItem().setTextColor(Color.parseColor("#3A3A3A"));
        }
    }

}
