/*
 * Shows the user's local panoramic projects that have not been committed yet, in a swipeable
 * vertical list. initViews builds the list, then reLoadList registers this fragment with
 * ProjectManager and fills the adapter from the stored rows. After that the list is kept current
 * only through ProjectManager callbacks: committed projects leave the list, known ones are updated
 * and new ones go in at the top. Whenever the adapter ends up with no rows, the error callback set
 * by the host is told, so the host can swap in an empty view.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.datamodule.widget.recycler.RefreshListenerAdapter;
import com.lanlevan.datamodule.widget.recycler.TwinklingRefreshLayout;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.data.scene.ActivitySceneManager;
import com.lanlevan.f4plus.ui.account.project.db.DBPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.widget.SwipeItemLayout;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.GsonUtil;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.ui.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FragmentLocal extends FragmentBase implements AdapterSimple.OnClickMenuListener, AdapterItemClickListener,
    View.OnClickListener, ProjectManager.ProjectDataStateChangeCallBack, ProjectManager.ProjectLoadedCallback {

  /**
   * The list, its adapter and the parsed projects from the first load; all are set in initViews,
   * so no callback may touch them before it runs.
   */
  RecyclerView recyclerView;
  AdapterSimpleLocal adapterSimple;
  ArrayList<F4PlusPanoramicProject> dataSource;
  /**
   * Host hook told through onDataListEmpty when the adapter has no rows; it may stay null, and
   * then emptiness is not reported.
   */
  DataListErrorCallback<F4PlusPanoramicProject> dataListErrorCallback;
  DataListChangeCallback<F4PlusPanoramicProject> dataLoadedCallback;


  @Nullable
  @Override
  public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.project_fragment_cloud, null);
  }

  FragmentManager fragmentManager;
  TwinklingRefreshLayout refreshLayout;

  @Override
  public void initViews() {
    recyclerView = (RecyclerView) findViewById(R.id.recycleView);
    adapterSimple = new AdapterSimpleLocal();
    fragmentManager = getChildFragmentManager();

    dataSource = new ArrayList<>();
    // Rows are spaced by a white 13dp divider, and the swipe touch listener lets a row slide open
    // to show its menu.
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
    HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getContext());
    builder.color(Color.WHITE).size(DTUtils.dpToPxInt(getContext(), 13));
    recyclerView.addItemDecoration(builder.build());
    recyclerView.setAdapter(adapterSimple);

    adapterSimple.setOnClickMenuListener(this);
    adapterSimple.setItemClickListener(this);
    recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

    refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
    // Pull-to-refresh and load-more are both turned off, so the listener below only runs if
    // something enables them or triggers them directly.
    refreshLayout.setEnableRefresh(false);
    refreshLayout.setEnableLoadmore(false);
    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
      @Override
      public void onRefresh(TwinklingRefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        adapterSimple.clearItems();
      }

      @Override
      public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
      }
    });
    reLoadList();
  }

  @Override
  public void onClick(View v) {

  }



  public void setDataLoadedCallback(DataListChangeCallback<F4PlusPanoramicProject> dataLoadedCallback) {
    this.dataLoadedCallback = dataLoadedCallback;
  }

  public void setDataListErrorCallback(DataListErrorCallback<F4PlusPanoramicProject> dataListErrorCallback) {
    this.dataListErrorCallback = dataListErrorCallback;
  }

  /**
   * Clears the adapter and fills it from every stored row whose JSON parses and is not yet
   * committed. Rows that fail to parse are skipped. The database id is copied onto each parsed
   * project, because deletion in onClickMenuItem uses getId.
   */
  private void reLoadList() {
    adapterSimple.clearItems();
    // addCallback is chained before loadAll, so this fragment is registered for change events as
    // soon as the stored data is read.
    List<DBPanoramicProject> list = ProjectManager.get().addCallback(this).loadAll();
    if (!list.isEmpty()) {
      for (DBPanoramicProject panoramicProject : list) {
        Long id = panoramicProject.getId();
        F4PlusPanoramicProject tmp = GsonUtil.createFromJsonString(panoramicProject.getJsonValue(), F4PlusPanoramicProject.class);
        if (tmp != null) {
          if (!tmp.isCommit()) {
            tmp.setId(id);
            dataSource.add(tmp);
          }
        }
      }
      // The adapter receives the whole batch in one call; on an empty store the insert is skipped,
      // but the empty check below still runs.
      adapterSimple.itemInserted(dataSource);
    }
    changeUiLoginState(true);
  }



  /**
   * Fires onDataListEmpty whenever the adapter holds zero rows, for example after the last project
   * is removed or committed.
   */
  public void changeUiLoginState(boolean isLogin) {

    if (dataListErrorCallback != null) {
      if (adapterSimple.getItemCount() == 0) {
        dataListErrorCallback.onDataListEmpty();
      }
    }
  }

  @Override
  public void onProgressChange(F4PlusPanoramicProject tag, int percent) {
    
  }

  @Override
  public void onUploadStateChange(final F4PlusPanoramicProject tag, int state) {

    // State -1 is the only one acted on here: it shows a toast saying the file upload failed.
    if (state == -1) {
      toast("文件上传出错");
    }
  }

  @Override
  public void onClickMenuItem(View menuView, int position) {
    // Asks ProjectManager to delete by the stored id; the adapter is not changed here, since rows
    // leave the list only through onProjectRemoved or onProjectLoaded.
    F4PlusPanoramicProject item = adapterSimple.getItemAt(position);
    ProjectManager.get().del(item.getId());
  }

  @Override
  public void onItemClickListener(int position, RecyclerView.ViewHolder holder, View view) {
    Intent intent = new Intent(getContext(), ActivitySceneManager.class);
    // The tapped project is handed to the scene screen under the extra key "project".
    intent.putExtra("project", adapterSimple.getItemAt(position));
    startActivity(intent);
  }

  @Override
  public void onProjectAdd(F4PlusPanoramicProject tag) {
    onProjectLoaded(tag);
  }

  /**
   * Single place where incoming projects are merged into the list. The isAdded guard keeps
   * callbacks that arrive after detach away from the views. A committed project is removed; an
   * uncommitted one is updated if already present, or else inserted at index 0 and scrolled into
   * view. The empty check then runs, so committing the last row leads to onDataListEmpty.
   */
  @Override
  public void onProjectLoaded(F4PlusPanoramicProject tag) {
    if (tag != null && isAdded()) {
      if (tag.isCommit()) {
        adapterSimple.itemRemoved(tag);
      } else if (adapterSimple.contains(tag)) {
        adapterSimple.itemUpdate(tag);
      } else {
        adapterSimple.itemInserted(0 ,tag);
        recyclerView.scrollToPosition(0);
      }
      changeUiLoginState(true);
    }
  }

  @Override
  public void onProjectUpdate(F4PlusPanoramicProject tag) {
    onProjectLoaded(tag);
  }

  /**
   * Drops the row and rechecks emptiness, but only while attached.
   */
  @Override
  public void onProjectRemoved(F4PlusPanoramicProject tag) {
    if (isAdded()) {
      adapterSimple.itemRemoved(tag);
      changeUiLoginState(true);
    }
  }
}
