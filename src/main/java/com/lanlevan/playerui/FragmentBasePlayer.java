package com.lanlevan.playerui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.app.AppSettingInfo;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.app.TitleBarContainer;
import com.lanlevan.module.dialog.DTDialog;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.DateUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.net.player.Picmode;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.playerui.util.CountTimer;
import com.lanlevan.playerui.widget.CenterRadioButton;
import com.lanlevan.playerui.widget.RadioGroupSuper;
import com.lanlevan.playerui.widget.popopwindow.DTPopupWindow;
import com.lanlevan.playerui.widget.seek.IndicatorSeekBar;
import com.lanlevan.playerui.widget.seek.SeekBarInterface;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.ViewMode;
import com.player.panoplayer.music.AbsMusicPlayer;
import com.player.renderer.PanoPlayerSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.StatisticsData;

/**
 * 播放器-基类
 * <p>
 * 1. 正常播放
 * 2. 列表循环播放
 * 3. 模式切换及陀螺仪控制
 * 4. VR模式切换
 * 5. 播放暂停控制
 * 6. seekBar调节播放进度
 * #. 播放统计信息监听,设置统计计时器 : 设置统计最大帧率、统计循环最小秒数、统计循环周期时间
 * #. 清晰度监听及其设置
 * 7. 播放失败后重播
 * 8. 网络监听
 */
public class FragmentBasePlayer extends FragmentBase
        implements PlayerListenerImpl.WorkPlayerListener
        , PlayerListenerImpl.PluginVideoOnStatisticsListener
        , SeekBar.OnSeekBarChangeListener
        , View.OnClickListener
        , CountTimer.OnCountDownListener
        , SeekBarInterface
        , AdapterItemClickListener {

    private static final String TAG = "FragmentBasePlayer";
    /**
     * Gyroscope control starts on only when the device reports a gyroscope; initViews forces it
     * off otherwise, whatever this value is.
     */
    private static final boolean DEF_GYRO_OPEN = true;
    /**
     * Network classification produced by getNetState and stored in curNetState; getNetState only
     * ever returns one of these three values.
     */
    private static final int STATE_NET_NO = -1;
    private static final int STATE_NET_WIFI = 1;
    private static final int STATE_NET_MOBILE = 2;
    /**
     * Number of one-second ticks the menu-hide loop counts before hiding; with the check in the
     * handler, the menus disappear on the sixth tick after startTitleBarMenuTimer.
     */
    private static final int count = 5;
    /**
     * Tick counter for the menu-hide loop; being static, it is shared by every instance of this
     * class, and stopTitleBarMenuTimer resets it to 0.
     */
    private static int count_ = 0;
    /**
     * A frame statistic at or below this value counts as one low sample in startStatisticsData.
     */
    private static final int STATISTICS_DATA_GOP_MIN = 15;
    /**
     * Round length passed to the statistics CountTimer's start call together with 1000; the
     * round's listener treats count 1 as the end of the round.
     */
    private static final int STATISTICS_DATA_GOP_TIME = 30;
    /**
     * A round ends in the stutter popup when at least this many samples were low: 5 low samples in
     * a round trigger showPlayingCatonView, while 4 restart sampling.
     */
    private static final int STATISTICS_DATA_GOP_LOWER_MAX = 5;
    /**
     * Arguments for the auto-advance CountTimer's start call (1000 and 15 * 1000); each
     * onCountDown tick may move on to the next item or scene.
     */
    private static final int LOOPER_TIME_PLAY_COUNT = 1000;
    private static final int LOOPER_TIME_PLAY_NEXT = 15 * 1000;
    private static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Set once OnPlayLoaded fires; onResume restarts the auto-advance timer only after a
     * successful load.
     */
    private boolean playerLoadedSuccess = false;
    ImageView loadingView;
    PanoPlayerSurfaceView mPlayerSurfaceView;
    /**
     * Item currently playing; if it is still null at the end of initViews, the arguments were
     * unusable and the fragment finishes.
     */
    private PlaySourceInfo playSourceInfo;
    /**
     * Play list shared by playNextItem and the auto-advance logic; a single PlaySourceInfo
     * argument becomes a one-item list.
     */
    ArrayList<PlaySourceInfo> list;
    /**
     * Index into list; playNextItem wraps it to 0 once it passes the end.
     */
    private int position;
    private AnimationDrawable animationDrawable;
    DTDialog dtDialog;
    private PlayerListenerImpl playerListenerImpl;
    /**
     * Auto-advance timer; windowTouched and onResume replace it with a new instance rather than
     * restarting the old one.
     */
    CountTimer countTimer;

    /**
     * Gate for every automatic advance: onCountDown and resolvePlayFinish move on to the next item
     * only while this is true.
     */
    boolean recyclePlayOpened;
    /**
     * Whether the user wants playback running; stopTimerVRModule restarts the player only when
     * this is true.
     */
    boolean userClickPlayingVideo = true;
    /**
     * Non-VR view mode to return to when leaving VR; set by the mode popup and, while it is still
     * null, by the first onViewModelChange.
     */
    private ViewMode curViewMode;

    private AdapterPanoItem adapterPanoItem;
    private LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerViewPano;
    /**
     * Remembers that the user hid the scene strip, so initPlayerModules keeps it hidden after a
     * rotation.
     */
    boolean userCloseCollectionRecycleView = false;

    private TextView player_quality;
    RelativeLayout rLVideoController;

    /**
     * When true, onResume does not resume hot or background music.
     */
    boolean userCloseBackMusic;

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment_player, null);
    }

    /**
     * Sets the player up from the arguments: player_position picks the start index, and extra_data
     * is either a whole list or one PlaySourceInfo. With no extra, the list comes from
     * PlayerPlayDataListManager, on which clear() is called afterwards. The listener, gyro default
     * and adapter are all created before any item is loaded, because playNextItem and the
     * callbacks use them.
     */
    @Override
    public void initViews() {
        mPlayerSurfaceView = (PanoPlayerSurfaceView) findViewById(R.id.player_surface_view);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        // Wi-Fi state broadcasts arrive in onReceiveBroadcast, which re-evaluates playback when
        // the network class changes.
        registerBroadcastReceiver(new String[]{WifiManager.NETWORK_STATE_CHANGED_ACTION
                , WifiManager.WIFI_STATE_CHANGED_ACTION});
        // The loading image must hold an AnimationDrawable; toggleLoading starts and stops it.
        animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        countTimer = new CountTimer(getContext(), this);

        Bundle bundle = getArguments();
        Object extra = null;
        if (bundle != null) {
            position = bundle.getInt("player_position");
            extra = bundle.get("extra_data");
        }

        // PlayerListenerImpl drives the PanoPlayer on this surface and reports back through the
        // WorkPlayerListener callbacks implemented below.
        playerListenerImpl = new PlayerListenerImpl(getActivity(), mPlayerSurfaceView, this);
        playerListenerImpl.setPluginVideoOnStatisticsListener(this);
        playerListenerImpl.setDefViewMode(ViewMode.VIEWMODE_DEF);
        // Without a gyroscope the control stays off regardless of DEF_GYRO_OPEN.
        if (gyroSupport()) {
            //默认开启陀螺仪
            playerListenerImpl.setGyroEnable(DEF_GYRO_OPEN);
        } else {
            playerListenerImpl.setGyroEnable(false);
        }

        adapterPanoItem = new AdapterPanoItem();
        if (extra != null) {
            // Unchecked cast: the elements are taken to be PlaySourceInfo, and position is
            // expected to index this list.
            if (extra instanceof ArrayList) {
                list = (ArrayList<PlaySourceInfo>) extra;
                playSourceInfo = list.get(position);
            } else if (extra instanceof PlaySourceInfo) {
                playSourceInfo = ((PlaySourceInfo) extra);
                list = new ArrayList<PlaySourceInfo>();
                list.add(playSourceInfo);
            }
        } else {
            // Only consulted when no extra was passed; an index outside the list leaves
            // playSourceInfo null, and the fragment finishes below.
            list = PlayerPlayDataListManager.getInstance().getPlayerPlayData();
            if (list != null && position >= 0 && position < list.size()) {
                playSourceInfo = list.get(position);
            }
            PlayerPlayDataListManager.getInstance().clear();
        }
        //播放错误数据时:结束
        if (playSourceInfo == null) {
            toast(R.string.player_data_error);
            finish();
        } else {
            // Must come before playNextItem, which reaches resolvePlayInNet and branches on
            // curNetState.
            curNetState = getNetState();
            initPlayerViews();
            playNextItem();
        }
    }

    /**
     * For picMode 3 and 7, the modes that onCountDown advances, a touch pauses both the menu-hide
     * loop and the auto-advance timer, and lifting the finger restarts both, so the advance
     * countdown starts over after each touch. It reads playSourceInfo without a null check.
     */
    public void windowTouched(boolean isDown) {
        if (playSourceInfo.getPicMode() == 3 || playSourceInfo.getPicMode() == 7) {
            if (isDown) {
                stopTitleBarMenuTimer();
                countTimer.cancel();
            } else {
                startTitleBarMenuTimer();
                countTimer = new CountTimer(getContext(), this);
                countTimer.start(LOOPER_TIME_PLAY_COUNT, LOOPER_TIME_PLAY_NEXT);
            }
        }
    }

    /**
     * Moves to list[position], wrapping past the end: with three items, position 3 becomes 0. An
     * empty list or a negative position ends the fragment. setFixMode(false) depends on the
     * outgoing item, read before playSourceInfo is replaced, and the scene adapter is emptied so
     * the next item's scenes load into an empty strip.
     */
    void playNextItem() {
        if (list == null || list.isEmpty() || position < 0) {
            toast(R.string.player_data_error);
            finish();
            return;
        }
        if (position >= list.size()) {
            position = 0;
        }
        if (playSourceInfo.getPicmode() == -1) {
            playerListenerImpl.setFixMode(false);
        }
        playSourceInfo = list.get(position);
        adapterPanoItem.clearItems();
        initPlayerSourceInfo();
    }

    /**
     * Starts loading the current item: shows the spinner, forces landscape for live sources, runs
     * the network decision in resolvePlayInNet and lays out the controls again. Without a context
     * it only shows a toast and returns, without finishing.
     */
    private void initPlayerSourceInfo() {
        if (getContext() == null) {
            toast(R.string.player_data_error);
            return;
        }
        if (playSourceInfo == null) {
            toast(R.string.player_data_error);
            finish();
            return;
        }
        toggleLoading(true);
        if (isLive()) {
            //直播竖屏显示切换成横屏显示
            change2LandOrientation();
        }
        resolvePlayInNet();
        initPlayerModules();
    }

    //==========================================================================
    private void toggleLoading(boolean isShow) {
        // Visibility and animation change together, so the spinner never runs while hidden and is
        // never shown frozen.
        if (isShow) {
            loadingView.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Live is the one source that switches to landscape on load and is exempt from the back-press
     * rotation.
     */
    private boolean isLive() {
        return playSourceInfo != null && playSourceInfo.getSource() == PlayerData.DataSource.Live;
    }

    /**
     * Control bar inflated in initPlayerViews; the seek, gyro, VR and mode buttons are looked up
     * inside it.
     */
    LinearLayout playerVideoControlView;

    /**
     * Builds the control layer once per view: hides the replay, error and VR-wait overlays, wires
     * their buttons, inflates the control bar into rl_bottomMenu, applies the bundled font, and
     * binds the seek bar and the scene strip. It ends with initPlayerModules, which
     * initPlayerSourceInfo runs again for the item, so on first load the controls are laid out
     * twice.
     */
    private void initPlayerViews() {
        //播放完毕时:重新播放提示
        findViewById(R.id.player_rePlay).setVisibility(View.GONE);
        findViewById(R.id.tv_play_replay).setOnClickListener(this);

        //播放错误时:显示错误信息
        findViewById(R.id.player_play_error).setVisibility(View.GONE);
        findViewById(R.id.tv_play_error).setOnClickListener(this);

        //进入VR模式:提示信息
        findViewById(R.id.vrModeWaite).setVisibility(View.GONE);

        //音乐按钮
        player_menu_map = (ImageView) findViewById(R.id.player_menu_map);
        // The map and music icons start hidden; OnPlayLoading shows the music icon when a scene
        // music player exists.
        player_menu_map.setVisibility(View.GONE);
        player_menu_music = (ImageView) findViewById(R.id.player_menu_music);
        player_menu_music.setVisibility(View.GONE);
        player_menu_music.setOnClickListener(this);

        //surfaceView Container
        RelativeLayout playerSurfaceSiewContainer = (RelativeLayout) findViewById(R.id.player_surface_view_container);
        ViewGroup.MarginLayoutParams lpsurfaceViewContainer = (ViewGroup.MarginLayoutParams) playerSurfaceSiewContainer.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsSurfaceView = (RelativeLayout.LayoutParams) mPlayerSurfaceView.getLayoutParams();
        // Both orientations currently fill the container; the margins are reset to 0 in either
        // case.
        if (isLandscape()) {
            /* landscape */
            layoutParamsSurfaceView.width = MATCH_PARENT;
            layoutParamsSurfaceView.height = MATCH_PARENT;
        } else {
            /* portrait */
            layoutParamsSurfaceView.width = MATCH_PARENT;
            layoutParamsSurfaceView.height = MATCH_PARENT;
        }
        lpsurfaceViewContainer.topMargin = 0;
        lpsurfaceViewContainer.leftMargin = 0;
        lpsurfaceViewContainer.rightMargin = 0;

        //bootomMenu Bar
        RelativeLayout playerBottomMenuContainer = (RelativeLayout) findViewById(R.id.rl_bottomMenu);
        //显示高级播放控制菜单
        playerVideoControlView = (LinearLayout) View.inflate(getContext(), R.layout.player_layout_player_video_control_land, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        playerBottomMenuContainer.addView(playerVideoControlView, layoutParams);
        // bottomMenu is what togglePlayerMenu shows and hides; it is null until this line runs,
        // and togglePlayerMenu does nothing before then.
        bottomMenu = playerBottomMenuContainer;

        findViewById(R.id.player_control).setOnClickListener(this);
        TextView tv_curTime = (TextView) findViewById(playerVideoControlView, R.id.tv_curTime);
        TextView tv_line = (TextView) findViewById(playerVideoControlView, R.id.tv_line);
        TextView tv_totalTime = (TextView) findViewById(playerVideoControlView, R.id.tv_totalTime);
        player_quality = (TextView) findViewById(playerVideoControlView, R.id.player_quality);

        // The asset is opened only to test that it exists and is closed at once; if open throws,
        // the IOException is logged and the four text views keep their default typeface.
        Typeface typeFace = null;
        try {
            Context context = getContext();
            if (context != null) {
                String fountFilePath = "fonts/player_fount_SEGOEUIL.TTF";
                AssetManager assetManager = context.getAssets();
                InputStream inputStream = assetManager.open(fountFilePath);
                if (inputStream != null) {
                    inputStream.close();
                    typeFace = Typeface.createFromAsset(context.getAssets(), fountFilePath);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        }
        if (typeFace != null) {
            tv_curTime.setTypeface(typeFace);
            tv_line.setTypeface(typeFace);
            tv_totalTime.setTypeface(typeFace);
            player_quality.setTypeface(typeFace);
        }

        //播放进度
        ((IndicatorSeekBar) findViewById(playerVideoControlView, R.id.sb_seek)).setOnSeekBarChangeListener(this);

        //陀螺仪、VR、模式按钮
        player_gyro = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_gyro);
        player_module_vr = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_module_vr);
        player_module_fisheye = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_module_fisheye);

        //初始化视频播放进度
        sb_seek = (IndicatorSeekBar) ViewUtil.findViewById(playerVideoControlView, R.id.sb_seek);
        sb_seek.setSeekBarCallBack(this);
        rLVideoController = (RelativeLayout) findViewById(playerVideoControlView, R.id.RLVideoController);

        // Horizontal scene strip; taps arrive through onItemClickListener, and scrolling switches
        // clickEnable.
        recyclerViewPano = (RecyclerView) findViewById(playerVideoControlView, R.id.recyclerViewPano);
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPano.setLayoutManager(linearLayoutManager);
        recyclerViewPano.setAdapter(adapterPanoItem);
        recyclerViewPano.addOnScrollListener(scrollListener);

        initPlayerModules();
    }

    /**
     * 切换播放器模式
     */
    private void initPlayerModules() {
        // Lays the controls out for the current item and orientation; it runs for every new item
        // and on each configuration change. In portrait it keeps the menu shown without a hide
        // timer, leaves VR for curViewMode, cancels any VR countdown and re-enables gyro control.
        initTitleBar();
        // A dialog such as the drag tip is dismissed, because the layout below is rebuilt.
        if (dtDialog != null) {
            dtDialog.dismiss();
        }
        if (!isLandscape()) {
            stopTitleBarMenuTimer();
            togglePlayerMenu(true);
            //VR to def
            if (playerListenerImpl.getViewMode() == ViewMode.VIEWMODE_VR_HORIZONTAL) {
                playerListenerImpl.setViewMode(curViewMode);
            }
            //停止VR模式等待计时器
            stopTimerVRModule();
            //恢复陀螺仪控制开关
            toggleGyroMenuEnable(true);
        }
        // For picMode -1, the gyro, VR, quality and mode buttons are hidden and disabled, and
        // their click listeners are not set here.
        if (playSourceInfo.getPicMode() == -1) {
            //平面视频
            //VR、陀螺仪、清晰度设置设置无效, 静止、切换无效
            player_gyro.setVisibility(View.INVISIBLE);
            player_gyro.setEnabled(false);
            player_module_vr.setVisibility(View.INVISIBLE);
            player_module_vr.setEnabled(false);
            player_quality.setVisibility(View.INVISIBLE);
            player_quality.setEnabled(false);
            player_module_fisheye.setVisibility(View.INVISIBLE);
            player_module_fisheye.setEnabled(false);
        } else {
            player_module_vr.setOnClickListener(this);

            findViewById(playerVideoControlView, R.id.rl_gyro).setOnClickListener(this);
            findViewById(playerVideoControlView, R.id.rl_module_vr).setOnClickListener(this);
            findViewById(playerVideoControlView, R.id.rl_Quality).setOnClickListener(this);
            findViewById(playerVideoControlView, R.id.rl_module_fisheye).setOnClickListener(this);
            findViewById(playerVideoControlView, R.id.rl_panoCollection).setOnClickListener(this);
            findViewById(playerVideoControlView, R.id.player_collection).setOnClickListener(this);
        }

        int playType = playSourceInfo.getPicMode();
        //非视频: 隐藏播放进度与清晰度菜单
        if (playType != 6 && playType != -1) {
            rLVideoController.setVisibility(View.GONE);
            sb_seek.setVisibility(View.GONE);
            findViewById(R.id.rl_Quality).setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams playerModule = (ViewGroup.MarginLayoutParams) findViewById(playerVideoControlView, R.id.rl_module_fisheye).getLayoutParams();
            playerModule.rightMargin = DTUtils.dpToPxInt(getContext(), 15);
        } else {
            player_menu_music.setVisibility(View.GONE);
            player_quality.setTextColor(getTrueColor(android.R.color.white));
            // The quality label and progress are refreshed from the values already held, for
            // example after a rotation, instead of waiting for the next callback.
            onVideoQualityChanged(playerListenerImpl.curPlayQuality);
            PlayerData.DataSource dataSource = playSourceInfo.getSource();
            RelativeLayout videoQualityMenuLayout = (RelativeLayout) ViewUtil.findViewById(playerVideoControlView, R.id.rl_Quality);
            ViewGroup.MarginLayoutParams playerModule = (ViewGroup.MarginLayoutParams) findViewById(playerVideoControlView, R.id.rl_module_fisheye).getLayoutParams();
            // Quality can only be chosen for Net sources; the mode button's right margin is 0 next
            // to the quality menu and 15dp when that menu is gone.
            if (dataSource == PlayerData.DataSource.Net) {
                playerModule.rightMargin = DTUtils.dpToPxInt(getContext(), 0);
                if (playSourceInfo.getPicMode() != -1) {
                    videoQualityMenuLayout.setVisibility(View.VISIBLE);
                }
            } else {
                videoQualityMenuLayout.setVisibility(View.GONE);
                playerModule.rightMargin = DTUtils.dpToPxInt(getContext(), 15);
            }
            OnVideoPlayProgressChanged(seekBarPos, seekBarPos, maxTime);
            player_state = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_state);
            player_state.setOnClickListener(this);
            //状态结果初始化
            switch (playerListenerImpl.getVideoPlayStatus()) {
                case Stop:
                case Pause:
                case Finish:
                    player_state.setChecked(true);
                    break;
                case Playing:
                    player_state.setChecked(false);
                    break;
            }
            rLVideoController.setVisibility(View.VISIBLE);
            sb_seek.setVisibility(View.VISIBLE);
        }
        // picMode 7 shows the scene collection button; the strip follows
        // userCloseCollectionRecycleView, so a strip the user hid stays hidden.
        if (playType == 7) {
            findViewById(R.id.rl_panoCollection).setVisibility(View.VISIBLE);
            CenterRadioButton player_collection = (CenterRadioButton) findViewById(R.id.player_collection);
            if (userCloseCollectionRecycleView) {
                recyclerViewPano.setVisibility(View.GONE);
                player_collection.setChecked(false);
            } else {
                recyclerViewPano.setVisibility(View.VISIBLE);
                player_collection.setChecked(true);
            }
        } else {
            findViewById(R.id.rl_panoCollection).setVisibility(View.GONE);
        }
        // Without a gyroscope both buttons only get disabled icons; with one, they mirror the
        // listener's gyro state and view mode.
        if (player_gyro != null && player_module_vr != null) {
            //设备不支持陀螺仪
            if (!gyroSupport()) {
                player_module_vr.setButtonDrawable(R.mipmap.player_mode_vr_disable);
                player_gyro.setButtonDrawable(R.mipmap.player_gyro_disable);
            } else {
                player_gyro.setChecked(playerListenerImpl.getGyroEnable());
                player_module_vr.setChecked(playerListenerImpl.getViewMode() == ViewMode.VIEWMODE_VR_HORIZONTAL);
            }
        }
    }

    ImageView player_menu_map;
    ImageView player_menu_music;
    private CenterRadioButton player_gyro;
    private CenterRadioButton player_module_vr;
    private CenterRadioButton player_module_fisheye;
    private CenterRadioButton player_state;
    IndicatorSeekBar sb_seek;

    /**
     * 播放窗体顶部菜单
     */
    private void initTitleBar() {
        // The title bar overlays the player in full screen. The title is capped at two-thirds of
        // the screen width using integer math: 1080 px gives 1080 / 3 * 2 = 720. In landscape the
        // menu-hide loop starts; portrait uses a centered title instead.
        toggleTitleBarVisible(true);
        toggleRightMenuItemVisible(true);
        toggleBottomLineVisible(false);
        getActivityWithTitleBar().setOverLying(true);
        fullScreen(true);

        DTMenuItem titleMenuItem = getActivityWithTitleBar().getTitleMenuItem()
                .setMaxWidth(DTUtils.getScreenWidth(getContext()) / 3 * 2);
        titleMenuItem.setMaxLines(1);

        if (isLandscape()) {
            //设置标题栏菜单定时显示
            startTitleBarMenuTimer();
            getActivityWithTitleBar().setImmerseStatusBarBackground(getResources().getDrawable(R.drawable.player_title_bar_top_background));
            getActivityWithTitleBar().setTitlePosition(ActivityWithTitleBar.TitlePosition.BACK_ARROW_RIGHT);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleMenuItem.getLayoutParams();
            marginLayoutParams.leftMargin = (int) DTUtils.dpToPx(getContext(), 0);
            getActivityWithTitleBar().getBackArrowMenuItem().setTextColor(getTrueColor(R.color.player_color_title_bar_back_land));
            getActivityWithTitleBar().setTitleTextColor(getTrueColor(R.color.player_color_title_bar_title_land));
            getActivityWithTitleBar().getRightMemuItem().setTextColor(getTrueColor(R.color.player_color_title_bar_right_land));
            getActivityWithTitleBar().getBackMemuItem().setImageResource(R.mipmap.public_back_white);
        } else {
            getActivityWithTitleBar().setImmerseStatusBarBackgroundColor(getResources().getColor(android.R.color.white));
            getActivityWithTitleBar().setTitlePosition(ActivityWithTitleBar.TitlePosition.MID);
            getActivityWithTitleBar().getBackArrowMenuItem().setTextColor(getTrueColor(R.color.player_color_title_bar_back_land));
            getActivityWithTitleBar().setTitleTextColor(getTrueColor(R.color.player_color_title_bar_title_land));
            getActivityWithTitleBar().getBackMemuItem().setImageResource(R.mipmap.public_back_white);
            getActivityWithTitleBar().getBackArrowMenuItem().setImageResource(R.mipmap.public_back_white);
            getActivityWithTitleBar().setImmerseStatusBarBackground(getResources().getDrawable(R.drawable.player_title_bar_top_background));
        }
        if (playSourceInfo != null) {
            getActivityWithTitleBar().setTitle(playSourceInfo.getTitle());
        }
    }

    /**
     * Interval between ticks of the menu-hide loop.
     */
    private static final int LOOPER_TIME_TITLEBAR_MENU = 1 * 1000;

    /**
     * Resets the tick count and removes the pending runnable; a tick message already sent to the
     * handler is not removed, only the runnable.
     */
    private void stopTitleBarMenuTimer() {
        count_ = 0;
        handler.removeCallbacks(runnable);
    }

    /**
     * Restarts the hide countdown from zero; in portrait nothing is posted, so the menus stay up.
     */
    private void startTitleBarMenuTimer() {
        stopTitleBarMenuTimer();
        if (isLandscape()) {
            handler.postDelayed(runnable, LOOPER_TIME_TITLEBAR_MENU);
        }
    }

    /**
     * Counts ticks and, when count_ equals count (5), hides the menus and stops the loop. Trace:
     * ticks at about 1 to 5 seconds raise count_ from 0 to 5, and the tick at about 6 seconds sees
     * 5 and hides. The increment after the stop leaves count_ at 1 until the next start resets it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (count_ == count) {
                FragmentBasePlayer.this.togglePlayerMenu(false);
                stopTitleBarMenuTimer();
            }
            count_++;
        }
    };

    /**
     * Re-posts itself before sending the tick message, so the loop keeps ticking every second
     * until stopTitleBarMenuTimer removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, LOOPER_TIME_TITLEBAR_MENU);
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    private View bottomMenu;

    /**
     * Shows or hides the bottom menu and title bar together. It does nothing before bottomMenu is
     * set, when vrModeWaite cannot be found, or while the VR countdown overlay is visible. Hiding
     * also dismisses popTop and stops the loop; showing restarts the loop. A request that matches
     * the current visibility changes nothing.
     */
    public void togglePlayerMenu(boolean toggle) {
        if (bottomMenu != null) {
            View vrModeWaite = findViewById(R.id.vrModeWaite);
            if (vrModeWaite == null || vrModeWaite.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!toggle && bottomMenu.getVisibility() != View.GONE) {
                bottomMenu.setVisibility(View.GONE);
                toggleTitleBarVisible(false);
                if (popTop != null && popTop.isShowing()) {
                    popTop.dismiss();
                }
                stopTitleBarMenuTimer();
            } else if (toggle && bottomMenu.getVisibility() != View.VISIBLE) {
                bottomMenu.setVisibility(View.VISIBLE);
                toggleTitleBarVisible(true);
                startTitleBarMenuTimer();
            }
        }
    }

    /**
     * A new auto-advance timer starts only after a successful load. The gyro setting is re-applied
     * with its own current value, and music resumes unless the user turned it off.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (playerLoadedSuccess && countTimer != null) {
            countTimer = new CountTimer(getContext(), this);
            countTimer.start(LOOPER_TIME_PLAY_COUNT, LOOPER_TIME_PLAY_NEXT);
        }
        mPlayerSurfaceView.onResume();
        if (playerListenerImpl != null) {
            playerListenerImpl.setGyroEnable(playerListenerImpl.getGyroEnable());
            playerListenerImpl.resumePlayer();
            PanoPlayer mPlayer = playerListenerImpl.getPlayer();
            if (mPlayer != null) {
                if (!userCloseBackMusic) {
                    mPlayer.resumeAllHotMusic();
                    mPlayer.resumeAllBackgroundMusic();
                }
            }
        }
        startTitleBarMenuTimer();
    }

    /**
     * Stops auto-advance and pauses the view and all music; the menu loop keeps running, and
     * onResume restarts it anyway.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (playerListenerImpl != null) {
            playerListenerImpl.pauseView();
            PanoPlayer mPlayer = playerListenerImpl.getPlayer();
            if (mPlayer != null) {
                mPlayer.pauseAllHotMusic();
                mPlayer.pauseAllBackgroundMusic();
            }
        }
    }

    /**
     * releaseAllMusic reads playerListenerImpl without a null check, so it relies on initViews
     * having created it, which initViews does before it can finish.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countTimer != null) {
            countTimer.cancel();
        }
        releaseAllMusic();
        if (playerListenerImpl != null) {
            playerListenerImpl.release();
        }
    }

    //===========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line 渲染器控制回调 <<<<<<<<<<<<<<<<<<< */

    @Override
    public void OnPlaySurfaceViewClicked() {
        // A tap on the panorama flips the menu. startTitleBarMenuTimer runs first, but
        // togglePlayerMenu(false) stops the loop again when it hides the menu.
        startTitleBarMenuTimer();
        if (bottomMenu != null) {
            if (bottomMenu.getVisibility() == View.VISIBLE) {
                togglePlayerMenu(false);
            } else {
                togglePlayerMenu(true);
            }
        }
    }

    /**
     * Taps on the scene strip restart the hide countdown and load that scene.
     */
    @Override
    public void onItemClickListener(int position, RecyclerView.ViewHolder viewHolder, View view) {
        startTitleBarMenuTimer();
        sceneItemClicked(position);
    }

    /**
     * Name of the scene being shown; used to highlight it in the strip, and reset to null when
     * auto-advance leaves the item.
     */
    private String sceneName;

    /**
     * sceneSize and scenePostion drive scene-by-scene auto-advance in onCountDown.
     */
    private int sceneSize;
    private int scenePostion;
    /**
     * Scene music player cached by OnPlayLoading for the music button.
     */
    AbsMusicPlayer backMusicPlayer;

    /**
     * Fills the strip with the item's scenes and highlights sceneName, falling back to the first
     * scene when none is known. A null or empty list leaves the strip and sceneSize untouched. The
     * cast requires the list to be an ArrayList.
     */
    @Override
    public void OnWorkSceneInfosLoaded(List<WorkSceneInfo> scenes) {
        if (scenes != null) {
            if (scenes.size() > 0) {
                sceneSize = scenes.size();
                adapterPanoItem.clearItems();
                adapterPanoItem.itemInserted((ArrayList<WorkSceneInfo>) scenes);
                adapterPanoItem.setItemClickListener(this);
                if (TextUtils.isEmpty(sceneName)) {
                    sceneName = scenes.get(0).getName();
                }
                onChangedToHot(sceneName);
            }
        }
    }

    /**
     * The adapter marks the named scene and returns its index; only an index within 0 to itemCount
     * - 1 scrolls the strip.
     */
    public void onChangedToHot(String name) {
        if (adapterPanoItem != null && recyclerViewPano != null) {
            int position = adapterPanoItem.checkedByNameAndUpdateView(name);
            if (position >= 0 && position < adapterPanoItem.getItemCount()) {
                recyclerViewPano.scrollToPosition(position);
            }
        }
    }

    /**
     * Keeps the strip selection in step with whichever scene the player starts, including scenes
     * reached by hotspots rather than taps.
     */
    @Override
    public void OnBeginPlayScene(int index, WorkSceneInfo sceneInfo, int totalCount) {
        if (sceneInfo != null) {
            sceneName = sceneInfo.getName();
            if (!TextUtils.isEmpty(sceneName)) {
                onChangedToHot(sceneName);
            }
        }
    }

    /**
     * Shows the spinner and sets the music icon from the scene music player: on while it is
     * Playing, off otherwise, and hidden when there is no such player.
     */
    @Override
    public void OnPlayLoading() {
        toggleLoading(true);
        //设置场景音乐图标信息
        if (playerListenerImpl != null && playerListenerImpl.getPlayer() != null) {
            backMusicPlayer = playerListenerImpl.getPlayer().getScenesMusicPlayer();
            if (backMusicPlayer != null) {
                player_menu_music.setVisibility(View.VISIBLE);
                boolean backMusicIsPlaying = backMusicPlayer.getPlayerState() == AbsMusicPlayer.PlayerState.Playing;
                if (backMusicIsPlaying) {
                    player_menu_music.setImageResource(R.mipmap.player_menu_music_on);
                } else {
                    player_menu_music.setImageResource(R.mipmap.player_menu_music_off);
                }
            } else {
                player_menu_music.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the spinner and the error overlay and marks the load as a success. For every picMode
     * other than -1, it starts the auto-advance timer and shows the drag tip once, recording the
     * shown flag in PlayerSettingState so later loads skip it.
     */
    @Override
    public void OnPlayLoaded() {
        toggleLoading(false);
        findViewById(R.id.player_play_error).setVisibility(View.GONE);
        playerLoadedSuccess = true;
        if (playSourceInfo.getPicMode() != -1) {
            //以加载成功, 开启倒计时
            countTimer.start(LOOPER_TIME_PLAY_COUNT, LOOPER_TIME_PLAY_NEXT);
            if (!PlayerSettingState.getPlayerDragTip()) {
                dtDialog = new DTPlayerDragTip(getContext());
                dtDialog.show();
                PlayerSettingState.setPlayerDragTip(true);
            }
        }
    }

    /**
     * With finish true, the position resets to 0 without a spinner, as after playback ends; with
     * false, the current position is kept and the spinner shows, as before a quality change. In
     * both cases seekBarPos goes to setInitPlaySeekTo.
     */
    private void seekVideo(boolean finish) {
        if (finish) {
            seekBarPos = 0;
        } else {
            toggleLoading(true);
        }
        playerListenerImpl.setInitPlaySeekTo(seekBarPos);
    }

    /**
     * Every error takes the no-network path, which only acts for network sources; errors on local
     * and offline sources are only logged.
     */
    @Override
    public void OnPlayError(PlayerListenerImpl.PlayError playError) {
        LogUtil.e(TAG, "OnPlayError !!!");
        resolvePlayNoNetError();
    }

    /**
     * seekBarPos and maxTime are in milliseconds, while the seek bar itself works in seconds.
     */
    private int seekBarPos = 0;
    private int maxTime = 0;
    /**
     * True while the user drags, so progress callbacks do not move the thumb under the finger.
     */
    private boolean isTracking = false;

    /**
     * maxTime always updates, but the position, labels and bar change only when no drag is in
     * progress. Example: curTime 65400, bufTime 90000 and maxTime 180000 give max 180, progress 65
     * and secondary progress 90; integer division drops the remainder.
     */
    @Override
    public void OnVideoPlayProgressChanged(int curTime, int bufTime, int maxTime) {
        this.maxTime = maxTime;
        if (!isTracking) {
            this.seekBarPos = curTime;
            TextView tvCuurentTime = (TextView) findViewById(R.id.tv_curTime);
            TextView tvTotalTime = (TextView) findViewById(R.id.tv_totalTime);
            tvCuurentTime.setText(DateUtil.formatDuringMMss(this.seekBarPos));
            tvTotalTime.setText(DateUtil.formatDuringMMss(this.maxTime));

            SeekBar sbSeek = (SeekBar) findViewById(R.id.sb_seek);
            sbSeek.setMax(this.maxTime / 1000);
            sbSeek.setProgress(this.seekBarPos / 1000);
            sbSeek.setSecondaryProgress(bufTime / 1000);
        }
    }

    /**
     * Only records whether the latest change came from the user; the seek itself happens when the
     * drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.seekBarChangedFromUser = fromUser;
    }

    /**
     * Stops the hide loop, so the menu stays visible during a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTracking = true;
        this.seekBarPos = seekBar.getProgress() * 1000;
        stopTitleBarMenuTimer();
    }

    /**
     * Seeks only when the last progress change was made by the user, converting seconds back to
     * milliseconds (progress 42 seeks to 42000), then restarts the hide loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isTracking = false;
        if (this.seekBarChangedFromUser) {
            this.seekBarPos = seekBar.getProgress() * 1000;
            playerListenerImpl.seekTo(this.seekBarPos);
        }
        startTitleBarMenuTimer();
    }

    /**
     * Text for the indicator above the thumb: progress is in seconds, so 65 is formatted as 65000
     * ms.
     */
    @Override
    public String progressChangeCallBack(IndicatorSeekBar indicatorSeekBar, int progress, int targetProgress) {
        return DateUtil.formatDuringMMss(progress * 1000);
    }

    /**
     * Any status hides the spinner. player_state is looked up again, and when that view is absent
     * nothing else happens. Stop and Pause also end frame sampling.
     */
    @Override
    public void OnVideoPlayStatusChanged(PlayerListenerImpl.VideoPlayStatus videoPlayStatus) {
        LogUtil.i(TAG, "OnVideoPlayStatusChanged:" + videoPlayStatus.name());
        toggleLoading(false);
        player_state = (CenterRadioButton) findViewById(R.id.player_state);
        if (player_state != null) {
            switch (videoPlayStatus) {
                case Stop:
                case Pause:
                    player_state.setChecked(true);
                    stopStatisticsData();
                    break;
                case Finish:
                    resolvePlayFinish();
                    break;
                case Playing:
                    resolvePlayerPlaying();
                    break;
            }
        }
    }

    /**
     * Clears the replay and error overlays, then starts frame sampling only when quality is not
     * the lowest level (1), the picMode is not -1 and the source is Net; at quality 1 there is no
     * lower level to suggest.
     */
    private void resolvePlayerPlaying() {
        findViewById(R.id.player_rePlay).setVisibility(View.GONE);
        findViewById(R.id.player_play_error).setVisibility(View.GONE);
        player_state.setChecked(false);
        //非最低清晰度时:检测帧率
        if (playerListenerImpl.curPlayQuality != 1) {
            LogUtil.i(TAG, "清晰度不是最低, 需要检测帧率 !!!");
            if (playSourceInfo.getPicMode() != -1) {
                if (playSourceInfo.getSource() == PlayerData.DataSource.Net) {
                    startStatisticsData();
                }
            } else {
                LogUtil.i(TAG, "平面视频不需要检测帧率 !!!");
            }
        }
    }

    /**
     * Marks that playback is wanted, replays, hides the replay overlay and shows the spinner until
     * the next status arrives.
     */
    private void resolvePlayerReplay() {
        userClickPlayingVideo = true;
        playerListenerImpl.replay();
        View rePlayView = findViewById(R.id.player_rePlay);
        if (rePlayView.getVisibility() == View.VISIBLE) {
            rePlayView.setVisibility(View.GONE);
        }
        toggleLoading(true);
    }

    /**
     * Every source other than Local and Offline, Live included, counts as network.
     */
    private boolean curPlaySourceInfoIsNet() {
        return playSourceInfo != null && playSourceInfo.getSource() != PlayerData.DataSource.Local && playSourceInfo.getSource() != PlayerData.DataSource.Offline;
    }

    /**
     * Error-overlay path for network sources only: shows the menu and the error view, hides the
     * replay view and pauses if still playing. Other sources return with no UI change.
     */
    private void resolvePlayNoNetError() {
        if (curPlaySourceInfoIsNet()) {
            togglePlayerMenu(true);
            toggleLoading(false);
            View rePlayView = findViewById(R.id.player_rePlay);
            if (rePlayView.getVisibility() == View.VISIBLE) {
                rePlayView.setVisibility(View.GONE);
            }
            findViewById(R.id.player_play_error).setVisibility(View.VISIBLE);
            if (playerListenerImpl.playerIsPlaying()) {
                playerListenerImpl.pausePlayer();
            }
        }
    }

    /**
     * Decides whether the current item may start. Non-network sources start at once. On Wi-Fi the
     * view is paused before starting. On mobile data, play_only_wifi (default true) shows a tip
     * dialog whose button closes the player; with the setting off, playback starts. Without a
     * network, the error overlay shows.
     */
    private void resolvePlayInNet() {
        if (curPlaySourceInfoIsNet()) {
            if (curNetState == STATE_NET_WIFI) {
                playerListenerImpl.pauseView();
                playerListenerImpl.startPlayWork(playSourceInfo);
            } else if (curNetState == STATE_NET_MOBILE) {
                boolean app_download_wifi_open = AppSettingInfo.getPreferences().getBoolean("play_only_wifi", true);
                if (app_download_wifi_open) {
                    DTTipDialog dialog = new DTTipDialog(getContext());
                    dialog.updateMessage(R.string.player_tip_play_only_wifi).setOnCenterClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                } else {
                    playerListenerImpl.startPlayWork(playSourceInfo);
                }
            } else {
                resolvePlayNoNetError();
            }
        } else {
            playerListenerImpl.startPlayWork(playSourceInfo);
        }
    }

    /**
     * Handles the end of playback. If the network is gone for a network source, the error overlay
     * takes over. Otherwise the bar is filled to maxTime, the start position is reset to 0 and
     * sampling stops; then either the next item plays when recyclePlayOpened is set, or the menu
     * stays up with the replay overlay in place of any error view.
     */
    private void resolvePlayFinish() {
        if (curNetState == STATE_NET_NO && curPlaySourceInfoIsNet()) {
            resolvePlayNoNetError();
            return;
        }
        player_state.setChecked(true);
        // Passing the same value as current, buffered and max fills the bar: 180000 gives progress
        // 180 of 180.
        OnVideoPlayProgressChanged(maxTime, maxTime, maxTime);
        seekBarPos = 0;
        seekVideo(true);
        stopStatisticsData();

        if (recyclePlayOpened) {
            // The video plugin is released before position moves on and playNextItem loads the
            // next item.
            playerListenerImpl.releaseVideoPlugin();
            position++;
            playNextItem();
        } else {
            stopTitleBarMenuTimer();
            ActivityWithTitleBar activityWithTitleBar = getActivityWithTitleBar();
            if (activityWithTitleBar != null) {
                TitleBarContainer titleBarContainer = activityWithTitleBar.getTitleBar();
                if (titleBarContainer.getVisibility() != View.VISIBLE) {
                    togglePlayerMenu(true);
                }

            }
            if (popTop != null && popTop.isShowing()) {
                popTop.dismiss();
            }
            View playerErrorView = findViewById(R.id.player_play_error);
            if (playerErrorView.getVisibility() == View.VISIBLE) {
                playerErrorView.setVisibility(View.GONE);
            }
            findViewById(R.id.player_rePlay).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any mode change cancels a pending VR countdown. With a gyroscope, entering VR disables gyro
     * control and locks orientation, and leaving VR unlocks it. curViewMode takes the reported
     * mode only while it is still null. The mode button is checked and its icon chosen per mode;
     * VR keeps the previous icon.
     */
    @Override
    public void onViewModelChange(ViewMode viewMode) {
        stopTimerVRModule();
        //设置菜单栏VR模式切换
        if (gyroSupport()) {
            boolean isVrModule = viewMode == ViewMode.VIEWMODE_VR_HORIZONTAL;
            if (player_module_vr != null) {
                player_module_vr.setChecked(isVrModule);
            }
            //切换陀螺仪图标
            if (isVrModule) {
                toggleGyroMenuEnable(false);
            } else {
                toggleGyroMenuEnable(true);
            }
            if (player_gyro != null) {
                player_gyro.setChecked(playerListenerImpl.getGyroEnable());
            }
        }
        if (curViewMode == null) {
            curViewMode = viewMode;
        }
        if (player_module_fisheye != null) {
            player_module_fisheye.setChecked(true);
            switch (viewMode) {
                case VIEWMODEL_SPHERE:
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_mode_curved_normal);
                    break;
                case VIEWMODE_FISHEYE:
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_mode_sphere_normal);
                    break;
                case VIEWMODE_LITTLEPLANET:
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_mode_littleplane_normal);
                    break;
                case VIEWMODE_DEF:
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_mode_def_normal);
                    break;
                case VIEWMODE_PLANE:
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_mode_panorama_normal);
                    break;
            }
        }
    }

    /**
     * Values outside 1 to 4 leave the label text as it was.
     */
    @Override
    public void onVideoQualityChanged(int playQuality) {
        if (player_quality != null) {
            switch (playQuality) {
                case 1:
                    player_quality.setText(R.string.player_play_quality_1);
                    break;
                case 2:
                    player_quality.setText(R.string.player_play_quality_2);
                    break;
                case 3:
                    player_quality.setText(R.string.player_play_quality_3);
                    break;
                case 4:
                    player_quality.setText(R.string.player_play_quality_4);
                    break;
            }
        }
    }

    /**
     * 锁定方向控制
     */
    public void lockOrientation() {
        // Orientation locking is delegated to ActivityPlayer; any other host activity is left
        // alone.
        FragmentActivity activity = getActivity();
        if (getActivity() != null) {
            if (activity instanceof ActivityPlayer) {
                ActivityPlayer activityPlayer = (ActivityPlayer) activity;
                activityPlayer.lockOrientation();
            }
        }
    }

    /**
     * Counterpart of lockOrientation, with the same rule that only an ActivityPlayer host is
     * affected.
     */
    public void unLockOrientation() {
        FragmentActivity activity = getActivity();
        if (getActivity() != null) {
            if (activity instanceof ActivityPlayer) {
                ActivityPlayer activityPlayer = (ActivityPlayer) activity;
                activityPlayer.unLockOrientation();
            }
        }
    }

    /**
     * Only reflects the new state in the button; the gyro itself is not changed here.
     */
    @Override
    public void onGyroStateChange(boolean open) {
        if (gyroSupport()) {
            if (player_gyro != null) {
                player_gyro.setChecked(open);
            }
        }
    }

    //===========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line 操作事件监听 <<<<<<<<<<<<<<<<<<< */
    private boolean seekBarChangedFromUser = false;

    /**
     * Dispatches every control tap by view id; all branches fall through to
     * startTitleBarMenuTimer, so even a tap on player_control restarts the hide countdown.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_play_replay/*点击播放重新播放*/) {
            findViewById(R.id.player_rePlay).setVisibility(View.GONE);
            // If the network class changed since the last check, the full network decision runs
            // again instead of a plain replay, so a switch to mobile data can raise the Wi-Fi-only
            // dialog.
            int netState = getNetState();
            if (curNetState != netState) {
                curNetState = netState;
                resolvePlayInNet();
            } else {
                resolvePlayerReplay();
            }
        } else if (i == R.id.tv_play_error/*点击播放失败重新播放*/) {
            findViewById(R.id.player_play_error).setVisibility(View.GONE);
            // Retry re-reads the network state and reloads the item from the start of
            // initPlayerSourceInfo.
            curNetState = getNetState();
            initPlayerSourceInfo();
        } else if (i == R.id.player_menu_music) {
            scenesBackMusicController();
        } else if (i == R.id.player_control) {
            //控制栏本身:只重置菜单计时
        } else if (i == R.id.player_state/*点击播放按钮*/) {
            // The user's wish is recorded as the opposite of the current state before toggling, so
            // stopTimerVRModule will not restart a player the user just paused.
            userClickPlayingVideo = !playerListenerImpl.playerIsPlaying();
            playerListenerImpl.togglePlayerState();
            stopTimerVRModule();
        } else if (i == R.id.player_collection || i == R.id.rl_panoCollection) {
            // Toggling the strip also updates userCloseCollectionRecycleView, which
            // initPlayerModules honors after rotation.
            CenterRadioButton player_collection = (CenterRadioButton) findViewById(R.id.player_collection);
            if (recyclerViewPano.getVisibility() == View.VISIBLE) {
                recyclerViewPano.setVisibility(View.GONE);
                player_collection.setChecked(false);
                userCloseCollectionRecycleView = true;
            } else {
                recyclerViewPano.setVisibility(View.VISIBLE);
                player_collection.setChecked(true);
                userCloseCollectionRecycleView = false;
            }
            stopTimerVRModule();
        } else if (i == R.id.player_gyro || i == R.id.rl_gyro/*陀螺仪控制*/) {
            if (gyroSupport()) {
                playerListenerImpl.toggleGyroEnable();
            } else {
                toast(R.string.player_gyro_not_support);
            }
        } else if (i == R.id.player_module_vr || i == R.id.rl_module_vr/*VR模式切换*/) {
            if (gyroSupport()) {
                changeViewModeToVR();
            } else {
                toast(R.string.player_gyro_not_support);
            }
        } else if (i == R.id.rl_Quality) {
            showPlayQualityView();
        } else if (i == R.id.rl_module_fisheye || i == R.id.player_module_fisheye/*模式切换*/) {
            showPlayerViewModule(R.id.player_control, R.id.player_module_fisheye);
        }
        startTitleBarMenuTimer();
    }

    /**
     * Flips the scene background music and its icon; userCloseBackMusic records a user pause, so
     * onResume does not restart the music. Without a scene music player the tap does nothing.
     */
    private void scenesBackMusicController() {
        if (backMusicPlayer != null) {
            boolean backMusicIsPlaying = backMusicPlayer.getPlayerState() == AbsMusicPlayer.PlayerState.Playing;
            if (backMusicIsPlaying) {
                userCloseBackMusic = true;
                backMusicPlayer.pauseBackgroundMusic();
                player_menu_music.setImageResource(R.mipmap.player_menu_music_off);
            } else {
                userCloseBackMusic = false;
                backMusicPlayer.startBackgroundMusic();
                player_menu_music.setImageResource(R.mipmap.player_menu_music_on);
            }
        }
    }

    /**
     * Latest frame statistic from PluginVideoOnStatisticsChanged; lowerGOPMin counts the low
     * samples in the current round.
     */
    private int curStatisticsDataGop = 0;
    private int lowerGOPMin = 0;

    /**
     * 切换陀螺仪菜单可用状态, 不可用时锁定屏幕方向
     */
    private void toggleGyroMenuEnable(boolean enabled) {
        // Switches gyro control on or off and ties it to orientation: disabling locks it, enabling
        // unlocks it. The checked state always mirrors PlayerListenerImpl. Without a gyroscope
        // nothing changes, orientation included.
        if (gyroSupport()) {
            CenterRadioButton centerRadioButton = (CenterRadioButton) findViewById(R.id.player_gyro);
            centerRadioButton.setChecked(playerListenerImpl.getGyroEnable());
            if (enabled) {
                centerRadioButton.setButtonDrawable(R.drawable.player_gyro);
                centerRadioButton.setEnabled(true);
                findViewById(R.id.rl_gyro).setEnabled(true);
                unLockOrientation();
            } else {
                centerRadioButton.setButtonDrawable(R.mipmap.player_gyro_disable);
                centerRadioButton.setEnabled(false);
                findViewById(R.id.rl_gyro).setEnabled(false);
                lockOrientation();
            }
        }
    }

    /**
     * VR-def
     * vrModeWaite ? 取消VR模式: 开启VR模式
     */
    private void changeViewModeToVR() {
        // Requires a gyroscope and first forces landscape. For picMode 6, entering VR goes through
        // a countdown: the first press pauses playback and starts it, a second press during the
        // countdown cancels it, and a press while already in VR returns to curViewMode. Other
        // picModes switch straight between VIEWMODE_DEF and VR.
        if (gyroSupport()) {
            change2LandOrientation();
        } else {
            return;
        }
        if (playSourceInfo.getPicMode() == 6) {
            if (playerListenerImpl != null) {
                ViewMode viewMode = playerListenerImpl.getViewMode();
                if (viewMode != ViewMode.VIEWMODE_VR_HORIZONTAL) {
                    // A non-null timer that has not finished means a countdown is running.
                    if (countTimerVRModule != null && !countTimerVRModule.countFinish()) {
                        //取消计时
                        stopTimerVRModule();
                        if (player_module_vr != null) {
                            player_module_vr.setChecked(viewMode == ViewMode.VIEWMODE_VR_HORIZONTAL);
                        }
                    } else {
                        //开启VR模式
                        if (playerListenerImpl.playerIsPlaying()) {
                            playerListenerImpl.pausePlayer();
                        }
                        //开启计时
                        startTimerVRModule();
                    }
                } else {
                    playerListenerImpl.setViewMode(curViewMode);
                    //解除锁定
                    toggleGyroMenuEnable(true);
                }
            }
        } else {
            if (playerListenerImpl.getViewMode() == ViewMode.VIEWMODE_VR_HORIZONTAL) {
                playerListenerImpl.setViewMode(ViewMode.VIEWMODE_DEF);
                //解除锁定
                toggleGyroMenuEnable(true);
            } else {
                playerListenerImpl.setViewMode(ViewMode.VIEWMODE_VR_HORIZONTAL);
                toggleGyroMenuEnable(false);
            }
        }
    }

    /**
     * Ignored while the strip is scrolling or for an out-of-range index. Loads the scene,
     * highlights it and stores scenePostion, so auto-advance continues from the scene the user
     * picked.
     */
    private void sceneItemClicked(int position) {
        if (clickEnable) {
            if (position >= 0 && position < adapterPanoItem.getItemCount()) {
                WorkSceneInfo data = adapterPanoItem.getItemAt(position);
                if (data != null) {
                    loadPanoScene(data.getName(), playerListenerImpl.getViewMode());
                    adapterPanoItem.checkedByPositionAndUpdateView(position);
                    scenePostion = position;
                }
            }
        }
    }

    /**
     * Only the scene name reaches the player; the viewMode argument is not passed on.
     */
    public void loadPanoScene(String sceneName, ViewMode viewMode) {
        playerListenerImpl.loadPano(sceneName);
    }

    //===========================================================================

    private void showPlayQualityView() {
        // Builds the quality popup. Buttons up to max_quality are shown by switch fall-through:
        // max 3 shows buttons 3, 2 and 1 plus the play_quality_3 row, and any value outside 1 to 4
        // shows none. The current quality is checked, and quality 3 also switches the 4k badge to
        // its checked image.
        View view = View.inflate(getContext(), R.layout.player_layout_video_quality, null);
        RadioGroupSuper radioGroup = (RadioGroupSuper) findViewById(view, R.id.radioGroup);
        int maxQuality = playSourceInfo.getMax_quality();
        //设置清晰度
        RadioButton radioButton1 = (RadioButton) findViewById(view, R.id.radioButton_1);
        RadioButton radioButton2 = (RadioButton) findViewById(view, R.id.radioButton_2);
        RadioButton radioButton3 = (RadioButton) findViewById(view, R.id.radioButton_3);
        RadioButton radioButton4 = (RadioButton) findViewById(view, R.id.radioButton_4);

        radioButton4.setVisibility(View.GONE);
        radioButton3.setVisibility(View.GONE);
        findViewById(view, R.id.play_quality_3).setVisibility(View.GONE);
        radioButton2.setVisibility(View.GONE);
        radioButton1.setVisibility(View.GONE);

        ImageView badge4k = (ImageView) findViewById(view, R.id.play_quality_4k_badge);
        badge4k.setImageResource(R.mipmap.player_play_quality_4k_default);

        switch (maxQuality) {
            case 4:
                radioButton4.setVisibility(View.VISIBLE);
            case 3:
                //SHD
                radioButton3.setVisibility(View.VISIBLE);
                findViewById(view, R.id.play_quality_3).setVisibility(View.VISIBLE);
            case 2:
                //HD
                radioButton2.setVisibility(View.VISIBLE);
            case 1:
                //SD
                radioButton1.setVisibility(View.VISIBLE);
                break;
        }
        // Stays -1 when the current quality is outside 1 to 4, and that id is passed to check.
        int curViewId = -1;
        switch (playerListenerImpl.curPlayQuality) {
            case 1:
                //SD
                curViewId = R.id.radioButton_1;
                break;
            case 2:
                //HD
                curViewId = R.id.radioButton_2;
                break;
            case 3:
                //SHD
                curViewId = R.id.radioButton_3;
                badge4k.setImageResource(R.mipmap.player_play_quality_4k_checked);
                break;
            case 4:
                curViewId = R.id.radioButton_4;
                break;
        }
        radioGroup.check(curViewId);

        // popTop is replaced by this popup, anchored to rl_Quality inside player_control with a
        // transparent background.
        popTop = new DTPopupWindow(view, WRAP_CONTENT, WRAP_CONTENT);
        popTop.setShapeTriangleView(view.findViewById(R.id.shape_triangle));
        View baseTop = findViewById(R.id.player_control);
        View viewAnchor = (View) findViewById(baseTop, R.id.rl_Quality);
        popTop.setBackgroundColor(0x00000000);
        popTop.showAtLocation(viewAnchor, baseTop, Gravity.NO_GRAVITY);

        // Choosing a level dismisses the popup, keeps the position through seekVideo(false),
        // pauses and requests the new quality. The listener is attached after the initial check,
        // so that call runs before any listener is set.
        radioGroup.setOnCheckedChangeListener(new RadioGroupSuper.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroupSuper group, int checkedId) {
                startTitleBarMenuTimer();
                popTop.dismiss();
                seekVideo(false);
                playerListenerImpl.pausePlayer();
                if (checkedId == R.id.radioButton_1) {
                    playerListenerImpl.changeVideoQuality(1);
                } else if (checkedId == R.id.radioButton_2) {
                    playerListenerImpl.changeVideoQuality(2);
                } else if (checkedId == R.id.radioButton_3) {
                    playerListenerImpl.changeVideoQuality(3);
                } else if (checkedId == R.id.radioButton_4) {
                    playerListenerImpl.changeVideoQuality(4);
                }
            }
        });
    }

    /**
     * Shown when sampling finds stutter; it offers one level below the current one, mapping 1 to
     * 1, 2 to 1, 3 to 2 and 4 to 3, and the link text names the target level. It fills the screen
     * and forces the menu to show.
     */
    private void showPlayingCatonView() {
        View view = View.inflate(getContext(), R.layout.player_layout_playing_caton, null);
        TextView textNetPlayQuality = (TextView) view.findViewById(R.id.changePlayQualityTextView);
        textNetPlayQuality.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textNetPlayQuality.getPaint().setAntiAlias(true);
        textNetPlayQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTitleBarMenuTimer();
                popTop.dismiss();
                seekVideo(false);
                switch (playerListenerImpl.curPlayQuality) {
                    case 1:
                        playerListenerImpl.changeVideoQuality(1);
                        break;
                    case 2:
                        playerListenerImpl.changeVideoQuality(1);
                        break;
                    case 3:
                        playerListenerImpl.changeVideoQuality(2);
                        break;
                    case 4:
                        playerListenerImpl.changeVideoQuality(3);
                        break;
                }
            }
        });
        switch (playerListenerImpl.curPlayQuality) {
            case 1:
                //SD
                textNetPlayQuality.setText(R.string.player_play_quality_1);
                break;
            case 2:
                //SD
                textNetPlayQuality.setText(R.string.player_play_quality_1);
                break;
            case 3:
                //HD
                textNetPlayQuality.setText(R.string.player_play_quality_2);
                break;
            case 4:
                //SHD
                textNetPlayQuality.setText(R.string.player_play_quality_3);
                break;
        }
        popTop = new DTPopupWindow(view, MATCH_PARENT, MATCH_PARENT);
        popTop.setShapeTriangleView(view.findViewById(R.id.shape_triangle));
        View baseTop = findViewById(R.id.player_control);

        View viewAnchor = (View) findViewById(baseTop, R.id.rl_Quality);
        popTop.setBackgroundColor(0x00000000);
        popTop.showAtLocation(viewAnchor, baseTop, Gravity.NO_GRAVITY);

        togglePlayerMenu(true);
    }

    /**
     * Single popup slot shared by the quality, stutter and mode popups; each show replaces the
     * reference, and hiding the menu or the end of playback dismisses whatever it holds.
     */
    private DTPopupWindow popTop;

    /**
     * Mode popup anchored at viewAnchorId inside baseTopId, with the plane option hidden. Each
     * child of ll_moduel gets the same listener, which sets curViewMode, cancels a VR countdown,
     * applies the mode, updates the check marks and dismisses the popup. If baseTop is missing,
     * the popup is only logged and not shown.
     */
    private void showPlayerViewModule(int baseTopId, int viewAnchorId) {
        View view = View.inflate(getContext(), R.layout.player_layout_video_player_module, null);
        view.findViewById(R.id.module_plane).setVisibility(View.GONE);
        View.OnClickListener moduleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.module_fishEye) {
                    curViewMode = ViewMode.VIEWMODE_FISHEYE;
                } else if (viewId == R.id.module_def) {
                    curViewMode = ViewMode.VIEWMODE_DEF;
                } else if (viewId == R.id.module_littleplane) {
                    curViewMode = ViewMode.VIEWMODE_LITTLEPLANET;
                } else if (viewId == R.id.module_sphere) {
                    curViewMode = ViewMode.VIEWMODEL_SPHERE;
                } else if (viewId == R.id.module_plane) {
                    curViewMode = ViewMode.VIEWMODE_PLANE;
                }
                stopTimerVRModule();
                resolveChangePlayerMode(curViewMode);
                changeViewMode(view, curViewMode);
                if (popTop != null && popTop.isShowing()) {
                    popTop.dismiss();
                }
            }
        };

        LinearLayout ll_moduel = (LinearLayout) ViewUtil.findViewById(view, R.id.ll_moduel);
        int childCount = ll_moduel.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ll_moduel.getChildAt(i).setOnClickListener(moduleClickListener);
        }
        popTop = new DTPopupWindow(view, WRAP_CONTENT, WRAP_CONTENT);
        popTop.setBackgroundColor(0x00000000);

        popTop.setShapeTriangleView(view.findViewById(R.id.shape_triangle));
        View baseTop = getContentView().findViewById(baseTopId);
        if (baseTop != null) {
            View viewAnchor = (View) ViewUtil.findViewById(baseTop, viewAnchorId);
            popTop.showAtLocation(viewAnchor, baseTop, Gravity.NO_GRAVITY);
        } else {
            LogUtil.e(TAG, " baseTop is  null  !!!");
        }
        changeViewMode(view, playerListenerImpl.getViewMode());
    }

    /**
     * Stores and applies the mode, so leaving VR later returns to it.
     */
    private void resolveChangePlayerMode(ViewMode mode) {
        this.curViewMode = mode;
        playerListenerImpl.setViewMode(curViewMode);
    }

    /**
     * Clears every check box and then checks the one for viewMode, so exactly one is checked for
     * the five listed modes and none for any other mode, such as VR.
     */
    private void changeViewMode(View view, ViewMode viewMode) {
        LinearLayout ll_moduel = (LinearLayout) ViewUtil.findViewById(view, R.id.ll_moduel);
        CheckBox module_fishEye = (CheckBox) ViewUtil.findViewById(ll_moduel, R.id.module_fishEye);
        CheckBox module_def = (CheckBox) ViewUtil.findViewById(ll_moduel, R.id.module_def);
        CheckBox module_littleplane = (CheckBox) ViewUtil.findViewById(ll_moduel, R.id.module_littleplane);
        CheckBox module_sphere = (CheckBox) ViewUtil.findViewById(ll_moduel, R.id.module_sphere);
        CheckBox module_plane = (CheckBox) ViewUtil.findViewById(ll_moduel, R.id.module_plane);
        module_fishEye.setChecked(false);
        module_def.setChecked(false);
        module_littleplane.setChecked(false);
        module_sphere.setChecked(false);
        module_plane.setChecked(false);
        switch (viewMode) {
            case VIEWMODEL_SPHERE:
                module_sphere.setChecked(true);
                break;
            case VIEWMODE_FISHEYE:
                module_fishEye.setChecked(true);
                break;
            case VIEWMODE_LITTLEPLANET:
                //配置小行星模式
                module_littleplane.setChecked(true);
                break;
            case VIEWMODE_DEF:
                //配置默认模式
                module_def.setChecked(true);
                break;
            case VIEWMODE_PLANE:
                module_plane.setChecked(true);
                break;
        }
    }

    /**
     * True for Net sources whose picMode Picmode.isPic accepts.
     */
    private boolean isCubeModule() {
        return playSourceInfo != null && playSourceInfo.getSource() == PlayerData.DataSource.Net && Picmode.isPic(playSourceInfo.getPicMode());
    }

    //==========================================================================
    @Override
    protected boolean onBackPressed() {
        //横屏时先切回竖屏(直播及VM2机型除外)
        if (isLandscape() && !isLive() && !Build.MODEL.equals("VM2")) {
            // Consumes the press after rotating to portrait; once in portrait, the next press goes
            // to FragmentBase.
            change2PortraitOrientation();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Pauses scene music, then pauses and releases the player.
     */
    private void releasePlayer() {
        if (backMusicPlayer != null) {
            backMusicPlayer.pauseBackgroundMusic();
        }
        if (playerListenerImpl != null) {
            playerListenerImpl.pausePlayer();
            playerListenerImpl.release();
        }
    }

    /**
     * initViews may finish with no source, so the controls are laid out again only when one is
     * set; rotation reaches initPlayerModules, which re-runs the setup that depends on
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playSourceInfo != null) {
            initPlayerModules();
        }
    }

    //==========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line 全景音乐控制 <<<<<<<<<<<<<<<<<<< */

    private void releaseAllMusic() {
        {
            // Pauses the cached scene music, then all hot and background music, then stops and
            // releases the scene music player; playerListenerImpl must be non-null here.
            if (backMusicPlayer != null) {
                backMusicPlayer.pauseBackgroundMusic();
            }
            PanoPlayer panoPlayer = playerListenerImpl.getPlayer();
            if (panoPlayer != null) {
                panoPlayer.pauseAllHotMusic();
                panoPlayer.pauseAllBackgroundMusic();
                AbsMusicPlayer musicPlayerBackground = panoPlayer.getScenesMusicPlayer();
                if (musicPlayerBackground != null) {
                    musicPlayerBackground.stopBackgroundMusic();
                    musicPlayerBackground.release();
                }
            }
        }
    }

    /**
     * False while the scene strip scrolls, so a fling is not taken as a scene tap.
     */
    private boolean clickEnable = true;

//==========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line 循环播放<<<<<<<<<<<<<<<<<<< */

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Reads the list's current state, so taps are accepted again once it is idle; each
            // scroll-state change also stops the hide loop.
            clickEnable = recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            stopTitleBarMenuTimer();
        }
    };

    /**
     * Auto-advance tick, active only while recyclePlayOpened is set. picMode 3 moves to the next
     * list item. picMode 7 steps through scenes and moves to the next item after the last one:
     * with sceneSize 3 and scenePostion 2, the increment reaches 3, so position advances and the
     * scene state resets. Music is released before each item change.
     */
    @Override
    public void onCountDown(int countTimer) {
        if (recyclePlayOpened && playSourceInfo != null) {
            if (playSourceInfo.getPicMode() == 3) {
                releaseAllMusic();
                position++;
                playNextItem();
            } else if (playSourceInfo.getPicMode() == 7) {
                scenePostion++;
                if (scenePostion >= sceneSize) {
                    position++;
                    scenePostion = 0;
                    sceneName = null;
                    releaseAllMusic();
                    playNextItem();
                } else {
                    sceneItemClicked(scenePostion);
                }
            }
        }
    }

//==========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line 视频统计信息监听 <<<<<<<<<<<<<<<<<<< */

    @Override
    public void PluginVideoOnStatisticsChanged(StatisticsData statisticsData) {
        // Only stores the latest value; the sampling timer reads it once per tick.
        LogUtil.i(TAG, "StatisticsChanged : gop-->" + statisticsData.gop);
        this.curStatisticsDataGop = statisticsData.gop;
    }

    /**
     * Frame-sampling timer; only one round runs at a time, since startStatisticsData cancels the
     * previous one.
     */
    CountTimer countTimerStatisticsData;

    /**
     * Starts a sampling round. Each tick other than count 1 adds one to lowerGOPMin when the
     * latest value is at or below 15. On count 1 the round ends: 5 or more low samples show the
     * stutter popup, and fewer start a new round. For example, 7 low ticks give the popup, while 3
     * give another round.
     */
    private void startStatisticsData() {
        lowerGOPMin = 0;
        if (countTimerStatisticsData != null) {
            countTimerStatisticsData.cancel();
        }
        countTimerStatisticsData = new CountTimer(getContext(), new CountTimer.OnCountDownListener() {
            @Override
            public void onCountDown(int count) {
                LogUtil.i(TAG, "StatisticsDataCountTimer统计次数:" + count);
                if (count == 1) {
                    LogUtil.i(TAG, "StatisticsDataCountTimer统计次数帧率统计倒计时:" + count);
                    if (lowerGOPMin >= STATISTICS_DATA_GOP_LOWER_MAX) {
                        LogUtil.e(TAG, "StatisticsDataCountTimer统计次数统计完毕,显示卡顿");
                        showPlayingCatonView();
                    } else {
                        LogUtil.e(TAG, "StatisticsDataCountTimer统计次数统计完毕,显示流畅~ 重新统计");
                        startStatisticsData();
                    }
                } else {
                    if (curStatisticsDataGop <= STATISTICS_DATA_GOP_MIN) {
                        LogUtil.i(TAG, "StatisticsDataCountTimer统计次数当前帧率小于等于阈值 +1");
                        lowerGOPMin++;
                    } else {
                        LogUtil.i(TAG, "StatisticsDataCountTimer统计次数当前帧率大于阈值");
                    }
                }
            }
        });
        countTimerStatisticsData.start(STATISTICS_DATA_GOP_TIME, 1000);
    }

    private void stopStatisticsData() {
        if (countTimerStatisticsData != null) {
            countTimerStatisticsData.cancel();
        }
    }

    /**
     * False without a context, so calls made before the fragment is attached see no gyroscope.
     */
    private boolean gyroSupport() {
        //检测设备是否支持陀螺仪
        Context context = getContext();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
            }
        }
        return false;
    }
//==========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line VR启动控制 <<<<<<<<<<<<<<<<<<< */

    CountTimer countTimerVRModule;

    /**
     * Enters the VR countdown: forces and locks landscape, disables gyro control, replaces any
     * running countdown and shows the overlay starting at 5, which also stops togglePlayerMenu
     * from acting. When the timer reports it has finished, VR mode is set, playback resumes if
     * stopped and the hide loop restarts; each earlier tick shows count - 1.
     */
    public void startTimerVRModule() {
        change2LandOrientation();
        lockOrientation();
        toggleGyroMenuEnable(false);

        if (countTimerVRModule != null) {
            countTimerVRModule.cancel();
        }
        TextView tv_vr_Waite = (TextView) findViewById(R.id.tv_vr_Waite);
        tv_vr_Waite.setText((5) + "");
        findViewById(R.id.vrModeWaite).setVisibility(View.VISIBLE);
        countTimerVRModule = new CountTimer(getContext(), new CountTimer.OnCountDownListener() {
            @Override
            public void onCountDown(int count) {
                if (countTimerVRModule.countFinish()) {
                    findViewById(R.id.vrModeWaite).setVisibility(View.GONE);
                    playerListenerImpl.setViewMode(ViewMode.VIEWMODE_VR_HORIZONTAL);
                    if (playerListenerImpl != null && !playerListenerImpl.playerIsPlaying()) {
                        playerListenerImpl.startPlayer();
                    }
                    startTitleBarMenuTimer();
                } else {
                    TextView tv_vr_Waite = (TextView) findViewById(R.id.tv_vr_Waite);
                    tv_vr_Waite.setText((count - 1) + "");
                    findViewById(R.id.vrModeWaite).setVisibility(View.VISIBLE);
                }
            }
        });
        countTimerVRModule.start(6, 1000);
    }

    /**
     * Cancels a pending countdown; if one existed, playback resumes when the user wants it, and
     * orientation and gyro control are released. The overlay is always hidden and the field set to
     * null, so the next VR press starts a new countdown.
     */
    public void stopTimerVRModule() {
        if (countTimerVRModule != null) {
            if (!playerListenerImpl.playerIsPlaying() && userClickPlayingVideo) {
                playerListenerImpl.startPlayer();
            }
            countTimerVRModule.cancel();
            //解除锁定
            unLockOrientation();
            toggleGyroMenuEnable(true);
        }
        findViewById(R.id.vrModeWaite).setVisibility(View.GONE);
        countTimerVRModule = null;
    }

//==========================================================================
    /* >>>>>>>>>>>>>>>>>>>> line 处理网络状态变化 <<<<<<<<<<<<<<<<<<< */

    int curNetState;

    /**
     * Maps connectivity to the three states: no usable network gives STATE_NET_NO and mobile gives
     * STATE_NET_MOBILE. Wi-Fi gives STATE_NET_WIFI only when checkWifiConnected agrees, and
     * STATE_NET_NO otherwise. Every other network type is treated as Wi-Fi.
     */
    private int getNetState() {
        int curState;
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            LogUtil.e(TAG, "没有网络链接");
            curState = STATE_NET_NO;
        } else {
            ConnectivityManager connectMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                LogUtil.e(TAG, "移动网络链接 !!! ");
                curState = STATE_NET_MOBILE;
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                if (NetworkUtil.checkWifiConnected(getContext())) {
                    LogUtil.e(TAG, "WiFi已连接 !!! ");
                    curState = STATE_NET_WIFI;
                } else {
                    LogUtil.e(TAG, "WiFi未连接 !!! ");
                    curState = STATE_NET_NO;
                }
            } else {
                LogUtil.e(TAG, "未网络链接,当WiFi网络处理");
                curState = STATE_NET_WIFI;
            }
        }
        return curState;
    }

    /**
     * No network shows the error overlay; Wi-Fi and mobile both re-run resolvePlayInNet, which
     * applies the mobile-data rule.
     */
    private void resolveNetStatePlay() {
        if (curNetState == STATE_NET_NO) {
            resolvePlayNoNetError();
        } else if (curNetState == STATE_NET_WIFI) {
            resolvePlayInNet();
        } else if (curNetState == STATE_NET_MOBILE) {
            resolvePlayInNet();
        }
    }

    /**
     * Reacts to the two Wi-Fi actions registered in initViews, and only when the classified state
     * differs from curNetState, so repeated broadcasts for the same state do not restart playback.
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        LogUtil.i(TAG, "onReceiveBroadcast()" + action);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            int netState = getNetState();
            if (curNetState != netState) {
                curNetState = netState;
                resolveNetStatePlay();
            }
        }
    }

}
