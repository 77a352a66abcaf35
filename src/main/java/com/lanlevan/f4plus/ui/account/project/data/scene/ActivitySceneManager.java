/*
 * Hosts one project's scene list and drives the capture, edit and publish cycle for its scenes.
 * The project arrives as a parcelable extra and is passed to FragmentSceneList through the same
 * extras; the fragment reports when the list is empty so that an empty placeholder can replace it
 * in the same container. A capture started through TakePhotoConnect comes back here, is wrapped in
 * a Panoramic and handed to the list fragment, which opens the editor. The editor's result also
 * returns here and is applied through editFinished, and a successful publish result closes the
 * screen.
 */
package com.lanlevan.f4plus.ui.account.project.data.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectCommit;
import com.lanlevan.f4plus.ui.account.project.create.TakePhotoConnect;
import com.lanlevan.f4plus.ui.account.project.data.DataListErrorCallback;
import com.lanlevan.f4plus.ui.account.project.data.FragmentEmpty;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.module.app.ActivityWithOneActiveFragment;
import com.lanlevan.module.widget.DTMenuItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 场景 编辑
 */

public class ActivitySceneManager extends ActivityWithOneActiveFragment implements DataListErrorCallback<F4PlusPanoramicProject>, View.OnClickListener {
    /**
     * Extra key for the parcelable project; the whole extras bundle is forwarded to
     * FragmentSceneList, which reads the project under the same key.
     */
    public static final String KEY_PROJECT = "project";
    /**
     * All of these request codes are routed in onActivityResult; FragmentSceneList also uses the
     * edit code when it starts the editor from this activity, and the photo and wifi codes are
     * given to TakePhotoConnect.
     */
    public static final int CODE_REQUEST_TAKEN_PHOTO = 100;
    public static final int CODE_REQUEST_EDIT_PHOTO = 101;
    public static final int CODE_REQUEST_COMMIT = 102;
    public static final int CODE_REQUEST_WIFI = 103;

    FragmentEmpty fragmentEmpty;
    FragmentSceneList fragmentSceneList;
    F4PlusPanoramicProject f4PlusPanoramicProject;
    private TakePhotoConnect takePhotoConnect;

    private String projectFolder;

    @Override
    public View getViewContent(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToRoot) {
        return layoutInflater.inflate(R.layout.project_activity_scene_manager, parent, attachToRoot);
    }

    @Override
    public void initViews() {
        getBackMemuItem().setImageResource(R.mipmap.ic_back_black);
        toggleBottomLineVisible(false);

        // The project extra must be present, because its path and name are read right away.
        f4PlusPanoramicProject = getIntent().getParcelableExtra(KEY_PROJECT);
        projectFolder = f4PlusPanoramicProject.getProjectPath();
        TextView textView = getTitleMenuItem().getLabelView();
        String projectName = f4PlusPanoramicProject.getProjectName();
        // Long names are shortened for the title: a 12-character name such as "Office Tower" keeps
        // its first 9 characters and becomes "Office To...". The trimmed length decides whether to
        // cut, but the cut is taken from the untrimmed name.
        if (projectName.trim().length() > 10) {
            projectName = projectName.substring(0, 9) + "...";
        }
        textView.setText(projectName);

        fragmentSceneList = new FragmentSceneList();
        // Passing the extras lets the fragment find the project under KEY_PROJECT in reLoadList.
        fragmentSceneList.setArguments(getIntent().getExtras());
        fragmentSceneList.setDataListErrorCallback(this);
        replaceFragment(fragmentSceneList, R.id.frameLayout);
        // If the fragment has not built its adapter yet, this call only loads the project from the
        // arguments; the fragment's own initViews calls reLoadList again to fill the list.
        fragmentSceneList.reLoadList();
        takePhotoConnect = new TakePhotoConnect(this, CODE_REQUEST_TAKEN_PHOTO, CODE_REQUEST_WIFI);

        findViewById(R.id.captureView).setOnClickListener(this);

    }

    @Override
    public void onDataLoadError(String errorMsg) {

    }

    @Override
    public void onDataListEmpty() {
        // A new placeholder is built only when none is attached, so repeated empty notifications
        // do not keep replacing the container.
        if (fragmentEmpty == null || !fragmentEmpty.isAdded()) {
            fragmentEmpty = new FragmentEmpty();
            Bundle bundle = new Bundle();
            bundle.putBoolean("empty", true);
            bundle.putBoolean("login", true);

            bundle.putString("emptyText", getResources().getString(R.string.project_emptySceneList));
            fragmentEmpty.setArguments(bundle);
            replaceFragment(fragmentEmpty, R.id.frameLayout);
        }
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem dtMenuItem) {
        super.onRightMenuItemClicked(dtMenuItem);
        // Publishing needs at least one scene: the project is first saved through ProjectManager,
        // then the commit screen receives it as "data" and reports back under CODE_REQUEST_COMMIT.
        if (!f4PlusPanoramicProject.isEmpty()) {
            ProjectManager.get().addOrReplace(f4PlusPanoramicProject, null);
            Intent intent = new Intent(getContext(), ActivityProjectCommit.class);
            intent.putExtra("data", f4PlusPanoramicProject);
            startActivityForResult(intent, CODE_REQUEST_COMMIT);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.captureView:
                takePhotoConnect.startTakenPhoto(getTakenSavePath());
                break;
        }
    }

    /**
     * The save path is the project folder plus the current scene count, so with 3 scenes the
     * capture goes to "<projectFolder>/3".
     */
    public String getTakenSavePath() {
        int projectSceneAmount = f4PlusPanoramicProject.getProjectSceneAmount();
        File file = new File(projectFolder, projectSceneAmount + "");
        return file.getAbsolutePath();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finished capture is not added to the list directly: its files, calibration, weight
        // image and thumbnail are packed into a Panoramic and sent to the editor first.
        if (requestCode == CODE_REQUEST_TAKEN_PHOTO && resultCode == RESULT_OK) {
            //拍摄成功
            ArrayList panoramicFiles = data.getParcelableArrayListExtra("data");
            String calibration = data.getStringExtra("calibration");
            String weightImgPath = data.getStringExtra("weight");
            String thumbUrl = data.getStringExtra("thumb");

            Panoramic panoramic = new Panoramic();
            panoramic.setPanoramicFiles(panoramicFiles);
            panoramic.setCalibration(calibration);
            panoramic.setWeightImgPath(weightImgPath);
            panoramic.setThumbUrl(thumbUrl);
            fragmentSceneList.startEdit(this, panoramic, getTakenSavePath());

        } else if (requestCode == CODE_REQUEST_EDIT_PHOTO && resultCode == RESULT_OK) {
            Panoramic panoramic = data.getParcelableExtra("data");
            // While the empty placeholder fills the container the list fragment is not added, so
            // it gets the project back and is shown again before the edited scene is applied.
            if (!fragmentSceneList.isAdded()) {
                fragmentSceneList.setF4PlusPanoramicProject(f4PlusPanoramicProject);
                replaceFragment(fragmentSceneList, R.id.frameLayout);
            }
            fragmentSceneList.editFinished(panoramic);
        } else if (requestCode == CODE_REQUEST_COMMIT && resultCode == RESULT_OK) {
            // After a successful publish this screen closes.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
