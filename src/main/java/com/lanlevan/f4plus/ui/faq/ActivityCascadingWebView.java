/*
 * Gives the web-view screen a white window background and a black back-arrow icon, applied after
 * the parent sets up its views.
 */
package com.lanlevan.f4plus.ui.faq;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.ui.common.WebViewActivity;

public class ActivityCascadingWebView extends WebViewActivity {

    @Override
    public void initViews() {
        super.initViews();
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        getBackArrowMenuItem().setImageResource(R.mipmap.ic_back_black);
    }
}
