/*
 * Checks how view mode changes switch the gyro on and off, first on the camera preview player and
 * then on a work played through the player UI listener. setUp adds a rotation vector sensor to the
 * shadow sensor manager before the view is made, so the gyro has a sensor to listen to. Sending
 * that sensor an event and drawing frames must move where the left eye looks. The second test
 * loads a local PNG scene from inline XML and reads the gyro changes the listener reports to the
 * recording Work.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4plus.ui.PreviewPlayer;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.playerui.PlayerListenerImpl;
import com.player.panoplayer.enitity.PanoViewMode;
import com.player.panoplayer.utils.SensorHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewModeTest {
    private ShadowSensorManager sensors;
    private Sensor rotation;
    private PanoPlayerSurfaceView view;

    @Before
    public void setUp() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        // Registered before the view exists, so that turning the gyro on can attach to a rotation
        // vector sensor.
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        view = PlayerTestSupport.surfaceView();
    }

    @Test
    public void previewModesChangeTheReportedModeAndOnlyVrTurnsTheGyroOnWhichThenTurnsTheView() throws Exception {
        PreviewPlayer preview = new PreviewPlayer(view);
        PanoPlayerImpl player = preview.getPanoPlayer();
        preview.play();
        // play() returns before the scene data is set, so the test waits for it.
        waitUntil(() -> player.getCurrentPanoData() != null, 10000);
        // the live stream starts in the next frame, in the scene's flat mode
        PlayerTestSupport.drawFrames(view, 1);
        assertEquals(PanoViewMode.FLAT, player.getCurrentPanoViewMode());

        preview.setModeView(PanoViewMode.VR_HORIZONTAL);
        assertEquals(PanoViewMode.VR_HORIZONTAL, player.getCurrentPanoViewMode());
        assertTrue(view.getGyroEnable());
        // While in VR, the sensor reader listens on the rotation sensor.
        assertTrue(sensors.hasListener(SensorHelper.GetSensorReader(), rotation));

        // These frames let the view settle before its gaze is read.
        PlayerTestSupport.drawFrames(view, 12);
        // what the left eye looks at, in the hotspots' angles
        PointF ahead = player.calWinPointByDegLeft(90, 0, 10, 10);
        // the phone tilts 40 degrees about its x axis
        float half = (float) Math.toRadians(20);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation,
                new float[]{(float) Math.sin(half), 0, 0, (float) Math.cos(half)}).build());
        // Gives the view 40 frames to follow the new attitude.
        PlayerTestSupport.drawFrames(view, 40);
        assertNotEquals(ahead, player.calWinPointByDegLeft(90, 0, 10, 10));

        preview.setModeView(PanoViewMode.LITTLEPLANET);
        assertEquals(PanoViewMode.LITTLEPLANET, player.getCurrentPanoViewMode());
        assertFalse(view.getGyroEnable());
        // Leaving VR for little planet removes the reader from every sensor.
        assertFalse(sensors.hasListener(SensorHelper.GetSensorReader()));
    }

    @Test
    public void aWorkOpensInTheListenersModeAndFlatModesTurnTheGyroOffVrOn() throws Exception {
        File image = File.createTempFile("pano", ".png");
        Files.write(image.toPath(), PlayerTestSupport.png(64, 32));
        PlaySourceInfo source = new PlaySourceInfo();
        // The scene asks for littleplanet, but the assertion below expects the work to open in
        // FISHEYE instead.
        source.setXmlContent("<DetuVr><settings init='a'/><scenes><scene name='a'><preview url=''/><image type='sphere' url='"
                + image.getPath() + "' device='0'/><view viewmode='littleplanet'/></scene></scenes></DetuVr>");
        PlayerPreviewTest.Work work = new PlayerPreviewTest.Work();
        PlayerListenerImpl listener = new PlayerListenerImpl(view, work);
        listener.startPlayWork(source);
        // Work records the listener's events as strings, and the load is awaited through them.
        waitUntil(() -> work.events.contains("loaded"), 10000);
        assertEquals(PanoViewMode.FISHEYE, view.getRender().getCurrentPanoViewMode());

        listener.setViewMode(PanoViewMode.VR_VERTICAL);
        assertEquals(PanoViewMode.VR_VERTICAL, view.getRender().getCurrentPanoViewMode());
        assertTrue(view.getGyroEnable());
        listener.setViewMode(PanoViewMode.ORIGINAL);
        assertEquals(PanoViewMode.ORIGINAL, view.getRender().getCurrentPanoViewMode());
        assertFalse(view.getGyroEnable());
        // The gyro-off event arrives after the mode change, so it is polled for, while the gyro-on
        // event from VR is already recorded.
        waitUntil(() -> work.events.contains("gyro false"), 5000);
        assertTrue(work.events.contains("gyro true"));
    }
}
