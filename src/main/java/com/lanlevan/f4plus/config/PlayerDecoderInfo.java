/*
 * Fetches a player configuration JSON over HTTP, stores the raw text in a private
 * SharedPreferences file, and later reads it back as comma-separated items. getInstance must run
 * first, since it builds the shared static AsyncHttpClient that getConfigInfo uses. The response
 * handler writes the body through setPlayerInfoToPreferences under the key info.
 * getPlayerInfoInPreferences reads that same key and passes it to parseInfo, returning null until
 * something non-empty has been stored.
 */
package com.lanlevan.f4plus.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import timber.log.Timber;
import com.lanlevan.f4plus.application.F4Application;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.DataAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 播放器解码信息对象
 */

public class PlayerDecoderInfo {

    private static PlayerDecoderInfo mPlayerDecoderInfo;
    private static AsyncHttpClient client;
    private static final String PlayerConfigInfo = "PlayerConfig";
    private static final String KEY_INFO = "info";

    /**
     * Read from the f4plus.player.config.url system property when set, else the default shown; it
     * is public and non-final, so callers may reassign it before getConfigInfo.
     */
    public static String JSON_PATH = System.getProperty("f4plus.player.config.url", "http://static.example/app/android/player_config.json");
    private static final int CONNECT_TIMEOUT = 3 * 1000;
    private static final int RESPONSE_TIMEOUT = 5 * 1000;

    public static synchronized PlayerDecoderInfo getInstance() {
        if (mPlayerDecoderInfo == null) {
            client = new AsyncHttpClient();
            client.setConnectTimeout(CONNECT_TIMEOUT);
            client.setResponseTimeout(RESPONSE_TIMEOUT);
            int retryCount = 1;
            // One retry, with CONNECT_TIMEOUT (3000 ms) as the pause between attempts.
            client.setMaxRetriesAndTimeout(retryCount, CONNECT_TIMEOUT);
            client.addHeader("User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; QQDownload 1.7; .NET CLR 1.1.4322; CIBA; .NET CLR 2.0.50727)");
            client.setEnableRedirects(true);
            mPlayerDecoderInfo = new PlayerDecoderInfo();
        }
        return mPlayerDecoderInfo;
    }

    /**
     * 获取服务器配置信息,存入SharedPreference中
     */
    public void getConfigInfo() {
        client.get(JSON_PATH, new DataAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] obj) {
                String result = new String(obj);
                Timber.i("player config json :" + result);
                setPlayerInfoToPreferences(result);
            }

            // A failed request stores nothing, so any previously saved config stays in place.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
            }

        });
    }

    /**
     * 解析播放器配置json信息
     *
     * @param info json
     * @return 配置项数组
     */
    public String[] parseInfo(String info) {
        // Strips every brace, nested ones too, then splits on commas: {"a":1,"b":2} yields "a":1
        // and "b":2, with the quotes kept.
        String[] result = info.replace("{", "").replace("}", "").split(",");
        return result;
    }

    private SharedPreferences getPreferences() {
        Context context = F4Application.getAppContext();
        return context.getSharedPreferences(PlayerConfigInfo, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }


    public void setPlayerInfoToPreferences(String info) {
        getEditor().putString(KEY_INFO, info).commit();
    }

    public String[] getPlayerInfoInPreferences() {
        String info = getPreferences().getString(KEY_INFO, "");
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        Timber.i("播放器软解配置 :" + info);
        return parseInfo(info);
    }


}
