/*
 * A list of cloud projects: a RecyclerView with swipe menus inside a pull-to-refresh layout, paged
 * by the id of the last item received. initViews wires the adapter and refresh listeners and then
 * starts a refresh, so the first page loads through the same path as a pull. Pull-to-refresh
 * reloads from id 0, load-more passes the last id seen, and each response finishes the matching
 * animation and appends its page. Empty results and errors, including being on a camera's Wi-Fi,
 * go to an outside DataListErrorCallback. Tapping a finished project opens the player, and the
 * swipe menu deletes a project on the server.
 */
package com.lanlevan.f4plus.ui.account.project.data;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlevan.datamodule.widget.recycler.RefreshListenerAdapter;
import com.lanlevan.datamodule.widget.recycler.TwinklingRefreshLayout;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.widget.SwipeItemLayout;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.AppLanguageState;
import com.lanlevan.module.app.DTBaseApplication;
import com.lanlevan.module.app.EnumLanguage;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.user.NetIdentity;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.ui.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * 云端全景视频列表
 */
public class FragmentCloud extends FragmentBase implements AdapterItemClickListener, AdapterSimple.OnClickMenuListener {

    /**
     * Holds the shown projects; it is non-null only after initViews, which onRefreshUserData
     * checks before loading.
     */
    private AdapterSimpleCloud adapterSimple;
    private TwinklingRefreshLayout refreshLayout;
    private Long lastIdRequestId;//请求云端列表时 lastId的值，下次请求的ID是在Data集合中截取

    /**
     * Set by the owner to learn about empty lists and load errors; while it is null those events
     * are dropped.
     */
    private DataListErrorCallback<F4PlusPanoramicProject> dataListErrorCallback;
    private DataListChangeCallback<F4PlusPanoramicProject> dataLoadedCallback;

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.project_fragment_cloud, null);
    }

    @Override
    public void initViews() {
        RecyclerView recycleView = (RecyclerView) findViewById(R.id.recycleView);
        adapterSimple = new AdapterSimpleCloud();
        recycleView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getContext());
        builder.color(Color.WHITE).size(DTUtils.dpToPxInt(getContext(), 13));
        recycleView.addItemDecoration(builder.build());
        recycleView.setAdapter(adapterSimple);
        adapterSimple.setOnClickMenuListener(this);
        adapterSimple.setItemClickListener(this);
        recycleView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getContext()));

        //上拉加载更多
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        //启用下拉刷新和加载更多
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        // Pull-down reloads from the start; pull-up sends the id of the last loaded project so the
        // next page follows it.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                onRefreshUserData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                onRefreshUserData(false, lastIdRequestId);
            }
        });
        // Starting the refresh fires onRefresh above, which performs the first load.
        refreshLayout.startRefresh();
    }

    public void setDataLoadedCallback(DataListChangeCallback<F4PlusPanoramicProject> dataLoadedCallback) {
        this.dataLoadedCallback = dataLoadedCallback;
    }

    public void setDataListErrorCallback(DataListErrorCallback<F4PlusPanoramicProject> dataListErrorCallback) {
        this.dataListErrorCallback = dataListErrorCallback;
    }

    /**
     * A full reload: refresh is true and lastId is 0, so the list is cleared before the request
     * and again when the response arrives. The owner also calls this when the fragment is already
     * shown.
     */
    public void onRefreshUserData() {
        onRefreshUserData(true, 0L);
    }

    /**
     * 删除项目
     */
    @Override
    public void onClickMenuItem(View view, final int position) {
        // Deletes the project at the swiped position on the server. On a success code, the item at
        // that same position when the response arrives is removed. The empty check runs either
        // way, so a list that is now empty switches the owner to its empty view. A failure shows
        // the exception message as a toast.
        if (position < 0 || position >= adapterSimple.getItemCount()) {
            return;
        }
        NetProject.requestDelProject(adapterSimple.getItemAt(position).getId(), new JsonToDataListener<NetBase>() {
            @Override
            public void onSuccess(int stateCode, String responseString, NetData<NetBase> data) {
                if (data.isSuccessCode())
                    adapterSimple.itemRemoved(adapterSimple.getItemAt(position));
                //如果移除之后集合为空，显示空布局
                if (adapterSimple.getItemCount() == 0) {
                    notifyListEmpty();
                }
            }

            @Override
            public void onFailure(int requestCode, Throwable e) {
                super.onFailure(requestCode, e);
                toast(e.getMessage());
            }
        });
    }

    @Override
    public void onItemClickListener(int position, RecyclerView.ViewHolder viewHolder, View view) {
        // Only projects whose status maps to COMPLETE can be played; any other state shows a toast
        // instead.
        NetProject.State state = NetProject.State.value(adapterSimple.getItemAt(position).getStatus());
        if (state != NetProject.State.COMPLETE) {
            toast(R.string.project_stateStitch);
            return;
        }
        startPlayer(adapterSimple.getItemAt(position));
    }

    /**
     * 统一通知网络连接，加载错误
     */
    private void notifyListError(String errorMsg) {
        if (null != dataListErrorCallback) {
            dataListErrorCallback.onDataLoadError(errorMsg);
        }
    }

    /**
     * 通知数据列表为空
     */
    private void notifyListEmpty() {
        if (null != dataListErrorCallback) {
            dataListErrorCallback.onDataListEmpty();
        }
    }

    /**
     * Loads one page of cloud projects. Nothing happens when logged out or before initViews. While
     * on a camera's Wi-Fi, no request is made and an error is reported at once.
     */
    private void onRefreshUserData(final boolean refresh, final Long lastId) {
        if (!NetIdentity.isLogin() || adapterSimple == null) {
            LogUtil.e(this, "未登录 ||  adapterSimple == null  !!!");
            return;
        }
        String ssid = NetworkUtils.getSSID(DTBaseApplication.getAppContext());
        if (CameraManager.checkCameraConnectedBySsid(ssid)) {
            notifyListError(getString(R.string.project_listNetError));
            return;
        }
        // Clearing before the request empties the list while the refresh runs; load-more keeps the
        // current items.
        if (refresh) {
            adapterSimple.clearItems();
        }
        NetProject.requestProjectList(lastId, new JsonToDataListener<NetProject.Project>() {
            @Override
            public void onSuccess(int stateCode, String responseString, NetData<NetProject.Project> data) {
                // Each response ends the animation its request started; refresh and load-more are
                // told apart by the flag captured when the call was made.
                if (refresh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
                // A request from the start replaces the list rather than appending to it, even if
                // items were added while it was in flight.
                if (lastId == null || lastId == 0) {
                    adapterSimple.clearItems();
                }
                ArrayList<NetProject.Project> projects = data.getData();
                // lastIdRequestId becomes the id of the last project in this page, which the next
                // load-more sends. For example, a page of three projects sets it to the third
                // one's id. An empty or null page leaves it unchanged, so a further load-more
                // repeats the same request.
                if (null != projects && !projects.isEmpty()) {
                    int lastIdIndex = projects.size() > 0 ? projects.size() - 1 : 0;
                    lastIdRequestId = projects.get(lastIdIndex).getId();
                    adapterSimple.itemInserted(projects);
                    adapterSimple.notifyDataSetChanged();
                }
                // Checked after every successful response: a refresh that returns nothing switches
                // the owner to its empty view, while a load-more with no new items on a non-empty
                // list does not.
                if (adapterSimple.getItemCount() == 0) {
                    notifyListEmpty();
                }
            }

            @Override
            public void onFailure(int requestCode, Throwable e) {
                super.onFailure(requestCode, e);
                if (refresh) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
                // Refresh and load-more failures both report the same generic network error text,
                // not the exception's message.
                notifyListError(getString(R.string.project_listNetError));
            }
        });
    }

    private void startPlayer(NetProject.Project data) {
        Intent intent = new Intent(getContext(), ActivityProjectPlayer.class);
        String url = data.getPreview_url() + "?usercode=" + NetIdentity.getUserCode();
        if (url.startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        String targetUrl = url;
        EnumLanguage language = AppLanguageState.getInstance().getLanguage();
        if (EnumLanguage.CHINESE == language) {
            targetUrl += "&lang=zh-cn";
        } else if (EnumLanguage.TAIWAN == language) {
            targetUrl += "&lang=zh-tw";
        } else {
            targetUrl += "&lang=en-us";
        }
        intent.putExtra("Url", targetUrl);
        LogUtil.i(this, "预览地址:" + targetUrl);
        intent.putExtra("ChangeTitle", false);
        intent.putExtra("Title", data.getName());
        intent.putExtra("data", data);
        startActivity(intent);
    }

}
