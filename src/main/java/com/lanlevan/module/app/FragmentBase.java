/*
 * Base fragment that gives subclasses a lazy-load hook, page tracking, forwarding of activity
 * results to ViewPager pages, broadcast registration, and thin wrappers over the hosting
 * ActivityWithTitleBar's title bar, navigation bars, toasts, progress dialogs and permission
 * dialogs. onCreateView builds the view through the abstract getContentView, runs initViews and
 * only then marks the page prepared. lazyLoadDataStart is then fired from setUserVisibleHint or
 * onResume until a subclass calls onDataLoaded. Most wrappers first call checkActivityExit and do
 * nothing, or return null, when there is no host activity. Receivers registered through
 * registerBroadcastReceiver are unregistered again in onDestroy.
 */
package com.lanlevan.module.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.module.app.navigation.BottomNavigationBar;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.permission.DPermission;
import com.lanlevan.module.permission.PermissionDialogCallback;
import com.lanlevan.module.widget.DTMenuItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装了fragment相关
 */
public abstract class FragmentBase extends Fragment {
    private static final String TAG = FragmentBase.class.getSimpleName();
    /**
     * Becomes true at the end of onCreateView and is never reset here, so the two calls to
     * lazyLoadDataStart in this class wait until initViews has run.
     */
    private boolean mIsPrepared;    //页面是否创建完成
    /**
     * Set only by onDataLoaded; until a subclass calls it, lazyLoadDataStart runs again on every
     * visible hint and every resume.
     */
    private boolean mIsInited;      //页面是否初始化过
    protected View contentView;
    /**
     * Kept by setViewPager only so that onActivityResult can hand results on to the pager's pages.
     */
    private FragmentPagerAdapter viewPagerAdapter;
    /**
     * Created in onCreateView and used as a factory and list of the receivers this fragment
     * registers, so registerBroadcastReceiver before the view exists takes its failure branch.
     */
    private BroadcastReceiverImpl broadcastReceiverImpl;


    /**
     * Fragment 加载页面
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visible calls onVisible and then prepareLazyLoad; if the hint arrives before
        // onCreateView, prepareLazyLoad skips the load and onResume picks it up later.
        super.setUserVisibleHint(isVisibleToUser);
        //把可见不可见的通知提供出去
        if (isVisibleToUser) {
            onVisible();
            prepareLazyLoad();
        } else {
            onInvisible();
        }
    }

    /**
     * Empty hooks for subclasses, run on every hint change and not only the first.
     */
    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is assigned before initViews so that findViewById works inside a subclass's
        // initViews.
        contentView = getContentView(inflater, container, savedInstanceState);
        // 结果未被使用
        ApkPlugin.containPlugin(8);
        broadcastReceiverImpl = new BroadcastReceiverImpl();
        //初始化view
        initViews();
        // Set only after initViews, so a lazy load never starts against views that are not yet set
        // up.
        mIsPrepared = true;

        return contentView;
    }

    /**
     * 获取resource ID 对应View
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return contentView View
     */
    public abstract View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 加载ContentView
     * @return View contentView
     */
    public View getContentView() {
        // Null until onCreateView has run.
        return contentView;
    }

    /**
     * 初始化 view
     */
    public abstract void initViews();

    /**
     * *********************** Fragment懒加载   START ***********************
     */

    /**
     * 懒加载页面初始化完成
     */
    protected void lazyLoadDataStart() {
    }

    /**
     * 完成数据加载
     */
    public void onDataLoaded() {
        // After this, neither prepareLazyLoad nor onResume calls lazyLoadDataStart again for this
        // instance.
        mIsInited = true;
    }

    /**
     * 准备加载数据
     */
    private void prepareLazyLoad() {
        // All three must hold: for example, visible but view not created yet skips, and visible
        // with data already loaded skips too.
        if (getUserVisibleHint() && mIsPrepared && !mIsInited) {
            //加载页面数据
            lazyLoadDataStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause checks the same ApkPlugin.containPlugin(0) condition, so every onPageStart gets
        // its matching onPageEnd under the same class name.
        if (ApkPlugin.containPlugin(0)) {
            //友盟统计
            MobclickAgent.onPageStart(getClass().getSimpleName());
        }
        // Unlike prepareLazyLoad this ignores getUserVisibleHint, so a prepared but unloaded page
        // starts loading on resume even when it is not the visible pager page.
        if (mIsPrepared && !mIsInited) {
            lazyLoadDataStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        if (ApkPlugin.containPlugin(0)) {
            MobclickAgent.onPageEnd(getClass().getSimpleName());
        }
    }

    /**
     * 给view pager 添加adapter
     *
     * @param viewpager          ViewPager
     * @param viewPagerAdapter   FragmentPagerAdapter
     */
    public void setViewPager(ViewPager viewpager, FragmentPagerAdapter viewPagerAdapter) {
        // Calling again replaces the adapter whose pages receive forwarded results.
        this.viewPagerAdapter = viewPagerAdapter;
        viewpager.setAdapter(this.viewPagerAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (viewPagerAdapter != null) {
            // Each page returned by getItem gets the result only if it is currently added; pages
            // that are not attached are skipped.
            int count = viewPagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = viewPagerAdapter.getItem(i);
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * ***************************** 对 ActivityBase的封装 ********************************
     */
    public boolean checkActivityExit() {
        // True exactly when getActivityWithTitleBar returns a non-null host; false is also logged.
        boolean exit = getActivityWithTitleBar() != null ? true : false;
        if (!exit) {
            LogUtil.e(TAG, " getActivityWithTitleBar ()  is  null  !!!");
        }
        return exit;
    }

    /**
     * 设置 Acitivity 中的 titlebar  TextView
     *
     * @param title  title
     */
    public final void setActivityTitle(String title) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().setTitle(title);
        }
    }

    /**
     * 设置 Acitivity 中的 titlebar TextView
     *
     * @param resID  resID
     */
    public final void setActivityTitle(int resID) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().setTitle(resID);
        }
    }

    /**
     * 获取 Acitivity 中的 titlebar 返回键 DTMenuItem
     */
    public final DTMenuItem getActivityBackArrow() {
        // These getters return null when detached, so callers must check the result.
        if (checkActivityExit()) {
            return getActivityWithTitleBar().getBackArrowMenuItem();
        }
        return null;
    }

    public final DTMenuItem getActivityRightMenuItem() {
        if (checkActivityExit()) {
            return getActivityWithTitleBar().getRightMemuItem();
        }
        return null;
    }

    public final DTMenuItem getActivityPriorMenuItem() {
        if (checkActivityExit()) {
            return getActivityWithTitleBar().getPriorRightMenuItem();
        }
        return null;
    }

    /**
     * 当前是否横屏
     *
     * @return boolean Landscape
     */
    public boolean isLandscape() {
        // Casts getActivity directly to ActivityBase, so both isLandscape overloads need an
        // attached ActivityBase host.
        return ((ActivityBase) getActivity()).isLandscape();
    }

    /**
     * isLandscape
     *
     * @param orientation orientation
     * @return true for landScape
     */
    public boolean isLandscape(int orientation) {
        return ((ActivityBase) getActivity()).isLandscape(orientation);
    }

    public void change2LandOrientation() {
        // Compares first so the orientation is only requested when it would actually change.
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void change2PortraitOrientation() {
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public final void toggleBackArrowVisible(final boolean visible) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toggleBackArrowVisible(visible);
        }
    }

    /**
     * too set title bar  visible ? gone
     *
     * @param isVisible visible
     */
    public final void toggleTitleBarVisible(boolean isVisible) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toggleTitleBarVisible(isVisible);
        }
    }

    /**
     * 切换右边 menuItem 可见性
     *
     * @param isVisible  visible
     */
    public final void toggleRightMenuItemVisible(boolean isVisible) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toggleRightMenuItemVisible(isVisible);
        }
    }

    /**
     * 切换 标题栏 下面线的可见性
     *
     * @param isVisible  visible
     */
    public final void toggleBottomLineVisible(boolean isVisible) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toggleBottomLineVisible(isVisible);
        }
    }

    public void fullScreen(boolean isFullScreen) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().fullScreen(isFullScreen);
        }
    }

    /**
     * Searches contentView first and falls back to the activity's views; before onCreateView it
     * returns null even if the activity holds that id. The unchecked cast means a wrong T only
     * fails with ClassCastException at the caller.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        if (contentView != null) {
            View  view = contentView.findViewById(id);
            if (view != null) {
                return (T) view ;
            }else if(getActivity()!=null){
                return getActivity().findViewById(id);
            }
        }
        return null;
    }

    /**
     * rootView must be non-null; the result is cast unchecked like the overload above.
     */
    public <T extends View> T findViewById(View rootView, @IdRes int id)
    {
        return (T) rootView.findViewById(id);
    }
    public final void togglePriorRightMenuItemVisible(boolean isVisible) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().togglePriorRightMenuItemVisible(isVisible);
        }
    }

    protected boolean onBackArrowCliked() {
        return false;
    }

    /**
     * 返回键按下
     */
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * 获取颜色值
     *
     * @param colorId color id
     */
    public int getTrueColor(@ColorRes int colorId) {
        // Needs an attached fragment because it reads resources through getContext.
        return getContext().getResources().getColor(colorId);
    }

    /**
     * 获取ActivityWithTitleBar
     */
    public ActivityWithTitleBar getActivityWithTitleBar() {
        // Precondition: the host must be an ActivityWithTitleBar; the cast gives null only when
        // the fragment is detached.
        ActivityWithTitleBar activityBase = (ActivityWithTitleBar) getActivity();
        return activityBase;
    }

    /**
     * 标题栏右边菜单选项点击
     *
     * @param item  DTMenuItem
     */
    protected boolean onRightMenuItemClicked(DTMenuItem item) {
        return false;
    }

    protected boolean onPriorRightMenuItemClicked(DTMenuItem item) {
        return false;
    }

    /**
     * too set navigation visible ? gone
     *
     * @param isVisible visible
     */
    public void toggleNavigationBarVisible(boolean isVisible, boolean isAnimation) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toggleNavigationBarVisible(isVisible, isAnimation);
        }
    }

    public BottomNavigationBar getBottomNavigationBar() {
        if (checkActivityExit()) {
            return getActivityWithTitleBar().getBottomNavigationBar();
        }
        return null;
    }

    public void toggleBottomTableBarVisible(boolean isVisible, boolean isAnimation) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toggleBottomTableBarVisible(isVisible, isAnimation);
        }
    }

    /**
     * 获取 BottomTable ;
     * @return BottomNavigationBar
     */
    public BottomNavigationBar getBottomTableBar() {
        if (checkActivityExit()) {
            return getActivityWithTitleBar().getBottomTableBar();
        }
        return null;
    }

    public void toast(int resId) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toast(resId);
        }
    }

    public void toast(String toast) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().toast(toast);
        }
    }

    public void toast(String string,boolean isLongLengthToast){
        if (checkActivityExit()) {
            getActivityWithTitleBar().toast(string, isLongLengthToast);
        }
    }

    public void toast(@StringRes int resId, boolean isLongLengthToast) {
        if (checkActivityExit()) {
            // Resolves the string resource here and passes text, whereas toast(int) passes the id
            // on unchanged.
            getActivityWithTitleBar().toast(getResources().getString(resId), isLongLengthToast);
        }
    }

    /**
     * 显示进度框
     *
     * @param msg 显示内容
     */
    public void showProgress(int msg) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().showProgress(msg);
        }
    }

    public void showProgress(String msg) {
        if (checkActivityExit()) {
            getActivityWithTitleBar().showProgress(msg);
        }
    }

    public void showProgress(int resMsgId, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
        if (checkActivityExit()) {
            // The message id is resolved with getString before it is handed to the activity.
            getActivityWithTitleBar().showProgress(getString(resMsgId), cancelable, onCancelListener);
        }
    }

    /**
     * 让进度框隐藏.
     */
    public void hideProgress() {
        if (checkActivityExit()) {
            getActivityWithTitleBar().hideProgress();
        }
    }

    public void finish() {
        // Does nothing when the fragment is detached.
        Activity activityBase = getActivity();
        if (activityBase != null) {
            activityBase.finish();
        }
    }

    /**
     * 子类重写以接收注册的广播
     */
    public void onReceiveBroadcast(Context context, Intent intent) {
    }

    /**
     * 注册广播
     *
     * @param actions actions
     */
    public void registerBroadcastReceiver(String[] actions) {
        // One filter holds every action; actions must not be null, and an empty array gives a
        // filter that matches no action.
        IntentFilter intentFilter = new IntentFilter();
        for (String str : actions) {
            intentFilter.addAction(str);
            LogUtil.i(TAG, "registerBroadcastReceiver()注册广播:" + str);
        }
        // Each successful call creates and registers a new receiver, so registering the same
        // action twice makes onReceiveBroadcast fire twice per broadcast.
        ActivityBase activityBase = getActivityWithTitleBar();
        if (broadcastReceiverImpl != null && activityBase != null) {
            activityBase.registerReceiver(broadcastReceiverImpl.create(), intentFilter);
        } else {
            LogUtil.i(TAG, "registerBroadcastReceiver()注册广播失败,activityBase is null  !!! ");
        }
    }

    /**
     * 取消注册广播
     */
    protected void unRegisterBroadcastReceiver() {
        // Unregisters every receiver recorded by create from the current host, then clears the
        // list so a second call does nothing.
        if (broadcastReceiverImpl != null && !broadcastReceiverImpl.getBroadcastReceiverList().isEmpty()) {
            for (BroadcastReceiver receiver : broadcastReceiverImpl.getBroadcastReceiverList()) {
                ActivityBase activityBase = getActivityWithTitleBar();
                if (activityBase != null) {
                    activityBase.unregisterReceiver(receiver);
                }
            }
            broadcastReceiverImpl.getBroadcastReceiverList().clear();
        }
    }

    /**
     * The instance held by the fragment serves as factory and list; each receiver it creates
     * forwards onReceive to the fragment's onReceiveBroadcast.
     */
    private class BroadcastReceiverImpl extends BroadcastReceiver {
        private List<BroadcastReceiver> broadcastReceiverList = new ArrayList<>();

        public BroadcastReceiver create() {
            // A fresh receiver per registration lets each filter be registered separately while
            // all of them stay tracked in this one list.
            BroadcastReceiverImpl receiver = new BroadcastReceiverImpl();
            broadcastReceiverList.add(receiver);
            return receiver;
        }

        public List<BroadcastReceiver> getBroadcastReceiverList() {
            return broadcastReceiverList;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(context, intent);
        }
    }

    /**
     * *********************** 权限处理 START ***********************
     *
     * @param permissionCode permission code
     * @return 是否已授权
     */
    public boolean isGranted(int permissionCode) {
        // Reads permission state through getContext, so the fragment must be attached.
        return DPermission.isGranted(getContext(), permissionCode);
    }

    /**
     * 请求权限
     *
     * @param permissionCode permission code
     * @param isRequestAllWay isRequestAllWay
     */
    public void requestPermission(int permissionCode,  int isRequestAllWay) {
        if (getActivityWithTitleBar() != null) {
            // Skipped when detached; the fragment itself, not its activity, is passed to
            // DPermission.
            DPermission.requestPermission(this, permissionCode, isRequestAllWay);
        }
    }

    /**
     * 显示权限请求 设置弹框
     *
     * @param permissionCode permission code
     * @param permissionDialogCallback PermissionDialogCallback
     */
    public void showRequestSetPermissionDialog(int permissionCode, PermissionDialogCallback permissionDialogCallback) {
        if (getActivityWithTitleBar() != null) {
            getActivityWithTitleBar().showRequestSetPermissionDialog(permissionCode, permissionDialogCallback);
        }
    }

    /**
     * 显示权限请求 设置弹框
     *
     * @param permissionCode  permission code
     */
    public void showRequestSetPermissionDialog(int permissionCode) {
        if (getActivityWithTitleBar() != null) {
            getActivityWithTitleBar().showRequestSetPermissionDialog(permissionCode);
        }
    }

    /**
     * 隐藏权限请求框
     */
    public void hideRequestSetPermissionDialog() {
        if (getActivityWithTitleBar() != null) {
            getActivityWithTitleBar().hideRequestSetPermissionDialog();
        }
    }

    /**
     * *********************** 权限处理 END ***********************
     */

    /*************************** 对 ActivityBase 的封装  END ******************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs when the fragment is destroyed so the receivers it registered on the activity do
        // not outlive it.
        unRegisterBroadcastReceiver();
    }
}
