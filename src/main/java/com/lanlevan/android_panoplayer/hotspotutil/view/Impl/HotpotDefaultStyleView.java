/*
 * Builds a hotspot view from the hotspot's style arguments, starts loading its image, and sizes
 * itself to the loaded bitmap when the loader calls back. The player drives the other methods.
 * SetMaskProcess feeds the gaze countdown into the centred progress bar. onStateChange records the
 * target's state, and clickHotView reads that state to ask eventType for the opposite one.
 */
package com.lanlevan.android_panoplayer.hotspotutil.view.Impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.core.PLImageLoaderQueue;
import com.lanlevan.android_panoplayer.core.QueueImageLoadingListener;
import com.lanlevan.android_panoplayer.core.barview.RoundProgressBar;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hotspot drawn as one image, the style argument "path" (relative to basePath when it starts with a
 * slash), scaled by the hotspot scale, with the round progress bar centred over it. A tap starts a
 * stopped or paused target and stops a running one.
 */
public class HotpotDefaultStyleView extends AbsHotspotView implements QueueImageLoadingListener {
    ImageView imageview;
    RoundProgressBar progressBar;
    String path;

    public HotpotDefaultStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot) {
        this(mpanoplayer, hotspot, null);
    }

    public HotpotDefaultStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot, String basePath) {
        super(mpanoplayer, hotspot, basePath);
        initHotViewsData();
    }

    /**
     * Runs once from the constructor. A stylearg that is not JSON, or has no path, leaves path
     * null, so the image stays empty and no load starts.
     */
    public void initHotViewsData() {
        if (!TextUtils.isEmpty(hotspot.stylearg)) {
            try {
                JSONObject jsonStyleArg = new JSONObject(hotspot.stylearg);
                if (jsonStyleArg.has("path")) {
                    path = PanoPlayerUrl.filterUrl(jsonStyleArg.getString("path"), basePath);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        imageview = new ImageView(this.getContext());
        // Added before the progress bar, so the bar is drawn over the image.
        this.addView(imageview);
        // The alpha applies to the whole view, image and progress bar alike.
        this.setAlpha(hotspot.alpha);

        this.progressBar = new RoundProgressBar(this.getContext());
        this.progressBar.setCricleColor(Color.DKGRAY);
        this.progressBar.setTextSize(ProgressBarTextSize_DEF);
        this.progressBar.setRoundWidth(ProgressBarRoundWidth_DEF);
        this.progressBar.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ProgressBarSize_DEF, ProgressBarSize_DEF);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(this.progressBar, layoutParam);

        if (!TextUtils.isEmpty(path)) {
            // Results come back through onLoadingComplete or onLoadingError on this view.
            new PLImageLoaderQueue(this).addqueue(path).start();
        }
    }

    /**
     * The bitmap to show for a loaded image; the graphic style shows a part of it.
     */
    protected Bitmap shownBitmap(Bitmap loaded) {
        return loaded;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Ignores callbacks for any other URI, including a null one.
        if (imageUri == null || !imageUri.equals(path)) {
            return;
        }
        // A scale of 1, zero or less keeps the bitmap as loaded; 0.5 turns a 200 by 100 image into
        // 100 by 50 before the dp conversion.
        if (hotspot.scale != 1.0f && hotspot.scale > 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(hotspot.scale, hotspot.scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // A subclass may swap in part of the bitmap here, and the view is then sized to that part.
        Bitmap shown = shownBitmap(bitmap);
        // Image pixels count as dp, as for the image-text style.
        sw = (int) dpToPx(shown.getWidth());
        sh = (int) dpToPx(shown.getHeight());
        imageview.setLayoutParams(new RelativeLayout.LayoutParams(sw, sh));
        imageview.setImageBitmap(shown);
        setLayoutParams(new RelativeLayout.LayoutParams(sw, sh));
    }

    @Override
    public void onLoadingError(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void clickHotView() {
        super.clickHotView();
        if (eventType != null) {
            // Stop or Pause asks for Start, and Start or Resume asks for Stop; only these four
            // states send a request.
            switch (state) {
                case Stop:
                case Pause:
                    eventType.eventTargChange(UIState.Start);
                    break;
                case Start:
                case Resume:
                    eventType.eventTargChange(UIState.Stop);
                    break;
            }
        }
    }

    @Override
    public void SetMaskProcess(int process) {
        // Zero or less hides the bar; a positive value shows it as progress out of TIIMER_COUNT.
        if (process > 0) {
            this.progressBar.setVisibility(VISIBLE);
            this.progressBar.setMax(TIIMER_COUNT);
            this.progressBar.setProgress(process);
        } else {
            this.progressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onStateChange(UIState state) {
        // Only records the state for clickHotView; a subclass may override this to update what it
        // shows.
        this.state = state;
    }
}
