/*
 * Hosts a single FragmentBasePlayer in full-screen style, passing it the activity's intent extras
 * as arguments. ScreenSwitchUtils is started in initViews and stopped in onDestroy, and the
 * fragment can call lockOrientation and unLockOrientation in between. Every touch down and up in
 * the window is reported to the fragment before normal dispatch.
 */
package com.lanlevan.f4plus.ui.player;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4plus.R;
import com.lanlevan.module.app.ActivityWithOneActiveFragment;
import com.lanlevan.module.app.TitleBarContainer;
import com.lanlevan.module.libs.ScreenSwitchUtils;

public class ActivityPlayer extends ActivityWithOneActiveFragment {
  FragmentBasePlayer fragment;

  /**
   * Stops the ScreenSwitchUtils instance that initViews started.
   */
  public void lockOrientation() {
    ScreenSwitchUtils.init(this).stop();

  }

  public void unLockOrientation() {
    ScreenSwitchUtils.init(this).start(this);
  }

  @Override
  public View getViewContent(LayoutInflater inflater, ViewGroup rootContainer, boolean attachToRoot) {
    setTitleBarBackgroundColor(Color.parseColor("#99ff0000"));
    return inflater.inflate(R.layout.player_activity_player, rootContainer, attachToRoot);
  }

  @Override
  public void initViews() {
    setStatusBarDarkMode(false);
    getBackArrowMenuItem().setImageResource(R.drawable.public_back_white);
    toggleBottomLineVisible(false);
    fragment = new FragmentBasePlayer();
    fragment.setArguments(getIntent().getExtras());
    replaceFragment(fragment, R.id.fragment_player);
    ScreenSwitchUtils.init(this).start(this);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Reported before the view hierarchy sees the event, so the fragment is notified even when a
    // child consumes the touch. isAdded avoids calling a fragment that is not attached.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {//触摸任何东西，都会回调这个方法
      if (fragment != null && fragment.isAdded()) {
        fragment.windowTouched(true);
      }
    }
    if (event.getAction() == MotionEvent.ACTION_UP) {//触摸任何东西，都会回调这个方法
      if (fragment != null && fragment.isAdded()) {
        fragment.windowTouched(false);
      }
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  protected boolean keepScreenOn() {
    return true;
  }

  @Override
  protected boolean configIsShowTitleBar(TitleBarContainer toolbar) {
    return false;
  }

  @Override
  protected boolean configIsStatusBarLightMode() {
    return false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ScreenSwitchUtils.init(this).stop();
  }
}
