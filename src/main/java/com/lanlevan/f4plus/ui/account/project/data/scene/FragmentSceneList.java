/*
 * Shows the scenes of one project in a vertical list and keeps the list in step with the project's
 * own scene list. The project comes from setF4PlusPanoramicProject or, if none was set, from the
 * arguments under ActivitySceneManager.KEY_PROJECT. reLoadList rebuilds the adapter from that
 * project and keeps only scenes with exactly four panoramic files. Item clicks open the scene
 * editor through the host activity, which later passes the result back to editFinished;
 * editFinished updates both lists and saves the project through ProjectManager. Whenever the list
 * becomes empty, the error callback is told and the publish menu item is hidden.
 */
package com.lanlevan.f4plus.ui.account.project.data.scene;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.datamodule.widget.recycler.RefreshListenerAdapter;
import com.lanlevan.datamodule.widget.recycler.TwinklingRefreshLayout;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.create.ActivityProjectSceneEdit;
import com.lanlevan.f4plus.ui.account.project.data.AdapterSimple;
import com.lanlevan.f4plus.ui.account.project.data.DataListChangeCallback;
import com.lanlevan.f4plus.ui.account.project.data.DataListErrorCallback;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.widget.SwipeItemLayout;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.ui.divider.HorizontalDividerItemDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * 场景列表（针对单项目）
 */

public class FragmentSceneList extends FragmentBase implements AdapterSimple.OnClickMenuListener, AdapterItemClickListener, ProjectManager.ProjectDataStateChangeCallBack, ProjectManager.ProjectLoadedCallback {


    RecyclerView recyclerView;
    TwinklingRefreshLayout refreshLayout;
    DataListErrorCallback<F4PlusPanoramicProject> dataListErrorCallback;
    DataListChangeCallback<F4PlusPanoramicProject> dataLoadedCallback;
    AdapterSceneList adapterSceneList;

    F4PlusPanoramicProject f4PlusPanoramicProject;

    FragmentManager fragmentManager;
    /**
     * Position in the project's scene list of the scene last sent to the editor, or -1 when that
     * scene was not found there, as with a fresh capture.
     */
    private int edieIndex = -1;

    @Override
    public View getContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.project_fragment_scene_list, null);
    }

    @Override
    public void initViews() {
        // The host's right menu item becomes the publish action; checkNotifyEmpty later hides it
        // while there are no scenes.
        getActivityRightMenuItem().setTextColor(Color.parseColor("#3A3A3A")).setText(R.string.project_publish);
        toggleRightMenuItemVisible(true);

        recyclerView = findViewById(R.id.recycleView);
        adapterSceneList = new AdapterSceneList();
        fragmentManager = getChildFragmentManager();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getContext());
        builder.color(Color.WHITE).size(DTUtils.dpToPxInt(getContext(), 13));
        recyclerView.addItemDecoration(builder.build());
        recyclerView.setAdapter(adapterSceneList);
        adapterSceneList.setOnClickMenuListener(this);
        adapterSceneList.setItemClickListener(this);

        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        refreshLayout = findViewById(R.id.refreshLayout);
        // 下拉刷新
        refreshLayout.setEnableRefresh(false);
        //上拉加载时触发
        refreshLayout.setEnableLoadmore(false);

        // Refresh and load-more are both switched off just above; the refresh branch would only
        // clear the adapter and would not refill it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                adapterSceneList.clearItems();

            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

            }
        });
        // Fills the adapter now that it exists; an earlier call made before initViews had no
        // adapter to fill.
        reLoadList();


    }

    public void setDataLoadedCallback(DataListChangeCallback<F4PlusPanoramicProject> dataLoadedCallback) {
        this.dataLoadedCallback = dataLoadedCallback;
    }

    public void setDataListErrorCallback(DataListErrorCallback<F4PlusPanoramicProject> dataListErrorCallback) {
        this.dataListErrorCallback = dataListErrorCallback;
    }

    public void setF4PlusPanoramicProject(F4PlusPanoramicProject f4PlusPanoramicProject) {
        this.f4PlusPanoramicProject = f4PlusPanoramicProject;
    }

    public void reLoadList() {
        Bundle arguments = getArguments();
        // A project that was set directly takes priority, so after setF4PlusPanoramicProject the
        // arguments are not read again.
        if (f4PlusPanoramicProject == null && arguments != null) {
            f4PlusPanoramicProject = arguments.getParcelable(ActivitySceneManager.KEY_PROJECT);
        }
        // Without an adapter nothing is listed, but checkNotifyEmpty still runs and, finding no
        // adapter, shows the publish item.
        if (adapterSceneList != null) {
            adapterSceneList.clearItems();
            if (f4PlusPanoramicProject != null) {
                addPanoramic(f4PlusPanoramicProject.getPanoramicArrayList());
            }
        }
        checkNotifyEmpty();
    }

    /**
     * Empty means the adapter has no items, that is, no scene passed checkPanoramicSuccess, even
     * if the project itself holds scenes.
     */
    private void checkNotifyEmpty() {
        if (adapterSceneList != null && adapterSceneList.getItemCount() == 0) {
            if (dataListErrorCallback != null) {
                dataListErrorCallback.onDataListEmpty();
            }
            toggleRightMenuItemVisible(false);

        } else {
            toggleRightMenuItemVisible(true);
        }
    }

    public void addPanoramic(ArrayList<Panoramic> panoramicArrayList) {
        // Null or empty input is ignored entirely, including the empty check; other input is
        // filtered and inserted as one batch.
        if (adapterSceneList != null && panoramicArrayList != null && !panoramicArrayList.isEmpty()) {
            ArrayList<Panoramic> tepmList = new ArrayList<>();
            for (Panoramic panoramic : panoramicArrayList) {
                if (checkPanoramicSuccess(panoramic)) {
                    tepmList.add(panoramic);
                }
            }
            adapterSceneList.itemInserted(tepmList);
            checkNotifyEmpty();
        }

    }

    public void addPanoramic(Panoramic panoramic) {
        if (checkPanoramicSuccess(panoramic)) {
            adapterSceneList.itemInserted(panoramic);
        }
        checkNotifyEmpty();
    }

    public void updatePanoramic(int index, Panoramic panoramic) {
        // Indexes outside the adapter's current range are ignored; otherwise the adapter's entry
        // is replaced in place and only that row is redrawn.
        if (index >= 0 && index < adapterSceneList.getItemCount()) {
            adapterSceneList.getAdapterData().set(index, panoramic);
            adapterSceneList.notifyItemChanged(index);
        }
    }

    private boolean checkPanoramicSuccess(Panoramic panoramic) {
        // A scene counts as complete only with exactly four panoramic files; a scene with 3 or 5
        // files, or with no file list, is not listed.
        return panoramic != null && panoramic.getPanoramicFiles() != null && panoramic.getPanoramicFiles().size() == 4;
    }

    public void delPanoramic(Panoramic panoramic) {
        // The row is removed first and then the scene is deleted from the stored project;
        // checkNotifyEmpty may then hand the screen to the empty placeholder.
        adapterSceneList.itemRemoved(panoramic);
        ProjectManager.get().delPanoramic(f4PlusPanoramicProject.getId(), panoramic, true);
        checkNotifyEmpty();
        adapterSceneList.notifyDataSetChanged();

    }

    public void startEdit(Activity activity, Panoramic panoramic, String path) {
        // indexOf relies on Panoramic equality. The position is remembered so that editFinished
        // can still place an edited copy that no longer equals the original.
        ArrayList<Panoramic> temp = f4PlusPanoramicProject.getPanoramicArrayList();
        if (temp != null) {
            edieIndex = temp.indexOf(panoramic);
        }
        Intent intent = new Intent(activity, ActivityProjectSceneEdit.class);
        intent.putExtra("panoramic", panoramic);
        intent.putExtra("path", path);
        // The editor is started from the given activity, so its result arrives in that activity's
        // onActivityResult under CODE_REQUEST_EDIT_PHOTO.
        activity.startActivityForResult(intent, ActivitySceneManager.CODE_REQUEST_EDIT_PHOTO);

    }

    public void editFinished(Panoramic panoramic) {
        if (panoramic != null && f4PlusPanoramicProject != null) {
            ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject.getPanoramicArrayList();
            // When the project has no scene list yet, a new one is created; setPanoramicArrayList
            // below attaches it to the project.
            if (panoramicArrayList == null) {
                panoramicArrayList = new ArrayList<>();
            }
            // There are three cases. An equal scene is replaced where it is. Otherwise, when
            // edieIndex is -1 the scene is appended (for example a new capture); else it replaces
            // the entry at edieIndex.
            if (panoramicArrayList.contains(panoramic)) {
                int index = panoramicArrayList.indexOf(panoramic);
                panoramicArrayList.set(index, panoramic);
                updatePanoramic(index, panoramic);
            } else {
                if (edieIndex == -1) {
                    panoramicArrayList.add(panoramic);
                    addPanoramic(panoramic);
                } else {
                    panoramicArrayList.set(edieIndex, panoramic);
                    updatePanoramic(edieIndex, panoramic);

                }
            }
            f4PlusPanoramicProject.setPanoramicArrayList(panoramicArrayList);
            // After the list changes, file sizes are recalculated and the project is saved through
            // ProjectManager.addOrReplaceSync.
            f4PlusPanoramicProject.reloadFileSize();
            ProjectManager.get().addOrReplaceSync(f4PlusPanoramicProject, true);

        }

    }

    @Override
    public void onClickMenuItem(View view, int position) {
        // A menu click on a row deletes that row's scene.
        Panoramic panoramic = adapterSceneList.getItemAt(position);
        delPanoramic(panoramic);
    }

    @Override
    public void onItemClickListener(int i, RecyclerView.ViewHolder viewHolder, View view) {
        Panoramic panoramic = adapterSceneList.getItemAt(i);
        // The save path uses the row position, so the row at position 2 is edited into
        // "<projectPath>/2".
        startEdit(getActivity(), panoramic, getTakenSavePath(i));
    }

    public String getTakenSavePath(int index) {
        File file = new File(f4PlusPanoramicProject.getProjectPath(), index + "");
        return file.getAbsolutePath();
    }

    @Override
    public void onProjectAdd(F4PlusPanoramicProject project) {
        onProjectLoaded(project);

    }

    @Override
    public void onProjectRemoved(F4PlusPanoramicProject project) {

    }

    @Override
    public void onProjectLoaded(F4PlusPanoramicProject project) {
        // The project argument is not used; the list is rebuilt from the project this fragment
        // already holds.
        reLoadList();
    }

    @Override
    public void onUploadStateChange(F4PlusPanoramicProject project, int state) {

    }

    @Override
    public void onProgressChange(F4PlusPanoramicProject project, int total) {

    }

    @Override
    public void onProjectUpdate(F4PlusPanoramicProject project) {
        onProjectLoaded(project);
    }
}
