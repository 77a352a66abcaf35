/*
 * Builds a two-page help screen from two web pages. Tab labels in a custom title bar switch the
 * pager and move an underline between them. Both page URLs get a "lang=" query chosen from the
 * app's language setting. Page 0 is a plain FragmentWebView, and page 1 is a
 * FragmentCascadingWebView that opens further links in new activities. The right menu item opens
 * the feedback screen.
 */
package com.lanlevan.f4plus.ui.faq;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.widget.viewpager.DTFragmentPagerAdapter;
import com.lanlevan.f4plus.widget.viewpager.DTViewPager;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.ui.common.FragmentWebView;
import com.lanlevan.module.widget.DTMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityServiceSupport extends ActivityWithTitleBar {

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(R.layout.activity_service_support, parent, false);
    }

    @Override
    public void initViews() {
        // The inflated tab layout replaces everything in the title bar's middle container, so the
        // usual title text is not shown.
        LinearLayout viewTitle = (LinearLayout) View.inflate(this, R.layout.layout_service_support_title, null);
        getMidContainer().removeAllViews();
        getMidContainer().addView(viewTitle);
        setTitleBarBackgroundColor(Color.parseColor("#ffffffff"));

        final DTViewPager vp = (DTViewPager) findViewById(R.id.view_pager);

        TextView tvFaq = (TextView) viewTitle.findViewById(R.id.tv_faq);
        tvFaq.setText(R.string.title_user_manual);
        TextView tvProblem = (TextView) viewTitle.findViewById(R.id.tv_problem);
        tvProblem.setText(R.string.title_faq);
        final View tvFaqLine = viewTitle.findViewById(R.id.tv_faq_line);
        final View tvProblemLine = viewTitle.findViewById(R.id.tv_problem_line);

        // The starting underline state matches page 0, the pager's first page.
        tvFaqLine.setVisibility(View.VISIBLE);
        tvProblemLine.setVisibility(View.GONE);
        tvFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These indexes follow the order of the fs list below: 0 is fragment2 and 1 is
                // fragment1.
                vp.setCurrentItem(0);
                tvFaqLine.setVisibility(View.VISIBLE);
                tvProblemLine.setVisibility(View.GONE);
            }
        });

        tvProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
                tvProblemLine.setVisibility(View.VISIBLE);
                tvFaqLine.setVisibility(View.GONE);
            }
        });

        // Both URLs end with "?", so the language fragment can be appended directly as the query
        // string.
        String url1 = "https://oss-static.vendor.example/application/views/help/document/f4plus/faq.html?";
        String url2 = "https://oss-static.vendor.example/application/views/help/document/f4plus/usage.html?";
        String language = "";
        EnumLanguage mLanguage = AppLanguageState.getInstance().getLanguage();
        // An explicit app language maps straight to a code. AUTO falls back to the device default
        // locale's country; for example, a country of "HK" or "mo" matches case-insensitively and
        // yields "lang=zh-tw", and any unmatched country yields "lang=en-us".
        switch (mLanguage) {
            case AUTO:
                Locale appLang = Locale.getDefault();
                if (appLang.getCountry().equals(Locale.CHINESE.getCountry())
                        || appLang.getCountry().equals(Locale.CHINA.getCountry())) {
                    language = "lang=zh-cn";
                } else if (appLang.getCountry().equals(Locale.TAIWAN.getCountry())
                        || appLang.getCountry().equalsIgnoreCase("hk")
                        || appLang.getCountry().equalsIgnoreCase("mo")) {
                    language = "lang=zh-tw";
                } else if (appLang.getCountry().equals(Locale.FRANCE.getCountry())) {
                    language = "lang=ru";
                } else {
                    language = "lang=en-us";
                }
                break;
            case CHINESE:
                language = "lang=zh-cn";
                break;
            case TAIWAN:
                language = "lang=zh-tw";
                break;
            case FRANCE:
                language = "lang=ru";
                break;
            // Every enum value not listed here, including English, takes the same code.
            default://English
                language = "lang=en-us";
                break;
        }
        // For example, with CHINESE selected, each URL gains "lang=zh-cn" right after its "?".
        url1 = url1 + language;
        url2 = url2 + language;

        Bundle b = new Bundle();
        // Both fragments read their page address from the "Url" argument key.
        b.putString("Url", url2);
        FragmentCascadingWebView fragment1 = new FragmentCascadingWebView();
        fragment1.setArguments(b);

        // A fresh Bundle is made so the two fragments don't share one arguments object; reusing b
        // would give fragment2's URL to fragment1 as well.
        b = new Bundle();
        FragmentWebView fragment2 = new FragmentWebView();
        b.putString("Url", url1);
        fragment2.setArguments(b);

        // The list order fixes the page indexes used by the tab click handlers.
        List<Fragment> fs = new ArrayList<>();
        fs.add(fragment2);
        fs.add(fragment1);

        // Swiping is turned off, so the page changes only through the tab labels, which keeps the
        // underline in step with the page.
        vp.setEnableSwap(false);
        DTFragmentPagerAdapter adapter = new DTFragmentPagerAdapter(getSupportFragmentManager(), fs);
        vp.setAdapter(adapter);
    }

    @Override
    protected boolean configIsShowBackArrow(DTMenuItem menuItem) {
        menuItem.setImageResource(R.mipmap.ic_back_black);
        return super.configIsShowBackArrow(menuItem);
    }

    @Override
    protected boolean configIsShowRightMemuItem(DTMenuItem menuItem) {
        menuItem.setImageResource(R.mipmap.menu_feedback);
        return true;
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem menuItem) {
        super.onRightMenuItemClicked(menuItem);
        // Opens ActivityFeedback on top of this screen.
        startActivity(new Intent(this, ActivityFeedback.class));
    }

}
