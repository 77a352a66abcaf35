/*
 * Checks the online works screen, ActivitySimple, against works added to cloud() under the English
 * channel. Each of its three tabs holds a page with a RecyclerView, which the test reaches through
 * the pager's fragment tags. The first test checks paging, and that tapping a work starts
 * ActivityPlayer with the work's PlaySourceInfo. The second checks the error view, its retry and
 * the empty-list toast.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.f4plus.ui.player.ActivityPlayer;
import com.lanlevan.f4plus.ui.simple.ActivitySimple;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class OnlineWorksScreenTest {
    /** ActivitySimple's channel for every language but Chinese. */
    private static final int CHANNEL_EN = 46;

    /** The tab's page: FragmentPagerAdapter tags each page with the pager's id and its position. */
    private static View page(ActivitySimple activity, int tab) {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        return fragment.getView();
    }

    private static RecyclerView list(ActivitySimple activity, int tab) {
        return page(activity, tab).findViewById(R.id.recycleView);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out view, so callers
     * must scroll to that position first.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void eachTabListsItsWorksTheEndLoadsTheNextPageAndATapPlaysTheWork() throws Exception {
        byte[] png = PlayerTestSupport.png(64, 32);
        // Twenty-five Landscape works and one City work: more than a first page of 20 holds, so
        // scrolling has a second page to load.
        for (int i = 1; i <= 25; i++) {
            cloud().addWork(CHANNEL_EN, "Lake " + i, List.of("Landscape"), 7, List.of(png), null, null);
        }
        CloudStandIn.Work bridge = cloud().addWork(CHANNEL_EN, "Bridge", List.of("City"), 7, List.of(png), null, null);
        ActivitySimple activity = Robolectric.buildActivity(ActivitySimple.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Landscape City Travel", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        RecyclerView landscape = list(activity, 0), city = list(activity, 1);
        waitUntil(() -> landscape.getAdapter().getItemCount() == 20 && city.getAdapter().getItemCount() == 1, 10000);
        // Lake 25 was added last yet shows first, so the list puts the newest work at the top.
        assertEquals("Lake 25", title(landscape, 0));

        // scrolled to its end, the list asks for the next page
        landscape.scrollBy(0, 1000000);
        // The second page brings the other five works: 20 + 5 = 25.
        waitUntil(() -> landscape.getAdapter().getItemCount() == 25, 10000);
        // Position 24 has no view holder until it is scrolled into view and the main looper has
        // laid it out.
        landscape.scrollToPosition(24);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lake 1", title(landscape, 24));

        city.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPlayer.class.getName(), intent.getComponent().getClassName());
        // The player gets the work as a parcelable extra named "extra_data".
        PlaySourceInfo work = intent.getParcelableExtra("extra_data");
        assertEquals("Bridge", work.getTitle());
        assertEquals(PlayerData.DataSource.Net, work.getSource());
        assertEquals(7, work.getPicMode());
        // A net work's config is the cloud's base address, read from the f4plus.cloud.base system
        // property, plus "/works/" and the work's id.
        assertEquals(System.getProperty("f4plus.cloud.base") + "/works/" + bridge.id, work.getApp_config());
    }

    @Test
    public void anHttpErrorShowsTheErrorViewAndAnEmptyListSaysSo() throws Exception {
        // the three tabs' first requests fail
        cloud().failNext("get_collection_by_channel", 3);
        ActivitySimple activity = Robolectric.buildActivity(ActivitySimple.class).setup().get();
        View travel = page(activity, 2);
        View error = travel.findViewById(R.id.errorRelativeLayout);
        // The Travel page's error view appears once its failed request returns, along with a
        // network error toast.
        waitUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        assertEquals(activity.getString(R.string.public_error_network), ShadowToast.getTextOfLatestToast());

        // no work has the tag Travel: trying again gets an empty page
        travel.findViewById(R.id.errorRefresh).performClick();
        waitUntil(() -> error.getVisibility() == View.GONE, 10000);
        assertEquals(activity.getString(R.string.data_empty), ShadowToast.getTextOfLatestToast());
        // The retry succeeded but found no works, which leaves the adapter empty.
        assertEquals(0, list(activity, 2).getAdapter().getItemCount());
    }
}
