/*
 * Base activity that wraps every subclass screen in a shared frame: a status-bar placeholder, a
 * toolbar holding a title bar (back arrow, title, two right menu items), a content container and
 * two optional bottom bars. attachBaseContext applies the stored language. onCreate then inflates
 * the frame and runs the config* hooks that subclasses override to choose status-bar, title-bar
 * and menu-item behaviour. Next it asks getViewContent for the subclass view and routes it into
 * the content container through the final setContentView overloads. The content view is placed
 * with RelativeLayout rules: below the status/title block unless overlying is configured, and
 * above whichever bottom bar is in use.
 */
package com.lanlevan.module.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.module.R;
import com.lanlevan.module.app.navigation.BottomNavigationBar;
import com.lanlevan.f4plus.widget.statusbar.StatusBarFontHelper;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.widget.DTMenuItem;

/**
 * Subclasses must supply getViewContent and initViews; every other hook has a default they may
 * override.
 */
public abstract class ActivityWithTitleBar extends ActivityBase {
    /**
     * Placeholder sized to the status bar, shown when the window draws translucently under the
     * status bar but the content must not, and hidden for inset layouts and full screen.
     */
    private TextView tvStatusBar;
    private EventToolbar toolbarBase;
    private TitleBarContainer viewTitleBar;
    private BottomNavigationBar bottomNavigationBar;//底部菜单
    //底部table菜单
    private BottomNavigationBar bottomTableBar;

    /**
     * Parent of the subclass content view; setContentView inserts the content here at index 0.
     */
    private RelativeLayout rlBaseContainer;//用于剧中内容区域,baseactivity中为除了标题以外的区域，核心
    private RelativeLayout rlMidContainer;//是toolbar中部区域分内容区域
    private View bottomLine;//下划线

    private RelativeLayout stateBarTitleBar;//状态标题条背景容器，用于沉浸式可设置透明背景

    /**
     * Current subclass content view, or null until setContentView runs; the overlying and
     * bottom-bar anchoring rules are applied to its layout parameters.
     */
    private View viewContent;
    private boolean isShowTitleBar;//是否显示标题栏

    /**
     * title标题的布局剧中方式
     */
    public enum TitlePosition {
        //中部和背景箭头右方
        MID, BACK_ARROW_RIGHT
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Reads the same preference file and key that AppLanguageState writes, with AUTO as the
        // default when nothing is stored.
        SharedPreferences preferences = newBase.getSharedPreferences(AppLanguageState.SP_NAME, MODE_PRIVATE);
        EnumLanguage language = EnumLanguage.valueOf(preferences.getInt(AppLanguageState.KEY_LANGUAGE, EnumLanguage.AUTO.value));
        // The locale must be applied before super.attachBaseContext, since the activity's
        // resources come from the context attached here; on older platforms the same context comes
        // back after being updated in place.
        newBase = AppLanguageState.attachBaseContext(newBase, language);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (keepScreenOn()) {
            // 保持屏幕常亮
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Calls the superclass overload directly because the overloads in this class are final and
        // insert into rlBaseContainer, which does not exist until this base layout is inflated.
        super.setContentView(R.layout.public_activity_dtmodule_base);
        tvStatusBar = (TextView) ViewUtil.findViewById(this, R.id.tv_dtmodule_base_statusbar);
        toolbarBase = (EventToolbar) findViewById(R.id.toolbar_base);
        viewTitleBar = ViewUtil.findViewById(this, R.id.rl_dtmodule_base_titlebar);
        stateBarTitleBar = ViewUtil.findViewById(this, R.id.ll_StateBar_TitleBar);//状态标题条背景容器，用于沉浸式可设置透明背景
        rlBaseContainer = ViewUtil.findViewById(this, R.id.rl_base_content_container);
        bottomNavigationBar = ViewUtil.findViewById(this, R.id.bottom_navigation_bar);//底部菜单
        bottomTableBar = ViewUtil.findViewById(this, R.id.tableBar);

        boolean isInsetStatusBar = configIsInsetStatusBar();
        // Needs tvStatusBar, toolbarBase and viewTitleBar found first; it also sets the toolbar
        // and title-bar heights through initTitleBar(boolean).
        initStatusBar(isInsetStatusBar);//初始化statebar
        // configIsStatusBarLightMode defaults to true, which is passed as isFontDark, so by
        // default the status-bar text is dark.
        setStatusBarDarkMode(configIsStatusBarLightMode());
        // Binds the menu items and applies the visibility hooks; it runs before getViewContent so
        // initViews can already use the title-bar accessors.
        initTitleBar();//初始化标题栏

        // viewContent is still null here, so this only resets the flag; the configured value is
        // applied when setContentView reads configIsOverLying.
        setOverLying(false);//是否透底，true则内容视图不再顶部

        // Runs after initTitleBar, so this drawable replaces the background copied from the
        // toolbar there.
        setStatusBarBackground(getResources().getDrawable(R.drawable.public_statebar_back_white));

        // The container is passed only so the inflated view gets fitting layout parameters;
        // attachToRoot false leaves the adding to setContentView.
        View viewContentNew = getViewContent(LayoutInflater.from(this), rlBaseContainer, false);//这个每次调用都会new viewe,只用调用一次
        // When a subclass returns null, no content view is attached and neither the library probe
        // nor initViews runs; setContentView can still be called later.
        if (null != viewContentNew) {
            setContentView(viewContentNew);
            initButterKnife();//初始化butterknife
            initViews();
        }
    }

    @Override
    final public void setContentView(View view) {
        setContentView(view, null);//因为启动的时候。在onCreate已经有了base的viewRoot父布局，所以在调用getViewContent.setcontnetView就会实际是设置base里的了
    }

    /**
     * 设置ba子内容视图,layout
     *
     * @param layoutResID
     */
    @Override
    final public void setContentView(@LayoutRes int layoutResID) {
        // Inflating against rlBaseContainer without attaching gives the view
        // RelativeLayout.LayoutParams, which the cast in the two-argument overload requires.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, rlBaseContainer, false));
    }

    @Override
    final public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Removing the previous content first lets this be called again to swap content without
        // stacking views.
        if (null != viewContent && -1 != rlBaseContainer.indexOfChild(viewContent)) {//可能已经包含了viewContent
            rlBaseContainer.removeView(viewContent);
        }
        // The params argument is not used; layout comes from the view's own parameters or the
        // default below.
        viewContent = view;
        // A view whose existing parameters are not RelativeLayout.LayoutParams fails this cast.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        }
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.bottom_navigation_bar);//在底部菜单以上
        // Both rules use the ABOVE verb, so this one replaces the previous anchor and the content
        // sits above the table bar; initContentViewPoison later chooses between the two bars.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.tableBar);
        viewContent.setLayoutParams(layoutParams);
        // Index 0 puts the content first in drawing order, so the title block and bottom bars draw
        // over it when it overlies them.
        rlBaseContainer.addView(viewContent, 0);
        // The hook is read on every content change, so an override can answer differently for each
        // new view.
        isOverLying = configIsOverLying();//是否透底，true则内容视图不再顶部
        setOverLying(isOverLying);//是否透底，true则内容视图不再顶部
    }

    public abstract View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot);

    @Override
    public abstract void initViews();

    @Override
    public void changeUILanguage() {
        super.changeUILanguage();
        ViewUtil.chanViewText(rlBaseContainer);
        notifyViewPagerDataSetChanged();
    }

    /**
     * 设置标题栏字体颜色：true深色，false浅色
     *
     * @param isFontDark
     */
    public int setStatusBarDarkMode(boolean isFontDark) {
        return StatusBarFontHelper.setStatusBarMode(this, isFontDark);
    }

    /**
     * 初始化statebar,statebar是一直在的
     * 沉浸式：实际上是根视图全屏(不影响（任何inset的）软件盘)，然后自己空出statebar空间给内容视图就行了
     *
     * @param isInsetStatusBar true沉浸式，根视图全屏再加上自己float,false非沉浸式，根视图非全屏不影响软件盘(默认)
     */
    public void initStatusBar(boolean isInsetStatusBar) {
        // Translucent status bars are available from KitKat on; below that the placeholder is
        // hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            // Non-inset layouts keep the placeholder visible so the title bar and content start
            // below the status-bar area instead of under it.
            tvStatusBar.setVisibility(isInsetStatusBar ? View.GONE : View.VISIBLE);
            initTitleBar(isInsetStatusBar);
        } else {
            tvStatusBar.setVisibility(View.GONE);
        }
        // Full screen removes the status bar, so the placeholder is hidden whatever the inset
        // choice.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            tvStatusBar.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示/隐藏statebar
     *
     * @param isShow
     */
    public void toggleStateBar(boolean isShow) {
        if (isShow) {
            tvStatusBar.setVisibility(View.VISIBLE);
            rlBaseContainer.setSystemUiVisibility(View.VISIBLE);
        } else {
            tvStatusBar.setVisibility(View.GONE);
            rlBaseContainer.setSystemUiVisibility(View.INVISIBLE);

        }
    }

    /**
     * 设置/重置titlebar
     *
     * @param isInsetStatusBar true沉浸式，根视图全屏再加上自己float,false非沉浸式，根视图非全屏不影响软件盘(默认)
     */
    public void initTitleBar(boolean isInsetStatusBar) {
        // Both heights come from dimension resources. Example: if actionBarSize resolves to 56 px
        // and system_status_height to 24 px, inset mode makes the toolbar 80 px tall and gives the
        // title bar a top margin of -24 px, while non-inset mode keeps 56 px and no margin.
        int normalStateHeight = (int) getContext().getResources().getDimension(R.dimen.actionBarSize);
        int statusBarHeight = (int) getContext().getResources().getDimension(R.dimen.system_status_height);
        viewTitleBar.getLayoutParams().height = normalStateHeight;
        // Same object as the title bar's parameters above, cast to reach its margins.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewTitleBar.getLayoutParams();
        if (isInsetStatusBar) {//全屏
            toolbarBase.getLayoutParams().height = normalStateHeight + statusBarHeight;
            params.setMargins(0, -statusBarHeight, 0, 0);
        } else {//非全屏
            toolbarBase.getLayoutParams().height = normalStateHeight;
            params.setMargins(0, 0, 0, 0);
        }
    }

    private void initButterKnife() {
        ApkPlugin.containPlugin(ApkPlugin.PLUGIN_BUTTERKNIFE);
    }


    /**
     * 设置顶部透明状态栏
     *
     * @param on
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit, leaving the other window flags as
            // they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the attributes back is what makes the window apply the changed flag.
        win.setAttributes(winParams);
    }

    /**
     * 设置全屏与否
     *
     * @param isFullScreen
     */
    public void fullScreen(boolean isFullScreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
        getWindow().setAttributes(attrs);
        // Full screen is treated as inset, so the toolbar grows by the status-bar height and the
        // placeholder is hidden because the flag was just set; leaving full screen restores the
        // non-inset sizes.
        initStatusBar(isFullScreen);
    }

    /**
     * 初始化标题栏（toolbar）
     */
    private void initTitleBar() {
        // Makes the toolbar the support action bar; setting only DISPLAY_SHOW_CUSTOM clears the
        // other display options, so the title bar's own views show instead of the action bar's
        // title and home views.
        setSupportActionBar(toolbarBase);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        // The status placeholder copies the toolbar background, falling back to the title bar's
        // when the toolbar has none.
        Drawable toolbarBackground = toolbarBase.getBackground();
        if (null == toolbarBackground) {
            toolbarBackground = viewTitleBar.getBackground();
        }
        setStatusBarBackground(toolbarBackground);
        dtmiBack = ViewUtil.findViewById(viewTitleBar, R.id.dtmi_back);
        dtmiPriorRight = ViewUtil.findViewById(viewTitleBar, R.id.dtmi_prior_right);
        dtmiRight = ViewUtil.findViewById(viewTitleBar, R.id.dtmi_right);
        dtmiTitle = ViewUtil.findViewById(viewTitleBar, R.id.dtmi_dtmodule_title);
        rlMidContainer = ViewUtil.findViewById(viewTitleBar, R.id.rl_mid_container);
        bottomLine = ViewUtil.findViewById(viewTitleBar, R.id.viewBottomLine);//底部的下划线

        // All three items share one listener that dispatches by view id.
        dtmiBack.setOnClickListener(titleBarListener);
        dtmiPriorRight.setOnClickListener(titleBarListener);
        dtmiRight.setOnClickListener(titleBarListener);

        // Each config hook receives the view it governs, so a subclass can also customise that
        // view before its visibility is set.
        isShowTitleBar = configIsShowTitleBar(viewTitleBar);
        // A hidden title bar uses INVISIBLE here, so the toolbar keeps its space;
        // toggleTitleBarVisible uses GONE instead.
        toolbarBase.setVisibility(isShowTitleBar ? View.VISIBLE : View.INVISIBLE);
        boolean isShowBackArrow = configIsShowBackArrow(dtmiBack);
        toggleBackArrowVisible(isShowBackArrow);
        boolean isShowRightMemuItem = configIsShowRightMemuItem(dtmiRight);
        toggleRightMenuItemVisible(isShowRightMemuItem);
        boolean isShowPriorRightMenuItem = configIsShowPriorRightMenuItem(dtmiPriorRight);
        togglePriorRightMenuItemVisible(isShowPriorRightMenuItem);
    }

    /**
     * True lets content start at the top, underneath the status and title block; false anchors it
     * below that block.
     */
    private boolean isOverLying = false;//是否透底，true则内容视图不再顶部

    public void setOverLying(boolean overLying) {
        isOverLying = overLying;
        // Before content exists only the flag is stored.
        if (null == viewContent) {
            return;
        }
        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
        if (isOverLying) {
            rlLayoutParams.addRule(RelativeLayout.BELOW, -1);
        } else {
            // Anchors the content below the container that holds the status placeholder and title
            // bar.
            rlLayoutParams.addRule(RelativeLayout.BELOW, R.id.ll_StateBar_TitleBar);//可见sate_block_head_view,后退箭头在其中,内容下面
        }
        viewContent.setLayoutParams(rlLayoutParams);
    }

    private void setOverLyingInternal(boolean overlying) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 是否是沉浸式
     *
     * @return
     */
    protected boolean configIsInsetStatusBar() {
        // Default is non-inset: the window is still translucent, but the placeholder fills the
        // status-bar area.
        return false;
    }

    protected boolean configIsStatusBarLightMode() {
        return true;
    }

    /**
     * 是否显示title上方的statebar上方区域
     *
     * @return false则不显示（状态栏部分是完全透明的）
     */
    protected boolean configIsShowTitleBar(@NonNull TitleBarContainer container) {
        // Read once in initTitleBar; later changes go through toggleTitleBarVisible.
        return true;
    }

    protected boolean configIsOverLying() {
        return false;
    }

    /**
     * 是否显示返回箭头
     *
     * @return
     */
    protected boolean configIsShowBackArrow(DTMenuItem dtmiBack) {
        return true;
    }

    /**
     * 是否显示右边菜单按键
     *
     * @return
     */
    protected boolean configIsShowRightMemuItem(DTMenuItem dtmiRight) {
        // Right items start hidden unless overridden; toggleRightMenuItemVisible can show them
        // later.
        return false;
    }

    /**
     * 是否显示右边次要菜单按键
     *
     * @return
     */
    protected boolean configIsShowPriorRightMenuItem(DTMenuItem dtmiPriorRight) {
        return false;
    }

    /**
     * Assigned in initTitleBar, so every accessor and setter that uses them needs onCreate to have
     * run first.
     */
    private DTMenuItem dtmiBack, dtmiRight, dtmiPriorRight, dtmiTitle;
    /**
     * Created with the instance, so it exists before initTitleBar attaches it to the menu items.
     */
    private View.OnClickListener titleBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Each id maps to its hook, which receives the matching menu-item field.
            if (id == R.id.dtmi_back) {
                onBackArrowClicked(dtmiBack);
            } else if (id == R.id.dtmi_right) {
                onRightMenuItemClicked(dtmiRight);
            } else if (id == R.id.dtmi_prior_right) {
                onPriorRightMenuItemClicked(dtmiPriorRight);
            }
        }
    };

    /**
     * 保持屏幕常亮
     *
     * @return true常亮，false不保持常亮（默认为false）
     */
    protected boolean keepScreenOn() {
        return false;
    }

    /**
     * 设置标题最大宽度
     *
     * @param maxWidth
     */
    public void setTitleMaxWidth(int maxWidth) {
        dtmiTitle.setMaxWidth(maxWidth);
    }

    /**
     * 设置标题对齐方式
     *
     * @param position 对齐方式，详见TitlePosition
     */
    public final void setTitlePosition(TitlePosition position) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dtmiTitle.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) dtmiTitle.getLayoutParams();
        if (position == TitlePosition.BACK_ARROW_RIGHT) {
            // A subject of 0 clears CENTER_IN_PARENT so the title can follow the back arrow
            // instead.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.dtmi_back);
        } else if (position == TitlePosition.MID) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, -1);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        }
        dtmiTitle.setLayoutParams(layoutParams);
    }

    public void setTitle(String strTitle) {
        dtmiTitle.setText(strTitle);
    }

    /**
     * 字体色
     *
     * @param color 如Color.GREEN,Color.parseColor("#FF0000")<br/>
     *              eg:<br/>
     *              activity.setTitleTextColor(Color.parseColor("#FF0000"));<br/>
     *              activity.setTitleTextColor(Color.GREEN);<br/>
     */
    public void setTitleTextColor(@ColorInt int color) {
        dtmiTitle.setTextColor(color);
    }

    /**
     * 参考setTitleTextColor(@ColorInt int color)
     */
    public void setTitleTextColorRes(@ColorRes int colorRes) {
        // Resolves the resource to a colour value first, since setTextColor takes a colour, not a
        // resource id.
        dtmiTitle.setTextColor(getTrueColor(colorRes));
    }

    @Override
    public void setTitle(@StringRes int title) {
        // Resolves the string resource and goes through the String overload, so both overloads set
        // the title item.
        setTitle(getString(title));
    }

    /**
     * 中部标题文本是否空
     *
     * @return true则如果没有设置中部标题，此外为false
     */
    public boolean titleEmpty() {
        return dtmiTitle.textEmpty();
    }

    protected void onBackArrowClicked(DTMenuItem backArrow) {
        // By default the back arrow behaves like the system back key.
        onBackPressed();
    }

    protected void onRightMenuItemClicked(DTMenuItem rightMenuItem) {
    }

    protected void onPriorRightMenuItemClicked(DTMenuItem priorRightMenuItem) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 设置顶部整个statebar状态区域背景色，或者使用setStatusBarBackground
     *
     * @param color 如Color.GREEN,Color.parseColor("#FF0000")
     */
    public void setStatusBarColor(@ColorInt int color) {
        tvStatusBar.setBackgroundColor(color);
    }

    /**
     * 设置顶部整个statebar状态区域背景色，或者使用setStatusBarColor
     *
     * @param drawable
     */
    public void setStatusBarBackground(Drawable drawable) {
        tvStatusBar.setBackgroundDrawable(drawable);
    }

    public void setTitleBarBackgroundColor(@ColorInt int color) {
        toolbarBase.setBackgroundColor(color);
    }

    public void setTitleBarBackground(Drawable drawable) {
        toolbarBase.setBackgroundDrawable(drawable);
    }

    public void setTitleBarBackgroundResource(@DrawableRes int resid) {
        toolbarBase.setBackgroundResource(resid);
    }

    public void setImmerseStatusBarBackground(Drawable drawable) {
        // The placeholder and toolbar become fully transparent so the single background on the
        // shared status/title container shows across both areas.
        setStatusBarColor(Color.parseColor("#00000000"));
        setTitleBarBackgroundColor(Color.parseColor("#00000000"));
        stateBarTitleBar.setBackground(drawable);
    }

    public void setImmerseStatusBarBackgroundColor(@ColorInt int color) {
        // Same as setImmerseStatusBarBackground, but the shared container gets a colour.
        setStatusBarColor(Color.parseColor("#00000000"));
        setTitleBarBackgroundColor(Color.parseColor("#00000000"));
        stateBarTitleBar.setBackgroundColor(color);
    }

    public void setImmerseStatusBarBackgroundResource(@DrawableRes int resid) {
        // Same as setImmerseStatusBarBackground, but the shared container gets a drawable
        // resource.
        setStatusBarColor(Color.parseColor("#00000000"));
        setTitleBarBackgroundColor(Color.parseColor("#00000000"));
        stateBarTitleBar.setBackgroundResource(resid);
    }

    /**
     * 是否显示返回箭头，false则不显示
     *
     * @param isVisible
     */
    public void toggleBackArrowVisible(boolean isVisible) {
        dtmiBack.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置Title整体显示，隐藏，只调用此函数whenisVisible=false时，所在的TitleBarContainer里的内容都会隐藏（不可见）
     *
     * @param isVisible
     */
    public void toggleTitleBarVisible(boolean isVisible) {
        // GONE, unlike the INVISIBLE used at startup, frees the toolbar's space.
        toolbarBase.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        viewTitleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isOverLying) {
            setOverLyingInternal(!isVisible);
        }
    }

    public int getTitleBarVisible() {
        // Returns a View visibility constant for the title bar, not for the toolbar.
        return viewTitleBar.getVisibility();
    }

    public void toggleRightMenuItemVisible(boolean isVisible) {
        dtmiRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void togglePriorRightMenuItemVisible(boolean isVisible) {
        dtmiPriorRight.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public DTMenuItem getRightMemuItem() {
        return dtmiRight;
    }

    public DTMenuItem getBackMemuItem() {
        return dtmiBack;
    }

    /**
     * 获取toolbar中部容器，可自定义
     * 使用setToolbarMidView进行自定义
     *
     * @return
     */
    public RelativeLayout getMidContainer() {
        return rlMidContainer;
    }

    /**
     * 向标题栏容器添加自定义视图
     *
     * @return
     */
    protected ViewGroup setToolbarView(View view) {
        // Adds after the existing children and forces the title bar visible; each call adds
        // another view.
        viewTitleBar.addView(view);
        viewTitleBar.setVisibility(View.VISIBLE);
        return viewTitleBar;
    }

    /**
     * 设置toolbar中部容器视图，可自定义
     * 使用setToolbarMidView进行自定义
     *
     * @return
     */
    protected ViewGroup setToolbarMidView(View view) {
        // Adds after the existing children and forces the middle container visible; each call adds
        // another view.
        rlMidContainer.addView(view);
        rlMidContainer.setVisibility(View.VISIBLE);
        return rlMidContainer;
    }

    public DTMenuItem getTitleMenuItem() {
        return dtmiTitle;
    }

    /**
     * tile下划线
     *
     * @param isVisible
     */
    public void toggleBottomLineVisible(boolean isVisible) {
        bottomLine.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题下划线背景颜色
     *
     * @param colorResId R.color.xxx
     */
    public void setTitleBottomLineBackground(int colorResId) {
        // Takes a colour resource id and resolves it; setTitleBottomLineColor takes a colour
        // string instead.
        bottomLine.setBackgroundColor(getResources().getColor(colorResId));
    }

    /**
     * 设置标题下划线背景颜色
     *
     * @param strColor "#aaaaaa"
     */
    public void setTitleBottomLineColor(String strColor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        bottomLine.setBackgroundColor(Color.parseColor(strColor));
    }

    public DTMenuItem getPriorRightMenuItem() {
        return dtmiPriorRight;
    }

    public DTMenuItem getBackArrowMenuItem() {
        return dtmiBack;
    }

    /**
     * 获取TitleBar对象
     *
     * @return
     */
    public TitleBarContainer getTitleBar() {
        return viewTitleBar;
    }

    /**
     * 获取ToolBar对象
     *
     * @return
     */
    public EventToolbar getToolbar() {
        return toolbarBase;
    }

    public RelativeLayout getBaseContainer() {
        return rlBaseContainer;
    }

    /**
     * 显示/隐藏activity底部菜单栏
     *
     * @param isNavigationBarVisible
     */
    public BottomNavigationBar toggleNavigationBarVisible(boolean isNavigationBarVisible, boolean animate) {
        if (null != bottomNavigationBar) {
            // Visibility changes only when the current state differs from the request; the content
            // is re-anchored in either case.
            if (bottomNavigationBar.getVisibility() == View.VISIBLE && !isNavigationBarVisible) {
                bottomNavigationBar.setVisibility(View.GONE);
            } else if (bottomNavigationBar.getVisibility() != View.VISIBLE && isNavigationBarVisible) {
                bottomNavigationBar.setVisibility(View.VISIBLE);
            }
        }
        initContentViewPoison();
        return bottomNavigationBar;
    }

    private void initContentViewPoison() {
        // Re-anchoring needs both bars; if either is absent from the layout, the rules set in
        // setContentView stay.
        if (null == bottomTableBar || null == bottomNavigationBar) {
            return;
        }

        // The table bar takes priority. Example: with the table bar visible the content anchors
        // above it; after it is hidden the content anchors to the navigation bar id.
        if (null != bottomTableBar && bottomTableBar.getVisibility() == View.VISIBLE) {
            setViewContentAbove(bottomTableBar.getId());
        } else {
            setViewContentAbove(bottomNavigationBar.getId());
        }
    }

    /**
     * 设置viewContent居于某个视图之上
     *
     * @param anchorID
     */
    public void setViewContentAbove(int anchorID) {
        // No-op until content exists.
        if (null == viewContent) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewContent.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        }
        // ABOVE replaces any earlier ABOVE anchor stored on these parameters.
        layoutParams.addRule(RelativeLayout.ABOVE, anchorID);
    }

    /**
     * 获底部菜单栏
     *
     * @return
     */
    public BottomNavigationBar getBottomNavigationBar() {
        return bottomNavigationBar;
    }

    /**
     * 隐藏/显示TableBar
     *
     * @return
     */
    public BottomNavigationBar toggleBottomTableBarVisible(boolean isBottomtableBarVisible, boolean animate) {
        if (null != bottomTableBar) {
            // Visibility changes only when the current state differs from the request; the content
            // is re-anchored in either case.
            if (bottomTableBar.getVisibility() == View.VISIBLE && !isBottomtableBarVisible) {
                bottomTableBar.setVisibility(View.GONE);
            } else if (bottomTableBar.getVisibility() != View.VISIBLE && isBottomtableBarVisible) {
                bottomTableBar.setVisibility(View.VISIBLE);
            }
        }
        initContentViewPoison();
        return bottomTableBar;
    }

    /**
     * 获得BottomTableBar布局
     *
     * @return
     */
    public BottomNavigationBar getBottomTableBar() {
        return bottomTableBar;
    }

    /**
     * 通过getContext().getResources()取颜色资源的色值
     *
     * @param colorResId
     * @return
     */
    public int getTrueColor(@ColorRes int colorResId) {
        // Uses the resources of getContext(), so the colour follows that context's configuration.
        return getContext().getResources().getColor(colorResId);
    }
}
