/*
 * Shows the camera connection help screen: an animated tip, and a button that opens the system
 * Wi-Fi settings for a result. On return it checks the current SSID, and if the SSID belongs to a
 * camera it opens ActivityCapture2 and finishes this screen. A BroadcastReceiver field reacts to
 * Wi-Fi scan, radio state and supplicant state broadcasts. It logs them, shows the list and
 * refreshes the adapter from WifiAdmin's scan results.
 */
package com.lanlevan.f4plus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.f4plus.utils.wifi.WifiAdmin;
import com.lanlevan.f4plus.utils.wifi.WifiListAdapter;

import java.util.List;

public class ActivityWifiList extends ActivityWithToolbar{
    private ImageView ivConnectTip;
    private TextView btnSettingWifi;
    private RecyclerView wifiList;
    private WifiListAdapter wifiListAdapter;

    private static final String TAG = "ActivityWifiList";
    /**
     * Public because ActivityConnect starts this screen for a result with the same code; here it
     * also tags the settings request.
     */
    public static final int REQUEST_WIFI_SETTING = 1000;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        setToolbarBackgroundColor(getResources().getColor(R.color.launcher_window_color));
        return inflater.inflate(R.layout.activity_wifi_list, parent, false);
    }

    @Override
    public void initViews() {
        // Optional back label from the caller, such as the welcome string ActivityConnect passes.
        // An absent or empty extra keeps the default.
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if(!TextUtils.isEmpty(title)){
            setBackViewTitle(title);
        }
        setTitle(R.string.connect_to_f4plus);
        ivConnectTip = (ImageView) findViewById(R.id.iv_connect_tip);
        ((AnimationDrawable)ivConnectTip.getDrawable()).start();
        btnSettingWifi = (TextView) findViewById(R.id.btn_setting_wifi);
        btnSettingWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent();
                // Action string of the system Wi-Fi settings screen. Only the SSID after returning
                // matters, not the result it sends back.
                intent.setAction("android.settings.WIFI_SETTINGS");
                startActivityForResult(intent,REQUEST_WIFI_SETTING);
            }
        });
    }

    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; only the live SSID decides. If there is no camera connection,
        // this screen stays open.
        if(requestCode == REQUEST_WIFI_SETTING){
            boolean connectFlag = CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this));
            if(connectFlag){
                Intent intent = new Intent(this,ActivityCapture2.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Dispatches on the broadcast action. Actions not listed fall through the outer switch and are
     * ignored.
     */
    private BroadcastReceiver wifiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A finished scan shows a short toast and reloads the list from the new results.
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    Toast.makeText(ActivityWifiList.this,"刷新列表完成",Toast.LENGTH_SHORT).show();
                    refreshList();
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing state extra defaults to WIFI_STATE_UNKNOWN. Only ENABLED changes
                    // the UI, by making the list visible; the other states just log.
                    switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            Log.d(TAG, "wifi正在关闭");
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            Log.d(TAG, "wifi已关闭");
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            Log.d(TAG, "wifi正在打开");
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            Log.d(TAG, "wifi已打开");
                            wifiList.setVisibility(View.VISIBLE);
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            Log.d(TAG, "wifi状态未知");
                            break;
                        default:
                            break;
                    }
                    break;
                case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                    // The new supplicant state. Each case logs it, and only COMPLETED, when the
                    // connection has finished, triggers a list refresh.
                    final SupplicantState state = (SupplicantState) intent.getParcelableExtra
                            (WifiManager.EXTRA_NEW_STATE);
                    switch (state) {

                        case INTERFACE_DISABLED:
                            Log.i(TAG, "onReceive: " + "INTERFACE_DISABLED" + " 接口禁用");
                            break;
                        case DISCONNECTED:
                            Log.i(TAG, "onReceive: " + "DISCONNECTED:" + "// 断开连接");
                            break;
                        case INACTIVE:
                            // Fetches the current connection info to log alongside the INACTIVE
                            // state.
                            WifiInfo connectFailureInfo = WifiAdmin.getConnectionInfo();
                            Log.i(TAG, "onReceive: " + "INACTIVE" + " 不活跃的 " +
                                    " connectFailureInfo = " + connectFailureInfo);
                            break;
                        case SCANNING:
                            Log.i(TAG, "onReceive: " + "SCANNING" + " 正在扫描");
                            break;
                        case AUTHENTICATING:
                            Log.i(TAG, "onReceive: " + "AUTHENTICATING:" + " // 正在验证");
                            break;
                        case ASSOCIATING:
                            Log.i(TAG, "onReceive: " + "ASSOCIATING:" + " // 正在关联");
                            break;
                        case ASSOCIATED:
                            Log.i(TAG, "onReceive: " + "ASSOCIATED:" + " // 已经关联");
                            break;
                        case FOUR_WAY_HANDSHAKE:
                            Log.i(TAG, "onReceive: " + "FOUR_WAY_HANDSHAKE:");
                            break;
                        case GROUP_HANDSHAKE:
                            Log.i(TAG, "onReceive: " + "GROUP_HANDSHAKE:");
                            break;
                        case COMPLETED:
                            Log.i(TAG, "onReceive: " + "WIFI_CONNECT_SUCCESS:" + " // 完成");
                            // Reloads so the list reflects the newly joined network.
                            refreshList();
                            break;
                        case DORMANT:
                            Log.i(TAG, "onReceive: " + "DORMANT:");
                            break;
                        case UNINITIALIZED:
                            Log.i(TAG, "onReceive: " + "UNINITIALIZED:" + " // 未初始化");
                            break;
                        case INVALID:
                            Log.i(TAG, "onReceive: " + "INVALID:" + " // 无效的");
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pulls the latest scan results from WifiAdmin and hands the whole list to the adapter's
     * refreshData.
     */
    private void refreshList() {
        List<ScanResult> wifiScanList = WifiAdmin.getScanResults();
        wifiListAdapter.refreshData(wifiScanList);
    }
}
