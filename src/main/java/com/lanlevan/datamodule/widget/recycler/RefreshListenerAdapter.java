package com.lanlevan.datamodule.widget.recycler;

/**
 * Listener of a TwinklingRefreshLayout; override the calls wanted, the others do nothing.
 */
public abstract class RefreshListenerAdapter {

    /**
     * The list was pulled down past the header, or startRefresh() was called; call
     * finishRefreshing() when the data is in.
     */
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    /**
     * The list was pulled up at its end, or scrolled to its end with auto load-more; call
     * finishLoadmore() when the data is in.
     */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
