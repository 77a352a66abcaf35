/*
 * Drives the panorama player directly, with no app screen, against scene XML that is either passed
 * inline or fetched from a loopback HTTP server that serves generated PNG images. Each test builds
 * the XML with scenes() and scene(), then starts it through play(), which waits for two new player
 * states. It then checks the recorded state list, the chosen scene, the view mode or the active
 * plugin. setUp makes a fresh server, surface view, player and state recorder for every test, and
 * tearDown stops the server.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.plugin.ImagePlugin;
import com.player.panoplayer.plugin.M1VideoPlugin;
import com.player.panoplayer.plugin.VideoPlugin;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerSceneTest {
    /**
     * Maps paths to the bytes the server returns. The handler looks each request up in this map,
     * so entries added after the server has started are still served, as the loopback XML test
     * relies on.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private PanoPlayerSurfaceView view;
    private PanoPlayerImpl player;
    /**
     * Registered as the player's listener in setUp, it collects every player state in the order
     * reported, and tests compare its list as text.
     */
    private final PlayerTestSupport.States states = new PlayerTestSupport.States();

    @Before
    public void setUp() throws Exception {
        files.put("/a.png", PlayerTestSupport.png(64, 32));
        files.put("/b.png", PlayerTestSupport.png(64, 32));
        server = PlayerTestSupport.serve(files);
        view = PlayerTestSupport.surfaceView();
        // The player is the renderer of the view, whose surface the helper has already created and
        // sized.
        player = view.getRender();
        player.setPanoPlayerListener(states);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Wraps the scene fragments in a DetuVr document whose settings name init as the scene to
     * start. Values are pasted between single quotes without escaping, so names and URLs must not
     * contain a quote.
     */
    private String scenes(String init, String... scenes) {
        StringBuilder xml = new StringBuilder("<DetuVr><settings init='" + init + "' initmode='default' enablevr='false' title=''/><scenes>");
        for (String scene : scenes) xml.append(scene);
        return xml.append("</scenes></DetuVr>").toString();
    }

    /**
     * Builds one scene with an empty preview URL, an image of the given type, URL and device
     * value, and the default view mode.
     */
    private String scene(String name, String type, String url, String device) {
        return "<scene name='" + name + "' title='" + name + "'><preview url=''/><image type='" + type + "' url='" + url
                + "' device='" + device + "'/><view viewmode='default'/></scene>";
    }

    /**
     * The state count is taken before starting, so the wait only looks at states from this play. A
     * successful play adds LOADING then LOADED, which is why two are awaited; the error test waits
     * on exact counts instead.
     */
    private void play(PanoPlayerUrl url) throws InterruptedException {
        int before = states.player.size();
        player.playByXml(url);
        waitUntil(() -> states.player.size() >= before + 2, 10000);
    }

    private PanoPlayerUrl inline(String xml) {
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent(xml);
        return url;
    }

    @Test
    public void inlineSceneXmlPlaysTheInitSceneLoadingThenLoaded() throws Exception {
        // Scene b is started even though a comes first, because the settings name b as init.
        play(inline(scenes("b", scene("a", "sphere", PlayerTestSupport.url(server, "/a.png"), "0"),
                scene("b", "sphere", PlayerTestSupport.url(server, "/b.png"), "0"))));

        assertEquals("[LOADING, LOADED]", states.player.toString());
        assertEquals("b", player.currentPanoramaData.name);
        assertTrue(player.getPlugin() instanceof ImagePlugin);
    }

    @Test
    public void sceneXmlFromALoopbackUrlPlaysLikeInlineXml() throws Exception {
        // This entry is added after setUp started the server, and it is still served because the
        // handler reads the map on each request.
        files.put("/work.xml", scenes("a", scene("a", "sphere", PlayerTestSupport.url(server, "/a.png"), "0")).getBytes("UTF-8"));
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlUrl(PlayerTestSupport.url(server, "/work.xml"));
        play(url);

        assertEquals("[LOADING, LOADED]", states.player.toString());
        assertEquals("a", player.currentPanoramaData.name);
    }

    @Test
    public void brokenOrMissingXmlGivesErrorWithItsCode() throws Exception {
        // Each bad play is awaited before the next, so the errors are recorded in call order. Text
        // that is not a scene document gives code 2, a scene cut off mid-attribute gives 3, and a
        // URL the server answers with 404 gives 1.
        player.playByXml(inline("this is not a scene"));
        waitUntil(() -> states.player.size() == 1, 10000);
        player.playByXml(inline(scenes("a", "<scene name='a'><image type='sphere' url='x")));
        waitUntil(() -> states.player.size() == 2, 10000);
        PanoPlayerUrl missing = new PanoPlayerUrl();
        missing.setXmlUrl(PlayerTestSupport.url(server, "/missing.xml"));
        player.playByXml(missing);
        waitUntil(() -> states.player.size() == 3, 10000);

        assertEquals("[ERROR:2, ERROR:3, ERROR:1]", states.player.toString());
    }

    @Test
    public void aMissingInitSceneStartsTheFirstAndLoadingAMissingSceneKeepsTheCurrentOne() throws Exception {
        // No scene is named none, so the player falls back to the first listed scene, a.
        play(inline(scenes("none", scene("a", "sphere", PlayerTestSupport.url(server, "/a.png"), "0"),
                scene("b", "sphere", PlayerTestSupport.url(server, "/b.png"), "0"))));
        assertEquals("a", player.currentPanoramaData.name);

        // Loading an unknown name still reports LOADING and LOADED, as the six states below show,
        // but it leaves scene a current. The checks follow loadPano directly, so these image loads
        // report their states before it returns.
        player.loadPano("none", PanoViewMode.FISHEYE, null);
        assertEquals("a", player.currentPanoramaData.name);
        player.loadPano("b", PanoViewMode.FISHEYE, null);
        assertEquals("b", player.currentPanoramaData.name);
        // The mode passed to loadPano is applied together with the scene it loads.
        assertEquals(PanoViewMode.FISHEYE, player.getCurrentPanoViewMode());
        assertEquals("[LOADING, LOADED, LOADING, LOADED, LOADING, LOADED]", states.player.toString());
    }

    @Test
    public void aCubeShowsPreviewThenImageAndTurnsFlatModesToDefault() throws Exception {
        // Builds a cube scene with a preview image and view mode flat.
        play(inline(scenes("c", "<scene name='c'><preview url='" + PlayerTestSupport.url(server, "/a.png") + "'/><image type='cube' url='"
                + PlayerTestSupport.url(server, "/b.png") + "'/><view viewmode='flat'/></scene>")));

        assertEquals("[LOADING, LOADED]", states.player.toString());
        // The node keeps the preview URL first and the cube image URL second.
        assertArrayEquals(new String[]{PlayerTestSupport.url(server, "/a.png"), PlayerTestSupport.url(server, "/b.png")},
                player.getCurrentPanoData().nodeImage.urls);
        // The flat mode the scene asks for is reported as DEF for a cube. A later FLAT request is
        // also turned into DEF, while little planet is kept.
        assertEquals(PanoViewMode.DEF, player.getCurrentPanoViewMode());
        player.setViewMode(PanoViewMode.FLAT);
        assertEquals(PanoViewMode.DEF, player.getCurrentPanoViewMode());
        player.setViewMode(PanoViewMode.LITTLEPLANET);
        assertEquals(PanoViewMode.LITTLEPLANET, player.getCurrentPanoViewMode());
    }

    @Test
    public void thePluginFollowsTheResourceTypeAndTheDevice() throws Exception {
        // A real local file of 16 zero bytes, whose path serves as the video URL of two scenes.
        File video = File.createTempFile("lens", ".mp4");
        Files.write(video.toPath(), new byte[16]);
        String lens = video.getPath();
        // Sets up four scenes: an image cube, a single video with device 0, four copies of the
        // video joined by '|' with device 4001, and an RTMP stream with device 4003.
        play(inline(scenes("cube", "<scene name='cube'><preview url=''/><image type='cube' url='" + PlayerTestSupport.url(server, "/a.png") + "'/></scene>",
                scene("plain", "video", lens, "0"), scene("f4", "video", lens + "|" + lens + "|" + lens + "|" + lens, "4001"),
                scene("m1", "video", "rtmp://127.0.0.1/live", "4003"))));
        assertTrue(player.getPlugin() instanceof ImagePlugin);

        // Video plugins are set up on the GL thread, in the next frame.
        player.loadPano("plain", PanoViewMode.DEF, null);
        PlayerTestSupport.drawFrames(view, 1);
        assertTrue(player.getPlugin() instanceof VideoPlugin);
        // One URL gives one codec entry, and the four-part URL below gives four.
        assertEquals(1, player.getPlugin().getCodecExtInfos().length);
        player.loadPano("f4", PanoViewMode.DEF, null);
        PlayerTestSupport.drawFrames(view, 1);
        assertEquals(4, player.getPlugin().getCodecExtInfos().length);
        player.loadPano("m1", PanoViewMode.DEF, null);
        PlayerTestSupport.drawFrames(view, 1);
        assertTrue(player.getPlugin() instanceof M1VideoPlugin);
        // Going back to an image scene swaps the plugin at once, with no frame drawn.
        player.loadPano("cube", PanoViewMode.DEF, null);
        assertTrue(player.getPlugin() instanceof ImagePlugin);
    }
}
