/*
 * A placeholder for the project list that shows either a login prompt or an empty-list notice. Its
 * state comes from arguments when the views are created, or later from changeUiLoginState called
 * by the owner. The login text opens the login screen.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.login.ActivityLogin;
import com.lanlevan.module.app.FragmentBase;

public class FragmentEmpty extends FragmentBase implements View.OnClickListener {

    /**
     * Argument keys; missing login and empty flags default to logged out and empty.
     */
    public static final String KEY_EMPTY_TEXT = "emptyText";
    public static final String KEY_EMPTY_BOOLEAN = "empty";
    public static final String KEY_LOGIN_BOOLEAN = "login";

    View emptyView;
    ImageView icImage;
    TextView descText;
    TextView loginText;

    String emptyText;

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_list_empty, null);
    }

    @Override
    public void initViews() {
        // The view and the login link both start visible. With no arguments they stay that way and
        // changeUiLoginState is not called.
        emptyView = findViewById(R.id.emptyView);
        emptyView.setVisibility(View.VISIBLE);
        icImage = (ImageView) findViewById(R.id.icImage);
        descText = (TextView) findViewById(R.id.descText);
        loginText = (TextView) findViewById(R.id.loginText);
        loginText.setVisibility(View.VISIBLE);
        loginText.setOnClickListener(this);
        Bundle params = getArguments();
        if (params != null) {
            emptyText = params.getString(FragmentEmpty.KEY_EMPTY_TEXT);
            changeUiLoginState(params.getBoolean(KEY_LOGIN_BOOLEAN, false), params.getBoolean(KEY_EMPTY_BOOLEAN, true));
        }
    }

    /**
     * 是否对数据的加载状态进行判断
     */
    public void changeUiLoginState(boolean isLogin, boolean dataListEmpty) {
        // Does nothing unless the fragment is attached. When logged in with a non-empty list, the
        // whole view is hidden. A null or empty emptyText keeps the description already shown.
        // When logged out, the login image, text and link are always shown, and dataListEmpty is
        // ignored.
        if (!isAdded()) return;
        if (isLogin) {//登录成功
            loginText.setVisibility(View.GONE);
            if (dataListEmpty) {//列表数据为空
                emptyView.setVisibility(View.VISIBLE);
                icImage.setImageResource(R.mipmap.project_data_empty);
                if (!TextUtils.isEmpty(emptyText))
                    descText.setText(emptyText);
            } else {//列表数据不为空
                emptyView.setVisibility(View.GONE);
            }
        } else {//未登录
            emptyView.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.VISIBLE);
            icImage.setImageResource(R.mipmap.project_ic_login);
            descText.setText(R.string.project_loginLookup);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.loginText) {
            startActivity(new Intent(getContext(), ActivityLogin.class));
        }
    }

}
