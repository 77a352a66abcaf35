/*
 * Builds a tabbed browser of remote content in which each title in the simple_tags array becomes a
 * tab and a FragmentTagCommon page that fetches items for that tag. The channel id given to every
 * page depends on the current app language, and all pages share PAGE_SIZE. Tab taps move the pager
 * through onTabSelected, and the adapter's page titles reuse the same array.
 */
package com.lanlevan.f4plus.ui.simple;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.module.widget.DTViewPager;

import java.util.ArrayList;

public class ActivitySimple extends ActivityWithTitleBar implements TabLayout.OnTabSelectedListener {
    TabLayout tabLayout;
    DTViewPager viewPager;
    FragmentPagerAdapter fragmentPagerAdapter;
    private static final String TAG = "ActivitySimple";
    private static final int ID_CHANNEL_EN = 46;
    private static final int ID_CHANNEL_ZH = 47;
    private static final int PAGE_SIZE = 20;
    int curPage;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        return inflater.inflate(R.layout.activity_find_simple, parent, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.title_find);
        setTitleBarBackgroundColor(Color.parseColor("#ffffffff"));
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        int id_channel;
        EnumLanguage enumLanguage = AppLanguageState.getInstance().getLanguage();
        // Chinese and Taiwan use ID_CHANNEL_ZH; every other language falls to ID_CHANNEL_EN.
        switch (enumLanguage) {
            case TAIWAN:
            case CHINESE:
                id_channel = ID_CHANNEL_ZH;
                break;
            default:
                id_channel = ID_CHANNEL_EN;
        }

        final ArrayList<FragmentTagCommon> fragmentTagCommonArrayList = new ArrayList<>();
        final String[] simplePagesTitle = getResources().getStringArray(R.array.simple_tags);
        // With titles, each one yields a tab plus a page filtered on that single tag; with none,
        // one page without a tag filter is shown and the tab strip is hidden.
        if (simplePagesTitle != null && simplePagesTitle.length > 0) {
            for (String tag : simplePagesTitle) {
                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(tag);
                tabLayout.addTab(tab);
                FragmentTagCommon fragmentTagCommon = createFragmentTagCommon(id_channel, new String[]{tag});
                fragmentTagCommonArrayList.add(fragmentTagCommon);
            }
            tabLayout.setupWithViewPager(viewPager, true);
            tabLayout.addOnTabSelectedListener(this);
            // Selecting tab 0 matches curPage's default of 0, so onTabSelected does not move the
            // pager at startup.
            TabLayout.Tab currentTab = tabLayout.getTabAt(0);
            if (currentTab != null) {
                currentTab.select();
            }
        } else {
            FragmentTagCommon fragmentTagCommon = createFragmentTagCommon(id_channel, null);
            fragmentTagCommonArrayList.add(fragmentTagCommon);
            tabLayout.setVisibility(View.GONE);
        }
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentTagCommonArrayList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentTagCommonArrayList.size();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are looked up by position in the same array; any position outside it
                // yields null.
                String result = null;
                if (simplePagesTitle != null) {
                    if (position >= 0 && position < simplePagesTitle.length) {
                        result = simplePagesTitle[position];
                    }
                }
                return result;
            }
        };
        setViewPager(viewPager, fragmentPagerAdapter);
        // The offscreen limit equals the page count, so every page stays alive once created and
        // keeps its loaded list when tabs change.
        viewPager.setOffscreenPageLimit(fragmentPagerAdapter.getCount());
        // Each page loads its first page itself when it first resumes (FragmentBase.onResume).
    }

    /**
     * The tag array goes into the bundle only when it has entries; otherwise the fragment falls
     * back to an empty tag list. For example, tag A under Chinese gives tags [A], channel
     * ID_CHANNEL_ZH and page size 20.
     */
    private FragmentTagCommon createFragmentTagCommon(int id_channel, String[] strings) {
        FragmentTagCommon fragmentTagCommon = new FragmentTagCommon();
        Bundle args = new Bundle();
        if (strings != null && strings.length > 0) {
            args.putStringArray(BundleConstant.KEY_TAG, strings);
        }
        args.putInt(BundleConstant.KEY_ID_CHANNEL, id_channel);
        args.putInt(BundleConstant.KEY_SIZE_PAGE, PAGE_SIZE);
        fragmentTagCommon.setArguments(args);
        return fragmentTagCommon;
    }


    @Override
    protected boolean configIsShowBackArrow(DTMenuItem menuItem) {
        menuItem.setImageResource(R.mipmap.ic_back_black);
        return true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only a change of position moves the pager, so repeated callbacks for the current tab do
        // nothing.
        if (curPage != tab.getPosition()) {
            curPage = tab.getPosition();
            viewPager.setCurrentItem(curPage);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
