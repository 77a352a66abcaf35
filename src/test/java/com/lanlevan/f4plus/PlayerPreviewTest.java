/*
 * Runs the panorama player on the camera's four lens streams and on album works, using calibration
 * and weight images built in setUp from a fixed camera calibration. The preview test hands both to
 * the player when it reports LOADING. The album tests go through PlayerListenerImpl, which can get
 * them from a CalibrationCreateCallback, and show that a four-lens work fails without them. The
 * last test plays a local MP4 and follows its progress and a seek through the Work listener, which
 * records callbacks as text.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4plus.ui.PreviewPlayer;
import com.lanlevan.getmaskandweight.FileReadandWrite;
import com.lanlevan.getmaskandweight.GetWeightAndMaskHelper;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.playerui.PlayerListenerImpl;
import com.lanlevan.playerui.pano.WorkSceneInfo;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.VideoPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerPreviewTest {
    /** A camera calibration of the four lenses, as the camera reports it. */
    private static final String CAMERA_CALIBRATION =
            "A:_4000_3000_-3_-465_3915_3915_2_203.729_55_90_2_0_-0.346621_0.214988_44.621_14.0211_0_0_0_0_"
            + "B:_4000_3000_16_-474_3919_3919_2_202.197_145.849_91.6581_-2.06139_0_-0.256364_0.110774_66.2789_6.20713_0_0_0_0_"
            + "C:_4000_3000_5_-427_3864_3864_2_199.69_54.8259_-90.61_-179.144_0_-0.270679_0.142519_57.8891_6.8586_0_0_0_0_"
            + "D:_4000_3000_15_-467_3942_3942_2_207.991_-33.6985_89.0577_-0.285306_0_-0.330378_0.183777_40.8338_-25.4735_0_0_0_0_&&";

    /**
     * The surface view each test plays on; the second test makes another one so its two players
     * don't share this one.
     */
    private PanoPlayerSurfaceView view;
    /**
     * Four weight image paths, one per lens; the helper in setUp writes the images there.
     */
    private String[] weights;
    /**
     * The player's calibration text, made from CAMERA_CALIBRATION.
     */
    private String calibration;
    /**
     * The same text on disk, for the callback that asks for a file path.
     */
    private File calibrationFile;

    /** Turns the camera's calibration into the player's and the weight images, as the capture screen does. */
    @Before
    public void setUp() throws Exception {
        CameraTestSupport.camera();   // the lenses answer their streams
        view = PlayerTestSupport.surfaceView();
        // A fresh temp directory per test keeps the weight files of separate runs apart.
        File dir = Files.createTempDirectory("F4Plus_0001").toFile();
        weights = new String[]{dir + "/wt0.jpg", dir + "/wt1.jpg", dir + "/wt2.jpg", dir + "/wt3.jpg"};
        // The returned text goes to the player as is, and the weight images land at the four paths
        // given.
        calibration = new GetWeightAndMaskHelper().GetWgetWeightAndMaskInfo(CAMERA_CALIBRATION, new int[]{1024, 512}, weights);
        calibrationFile = new File(dir, "biaoding.txt");
        FileReadandWrite.writetxt(calibrationFile.getPath(), calibration);
    }

    @Test
    public void previewPlaysTheFourLensStreamsWithCalibrationAndWeightsSetOnLoading() throws Exception {
        PreviewPlayer preview = new PreviewPlayer(view);
        PanoPlayerImpl player = preview.getPanoPlayer();
        // Calibration and weights are handed over at LOADING, so they are in place before a
        // stitched frame is drawn; the override still calls the base class so the status is
        // recorded.
        PlayerTestSupport.States states = new PlayerTestSupport.States() {
            @Override
            public void onPanoPlayerStatusChanged(PanoPlayerStatus status, String text) {
                super.onPanoPlayerStatusChanged(status, text);
                if (status == PanoPlayerStatus.LOADING) {
                    preview.getPanoPlayer().setCurrentImageDataCali(calibration);
                    preview.getPanoPlayer().setWeight(weights);
                }
            }
        };
        preview.setPanoPlayerListener(states);
        preview.setPanoPluginListener(states);
        preview.play();
        // The scene data is set asynchronously after play, so the test waits for it before drawing
        // frames.
        waitUntil(() -> player.currentPanoramaData != null, 10000);
        // the lenses answer over the network, so frames are drawn until then
        waitUntil(() -> { PlayerTestSupport.drawFrames(view, 1); return states.player.contains("LOADED"); }, 10000);

        // The preview scene's URLs are one RTSP live stream per lens, in Constant.LENS_HOSTS
        // order.
        assertArrayEquals(java.util.Arrays.stream(Constant.LENS_HOSTS).map(h -> "rtsp://" + h + "/live").toArray(),
                player.getCurrentPanoData().nodeImage.urls);
        assertEquals("[LOADING, LOADED]", states.player.toString());
        assertTrue(states.plugin.contains("PLAYING"));
        assertTrue(states.plugin.contains("PREPARED"));
        assertTrue(player.getPlugin() instanceof VideoPlugin);
        // One codec info for each lens stream.
        assertEquals(4, player.getPlugin().getCodecExtInfos().length);
        assertEquals(PanoViewMode.FLAT, player.getCurrentPanoViewMode());
    }

    /** The album player path: a four-lens work needs weights from the calibration callback. */
    @Test
    public void aFourLensWorkWithoutWeightsIsAWeightErrorAndWithThemItLoads() throws Exception {
        // A video scene made of the four lens streams joined by '|', with device 4001 and the
        // lineflat view mode.
        String work = "<DetuVr><settings init='p'/><scenes><scene name='p'><preview url=''/><image type='video' url='"
                + String.join("|", java.util.Arrays.stream(Constant.LENS_HOSTS).map(h -> "rtsp://" + h + "/live").toArray(String[]::new))
                + "' device='4001'/>"
                + "<view viewmode='lineflat'/></scene></scenes></DetuVr>";
        PlaySourceInfo source = new PlaySourceInfo();
        source.setXmlContent(work);
        Work without = new Work();
        // No calibration callback is set on this listener, so the player gets no weights.
        PlayerListenerImpl first = new PlayerListenerImpl(view, without);
        first.startPlayWork(source);
        waitUntil(() -> view.getRender().currentPanoramaData != null, 10000);
        // The weight error is reported once a frame is drawn.
        PlayerTestSupport.drawFrames(view, 1);
        assertTrue(without.events.contains("error WeighError"));

        // A new surface view gives the second listener a player of its own.
        PanoPlayerSurfaceView second = PlayerTestSupport.surfaceView();
        Work with = new Work();
        PlayerListenerImpl listener = new PlayerListenerImpl(second, with);
        // Through this callback the listener can reach the calibration file and the weight images
        // that setUp made.
        listener.setCalibrationCreateCallback(new PlayerListenerImpl.CalibrationCreateCallback() {
            @Override
            public String getCalibrationFilePath() {
                return calibrationFile.getPath();
            }

            @Override
            public String[] getWeightPaths() {
                return weights;
            }
        });
        listener.startPlayWork(source);
        waitUntil(() -> second.getRender().currentPanoramaData != null, 10000);
        waitUntil(() -> { PlayerTestSupport.drawFrames(second, 1); return with.events.contains("loaded"); }, 10000);
        // "loading" must be the first event reported.
        assertEquals(0, with.events.indexOf("loading"));
        assertTrue(with.events.toString(), with.events.contains("loaded") && with.events.contains("video Playing"));
        // Passing the events as the message makes a failure show everything that was reported.
        assertTrue(with.events.toString(), with.events.stream().noneMatch(event -> event.startsWith("error")));
    }

    @Test
    public void anAlbumVideoReportsItsProgressAndSeeks() throws Exception {
        File video = File.createTempFile("F4Plus0001_120000_A", ".MP4");
        Files.write(video.toPath(), PlayerTestSupport.mp4(1920, 1440, 10));
        PlaySourceInfo source = new PlaySourceInfo();
        source.setXmlContent("<DetuVr><settings init='v'/><scenes><scene name='v'><preview url=''/><image type='video' url='"
                + video.getPath() + "' device='0'/><view viewmode='flat'/></scene></scenes></DetuVr>");
        Work work = new Work();
        PlayerListenerImpl listener = new PlayerListenerImpl(view, work);
        listener.startPlayWork(source);
        waitUntil(() -> view.getRender().currentPanoramaData != null, 10000);
        // Draws up to 50 frames, one at a time, until the video reports that it has loaded.
        for (int i = 0; i < 50 && !work.events.contains("loaded"); i++) {
            PlayerTestSupport.drawFrames(view, 1);
        }
        // Draws frames until a progress report with a nonzero maxTime arrives, with the limit 250.
        PlayerTestSupport.drawFramesUntil(view, () -> work.progress[2] > 0, 250);
        // progress holds {playTime, bufferTime, maxTime} in milliseconds: maxTime is 10000 and
        // playTime is still within the first 1000.
        assertEquals(10000, work.progress[2]);
        assertTrue(work.progress[0] > 0 && work.progress[0] < 1000);

        // Seeks to 6000 ms; the reported play time must then reach at least that.
        listener.seekTo(6000);
        PlayerTestSupport.drawFramesUntil(view, () -> work.progress[0] >= 6000, 250);
        assertTrue(work.progress[0] >= 6000);
    }

    /**
     * Records PlayerListenerImpl callbacks as short strings, such as "error WeighError" or "video
     * Playing", for the tests to search.
     */
    static class Work implements PlayerListenerImpl.WorkPlayerListener {
        /**
         * A CopyOnWriteArrayList, since player threads add events while the test thread reads
         * them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        /**
         * Each report replaces the whole array rather than changing it in place, so a reader
         * always gets the three values of one report together.
         */
        volatile int[] progress = new int[3];

        @Override public void onPlaySurfaceViewClicked() { events.add("clicked"); }
        @Override public void onBeginPlayScene(int sceneIndex, WorkSceneInfo sceneInfo, int sceneCount) { }
        @Override public void onWorkSceneInfosLoaded(List<WorkSceneInfo> sceneInfos) { }
        @Override public void onViewModelChange(PanoViewMode currentViewMode) { events.add("mode " + currentViewMode); }
        @Override public void onVideoPlayProgressChanged(int playTime, int bufferTime, int maxTime) { progress = new int[]{playTime, bufferTime, maxTime}; }
        @Override public void onVideoPlayStatusChanged(PlayerListenerImpl.VideoPlayStatus status) { events.add("video " + status); }
        @Override public void onGyroStateChange(boolean gyroEnable) { events.add("gyro " + gyroEnable); }
        @Override public void onPlayLoading() { events.add("loading"); }
        @Override public void onPlayLoaded() { events.add("loaded"); }
        @Override public void onPlayError(PlayerListenerImpl.PlayError playError) { events.add("error " + playError); }
        @Override public void onVideoQualityChanged(int curQuality) { }
    }
}
