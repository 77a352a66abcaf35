/*
 * Wraps an OkHttp-based request builder so callers send GET or POST requests described by a
 * NetParam or a bare URL, and get string or JSON-parsed results through listeners. Every NetParam
 * request first has the shared base parameters in urlParams merged into it, then its URL is
 * resolved through a PathInitialization, and any request carrying files is always sent as a POST
 * upload. The built RequestCall is handed to request(), which either queues it or runs it on the
 * calling thread and funnels failures into the callback's onError. JSON replies are split by
 * parseResponse into code, msg and a list of typed items. downloadFile uses the separate shared
 * OkHttpClient and streams the body to disk with progress reports.
 */
package com.lanlevan.module.net.core;

import android.content.Context;
import android.support.annotation.StringRes;

import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.okhttp.OkHttpUtils;
import com.lanlevan.module.net.core.okhttp.callback.Callback;
import com.lanlevan.module.net.core.okhttp.callback.StringCallback;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 类 注释：封装 基本网络操作
 */

public class NetBase {

    public static final String TAG = "NetBase";

    /**
     * String resource id used for every network failure message; it stays 0 until
     * setNetWorkErrorStrResId is called.
     */
    private static int idResErrorNetwork;

    /**
     * Base parameters shared by all requests and merged into each NetParam before it is sent; a
     * ConcurrentHashMap lets them be added while requests are being built on other threads.
     */
    private static Map<String, String> urlParams = new ConcurrentHashMap<>();

    /**
     * Client used only by downloadFile; other requests go through OkHttpUtils.
     */
    private static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    /**
     * Path source used by execute(Method, NetParam, listener) until NetModule replaces it; the
     * debug or release path it returns is picked inside NetParam.getUrl.
     */
    public static PathInitialization defaultPathInitialization = new PathInitialization() {
        @Override
        public String getReleasePath() {
            return NetConstants.PATH_RELEASE_API_MOBILE;
        }

        @Override
        public String getDebugPath() {
            return NetConstants.PATH_DEBUG_H_TEST_P_MOBILE2;
        }
    };

    /**
     * Replaces the shared default, so it affects every later call that does not pass its own
     * PathInitialization.
     */
    static void initPathInitialization(PathInitialization defaultPathInitialization) {
        NetBase.defaultPathInitialization = defaultPathInitialization;
    }

    /**
     * 网路错误对应的资源映射
     *
     * @param idResErrorNetwork
     */
    public static void setNetWorkErrorStrResId(@StringRes int idResErrorNetwork) {
        NetBase.idResErrorNetwork = idResErrorNetwork;
    }

    /**
     * 获取网络错误 对应的 Str
     */
    protected static String getNetWorkErrorStrResId() {
        // Without an application context there is nothing to resolve the resource against, so
        // failures then carry an empty message.
        Context context = DTBaseApplication.getAppContext();
        if (null != context) {
            return context.getString(idResErrorNetwork);
        }
        return "";
    }

    public static OkHttpClient getAsyncHttpClient() {
        return httpClient;
    }

    /**
     * 向URL地址中添加参数信息
     *
     * @param paramKey
     * @param paramVlaue
     */
    static void addBasicColumn(String paramKey, String paramVlaue) {
        if (urlParams == null)
            urlParams = new ConcurrentHashMap<>();
        urlParams.put(paramKey, paramVlaue);
    }

    public static Map<String, String> getBaseUrlParams() {
        return urlParams;
    }

    /**
     * get请求
     *
     */
    public static final RequestCall get(NetParam netParam, final StringTaskListener listener) {
        return executeStringTask(Method.GET, netParam, listener);
    }

    /**
     * post请求
     */
    public static final RequestCall post(NetParam netParam, final StringTaskListener listener) {
        return executeStringTask(Method.POST, netParam, listener);
    }

    /**
     * Sends a request and reports the raw body string, without JSON parsing. A null method falls
     * back to GET. The listener sees code 1 and the body on an HTTP 2xx reply, the HTTP status
     * code on any other reply, and 0 when the request itself fails.
     */
    public static final RequestCall executeStringTask(Method method, final NetParam netParam, final StringTaskListener listener) {
        if (method == null)
            method = Method.GET;

        // Copies the shared base parameters into this NetParam; since they are put after the
        // caller's own columns, a base parameter with the same key replaces the caller's value.
        netParam.setBaseParams(urlParams);

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e(TAG, "request:" + netParam.toString() + "\n response: onError()-->" + e.getMessage());
                if (listener != null)
                    listener.onFailure(0, new Throwable(getNetWorkErrorStrResId()));
            }

            @Override
            public void onResponse(String response, Response finalResponse) {
                LogUtil.e(TAG, "request:\n" + netParam.toString() + "\n response: onResponse()\n" + finalResponse.toString() + "\nresult : \n" + response);
                if (listener != null) {
                    // Success is reported as 1 rather than the real status, so a 200 reply reaches
                    // onSuccess with code 1 and a 404 reaches onFailure with 404.
                    int code = finalResponse.isSuccessful() ? 1 : finalResponse.code();
                    if (finalResponse.isSuccessful())
                        listener.onSuccess(code, response);
                    else
                        listener.onFailure(code, new Throwable(getNetWorkErrorStrResId()));
                }
            }
        };

        Map<String, File> fileParams = netParam.getFileParams();
        Map<String, String> stringParams = netParam.getStringParams();
        RequestCall requestCall = null;

        // Any file parameter turns the request into a multipart POST regardless of the method
        // asked for.
        if (!fileParams.isEmpty()) {
            LogUtil.i(TAG, "有文件, 执行Post 文件上传... ");
            requestCall = OkHttpUtils.post().url(netParam.getUrl()).files(fileParams).params(stringParams).build();
        } else {
            switch (method) {
                case GET:
                    requestCall = OkHttpUtils.get().url(netParam.getUrl()).params(stringParams).build();
                    break;
                case POST:
                    requestCall = OkHttpUtils.post().url(netParam.getUrl()).params(stringParams).build();
                    break;
                default:
                    break;
            }
        }

        // Only GET and POST build a call; any other method leaves requestCall null, nothing is
        // sent and null is returned.
        if (requestCall != null)
            request(true, requestCall, stringCallback);
        else
            LogUtil.e(TAG, "requestCall  is  null !!! ");

        return requestCall;
    }


    /**
     * 根据url请求
     *
     * @param url      请求的url
     * @param method   请求方法
     * @param listener 监听
     */
    public static final RequestCall executeStringTask(Method method, final String url, final StringTaskListener listener) {
        // Same result rules as the NetParam variant, but the URL is used as given, with no base
        // parameters, user code or path resolution.
        if (method == null)
            method = Method.GET;

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e(TAG, "request:" + url + "\n response: onError()-->" + e.getMessage());
                if (listener != null)
                    listener.onFailure(0, new Throwable(getNetWorkErrorStrResId()));
            }

            @Override
            public void onResponse(String response, Response finalResponse) {
                LogUtil.e(TAG, "request:\n" + url + "\n response: onResponse()\n" + finalResponse.toString() + "\nresult : \n" + response);
                if (listener != null) {
                    int code = finalResponse.isSuccessful() ? 1 : finalResponse.code();
                    if (finalResponse.isSuccessful())
                        listener.onSuccess(code, response);
                    else
                        listener.onFailure(code, new Throwable(getNetWorkErrorStrResId()));
                }
            }
        };

        RequestCall requestCall = null;
        switch (method) {
            case GET:
                requestCall = OkHttpUtils.get().url(url).build();
                break;
            case POST:
                requestCall = OkHttpUtils.post().url(url).build();
                break;
            default:
                break;
        }

        if (requestCall != null)
            request(true, requestCall, stringCallback);
        else
            LogUtil.e(TAG, "requestCall  is  null !!! ");

        return requestCall;

    }


    /**
     * 根据url请求
     *
     * @param method 请求方法
     * @param url    请求的url
     */
    public static final NetData<String> executeStringTaskSync(Method method, final String url) throws IOException {
        // Blocking variant: the call runs on the current thread, and the returned NetData always
        // has code 0; its data holds the body as a single element only when a reply arrived, and
        // stays unset on a null URL, a failed request or a method other than GET or POST.
        final NetData<String> netData = new NetData<>();
        netData.setCode(0);
        if (url == null)
            return netData;

        if (method == null)
            method = Method.GET;

        // Errors are only logged here, so callers must check whether data was set to tell success
        // from failure.
        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e(TAG, "request:" + url + "\n response: onError()-->" + e.getMessage());
            }

            @Override
            public void onResponse(String response, Response finalResponse) {
                LogUtil.e(TAG, "request:\n" + url + "\n response: onResponse()\n" + finalResponse.toString() + "\nresult : \n" + response);
                List<String> dataList = new ArrayList<String>();
                dataList.add(response);
                netData.setData(dataList);
            }
        };

        // execute runs synchronously, so onResponse has filled netData before the return below; an
        // IOException it throws propagates to the caller.
        switch (method) {
            case GET:
                OkHttpUtils.get().url(url).build().execute(stringCallback);
                break;
            case POST:
                OkHttpUtils.post().url(url).build().execute(stringCallback);
                break;
            default:
                break;
        }

        return netData;
    }

    /**
     * get请求
     */
    public static final <T> RequestCall get(NetParam netParam, final JsonToDataListener<T> listener) {
        return execute(Method.GET, netParam, listener);
    }

    /**
     * post请求
     */
    public static final <T> RequestCall post(NetParam netParam, final JsonToDataListener<T> listener) {
        return execute(Method.POST, netParam, listener);
    }

    /**
     * head请求
     */
    public static final <T> RequestCall head(NetParam netParam, final JsonToDataListener<T> listener) {
        return execute(Method.HEAD, netParam, listener);
    }

    /**
     * 执行请求
     */
    public static final <T> RequestCall execute(Method method, NetParam netParam, final JsonToDataListener<T> listener) {
        // Always asynchronous and always uses the shared defaultPathInitialization.
        return execute(method, true, netParam, listener, defaultPathInitialization);
    }

    /**
     * 执行请求
     *
     * @param method
     * @param async
     * @param netParam
     * @param listener
     * @param <T>
     */
    public static final <T> RequestCall execute(Method method, boolean async, final NetParam netParam, final JsonToDataListener<T> listener, PathInitialization pathInitialization) {
        // A null listener, path source, method or NetParam makes the call return null without
        // sending anything or notifying the listener.
        boolean can = true;
        RequestCall requestCall = null;
        if (listener == null) {
            can = false;
            LogUtil.d(TAG, "JsonToDataListener  is null !!!");

        } else if (pathInitialization == null) {
            can = false;
            LogUtil.d(TAG, "PathInitialization  is null !!!");
        } else if (method == null) {
            can = false;
        } else if (netParam == null) {
            can = false;
        }
        if (!can) {
            return requestCall;
        }

        // The element type T is read from the generic superclass of the listener's runtime class,
        // so the listener must be a subclass that names a concrete class as its first type
        // argument, such as an anonymous subclass; that Class is what Gson uses in parseResponse.
        Type type = listener.getClass().getGenericSuperclass();
        Type trueType = ((ParameterizedType) type).getActualTypeArguments()[0];
        final Class clazz = (Class) trueType;

        StringCallback stringCallback = new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e(TAG, "request:" + netParam.toString() + "\n response: onError()-->" + e.getMessage());
                if (listener != null)
                    listener.onFailure(0, new Throwable(getNetWorkErrorStrResId()));
            }

            @Override
            public void onResponse(String response, Response finalResponse) {
                LogUtil.e(TAG, "request:\n" + netParam.toString() + "\n response: onResponse()\n" + finalResponse.toString() + "\nresult : \n" + response);
                if (finalResponse == null) {
                    LogUtil.e(TAG, "response ==  null  !!! ");
                    listener.onFailure(0, new Throwable(getNetWorkErrorStrResId()));
                } else {
                    // Only an HTTP 2xx reply is parsed; any other status reaches onFailure with
                    // code 0 and the network error text.
                    if (finalResponse.isSuccessful()) {
                        // json 数据源
                        NetData<T> data = parseResponse(response, clazz);
                        // 验证结果
                        int code = data.getCode();
                        LogUtil.i(TAG, "服务端返回的resultCode :" + code);
                        // The server code is read the opposite way to a usual error code: any
                        // non-zero value counts as success and 0 as failure, in which case the
                        // server's msg becomes the Throwable message.
                        if (code != 0) {
                            LogUtil.i(TAG, "服务端返回的resultCode !=0 ,数据获取成功 !!! ");
                            // 成功
                            listener.onSuccess(1, response, data);
                        } else {
                            // 失败
                            String error = data.getMsg();
                            LogUtil.i(TAG, "服务端返回的resultCode ==0 , 数据获取失败--> msg: " + error);
                            listener.onFailure(0, new Throwable(error));
                        }
                    } else {
                        LogUtil.e(TAG, "response.isSuccessful()  ==  false");
                        listener.onFailure(0, new Throwable(getNetWorkErrorStrResId()));
                    }
                }
            }
        };

        // The path source must be set before getUrl is called below, since it decides the base URL
        // when no explicit baseUrl was given.
        netParam.setPathInitialization(pathInitialization);
        netParam.setBaseParams(urlParams);

        Map<String, File> fileParams = netParam.getFileParams();
        Map<String, String> stringParams = netParam.getStringParams();

        if (!fileParams.isEmpty()) {
            LogUtil.i(TAG, "有文件, 执行Post 文件上传... ");
            requestCall = OkHttpUtils.post().files(fileParams).url(netParam.getUrl()).params(stringParams).build();
        } else {
            switch (method) {
                case GET:
                    requestCall = OkHttpUtils.get().url(netParam.getUrl()).params(stringParams).build();
                    break;
                case POST:
                    requestCall = OkHttpUtils.post().url(netParam.getUrl()).params(stringParams).build();
                    break;
                default:
                    break;
            }
        }

        if (requestCall != null)
            request(async, requestCall, stringCallback);
        else
            LogUtil.e(TAG, "requestCall  is  null !!! ");

        return requestCall;

    }


    /**
     * 执行请求
     *
     * @param async          是否异步执行
     * @param requestCall    请求信息
     * @param callback       回调
     * @return 返回执行的call，
     */
    public static Call request(boolean async, RequestCall requestCall, Callback callback) {
        // Queuing returns at once and the callback runs later; the synchronous branch blocks until
        // the callback has run.
        if (async) {
            requestCall.enqueue(callback); // 异步调用。
        } else {
            // 同步调用，会抛出IO 异常。
            try {
                requestCall.execute(callback);
            } catch (IOException e) {
                LogUtil.e(TAG, e);
                // Routing the IOException into onError means callers of the synchronous path see
                // failures through the same listener method as asynchronous ones.
                callback.onError(requestCall.getCall(), e);
            }
        }
        // Returned in both modes so the caller can cancel the request.
        return requestCall.getCall();
    }

    /**
     * 异步下载文件
     *
     * @param url          下载链接
     * @param destFileDir  存储下载文件的路径
     * @param listener     下载监听
     */
    public static Call downloadFile(final String url, final String destFileDir, final OnDownloadListener listener) {
        // Bypasses OkHttpUtils and the base parameters; the request is a plain GET of the given
        // URL, queued on the shared client.
        Request request = new Request.Builder().url(url).build();
        Call call = httpClient.newCall(request);
        call.enqueue(new DownloadFileCallBack(url, destFileDir, listener));

        return call;
    }

    /**
     * 下载文件的回调
     */
    private static class DownloadFileCallBack implements okhttp3.Callback {
        final String url;
        final String savePath;
        final OnDownloadListener downloadListener;

        public DownloadFileCallBack(String url, String savePath, OnDownloadListener downloadListener) {
            this.url = url;
            this.savePath = savePath;
            this.downloadListener = downloadListener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            LogUtil.e(TAG, "request:" + url + "\n response: onError()-->" + e.getMessage());
            downloadListener.onDownloadFailed(url, savePath, e);
        }

        /**
         * Writes the whole body to savePath, replacing any existing file, and reports progress
         * after each chunk of up to 2048 bytes.
         */
        @Override
        public void onResponse(Call call, Response finalResponse) {
            LogUtil.e(TAG, "request:" + url + "\n response: onResponse()" + finalResponse.toString());

            InputStream is = null;
            byte[] buf = new byte[2048];
            FileOutputStream fos = null;
            try {
                is = finalResponse.body().byteStream();
                // Body length as reported by the server; it is the denominator for the progress
                // percentage below.
                long total = finalResponse.body().contentLength();
                File file = new File(savePath);
                fos = new FileOutputStream(file);
                long sum = 0;

                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    // Progress is the share written so far, e.g. 1024 of 4096 bytes gives 25, and
                    // it reaches 100 on the last chunk when the length is known.
                    downloadListener.onDownloading(url, savePath, (int) (sum * 1.0f / total * 100));
                }
                fos.flush();
                // Success is reported only after the stream ends and the data is flushed; any
                // exception during reading or writing goes to onDownloadFailed instead.
                downloadListener.onDownloadSuccess(url, savePath);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
                downloadListener.onDownloadFailed(url, savePath, e);
            } finally {
                // Each stream is closed on its own, so a failure closing the file does not stop
                // the input stream from being closed; close errors are only logged.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e);
                }

                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e);
                }
            }

        }
    }


    /**
     * 解析返回字符串
     *
     * @param response 字符串
     * @param clazz    泛型下的目标,
     */
    public static <T> NetData<T> parseResponse(String response, Class<T> clazz) {
        // Reads a reply shaped as an object with msg, code and data; data may be an array of items
        // or a single object, and each item is turned into a T by Gson.
        NetData<T> netData = new NetData<>();

        List<T> dataList = new ArrayList<T>();
        JSONObject jsonObject = null;
        try {
            // A missing msg or code, or a body that is not a JSON object, throws here and skips
            // straight to the catch block with code and msg left unset.
            jsonObject = new JSONObject(response);
            String mesg = jsonObject.getString("msg");
            netData.setCode(jsonObject.getInt("code"));
            netData.setMsg(mesg);
            // For a reply such as {"code":1,"msg":"ok","data":[{...},{...}]} this yields two
            // items; if data is an object instead, getJSONArray throws and the catch block handles
            // it.
            JSONArray dataArray = jsonObject.getJSONArray("data");

            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                Gson gson = new Gson();
                T object = gson.fromJson(dataArray.getJSONObject(i).toString(), clazz);
                dataList.add(object);
            }

            netData.setData(dataList);

        } catch (JSONException e) {
            LogUtil.i(TAG, "JSONArray转换失败, 尝试转换成 JsonObject ");
            // The fallback runs only when the body parsed as an object; with
            // {"code":1,"msg":"ok","data":{...}} it stores a one-item list, and if data is neither
            // form the list stays unset.
            if (jsonObject != null)// 尝试解析jsonObject
                try {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    Gson gson = new Gson();
                    T object = gson.fromJson(dataObject.toString(), clazz);
                    dataList.add(object);
                    netData.setData(dataList);
                } catch (JSONException e1) {
                    LogUtil.e(TAG, "尝试转换成 JsonObject 失败");
                    LogUtil.e(TAG, e1);
                }
        }
        return netData;
    }
}
