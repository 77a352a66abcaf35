/*
 * Routed screen at /web/load that hosts a single FragmentWebView and passes the intent's Url,
 * Title and ChangeTitle extras on to it.
 */
package com.lanlevan.module.ui.common;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanlevan.module.R;
import com.lanlevan.module.app.ActivityWithOneActiveFragment;

@Route(path = "/web/load")
public class WebViewActivity extends ActivityWithOneActiveFragment {

    private static final String TAG = "WebViewActivity";

    /**
     * 启动WebView
     *
     * @param context @
     * @param url     @
     */
    public static void startWebViewActivity(Context context, String url, String title) {
        // Follows the page's title by default.
        startWebViewActivity(context, url, title, true);
    }

    /**
     * @param context     @
     * @param url         @
     * @param changeTitle 是否跟随 网页的标题
     */
    public static void startWebViewActivity(Context context, String url, String title, boolean changeTitle) {
        // These extra keys must match the ones FragmentWebView.setArgument reads: Url, Title and
        // ChangeTitle.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("Url", url).putExtra("Title", title).putExtra("ChangeTitle", changeTitle);
        context.startActivity(intent);
    }

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.public_activity_web_view, container, attachToRoot);
    }

    @Override
    public void initViews() {

        FragmentWebView fragmentWebView = new FragmentWebView();
        // The extras go both to setArgument, which fills the fields at once, and into the
        // fragment's arguments, which initViews parses again and reads for cache mode and swipe
        // refresh. A null extras bundle leaves the fields unset.
        fragmentWebView.setArgument(getIntent().getExtras());
        fragmentWebView.setArguments(getIntent().getExtras());
        // The fragment is placed in the R.id.content container.
        replaceFragment(fragmentWebView, R.id.content);

    }
}
