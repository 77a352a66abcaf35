/*
 * Lists projects committed for upload, lets the user pause or resume each one, and closes itself
 * once the list is empty. initViews registers the activity with ProjectManager before filling the
 * adapter. After that, ProjectManager events drive the rows: progress and state reports update a
 * row in place, adds insert a row and removals delete it. A tap on a row's action icon reaches
 * onClickUpload, which either pauses an active upload or starts one through upload, and upload
 * checks the network first. A row's menu button asks ProjectManager to delete that project.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.upload.UploadTask;
import com.lanlevan.f4plus.ui.account.project.upload.core.UploadState;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.ui.divider.HorizontalDividerItemDecoration;
import com.lanlevan.module.widget.DTMenuItem;

import java.util.List;

public class ActivityUploadManager extends ActivityWithTitleBar implements AdapterItemClickListener, AdapterSimple.OnClickMenuListener, ProjectManager.ProjectDataStateChangeCallBack, AdapterUploadManager.OnClickUploadActionListener {

    private AdapterUploadManager adapter;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_activity_upload_manager, root, attachToRoot);
    }

    @Override
    public void initViews() {
        setTitle(R.string.project_uploadTitle);

        toggleBottomLineVisible(true);

        RecyclerView recycleView = (RecyclerView) findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getContext());
        // Rows are separated by white dividers 13 dp high.
        builder.color(Color.WHITE).size((int) DTUtils.dpToPxInt(getContext(), 13));
        recycleView.addItemDecoration(builder.build());

        adapter = new AdapterUploadManager();
        adapter.setOnClickUploadActionListener(this);
        adapter.setOnClickMenuListener(this);
        recycleView.setAdapter(adapter);
        // AdapterSimple reads this flag only when it creates a row holder, so it has to be set
        // before the list creates any rows.
        adapter.setSwipeEnable(false);

        // Registered before the initial load; onProjectAdd skips any project the adapter already
        // contains, so it does not add a row that the load inserted.
        ProjectManager.get().addCallback(this);

        loadUploadData();
    }

    @Override
    protected boolean configIsShowBackArrow(DTMenuItem backMenuItem) {
        backMenuItem.setImageResource(R.mipmap.ic_back_black);
        return true;
    }

    private void loadUploadData() {
        List<F4PlusPanoramicProject> projects = ProjectManager.get().getUploadIngProject();
        for (F4PlusPanoramicProject p : projects) {
            // Only committed projects whose state is not -3 are shown, which matches
            // onUploadStateChange dropping a row once its state becomes -3.
            if (p.isCommit() && p.getState() != -3) {
                adapter.itemInserted(p);
            }
        }
    }

    @Override
    public void onClickMenuItem(View view, int position) {
        F4PlusPanoramicProject project = (F4PlusPanoramicProject) adapter.getItemAt(position);
        // Nothing is removed from the adapter here; the row goes only when onProjectRemoved is
        // reported.
        ProjectManager.get().delSync(project.getId());
    }

    @Override
    public void onProgressChange(F4PlusPanoramicProject project, int progress) {
        // A report that comes in after a pause or failure is dropped, so it cannot show the row as
        // uploading again.
        if (project != null && adapter.contains(project)
                && UploadState.isIng(adapter.getItemAt(adapter.getIndexInList(project)).getState())) {
            LogUtil.i(this, "onProgressChange(  %d )", progress);
            adapter.itemProgressChange(project);
        }
    }

    @Override
    public void onUploadStateChange(F4PlusPanoramicProject project, int state) {
        LogUtil.i(this, "onUploadStateChange(  %d )", state);

        if (project != null && adapter.contains(project)) {
            // itemStateChange stores this same object in the adapter's list, so the state set here
            // is the one the row draws.
            project.setState(state);
            // State -3 removes the row and may close the screen, state 3 causes no redraw here,
            // and every other state redraws the row's icon and text.
            if (state == -3) {
                LogUtil.i(this, "上传完成");
                adapter.itemRemoved(project);

                checkListIsEmpty();
            } else if (state != 3) {
                adapter.itemStateChange(project);
            }
        }
    }

    @Override
    public void onProjectUpdate(F4PlusPanoramicProject project) {
    }

    @Override
    public void onProjectAdd(F4PlusPanoramicProject project) {
        //将上传项目添加到上传管理列表
        LogUtil.i(this, "onProjectAdd");
        // A project that is already listed is skipped, which avoids a duplicate row.
        if (project != null && !adapter.contains(project)) {
            adapter.itemInserted(project);
        }
    }

    @Override
    public void onProjectRemoved(F4PlusPanoramicProject project) {
        adapter.itemRemoved(project);

        checkListIsEmpty();
    }

    @Override
    public void onClickUpload(int position) {
        F4PlusPanoramicProject project = (F4PlusPanoramicProject) adapter.getItemAt(position);
        // Uploads for which isIng is true are paused, and any other state starts an upload.
        boolean isIng = UploadState.isIng(project.getState());
        if (isIng) {
            UploadTask.get().pause(project.getId());
        } else {
            upload(project.getId());
        }
    }

    /**
     * 开始上传
     *
     * @param projectID 项目id
     */
    private void upload(final Long projectID) {

        // Only the mobile-data branch uses this lookup, because it needs the sizes; on Wi-Fi the
        // upload starts from the id alone.
        F4PlusPanoramicProject projectr = ProjectManager.get().getProjectByIdSync(projectID);

        if (NetworkUtils.isWiFiConnected(getContext())) {
            //F4Plus热点
            if (CameraManager.checkCameraConnectedBySsid(NetworkUtils.getSSID(this))) {
                toast(R.string.project_noneNetSwitchTip);
            } else {
                UploadTask.get().upload(projectID);
            }
        } else {

            // Off Wi-Fi, nothing happens when no project matches the id.
            if (projectr != null) {

                //有网路提示
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    final DTTipDialog dialog = new DTTipDialog(getContext());
                    // The prompt shows the bytes still to send, total minus already sent; for
                    // example, 50 MB total with 20 MB sent shows a formatted 30 MB.
                    String desc = getString(R.string.project_uploadMobileNetTipDesc, FileUtil.formetFileSize(projectr.getTotalFileSize() - projectr.getSoFarFileSize()));
                    dialog.setTitle(getString(R.string.project_uploadMobileNetTipTitle))
                            .updateMessage(desc)
                            .setNegativeText(R.string.project_cancel)
                            .setOnNegativeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveText(R.string.project_ok)
                            .setPositiveTextColor(Color.parseColor("#007AFF"))
                            .setOnPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // On mobile data the upload starts only after the user
                                    // confirms.
                                    UploadTask.get().upload(projectID);
                                }
                            })
                            .show();
                }
                //无网络提示
                else {
                    toast(R.string.project_noneNetSwitchTip);
                }
            }
        }

    }

    private void checkListIsEmpty() {
        // Called after each removal, so the activity finishes as soon as the last row goes.
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }

    @Override
    public void onItemClickListener(int position, RecyclerView.ViewHolder holder, View v) {

    }
}
