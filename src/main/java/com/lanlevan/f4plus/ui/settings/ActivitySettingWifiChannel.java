/*
 * Shows and changes the 2.4G and 5G Wi-Fi country code and channel through WifiChannelApi. On
 * start it registers a camera listener, wires the three rows and builds one two-level picker per
 * band. It then reads the 2.4G setting and, from that request's finish callback, the 5G one, so a
 * single progress indicator spans both reads. Picking a country and channel sends a set request,
 * and the row text changes only when the result is 0; the refine row asks for automatic channel
 * selection and then re-reads both bands. A login failure on the 2.4G read, a set or the refine
 * opens a password prompt, and camera notices arrive through a Handler registered in initViews and
 * removed in onDestroy.
 */
package com.lanlevan.f4plus.ui.settings;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelApi;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiChannelListener;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.WifiRouteLoginPwdSharePrefrences;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultGetWifiChannel;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultSetWifiChannel;
import com.lanlevan.f4_plus_sdk.type.EnumCountryCode;
import com.lanlevan.f4_plus_sdk.type.EnumWifiBand;
import com.lanlevan.f4_plus_sdk.type.EnumWifiChannel;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.ActivityManager;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.ActivityConnect;
import com.lanlevan.f4plus.ui.ActivityWithToolbar;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTEditDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;

/**
 * 无线设置
 */
public class ActivitySettingWifiChannel extends ActivityWithToolbar implements View.OnClickListener {
    /**
     * Clickable rows: each band row opens its picker and the refine row opens a confirmation
     * dialog; all three use this activity as their click listener.
     */
    private RelativeLayout rl5G;
    private RelativeLayout rl24G;
    private RelativeLayout rlRefine;
    /**
     * Two-level pickers, first column country and second column that country's channels; both are
     * built once in initPickerView before any data is read.
     */
    private OptionsPickerView optionsPickerView24G;
    private OptionsPickerView optionsPickerView5G;
    private TextView tv24GCountryCode;
    private TextView tv24GChannel;
    private TextView tv5GCountryCode;
    private TextView tv5GChannel;

    /**
     * Written in the picker's select handler just before the set request and read back in that
     * request's success callback.
     */
    private EnumWifiChannel enumWifiChannel24G;//2.4G信道
    private EnumWifiChannel enumWifiChannel5G;//5G信道

    /**
     * Country names for the first 2.4G picker column, from setting_wifi_country_code;
     * options2Items24G holds one channel list per country in the same order, so
     * options2Items24G.get(i) belongs to country i.
     */
    private ArrayList<String> options1Items24G = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items24G = new ArrayList<>();

    /**
     * Same layout as the 2.4G lists, filled from the 5G channel resources.
     */
    private ArrayList<String> options1Items5G = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items5G = new ArrayList<>();

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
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
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        return inflater.inflate(R.layout.activity_setting_wifi_channel, parent, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.setting_wifi_channel);
        toggleToolLightMode(true);
        // Stays registered until onDestroy removes it; meanwhile CameraManager can post connection
        // and notification messages to cameraInfoHandler.
        CameraManager.getInstance().addCameraInfoListener(cameraInfoHandler);
        rl5G = (RelativeLayout) findViewById(R.id.rl_5g);
        rl24G = (RelativeLayout) findViewById(R.id.rl_24g);
        rlRefine = (RelativeLayout) findViewById(R.id.rl_refine);

        tv24GCountryCode = (TextView) findViewById(R.id.tv_24g_country_code);//2.4G国家码
        tv5GCountryCode = (TextView) findViewById(R.id.tv_5g_country_code);//5G国家码
        tv24GChannel = (TextView) findViewById(R.id.tv_24g_channel);//2.4G信道
        tv5GChannel = (TextView) findViewById(R.id.tv_5g_channel);//5G信道

        rl5G.setOnClickListener(this);
        rl24G.setOnClickListener(this);
        rlRefine.setOnClickListener(this);
        // Pickers must exist before initAllData runs, because its success callbacks call
        // setSelectOptions on them.
        initPickerView();
        initAllData();
    }


    @Override
    public void onClick(View v) {
        // Each band row shows its picker, opened at the selection last set by a read or accepted
        // set, or at 0,0 from the builder; the refine row asks for confirmation before any
        // request.
        switch (v.getId()) {
            case R.id.rl_24g:
                optionsPickerView24G.show();
                break;
            case R.id.rl_5g:
                optionsPickerView5G.show();
                break;
            case R.id.rl_refine://信道优选
                tipDialogRefine();
                break;
            default:
                break;
        }

    }

    /**
     * Reads 2.4G and then 5G in sequence: the progress shown here stays up through both requests
     * and is dismissed only in the 5G request's onFinish.
     */
    private void initAllData() {//2.4G和５Ｇ信道数据输入
        timber.log.Timber.i("showProgress");
        showProgress();
        WifiChannelApi.getWifiChannel(EnumWifiBand.Band_24G, new WifiChannelListener<ResultGetWifiChannel>() {
            @Override
            public void onSuccess(ResultGetWifiChannel result) {
                timber.log.Timber.i("<2.4G>onSuccess" + result.getCountrycode() + "," + result.getChannel());
                tv24GCountryCode.setText(getCountryCodeString(result.getCountrycode()));
                // The channel string must parse as an integer, since Integer.valueOf throws
                // otherwise; 0 is shown as Auto and any other value as reported, so "6" stays "6".
                if (Integer.valueOf(result.getChannel()) == 0) {
                    tv24GChannel.setText("Auto");
                } else {
                    tv24GChannel.setText(result.getChannel());
                }
                // HK gets its own label from getCountryCodeString and leaves the picker selection
                // unchanged; for any other code the country index and the channel's position in
                // that country's list, 0 when not found, become the picker selection.
                if (!result.getCountrycode().equals("HK")) {
                    optionsPickerView24G.setSelectOptions(EnumCountryCode.indexOf(result.getCountrycode()), getWifiChannelIndex(EnumWifiBand.Band_24G, EnumCountryCode.valueOf(result.getCountrycode()), result.getChannel()));
                }
            }

            @Override
            public void onLoginFailure() {
                timber.log.Timber.i("<GetWifiChannel_2.4G>onLoginFailure");
                // Opens the password prompt, whose OK button stores the new password and calls
                // initAllData again.
                tipDialogRelogin();
            }

            @Override
            public void onError(int errcode) {
                timber.log.Timber.i("<GetWifiChannel_2.4G>onError:" + errcode);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                timber.log.Timber.i("<GetWifiChannel_2.4G>onFailure:" + e);
            }

            @Override
            public void onFinish() {
                timber.log.Timber.i("dismissProgress");
                // Runs whatever the 2.4G outcome was, so the 5G read always follows and its
                // onFinish closes the progress shown above.
                initData5G();
            }
        });

    }

    /**
     * Same 2.4G read and display as the first half of initAllData, but standalone: its finish
     * callback is empty, so no 5G read follows.
     */
    private void initData24G() {
        showProgress();
        WifiChannelApi.getWifiChannel(EnumWifiBand.Band_24G, new WifiChannelListener<ResultGetWifiChannel>() {
            @Override
            public void onSuccess(ResultGetWifiChannel result) {//2.4G信道码
                timber.log.Timber.i("<2.4G>onSuccess" + result.getCountrycode() + "," + result.getChannel());
                tv24GCountryCode.setText(getCountryCodeString(result.getCountrycode()));
                if (Integer.valueOf(result.getChannel()) == 0) {
                    tv24GChannel.setText("Auto");
                } else {
                    tv24GChannel.setText(result.getChannel());
                }
                if (!result.getCountrycode().equals("HK")) {
                    optionsPickerView24G.setSelectOptions(EnumCountryCode.indexOf(result.getCountrycode()), getWifiChannelIndex(EnumWifiBand.Band_24G, EnumCountryCode.valueOf(result.getCountrycode()), result.getChannel()));
                }
            }

            @Override
            public void onLoginFailure() {//登陆失败
                timber.log.Timber.i("<GetWifiChannel_2.4G>onLoginFailure");
                tipDialogRelogin();
            }

            @Override
            public void onError(int errcode) {//获取失败
                timber.log.Timber.i("<GetWifiChannel_2.4G>onError:" + errcode);
            }

            @Override
            public void onFailure(Call call, IOException e) {//其他错误信息
                timber.log.Timber.i("<GetWifiChannel_2.4G>onFailure:" + e);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Reads the 5G setting and applies the same Auto, HK and picker-selection rules as the 2.4G
     * read; it shows no progress of its own and ends the one started by initAllData.
     */
    private void initData5G() {
        WifiChannelApi.getWifiChannel(EnumWifiBand.Band_5G, new WifiChannelListener<ResultGetWifiChannel>() {
            @Override
            public void onSuccess(ResultGetWifiChannel result) {
                timber.log.Timber.i("<GetWifiChannel_5G>onSuccess" + result.getCountrycode() + "," + result.getChannel());
                tv5GCountryCode.setText(getCountryCodeString(result.getCountrycode()));//GET国家码
                if (Integer.valueOf(result.getChannel()) == 0) {
                    tv5GChannel.setText("Auto");
                } else {
                    tv5GChannel.setText(result.getChannel());//GET 5G信道
                }
                if (!result.getCountrycode().equals("HK")) {//不等的时候设置获取到的信道码
                    optionsPickerView5G.setSelectOptions(EnumCountryCode.indexOf(result.getCountrycode()), getWifiChannelIndex(EnumWifiBand.Band_5G, EnumCountryCode.valueOf(result.getCountrycode()), result.getChannel()));
                }
            }

            @Override
            public void onLoginFailure() {
                // Only logs; the password prompt comes from the 2.4G read that runs first in
                // initAllData and from set and refine failures.
                timber.log.Timber.i("<GetWifiChannel_5G>onLoginFailure");
            }

            @Override
            public void onError(int errcode) {
                timber.log.Timber.i("<GetWifiChannel_5G>onError:" + errcode);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                timber.log.Timber.i("<GetWifiChannel_5G>onFailure:" + e);
            }

            @Override
            public void onFinish() {
                timber.log.Timber.i("5GdismissProgress");
                dismissProgress();
            }
        });
    }

    /**
     * Maps a country code to its display label: HK uses its own string, and any other code is
     * looked up in setting_wifi_country_code at EnumCountryCode.indexOf(code), so that array's
     * order must match the enum's indices; if indexOf returns 2, the third array entry is shown.
     */
    private String getCountryCodeString(String countryCode) {
        String temp = null;
        switch (countryCode) {
            case "HK":
                temp = getString(R.string.hong_kong);
                break;
            default:
                temp = getResources().getStringArray(R.array.setting_wifi_country_code)[EnumCountryCode.indexOf(countryCode)];
                break;
        }
        return temp;
    }


    /**
     * Fills both pickers' lists; it appends to the fields, so it runs once, from initPickerView,
     * before setPicker.
     */
    private void initPickViewData() {
        Collections.addAll(options1Items24G, getResources().getStringArray(R.array.setting_wifi_country_code));
        Collections.addAll(options1Items5G, getResources().getStringArray(R.array.setting_wifi_country_code));

        // One channel list per country and band, filled from getWifiChannelArray, so the picker
        // shows exactly the labels that getWifiChannelIndex later searches.
        ArrayList<String> options2Items24G_US = new ArrayList<>();
        ArrayList<String> options2Items24G_JP = new ArrayList<>();
        ArrayList<String> options2Items24G_FR = new ArrayList<>();
        ArrayList<String> options2Items24G_TW = new ArrayList<>();
        ArrayList<String> options2Items24G_IE = new ArrayList<>();
        ArrayList<String> options2Items24G_CN = new ArrayList<>();
        ArrayList<String> options2Items24G_NONE = new ArrayList<>();

        ArrayList<String> options2Items5G_US = new ArrayList<>();
        ArrayList<String> options2Items5G_JP = new ArrayList<>();
        ArrayList<String> options2Items5G_FR = new ArrayList<>();
        ArrayList<String> options2Items5G_TW = new ArrayList<>();
        ArrayList<String> options2Items5G_IE = new ArrayList<>();
        ArrayList<String> options2Items5G_CN = new ArrayList<>();
        ArrayList<String> options2Items5G_NONE = new ArrayList<>();

        Collections.addAll(options2Items24G_US, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.US));
        Collections.addAll(options2Items24G_JP, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.JP));
        Collections.addAll(options2Items24G_FR, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.FR));
        Collections.addAll(options2Items24G_TW, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.TW));
        Collections.addAll(options2Items24G_IE, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.IE));
        Collections.addAll(options2Items24G_CN, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.CN));
        Collections.addAll(options2Items24G_NONE, getWifiChannelArray(EnumWifiBand.Band_24G, EnumCountryCode.NONE));

        Collections.addAll(options2Items5G_US, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.US));
        Collections.addAll(options2Items5G_JP, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.JP));
        Collections.addAll(options2Items5G_FR, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.FR));
        Collections.addAll(options2Items5G_TW, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.TW));
        Collections.addAll(options2Items5G_IE, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.IE));
        Collections.addAll(options2Items5G_CN, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.CN));
        Collections.addAll(options2Items5G_NONE, getWifiChannelArray(EnumWifiBand.Band_5G, EnumCountryCode.NONE));

        // Add order fixes the country index: the select handlers turn options1 back into a country
        // with EnumCountryCode.values()[options1], so US, JP, FR, TW, IE, CN, NONE here must
        // follow the enum's declaration order and the country name array.
        options2Items24G.add(options2Items24G_US);
        options2Items24G.add(options2Items24G_JP);
        options2Items24G.add(options2Items24G_FR);
        options2Items24G.add(options2Items24G_TW);
        options2Items24G.add(options2Items24G_IE);
        options2Items24G.add(options2Items24G_CN);
        options2Items24G.add(options2Items24G_NONE);

        options2Items5G.add(options2Items5G_US);
        options2Items5G.add(options2Items5G_JP);
        options2Items5G.add(options2Items5G_FR);
        options2Items5G.add(options2Items5G_TW);
        options2Items5G.add(options2Items5G_IE);
        options2Items5G.add(options2Items5G_CN);
        options2Items5G.add(options2Items5G_NONE);
    }

    /**
     * Builds both pickers; each select handler turns the chosen pair into a country and channel,
     * sends it to the router and, on acceptance, updates the row and keeps the picker on that
     * pair.
     */
    private void initPickerView() {
        initPickViewData();
        //条件选择器初始化

        optionsPickerView24G = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Position 0 of every channel list is treated as Auto; any other entry is parsed
                // as an integer channel, so picking the entry "11" gives
                // EnumWifiChannel.value(11).
                final EnumCountryCode enumCountryCode = EnumCountryCode.values()[options1];
                if (options2 == 0) {
                    enumWifiChannel24G = EnumWifiChannel.AUTO;
                } else {
                    enumWifiChannel24G = EnumWifiChannel.value(Integer.valueOf(options2Items24G.get(options1).get(options2)));
                }
                // Dismissed in onFinish, after success, error or network failure alike.
                showProgress();
                WifiChannelApi.setWifiChannel(EnumWifiBand.Band_24G, enumCountryCode, enumWifiChannel24G, new WifiChannelListener<ResultSetWifiChannel>() {
                    @Override
                    public void onSuccess(ResultSetWifiChannel result) {
                        timber.log.Timber.i("<SetWifiChannel_2.4G>onSuccess:" + result.getResult());
                        // Result 0 is the only value that updates the row; any other result leaves
                        // the row and picker showing the previous setting.
                        if (Integer.valueOf(result.getResult()) == 0) {
                            tv24GCountryCode.setText(getResources().getStringArray(R.array.setting_wifi_country_code)[options1]);
                            tv24GChannel.setText(String.valueOf(enumWifiChannel24G.valueOf()));
                            String[] fullConfigs = getWifiChannelArray(EnumWifiBand.Band_24G, enumCountryCode);
                            // The label at options2 in the country's channel array replaces the
                            // numeric text set just above, so the Auto position shows that array's
                            // first label.
                            tv24GChannel.setText(fullConfigs[options2]);

                            // Keeps the picker on the pair the router accepted, so the next show
                            // opens there.
                            optionsPickerView24G.setSelectOptions(options1, options2);
                        }
                    }

                    @Override
                    public void onLoginFailure() {
                        timber.log.Timber.i("<SetWifiChannel_2.4G>onLoginFailure");
                        tipDialogRelogin();
                    }

                    @Override
                    public void onError(int errcode) {
                        timber.log.Timber.i("<SetWifiChannel_2.4G>onError :" + errcode);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        timber.log.Timber.i("<SetWifiChannel_2.4G>onFailure :" + e);
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                    }
                });
            }
        })

                .setTitleText(getResources().getString(R.string.infoSetting24G))
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(getResources().getColor(R.color.setting_item_divider_color))//设置分割线的颜色
                .setSelectOptions(0, 0)//设置默认选中项
                .setBgColor(0xFFEEEEEE)//滚轮背景颜色
                .setTitleBgColor(0xFFEEEEEE)//标题背景颜色
                .setTitleColor(getResources().getColor(R.color.setting_item_text_enable))//标题文字颜色
                .setCancelColor(getResources().getColor(R.color.setting_item_value_text))//取消按钮文字颜色
                .setSubmitColor(getResources().getColor(R.color.setting_item_value_text))//确定按钮文字颜色
                .setTextColorCenter(getResources().getColor(R.color.setting_item_text_enable))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();
        // Links the columns: for the country at index i, the second column lists
        // options2Items24G.get(i).
        optionsPickerView24G.setPicker(options1Items24G, options2Items24G);


        optionsPickerView5G = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Same mapping as the 2.4G handler: position 0 means Auto and other entries are
                // parsed as integer channels.
                final EnumCountryCode enumCountryCode = EnumCountryCode.values()[options1];
                if (options2 == 0) {
                    enumWifiChannel5G = EnumWifiChannel.AUTO;
                } else {
                    enumWifiChannel5G = EnumWifiChannel.value(Integer.valueOf(options2Items5G.get(options1).get(options2)));
                }
                // 确定按钮事件
                showProgress();
                WifiChannelApi.setWifiChannel(EnumWifiBand.Band_5G, enumCountryCode, enumWifiChannel5G, new WifiChannelListener<ResultSetWifiChannel>() {
                    @Override
                    public void onSuccess(ResultSetWifiChannel result) {
                        timber.log.Timber.i("<SetWifiChannel_5G>onSuccess:" + result.getResult());
                        // As for 2.4G, only result 0 updates the row and the picker selection.
                        if (Integer.valueOf(result.getResult()) == 0) {
                            tv5GCountryCode.setText(getResources().getStringArray(R.array.setting_wifi_country_code)[options1]);

                            String[] fullConfigs = getWifiChannelArray(EnumWifiBand.Band_5G, enumCountryCode);
                            // The row shows the array label at options2, so Auto appears as that
                            // list's first label.
                            tv5GChannel.setText(fullConfigs[options2]);

                            optionsPickerView5G.setSelectOptions(options1, options2);
                        }
                    }

                    @Override
                    public void onLoginFailure() {
                        timber.log.Timber.i("<SetWifiChannel_5G>onLoginFailure");
                        tipDialogRelogin();
                    }

                    @Override
                    public void onError(int errcode) {
                        timber.log.Timber.i("<SetWifiChannel_5G>onError");
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        timber.log.Timber.i("<SetWifiChannel_5G>onFailure");
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                    }
                });
            }
        })

                .setTitleText(getResources().getString(R.string.infoSetting5G))
                .setContentTextSize(20)
                .setDividerColor(getResources().getColor(R.color.setting_item_divider_color))//设置分割线的颜色
                .setSelectOptions(0, 0)
                .setBgColor(0xFFEEEEEE)//滚轮背景颜色
                .setTitleBgColor(0xFFEEEEEE)//标题背景颜色
                .setTitleColor(getResources().getColor(R.color.setting_item_text_enable))//标题文字颜色
                .setCancelColor(getResources().getColor(R.color.setting_item_value_text))//取消按钮文字颜色
                .setSubmitColor(getResources().getColor(R.color.setting_item_value_text))//确定按钮文字颜色
                .setTextColorCenter(getResources().getColor(R.color.setting_item_text_enable))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();
        // Links the 5G columns the same way, with options2Items5G.get(i) for country i.
        optionsPickerView5G.setPicker(options1Items5G, options2Items5G);
    }


    /**
     * Returns the channel labels for a band and country from string resources; a country with no
     * case of its own falls back to the band's NONE list, and a band other than 2.4G or 5G yields
     * null.
     */
    public String[] getWifiChannelArray(EnumWifiBand enumWifiBand, EnumCountryCode enumCountryCode) {
        String[] fullConfigs = null;
        if (enumWifiBand == EnumWifiBand.Band_24G) {
            switch (enumCountryCode) {
                case US:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_US_channel);
                    break;
                case JP:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_JP_channel);
                    break;
                case FR:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_FR_channel);
                    break;
                case CN:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_CN_channel);
                    break;
                case IE:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_IE_channel);
                    break;
                case TW:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_TW_channel);
                    break;
                case NONE:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_NONE_channel);
                    break;
                default:
                    break;
            }
            // Covers any country value not named in the switch, so a 2.4G call never returns null.
            if (fullConfigs == null) {
                fullConfigs = getResources().getStringArray(R.array.setting_wifi_24G_NONE_channel);
            }
        } else if (enumWifiBand == EnumWifiBand.Band_5G) {
            switch (enumCountryCode) {
                case US:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_US_channel);
                    break;
                case JP:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_JP_channel);
                    break;
                case FR:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_FR_channel);
                    break;
                case CN:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_CN_channel);
                    break;
                case IE:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_IE_channel);
                    break;
                case TW:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_TW_channel);
                    break;
                case NONE:
                    fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_NONE_channel);
                    break;
                default:
                    break;
            }
            // Same fallback for 5G to the NONE list.
            if (fullConfigs == null) {
                fullConfigs = getResources().getStringArray(R.array.setting_wifi_5G_NONE_channel);
            }
        }
        return fullConfigs;
    }

    /**
     * Linear search for the exact channel string in that band and country's labels; returns the
     * first match, or 0 (the Auto position) when there is no match or the array is null or empty.
     * For a list whose entries are first, "1", "2" and channel "2", the result is 2.
     */
    public int getWifiChannelIndex(EnumWifiBand enumWifiBand, EnumCountryCode enumCountryCode, String channel) {
        int index = 0;
        String[] fullConfigs = getWifiChannelArray(enumWifiBand, enumCountryCode);
        if (fullConfigs != null && fullConfigs.length > 0) {
            for (int i = 0; i < fullConfigs.length; i++) {
                if (fullConfigs[i].equals(channel)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }


    /**
     * Asks for confirmation, then sends the refine request; on acceptance both bands are read
     * again so the rows show the channels now in use.
     */
    private void tipDialogRefine() {
        final DTTipDialog dtTipDialog = new DTTipDialog(this);
        dtTipDialog.setTitle(getResources().getString(R.string.infoSettingRefine) + "?");
        dtTipDialog.setPositiveButtonText(R.string.ok);
        dtTipDialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                showProgress();
                WifiChannelApi.refineChannel(new WifiChannelListener<ResultSetWifiChannel>() {
                    @Override
                    public void onSuccess(ResultSetWifiChannel result) {
                        timber.log.Timber.i("<Refine>onSuccess :" + result.getResult() + result.getType());
                        // Result 0 re-reads both bands through initAllData; any other result
                        // changes nothing on screen.
                        if (Integer.valueOf(result.getResult()) == 0) {
                            initAllData();
                        }

                    }

                    @Override
                    public void onLoginFailure() {
                        timber.log.Timber.i("<Refine>onLoginFailure");
                        // A password error here reuses the same prompt as the reads, which calls
                        // initAllData after saving.
                        tipDialogRelogin();
                    }

                    @Override
                    public void onError(int errcode) {
                        timber.log.Timber.i("<Refine>onError :" + errcode);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        timber.log.Timber.i("<Refine>onError :" + e);
                    }

                    @Override
                    public void onFinish() {
                        dismissProgress();
                    }

                });
                // Closed right after the request is sent, without waiting for its outcome; the
                // progress indicator covers the wait.
                dtTipDialog.dismiss();
            }
        });
        dtTipDialog.setNegativeButtonText(R.string.cancel);
        dtTipDialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                dtTipDialog.dismiss();
            }
        });
        dtTipDialog.show();
    }


    /**
     * Shows msg as the dialog title with OK and Cancel buttons that both just close it.
     */
    private void tipDialogFailure(String msg) {//弹窗dialog
        final DTTipDialog dtTipDialog = new DTTipDialog(this);
        dtTipDialog.setTitle(msg);
        dtTipDialog.setPositiveButtonText(R.string.ok);
        dtTipDialog.setOnPositiveClickListener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                dtTipDialog.dismiss();
            }
        });
        dtTipDialog.setNegativeButtonText(R.string.cancel);
        dtTipDialog.setOnNegativeClickListener(new DTTipDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                dtTipDialog.dismiss();
            }
        });
        dtTipDialog.show();


    }

    /**
     * 提示路由器登录密码错误并重新输入
     */
    private void tipDialogRelogin() {
        final DTEditDialog dtEditDialog = new DTEditDialog(this);
        dtEditDialog.setTitle(R.string.infoPasswordError);
        dtEditDialog.setMessage(R.string.tipInputRouteLoginPassword);
        dtEditDialog.setPositiveButtonText(R.string.ok);
        dtEditDialog.setOnPositiveClickListener(new DTEditDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                dtEditDialog.dismiss();
                timber.log.Timber.i("login password updated");
                // The entered text is stored through WifiRouteLoginPwdSharePrefrences before
                // initAllData reads both bands again, and it is saved as typed, with no check for
                // empty input.
                WifiRouteLoginPwdSharePrefrences.setRoutePassword(dtEditDialog.getEditTextContent());
                initAllData();
            }
        });
        dtEditDialog.setNegativeButtonText(R.string.cancel);
        dtEditDialog.setOnNegativeClickListener(new DTEditDialog.OnClickListener() {
            @Override
            public void onClick(View v, DTDialog dialog) {
                dtEditDialog.dismiss();
                // Cancelling closes this screen instead of leaving it without data.
                finish();
            }
        });
        dtEditDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, so CameraManager stops posting to this
        // activity's handler once it is destroyed.
        CameraManager.getInstance().removeCameraInfoListener(cameraInfoHandler);
    }

    //=======================为了应对相机断开连接=========================
    private Handler cameraInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 reports a connection change and what 0 a camera notification; other values
            // are ignored.
            switch (msg.what) {
                case 1://相机连接状态
                    // The state is read from CameraManager, not from the message; msg.obj only
                    // supplies the reason text.
                    CameraManager.CameraConnectState connectState = CameraManager.getInstance().getConnectState();
                    switch (connectState) {
                        case DISCONNECTED:
                            // An RvalCode reason becomes its error text followed by the code in
                            // brackets, so text "X" with code 5 gives "X[5]"; a MsgId reason gives
                            // its error text alone; with no reason, null is passed and no dialog
                            // appears.
                            if (msg.obj != null && msg.obj instanceof RvalCode) {
                                RvalCode rvalCode = (RvalCode) msg.obj;
                                onCameraDisConnected(CameraManager.getErrorString(rvalCode) + "[" + rvalCode.rvalCode + "]");
                            } else if (msg.obj != null && msg.obj instanceof MsgId) {
                                MsgId msgId = (MsgId) msg.obj;
                                onCameraDisConnected(CameraManager.getErrorStringWithMsgId(msgId));
                            } else {
                                onCameraDisConnected(null);
                            }
                            break;
                        case CONNECTED:
                            break;
                    }
                    break;

                case 0://相机通知消息
                    // Notifications are handled whatever the connection state is.
                    handlerCameraDefaultMessage(msg);
                    break;
            }
        }
    };

    /**
     * 相机断开连接
     *
     * @param msg
     */
    private void onCameraDisConnected(String msg) {
        // The dialog appears only while this activity is on top and the reason text is not empty;
        // otherwise the disconnect is dropped without any prompt.
        if (ActivityManager.getInstance().isTopActivity(this) && !TextUtils.isEmpty(msg)) {
            DTTipDialog dtTipDialog = new DTTipDialog(this);
            dtTipDialog.setTitle(msg);
            dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {
                @Override
                public void onClick(View v, DTDialog dialog) {
                    dialog.dismiss();
                    // Confirming closes the dialog and hands off to ActivityConnect to drop the
                    // camera connection and show the connect screen.
                    ActivityConnect.disconnectCameraAndShowConnect(ActivitySettingWifiChannel.this);
                }
            });
            dtTipDialog.show();
        }
    }

    /**
     * Handles camera notifications; msg.obj must be a MsgId, since a null one throws at the
     * switch, and arg1 carries the notification's value. A recording abort and the four SD card
     * notices show an error tip, the record time count sets CameraManager's mode to RECORDING with
     * that value, and other ids are ignored.
     */
    private void handlerCameraDefaultMessage(Message msg) {
        MsgId msgId = (MsgId) msg.obj;
        int value = msg.arg1;
        switch (msgId) {
            case NOTIFY_RECORD_ABORT_FINISHED:
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(MsgId.NOTIFY_RECORD_ABORT_FINISHED), 0);
                break;
            case NOTIFY_RECORD_TIMECOUNT:
                // Passes arg1 on unchanged as the recording value.
                CameraManager.getInstance().updateCameraMode(CameraManager.CameraMode.RECORDING, value);
                break;
            // The SD cases fall through to one shared tip, each showing its own msgId's error
            // text.
            case NOTIFY_SD_REMOVE:
                //SD卡被移除
            case NOTIFY_SD_FULL:
                //SD卡满
            case NOTIFY_SD_LOW_SPEED:
                //SD卡速度不够
            case NOTIFY_SD_ERROR:
                //SD卡错误
                tipWithIcon(false, CameraManager.getErrorStringWithMsgId(msgId), 0);
                break;
        }
    }
}
