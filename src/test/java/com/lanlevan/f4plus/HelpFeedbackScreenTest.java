/*
 * Tests the help screen, ActivityServiceSupport, and the feedback form. The help screen holds two
 * web fragments whose URLs are checked as loaded; Robolectric's WebView fetches nothing. A link
 * from the usage page is intercepted and opened in ActivityCascadingWebView, and the right menu
 * item leads to ActivityFeedback. The feedback tests log in a new cloud user, send through the
 * form, and read the cloud's stored feedback for that account, or its absence. idle() runs the
 * main looper's posted work so fragments and their views exist before they are read.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static com.lanlevan.f4plus.CloudTestSupport.loggedInUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanlevan.f4plus.ui.faq.ActivityCascadingWebView;
import com.lanlevan.f4plus.ui.faq.ActivityFeedback;
import com.lanlevan.f4plus.ui.faq.ActivityServiceSupport;
import com.lanlevan.f4plus.ui.faq.FragmentCascadingWebView;
import com.lanlevan.module.ui.common.FragmentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackScreenTest {

    /**
     * The base of the help pages; every expected URL below is built by appending to it.
     */
    private static final String HELP = "https://oss-static.vendor.example/application/views/help/document/f4plus/";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView webViewOf(Fragment fragment) {
        return (WebView) fragment.getView().findViewById(R.id.mWebView);
    }

    @Test
    public void helpShowsItsTwoPagesAndOpensLinksOfTheUsagePageOnAScreenOfTheirOwn() {
        ActivityServiceSupport help = Robolectric.buildActivity(ActivityServiceSupport.class).setup().get();
        idle();
        FragmentWebView faq = null;
        FragmentCascadingWebView usage = null;
        // The cascading type is tested first, so that if it is also a FragmentWebView it is still
        // not taken for the FAQ page.
        for (Fragment f : help.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentCascadingWebView) {
                usage = (FragmentCascadingWebView) f;
            } else if (f instanceof FragmentWebView) {
                faq = (FragmentWebView) f;
            }
        }
        // The pages are only handed to the WebView, which loads nothing here.
        assertEquals(HELP + "faq.html?lang=en-us", shadowOf(webViewOf(faq)).getLastLoadedUrl());
        WebView usageView = webViewOf(usage);
        assertEquals(HELP + "usage.html?lang=en-us", shadowOf(usageView).getLastLoadedUrl());

        String link = HELP + "usage/capture.html";
        // Returning true means the WebView does not load the link itself; the help screen starts a
        // new activity for it instead.
        assertTrue(shadowOf(usageView).getWebViewClient().shouldOverrideUrlLoading(usageView, link));
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(ActivityCascadingWebView.class.getName(), started.getComponent().getClassName());
        // The page is built from the started intent itself, so it shows the link that intent
        // carries.
        ActivityCascadingWebView page = Robolectric.buildActivity(ActivityCascadingWebView.class, started).setup().get();
        idle();
        assertEquals(link, shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // The right menu item opens the feedback form.
        help.getRightMemuItem().performClick();
        assertEquals(ActivityFeedback.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentToTheCloudWithTheContact() throws Exception {
        String account = loggedInUser("13800000031");
        ActivityFeedback form = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        ((EditText) form.findViewById(R.id.et_content)).setText("The map is upside down");
        ((EditText) form.findViewById(R.id.et_contact)).setText("user@example.com");
        // The send item is enabled once the content field has text.
        assertTrue(form.getRightMemuItem().isEnabled());
        form.getRightMemuItem().performClick();
        // The form finishes only after the cloud accepts the feedback, so the wait covers the
        // network round trip.
        waitUntil(form::isFinishing, 10000);
        assertEquals(form.getString(R.string.tip_infoFeedbackSuccess), ShadowToast.getTextOfLatestToast());
        // The feedback is stored under the logged-in account, with the content and contact exactly
        // as typed.
        CloudStandIn.Feedback stored = cloud().feedback(account).get(0);
        assertEquals("The map is upside down", stored.content);
        assertEquals("user@example.com", stored.contact);
    }

    @Test
    public void feedbackWithoutContentOrWithAMalformedContactIsRefused() throws Exception {
        String account = loggedInUser("13800000032");
        ActivityFeedback form = Robolectric.buildActivity(ActivityFeedback.class).setup().get();
        EditText content = (EditText) form.findViewById(R.id.et_content);
        EditText contact = (EditText) form.findViewById(R.id.et_contact);

        contact.setText("13800000032");
        // With a contact but no content the item is disabled, yet a click still shows the
        // enter-description toast.
        assertFalse(form.getRightMemuItem().isEnabled());
        form.getRightMemuItem().performClick();
        assertEquals(form.getString(R.string.tip_pageEnterDescription), ShadowToast.getTextOfLatestToast());

        content.setText("The map is upside down");
        // An email with no domain suffix, ten digits, and eleven digits starting with 2 are all
        // rejected.
        for (String malformed : new String[]{"user@example", "1380000003", "23800000032"}) {
            contact.setText(malformed);
            int toasts = ShadowToast.shownToastCount();
            form.getRightMemuItem().performClick();
            // Each rejected click adds exactly one toast, so a missing or duplicate prompt fails
            // the count.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(form.getString(R.string.tip_infoRightContact), ShadowToast.getTextOfLatestToast());
        }
        // Idling lets any posted finish or request run, so the asserts after it would catch a form
        // that was sent anyway.
        idle();
        assertFalse(form.isFinishing());
        assertTrue(cloud().feedback(account).isEmpty());
    }
}
