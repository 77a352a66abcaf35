/*
 * Shows Wi-Fi scan results as a RecyclerView list of SSIDs and reports taps on a row to an
 * optional listener. refreshData replaces the adapter's own copy of the results. Binding and click
 * handling both read SSIDs from that copy by position, so a tap reports the SSID held at that row
 * when the tap happens.
 */
package com.lanlevan.f4plus.utils.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlevan.f4plus.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiListViewHolder> {
    private static final String TAG = "WifiListAdapter";

    /**
     * The adapter's own copy; the caller's list object is never kept, only its elements.
     */
    private final List<ScanResult> wifiScanResults = new ArrayList<>();

    private OnItemClickListener onItemClickListener;
    /**
     * Held weakly so the adapter does not keep the context alive; onCreateViewHolder inflates with
     * whatever get returns at that moment.
     */
    private WeakReference<Context> contextWeakReference;
    private WifiManager wifiManager;

    public WifiListAdapter(Context context) {
        this.contextWeakReference = new WeakReference<>(context);
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The list is cleared before copying, so old results never mix with new ones. A null argument
     * throws from addAll after the old data has already been cleared.
     */
    public void refreshData(List<ScanResult> wifiScanResults) {
        this.wifiScanResults.clear();
        this.wifiScanResults.addAll(wifiScanResults);

        // Every row is rebound, because no finer change information is tracked.
        this.notifyDataSetChanged();
    }

    @Override
    public WifiListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = contextWeakReference.get();
        View view = LayoutInflater.from(context).inflate(R.layout.wifi_list_item, parent, false);
        return new WifiListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WifiListViewHolder holder, int position) {
        ScanResult scanResult = wifiScanResults.get(position);
        String ssid = scanResult.SSID;

        holder.tvSsid.setText(ssid);
    }

    public ScanResult getItem(int position) {
        return wifiScanResults.get(position);
    }

    @Override
    public int getItemCount() {
        return wifiScanResults.size();
    }

    /**
     * 点击监听事件接口.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position, String ssid);
    }

    public final class WifiListViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSsid;

        public WifiListViewHolder(final View itemView) {
            super(itemView);

            tvSsid = (TextView) itemView.findViewById(R.id.tv_ssid);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // Position and SSID are read at click time rather than at bind time, so
                        // the reported row follows any refresh made since binding.
                        onItemClickListener.onItemClick(itemView, getAdapterPosition(), wifiScanResults.get(getAdapterPosition()).SSID);
                    }
                }
            });
        }
    }
}
