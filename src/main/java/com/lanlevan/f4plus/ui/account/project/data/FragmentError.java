/*
 * An error placeholder that shows a message from its arguments and a refresh button whose click is
 * forwarded to a RefreshCallback.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.app.FragmentBase;

public class FragmentError extends FragmentBase implements View.OnClickListener {

    /**
     * This is the same key string as FragmentEmpty.KEY_EMPTY_TEXT; initViews reads the message
     * from it.
     */
    public static final String KEY_ERROR_TEXT = "emptyText";

    private String emptyText;
    private TextView descText;
    private RefreshCallback refreshCallback;

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_list_error, null);
    }

    @Override
    public void initViews() {
        descText = (TextView) findViewById(R.id.descText);
        ImageView mRefreshView = (ImageView) findViewById(R.id.refreshView);
        mRefreshView.setVisibility(View.VISIBLE);
        mRefreshView.setOnClickListener(this);
        Bundle params = getArguments();
        if (params != null) {
            emptyText = params.getString(KEY_ERROR_TEXT);
            changeUiState();
        }
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * A null or empty message leaves the layout's own text in descText. Nothing is done unless the
     * fragment is attached.
     */
    public void changeUiState() {
        if (!isAdded()) return;
        if (!TextUtils.isEmpty(emptyText)) {
            descText.setText(emptyText);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refreshView) {
            notifyRefresh();
        }
    }

    /**
     * With no callback set, the refresh button does nothing.
     */
    private void notifyRefresh() {
        if (null != refreshCallback) {
            refreshCallback.onRefreshData();
        }
    }

}
