/*
 * Wraps a router's web endpoints for reading, setting and optimizing Wi-Fi channels, each as an
 * asynchronous two-step sequence. Every public call first runs loginRoute, which sends the stored
 * router password to the auth endpoint and inspects the returned page. Only when that login is
 * judged successful does the inner callback send the actual request. JSON replies are parsed by
 * Gson into result entities and handed to a WifiChannelListener. Each outcome (login page
 * returned, HTTP error code, transport failure or parsed success) calls one listener method and
 * then onFinish, and the class holds no mutable fields, so every call logs in anew.
 */
package com.lanlevan.f4_plus_sdk.api.wifi_channel;

import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultChannelQuality;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultGetWifiChannel;
import com.lanlevan.f4_plus_sdk.api.wifi_channel.entity.ResultSetWifiChannel;
import com.lanlevan.f4_plus_sdk.okhttp.BaseCallBack;
import com.lanlevan.f4_plus_sdk.okhttp.BaseOkHttpClient;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.f4_plus_sdk.type.EnumCountryCode;
import com.lanlevan.f4_plus_sdk.type.EnumWifiBand;
import com.lanlevan.f4_plus_sdk.type.EnumWifiChannel;
import timber.log.Timber;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;

/**
 * All methods are static; callers use getWifiChannel, setWifiChannel, getChannelQuality and
 * refineChannel, while the per-band helpers and loginRoute stay private.
 */
public class WifiChannelApi {

    /**
     * The auth URL and the per-band channel URLs end in '?' and receive their values through
     * addParam; the quality and refine URLs are requested with no parameters at all.
     */
    private static final String AUTH_HTTP_BASE_URL = "http://" + Constant.ROUTER_HOST + "/login/auth?";
    private static final String SET_24_CHANNEL_HTTP_URL = "http://" + Constant.ROUTER_HOST + "/goform/set_adv24ghannel?";
    private static final String SET_5G_CHANNEL_HTTP_URL = "http://" + Constant.ROUTER_HOST + "/goform/set_adv5ghannel?";
    private static final String GET_24_CHANNEL_HTTP_URL = "http://" + Constant.ROUTER_HOST + "/goform/get_adv24gchannel?";
    private static final String GET_5G_CHANNEL_HTTP_URL = "http://" + Constant.ROUTER_HOST + "/goform/get_adv5gchannel?";
    //获取信道质量
    private static final String GET_CHANNEL_QUALITY = "http://" + Constant.ROUTER_HOST + "/goform/get_channelquality_info";
    //信号优化
    private static final String REFINE_CHANNEL = "http://" + Constant.ROUTER_HOST + "/goform/set_refine_channel";

    /**
     * Login sends this fixed user name together with the password read from
     * WifiRouteLoginPwdSharePrefrences; platform is always sent as 0.
     */
    private static final String VALUE_USER = "admin";
    private static final int VALUE_PLATFORM = 0;
    /**
     * Each type value selects the operation on its endpoint and is paired with exactly one URL in
     * the band helpers: get2channel/get5channel for reads, set2channel/set5channel for writes.
     */
    private static final String VALUE_GET_24CHANNEL = "get2channel";
    private static final String VALUE_GET_5GCHANNEL = "get5channel";
    private static final String VALUE_SET_24CHANNEL = "set2channel";
    private static final String VALUE_SET_5GCHANNEL = "set5channel";

    /**
     * Query parameter names; countrycode and channel are sent only by the two set requests, and
     * type by the four band requests.
     */
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_USER = "user";
    private static final String KEY_PASSWORD = "pass";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_COUNTRYCODE = "countrycode";

    /**
     * Sends the login GET with platform, user and the stored password, then classifies the
     * response body as text, since it is cast to String. The password is read at call time, so a
     * new value saved through setRoutePassword applies to the next login. HTTP error codes and IO
     * failures are forwarded unchanged; with a null listener the request still fires and only its
     * successful body is logged.
     */
    private static void loginRoute(WifiLoginListener listener) {

        BaseOkHttpClient.newBuilder()
                .addParam(KEY_PLATFORM, VALUE_PLATFORM)
                .addParam(KEY_USER, VALUE_USER)
                .addParam(KEY_PASSWORD, WifiRouteLoginPwdSharePrefrences.getRoutePassword())
                .get()
                .url(AUTH_HTTP_BASE_URL)
                .build()
                .enqueue(new BaseCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        // Logs the whole response body before the null check, so it appears even
                        // when no listener is attached.
                        Timber.i("loginRoute :" + result);
                        if (listener != null) {
                            String value = (String) result;
                            // the router answers with its login page when authentication fails
                            if (!value.contains("gologin") || !value.contains("class=\"login\"")) {
                                // Reached when at least one marker is missing. For example, a JSON
                                // reply or a page containing only "gologin" makes the second test
                                // true, so it counts as success; onLoginFailure needs both markers
                                // present.
                                listener.onSuccess();
                            } else {
                                listener.onLoginFailure();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Unlike the success path, errors are logged only when a listener exists.
                        if (listener != null) {
                            Timber.i("login onError :" + errorCode);
                            listener.onError(errorCode);
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            Timber.i("login onFailure :" + e);
                            listener.onFailure(call, e);
                        }
                    }
                });
    }

    /**
     * Logs in, then requests the 2.4 GHz channel with type get2channel and parses the body into
     * ResultGetWifiChannel. The second request is built inside the login success callback, so it
     * never runs when login is rejected or fails; those outcomes go to the same listener followed
     * by onFinish.
     */
    private static void get24WifiChannel(final WifiChannelListener<ResultGetWifiChannel> listener) {
        loginRoute(new WifiLoginListener() {
            @Override
            public void onSuccess() {
                BaseOkHttpClient.newBuilder()
                        .addParam(KEY_TYPE, VALUE_GET_24CHANNEL)
                        .get()
                        .url(GET_24_CHANNEL_HTTP_URL)
                        .build()
                        .enqueue(new BaseCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                // The body is parsed before the null check, so it is decoded even
                                // when nobody listens; a fresh Gson instance is made for each
                                // response.
                                Gson gson = new Gson();
                                ResultGetWifiChannel resultGetWifiChannel = gson.fromJson((String) result, ResultGetWifiChannel.class);
                                if (listener != null) {
                                    // onSuccess always comes before onFinish, so a caller can
                                    // treat onFinish as the single end-of-request signal, whatever
                                    // the outcome.
                                    listener.onSuccess(resultGetWifiChannel);
                                    listener.onFinish();
                                }
                            }

                            // HTTP errors from the channel request reach the same onError as
                            // errors from the login request, so the errorCode alone does not tell
                            // which stage failed.
                            @Override
                            public void onError(int errorCode) {
                                if (listener != null) {
                                    listener.onError(errorCode);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (listener != null) {
                                    listener.onFailure(call, e);
                                    listener.onFinish();
                                }
                            }
                        });
            }

            // Login rejection is passed through as onLoginFailure, then onFinish, so the channel
            // request is skipped and the caller still sees a terminal callback.
            @Override
            public void onLoginFailure() {
                if (listener != null) {
                    listener.onLoginFailure();
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                    listener.onFinish();
                }
            }

            // A transport failure during login ends the sequence here with the login Call, not a
            // channel-request Call.
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Same two-step sequence as get24WifiChannel, but sends get5channel to the 5 GHz URL; the
     * reply is parsed into the same ResultGetWifiChannel type.
     */
    private static void get5GWifiChannel(final WifiChannelListener<ResultGetWifiChannel> listener) {

        loginRoute(new WifiLoginListener() {
            @Override
            public void onSuccess() {
                BaseOkHttpClient.newBuilder()
                        .addParam(KEY_TYPE, VALUE_GET_5GCHANNEL)
                        .get()
                        .url(GET_5G_CHANNEL_HTTP_URL)
                        .build()
                        .enqueue(new BaseCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                Gson gson = new Gson();
                                ResultGetWifiChannel resultGetWifiChannel = gson.fromJson((String) result, ResultGetWifiChannel.class);
                                if (listener != null) {
                                    listener.onSuccess(resultGetWifiChannel);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (listener != null) {
                                    listener.onError(errorCode);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (listener != null) {
                                    listener.onFailure(call, e);
                                    listener.onFinish();
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailure() {
                if (listener != null) {
                    listener.onLoginFailure();
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Logs in, then sends type set2channel with the country code and channel taken from each
     * enum's valueOf() and parses the reply into ResultSetWifiChannel. The enums are read only
     * inside the login success callback, after the first round trip completes.
     */
    private static void set24WifiChannel(final EnumCountryCode countryCode, final EnumWifiChannel wifiChannel, final WifiChannelListener<ResultSetWifiChannel> listener) {
        loginRoute(new WifiLoginListener() {
            @Override
            public void onSuccess() {
                // Logs the chosen country code and channel before the request; the 5 GHz setter
                // has no such log.
                Timber.i("set24WifiChannel:" + countryCode.valueOf()+","+wifiChannel.valueOf());
                BaseOkHttpClient.newBuilder()
                        .addParam(KEY_TYPE, VALUE_SET_24CHANNEL)
                        .addParam(KEY_COUNTRYCODE, countryCode.valueOf())
                        .addParam(KEY_CHANNEL, wifiChannel.valueOf())
                        .get()
                        .url(SET_24_CHANNEL_HTTP_URL)
                        .build()
                        .enqueue(new BaseCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                Gson gson = new Gson();
                                ResultSetWifiChannel resultSetWifiChannel = gson.fromJson((String) result, ResultSetWifiChannel.class);
                                if (listener != null) {
                                    listener.onSuccess(resultSetWifiChannel);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (listener != null) {
                                    listener.onError(errorCode);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (listener != null) {
                                    listener.onFailure(call, e);
                                    listener.onFinish();
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailure() {
                if (listener != null) {
                    listener.onLoginFailure();
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Same sequence as set24WifiChannel but with set5channel and the 5 GHz URL; the result type
     * and the listener handling are identical.
     */
    private static void set5GWifiChannel(final EnumCountryCode countryCode, final EnumWifiChannel wifiChannel, final WifiChannelListener<ResultSetWifiChannel> listener) {
        loginRoute(new WifiLoginListener() {
            @Override
            public void onSuccess() {
                BaseOkHttpClient.newBuilder()
                        .addParam(KEY_TYPE, VALUE_SET_5GCHANNEL)
                        .addParam(KEY_COUNTRYCODE, countryCode.valueOf())
                        .addParam(KEY_CHANNEL, wifiChannel.valueOf())
                        .get()
                        .url(SET_5G_CHANNEL_HTTP_URL)
                        .build()
                        .enqueue(new BaseCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                Gson gson = new Gson();
                                ResultSetWifiChannel resultSetWifiChannel = gson.fromJson((String) result, ResultSetWifiChannel.class);
                                if (listener != null) {
                                    listener.onSuccess(resultSetWifiChannel);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (listener != null) {
                                    listener.onError(errorCode);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (listener != null) {
                                    listener.onFailure(call, e);
                                    listener.onFinish();
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailure() {
                if (listener != null) {
                    listener.onLoginFailure();
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Dispatches on band with identity comparison. Any value other than Band_5G or Band_24G,
     * including null, matches neither branch, so no request is sent and the listener receives no
     * callback, not even onFinish.
     */
    public static void getWifiChannel(EnumWifiBand band, WifiChannelListener<ResultGetWifiChannel> listener) {

        if (band == EnumWifiBand.Band_5G) {
            get5GWifiChannel(listener);
        } else if (band == EnumWifiBand.Band_24G) {
            get24WifiChannel(listener);
        }
    }

    /**
     * Same band dispatch as getWifiChannel; code and channel are passed through unchecked, and an
     * unmatched band leaves the listener without any callback.
     */
    public static void setWifiChannel(EnumWifiBand band, EnumCountryCode code, EnumWifiChannel channel, WifiChannelListener<ResultSetWifiChannel> listener) {

        if (band == EnumWifiBand.Band_5G) {
            set5GWifiChannel(code, channel, listener);
        } else if (band == EnumWifiBand.Band_24G) {
            set24WifiChannel(code, channel, listener);
        }
    }

    /**
     * Logs in, then sends a parameterless GET to the quality endpoint, logs the raw body and
     * parses it into ResultChannelQuality. It takes the generic WifiChannelListener rather than
     * WifiChannelQualityListener, so callers also receive onLoginFailure and onFinish.
     */
    public static void getChannelQuality(final WifiChannelListener<ResultChannelQuality> listener) {

        loginRoute(new WifiLoginListener() {
            @Override
            public void onSuccess() {
                BaseOkHttpClient.newBuilder()
                        .get()
                        .url(GET_CHANNEL_QUALITY)
                        .build()
                        .enqueue(new BaseCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                // The raw JSON is logged before parsing.
                                Timber.i("getChannelQuality :" + result);
                                Gson gson = new Gson();
                                ResultChannelQuality resultChannelQuality = gson.fromJson((String) result, ResultChannelQuality.class);
                                if (listener != null) {
                                    listener.onSuccess(resultChannelQuality);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (listener != null) {
                                    listener.onError(errorCode);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (listener != null) {
                                    listener.onFailure(call, e);
                                    listener.onFinish();
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailure() {
                if (listener != null) {
                    listener.onLoginFailure();
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Logs in, then calls the refine-channel endpoint with no parameters. The reply is parsed with
     * the same ResultSetWifiChannel entity as the channel setters, so one listener type serves
     * both.
     */
    public static void refineChannel(final WifiChannelListener<ResultSetWifiChannel> listener) {

        loginRoute(new WifiLoginListener() {
            @Override
            public void onSuccess() {
                BaseOkHttpClient.newBuilder()
                        .get()
                        .url(REFINE_CHANNEL)
                        .build()
                        .enqueue(new BaseCallBack() {
                            @Override
                            public void onSuccess(Object result) {
                                // The raw reply is logged before parsing, as in getChannelQuality.
                                Timber.i("onSuccess :" + result);
                                Gson gson = new Gson();
                                ResultSetWifiChannel resultSetWifiChannel = gson.fromJson((String) result, ResultSetWifiChannel.class);
                                if (listener != null) {
                                    listener.onSuccess(resultSetWifiChannel);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (listener != null) {
                                    listener.onError(errorCode);
                                    listener.onFinish();
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (listener != null) {
                                    listener.onFailure(call, e);
                                    listener.onFinish();
                                }
                            }
                        });
            }

            @Override
            public void onLoginFailure() {
                if (listener != null) {
                    listener.onLoginFailure();
                    listener.onFinish();
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                    listener.onFinish();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    listener.onFailure(call, e);
                    listener.onFinish();
                }
            }
        });
    }
}
