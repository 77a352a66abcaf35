/*
 * About-us screen built on ActivityWithToolbar: it supplies its content layout, turns on the back
 * button, the title and the toolbar bottom line, and wires two links that open external pages.
 * Each tap logs a MobclickAgent event and then starts a generic VIEW intent with a URL taken from
 * string resources, so the system picks the app that opens it.
 */
package com.lanlevan.f4plus.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4plus.R;
import com.umeng.analytics.MobclickAgent;

public class ActivityAboutUs extends ActivityWithToolbar {
    private View linkStore;
    private View linkOfficialWebsite;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup viewGroup, boolean isAddToContainter) {
        setToolbarBackgroundColor(Color.parseColor("#FFFFFF"));
        // Inflated with attachToRoot false, so the caller decides where the view is added; the
        // isAddToContainter flag is not used.
        return inflater.inflate(R.layout.activity_about_us, viewGroup, false);
    }

    @Override
    protected boolean configIsShowBackView() {
        return true;
    }

    @Override
    protected boolean configIsShowTitle() {
        return true;
    }

    @Override
    protected boolean configIsShowToolbarBottomLine() {
        return true;
    }

    @Override
    public void initViews() {
        setTitle(R.string.about_us);
        toggleToolLightMode(true);
        linkStore = findViewById(R.id.link_store);
        linkOfficialWebsite = findViewById(R.id.link_official_website);
        linkStore.setOnClickListener(onClickListener);
        linkOfficialWebsite.setOnClickListener(onClickListener);
    }

    @Override
    public void updateUI() {
        // Only the title is refreshed; the link listeners set in initViews stay as they are.
        setTitle(R.string.about_us);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Ids other than the two links fall through with no event logged and no activity
            // started.
            switch (view.getId()) {
                case R.id.link_store:
                    MobclickAgent.onEvent(ActivityAboutUs.this, "ClickTmallStore");
                    intent.setData(Uri.parse(getString(R.string.url_tmall_store)));
                    startActivity(intent);
                    break;
                case R.id.link_official_website:
                    MobclickAgent.onEvent(ActivityAboutUs.this, "ClickOfficialWeb");
                    intent.setData(Uri.parse(getString(R.string.url_offcial_website)));
                    startActivity(intent);
                    break;

            }

        }
    };
}
