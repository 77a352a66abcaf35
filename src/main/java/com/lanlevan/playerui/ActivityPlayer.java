/*
 * Player activity that keeps the screen on and hosts one FragmentBasePlayer built from the
 * launching intent's extras. It reports touch down and up on the whole window to that fragment.
 * ScreenSwitchUtils is started in initViews and unLockOrientation, and stopped in lockOrientation
 * and onDestroy.
 */
package com.lanlevan.playerui;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.module.app.ActivityWithOneActiveFragment;
import com.lanlevan.module.libs.ScreenSwitchUtils;

public class ActivityPlayer extends ActivityWithOneActiveFragment {

    FragmentBasePlayer fragment;

    @Override
    protected boolean keepScreenOn(){
        return true;
    }

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.player_activity_player, container, attachToRoot);
    }

    @Override
    public void initViews() {
        setStatusBarDarkMode(false);
        getBackArrowMenuItem().setImageResource(R.drawable.public_back_white);
        toggleBottomLineVisible(false);

        fragment = new FragmentBasePlayer();
        // The fragment gets the same extras the activity was started with, so callers pass player
        // arguments on the intent.
        fragment.setArguments(getIntent().getExtras());
        replaceFragment(fragment, R.id.fragment_player);
        ScreenSwitchUtils.init(this).start(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Touches are reported before normal dispatch, so the fragment hears of them even when a
        // child view consumes the event. Only ACTION_DOWN and ACTION_UP are forwarded.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            if(fragment != null	&& fragment.isAdded())
                fragment.windowTouched(true);
        }

        if(ev.getAction() == MotionEvent.ACTION_UP)
        {
            if(fragment != null	&& fragment.isAdded())
                fragment.windowTouched(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenSwitchUtils.init(this).stop();
    }

    public void lockOrientation()
    {
        ScreenSwitchUtils.init(this).stop();
    }

    public void unLockOrientation()
    {
        ScreenSwitchUtils.init(this).start(this);
    }
}
