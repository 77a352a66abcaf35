/*
 * Runs a full-screen panorama and video player screen. It reads one source or a list of sources
 * from the fragment arguments, starts playback through PlayerListenerImpl after a network check,
 * and drives the loading, error, replay and progress views from that object's callbacks, while
 * Wi-Fi broadcasts re-run the check. Three CountTimer instances share the fragment's fields: one
 * auto-advances through items or scenes, one samples the reported gop value to detect stutter, and
 * one counts down before VR mode. A Handler loop hides the menu after about six idle seconds in
 * landscape, and the quality, stutter and view-mode popups share popTop.
 */
package com.lanlevan.f4plus.ui.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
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

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import timber.log.Timber;
import com.lanlevan.f4plus.R;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.dialog.DTDialog;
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
import com.lanlevan.playerui.PlayerListenerImpl;
import com.lanlevan.playerui.pano.AdapterPanoItem;
import com.lanlevan.playerui.pano.WorkSceneInfo;
import com.lanlevan.playerui.util.CountTimer;
import com.lanlevan.playerui.widget.CenterRadioButton;
import com.lanlevan.playerui.widget.DTPlayerDragTip;
import com.lanlevan.playerui.widget.RadioGroupSuper;
import com.lanlevan.playerui.widget.popopwindow.DTPopupWindow;
import com.lanlevan.playerui.widget.seek.IndicatorSeekBar;
import com.lanlevan.playerui.widget.seek.SeekBarInterface;
import com.player.panoplayer.enitity.PanoViewMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.StatisticsData;

/**
 * Base - Player
 */
public class FragmentBasePlayer extends FragmentBase implements PlayerListenerImpl.WorkPlayerListener,
        PlayerListenerImpl.PluginVideoOnStatisticsListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        CountTimer.OnCountDownListener, SeekBarInterface,
        AdapterItemClickListener {

    private static final String TAG = "FragmentBasePlayer";

    /**
     * Owns the player and its surface binding; created in initViews and released in onDestroyView.
     * Many methods call it without a null check, so they must not run before initViews.
     */
    private PlayerListenerImpl playerListenerImpl;
    /**
     * The non-VR view mode to return to when leaving VR; changeViewModeToVR and initPlayerModules
     * read it, and each choice in the view-mode popup overwrites it.
     */
    private PanoViewMode curViewMode;

    /**
     * 默认视图模式
     */
    private static final PanoViewMode DEF_VIEW_MODE = PanoViewMode.DEF;
    /**
     * 陀螺仪默认开启
     */
    private static final boolean DEF_GYRO_OPEN = true;

    RelativeLayout rLVideoController;
    RecyclerView recyclerViewPano;
    /**
     * Passed as the two arguments of countTimer.start for the auto-advance timer, whose ticks
     * arrive in onCountDown.
     */
    private static final int LOOPER_TIME_PLAY_COUNT = 1000;
    private static final int LOOPER_TIME_PLAY_NEXT = 15000;

    /**
     * count is the tick threshold of the auto-hide loop; count_ is static, so one counter is
     * shared by every instance of this fragment, and stopTitleBarMenuTimer resets it to 0.
     */
    private static final int count = 5;
    private static int count_ = 0;
    /**
     * The item being played; after playNextItem it is always the element of list at position, and
     * if it is still null at the end of initViews the screen closes.
     */
    private PlaySourceInfo playSourceInfo;
    /**
     * All playable items; a single PlaySourceInfo argument becomes a one-element list so the
     * auto-advance path treats both cases alike.
     */
    ArrayList<PlaySourceInfo> list;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The scene music player picked up in onPlayLoading; when the loaded work has none it stays
     * null and the music button is hidden.
     */
    AbsMusicPlayer backMusicPlayer;

    /**
     * The one-time drag tip dialog from onPlayLoaded; initPlayerModules dismisses it whenever the
     * menu modules are rebuilt.
     */
    DTDialog dtDialog;

    /**
     * Set when the user pauses background music with the music button; onResume then skips
     * resuming hotspot and background music.
     */
    boolean userCloseBackMusic;

    /**
     * Auto-advance timer; onResume and windowTouched replace it with a new instance before
     * starting it, while onPause and onDestroyView cancel it.
     */
    CountTimer countTimer;
    /**
     * Index into list of the item playing; it may be incremented past the end, and playNextItem
     * wraps it back to 0.
     */
    private int position;
    ImageView loadingView;
    /**
     * Gates auto-advance: while false, onCountDown does nothing and resolvePlayFinish shows the
     * replay panel instead of moving to the next item.
     */
    boolean recyclePlayOpened;
    /**
     * Becomes true on the first onPlayLoaded; onResume restarts the auto-advance timer only after
     * that.
     */
    private boolean playerLoadedSuccess = false;
    PanoPlayerSurfaceView mPlayerSurfaceView;
    private CenterRadioButton player_gyro, player_state, player_module_vr;
    private CenterRadioButton player_module_fisheye;
    /**
     * Records whether the user wants playback running; stopTimerVRModule resumes a paused player
     * only when this is true, so cancelling the VR countdown does not override a user pause.
     */
    boolean userClickPlayingVideo = true;
    /**
     * Remembers that the user hid the scene strip, so toggleCollectionView keeps it hidden when
     * the work reloads.
     */
    boolean userCloseCollectionRecycleView = false;
    ImageView player_menu_map, player_menu_music;
    /**
     * Frame-rate watch settings: the first argument of the statistics timer, the gop value at or
     * below which a sample counts as low, and how many low samples in one window bring up the
     * stutter popup.
     */
    private static final int STATISTICS_DATA_GOP_TIME = 30;
    private static final int STATISTICS_DATA_GOP_MIN = 15;
    private static final int STATISTICS_DATA_GOP_LOWER_MAX = 5;
    private static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Counts ticks of the auto-hide loop on the main thread; it does not check msg.what, so any
     * message counts, and the menu hides when count_ equals count before the increment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace after startTitleBarMenuTimer: messages arrive at about 1, 2, 3 seconds with
            // count_ 0, 1, 2 and so on; the sixth, near 6 s, sees count_ == 5, hides the menu and
            // stops the loop. stopTitleBarMenuTimer zeroes count_ and the increment below leaves
            // it at 1 until the next start resets it.
            if (count_ == count) {
                togglePlayerMenu(false);
                stopTitleBarMenuTimer();
            }
            count_++;
        }
    };

    /**
     * Self-rescheduling tick: it posts itself again 1000 ms later before sending its message, so
     * it repeats until removeCallbacks in stopTitleBarMenuTimer.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * The rl_bottomMenu container holding the inflated control bar; togglePlayerMenu and
     * onPlaySurfaceViewClicked read its visibility to know whether the menu is open, and it stays
     * null until initPlayerViews.
     */
    private View bottomMenu;

    private AdapterPanoItem adapterPanoItem;

    /**
     * 是否进度条因用户拖拽 引起的改变
     */
    private boolean seekBarChangedFromUser = false;
    /**
     * Name of the scene being shown; set by onBeginPlayScene or from the first loaded scene, and
     * cleared when auto-advance moves to the next item so the new work starts from its first
     * scene.
     */
    private String sceneName;
    /**
     * 当前秒数
     */
    private int seekBarPos = 0;

    /**
     * 影片持续时间
     */
    private int maxTime = 0;

    /**
     * While true, onVideoPlayProgressChanged leaves the seek bar and seekBarPos alone so player
     * updates do not move the thumb under the user's finger.
     */
    private boolean isTracking = false;//是否正在拖动进度条

    private TextView player_quality;
    LinearLayout playerVideoControlView;

    /**
     * Scene strip scroll listener: scene taps are accepted only while the strip is idle, and any
     * scroll state change stops the auto-hide loop.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            clickEnable = recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
            stopTitleBarMenuTimer();
        }
    };
    private AnimationDrawable animationDrawable;
    private boolean clickEnable = true;
    IndicatorSeekBar sb_seek;

    /**
     * Last network state seen, one of STATE_NET_NO, STATE_NET_WIFI or STATE_NET_MOBILE; comparing
     * it with a fresh getNetState result is how broadcasts and the replay button detect a change.
     */
    int curNetState;
    /**
     * Index of the current scene in the strip and the strip length; onCountDown advances
     * scenePostion and moves to the next item once it reaches sceneSize.
     */
    private int scenePostion;
    private int sceneSize;

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.player_fragment_player, null);
    }

    /**
     * init Views.
     */
    @Override
    public void initViews() {
        // Setup order matters: views and the timer first, then the arguments, then the player,
        // whose default view mode and gyro state are set before initPlayerViews and playNextItem
        // start playback. Missing or unusable arguments end in an error toast and finish().
        mPlayerSurfaceView = (PanoPlayerSurfaceView) findViewById(R.id.player_surface_view);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        //注册广播, 监听网络连接
        registerBroadcastReceiver(new String[]{
                WifiManager.NETWORK_STATE_CHANGED_ACTION,
                WifiManager.WIFI_STATE_CHANGED_ACTION
        });
        //loading动画
        animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        countTimer = new CountTimer(getContext(), this);
        //初始化数据
        ArrayList<PlaySourceInfo> infos = null;
        Object info = null;
        // Arguments: player_position is the starting index, and extra_data is either an ArrayList
        // of PlaySourceInfo or a single PlaySourceInfo; anything else leaves playSourceInfo null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            //获取当前Position
            position = bundle.getInt("player_position");
            info = bundle.get("extra_data");
        }
        //创建播放器
        playerListenerImpl = new PlayerListenerImpl(getActivity(), mPlayerSurfaceView, this);
        //影片统计数据回调
        playerListenerImpl.setPluginVideoOnStatisticsListener(this);
        curViewMode = DEF_VIEW_MODE;
        //默认视图模式
        playerListenerImpl.setDefViewMode(curViewMode);
        //陀螺仪默认开启
        if (gyroSupport()) {
            // The gyro is forced off on devices without the gyroscope feature, whatever
            // DEF_GYRO_OPEN says.
            playerListenerImpl.setGyroEnable(DEF_GYRO_OPEN);
        } else {
            playerListenerImpl.setGyroEnable(false);
        }
        adapterPanoItem = new AdapterPanoItem();
        if (info != null) {
            if (info instanceof ArrayList) {
                infos = (ArrayList<PlaySourceInfo>) info;
                list = infos;
                // player_position must index the list here; list.get throws for a value outside
                // its range.
                playSourceInfo = list.get(position);
            } else if (info instanceof PlaySourceInfo) {
                playSourceInfo = (PlaySourceInfo) info;
                list = new ArrayList<>();
                list.add(playSourceInfo);
            }
        }
        // curNetState is read before playNextItem so resolvePlayInNet, reached from there, sees
        // the current connection.
        if (playSourceInfo != null) {
            curNetState = getNetState();
            initPlayerViews();
            playNextItem();
        } else {
            toast(R.string.player_ui_data_error);
            finish();
        }
    }

    /**
     * Acts only for picMode 3 and 7, the two modes onCountDown advances. Gaining focus stops both
     * the auto-hide loop and the auto-advance timer; losing it restarts both, the timer as a new
     * CountTimer.
     */
    public void windowTouched(boolean windowHasFocused) {
        if (playSourceInfo.getPicMode() == 3
                || playSourceInfo.getPicMode() == 7) {
            if (windowHasFocused) {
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
     * 循环播放 next
     */
    void playNextItem() {
        // Negative positions or an empty list close the screen; a position past the end wraps to
        // 0, so with 3 items position 3 plays item 0 again. The adapter is cleared so the previous
        // work's scenes do not linger while the new one loads.
        if (list == null || list.isEmpty() || position < 0) {
            toast(R.string.player_ui_data_error);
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

    private void initPlayerSourceInfo() {
        // Without a context it returns before touching any view; a null playSourceInfo also
        // finishes the screen. Otherwise it shows loading, forces landscape for live sources,
        // starts playback according to curNetState and rebuilds the menu modules.
        if (getContext() == null) {
            toast(R.string.player_ui_data_error);
            return;
        }
        if (playSourceInfo == null) {
            toast(R.string.player_ui_data_error);
            finish();
        } else {
            toggleLoading(true);
            if (isLive()) {
                change2LandOrientation();
            }
            resolvePlayInNet();
            initPlayerModules();
        }
    }

    /**
     * show noLoading don't show loading
     *
     * @param loading true->show; or un show
     */
    private void toggleLoading(boolean loading) {
        // The loading image's drawable must be an AnimationDrawable; initViews casts it once and
        // this method starts or stops it with the visibility change.
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 播放直播源
     *
     * @return
     */
    private boolean isLive() {
        // Live sources force landscape in initPlayerSourceInfo and are excluded from the
        // back-to-portrait handling in onBackPressed.
        return playSourceInfo != null && playSourceInfo.getSource() == PlayerData.DataSource.Live;
    }


    /**
     * Builds the control bar: resets the overlay panels, inflates the control layout into
     * rl_bottomMenu aligned to the bottom, and caches the buttons used later. initViews calls it
     * once; a second call would add another control bar to rl_bottomMenu.
     */
    private void initPlayerViews() {
        findViewById(R.id.player_rePlay).setVisibility(View.GONE);
        findViewById(R.id.tv_play_replay).setOnClickListener(this);
        findViewById(R.id.player_play_error).setVisibility(View.GONE);
        findViewById(R.id.tv_play_error).setOnClickListener(this);
        findViewById(R.id.vrModeWaite).setVisibility(View.GONE);
        player_menu_map = (ImageView) findViewById(R.id.player_menu_map);
        player_menu_map.setVisibility(View.GONE);
        player_menu_music = (ImageView) findViewById(R.id.player_menu_music);
        player_menu_music.setVisibility(View.GONE);
        player_menu_music.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams;
        // The surface container loses its top and side margins so the surface fills the screen in
        // either orientation.
        ViewGroup.MarginLayoutParams lp = (RelativeLayout.MarginLayoutParams) findViewById(R.id.player_surface_view_container).getLayoutParams();
        RelativeLayout.LayoutParams surFaceViewLayoutParams = (RelativeLayout.LayoutParams) mPlayerSurfaceView.getLayoutParams();
        if (isLandscape()) {
            surFaceViewLayoutParams.width = MATCH_PARENT;
            surFaceViewLayoutParams.height = MATCH_PARENT;
        } else {
            surFaceViewLayoutParams.width = MATCH_PARENT;
            surFaceViewLayoutParams.height = MATCH_PARENT;
        }
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        RelativeLayout bottomMenuLayout = (RelativeLayout) findViewById(R.id.rl_bottomMenu);
        layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The landscape control layout is used in both orientations; initPlayerModules adapts it
        // to the orientation afterwards.
        playerVideoControlView = (LinearLayout) View.inflate(getContext(), R.layout.player_ui_layout_player_video_control_land, null);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bottomMenuLayout.addView(playerVideoControlView, layoutParams);
        bottomMenu = bottomMenuLayout;
        findViewById(R.id.player_control).setOnClickListener(this);
        TextView tv_curTime = (TextView) findViewById(playerVideoControlView, R.id.tv_curTime);
        TextView tv_line = (TextView) findViewById(playerVideoControlView, R.id.tv_line);
        TextView tv_totalTime = (TextView) findViewById(playerVideoControlView, R.id.tv_totalTime);
        player_quality = (TextView) findViewById(playerVideoControlView, R.id.player_quality);

        Typeface face = null;
        // Opening the asset first checks that the font can be read; an IOException is logged and
        // the time and quality labels keep their default typeface.
        try {
            Context appContext = getContext();
            if (appContext != null &&
                    null != appContext.getAssets().open("fonts/player_fount_SEGOEUIL.TTF")) {
                face = Typeface.createFromAsset(appContext.getAssets(), "fonts/player_fount_SEGOEUIL.TTF");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e);
        }

        if (face != null) {
            tv_curTime.setTypeface(face);
            tv_line.setTypeface(face);
            tv_totalTime.setTypeface(face);
            player_quality.setTypeface(face);
        }
        ((IndicatorSeekBar) findViewById(playerVideoControlView, R.id.sb_seek)).setOnSeekBarChangeListener(this);
        player_gyro = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_gyro);
        player_module_vr = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_module_vr);
        player_module_fisheye = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_module_fisheye);
        // Camera sources hide the gyro, VR and fisheye buttons, and nothing later in this class
        // makes them visible again.
        if (playSourceInfo.getSource() == PlayerData.DataSource.Camera) {
            player_gyro.setVisibility(View.GONE);
            player_module_vr.setVisibility(View.GONE);
            player_module_fisheye.setVisibility(View.GONE);
        }
        sb_seek = (IndicatorSeekBar) ViewUtil.findViewById(playerVideoControlView, R.id.sb_seek);
        sb_seek.setSeekBarCallBack(this);
        rLVideoController = (RelativeLayout) findViewById(playerVideoControlView, R.id.RLVideoController);
        recyclerViewPano = (RecyclerView) findViewById(playerVideoControlView, R.id.recyclerViewPano);
        // Horizontal strip of scenes filled by onWorkSceneInfosLoaded; taps come back through
        // onItemClickListener once that method sets the adapter's listener.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewPano.setLayoutManager(linearLayoutManager);
        recyclerViewPano.setAdapter(adapterPanoItem);
        recyclerViewPano.addOnScrollListener(scrollListener);
        initPlayerModules();
    }

    /**
     * init player modules.标题初始化
     */
    private void initPlayerModules() {
        // Runs at each source start and each configuration change, and only sets visibility,
        // listeners, margins and checked states, so repeated calls give the same result for the
        // same player state.
        initTitleBar();
        if (dtDialog != null) {
            dtDialog.dismiss();
        }
        // In portrait the menu is kept open, any VR mode falls back to curViewMode, a pending VR
        // countdown is cancelled and the gyro button is enabled again.
        if (!isLandscape()) {
            stopTitleBarMenuTimer();
            togglePlayerMenu(true);
            PanoViewMode panoViewMode = playerListenerImpl.getViewMode();
            if (PanoViewMode.VR_HORIZONTAL == panoViewMode
                    || PanoViewMode.VR_VERTICAL == panoViewMode) {
                playerListenerImpl.setViewMode(curViewMode);
            }
            stopTimerVRModule();
            toggleGyroMenuEnable(true);
        }
        // picMode -1 hides and disables the gyro, VR, quality and fisheye buttons; any other
        // picMode wires their click listeners to onClick.
        if (playSourceInfo.getPicMode() == -1) {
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
        /**
         * 根据播放源显示不同 MenuModule Layout
         */
        int picMode = playSourceInfo.getPicMode();
        // Only picMode 6 and -1 get the seek bar, play button and time labels; other modes hide
        // them. The quality selector shows only for Net sources outside picMode -1, and the
        // fisheye button's right margin is 0 dp next to it or 15 dp without it.
        if (picMode == 6 || picMode == -1) {
            player_menu_music.setVisibility(View.GONE);
            player_quality.setTextColor(getTrueColor(android.R.color.white));
            onVideoQualityChanged(playerListenerImpl.curPlayQuality);
            PlayerData.DataSource dataSource = playSourceInfo.getSource();
            RelativeLayout rlQuality = (RelativeLayout) ViewUtil.findViewById(playerVideoControlView, R.id.rl_Quality);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(playerVideoControlView, R.id.rl_module_fisheye).getLayoutParams();
            if (dataSource == PlayerData.DataSource.Net) {
                lp.rightMargin = DTUtils.dpToPxInt(getContext(), 0);
                if (playSourceInfo.getPicMode() != -1) {
                    rlQuality.setVisibility(View.VISIBLE);
                }
            } else {
                rlQuality.setVisibility(View.GONE);
                lp.rightMargin = DTUtils.dpToPxInt(getContext(), 15);
            }
            // Redraws progress from the cached position and duration, so the bar keeps its values
            // after a rotation rebuilds the modules.
            onVideoPlayProgressChanged(seekBarPos, seekBarPos, maxTime);
            player_state = (CenterRadioButton) findViewById(playerVideoControlView, R.id.player_state);
            player_state.setOnClickListener(this);
            // A checked play-state button means not playing: Finish, Stop and Pause check it,
            // Playing clears it, other statuses leave it.
            switch (playerListenerImpl.getVideoPlayStatus()) {
                case Finish:
                case Stop:
                case Pause:
                    player_state.setChecked(true);
                    break;
                case Playing:
                    player_state.setChecked(false);
                    break;
                default:
                    break;

            }
            rLVideoController.setVisibility(View.VISIBLE);
            sb_seek.setVisibility(View.VISIBLE);
        } else {
            rLVideoController.setVisibility(View.GONE);
            sb_seek.setVisibility(View.GONE);
            findViewById(R.id.rl_Quality).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) findViewById(playerVideoControlView, R.id.rl_module_fisheye).getLayoutParams();
            lp.rightMargin = DTUtils.dpToPxInt(getContext(), 15);
        }
        toggleCollectionView();
        // Without a gyroscope both buttons show disabled icons; otherwise they mirror the player's
        // gyro setting and whether it is in horizontal VR.
        if (player_gyro != null && player_module_vr != null) {
            if (!gyroSupport()) {
                player_module_vr.setButtonDrawable(R.mipmap.player_ui_mode_vr_disable);
                player_gyro.setButtonDrawable(R.mipmap.player_ui_gyro_disable);
            } else {
                player_gyro.setChecked(playerListenerImpl.getGyroEnable());
                player_module_vr.setChecked(playerListenerImpl.getViewMode() == PanoViewMode.VR_HORIZONTAL);
            }
        }
    }

    /**
     * init TitleBar menu Controller.
     */
    private void initTitleBar() {
        // The title bar overlays the player in full screen. In landscape the title sits beside the
        // back arrow and the auto-hide loop starts; in portrait the title is centred and no loop
        // starts here.
        toggleTitleBarVisible(true);
        toggleRightMenuItemVisible(true);
        toggleBottomLineVisible(false);
        getActivityWithTitleBar().setOverLying(true);
        fullScreen(true);
        // The title is capped at two thirds of the screen width using integer math: a 1080 px
        // screen gives 1080 / 3 * 2 = 720 px, a 1000 px screen gives 333 * 2 = 666 px.
        DTMenuItem DTMenuItem = getActivityWithTitleBar().getTitleMenuItem().setMaxWidth(DTUtils.getScreenWidth(getContext()) / 3 * 2);
        DTMenuItem.setMaxLines(1);
        if (isLandscape()) {
            startTitleBarMenuTimer();
            getActivityWithTitleBar().setImmerseStatusBarBackground(getResources().getDrawable(R.drawable.player_ui_title_bar_top_background));
            getActivityWithTitleBar().setTitlePosition(ActivityWithTitleBar.TitlePosition.BACK_ARROW_RIGHT);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) DTMenuItem.getLayoutParams();
            lp.leftMargin = (int) DTUtils.dpToPx(getContext(), 00);
            getActivityWithTitleBar().getBackArrowMenuItem().setTextColor(getTrueColor(R.color.player_ui_color_title_bar_back_land));
            getActivityWithTitleBar().setTitleTextColor(getTrueColor(R.color.player_ui_color_title_bar_title_land));
            getActivityWithTitleBar().getRightMemuItem().setTextColor(getTrueColor(R.color.player_ui_color_title_bar_right_land));
            getActivityWithTitleBar().getBackMemuItem().setImageResource(R.mipmap.public_back_white);
        } else {
            getActivityWithTitleBar().setImmerseStatusBarBackgroundColor(getResources().getColor(android.R.color.white));
            getActivityWithTitleBar().setTitlePosition(ActivityWithTitleBar.TitlePosition.MID);
            getActivityWithTitleBar().getBackArrowMenuItem().setTextColor(getTrueColor(R.color.player_ui_color_title_bar_back_land));
            getActivityWithTitleBar().setTitleTextColor(getTrueColor(R.color.player_ui_color_title_bar_title_land));
            getActivityWithTitleBar().getBackMemuItem().setImageResource(R.mipmap.public_back_white);
            getActivityWithTitleBar().getBackArrowMenuItem().setImageResource(R.mipmap.public_back_white);
            getActivityWithTitleBar().setImmerseStatusBarBackground(getResources().getDrawable(R.drawable.player_ui_title_bar_top_background));
        }
        if (playSourceInfo != null) {
            getActivityWithTitleBar().setTitle(playSourceInfo.getTitle());
        }
    }

    /**
     * Resetting count_ here makes each restart wait the full interval again.
     */
    private void stopTitleBarMenuTimer() {
        count_ = 0;
        handler.removeCallbacks(runnable);
    }

    /**
     * Restarts rather than extends: the old loop is removed first, and a new one is scheduled only
     * in landscape, so in portrait the menu never auto-hides.
     */
    private void startTitleBarMenuTimer() {
        stopTitleBarMenuTimer();
        if (isLandscape()) {
            handler.postDelayed(runnable, 1000);
        }
    }

    /**
     * Shows the collection button only when the player reports a collection work; the strip's
     * visibility follows userCloseCollectionRecycleView, not its previous visibility.
     */
    public void toggleCollectionView() {
        if (playerListenerImpl != null && playerListenerImpl.isCollectionWork()) {
            findViewById(R.id.rl_panoCollection).setVisibility(View.VISIBLE);
            CenterRadioButton pano_collection = (CenterRadioButton) findViewById(R.id.player_collection);
            if (userCloseCollectionRecycleView) {
                recyclerViewPano.setVisibility(View.GONE);
                pano_collection.setChecked(false);
            } else {
                recyclerViewPano.setVisibility(View.VISIBLE);
                pano_collection.setChecked(true);
            }
        } else {
            findViewById(R.id.rl_panoCollection).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing before initPlayerViews, or while the VR countdown overlay vrModeWaite is
     * visible or cannot be found.
     */
    public void togglePlayerMenu(boolean open) {
        if (bottomMenu != null) {
            View v = findViewById(R.id.vrModeWaite);
            if (v == null || v.getVisibility() == View.VISIBLE) {
                return;
            }
            // Hiding also hides the title bar, dismisses any open popup and stops the loop;
            // showing happens only when the menu is not already visible, and then restarts the
            // loop.
            if (!open && bottomMenu.getVisibility() != View.GONE) {
                bottomMenu.setVisibility(View.GONE);
                toggleTitleBarVisible(false);
                if (popTop != null && popTop.isShowing()) {
                    popTop.dismiss();
                }
                stopTitleBarMenuTimer();
            } else {
                if (bottomMenu.getVisibility() != View.VISIBLE) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    toggleTitleBarVisible(true);
                    startTitleBarMenuTimer();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The auto-advance timer restarts only after a successful load, as a fresh instance. The
        // gyro is re-applied from the player's stored value, playback resumes, and hotspot and
        // background music resume unless the user switched music off.
        if (playerLoadedSuccess && countTimer != null) {
            countTimer = new CountTimer(getContext(), this);
            countTimer.start(LOOPER_TIME_PLAY_COUNT, LOOPER_TIME_PLAY_NEXT);
        }
        mPlayerSurfaceView.onResume();
        if (playerListenerImpl != null) {
            playerListenerImpl.setGyroEnable(playerListenerImpl.getGyroEnable());
            playerListenerImpl.resumePlayer();
            PanoPlayerImpl playerImpl = (PanoPlayerImpl) playerListenerImpl.getPlayer();
            if (playerImpl != null && userCloseBackMusic == false) {
                playerImpl.resumeAllHotMusic();
                playerImpl.resumeAllBackgroundMusic();
            }
        }
        startTitleBarMenuTimer();
    }

    @Override
    public void onPause() {
        // Pauses the auto-advance timer, rendering and all music without touching the user flags,
        // so onResume can restore the same state.
        super.onPause();
        if (countTimer != null) {
            countTimer.cancel();
        }
        if (playerListenerImpl != null) {
            playerListenerImpl.pauseView();
            PanoPlayerImpl playerImpl = (PanoPlayerImpl) playerListenerImpl.getPlayer();
            if (playerImpl != null) {
                playerImpl.pauseAllHotMusic();
                playerImpl.pauseAllBackgroundMusic();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown order: auto-advance timer, then scene music through releaseAllMusic, then the
        // player.
        super.onDestroyView();
        if (countTimer != null) {
            countTimer.cancel();
        }
        releaseAllMusic();
        if (playerListenerImpl != null) {
            playerListenerImpl.release();
        }
    }

    /**
     * Pano Scene Item ClickListener
     *
     * @param i
     */
    @Override
    public void onItemClickListener(int i, RecyclerView.ViewHolder holder, View view) {
        // A scene tap counts as activity, so the auto-hide loop restarts before the scene loads.
        startTitleBarMenuTimer();
        sceneItemClicked(i);
    }

    /**
     * Highlights the scene with this name in the strip and scrolls to it; the adapter returns the
     * index, and any index outside the item range leaves the strip where it is.
     */
    public void onChangedToHot(String name) {
        if (adapterPanoItem == null || recyclerViewPano == null) {
            return;
        }
        int index = adapterPanoItem.checkedByNameAndUpdateView(name);
        if (index < 0 || index >= adapterPanoItem.getItemCount()) {
            return;
        }
        recyclerViewPano.scrollToPosition(index);
    }

    /**
     * changeQuality true rewinds to 0 before handing the position over, as resolvePlayFinish uses
     * it; false keeps the current position and shows loading, so a quality switch resumes where it
     * was. The position goes to setInitPlaySeekTo rather than seekTo.
     */
    private void seekVideo(boolean changeQuality) {
        if (changeQuality) {
            seekBarPos = 0;
        } else {
            toggleLoading(true);
        }
        playerListenerImpl.setInitPlaySeekTo(seekBarPos);
    }


    /**
     * notification the progress changed
     *
     * @param seekBar  -
     * @param progress -
     * @param fromUser -
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Keeps only the latest change's origin; onStopTrackingTouch seeks only when that last
        // change came from the user.
        seekBarChangedFromUser = fromUser;
    }

    /**
     * notification start tracking touch. Set isTracking = true, and calculation the seekBarPos.
     *
     * @param seekBar -
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The seek bar counts seconds while seekBarPos holds milliseconds: progress 75 gives
        // 75000.
        isTracking = true;
        seekBarPos = seekBar.getProgress() * 1000;
        stopTitleBarMenuTimer();
    }

    /**
     * notification stop tracking touch.
     *
     * @param seekBar -
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing isTracking lets player progress updates move the bar again; the seek target is
        // progress times 1000, the millisecond scale the player reports.
        isTracking = false;
        if (seekBarChangedFromUser) {
            seekBarPos = seekBar.getProgress() * 1000;
            playerListenerImpl.seekTo(seekBarPos);
        }
        startTitleBarMenuTimer();
    }


    @Override
    public String progressChangeCallBack(IndicatorSeekBar seekbar, int progress, int maxProgress) {
        // Indicator text for the bar: progress is in seconds, so it is scaled to milliseconds
        // before DateUtil.formatDuringMMss.
        return DateUtil.formatDuringMMss(progress * 1000);
    }

    /**
     * Clears the replay and error panels and shows the playing state. The frame-rate watch starts
     * only when the quality is not 1, picMode is not -1 and the source is Net.
     */
    private void resolvePlayerPlaying() {
        Timber.i("resolvePlayerPlaying");
        findViewById(R.id.player_rePlay).setVisibility(View.GONE);
        findViewById(R.id.player_play_error).setVisibility(View.GONE);
        player_state.setChecked(false);
        //画质不是最低时, 网络全景视频需根据帧率判断是否卡顿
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
     * 重新播放
     */
    private void resolvePlayerReplay() {
        // userClickPlayingVideo is set so cancelling a later VR countdown resumes this replay.
        Timber.i("resolvePlayerReplay");
        userClickPlayingVideo = true;
        playerListenerImpl.replay();
        View rePlay = findViewById(R.id.player_rePlay);
        if (rePlay.getVisibility() == View.VISIBLE) {
            rePlay.setVisibility(View.GONE);
        }
        toggleLoading(true);
    }

    private boolean curPlaySourceInfoIsNet() {
        // Anything except Local and Offline counts as network-backed, so Live, Camera and Net
        // sources all go through the network checks.
        boolean result = playSourceInfo != null && playSourceInfo.getSource() != PlayerData.DataSource.Local
                && playSourceInfo.getSource() != PlayerData.DataSource.Offline;
        return result;
    }

    /**
     * Does nothing for local and offline sources. For the others it opens the menu, hides loading
     * and replay, shows the error panel with its retry button, and pauses a playing video.
     */
    private void resolvePlayNoNetError() {
        if (curPlaySourceInfoIsNet()) {
            togglePlayerMenu(true);
            toggleLoading(false);
            View rePlay = findViewById(R.id.player_rePlay);
            if (rePlay.getVisibility() == View.VISIBLE) {
                rePlay.setVisibility(View.GONE);
            }
            findViewById(R.id.player_play_error).setVisibility(View.VISIBLE);
            if (playerListenerImpl.playerIsPlaying()) {
                playerListenerImpl.pausePlayer();
            }
        }
    }

    /**
     * Network sources start only when curNetState is Wi-Fi or mobile, and on Wi-Fi the view is
     * paused before starting; with no network the error panel shows instead. Local and offline
     * sources start whatever the network state.
     */
    private void resolvePlayInNet() {
        if (curPlaySourceInfoIsNet()) {
            if (curNetState == STATE_NET_WIFI) {
                playerListenerImpl.pauseView();
                playerListenerImpl.startPlayWork(playSourceInfo);
            } else if (curNetState == STATE_NET_MOBILE) {
                playerListenerImpl.startPlayWork(playSourceInfo);
            } else {
                resolvePlayNoNetError();
            }
        } else {
            playerListenerImpl.startPlayWork(playSourceInfo);
        }
    }

    /**
     * With no network on a network source, the finish is shown as an error. Otherwise the bar is
     * filled to the end, the next start position is rewound to 0 and the frame-rate watch stops,
     * before choosing between looping and the replay panel.
     */
    private void resolvePlayFinish() {
        if (curNetState == STATE_NET_NO && curPlaySourceInfoIsNet()) {
            resolvePlayNoNetError();
        } else {
            player_state.setChecked(true);
            onVideoPlayProgressChanged(maxTime, maxTime, maxTime);
            seekBarPos = 0;
            seekVideo(true);
            stopStatisticsData();
            // With looping on, the video plugin is released and the next item plays; after the
            // last item playNextItem wraps to the first.
            if (recyclePlayOpened) {
                playerListenerImpl.releaseVideoPlugin();
                position++;
                playNextItem();
            } else {
                stopTitleBarMenuTimer();
                // Without looping the auto-hide loop is stopped so the menu and replay panel stay
                // up; the menu is reopened only when the title bar is not visible.
                ActivityWithTitleBar activityWithTitleBar = getActivityWithTitleBar();
                if (activityWithTitleBar != null) {
                    if (activityWithTitleBar.getTitleBar().getVisibility() != View.VISIBLE) {
                        togglePlayerMenu(true);
                    }
                }

                if (popTop != null && popTop.isShowing()) {
                    popTop.dismiss();
                }
                View playError = findViewById(R.id.player_play_error);
                if (playError.getVisibility() == View.VISIBLE) {
                    playError.setVisibility(View.GONE);
                }
                findViewById(R.id.player_rePlay).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPlaySurfaceViewClicked() {
        // A surface tap toggles the menu and restarts the auto-hide loop, even when the menu has
        // not been built yet.
        startTitleBarMenuTimer();
        if (bottomMenu == null) {
            return;
        }
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            togglePlayerMenu(false);
        } else {
            togglePlayerMenu(true);
        }
    }

    @Override
    public void onWorkSceneInfosLoaded(List<WorkSceneInfo> list) {
        // Rebuilds the scene strip and sets sceneSize for scene auto-advance. With no remembered
        // scene the first one is highlighted, otherwise the remembered name is kept; a null or
        // empty list leaves the strip unchanged.
        Timber.i("onWorkSceneInfosLoaded");
        if (list != null && list.size() > 0) {
            sceneSize = list.size();
            adapterPanoItem.clearItems();
            adapterPanoItem.itemInserted((ArrayList<WorkSceneInfo>) list);
            adapterPanoItem.setItemClickListener(this);
            if (TextUtils.isEmpty(sceneName)) {
                sceneName = list.get(0).getName();
            }
            onChangedToHot(sceneName);
        }
    }

    @Override
    public void onBeginPlayScene(int index, WorkSceneInfo workSceneInfo, int size) {
        // The player reports each scene it starts; storing the name keeps the strip highlight on
        // the scene actually playing.
        if (workSceneInfo == null) {
            return;
        }
        sceneName = workSceneInfo.getName();
        if (!TextUtils.isEmpty(sceneName)) {
            onChangedToHot(sceneName);
        }
    }

    @Override
    public void onPlayLoading() {
        // Each load can bring a different work, so the collection and music buttons are refreshed;
        // the music icon shows on or off from the scene music player's current state.
        Timber.i("onPlayLoading");
        toggleLoading(true);
        toggleCollectionView();
        if (playerListenerImpl != null && playerListenerImpl.getPlayer() != null) {
            backMusicPlayer = ((PanoPlayerImpl) (playerListenerImpl.getPlayer())).getScenesMusicPlayer();
            if (backMusicPlayer != null) {
                player_menu_music.setVisibility(View.VISIBLE);
                if (backMusicPlayer.getPlayerState() == AbsMusicPlayer.PlayerState.Playing) {
                    player_menu_music.setImageResource(R.mipmap.player_ui_menu_music_on);
                } else {
                    player_menu_music.setImageResource(R.mipmap.player_ui_menu_music_off);
                }
            } else {
                player_menu_music.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayLoaded() {
        // Marks the first load so onResume may restart the auto-advance timer. For picMode other
        // than -1 the auto-advance timer starts and the drag tip dialog shows once, with
        // PlayerSettingState recording that it was shown.
        Timber.i("onPlayLoaded");
        toggleLoading(false);
        findViewById(R.id.player_play_error).setVisibility(View.GONE);
        playerLoadedSuccess = true;
        if (playSourceInfo.getPicMode() != -1) {
            countTimer.start(LOOPER_TIME_PLAY_COUNT, LOOPER_TIME_PLAY_NEXT);
            if (!PlayerSettingState.getPlayerDragTip()) {
                dtDialog = new DTPlayerDragTip(getContext());
                dtDialog.show();
                PlayerSettingState.setPlayerDragTip(true);
            }
        }
    }

    @Override
    public void onPlayError(PlayerListenerImpl.PlayError error) {
        // Every player error takes the no-network path, which only shows UI for network sources.
        LogUtil.e(TAG, "OnPlayError !!!");
        resolvePlayNoNetError();
    }

    @Override
    public void onVideoPlayProgressChanged(int curMsec, int maxMsec, int allMsec) {
        // Values are milliseconds and the bar works in whole seconds: curMsec 83500 and allMsec
        // 240000 give max 240 and progress 83. The second argument drives the secondary progress,
        // and during a drag only maxTime is updated.
        maxTime = allMsec;
        if (!isTracking) {
            seekBarPos = curMsec;
            TextView tv_curTime = (TextView) findViewById(R.id.tv_curTime);
            TextView tv_totalTime = (TextView) findViewById(R.id.tv_totalTime);
            tv_curTime.setText(DateUtil.formatDuringMMss(seekBarPos));
            tv_totalTime.setText(DateUtil.formatDuringMMss(maxTime));
            SeekBar sb_seek = (SeekBar) findViewById(R.id.sb_seek);
            sb_seek.setMax(maxTime / 1000);
            sb_seek.setProgress(seekBarPos / 1000);
            sb_seek.setSecondaryProgress(maxMsec / 1000);
        }
    }

    @Override
    public void onVideoPlayStatusChanged(PlayerListenerImpl.VideoPlayStatus status) {
        // Any status change ends the loading state. player_state is looked up again here, so a
        // status arriving before the control bar exists is dropped after loading is hidden.
        LogUtil.i(TAG, "OnVideoPlayStatusChanged:" + status.name());
        toggleLoading(false);
        player_state = (CenterRadioButton) findViewById(R.id.player_state);
        if (player_state == null) {
            return;
        }
        switch (status) {
            case Stop:
            case Pause:
                player_state.setChecked(true);
                stopStatisticsData();
                break;
            case Playing:
                resolvePlayerPlaying();
                break;
            case Finish:
                resolvePlayFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewModelChange(PanoViewMode viewMode) {
        // Any mode change cancels a pending VR countdown. With a gyroscope, VR modes check the VR
        // button and disable the gyro button, which locks orientation; other modes enable it
        // again.
        stopTimerVRModule();
        if (gyroSupport()) {
            boolean vr = (viewMode == PanoViewMode.VR_HORIZONTAL || viewMode == PanoViewMode.VR_VERTICAL);
            if (player_module_vr != null) {
                player_module_vr.setChecked(vr);
            }
            if (vr) {
                toggleGyroMenuEnable(false);
            } else {
                toggleGyroMenuEnable(true);
            }
            if (player_gyro != null) {
                player_gyro.setChecked(playerListenerImpl.getGyroEnable());
            }
        }
        // curViewMode takes the player's mode only while unset, so a VR mode reported here does
        // not replace the mode VR returns to.
        if (curViewMode == null) {
            this.curViewMode = viewMode;
        }
        // The fisheye button shows an icon for the current non-VR mode; VR modes and other values
        // keep the previous icon.
        if (player_module_fisheye != null) {
            player_module_fisheye.setChecked(true);
            switch (viewMode) {
                case SPHERE: {//凸版
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_ui_mode_curved_normal);
                }
                break;
                case FISHEYE: {//鱼眼
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_ui_mode_sphere_normal);
                }
                break;
                case LITTLEPLANET: {//小行星
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_ui_mode_littleplane_normal);
                }
                break;
                case DEF: {///默认
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_ui_mode_def_normal);
                }
                break;
                case FLAT: {//全景
                    player_module_fisheye.setButtonDrawable(R.mipmap.player_ui_mode_panorama_normal);
                }
                break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onVideoQualityChanged(int quality) {
        // Quality levels 1 to 4 map to their labels; other values keep the current text, and
        // nothing happens before the control bar exists.
        if (player_quality == null) {
            return;
        }
        switch (quality) {
            case 1: {
                player_quality.setText(R.string.player_ui_play_quality_1);
            }
            break;
            case 2: {
                player_quality.setText(R.string.player_ui_play_quality_2);
            }
            break;
            case 3: {
                player_quality.setText(R.string.player_ui_play_quality_3);
            }
            break;
            case 4: {
                player_quality.setText(R.string.player_ui_play_quality_4);
            }
            break;
            default:
                break;
        }
    }


    /**
     * Delegates to the host only when it is an ActivityPlayer; in any other host, or with no host,
     * the call does nothing. unLockOrientation below works the same way.
     */
    public void lockOrientation() {
        FragmentActivity activity = getActivity();
        if (getActivity() != null) {
            if (activity instanceof ActivityPlayer) {
                ((ActivityPlayer) activity).lockOrientation();
            }
        }
    }

    public void unLockOrientation() {
        FragmentActivity activity = getActivity();
        if (getActivity() != null) {
            if (activity instanceof ActivityPlayer) {
                ((ActivityPlayer) activity).unLockOrientation();
            }
        }
    }

    @Override
    public void onGyroStateChange(boolean enable) {
        // Mirrors gyro changes reported by the player; without a gyroscope the button keeps its
        // disabled icon.
        if (gyroSupport() && player_gyro != null) {
            player_gyro.setChecked(enable);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including one on the control bar that does nothing else, falls through to
        // the restart of the auto-hide loop at the end.
        switch (v.getId()) {
            case R.id.player_gyro:
            case R.id.rl_gyro: {
                if (gyroSupport()) {
                    playerListenerImpl.toggleGyroEnable();
                } else {
                    toast(R.string.player_ui_gyro_not_support);
                }
            }
            break;
            case R.id.player_module_vr:
            case R.id.rl_module_vr: {
                if (gyroSupport()) {
                    changeViewModeToVR();
                } else {
                    toast(R.string.player_ui_gyro_not_support);
                }
            }
            break;
            case R.id.player_module_fisheye:
            case R.id.rl_module_fisheye: {
                showPlayerViewModule(R.id.player_control, R.id.player_module_fisheye);
            }
            break;
            case R.id.rl_Quality: {
                showPlayQualityView();
            }
            break;
            case R.id.tv_play_error: {
                findViewById(R.id.player_play_error).setVisibility(View.GONE);
                curNetState = getNetState();
                initPlayerSourceInfo();
            }
            break;
            case R.id.tv_play_replay: {
                findViewById(R.id.player_rePlay).setVisibility(View.GONE);
                // Replay restarts the source through resolvePlayInNet when the network state
                // changed since the last check, and otherwise asks the player to replay.
                int nowNetState = getNetState();
                if (curNetState != nowNetState) {
                    curNetState = nowNetState;
                    resolvePlayInNet();
                } else {
                    resolvePlayerReplay();
                }
            }
            break;
            case R.id.player_state: {
                // Records the intent before toggling: a tap while paused means the user wants
                // playback, which stopTimerVRModule later honours.
                userClickPlayingVideo = !playerListenerImpl.playerIsPlaying();
                playerListenerImpl.togglePlayerState();
                stopTimerVRModule();
            }
            break;
            case R.id.player_control:
                break;
            case R.id.rl_panoCollection:
            case R.id.player_collection: {
                CenterRadioButton pano_collection = (CenterRadioButton) findViewById(R.id.player_collection);
                if (recyclerViewPano.getVisibility() == View.VISIBLE) {
                    recyclerViewPano.setVisibility(View.GONE);
                    pano_collection.setChecked(false);
                    userCloseCollectionRecycleView = true;
                } else {
                    recyclerViewPano.setVisibility(View.VISIBLE);
                    pano_collection.setChecked(true);
                    userCloseCollectionRecycleView = false;
                }
                stopTimerVRModule();
            }
            break;
            case R.id.player_menu_music: {
                scenesBackMusicController();
            }
            break;
            default:
                break;
        }
        startTitleBarMenuTimer();
    }

    /**
     * Toggles scene background music from its current state and stores the choice in
     * userCloseBackMusic for onResume.
     */
    private void scenesBackMusicController() {
        if (backMusicPlayer != null) {
            if (backMusicPlayer.getPlayerState() == AbsMusicPlayer.PlayerState.Playing) {
                userCloseBackMusic = true;
                backMusicPlayer.pauseBackgroundMusic();
                player_menu_music.setImageResource(R.mipmap.player_ui_menu_music_off);
            } else {
                userCloseBackMusic = false;
                backMusicPlayer.startBackgroundMusic();
                player_menu_music.setImageResource(R.mipmap.player_ui_menu_music_on);
            }
        }
    }

    /**
     * Does nothing without a gyroscope. Disabling also locks orientation and enabling unlocks it,
     * so while the gyro button is off the screen stays fixed.
     */
    private void toggleGyroMenuEnable(boolean enable) {
        if (!gyroSupport()) {
            return;
        }
        CenterRadioButton gyroBtn = (CenterRadioButton) findViewById(R.id.player_gyro);
        gyroBtn.setChecked(playerListenerImpl.getGyroEnable());
        if (enable) {
            gyroBtn.setButtonDrawable(R.drawable.player_ui_gyro);
            gyroBtn.setEnabled(true);
            findViewById(R.id.rl_gyro).setEnabled(true);
            unLockOrientation();
        } else {
            gyroBtn.setButtonDrawable(R.mipmap.player_ui_gyro_disable);
            gyroBtn.setEnabled(false);
            findViewById(R.id.rl_gyro).setEnabled(false);
            lockOrientation();
        }
    }

    /**
     * 切换VR视图模式
     */
    private void changeViewModeToVR() {
        // Every path below forces landscape first.
        if (!gyroSupport()) {
            return;
        }
        change2LandOrientation();
        // For picMode 6, entering VR goes through a countdown that pauses playback; tapping again
        // during the countdown cancels it and resets the VR button. Leaving VR restores
        // curViewMode.
        if (playSourceInfo.getPicMode() == 6) {
            if (playerListenerImpl != null) {
                PanoViewMode viewMode = playerListenerImpl.getViewMode();
                if (viewMode != PanoViewMode.VR_HORIZONTAL) {
                    // A null or finished countdown means none is pending, so a new one starts.
                    if (countTimerVRModule == null || countTimerVRModule.countFinish()) {
                        if (playerListenerImpl.playerIsPlaying()) {
                            playerListenerImpl.pausePlayer();
                        }
                        startTimerVRModule();
                    } else {
                        stopTimerVRModule();
                        if (player_module_vr != null) {
                            player_module_vr.setChecked(viewMode == PanoViewMode.VR_HORIZONTAL || viewMode == PanoViewMode.VR_VERTICAL);
                        }
                    }
                } else {
                    playerListenerImpl.setViewMode(curViewMode);
                    toggleGyroMenuEnable(true);
                }
            }
        } else {
            // Other modes switch at once between horizontal VR and DEF, not back to curViewMode.
            if (playerListenerImpl.getViewMode() == PanoViewMode.VR_HORIZONTAL) {
                playerListenerImpl.setViewMode(PanoViewMode.DEF);
                toggleGyroMenuEnable(true);
            } else {
                playerListenerImpl.setViewMode(PanoViewMode.VR_HORIZONTAL);
                toggleGyroMenuEnable(false);
            }
        }
    }


    /**
     * Taps during a strip scroll or outside the item range are ignored. scenePostion records the
     * tapped index so scene auto-advance continues from it.
     */
    private void sceneItemClicked(int i) {
        if (!clickEnable || i < 0 || i >= adapterPanoItem.getItemCount()) {
            return;
        }
        WorkSceneInfo workSceneInfo = adapterPanoItem.getItemAt(i);
        if (workSceneInfo != null) {
            loadPanoScene(workSceneInfo.getName(), playerListenerImpl.getViewMode());
            adapterPanoItem.checkedByPositionAndUpdateView(i);
            scenePostion = i;
        }
    }

    /**
     * Load the special Pano Scene with mode and contentName.
     *
     * @param sceneName keyName
     * @param mode      pano viewmode
     */
    public void loadPanoScene(String sceneName, PanoViewMode mode) {
        playerListenerImpl.loadPano(sceneName);
    }

    /**
     * Builds the quality popup from playSourceInfo.getMax_quality() and the current quality, and
     * anchors it to rl_Quality inside the control bar.
     */
    private void showPlayQualityView() {
        View popupView = View.inflate(getContext(), R.layout.player_ui_layout_video_quality, null);
        RadioGroupSuper radioGroup = (RadioGroupSuper) findViewById(popupView, R.id.radioGroup);
        int max_quality = playSourceInfo.getMax_quality();
        RadioButton radioButton_1 = (RadioButton) findViewById(popupView, R.id.radioButton_1);
        RadioButton radioButton_2 = (RadioButton) findViewById(popupView, R.id.radioButton_2);
        RadioButton radioButton_3 = (RadioButton) findViewById(popupView, R.id.radioButton_3);
        RadioButton radioButton_4 = (RadioButton) findViewById(popupView, R.id.radioButton_4);
        // Every option starts hidden; the switch below falls through from the maximum level
        // downward, so a maximum of 3 shows options 3, 2 and 1, and a value outside 1 to 4 shows
        // none.
        radioButton_4.setVisibility(View.GONE);
        radioButton_3.setVisibility(View.GONE);
        findViewById(popupView, R.id.play_quality_3).setVisibility(View.GONE);
        radioButton_2.setVisibility(View.GONE);
        radioButton_1.setVisibility(View.GONE);
        ImageView play_quality_4k_badge = (ImageView) findViewById(popupView, R.id.play_quality_4k_badge);
        play_quality_4k_badge.setImageResource(R.mipmap.player_ui_play_quality_4k_default);
        int resId = -1;
        // 依次显示不高于最大清晰度的选项
        switch (max_quality) {
            case 4:
                radioButton_4.setVisibility(View.VISIBLE);
            case 3:
                radioButton_3.setVisibility(View.VISIBLE);
                findViewById(popupView, R.id.play_quality_3).setVisibility(View.VISIBLE);
            case 2:
                radioButton_2.setVisibility(View.VISIBLE);
            case 1:
                radioButton_1.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The badge beside option 3 switches to its checked image only when level 3 is the current
        // quality.
        switch (playerListenerImpl.curPlayQuality) {
            case 1: {
                resId = R.id.radioButton_1;
            }
            break;
            case 2: {
                resId = R.id.radioButton_2;
            }
            break;
            case 3: {
                play_quality_4k_badge.setImageResource(R.mipmap.player_ui_play_quality_4k_checked);
                resId = R.id.radioButton_3;
            }
            break;
            case 4: {
                resId = R.id.radioButton_4;
            }
            break;
            default:
                break;
        }
        radioGroup.check(resId);
        popTop = new DTPopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT);
        popTop.setShapeTriangleView(popupView.findViewById(R.id.shape_triangle));
        View baseTop = findViewById(R.id.player_control);
        View view = findViewById(baseTop, R.id.rl_Quality);
        popTop.setBackgroundColor(Color.TRANSPARENT);
        popTop.showAtLocation(view, baseTop, Gravity.NO_GRAVITY);
        // The listener is attached after radioGroup.check, so preselecting the current level does
        // not trigger a quality change.
        radioGroup.setOnCheckedChangeListener(new RadioGroupSuper.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroupSuper radioGroupSuper, int id) {
                startTitleBarMenuTimer();
                popTop.dismiss();
                // Order: store the current position for the next start, pause, then request the
                // new level.
                seekVideo(false);
                playerListenerImpl.pausePlayer();
                switch (id) {
                    case R.id.radioButton_4: {
                        playerListenerImpl.changeVideoQuality(4);
                    }
                    break;
                    case R.id.radioButton_3: {
                        playerListenerImpl.changeVideoQuality(3);
                    }
                    break;
                    case R.id.radioButton_2: {
                        playerListenerImpl.changeVideoQuality(2);
                    }
                    break;
                    case R.id.radioButton_1: {
                        playerListenerImpl.changeVideoQuality(1);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Shown by the frame-rate watch. It offers one level down (4 to 3, 3 to 2, 2 to 1, and 1 stays
     * 1), and its label names that target level.
     */
    private void showPlayingCatonView() {
        View popupView = View.inflate(getContext(), R.layout.player_ui_layout_playing_caton, null);
        TextView changePlayQualityTextView = (TextView) popupView.findViewById(R.id.changePlayQualityTextView);
        changePlayQualityTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        changePlayQualityTextView.getPaint().setAntiAlias(true);
        changePlayQualityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTitleBarMenuTimer();
                popTop.dismiss();
                seekVideo(false);
                switch (playerListenerImpl.curPlayQuality) {

                    case 4: {
                        playerListenerImpl.changeVideoQuality(3);
                    }
                    break;
                    case 3: {
                        playerListenerImpl.changeVideoQuality(2);
                    }
                    break;
                    case 2: {
                        playerListenerImpl.changeVideoQuality(1);
                    }
                    break;
                    case 1: {
                        playerListenerImpl.changeVideoQuality(1);
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        switch (playerListenerImpl.curPlayQuality) {
            case 1: {
                changePlayQualityTextView.setText(R.string.player_ui_play_quality_1);
            }
            break;
            case 2: {
                changePlayQualityTextView.setText(R.string.player_ui_play_quality_1);
            }
            break;
            case 3: {
                changePlayQualityTextView.setText(R.string.player_ui_play_quality_2);
            }
            break;
            case 4: {
                changePlayQualityTextView.setText(R.string.player_ui_play_quality_3);
            }
            break;
            default:
                break;
        }
        // Unlike the quality popup this one is sized MATCH_PARENT, and the menu is opened after it
        // shows.
        popTop = new DTPopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popTop.setShapeTriangleView(popupView.findViewById(R.id.shape_triangle));
        View baseTop = findViewById(R.id.player_control);
        View view = findViewById(baseTop, R.id.rl_Quality);
        popTop.setBackgroundColor(Color.TRANSPARENT);
        popTop.showAtLocation(view, baseTop, Gravity.NO_GRAVITY);
        togglePlayerMenu(true);
    }


    /**
     * Single slot for whichever popup is open; each show replaces it, and togglePlayerMenu and
     * resolvePlayFinish dismiss whatever it holds.
     */
    private DTPopupWindow popTop;

    /**
     * 选择Pano 视图模式.
     *
     * @param baseId  父布局ID
     * @param anchor, 触发此popupwindow显示的view
     */
    private void showPlayerViewModule(int baseId, int anchor) {
        // module_plane is hidden, so FLAT cannot be picked from this popup even though the click
        // handler has a case for it.
        final View popupView = View.inflate(getContext(), R.layout.player_ui_layout_video_player_module, null);
        popupView.findViewById(R.id.module_plane).setVisibility(View.GONE);
        // A choice sets curViewMode, cancels any VR countdown, applies the mode, ticks the
        // matching checkbox and closes the popup.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.module_def: {//默认
                        curViewMode = PanoViewMode.DEF;
                    }
                    break;
                    case R.id.module_sphere: {//凸半球
                        curViewMode = PanoViewMode.SPHERE;
                    }
                    break;
                    case R.id.module_fishEye: {//鱼眼
                        curViewMode = PanoViewMode.FISHEYE;
                    }
                    break;
                    case R.id.module_littleplane: {//小行星
                        curViewMode = PanoViewMode.LITTLEPLANET;
                    }
                    break;
                    case R.id.module_plane: {//平面视频
                        curViewMode = PanoViewMode.FLAT;
                    }
                    break;
                    default:
                        break;
                }
                stopTimerVRModule();
                resolveChangePlayerMode(curViewMode);
                changeViewMode(popupView, curViewMode);
                if (popTop != null && popTop.isShowing()) {
                    popTop.dismiss();
                }
            }
        };
        // Every child of ll_moduel shares the listener, which tells the choices apart by view id.
        LinearLayout linearLayout = (LinearLayout) ViewUtil.findViewById(popupView, R.id.ll_moduel);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            linearLayout.getChildAt(i).setOnClickListener(clickListener);
        }
        popTop = new DTPopupWindow(popupView, WRAP_CONTENT, WRAP_CONTENT);
        popTop.setBackgroundColor(Color.TRANSPARENT);
        popTop.setShapeTriangleView(popupView.findViewById(R.id.shape_triangle));
        // The anchor is searched inside the base view; if the base is missing the popup is not
        // shown, though its checkboxes are still set.
        View getBaseView = getContentView().findViewById(baseId);
        if (getBaseView != null) {
            View anchorView = (View) ViewUtil.findViewById(getBaseView, anchor);
            popTop.showAtLocation(anchorView, getBaseView, Gravity.NO_GRAVITY);
        } else {
            LogUtil.e(TAG, " baseTop is  null  !!!");
        }
        changeViewMode(popupView, playerListenerImpl.getViewMode());
    }

    private void resolveChangePlayerMode(PanoViewMode mode) {
        this.curViewMode = mode;
        playerListenerImpl.setViewMode(curViewMode);
    }

    private void changeViewMode(View layout, PanoViewMode mode) {
        LinearLayout linearLayout = (LinearLayout) ViewUtil.findViewById(layout, R.id.ll_moduel);
        CheckBox module_fishEye = (CheckBox) ViewUtil.findViewById(linearLayout, R.id.module_fishEye);
        CheckBox module_def = (CheckBox) ViewUtil.findViewById(linearLayout, R.id.module_def);
        CheckBox module_littleplane = (CheckBox) ViewUtil.findViewById(linearLayout, R.id.module_littleplane);
        CheckBox module_sphere = (CheckBox) ViewUtil.findViewById(linearLayout, R.id.module_sphere);
        CheckBox module_plane = (CheckBox) ViewUtil.findViewById(linearLayout, R.id.module_plane);
        // All five boxes are cleared first, so a VR mode, or any mode without a box, leaves none
        // ticked.
        module_fishEye.setChecked(false);
        module_def.setChecked(false);
        module_littleplane.setChecked(false);
        module_sphere.setChecked(false);
        module_plane.setChecked(false);
        switch (mode) {
            case LITTLEPLANET: {//小行星
                module_littleplane.setChecked(true);
            }
            break;
            case FLAT: {//非Pano源
                module_plane.setChecked(true);
            }
            break;
            case SPHERE: {//凸半球
                module_sphere.setChecked(true);
            }
            break;
            case FISHEYE: {//鱼眼
                module_fishEye.setChecked(true);
            }
            break;
            case DEF: {//默认
                module_def.setChecked(true);
            }
            break;
            default:
                break;
        }
    }

    private boolean isCubeModule() {
        return playSourceInfo != null && playSourceInfo.getSource() == PlayerData.DataSource.Net && Picmode.isPic(playSourceInfo.getPicMode());
    }


    @Override
    protected boolean onBackPressed() {
        // In landscape a back press rotates to portrait instead of leaving, except for live
        // sources and devices whose Build.MODEL is VM2.
        if (isLandscape() && !isLive() && !(Build.MODEL.equals("VM2"))) {
            change2PortraitOrientation();
            return true;
        }
        return super.onBackPressed();
    }

    private void releasePlayer() {
        if (backMusicPlayer != null) {
            backMusicPlayer.pauseBackgroundMusic();
        }
        if (playerListenerImpl != null) {
            playerListenerImpl.pausePlayer();
            playerListenerImpl.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation changes are handled in place: the menu modules are rebuilt for the new
        // orientation without reloading the source.
        super.onConfigurationChanged(newConfig);
        if (playSourceInfo != null) {
            initPlayerModules();
        }
    }

    @Override
    public void onCountDown(int time) {
        // Auto-advance runs only with looping on. picMode 3 moves to the next item, while picMode
        // 7 steps through scenes first: with 4 scenes, scenePostion 2 becomes 3 and that scene
        // loads, then the next tick makes it 4, which resets the scene state and moves to the next
        // item.
        if (!recyclePlayOpened || playSourceInfo == null) {
            return;
        }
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

    /**
     * Pauses background, hotspot and scene music, then stops and releases the scene music player
     * before the next item loads.
     */
    private void releaseAllMusic() {
        if (backMusicPlayer != null) {
            backMusicPlayer.pauseBackgroundMusic();
        }
        PanoPlayerImpl playerImpl = (PanoPlayerImpl) playerListenerImpl.getPlayer();
        if (playerImpl != null) {
            playerImpl.pauseAllHotMusic();
            playerImpl.pauseAllBackgroundMusic();
            AbsMusicPlayer scenesMusicPlayer = playerImpl.getScenesMusicPlayer();
            if (scenesMusicPlayer != null) {
                scenesMusicPlayer.stopBackgroundMusic();
                scenesMusicPlayer.release();
            }
        }
    }

    /**
     * Frame-rate watch state: curStatisticsDataGop holds the latest gop from
     * pluginVideoOnStatisticsChanged, and lowerGOPMin counts low samples in the current window.
     */
    CountTimer countTimerStatisticsData;
    private int curStatisticsDataGop = 0;

    private int lowerGOPMin = 0;

    /**
     * 开始检测帧率
     */
    private void startStatisticsData() {
        // Each start opens a fresh window: the low-sample count is reset and any running
        // statistics timer is cancelled.
        lowerGOPMin = 0;
        if (countTimerStatisticsData != null) {
            countTimerStatisticsData.cancel();
        }
        countTimerStatisticsData = new CountTimer(getContext(), new CountTimer.OnCountDownListener() {
            @Override
            public void onCountDown(int time) {
                LogUtil.i(TAG, "StatisticsDataCountTimer统计次数:" + time);
                // The tick with time 1 closes the window: five or more low samples show the
                // stutter popup and end the watch, fewer start a new window. Every other tick
                // samples the latest gop and counts values of 15 or less.
                if (time == 1) {
                    LogUtil.i(TAG, "StatisticsDataCountTimer统计次数帧率统计倒计时:" + time);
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

    /**
     * 停止检测帧率
     */
    private void stopStatisticsData() {
        // Cancels without resetting the counters; startStatisticsData resets them on the next
        // start.
        if (countTimerStatisticsData != null) {
            countTimerStatisticsData.cancel();
        }
    }

    /**
     * Pending VR countdown; null means none, and stopTimerVRModule sets it to null after each
     * cancel.
     */
    CountTimer countTimerVRModule;

    /**
     * 开启VR模式倒计时
     */
    public void startTimerVRModule() {
        // Before counting down: landscape, orientation locked, gyro button disabled, any older
        // countdown cancelled, and the overlay shows 5.
        change2LandOrientation();
        lockOrientation();
        toggleGyroMenuEnable(false);
        if (countTimerVRModule != null) {
            countTimerVRModule.cancel();
        }
        ((TextView) findViewById(R.id.tv_vr_Waite)).setText(5 + "");
        findViewById(R.id.vrModeWaite).setVisibility(View.VISIBLE);
        countTimerVRModule = new CountTimer(getContext(), new CountTimer.OnCountDownListener() {
            @Override
            public void onCountDown(int time) {
                // Each tick shows time - 1; once the timer reports finished the overlay closes,
                // horizontal VR is applied, a paused player restarts and the auto-hide loop
                // resumes.
                if (countTimerVRModule.countFinish()) {
                    findViewById(R.id.vrModeWaite).setVisibility(View.GONE);
                    playerListenerImpl.setViewMode(PanoViewMode.VR_HORIZONTAL);
                    if (playerListenerImpl != null && !playerListenerImpl.playerIsPlaying()) {
                        playerListenerImpl.startPlayer();
                    }
                    startTitleBarMenuTimer();
                } else {
                    ((TextView) findViewById(R.id.tv_vr_Waite)).setText(time - 1 + "");
                    findViewById(R.id.vrModeWaite).setVisibility(View.VISIBLE);
                }
            }
        });
        countTimerVRModule.start(6, 1000);
    }


    /**
     * 停止VR模式倒计时
     */
    public void stopTimerVRModule() {
        // Only a pending countdown resumes playback when userClickPlayingVideo is true, unlocks
        // orientation and re-enables the gyro button; the overlay is hidden and the field cleared
        // in every case.
        if (countTimerVRModule != null) {
            if (!playerListenerImpl.playerIsPlaying()) {
                if (userClickPlayingVideo) {
                    playerListenerImpl.startPlayer();
                }
            }
            countTimerVRModule.cancel();
            unLockOrientation();
            toggleGyroMenuEnable(true);
        }
        findViewById(R.id.vrModeWaite).setVisibility(View.GONE);
        countTimerVRModule = null;
    }


    /**
     * Values returned by getNetState and stored in curNetState.
     */
    private static final int STATE_NET_NO = -1;//无网络
    private static final int STATE_NET_WIFI = 1;//WiFi网络
    private static final int STATE_NET_MOBILE = 2;//移动网络


    private int getNetState() {
        // Starts from no network. Mobile gives STATE_NET_MOBILE; Wi-Fi counts only when
        // NetworkUtil confirms it is connected, else it stays no network; any other active type is
        // treated as Wi-Fi.
        int wifiState = STATE_NET_NO;
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            LogUtil.e(TAG, "没有网络链接");
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            int type = connectivity.getActiveNetworkInfo().getType();
            if (type == ConnectivityManager.TYPE_MOBILE) {
                wifiState = STATE_NET_MOBILE;
                LogUtil.e(TAG, "移动网络链接 !!! ");
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                boolean b = NetworkUtil.checkWifiConnected(getContext());
                if (!b) {
                    LogUtil.e(TAG, "WiFi未连接 !!! ");
                } else {
                    wifiState = STATE_NET_WIFI;
                    LogUtil.e(TAG, "WiFi已连接 !!! ");
                }
            } else {
                wifiState = STATE_NET_WIFI;
                LogUtil.e(TAG, "未网络链接,当WiFi网络处理");
            }
        }
        return wifiState;
    }

    /**
     * Runs after a network change: no network shows the error panel, while Wi-Fi and mobile
     * restart playback through resolvePlayInNet.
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
     * 广播监听, 网络状态变化时重新处理播放
     *
     * @param context -
     * @param intent  -
     */
    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String nowAction = intent.getAction();
        LogUtil.i(TAG, "onReceiveBroadcast()" + nowAction);
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(nowAction) ||
                WifiManager.WIFI_STATE_CHANGED_ACTION.equals(nowAction)) {
            int nowState = getNetState();
            // Only a real change of state triggers new playback, so repeated broadcasts for the
            // same connection are ignored.
            if (curNetState != nowState) {
                curNetState = nowState;
                resolveNetStatePlay();
            }
        }
    }

    /**
     * gyroSupport if have a gyro;
     */
    private boolean gyroSupport() {
        // True only when a context and package manager exist and the device declares the gyroscope
        // feature.
        Context context = getContext();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                return pm.hasSystemFeature("android.hardware.sensor.gyroscope");
            }
        }
        return false;
    }

    @Override
    public void pluginVideoOnStatisticsChanged(StatisticsData data) {
        // Stores only the latest gop; the statistics timer samples it once per tick.
        LogUtil.i(TAG, "StatisticsChanged : gop-->" + data.gop);
        curStatisticsDataGop = data.gop;
    }
}
