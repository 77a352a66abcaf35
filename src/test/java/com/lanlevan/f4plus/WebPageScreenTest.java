/*
 * Checks the web page screen as a route opens it, and the script bridge its WebView exposes.
 * openPage navigates the "/web/load" route from a plain activity with Url and Title extras,
 * catches the started intent and builds WebViewActivity from it. The tests then read the shadow
 * WebView and call the bridge object registered as "Js2AndroidInterface". fromPage makes each
 * bridge call on a separate thread and then drains the main looper, so work the bridge posts to
 * the main thread has run before the assertions.
 */
package com.lanlevan.f4plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanlevan.module.ui.common.FragmentWebView;
import com.lanlevan.module.ui.common.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class WebPageScreenTest {

    /**
     * Robolectric's WebView records the URL without fetching it, so this loopback address only has
     * to match in the first test's check.
     */
    private static final String PAGE = "http://127.0.0.1:9/pages/guide.html";

    /** The web page screen, reached through its route as another screen would reach it. */
    private WebViewActivity openPage() {
        // A bare activity to navigate from; its shadow records the start instead of launching
        // anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Postcard card = ARouter.getInstance().build("/web/load");
        card.getExtras().putString("Url", PAGE);
        card.getExtras().putString("Title", "Guide");
        card.navigation(from);
        // The recorded intent, carrying the Url and Title extras the route was given, is what
        // builds the real screen below.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        // Runs work the screen posted while it was set up, before any test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.mWebView);
    }

    /** Runs a call of the page's script on a thread of its own, as the WebView calls its bridge. */
    private static <T> T fromPage(Callable<T> call) throws Exception {
        ExecutorService bridge = Executors.newSingleThreadExecutor();
        try {
            // get waits for the call and rethrows what it threw, wrapped in an ExecutionException.
            T result = bridge.submit(call).get();
            shadowOf(Looper.getMainLooper()).idle();
            return result;
        } finally {
            // Shut down in finally, so a failing call does not leave the thread behind.
            bridge.shutdown();
        }
    }

    @Test
    public void theRouteOpensThePageItIsGiven() {
        WebViewActivity page = openPage();
        assertEquals(PAGE, shadowOf(webView(page)).getLastLoadedUrl());
        // The label shows the Title extra given in openPage.
        assertEquals("Guide", page.getTitleMenuItem().getLabelView().getText().toString());
    }

    @Test
    public void thePageTalksToTheAppThroughItsBridge() throws Exception {
        WebViewActivity page = openPage();
        final FragmentWebView.Js2AndroidInterface bridge = (FragmentWebView.Js2AndroidInterface)
                shadowOf(webView(page)).getJavascriptInterface("Js2AndroidInterface");

        assertEquals("1.0.0", fromPage(bridge::getVersion));
        assertEquals("com.lanlevan.f4plus", fromPage(bridge::getPackageName));

        // Returns null only so that the lambda fits Callable.
        fromPage(() -> { bridge.toggleTitleBar(false); return null; });
        assertEquals(View.GONE, page.getToolbar().getVisibility());
        fromPage(() -> { bridge.toggleTitleBar(true); return null; });
        assertEquals(View.VISIBLE, page.getToolbar().getVisibility());

        fromPage(() -> { bridge.closeWebView(); return null; });
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRouteWithNoScreenLeavesThePageAsItIs() throws Exception {
        WebViewActivity page = openPage();
        final FragmentWebView.Js2AndroidInterface bridge = (FragmentWebView.Js2AndroidInterface)
                shadowOf(webView(page)).getJavascriptInterface("Js2AndroidInterface");
        // After login, neither the page nor the application has started anything, and the page
        // stays open.
        fromPage(() -> { bridge.login(); return null; });
        assertNull(shadowOf(page).getNextStartedActivity());
        // The application is checked too, because a start made through its context is recorded on
        // its own shadow, not on the page's.
        assertNull(shadowOf(page.getApplication()).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }
}
