/*
 * Lets the user enter a password for one Wi-Fi network and joins it as a WPA2 network through
 * WifiAdmin. The SSID arrives as the launching intent's data string. Back and the list link both
 * replace this screen with a new ActivityWifiList.
 */
package com.lanlevan.f4plus.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.utils.wifi.WifiAdmin;

public class ActivityWifiConnect extends ActivityWithToolbar {
    private TextView tvSsid;
    private EditText etPassword;
    private TextView btnConnect;
    private TextView tvWifiList;
    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        setToolbarBackgroundColor(getResources().getColor(R.color.launcher_window_color));
        return inflater.inflate(R.layout.activity_wifi_connect, parent, false);
    }

    @Override
    public void initViews() {
        setBackViewTitle(R.string.wifi_list);
        setTitle(R.string.connect_to_f4plus);
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnConnect = (TextView) findViewById(R.id.btn_connect);
        tvWifiList = (TextView) findViewById(R.id.tv_wifi_list);
        Intent intent = getIntent();
        String ssid = intent.getDataString();
        // Without an SSID there is nothing to join, so the screen closes at once.
        if(TextUtils.isEmpty(ssid)){
            finish();
        }else {
            tvSsid.setText(ssid);
            btnConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the SSID back from the label set above, so the network joined is the
                    // one shown.
                    WifiAdmin.connectWPA2Network(tvSsid.getText().toString(),etPassword.getText().toString());
                }
            });
            tvWifiList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            etPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: with 7 characters the button stays disabled and the 8th enables it,
                    // matching the 8-character minimum of a WPA2 passphrase. Deleting below 8
                    // disables it again.
                    int len = editable.length();
                    if(len>=8){
                        btnConnect.setEnabled(true);
                    }else {
                        btnConnect.setEnabled(false);
                    }
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // Starts a fresh list screen and finishes this one, rather than popping the back stack, so
        // the tvWifiList link and the system Back behave the same.
        Intent intent = new Intent(this, ActivityWifiList.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
    }
}
