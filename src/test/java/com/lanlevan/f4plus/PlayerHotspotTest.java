/*
 * Plays a two-scene panorama described in XML, with images served by a local HTTP server and
 * sounds played through ShadowMediaPlayer. The scene's background music starts with the scene. The
 * image hotspot is placed on screen once its image loads and frames are drawn. Clicking the sound
 * hotspot plays its sound and pauses the music, and clicking the link hotspot loads the second
 * scene, which shows in the listener's status list.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.hotspotutil.music.AbsMusicPlayer;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerHotspotTest {

    /** The left eye's view of the named hotspot. */
    private static AbsHotspotView hotspot(PanoPlayerSurfaceView view, String name) {
        // The hot layout's last child holds one group per eye; its first group is the left eye,
        // and that group's children are the hotspot views.
        ViewGroup eyes = (ViewGroup) view.getHotLayout().getChildAt(view.getHotLayout().getChildCount() - 1);
        ViewGroup left = (ViewGroup) eyes.getChildAt(0);
        for (int i = 0; i < left.getChildCount(); i++) {
            AbsHotspotView hotspot = (AbsHotspotView) left.getChildAt(i);
            if (hotspot.hotspot.name.equals(name)) return hotspot;
        }
        // A missing hotspot fails the test with the hotspot's name.
        throw new AssertionError(name);
    }

    @Test
    public void hotspotsShowTheirImagesPlayTheirSoundAndLinkToTheirSceneOverTheSceneMusic() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/a.png", PlayerTestSupport.png(64, 32));
        files.put("/b.png", PlayerTestSupport.png(64, 32));
        files.put("/door.png", PlayerTestSupport.png(24, 12));
        files.put("/bell.png", PlayerTestSupport.png(32, 16));
        HttpServer server = PlayerTestSupport.serve(files);
        String music = PlayerTestSupport.url(server, "/music.mp3"), bell = PlayerTestSupport.url(server, "/bell.mp3");
        // The mp3 addresses are never served; ShadowMediaPlayer plays them from this registered
        // info: a 60000 ms track and a 3000 ms one, each with a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 10));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell), new ShadowMediaPlayer.MediaInfo(3000, 10));
        // Scene a holds a "door" hotspot that links to scene b and a "bell" hotspot that plays the
        // bell sound at volume 30; the background music plays automatically.
        String xml = "<DetuVr><settings init='a'/><backgroundmusic url='" + music + "' volume='20' isautoplay='true'/><scenes>"
                + "<scene name='a'><preview url=''/><image type='sphere' url='" + PlayerTestSupport.url(server, "/a.png") + "' device='0'/>"
                + "<view viewmode='default'/>"
                + "<hotspot name='door' ath='0' atv='0' style='default' stylearg='{\"path\":\"" + PlayerTestSupport.url(server, "/door.png")
                + "\"}' eventtype='link' eventarg='{\"target\":\"b\"}'/>"
                + "<hotspot name='bell' ath='20' atv='0' style='graphic' locdata='0|0|16|16' stylearg='{\"path\":\""
                + PlayerTestSupport.url(server, "/bell.png") + "\"}' eventtype='mp3' eventarg='{\"target\":\"" + bell + "\",\"volume\":30}'/>"
                + "</scene><scene name='b'><preview url=''/><image type='sphere' url='" + PlayerTestSupport.url(server, "/b.png")
                + "' device='0'/></scene></scenes></DetuVr>";
        PanoPlayerSurfaceView view = PlayerTestSupport.surfaceView();
        PanoPlayerImpl player = view.getRender();
        PlayerTestSupport.States states = new PlayerTestSupport.States();
        player.setPanoPlayerListener(states);
        PanoPlayerUrl url = new PanoPlayerUrl();
        url.setXmlContent(xml);
        player.playByXml(url);
        waitUntil(() -> states.player.contains("LOADED"), 10000);

        // the scene's music starts with it
        waitUntil(() -> player.getScenesMusicPlayer().getPlayerState() == AbsMusicPlayer.PlayerState.Playing, 5000);
        // the hotspot images come through the image loader, then each frame places the hotspots
        AbsHotspotView door = hotspot(view, "door");
        // sw stays 0 until a hotspot's image has loaded, so this waits for both images before
        // drawing the frames that place the hotspots.
        waitUntil(() -> door.sw > 0 && hotspot(view, "bell").sw > 0, 10000);
        PlayerTestSupport.drawFrames(view, 2);
        assertEquals(View.VISIBLE, door.getVisibility());
        // door sits at ath 0, atv 0, straight ahead, so its left edge lies half its width left of
        // x 640, within one pixel.
        assertEquals(640 - door.sw / 2f, door.getX(), 1);

        hotspot(view, "bell").performClick();
        AbsMusicPlayer sound = player.getMusicManager().getMusicPlayerById("bell");
        waitUntil(() -> sound.getPlayerState() == AbsMusicPlayer.PlayerState.Playing, 5000);
        // Starting a hotspot's sound pauses the scene's music.
        assertEquals(AbsMusicPlayer.PlayerState.Pause, player.getScenesMusicPlayer().getPlayerState());

        door.performClick();
        // Following the link adds a second LOADING and LOADED to the two from the first scene.
        waitUntil(() -> states.player.size() == 4, 5000);
        assertEquals("b", player.currentPanoramaData.name);
        assertEquals("[LOADING, LOADED, LOADING, LOADED]", states.player.toString());
        server.stop(0);
    }
}
