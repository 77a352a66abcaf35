/*
 * Opens the camera album from the capture screen and plays one photo and one video from it. The
 * test adds a photo set and a 10-second video set to the shared camera, opens the capture screen
 * through CameraTestSupport, waits for the album button, and builds the album from the intent the
 * click started. shot scrolls the album's list to find a shot's row by its lens-C file name. play
 * taps a lens in that row and builds the player it starts, feeding it frames itself because no GL
 * thread runs. The capture screen is destroyed in the finally block.
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4plus.ui.ActivityCameraAlbum;
import com.lanlevan.f4plus.ui.ActivityCapture2;
import com.lanlevan.f4plus.ui.player.ActivityCameraPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumScreenTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String name(String path) {
        // Drops everything up to the first slash: "DCIM/a.jpg" gives "a.jpg", "A/B/c.jpg" gives
        // "B/c.jpg", and a path without a slash comes back whole.
        return path.substring(path.indexOf('/') + 1);
    }

    /** The album's row of the shot whose lens-C file has the name, scrolled to. */
    private static View shot(RecyclerView rows, String nameC) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // The list binds rows only near the visible area, so each position is scrolled to and
            // the looper idled to lay it out before its holder is read.
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (nameC.equals(((TextView) row.findViewById(R.id.tv_c_filename)).getText().toString())) {
                return row;
            }
        }
        // No row matched; the error names the file that was looked for.
        throw new AssertionError(nameC);
    }

    /** Taps one lens of a shot and opens the player it starts, drawing frames until it has loaded. */
    private static ActivityCameraPlayer play(ActivityCameraAlbum album, View lens) {
        lens.performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        ActivityCameraPlayer player = Robolectric.buildActivity(ActivityCameraPlayer.class, intent).setup().get();
        PanoPlayerSurfaceView view = player.findViewById(R.id.surface_view);
        // No GL thread runs here, so the renderer's surface callbacks are called directly.
        view.getRender().onSurfaceCreated(null, null);
        view.getRender().onSurfaceChanged(null, 1280, 640);
        // At most 50 frames; the assertions after the loop fail if loading has not ended by then
        // or if any toast has been shown.
        for (int i = 0; i < 50 && player.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE; i++) {
            PlayerTestSupport.drawFrames(view, 1);
        }
        assertEquals(View.GONE, player.findViewById(R.id.loading_view).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        return player;
    }

    @Test
    public void theAlbumListsTheCamerasShotsAndPlaysAPhotoAndAVideo() throws Exception {
        CameraStandIn camera = CameraTestSupport.camera();
        // Each set returns its four lenses' files in order A to D, which the row's four name
        // fields are checked against by index.
        List<String> photo = camera.addPhotoSet(LocalDateTime.of(2026, 1, 2, 10, 30, 12));
        // The last argument matches the length the player later shows as 00 : 00 : 10.
        List<String> video = camera.addVideoSet(LocalDateTime.of(2026, 1, 2, 11, 0, 0), 10);
        ActivityController<ActivityCapture2> capture = CameraTestSupport.openCaptureScreen();
        try {
            // the album button is enabled a few seconds after the camera's mode is known
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // the album opens once the card's free space has been reported
            TextView storage = capture.get().findViewById(R.id.tv_storage);
            waitUntil(() -> storage.getText().length() > 0, 20000);
            View albumButton = capture.get().findViewById(R.id.iv_album);
            assertTrue(albumButton.isEnabled());
            albumButton.performClick();
            Intent intent = shadowOf(capture.get()).getNextStartedActivity();
            assertEquals(ActivityCameraAlbum.class.getName(), intent.getComponent().getClassName());
            ActivityCameraAlbum album = Robolectric.buildActivity(ActivityCameraAlbum.class, intent).setup().get();
            RecyclerView rows = album.findViewById(R.id.recycler_view);
            // At least two rows: one for the photo shot and one for the video shot.
            waitUntil(() -> rows.getAdapter().getItemCount() >= 2, 20000);

            // one row a shot, with its four lenses' files
            View shot = shot(rows, name(photo.get(2)));
            assertEquals("2026.01.02 10:30:12", ((TextView) shot.findViewById(R.id.tv_time)).getText().toString());
            int[] names = {R.id.tv_a_filename, R.id.tv_b_filename, R.id.tv_c_filename, R.id.tv_d_filename};
            for (int lens = 0; lens < 4; lens++) {
                assertEquals(name(photo.get(lens)), ((TextView) shot.findViewById(names[lens])).getText().toString());
            }

            // Tapping lens C of the photo opens that file: the title is its name, and a still has
            // no seek bar.
            ActivityCameraPlayer player = play(album, shot.findViewById(R.id.rl_c));
            assertEquals(name(photo.get(2)), player.getTitle().toString());
            assertEquals(player.getString(R.string.shooting_time) + "：20260102 10:30:12", text(player, R.id.tv_date));
            assertEquals(View.GONE, player.findViewById(R.id.seek_bar).getVisibility());

            player = play(album, shot(rows, name(video.get(2))).findViewById(R.id.rl_a));
            // Tapping lens A of the video shot, found by its lens-C name, opens lens A's file.
            assertEquals(name(video.get(0)), player.getTitle().toString());
            PanoPlayerSurfaceView view = player.findViewById(R.id.surface_view);
            SeekBar seekBar = player.findViewById(R.id.seek_bar);
            assertEquals(View.VISIBLE, seekBar.getVisibility());
            // Frames drive playback here, so 30 frames are enough to get the duration and a first
            // progress value.
            PlayerTestSupport.drawFrames(view, 30);
            assertEquals("00 : 00 : 10", text(player, R.id.tv_total_time));
            assertTrue(seekBar.getProgress() > 0);
            // the controls hide after three seconds of playing
            PlayerTestSupport.drawFrames(view, 60);
            assertEquals(View.GONE, player.findViewById(R.id.iv_play).getVisibility());

            // a tap at 60% of the bar
            float x = seekBar.getPaddingLeft() + 0.6f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same x, 50 ms apart, make a tap rather than a drag.
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
            seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
            PlayerTestSupport.drawFrames(view, 5);
            // On the 10-second video, the tap lands at 6 seconds, so progress, read here as
            // milliseconds, must reach at least 6000 and the current time must read 00 : 00 : 06;
            // on failure the message shows the actual progress.
            assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 6000);
            assertEquals("00 : 00 : 06", text(player, R.id.tv_cur_time));
        } finally {
            capture.pause().stop().destroy();
        }
    }
}
