/*
 * Opens the real player activity on works added through CloudStandIn and exercises its buttons,
 * scene list and seek bar. play() fetches the work's player data through NetPlayer and hands it to
 * ActivityPlayer in the intent. It then drives the renderer's surface callbacks by hand and waits
 * in awaitLoaded until the loading image is gone. The tests click views by id and check the
 * player's scene, view mode, gyro, music state, plugin and source URL. hotspot() reaches into the
 * view's hotspot layout to find a hotspot by name.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static com.lanlevan.f4plus.CloudTestSupport.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4plus.CloudTestSupport.Reply;
import com.lanlevan.f4plus.ui.player.ActivityPlayer;
import com.lanlevan.module.net.player.NetPlayer;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.playerui.pano.AdapterPanoItem;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.VideoPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stub.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    /** A channel of no tab of the online works screen. */
    private static final int CHANNEL = 99;

    /**
     * These fields are set by play() and used by the helpers, so each test must call play() before
     * it clicks or checks anything.
     */
    private ActivityPlayer activity;
    private View screen;
    private PanoPlayerSurfaceView view;
    private PanoPlayerImpl player;

    @Before
    public void giveThePhoneAGyroscope() {
        // The gyro and VR checks expect a gyroscope, so the package manager is told the phone has
        // one before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.sensor.gyroscope", true);
    }

    /** The work as the list has it, started as FragmentTagCommon starts it; its scene XML loaded. */
    private void play(CloudStandIn.Work work, int picmode) throws Exception {
        // The reply collects the cloud's answer, and await() below blocks until it arrives.
        Reply<PlayerData> reply = new Reply<PlayerData>() {};
        NetPlayer.getPlayerDataById(work.id, reply);
        PlaySourceInfo source = new PlaySourceInfo();
        source.setSource(PlayerData.DataSource.Net);
        // Only the first item of the returned data is played.
        source.setPlayerData(reply.await().data.getData().get(0));
        source.setPicmode(picmode);
        // ActivityPlayer reads its source from the extra_data extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPlayer.class).putExtra("extra_data", source);
        activity = Robolectric.buildActivity(ActivityPlayer.class, intent).setup().get();
        screen = activity.getWindow().getDecorView();
        view = screen.findViewById(R.id.player_surface_view);
        player = view.getRender();
        // No GL thread runs here, so the surface is created and then sized to 1280 by 640 by hand
        // before waiting for the load.
        view.getRender().onSurfaceCreated(null, null);
        view.getRender().onSurfaceChanged(null, 1280, 640);
        awaitLoaded();
    }

    private void awaitLoaded() throws InterruptedException {
        // The scene data must be set first. Frames are then drawn until the loading image hides,
        // and a loading image still visible after 50 frames fails the assertion below.
        waitUntil(() -> player.currentPanoramaData != null, 10000);
        for (int i = 0; i < 50 && screen.findViewById(R.id.iv_loading).getVisibility() == View.VISIBLE; i++) {
            PlayerTestSupport.drawFrames(view, 1);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.iv_loading).getVisibility());
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void aCollectionPlaysItsScenesInTheChosenModesFollowsItsLinksAndTogglesItsMusic() throws Exception {
        byte[] png = PlayerTestSupport.png(64, 32);
        // Two PNGs make two scenes, the 64 bytes are the work's music, and the videos are null.
        CloudStandIn.Work work = cloud().addWork(CHANNEL, "Old town", List.of("City"), 7, List.of(png, png), null, new byte[64]);
        // Registers the music source with the shadow media player as 60 s long and prepared after
        // a 10 ms delay, so the scene music can reach the Playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.music), new ShadowMediaPlayer.MediaInfo(60000, 10));
        play(work, 7);

        RecyclerView scenes = screen.findViewById(R.id.recyclerViewPano);
        AdapterPanoItem sceneList = (AdapterPanoItem) scenes.getAdapter();
        assertEquals(View.VISIBLE, scenes.getVisibility());
        assertEquals(2, sceneList.getItemCount());
        // The first scene is current, so its row is checked.
        assertTrue(sceneList.getItemAt(0).isChecked());
        assertEquals("scene1", player.currentPanoramaData.name);

        // the view-mode menu
        click(R.id.rl_module_fisheye);
        // The first click opened the mode menu, and this one picks little planet from it.
        click(R.id.module_littleplane);
        assertEquals(PanoViewMode.LITTLEPLANET, player.getCurrentPanoViewMode());
        // the gyro, on by default
        assertTrue(view.getGyroEnable());
        click(R.id.rl_gyro);
        assertFalse(view.getGyroEnable());
        // VR turns the gyro back on; tapped again it leaves VR
        click(R.id.rl_module_vr);
        assertEquals(PanoViewMode.VR_HORIZONTAL, player.getCurrentPanoViewMode());
        // Entering VR turns the gyro back on even though it was switched off just before.
        assertTrue(view.getGyroEnable());
        click(R.id.rl_module_vr);
        // A second VR tap returns to the default mode, not to little planet.
        assertEquals(PanoViewMode.DEF, player.getCurrentPanoViewMode());

        // the hotspot links to the next scene
        hotspot("to-scene2").performClick();
        // The scene change is asynchronous, so the test polls for scene2 before checking that the
        // list has marked the second row.
        waitUntil(() -> "scene2".equals(player.currentPanoramaData.name), 5000);
        assertTrue(sceneList.getItemAt(1).isChecked());

        View music = screen.findViewById(R.id.player_menu_music);
        assertEquals(View.VISIBLE, music.getVisibility());
        // Music starts on its own after the scene loads. Pausing takes effect at once, while
        // resuming is polled for.
        waitUntil(() -> player.getScenesMusicPlayer().getPlayerState() == AbsMusicPlayer.PlayerState.Playing, 5000);
        music.performClick();
        assertEquals(AbsMusicPlayer.PlayerState.Pause, player.getScenesMusicPlayer().getPlayerState());
        music.performClick();
        waitUntil(() -> player.getScenesMusicPlayer().getPlayerState() == AbsMusicPlayer.PlayerState.Playing, 5000);
    }

    @Test
    public void aVideoSeeksWithItsSeekBarAndChangesQuality() throws Exception {
        byte[] png = PlayerTestSupport.png(64, 32);
        // Adds one preview PNG and two 10 s MP4 headers, 1920 by 960 and 3840 by 1920, as quality
        // 1 and quality 2.
        CloudStandIn.Work work = cloud().addWork(CHANNEL, "River", List.of("Travel"), 6, List.of(png),
                List.of(PlayerTestSupport.mp4(1920, 960, 10), PlayerTestSupport.mp4(3840, 1920, 10)), null);
        play(work, 6);
        SeekBar seekBar = screen.findViewById(R.id.sb_seek);
        // The bar's maximum follows the video's length in seconds, which is known only after the
        // decoder reads the header, so frames are drawn until it reads 10.
        PlayerTestSupport.drawFramesUntil(view, () -> seekBar.getMax() == 10, 250);
        assertTrue(player.getPlugin() instanceof VideoPlugin);
        // The first video is the one played at first.
        assertTrue(player.getCurrentPanoData().nodeImage.urls[0].endsWith("video1.mp4"));
        assertEquals(10, seekBar.getMax());
        assertEquals("00 : 10", ((TextView) screen.findViewById(R.id.tv_totalTime)).getText().toString());

        // a tap at 60% of the bar
        float x = seekBar.getPaddingLeft() + 0.6f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        // A down and an up at the same x, 50 ms apart, make a tap. At 60% of a 10 s video, the
        // progress should reach at least 6.
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        PlayerTestSupport.drawFramesUntil(view, () -> seekBar.getProgress() >= 6, 250);
        assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 6);

        // The quality button opens the choice, and the second radio button switches the source to
        // the second video, which is then loaded again.
        click(R.id.rl_Quality);
        click(R.id.radioButton_2);
        PlayerTestSupport.drawFramesUntil(view, () -> player.getCurrentPanoData().nodeImage.urls[0].endsWith("video2.mp4"), 250);
        assertTrue(player.getCurrentPanoData().nodeImage.urls[0].endsWith("video2.mp4"));
        awaitLoaded();
        // The quality label shows the text for quality 2.
        assertEquals(activity.getString(R.string.player_ui_play_quality_2),
                ((TextView) screen.findViewById(R.id.player_quality)).getText().toString());
    }

    /** The left eye's view of the named hotspot. */
    private AbsHotspotView hotspot(String name) {
        // The last child of the hot layout holds one group per eye. The first group is taken as
        // the left eye, and each of its children is a hotspot view.
        ViewGroup eyes = (ViewGroup) view.getHotLayout().getChildAt(view.getHotLayout().getChildCount() - 1);
        ViewGroup left = (ViewGroup) eyes.getChildAt(0);
        for (int i = 0; i < left.getChildCount(); i++) {
            AbsHotspotView hotspot = (AbsHotspotView) left.getChildAt(i);
            if (hotspot.hotspot.name.equals(name)) return hotspot;
        }
        // No hotspot has that name, so the test fails with the name as its message.
        throw new AssertionError(name);
    }
}
