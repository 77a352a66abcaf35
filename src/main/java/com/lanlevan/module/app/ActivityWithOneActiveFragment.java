package com.lanlevan.module.app;

import android.support.v4.app.Fragment;

import com.lanlevan.module.widget.DTMenuItem;

/**
 * A title-bar screen that shows one fragment at a time in a container of its content. The back key
 * and the back arrow go to that fragment first (a FragmentBase answers true when it handled them).
 */
public abstract class ActivityWithOneActiveFragment extends ActivityWithTitleBar {
    private Fragment activeFragment;

    /**
     * Puts the fragment in the container in place of the one shown there; the transaction runs
     * when the main thread gets to it.
     */
    public void replaceFragment(Fragment fragment, int containerId) {
        activeFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    @Override
    protected void onBackArrowClicked(DTMenuItem backArrow) {
        if (activeFragment instanceof FragmentBase && ((FragmentBase) activeFragment).onBackArrowCliked()) {
            return;
        }
        super.onBackArrowClicked(backArrow);
    }

    @Override
    public void onBackPressed() {
        if (activeFragment instanceof FragmentBase && ((FragmentBase) activeFragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
