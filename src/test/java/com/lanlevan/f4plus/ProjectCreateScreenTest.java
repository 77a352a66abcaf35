/*
 * Walks through the project screens against the CameraStandIn camera after joining its Wi-Fi. The
 * tests create a project and capture, tag, rename and delete a scene; pick, crop and mark a floor
 * plan and photograph its point; and lose the camera mid-capture. Each screen is built with
 * Robolectric, and its started intent or result is handed to the next screen by hand through
 * startedFor and receiveResult. live() runs the capture preview by drawing frames, advancing the
 * main looper and sleeping, so real threads make progress. Outcomes are checked against the
 * project database through stored().
 */
package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.camera;
import static com.lanlevan.f4plus.CameraTestSupport.joinCameraWifi;
import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.lanlevan.f4_plus_sdk.type.Constant;
import com.lanlevan.f4_plus_sdk.type.MsgId;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.camera.ActivityProjectCapture;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectCommit;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectCreate;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectMarkPoint;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectSceneEdit;
import com.lanlevan.f4plus.ui.account.project.data.FragmentEmpty;
import com.lanlevan.f4plus.ui.account.project.data.scene.ActivitySceneManager;
import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.widget.CircleMenu;
import com.lanlevan.f4plus.ui.account.project.widget.MarkImageView;
import com.lanlevan.f4plus.ui.account.project.widget.crop.CropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stub.camera.CameraStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProjectCreateScreenTest {

    /**
     * The camera object, whose file list shows what a capture wrote to its card.
     */
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        // Each test starts on the camera's Wi-Fi but with no camera connection, leaving the
        // capture screen to connect.
        camera = camera();
        joinCameraWifi();
        CameraManager.getInstance().disconnectCamera();
    }

    @After
    public void tearDown() {
        // CameraManager is a single shared instance, so the connection is dropped after each test
        // as well.
        CameraManager.getInstance().disconnectCamera();
    }

    @Test
    public void aNewProjectTakesASceneThatIsTaggedRenamedAndDeleted() throws Exception {
        ActivityProjectManager home = Robolectric.buildActivity(ActivityProjectManager.class).setup().get();
        home.findViewById(R.id.createProjectBtn).performClick();
        // The name dialog is the latest one shown after the create button is pressed.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.dialogEdieText)).setText("Museum");
        name.findViewById(R.id.okText).performClick();
        // Confirming the name starts the scene manager, which is built here from the intent the
        // home screen started.
        ActivitySceneManager scenes = Robolectric.buildActivity(ActivitySceneManager.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // A new project has no scenes, so the empty fragment is shown.
        assertTrue(scenes.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FragmentEmpty);

        // Records the card contents before the shot, so the files the capture adds can be told
        // apart.
        List<String> onCard = camera.fileNames();
        scenes.findViewById(R.id.captureView).performClick();
        Intent toCapture = startedFor(scenes, ActivityProjectCapture.class);
        Intent taken = takeScene(toCapture);
        // Collects the files that are new on the card, in list order, which the loop below expects
        // to match the lens order.
        List<String> shot = camera.fileNames().stream().filter(f -> !onCard.contains(f)).collect(Collectors.toList());
        ArrayList<PanoramicFile> photos = taken.getParcelableArrayListExtra("data");
        assertEquals(4, photos.size());
        // For each of the four lenses, the camera URL is on that lens's host under /SD/, the card
        // has a new file of the same name, and the local copy is not empty.
        for (int lens = 0; lens < 4; lens++) {
            File photo = new File(photos.get(lens).getFilePath());
            assertTrue(photos.get(lens).getCameraUrl().startsWith("http://" + Constant.LENS_HOSTS[lens] + "/SD/"));
            assertTrue(shot.get(lens).endsWith("/" + photo.getName()));
            assertTrue(photo.length() > 0);
        }
        // Hands the capture result back to the scene manager, which then opens the editor.
        shadowOf(scenes).receiveResult(toCapture, Activity.RESULT_OK, taken);

        // the new scene opens in the editor: a tag names it
        String[] tags = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.project_tags);
        ActivityProjectSceneEdit edit = editScene(scenes);
        RecyclerView tagList = edit.findViewById(R.id.tagRecycleView);
        // There is one row per tag in the resource array, and tapping the second row copies its
        // text into the title.
        assertEquals(tags.length, tagList.getAdapter().getItemCount());
        tagList.getChildAt(1).performClick();
        assertEquals(tags[1], ((EditText) edit.findViewById(R.id.sceneTitleEditText)).getText().toString());
        commitEdit(scenes, edit);
        F4PlusPanoramicProject stored = stored("Museum");
        assertEquals(1, stored.getProjectSceneAmount());
        Panoramic scene = stored.getPanoramicArrayList().get(0);
        assertEquals(tags[1], scene.getTitle());
        // The stored scene keeps the local path of each lens photo and the capture's thumbnail.
        assertEquals(photos.get(3).getFilePath(), scene.getPanoramicFiles().get(3).getFilePath());
        assertEquals(taken.getStringExtra("thumb"), scene.getThumbUrl());

        // a tap on its row opens it again: renamed, it replaces the scene
        RecyclerView rows = scenes.findViewById(R.id.recycleView);
        // Opens the same scene in the editor again. Committing a new title replaces the scene
        // instead of adding a second one.
        rows.getChildAt(0).findViewById(R.id.itemViewContent).performClick();
        edit = editScene(scenes);
        ((EditText) edit.findViewById(R.id.sceneTitleEditText)).setText("Entrance hall");
        commitEdit(scenes, edit);
        assertEquals(1, stored("Museum").getProjectSceneAmount());
        assertEquals("Entrance hall", stored("Museum").getPanoramicArrayList().get(0).getTitle());

        // its row's menu deletes it, photos and all
        rows.getChildAt(0).findViewById(R.id.menuImage).performClick();
        // Deletion finishes later, so the database is polled until the project has no scenes, and
        // the photo files are gone too.
        waitUntil(() -> stored("Museum").isEmpty(), 10000);
        assertFalse(new File(photos.get(0).getFilePath()).exists());
        assertTrue(scenes.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FragmentEmpty);
    }

    /** On a phone tall enough for the whole plan under the title bar, as the map screen expects. */
    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void aFloorPlanIsPickedCroppedAndGetsAPhotographedScenePoint() throws Exception {
        // Grants write access to external storage before the plan is picked and cropped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraTestSupport.providerReadsItsRootsAgain();
        F4PlusPanoramicProject project = new F4PlusPanoramicProject();
        project.setProjectName("Gallery");
        // The project object goes to the create screen as the project extra.
        ActivityProjectCreate create = Robolectric.buildActivity(ActivityProjectCreate.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityProjectCreate.class).putExtra("project", project)).setup().get();
        create.findViewById(R.id.createMapView).performClick();
        // The map button opens a dialog whose album entry asks the system for content to pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.mapCreateAlbumView).performClick();
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.png");
        // A 1600 by 1200 grey PNG in the cache directory is returned as the picked content, by
        // file URI.
        Files.write(image.toPath(), PlayerTestSupport.png(1600, 1200));
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));

        Intent toCrop = startedFor(create, CropActivity.class);
        // The crop screen is built from the intent the create screen started. Pressing its OK text
        // sets its result, which is then fed back to the create screen.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        ShadowActivity cropped = shadowOf(crop);
        clickText(crop.getWindow().getDecorView(), crop.getString(R.string.project_ok));
        shadowOf(create).receiveResult(toCrop, cropped.getResultCode(), cropped.getResultIntent());
        // With the cropped plan saved, the create screen goes on to the mark-point screen.
        Intent toMark = shadowOf(create).getNextStartedActivity();
        assertEquals(ActivityProjectMarkPoint.class.getName(), toMark.getComponent().getClassName());
        File map = new File(stored("Gallery").getMap().getFilePath());
        assertEquals("map.jpeg", map.getName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decoding only the bounds reads the stored map's size without loading its pixels.
        BitmapFactory.decodeFile(map.getPath(), size);
        // the middle 900x1200 of the image, made to fit 600x450
        assertEquals(338, size.outWidth);
        assertEquals(450, size.outHeight);

        ActivityProjectMarkPoint mark = Robolectric.buildActivity(ActivityProjectMarkPoint.class, toMark).setup().get();
        // The mark screen opens with a dialog, which is closed first.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImage).performClick();
        MarkImageView plan = mark.findViewById(R.id.mapView);
        // The plan image loads asynchronously.
        waitUntil(() -> plan.getDrawable() != null, 10000);
        // A tap a third of the way in adds a point, which has no photos yet.
        int x = plan.getWidth() / 3, y = plan.getHeight() / 3;
        touch(plan, MotionEvent.ACTION_DOWN, x, y);
        touch(plan, MotionEvent.ACTION_UP, x, y);
        Panoramic point = stored("Gallery").getPanoramicArrayList().get(0);
        assertTrue(point.photoEmpty());

        // a long press on the point opens its menu, whose first item takes its photos
        touch(plan, MotionEvent.ACTION_DOWN, x, y);
        // Advances the main looper past the long-press timeout, so the pending long press fires
        // and shows the menu popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        touch(plan, MotionEvent.ACTION_UP, x, y);
        CircleMenu menu = (CircleMenu) popup.getContentView();
        // The popup's content is the circle menu, and density turns its dp geometry into pixels.
        float density = menu.getResources().getDisplayMetrics().density;
        // the first of two items lies 30 degrees from the vertical, 60 dp from the corner
        touch(menu, MotionEvent.ACTION_UP, (int) (60 * density * 0.5), menu.getMeasuredHeight() - (int) (60 * density * 0.866));
        assertFalse(popup.isShowing());
        // An information dialog comes first, and its button leads to the capture screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.knowAction).performClick();
        Intent toCapture = startedFor(mark, ActivityProjectCapture.class);
        // The capture result goes back to the mark screen, which then opens the scene editor.
        shadowOf(mark).receiveResult(toCapture, Activity.RESULT_OK, takeScene(toCapture));
        ActivityProjectSceneEdit edit = Robolectric.buildActivity(ActivityProjectSceneEdit.class,
                startedFor(mark, ActivityProjectSceneEdit.class)).setup().get();
        ((EditText) edit.findViewById(R.id.sceneTitleEditText)).setText("Hall");
        commitEdit(mark, edit);

        Panoramic scene = stored("Gallery").getPanoramicArrayList().get(0);
        assertEquals("Hall", scene.getTitle());
        assertFalse(scene.photoEmpty());
        // The photographed scene keeps the point that the tap placed.
        assertEquals(point.getPoint(), scene.getPoint());
        // every point has its photos: next goes on to the commit screen
        mark.findViewById(R.id.dtmi_right).performClick();
        assertEquals(ActivityProjectCommit.class.getName(), startedFor(mark, ActivityProjectCommit.class).getComponent().getClassName());
    }

    @Test
    public void whenTheCameraIsLostDuringCaptureTheSceneManagerGetsNoScene() throws Exception {
        F4PlusPanoramicProject project = new F4PlusPanoramicProject();
        project.setProjectName("Cellar");
        // The project is only passed as an extra; the last check makes sure no row names Cellar
        // after the cancel.
        ActivitySceneManager scenes = Robolectric.buildActivity(ActivitySceneManager.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySceneManager.class).putExtra("project", project)).setup().get();
        scenes.findViewById(R.id.captureView).performClick();
        Intent toCapture = startedFor(scenes, ActivityProjectCapture.class);
        ActivityController<ActivityProjectCapture> capture = openCapture(toCapture);
        // the camera goes into USB storage mode: the screen says so, and OK closes it without a scene
        camera.notifyApp(MsgId.NOTIFY_ENTER_USB_MSC.msgId, 0);
        // Waits for a dialog that is both showing and has the centre OK button, since other
        // dialogs may show first.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_centerOk) != null, 10000);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(capture.get().getString(R.string.tip_usb_mode), ((TextView) tip.findViewById(R.id.title)).getText().toString());
        tip.findViewById(R.id.tv_centerOk).performClick();
        // OK ends the capture screen with a cancelled result.
        assertTrue(capture.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture.get()).getResultCode());
        // The controller is taken down so the capture screen stops before the next step.
        capture.pause().stop().destroy();
        // A cancel carries null result data, and the scene manager must stay on its empty
        // fragment.
        shadowOf(scenes).receiveResult(toCapture, Activity.RESULT_CANCELED, null);
        assertTrue(scenes.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof FragmentEmpty);
        // Checks that no database row's JSON mentions the project.
        assertTrue(DBPanoramicProject.getProjectDao().loadAll().stream().noneMatch(p -> p.getJsonValue().contains("Cellar")));
    }

    /** The capture screen as TakePhotoConnect opens it, ready once its preview has loaded. */
    private static ActivityController<ActivityProjectCapture> openCapture(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, and the preview's surface is then created and
        // sized by hand.
        ActivityController<ActivityProjectCapture> capture = Robolectric.buildActivity(ActivityProjectCapture.class, intent).setup();
        PanoPlayerSurfaceView preview = capture.get().findViewById(R.id.player_view);
        preview.getRender().onSurfaceCreated(null, null);
        preview.getRender().onSurfaceChanged(null, 1280, 640);
        // The shutter button is enabled once the preview is live, and up to 20 s of frames are run
        // to get there.
        live(preview, () -> capture.get().findViewById(R.id.btn_capture).isEnabled(), 20000);
        return capture;
    }

    /** Presses the shutter of the capture screen and returns the scene it ends with. */
    private static Intent takeScene(Intent intent) throws InterruptedException {
        ActivityController<ActivityProjectCapture> capture = openCapture(intent);
        // The shot runs until the screen finishes itself, which may take up to 30 s of running the
        // preview.
        capture.get().findViewById(R.id.btn_capture).performClick();
        live(capture.get().findViewById(R.id.player_view), () -> capture.get().isFinishing(), 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(capture.get()).getResultCode());
        Intent taken = shadowOf(capture.get()).getResultIntent();
        // The controller is torn down before the result is returned to the caller.
        capture.pause().stop().destroy();
        // The result must carry a thumb extra.
        assertNotNull(taken.getStringExtra("thumb"));
        return taken;
    }

    private static ActivityProjectSceneEdit editScene(ActivitySceneManager scenes) throws InterruptedException {
        // Waits for the scene manager to start the editor, then builds the editor from that
        // intent.
        return Robolectric.buildActivity(ActivityProjectSceneEdit.class, startedFor(scenes, ActivityProjectSceneEdit.class)).setup().get();
    }

    private static void commitEdit(Activity scenes, ActivityProjectSceneEdit edit) {
        // Keeps the intent the caller started the editor with, to match the result to its request.
        Intent request = edit.getIntent();
        edit.findViewById(R.id.commitView).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(scenes).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Lets work the caller posts on receiving the result run before the test reads the
        // database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the activity to start the given screen for a result; earlier starts are passed over. */
    private static Intent startedFor(Activity from, Class<?> screen) throws InterruptedException {
        // A one-element array, so the lambda can set the found intent.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll drains every queued start. Starts that do not match are consumed and lost,
            // and if several match, the last one is kept.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next.intent;
                }
            }
            // Polls for up to 20 s until a matching start has been seen.
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** The project of that name as the database keeps it. */
    private static F4PlusPanoramicProject stored(String name) {
        // Loads each row's full project by id and returns the first whose name matches exactly. If
        // none matches, the test fails.
        for (DBPanoramicProject row : ProjectManager.get().loadAll()) {
            F4PlusPanoramicProject project = ProjectManager.get().getProjectByIdSync(row.getId());
            if (name.equals(project.getProjectName())) {
                return project;
            }
        }
        throw new AssertionError("no project " + name);
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, and the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Runs whatever the touch posted on the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(View root, String text) {
        // Clicks every text view whose text equals the given text, searching the whole tree depth
        // first. contentEquals compares against any char sequence.
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Lets the preview run as the GL thread and the clock would, until the condition holds. */
    private static void live(PanoPlayerSurfaceView preview, BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        // The deadline is in wall-clock time, because the camera and decoder work on real threads.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // Fails with the message "timed out" once the deadline passes without the condition
            // holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            preview.getRender().onDrawFrame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            // The real sleep gives background threads time between frames, while idleFor only
            // advances simulated time.
            Thread.sleep(10);
        }
    }
}
