/*
 * Hosts a WebView inside a SwipeRefreshLayout and loads the Url taken from its arguments. When the
 * cache mode needs the network and none is available, it shows an error panel instead. A URL that
 * is not http or https ends the screen, after either opening it in another app through an
 * ACTION_VIEW intent or showing a toast. A WebViewClient routes navigations through loadUrl,
 * drives the progress dialog and the refresh spinner, and sets hasError on failures, while a
 * WebChromeClient copies page titles into the title bar when ChangeTitle is set. Pages call into
 * the app through the Js2AndroidInterface bridge, and initViews must run first because the other
 * methods use the views it finds.
 */
package com.lanlevan.module.ui.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanlevan.module.R;
import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.player.NetPlayer;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.widget.DTMenuItem;

import java.util.List;

public class FragmentWebView extends FragmentBase implements DownloadListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Taken from WebViewActivity's simple name, so this fragment's log lines appear under that
     * activity's name.
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Argument key for a WebSettings cache mode. getCacheMode accepts only -1 to 2, and the value
     * only decides whether a load first checks for a network.
     */
    public static String KEY_CACHE_MODE = "setCacheMode";
    /**
     * Argument key, default true, passed to the WebView's setSwipeRefreshEnable.
     */
    public static String KEY_SWIPE_REFRESH_ENABLE = "swipe_refresh_enable";

    public static String PATH_DEF_ERROR_HTML = "file:///android_asset/web/error/404.html";

    /**
     * Set by the client's error callbacks and cleared before each new load or refresh.
     */
    protected boolean hasError = false;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected WebViewWithInSwipe mWebView;

    protected RelativeLayout errorRelativeLayout;

    protected String mTitle;
    protected String mUrl;
    protected boolean mChangeTitle;
    /**
     * Assigned in initViews; the load paths call getCacheMode again instead of reading this field.
     */
    protected int cacheMode = -1;

    @Nullable
    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.public_web_view, null);
    }

    @Override
    public void initViews() {
        // Caps the title label at two thirds of the screen width on one ellipsized line. The
        // integer arithmetic divides first: on a 1080-pixel screen 1080 / 3 * 2 gives 720.
        DTMenuItem item = getActivityWithTitleBar().getTitleMenuItem();
        item.setMaxWidth(DTUtils.getScreenWidth(getContext()) / 3 * 2);
        item.setMaxLines(1);
        item.getLabelView().setEllipsize(TextUtils.TruncateAt.END);
        toggleTitleBarVisible(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh stays on unless the arguments turn it off.
        boolean swipeRefreshEnable = true;

        if (getArguments() != null) {
            swipeRefreshEnable = getArguments().getBoolean(KEY_SWIPE_REFRESH_ENABLE, true);
        }

        mWebView = (WebViewWithInSwipe) findViewById(R.id.mWebView);
        mWebView.setSwipeRefreshEnable(swipeRefreshEnable);

        errorRelativeLayout = (RelativeLayout) findViewById(R.id.errorRelativeLayout);
        findViewById(R.id.errorRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });

        // Settings and clients are installed before any load starts below.
        initToolbarWebView();
        // Parses the arguments again even if the host already called setArgument, so mUrl, mTitle
        // and mChangeTitle are set before the URL check.
        setArgument(getArguments());

        cacheMode = getCacheMode();
        mWebView.setSwipeRefreshLayout(swipeRefreshLayout);
        if (!TextUtils.isEmpty(mUrl)) {
            // Only http and https URLs load here. Any other URL finishes the screen, either after
            // opening a matching app or after a toast that shows the URL.
            if (URLUtil.isNetworkUrl(mUrl)) {
                startLoadUrl(mWebView, mUrl);
            } else {
                if (startOthersAppByUrl(mUrl)) {
                    finish();
                } else {
                    toast(getResources().getString(R.string.public_error_web_url_unrecognized) + ":" + mUrl);
                    finish();
                }
            }

            // The argument title is shown first; when ChangeTitle is set, the page's own title
            // replaces it once received.
            if (!TextUtils.isEmpty(mTitle)) {
                setActivityTitle(mTitle);
            }
        } else {
            // With no URL nothing loads, and the screen stays open on a blank WebView.
            LogUtil.e(TAG, "url is null !!!");
        }
    }

    /**
     * Shows either the WebView or the error panel, never both. It first stops the progress dialog
     * and the refresh spinner, so no loading indicator outlives the decision.
     */
    public void setWebViewErrorState(boolean isError) {
        hideProgress();

        swipeRefreshLayout.setRefreshing(false);
        if (isError) {
            if (mWebView.getVisibility() != View.GONE) {
                mWebView.setVisibility(View.GONE);
            }
            if (errorRelativeLayout.getVisibility() != View.VISIBLE) {
                errorRelativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mWebView.getVisibility() != View.VISIBLE) {
                mWebView.setVisibility(View.VISIBLE);
            }
            if (errorRelativeLayout.getVisibility() != View.GONE) {
                errorRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when the navigation was handled here, which stops the WebView from loading the
     * URL itself. A URL another app can open finishes this screen; otherwise hitTestResult
     * decides.
     */
    protected boolean loadUrl(String url, WebView view) {
        if (startOthersAppByUrl(url)) {
            finish();
            return true;
        } else {
            return hitTestResult(url, view);
        }
    }

    /**
     * Clears hasError for the new attempt. A network URL needs a connection only in LOAD_NO_CACHE
     * mode; in any other mode it may come from cache, so it loads. Example: cache mode 2 with no
     * network shows the error panel and loads nothing. A URL that is not a network URL loads with
     * no check and leaves the panels as they are.
     */
    protected void startLoadUrl(WebView webView, String url) {
        hasError = false;

        if (webView != null && !TextUtils.isEmpty(url)) {
            if (URLUtil.isNetworkUrl(url)) {
                boolean requestNet = getCacheMode() == WebSettings.LOAD_NO_CACHE;
                if (!requestNet || (requestNet && NetworkUtil.isNetworkAvailable(getContext()))) {

                    setWebViewErrorState(false);
                    webView.loadUrl(url);
                } else {
                    setWebViewErrorState(true);
                }
            } else {
                webView.loadUrl(url);
            }
        }
    }


    public void setHtmlErrorPagePath(String path) {
    }


    /**
     * 解析intent参数
     *
     * @param args @
     */
    protected void setArgument(Bundle args) {
        // Only keys present in args overwrite the fields. When ChangeTitle is absent, mChangeTitle
        // keeps its value, which is false on a new fragment, so page titles do not replace the
        // title bar.
        if (args != null) {
            if (args.containsKey("Url"))
                mUrl = args.getString("Url");

            if (args.containsKey("ChangeTitle"))
                mChangeTitle = args.getBoolean("ChangeTitle", true);

            if (args.containsKey("Title"))
                mTitle = args.getString("Title");
        }
    }

    /**
     * 处理非 HTTP/HTTPS协议的 Url
     *
     * @param url @
     */
    public boolean startOthersAppByUrl(String url) {
        // Returns true only after it has started another app's activity for a URL that is not http
        // or https. It returns false for network URLs, when there is no activity, when the
        // activity is its task's root, or when no app resolves the intent.
        if (!URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Activity activity = getActivity();
            if (activity != null && !activity.isTaskRoot()) {

                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Handles url here only when the URL is not empty and the WebView reports a null hit test
     * result, and then always returns true. It loads through startLoadUrl when a network is
     * available or the mode is not LOAD_NO_CACHE, and otherwise shows the error panel. In all
     * other cases it returns false and the WebView loads the URL itself.
     */
    public boolean hitTestResult(String url, WebView webView) {

        WebView.HitTestResult hitTestResult = webView.getHitTestResult();

        if (!TextUtils.isEmpty(url) && hitTestResult == null) {
            boolean requestNet = getCacheMode() == WebSettings.LOAD_NO_CACHE;

            if (NetworkUtil.isNetworkAvailable(getContext()) || !requestNet) {
                setWebViewErrorState(false);
                startLoadUrl(webView, url);
                return true;
            } else {
                setWebViewErrorState(true);
                return true;
            }
        }
        return false;
    }

    private void initToolbarWebView() {

        // 启用chrome://inspect/#devices  调试webview
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        WebSettings settings = mWebView.getSettings();
        // JavaScript must be on for the Js2AndroidInterface bridge added at the end.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDatabaseEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(FileUtil.getCacheDir().getAbsolutePath());
        // The WebView always uses LOAD_CACHE_ELSE_NETWORK, whatever KEY_CACHE_MODE holds.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
        settings.setBuiltInZoomControls(true);
        // A wide viewport with overview mode lays a page out at its declared width, then zooms out
        // to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        // This setting exists from API 17; subclasses allow autoplay by overriding
        // canAutoPlayVideo.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(!canAutoPlayVideo());
        }
        settings.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= 21) {
            // Lets https pages load http resources; the setting exists from API 21.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClientBase());
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setDownloadListener(this);
        // Pages reach the bridge as a global JavaScript object named Js2AndroidInterface.
        mWebView.addJavascriptInterface(new Js2AndroidInterface(), "Js2AndroidInterface");
    }

    /**
     * Subclasses return true to let media play without a user gesture on API 17 and later.
     */
    protected boolean canAutoPlayVideo() {
        return false;
    }

    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // A page title replaces the title bar only when ChangeTitle was true and the title is
            // not empty.
            if (mChangeTitle && !TextUtils.isEmpty(title)) {
                LogUtil.i(TAG, "webChromeClient :" + title + ",mChangeTitle :" + mChangeTitle);
                setActivityTitle(title);
            }
        }
    };

    /**
     * Error callbacks here only log and set hasError; the error panel is switched by startLoadUrl
     * and hitTestResult.
     */
    private class WebViewClientBase extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            hasError = false;
            // Returning true stops the WebView from loading the URL that loadUrl already handled.
            if (loadUrl(url, view)) return true;

            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // WebResourceRequest.getUrl exists from API 21, hence the check.
            if (Build.VERSION.SDK_INT >= 21) {
                String url = request.getUrl().toString();

                if (loadUrl(url, view)) return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start shows the progress dialog; onPageFinished or setWebViewErrorState
            // hides it.
            showProgress(R.string.public_loading_source);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();

            // Stops the spinner when the load came from a pull-to-refresh.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            super.onPageFinished(view, url);
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // WebResourceError.getDescription exists from API 23, hence the check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtil.i(this, "onReceivedError()" + error.getDescription().toString());
            }
            // This callback reports failures of subresources as well as the main page, so hasError
            // can be set by a failed image or frame.
            hasError = true;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

            LogUtil.i(this, "onReceivedError()" + description);
            hasError = true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            LogUtil.i(this, "onReceivedSslError()" + error);

            // Cancelling the handler stops the load instead of going on past the certificate
            // error.
            handler.cancel();
            hasError = true;
        }
    }

    @Override
    public void onRefresh() {
        // Runs for pull-to-refresh and for the error panel's button. History is cleared so that
        // back navigation does not return to pages from before the reload, then mUrl loads again.
        hasError = false;
        showProgress(R.string.public_loading_source);
        mWebView.clearHistory();
        startLoadUrl(mWebView, mUrl);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Hands the download URL to any app that can view it and shows a toast when none can;
        // nothing happens when the fragment has no activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity activity = getActivity();
        if (activity != null) {
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivity(intent);
            } else {
                toast(R.string.public_webview_download_disable);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView is paused and resumed together with the fragment.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 离开时 加载空白页面
        mWebView.loadUrl("");
        // Child views are removed before destroy; after destroy the WebView must not be used.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    protected boolean onBackArrowCliked() {
        // Back first steps through the page history; false leaves the back press to the caller.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Reads KEY_CACHE_MODE and keeps only -1 to 2, so an absent key or a value such as 3 gives -1,
     * while 2 is returned as is and makes loads check for a network.
     */
    private int getCacheMode() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int cacheMode = bundle.getInt(KEY_CACHE_MODE, -1);
            if (cacheMode >= -1 && cacheMode <= 2) {
                return cacheMode;
            }
        }

        return -1;
    }

    public class Js2AndroidInterface {

        @JavascriptInterface
        public void viewPanoByIdAndPicMode(int panoId, int position) {
            // Ids of zero or less are ignored and position is not used; the lookup result arrives
            // at jsonToDataListener.
            if (panoId > 0) {
                showProgress(R.string.public_loading_source);
                NetPlayer.getPlayerDataById(panoId, jsonToDataListener);
            }
        }

        @JavascriptInterface
        public void onRefreshWebView() {
            // Reloads the original mUrl, not the page currently shown.
            startLoadUrl(mWebView, mUrl);
        }

        @JavascriptInterface
        public String get404ErrorString() {
            return getResources().getString(R.string.public_webview_pull_reload);
        }

        @JavascriptInterface
        public void closeWebView() {
            // The page calls from the WebView's bridge thread: the screen is left on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public String getVersion() {
            return DTBaseApplication.getAppVersion();
        }

        @JavascriptInterface
        public String getPackageName() {
            return DTBaseApplication.getPackageInfo().packageName;
        }

        @JavascriptInterface
        public String getUserCode() {
            return NetIdentity.getUserCode();
        }

        @JavascriptInterface
        public void login() {
            ARouter.getInstance().build("/login/detu").navigation(getContext());
        }

        @JavascriptInterface
        public void toggleTitleBar(final boolean isShow) {
            // Posted to the UI thread because bridge calls arrive on another thread; the title bar
            // and its bottom line are shown or hidden together.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toggleTitleBarVisible(isShow);
                    toggleBottomLineVisible(isShow);
                }
            });
        }

    }

    private JsonToDataListener jsonToDataListener = new JsonToDataListener<PlayerData>() {
        @Override
        public void onSuccess(int code, String msg, NetData<PlayerData> netData) {
            hideProgress();

            // Only the first record is used. It is wrapped as a network-sourced PlaySourceInfo and
            // passed as the parcelable extra "data" to the scanner route; an empty list just hides
            // the progress dialog.
            List<PlayerData> list = netData.getData();
            if (list.size() > 0) {
                PlaySourceInfo data = new PlaySourceInfo();
                data.setPlayerData(list.get(0));
                data.setSource(PlayerData.DataSource.Net);

                ARouter.getInstance().build("/scan/scanner")
                        .withParcelable("data", data)
                        .navigation(getContext());
            }
        }

        @Override
        public void onFailure(int errorCode, Throwable error) {
            // After the default failure handling, the progress dialog is hidden and a network
            // error toast is shown.
            super.onFailure(errorCode, error);
            hideProgress();
            toast(R.string.public_error_network);
        }
    };

}
