/*
 * Shows one paged list of remote PlayerData items for a channel and tag, with swipe-to-refresh at
 * the top and automatic loading at the bottom. Both paths end in lazyLoadDataStart, which requests
 * page pageIndex, and actionIsRefresh tells the shared listener whether to replace or append the
 * results. Every success or failure goes through onDataLoaded, which stops the active indicator
 * and then calls setViewState to show or hide the error layout. Tapping an item opens the player
 * with it.
 */
package com.lanlevan.f4plus.ui.simple;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanlevan.datamodule.widget.recycler.RefreshListenerAdapter;
import com.lanlevan.datamodule.widget.recycler.TwinklingRefreshLayout;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.player.ActivityPlayer;
import com.lanlevan.module.app.FragmentBase;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.net.core.JsonToDataListener;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.player.NetPlayer;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.net.player.PlayerData;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.ui.divider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

/**
 * Description : this fragment has a RecycleView,TwinklingRefreshLayout,SwipeRefreshLayout.
 */

public class FragmentTagCommon extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener, AdapterItemClickListener {
    private static final String TAG = "FragmentTagCommon";
    private static final int INDEX_PAGE_FIRST = 1;
    protected RelativeLayout errorRelativeLayout;
    /**
     * Next page to request, starting at 1; it advances only after a non-empty success, so a failed
     * or empty request asks for the same page again.
     */
    private int pageIndex = INDEX_PAGE_FIRST;
    private AdapterSimple adapterSimple = new AdapterSimple();
    private TwinklingRefreshLayout twinklingRefreshLayout;
    /**
     * True for the first load and for pull-to-refresh, false for load-more; decides which
     * indicator stops and whether results replace or extend the list.
     */
    private boolean actionIsRefresh = true;
    /**
     * Set by onDataLoaded; before that setRefreshingView turns the swipe spinner on, after it
     * turns the spinner off.
     */
    private boolean mInitiated = false;
    private SwipeRefreshLayout swiperefreshlayout;
    private boolean netIsError = false;

    @Override
    protected void lazyLoadDataStart() {
        // Missing arguments fall back to no tags, channel 0 and 20 items per page; with no Bundle
        // at all no request is sent, but the base start still runs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String[] strings = new String[0];
            long id_channel = 0;
            int pageSize = 20;
            if (bundle.containsKey(BundleConstant.KEY_TAG)) {
                strings = bundle.getStringArray(BundleConstant.KEY_TAG);
            }
            if (bundle.containsKey(BundleConstant.KEY_ID_CHANNEL)) {
                id_channel = bundle.getInt(BundleConstant.KEY_ID_CHANNEL);
            }
            if (bundle.containsKey(BundleConstant.KEY_SIZE_PAGE)) {
                pageSize = bundle.getInt(BundleConstant.KEY_SIZE_PAGE);
            }
            setRefreshingView();
            // A null tag array read from the Bundle is replaced by an empty one before the
            // request.
            NetPlayer.getCollectionByChannel(id_channel, pageSize, pageIndex, NetPlayer.WorkListOrderType.Recommend,
                    playerDataJsonToDataListener, strings == null ? new String[0] : strings);
        }
        super.lazyLoadDataStart();
    }

    @Override
    public View getContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_simple_common, null);
    }

    @Override
    public void initViews() {
        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinklingRefreshLayout);
        RecyclerView recycleView = (RecyclerView) findViewById(R.id.recycleView);
        swiperefreshlayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(getContext());
        builder.color(Color.WHITE);
        builder.size(DTUtils.dpToPxInt(getContext(), 13));
        recycleView.addItemDecoration(builder.build());
        // Pull-down refresh is disabled on this layout because the SwipeRefreshLayout handles it;
        // this one only starts load-more at the list end.
        twinklingRefreshLayout.setAutoLoadMore(true);
        twinklingRefreshLayout.setEnableRefresh(false);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The flag is cleared before the request so its results are appended and
                // finishLoadmore ends the bottom indicator.
                actionIsRefresh = false;
                lazyLoadDataStart();
            }
        });
        errorRelativeLayout = (RelativeLayout) findViewById(R.id.errorRelativeLayout);
        // The retry button in the error layout runs a full refresh from page 1.
        findViewById(R.id.errorRefresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        swiperefreshlayout.setOnRefreshListener(this);
        recycleView.setAdapter(adapterSimple);
        adapterSimple.setItemClickListener(this);
        setRefreshingView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume settles the indicators and error view through onDataLoaded, which also marks
        // the fragment as initialised.
        onDataLoaded();
    }

    private void setRefreshingView() {
        if (!mInitiated) {//refresh only when data is not init
            if (swiperefreshlayout != null && !swiperefreshlayout.isRefreshing()) {
                swiperefreshlayout.setRefreshing(true);
            }
        } else {
            if (swiperefreshlayout != null && swiperefreshlayout.isRefreshing()) {
                swiperefreshlayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onDataLoaded() {
        // Indicators are touched only once both views exist; mInitiated and the error view state
        // are updated either way.
        if (swiperefreshlayout != null && twinklingRefreshLayout != null) {
            if (actionIsRefresh) {
                swiperefreshlayout.setRefreshing(false);
            } else {
                twinklingRefreshLayout.finishLoadmore();
            }
            super.onDataLoaded();
        }
        mInitiated = true;
        setViewState();
    }

    @Override
    public void onRefresh() {
        // Resets to page 1 and empties the list before requesting, so a refresh starts from an
        // empty list.
        actionIsRefresh = true;
        pageIndex = INDEX_PAGE_FIRST;
        if (adapterSimple != null) {
            adapterSimple.clearItems();
        }
        lazyLoadDataStart();
    }


    @Override
    public void onItemClickListener(int position, RecyclerView.ViewHolder holder, View view) {
        // The tapped item is wrapped with Net as its source and picmode 7, and is passed to the
        // player under the extra_data key.
        Intent intent = new Intent(getContext(), ActivityPlayer.class);
        PlaySourceInfo playSourceInfo = new PlaySourceInfo();
        playSourceInfo.setSource(PlayerData.DataSource.Net);
        playSourceInfo.setPlayerData(adapterSimple.getItemAt(position));
        playSourceInfo.setPicmode(7);
        intent.putExtra("extra_data", playSourceInfo);
        startActivity(intent);
    }

    JsonToDataListener<PlayerData> playerDataJsonToDataListener = new JsonToDataListener<PlayerData>() {

        @Override
        public void onSuccess(int code, String msg, NetData<PlayerData> data) {
            netIsError = false;
            ArrayList<PlayerData> dataList = data.getData();
            // On a refresh the list is cleared again when the response arrives and then filled.
            // For example, a refresh returning 20 items shows those 20 and moves pageIndex from 1
            // to 2; a later empty load-more toasts no_more_data and leaves pageIndex at 2.
            if (actionIsRefresh) {
                adapterSimple.clearItems();
            }
            if (dataList == null || dataList.isEmpty()) {
                if (actionIsRefresh) {
                    toast(R.string.data_empty);
                } else {
                    toast(R.string.no_more_data);
                }
            } else {
                pageIndex += 1;
                adapterSimple.itemInserted(dataList);
            }
            onDataLoaded();
        }

        @Override
        public void onFailure(int code, Throwable error) {
            super.onFailure(code, error);
            // The error flag makes setViewState show the error layout; items already shown stay in
            // the adapter.
            netIsError = true;
            toast(error.getMessage());
            onDataLoaded();
        }
    };


    /**
     * Returns early while views are not yet bound; otherwise stops the swipe spinner and shows the
     * error layout only when the latest request failed.
     */
    public void setViewState() {
        hideProgress();
        if (swiperefreshlayout == null || errorRelativeLayout == null) {
            return;
        }
        swiperefreshlayout.setRefreshing(false);
        if (netIsError) {
            if (errorRelativeLayout.getVisibility() != View.VISIBLE) {
                errorRelativeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorRelativeLayout.getVisibility() != View.GONE) {
                errorRelativeLayout.setVisibility(View.GONE);
            }
        }
    }
}
