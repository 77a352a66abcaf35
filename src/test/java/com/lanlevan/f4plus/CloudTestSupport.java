package com.lanlevan.f4plus;

import static com.lanlevan.f4plus.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanlevan.dtshare.core.DTLoginCallback;
import com.lanlevan.dtshare.ui.DTShareAPI;
import com.lanlevan.f4plus.ui.account.project.ActivityProjectManager;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.MineDetailInfo;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.ui.adapter.AdapterBase;

import org.robolectric.Robolectric;

import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import stub.cloud.CloudStandIn;

/**
 * What the cloud tests share: the cloud stand-in (one per JVM, on the port surefire gives the app
 * through f4plus.cloud.base), logging in as the login screen does, recording replies, and reaching
 * the project manager's tabs and rows.
 */
public final class CloudTestSupport {

    private static CloudStandIn cloud;

    public static synchronized CloudStandIn cloud() throws IOException {
        if (cloud == null) {
            cloud = CloudStandIn.start(java.net.URI.create(System.getProperty("f4plus.cloud.base")).getPort());
        }
        return cloud;
    }

    /** Logs in through DTShareAPI; on success keeps the user as ActivityLogin.loginSuccess does. */
    public static Login logIn(String account, String password) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Login login = new Login();
        DTShareAPI.get(activity).loginDeTu(account, password, login);
        waitUntil(() -> login.user != null || login.failure != null, 10000);
        return login;
    }

    /** A new cloud user, logged in. */
    public static String loggedInUser(String account) throws Exception {
        cloud().addUser(account, "secret1");
        assertNotNull(logIn(account, "secret1").user);
        return account;
    }

    /**
     * A project as the capture screens leave it: scenes of the four lens files (A to D, random
     * bytes of the given sizes) in a folder of the app's files.
     */
    public static F4PlusPanoramicProject newProject(String name, int scenes, int... fileSizes) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        folder.mkdirs();
        Random random = new Random(name.hashCode());
        ArrayList<Panoramic> list = new ArrayList<>();
        for (int s = 0; s < scenes; s++) {
            ArrayList<PanoramicFile> files = new ArrayList<>();
            for (int lens = 0; lens < 4; lens++) {
                byte[] bytes = new byte[fileSizes[(s * 4 + lens) % fileSizes.length]];
                random.nextBytes(bytes);
                File file = new File(folder, "scene" + s + "_" + (char) ('A' + lens) + ".JPG");
                Files.write(file.toPath(), bytes);
                PanoramicFile panoramicFile = new PanoramicFile();
                panoramicFile.setFilePath(file.getAbsolutePath());
                panoramicFile.setCameraUrl("http://127.0.0.101/SD/" + name + "/" + file.getName());
                files.add(panoramicFile);
            }
            Panoramic panoramic = new Panoramic();
            panoramic.setTitle("Scene " + s);
            panoramic.setThumbUrl(files.get(0).getFilePath());
            panoramic.setPanoramicFiles(files);
            list.add(panoramic);
        }
        F4PlusPanoramicProject project = new F4PlusPanoramicProject();
        project.setProjectName(name);
        project.setProjectDesc("A walk through " + name);
        project.setPanoramicArrayList(list);
        return project;
    }

    public static class Login implements DTLoginCallback {
        public volatile MineDetailInfo user;
        public volatile String failure;

        @Override
        public void loginOnLoadingUserInfo() {
        }

        @Override
        public void loginSuccess(MineDetailInfo info) {
            NetIdentity.saveUserInfo(info);
            user = info;
        }

        @Override
        public void loginCancel() {
            failure = "cancel";
        }

        @Override
        public void loginFailed(DTLoginCallback.Error error, String msg) {
            failure = msg;
        }

        @Override
        public void unInstallApp(int shareMedia) {
            failure = "uninstalled";
        }
    }

    /** The reply to one request. Made as an anonymous subclass, so that NetBase reads T. */
    public static class Reply<T> extends JsonToDataListener<T> {
        public volatile NetData<T> data;
        public volatile String failure;

        @Override
        public void onSuccess(int code, String response, NetData<T> data) {
            this.data = data;
        }

        @Override
        public void onFailure(int code, Throwable error) {
            failure = error.getMessage();
        }

        public Reply<T> await() throws InterruptedException {
            waitUntil(() -> data != null || failure != null, 10000);
            return this;
        }
    }

    /** The last upload state the project manager told its listeners. */
    public static class States implements ProjectManager.ProjectDataStateChangeCallBack {
        public volatile int last;

        @Override
        public void onProgressChange(F4PlusPanoramicProject data, int progress) {
        }

        @Override
        public void onUploadStateChange(F4PlusPanoramicProject data, int stateNew) {
            last = stateNew;
        }

        @Override
        public void onProjectAdd(F4PlusPanoramicProject data) {
        }

        @Override
        public void onProjectUpdate(F4PlusPanoramicProject data) {
        }

        @Override
        public void onProjectRemoved(F4PlusPanoramicProject data) {
        }
    }

    /** The project manager (as the capture screen's settings open it) on its cloud tab. */
    public static ActivityProjectManager openCloudTab() {
        ActivityProjectManager manager = Robolectric.buildActivity(ActivityProjectManager.class).setup().get();
        ((TabLayout) manager.findViewById(R.id.tabLayout)).getTabAt(1).select();
        settle();
        return manager;
    }

    /** The fragment a tab of the manager shows in its content area. */
    public static <T extends Fragment> T shown(ActivityProjectManager manager, Class<? extends Fragment> tab, Class<T> type) {
        for (Fragment page : manager.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(page)) return type.cast(page.getChildFragmentManager().findFragmentById(R.id.contentLayout));
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The list the fragment shows. */
    public static RecyclerView list(Fragment fragment) {
        settle();
        return (RecyclerView) fragment.getView().findViewById(R.id.recycleView);
    }

    @SuppressWarnings("unchecked")
    public static <T> AdapterBase<T, ?> adapter(RecyclerView list) {
        return (AdapterBase<T, ?>) list.getAdapter();
    }

    /** The row's view, once laid out. */
    public static View row(RecyclerView list, int position) {
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets posted work and the next frames (layout) run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
