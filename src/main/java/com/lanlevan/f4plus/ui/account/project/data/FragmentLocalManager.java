/*
 * Hosts the local project page and switches its content area between the project list and an
 * empty-state fragment. The choice comes from rereading ProjectManager storage: the list is shown
 * if any parsed project is still uncommitted. The embedded list also reports when it becomes
 * empty, through the DataListErrorCallback methods. Separately, a banner shows how many committed
 * projects are uploading; it appears only when the user is logged in. The banner is refreshed on
 * every ProjectManager event and on the login broadcast, and tapping it opens the upload manager.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.libs.GsonUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.user.NetIdentity;

import java.util.List;

public class FragmentLocalManager extends FragmentBase implements ProjectManager.ProjectDataStateChangeCallBack, DataListErrorCallback<F4PlusPanoramicProject>, View.OnClickListener {
    /**
     * Both children are created once in initViews. fragmentEmpty may later be replaced by a new
     * instance when the empty view has to be shown again.
     */
    FragmentLocal fragmentLocal;
    FragmentManager fragmentManager;
    FragmentEmpty fragmentEmpty;

    @Nullable
    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_list, null);
    }

    @Override
    public void initViews() {

        // Listens for the login state broadcast, so the upload banner, which depends on
        // NetIdentity.isLogin, can be redrawn.
        registerBroadcastReceiver(new String[]{"com.lanlevan.login.stateChange"});
        fragmentLocal = new FragmentLocal();
        fragmentLocal.setDataListErrorCallback(this);
        fragmentEmpty = new FragmentEmpty();

        fragmentManager = getChildFragmentManager();
        // 更新数据
        ProjectManager.get().addCallback(this);

        // fragmentManager must already be assigned here, because changeUiLoginState does nothing
        // while it is null.
        changeUiLoginState(true, dataListEmpty());
        ProjectManager.get().addCallback(this);

        uploadProjectCountInfo(getUploadFileCount());
        findViewById(R.id.uploadDataInfo).setOnClickListener(this);
    }


    /**
     * Shows the banner with the formatted count only when the count is above zero and the user is
     * logged in; otherwise the banner is hidden. isAdded is checked first because findViewById and
     * getString need an attached fragment.
     */
    public void uploadProjectCountInfo(final int count) {
        if (isAdded()) {
            TextView tipInfo = (TextView) findViewById(R.id.uploadDataInfo);
            if (count > 0 && NetIdentity.isLogin()) {
                String tips = getString(R.string.project_uploadProjectCountFormat, count);

                tipInfo.setText(tips);
                if (tipInfo.getVisibility() != View.VISIBLE) {
                    tipInfo.setVisibility(View.VISIBLE);
                }
            } else {
                if (tipInfo.getVisibility() != View.GONE) {
                    tipInfo.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Returns false at the first stored project that parses and is not committed. It returns true
     * for an empty store, for rows that all fail to parse, and for rows that are all committed.
     */
    private boolean dataListEmpty() {
        List<DBPanoramicProject> list = ProjectManager.get().loadAll();
        if (!list.isEmpty()) {
            for (DBPanoramicProject panoramicProject : list) {
                F4PlusPanoramicProject tmp = GsonUtil.createFromJsonString(panoramicProject.getJsonValue(), F4PlusPanoramicProject.class);
                if (tmp != null) {
                    if (!tmp.isCommit()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Swaps the child shown in contentLayout. The empty branch makes and installs a new
     * FragmentEmpty, with the empty and login flags and the local empty text, only if the current
     * one is not attached; repeated empty events therefore don't replace it again. The list branch
     * installs fragmentLocal only if it is not already attached. commitAllowingStateLoss lets the
     * swap run after the host state was saved, without throwing.
     */
    public void changeUiLoginState(boolean isLogin, boolean isEmpty) {

        if (isAdded() && fragmentManager != null) {
            Bundle bundle = new Bundle();
            if (isEmpty) {
                if (fragmentEmpty == null || !fragmentEmpty.isAdded()) {
                    fragmentEmpty = new FragmentEmpty();
                    bundle.putBoolean("empty", isEmpty);
                    bundle.putBoolean("login", isLogin);
                    bundle.putString("emptyText", getResources().getString(R.string.project_emptyLocal));
                    fragmentEmpty.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.contentLayout, fragmentEmpty).commitAllowingStateLoss();
                }
            } else {
                if (fragmentLocal != null && !fragmentLocal.isAdded()) {
                    fragmentManager.beginTransaction().replace(R.id.contentLayout, fragmentLocal).commitAllowingStateLoss();
                }
            }
        }

    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            if ("com.lanlevan.login.stateChange".equals(action)) {
                uploadProjectCountInfo(getUploadFileCount());
            }
        }
    }

    /**
     * Progress events only refresh the banner count.
     */
    @Override
    public void onProgressChange(F4PlusPanoramicProject tag, int percent) {
        uploadProjectCountInfo(getUploadFileCount());
    }

    @Override
    public void onUploadStateChange(F4PlusPanoramicProject tag, int state) {
        uploadProjectCountInfo(getUploadFileCount());
        if (state == -1) {
            toast("文件上传出错");
        }
    }

    /**
     * Additions and removals can change whether any uncommitted project exists, so both recheck
     * storage and may switch between list and empty view; updates only refresh the banner.
     */
    @Override
    public void onProjectAdd(F4PlusPanoramicProject tag) {
        uploadProjectCountInfo(getUploadFileCount());
        changeUiLoginState(true, dataListEmpty());
    }

    @Override
    public void onProjectUpdate(F4PlusPanoramicProject tag) {
        uploadProjectCountInfo(getUploadFileCount());
    }

    @Override
    public void onProjectRemoved(F4PlusPanoramicProject tag) {
        uploadProjectCountInfo(getUploadFileCount());
        changeUiLoginState(true, dataListEmpty());
    }

    @Override
    public void onDataListEmpty() {
        changeUiLoginState(true, true);
    }

    @Override
    public void onDataLoadError(String msg) {
        changeUiLoginState(true, true);
    }

    /**
     * Counts projects from getUploadIngProject that are committed and whose state is not -3. For
     * example, a committed project in state 0, a committed one in state -3 and an uncommitted one
     * give a count of 1.
     */
    public int getUploadFileCount() {
        List<F4PlusPanoramicProject> uploadList = ProjectManager.get().getUploadIngProject();
        int count = 0;
        for (F4PlusPanoramicProject panoramicProject : uploadList) {
            if (panoramicProject.isCommit() && panoramicProject.getState() != -3) {
                count++;
            }
        }
        LogUtil.i(this, "正在上传的文件数量:" + count);
        return count;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.uploadDataInfo) {
            Intent intent = new Intent(getContext(), ActivityUploadManager.class);
            startActivity(intent);
        }
    }


}
