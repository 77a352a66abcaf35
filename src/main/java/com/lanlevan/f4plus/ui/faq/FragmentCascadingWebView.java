/*
 * Shows one web page in place and sends every later navigation to a new ActivityCascadingWebView.
 * The firstLoad flag lets one loadUrl call through to the parent; after that, each call starts an
 * activity instead. A refresh resets the flag.
 */
package com.lanlevan.f4plus.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanlevan.module.ui.common.FragmentWebView;

public class FragmentCascadingWebView extends FragmentWebView {
    private boolean firstLoad = true;

    @Override
    public void initViews() {
        super.initViews();
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    @Override
    protected void startLoadUrl(WebView view, String url) {
        super.startLoadUrl(view, url);
        // Reaching a page load also clears the flag, so loads after it cascade.
        if (firstLoad) {
            firstLoad = false;
        }
    }

    @Override
    protected boolean loadUrl(String startUrl, WebView webView) {
        if (firstLoad) {
            firstLoad = false;
            return super.loadUrl(startUrl, webView);
        } else {
            // links after the first page open in a new activity
            startActivityCascadingWebView(startUrl, "", true);
            // Returning true reports the URL as handled, so this view stays on its current page.
            return true;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // This is set after the parent refresh, so the next loadUrl loads here again.
        firstLoad = true;
    }

    private void startActivityCascadingWebView(String url, String title, boolean changeTitle) {
        Context mContext = getContext();
        // The fragment may be detached, with no context; in that case the navigation is silently
        // dropped.
        if (mContext != null) {
            Intent it = new Intent(mContext, ActivityCascadingWebView.class);
            it.putExtra("Url", url).putExtra("Title", title).putExtra("ChangeTitle", changeTitle);
            mContext.startActivity(it);
        }
    }
}
