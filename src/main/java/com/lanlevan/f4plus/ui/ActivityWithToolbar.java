package com.lanlevan.f4plus.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.ActivityManager;
import com.lanlevan.f4plus.utils.DisplayUtil;
import com.lanlevan.f4plus.widget.DTDialog;
import com.lanlevan.f4plus.widget.DTProgressDialog;
import com.lanlevan.f4plus.widget.DTTipDialog;
import com.lanlevan.f4plus.widget.DTTipWithIconDialog;
import com.lanlevan.f4plus.widget.statusbar.StatusBarFontHelper;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.EnumLanguage;
import com.umeng.analytics.MobclickAgent;

/**
 * 通用 Activity
 * 配置支持是否显示 {@link #toolbar}、是否显示 {@link #tvTitle}
 *
 */

public abstract class ActivityWithToolbar extends AppCompatActivity {
    private RelativeLayout rootView;
    private View statusBarStub;
    private View viewContent;

    /** 标题栏 */
    private Toolbar toolbar;
    /** 标题栏中的标题 */
    private TextView tvTitle;
    /** 返回按钮 */
    private TextView tvBack;
    /** 更多功能菜单按钮 */
    private ImageView ivMore;
    /** 更多功能菜单按钮左侧的图标 */
    private ImageView iv_moreLeft;
    /** 更多功能菜单按钮右侧的新图标 */
    private ImageView ivNew;
    /** toolbar底部的分隔线 */
    private View toolbarBottomLine;
    /** 标题栏中部容器，添加中部视图 */
    private FrameLayout toolbarMidContainer;
    /** 加载进度条 */
    private DTProgressDialog dtProgressDialog;
    protected DTTipDialog dtTipDialog;
    /**
     * One listener serves all three toolbar buttons, dispatching by view id. The buttons only get
     * it when the toolbar is configured to show.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    onBackViewClicked();
                    break;
                case R.id.iv_more:
                    onMoreViewClicked();
                    break;
                case R.id.iv_moreLeft:
                    onMoreLeftMenuViewClicked();
                    break;
            }
        }
    };

    /** 提示对话框等级，小于2时才允许弹出提示对话框 */
    protected int dialogGrade = 0;

    /**
     * 根据模块，配置是否显示ToolBar
     */
    protected boolean configIsShowToolbar() {
        return true;
    }

    /**
     * 根据模块，配置是否显示状态栏(沉浸式状态栏)
     */
    protected boolean configIsShowStatusBar() {
        return true;
    }

    /**
     * 根据模块，配置是否显示toolbar的标题
     */
    protected boolean configIsShowTitle() {
        return false;
    }

    /**
     * 根据模块，配置是否显示toolbar底部分隔线
     */
    protected boolean configIsShowToolbarBottomLine() {
        return false;
    }

    /**
     * 根据模块，配置是否显示返回按钮
     */
    protected boolean configIsShowBackView() {
        return false;
    }

    protected boolean configIsShowMoreView() {
        return false;
    }

    /**
     * 根据模块，配置是否显示更多功能菜单的左侧图标
     */
    protected boolean configIsShowMoreLeftView() {
        return false;
    }

    protected boolean configIsShowNewView() {
        return false;
    }

    /**
     * 根据模块，配置主页的背景是否可以占据 titlebar 下方的空间。
     *
     * @return 默认返回 false。子类覆盖此函数进行修改可重定义
     */
    protected boolean configIsOverLying() {
        return false;
    }

    /**
     * Final so subclasses cannot change the setup order. They plug in through the config* methods,
     * getViewContent and initViews instead.
     */
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout has to be inflated first, because every findViewById below and rootView
        // come from it. The super call avoids the final override, which would add the layout into
        // a rootView that is still null.
        super.setContentView(R.layout.activity_base);
        ActivityManager.getInstance().addActivity(this);

        // When the toolbar is disabled, toolbar and its child views stay null. Any toggle or
        // setter that touches them will then fail.
        initToolbar(configIsShowToolbar());

        // 初始化沉浸式状态栏
        initStatusBar();

        // 6. 状态栏显示与隐藏
        toggleStatusBar(configIsShowStatusBar());

        // 7. 根布局
        rootView = (RelativeLayout) findViewById(R.id.root_view);

        // 8. 根据子类传递的 LayoutInflater, 布局最外层根布局，以及是否添加到根布局中，加载子类传递的布局对应的视图
        View viewContent = getViewContent(LayoutInflater.from(this), rootView, false);
        // A subclass may return null. No content is added and initViews is skipped, but the
        // receiver is still registered.
        if (viewContent != null) {
            // 9. Activity 设置内容视图
            setContentView(viewContent);
            // 10. 初始化视图
            initViews();
        }
        registerBroadcastReceiver();
    }

    /**
     * 从栈中移除Activity
     */
    @Override
    public void finish() {
        // The activity leaves the manager's stack and the language receiver is unregistered here,
        // not in onDestroy. Registration happens once in onCreate.
        ActivityManager.getInstance().removeActivity(this);
        unregisterBroadcastReceiver();
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 根据传递的参数，以及子类的实现，确定是否显示 Toolbar
     */
    protected void toggleToolbar(boolean toShow) {
        toolbar.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 配置是否显示状态栏
     *
     * @param show true显示状态栏
     */
    protected void toggleStatusBar(boolean show) {
        // Hiding the stub also adds FLAG_FULLSCREEN, so the window hides the system status bar as
        // well as the placeholder.
        statusBarStub.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 显示状态栏
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        }
    }

    /**
     * 禁止子类重载； 使用当前 Activity 的根布局来加载布局
     *
     * @param view
     *            View contentView, inflate by LayoutInflater from the root
     *            layout
     */
    @Override
    public final void setContentView(View view) {
        // The null params are never used. The three-argument overload ignores params and relies on
        // the view's own layout params.
        setContentView(view, null);
    }

    /**
     * 禁止子类重载； 使用当前 Activity 的根布局来加载布局
     *
     * @param layoutResID 布局资源id
     */
    @Override
    public final void setContentView(int layoutResID) {
        // Inflating against rootView without attaching gives the view RelativeLayout.LayoutParams,
        // which setOverLying casts to.
        View view = LayoutInflater.from(this).inflate(layoutResID, rootView, false);
        setContentView(view);
    }

    /**
     * 禁止子类重载； 使用当前 Activity 的根布局来加载布局
     *
     * @param view
     *            View contentView, inflate by LayoutInflater from the root
     *            layout
     * @param params
     *            LayoutParams
     */
    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        // Calling this again replaces the previous content view instead of stacking a second one.
        if (viewContent != null && rootView.indexOfChild(viewContent) != -1) {
            rootView.removeView(viewContent);
        }
        viewContent = view;
        // Index 0 puts the content behind the toolbar in drawing order. This matters when
        // overlying lets the two overlap.
        rootView.addView(viewContent, 0);
        setOverLying(configIsOverLying());

    }

    private void initToolbar(boolean isShow) {
        if (!isShow) {
            return;
        }
        // 1. Toolbar 初始化
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The action bar's own title is turned off, and tvTitle is used instead. onTitleChanged
        // keeps tvTitle in sync.
        getSupportActionBar().setDisplayShowTitleEnabled(false); // 去掉 mTitle，自定义

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setVisibility(configIsShowTitle() ? View.VISIBLE : View.GONE);

        // 3.自定义返回按钮
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBack.setOnClickListener(onClickListener);
        tvBack.setVisibility(configIsShowBackView() ? View.VISIBLE : View.GONE);

        // 4.自定义更多按钮
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivMore.setOnClickListener(onClickListener);
        ivMore.setVisibility(configIsShowMoreView() ? View.VISIBLE : View.GONE);

        // 5.自定义左侧更多按钮
        iv_moreLeft = (ImageView) findViewById(R.id.iv_moreLeft);
        iv_moreLeft.setOnClickListener(onClickListener);
        iv_moreLeft.setVisibility(configIsShowMoreLeftView() ? View.VISIBLE : View.GONE);

        // 6.按钮上的新图标
        ivNew = (ImageView) findViewById(R.id.iv_new);
        ivNew.setVisibility(configIsShowNewView() ? View.VISIBLE : View.GONE);

        // 7.toolbar底部的分隔线
        toolbarBottomLine = findViewById(R.id.toolbar_bottom_line);
        toolbarBottomLine.setVisibility(configIsShowToolbarBottomLine() ? View.VISIBLE : View.GONE);

        // 8.标题栏中部容器，可添加中部控件
        toolbarMidContainer = (FrameLayout) findViewById(R.id.toolbar_mid_container);

    }

    /**
     * 是否显示更多按钮
     *
     * @return true显示更多按钮
     */
    protected boolean isMoreVisible() {
        // This reads the live visibility, so it reflects later toggleMoreView calls, not just
        // configIsShowMoreView.
        return ivMore.getVisibility() == View.VISIBLE;
    }

    /**
     * 获取ContentView,由子类重载
     * 为了将子Activity的布局加载到父Activity中
     *
     * @param inflater
     *            传递inflater对象让子Activity进行布局加载
     * @param container
     *            父Activity中的ContentView容器
     *
     * @return 子Activity的ContentView
     */
    public abstract View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    /**
     * 初始化视图，由子类重载
     */
    public abstract void initViews();

    protected void onBackViewClicked() {
        onBackPressed();
    }

    /**
     * 更多功能菜单单击监听事件
     */
    protected void onMoreViewClicked() {

    }

    /**
     * 更多功能菜单左侧图标单击事件
     */
    protected void onMoreLeftMenuViewClicked() {

    }

    /**
     * 按钮菜单更改（进入多选，退出多选对应显示不同的菜单）
     *
     * @param toMore 显示更多菜单
     */
    protected void toggleMoreView(boolean toMore) {
        ivMore.setVisibility(toMore ? View.VISIBLE : View.GONE);
        // The new-item badge belongs to the more button, so hiding the button hides the badge too.
        if(!toMore) {
            ivNew.setVisibility(View.GONE);
        }
    }

    /**
     * 按钮小红点更改
     * @param toNew 显示小红点
     */
    protected void toggleNewView(boolean toNew) {
        if(toNew) {
            // The badge is only shown while the more button is visible. A request made while it is
            // hidden is dropped, not deferred.
            if (ivMore.getVisibility() == View.VISIBLE) {
                ivNew.setVisibility(View.VISIBLE);
            }
        } else {
            ivNew.setVisibility(View.GONE);
        }

    }

    /**
     * 根据传递的参数，确定是否显示 标题 返回button
     *
     * @param toShow true显示返回button
     */
    protected void toggleBackView(boolean toShow) {
        tvBack.setVisibility(toShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置透明状态栏，并将状态栏占位视图的高度设为状态栏高度
     */
    private void initStatusBar() {
        // Below KitKat nothing here runs and statusBarStub stays unassigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 透明状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            int statusBarHeight = 0;
            // This looks up the system status_bar_height dimension. If the resource is missing,
            // the id is 0 and the stub height stays 0.
            int height = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (height > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(height);
            }
            statusBarStub = findViewById(R.id.status_bar_stub);
            ViewGroup.LayoutParams params = statusBarStub.getLayoutParams();
            params.height = statusBarHeight;
            statusBarStub.setLayoutParams(params);
        }
    }

    public void setOverLying(boolean isOverLying) {
        // This is a no-op until content has been set. setContentView calls it again with
        // configIsOverLying.
        if (viewContent == null) {
            return;
        }
        RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
        if (isOverLying) {
            // Replacing the BELOW anchor R.id.toolbar with -1 means the content is no longer laid
            // out under the toolbar, so it can extend beneath it.
            rp.addRule(RelativeLayout.BELOW, -1);
        } else {
            rp.addRule(RelativeLayout.BELOW, R.id.toolbar);
        }
        viewContent.setLayoutParams(rp);
    }

    protected void setToolbarBackground(int backgroundResId) {
        toolbar.setBackgroundResource(backgroundResId);
        // The stub gets the same background so the translucent status bar area matches the
        // toolbar.
        statusBarStub.setBackgroundResource(backgroundResId);
    }

    /**
     * Despite the parameter name, this takes a color value, not a resource id.
     */
    protected void setToolbarBackgroundColor(int backgroundResId) {
        toolbar.setBackgroundColor(backgroundResId);
        statusBarStub.setBackgroundColor(backgroundResId);
    }

    /**
     * 切换toolbar的亮色模式和暗色模式
     * 亮色：表示背景色是白色，字体暗色
     * 暗色：表示背景色是黑色，字体亮色
     *
     * @param isLightMode true是亮色模式
     */
    protected void toggleToolLightMode(boolean isLightMode) {
        int textColorId;
        Drawable drawable;
        if (isLightMode) {
            textColorId = R.color.light_toolbar_text_color;
            drawable = getResources().getDrawable(R.mipmap.ic_back_black);
        } else {
            textColorId = R.color.dark_toolbar_text_color;
            drawable = getResources().getDrawable(R.mipmap.ic_back);
        }
        tvBack.setTextColor(getResources().getColor(textColorId));
        tvTitle.setTextColor(getResources().getColor(textColorId));
        tvBack.setTextColor(getResources().getColor(textColorId));
        // setCompoundDrawables draws using the drawable's bounds, so bounds must be set first or
        // the icon gets no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvBack.setCompoundDrawables(drawable, null, null, null);

        // The divider colour is the same in both modes. Only the text, the back icon and the
        // status bar font change.
        setToolbarBottomLineColor(getResources().getColor(R.color.setting_item_divider_color));

        StatusBarFontHelper.setStatusBarMode(this, isLightMode);
    }

    /**
     * 设置Toolbar底部的分隔线颜色
     *
     * @param color 传入颜色值
     */
    protected void setToolbarBottomLineColor(String color) {
        toolbarBottomLine.setBackgroundColor(Color.parseColor(color));
    }

    protected void setToolbarBottomLineColor(@ColorInt int color) {
        toolbarBottomLine.setBackgroundColor(color);
    }

    /**
     * 设置返回视图的标题
     *
     * @param title 标题内容
     */
    protected void setBackViewTitle(String title) {
        tvBack.setText(title);
    }

    protected void setBackViewColor(@ColorInt int color) {
        tvBack.setTextColor(color);
    }

    /**
     * 设置返回视图的左padding
     *
     * @param left 左padding，单位dp
     */
    protected void setBackViewPaddingLeft(int left) {
        // The argument is in dp and converted to px. The other three paddings keep their current
        // px values.
        tvBack.setPadding(DisplayUtil.dip2px(left), tvBack.getPaddingTop(), tvBack.getPaddingRight(), tvBack.getPaddingBottom());
    }

    /**
     * 设置返回视图的图标
     *
     * @param drawableId drawable的资源id
     */
    protected void setBackView(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvBack.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 设置 返回 视图的标题
     *
     * @param titleId 标题内容
     */
    protected void setBackViewTitle(int titleId) {
        tvBack.setText(titleId);
    }

    protected void setToolbarMidView(View view) {
        // Views accumulate. Each call adds another child without removing earlier ones.
        toolbarMidContainer.addView(view);
        toolbarMidContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // tvTitle is null when the toolbar is configured off, and this callback can still fire.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }


    /**
     * 带图标的提示
     *
     * @param state   提示状态，为 false 且 id 不为 0 时在文本后附带 id
     * @param message 提示文本
     */
    protected void tipWithIcon(boolean state, String message, int id) {
        tipWithIcon(state, message, id, false);
    }

    protected void tipWithIcon(boolean state, int message, int id) {
        tipWithIcon(state, getString(message), id, false);
    }

    /**
     * 带图标的提示
     *
     * @param state        提示状态，为 false 且 id 不为 0 时在文本后附带 id
     * @param message      提示文本
     * @param useDialogStyle 是否使用背景半透明样式
     */
    protected void tipWithIcon(boolean state, String message, int id, boolean useDialogStyle) {
        // Note the mapping: true selects dt_dialog and false selects dt_dialog_transparent.
        int dialogStyleID = useDialogStyle ? R.style.dt_dialog : R.style.dt_dialog_transparent;
        DTTipWithIconDialog dtTipWithIconDialog = new DTTipWithIconDialog(this, dialogStyleID);
        if (state) {
            dtTipWithIconDialog.updataMessage(message);
        } else {
            // On failure with a non-zero id, the id is appended in brackets. For example, "Failed"
            // with id 3 becomes "Failed[3]". On success the id is ignored.
            if (id == 0) {
                dtTipWithIconDialog.updataMessage(message);
            } else {
                dtTipWithIconDialog.updataMessage(message + "[" + id + "]");
            }
        }
        dtTipWithIconDialog.setState(state);
        dtTipWithIconDialog.show();
    }

    /** 请稍等 显示*/
    protected void showProgress() {
        Timber.i("showProgress");
        // A single progress dialog is reused while it exists. If it is already showing, the
        // cancelable flag is not changed.
        if (dtProgressDialog == null) {
            dtProgressDialog = new DTProgressDialog(this);
        }
        if (!dtProgressDialog.isShowing()) {
            dtProgressDialog.setCancel(false);
            dtProgressDialog.show();
        }
    }

    /** 请稍等 动画，带取消 功能 */
    protected void showCancelProgress() {
        Timber.i("showCancelProgress");
        if (dtProgressDialog == null) {
            dtProgressDialog = new DTProgressDialog(this);

        }
        if (!dtProgressDialog.isShowing()) {
            dtProgressDialog.setCancel(true);
            dtProgressDialog.show();
        }
    }

    /** 隐藏 请稍等动画 */
    protected void dismissProgress() {
        Timber.i("dismissProgress");
        if (dtProgressDialog != null && dtProgressDialog.isShowing()) {
            dtProgressDialog.dismiss();
        }
        // The reference is dropped even if the dialog was not showing, so the next show creates a
        // fresh dialog.
        dtProgressDialog = null;
    }

    /** 只有确定按钮的 弹框 */
    protected void tipWithCenterButton(int title) {
        tipWithCenterButton(getString(title));
    }

    /** 只有确定按钮的 弹框 */
    protected void tipWithCenterButton(String title) {
        // This code only ever sets dialogGrade to 0 or 1, so the check blocks only when a subclass
        // raises it to 2 or more.
        if (dialogGrade < 2) {
            // Only one tip dialog is kept. Any showing one is dismissed before dtTipDialog is
            // replaced.
            dismissTipDialog();
            dtTipDialog = new DTTipDialog(this);
            dtTipDialog.setTitle(title);
            dtTipDialog.setOnCenterButtonOkClicklistener(new DTTipDialog.OnClickListener() {

                @Override
                public void onClick(View view, DTDialog dialog) {
                    dialog.dismiss();
                    // Only this OK button resets the grade. The cancel-button dialogs set it to 1
                    // without resetting it.
                    dialogGrade = 0;
                }
            });
            dtTipDialog.show();
            dialogGrade = 1;
        }
    }

    /** 带取消的提示对话框 */
    protected void tipWithCancelButton(String title, DTTipDialog.OnClickListener listener) {
        // Unlike the other overloads, this one ignores dialogGrade and leaves it unchanged.
        dismissTipDialog();
        dtTipDialog = new DTTipDialog(this);
        if (!TextUtils.isEmpty(title)) {
            dtTipDialog.setTitle(title);
        }
        dtTipDialog.setOnPositiveClickListener(listener);
        dtTipDialog.show();
    }

    /** 带取消的提示对话框 */
    protected void tipWithCancelButton(String title, String message, DTTipDialog.OnClickListener listener) {
        tipWithCancelButton(title, message, 0, 0, listener);
    }

    /** 带取消的提示对话框 */
    protected void tipWithCancelButton(String title, String message, int posiviteTextId, int negativeTextId,
                                       DTTipDialog.OnClickListener listener) {
        if (dialogGrade < 2) {
            dismissTipDialog();
            dtTipDialog = new DTTipDialog(this);

            if (!TextUtils.isEmpty(title)) {
                dtTipDialog.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                dtTipDialog.updataMessage(message);
            }
            // A value of 0 or less means "keep the default button text". The three-argument
            // overload passes 0 for both.
            if (posiviteTextId > 0) {
                dtTipDialog.setPositiveButtonText(posiviteTextId);
            }
            if (negativeTextId > 0) {
                dtTipDialog.setNegativeButtonText(negativeTextId);
            }
            dtTipDialog.setOnPositiveClickListener(listener);
            dtTipDialog.show();
            dialogGrade = 1;
        }
    }

    /** 关闭 提示 对话框 */
    protected void dismissTipDialog() {
        if (dtTipDialog != null && dtTipDialog.isShowing()) {
            dtTipDialog.dismiss();
        }
    }


    public void updateUI(){}

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lanlevan.f4plus.language.changed")) {
                // From Android N, the activity is recreated so attachBaseContext applies the new
                // locale. Older versions refresh in place through updateUI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    recreate();
                } else {
                    updateUI();
                }
            }
        }
    };

    private boolean isRegister = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the stored language before super, so resources resolve
        // in that language from the start.
        EnumLanguage language =  AppLanguageState.getInstance().getLanguage();
        Context context = AppLanguageState.attachBaseContext(newBase, language);
        super.attachBaseContext(context);
    }

    protected void registerBroadcastReceiver() {
        // isRegister guards against registering twice and against unregistering when not
        // registered, which would throw.
        if (isRegister) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanlevan.f4plus.language.changed");
        registerReceiver(broadcastReceiver, filter);
        isRegister = true;
    }


    protected void unregisterBroadcastReceiver() {
        if (!isRegister) return;

        unregisterReceiver(broadcastReceiver);
        isRegister = false;

    }
}
