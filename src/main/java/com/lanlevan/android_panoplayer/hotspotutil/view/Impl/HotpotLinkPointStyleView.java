/*
 * Builds a link-point hotspot: a "tunnel" backdrop image with a circular thumb image and a
 * progress ring laid inside it. initHotViewsData reads thumb and tunnel URLs and the th, tx and ty
 * numbers from the hotspot's stylearg JSON. The thumb goes straight to a CircleImageView through
 * ImageLoader. The tunnel goes through a PLImageLoaderQueue whose onLoadingComplete callback sizes
 * the whole view. measureHotImagSize derives scaleHot, sw, sh, tx and ty from the tunnel bitmap,
 * and the callback uses them to size the tunnel, the thumb inset, the progress ring and this view
 * itself.
 */
package com.lanlevan.android_panoplayer.hotspotutil.view.Impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.core.PLImageLoaderQueue;
import com.lanlevan.android_panoplayer.core.QueueImageLoadingListener;
import de.hdodenhof.circleimageview.CircleImageView;
import com.lanlevan.android_panoplayer.core.barview.RoundProgressBar;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotLinkPointStyleView extends AbsHotspotView implements QueueImageLoadingListener {
    ImageView thumbimageview;
    ImageView tunnelimageview;
    RoundProgressBar progressBar;
    String hotimg;
    String tunnel;
    /**
     * th is the target height in dp that the tunnel bitmap is scaled to.
     */
    int th;
    int tx;
    int ty;
    float scaleHot;

    public HotpotLinkPointStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot) {
        this(mpanoplayer, hotspot, null);
    }

    public HotpotLinkPointStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot, String basePath) {
        super(mpanoplayer, hotspot, basePath);
        initHotViewsData();
    }

    public void initHotViewsData() {
        try {
            JSONObject jsonStyleArg = new JSONObject(hotspot.stylearg);
            if (jsonStyleArg.has("thumb")) {
                String url = jsonStyleArg.getString("thumb");
                // A URL starting with "/" or "\" is treated as relative and prefixed with
                // basePath; any other value is used as is.
                if (url.startsWith("/") || url.startsWith("\\")) {
                    this.hotimg = this.basePath + url;
                } else {
                    this.hotimg = url;
                }
            }
            if (jsonStyleArg.has("tunnel")) {
                String url = jsonStyleArg.getString("tunnel");
                if (url.startsWith("/") || url.startsWith("\\")) {
                    this.tunnel = this.basePath + url;
                } else {
                    this.tunnel = url;
                }
            }
            if (jsonStyleArg.has("th")) {
                // Adding 0.5 before the int cast rounds non-negative values to the nearest
                // integer, for example 40.5 becomes 41.
                th = (int) (jsonStyleArg.getDouble("th") + 0.5d);
            }
            if (jsonStyleArg.has("tx")) {
                this.tx = (int) (jsonStyleArg.getDouble("tx") + 0.5d);
            }
            if (jsonStyleArg.has("ty")) {
                this.ty = (int) (jsonStyleArg.getDouble("ty") + 0.5d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Views are added in this order, so the thumb draws over the tunnel and the progress ring
        // over both.
        this.tunnelimageview = new ImageView(this.getContext());
        this.addView(tunnelimageview);
        this.thumbimageview = new CircleImageView(this.getContext());
        this.addView(thumbimageview);
        this.progressBar = new RoundProgressBar(this.getContext());
        this.addView(progressBar);
        this.progressBar.setVisibility(GONE);
        if (hotimg != null) {
            ImageLoader.getInstance().displayImage(hotimg, thumbimageview);
        }
        if (tunnel != null) {
            // Only the tunnel load reports back to this view, which is why all sizing waits for
            // its callback.
            PLImageLoaderQueue imgloader = new PLImageLoaderQueue(this);
            imgloader.addqueue(this.tunnel);
            imgloader.start();
        }
    }

    private void measureHotImagSize(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float scale;
        // A scale of 0 is treated as 1.
        if (hotspot.scale == 0) {
            scale = 1.0f;
        } else {
            scale = hotspot.scale;
        }

        // scaleHot maps the bitmap height onto th; with dpToPx(th)=80, scale 1 and a 160x200
        // bitmap, scaleHot is 0.4, sh is 80 and sw is 64.
        scaleHot = (dpToPx(th) * scale) / height;

        sh = (int) (dpToPx(th) * scale + 0.5f);
        sw = (int) (width * scaleHot + 0.5f);

        // thumb offsets inside the tunnel image, depending on screen density
        tx = ty = (int) (17 * scale + 0.5f);
        if (dpToPx(1) == 2f) {
            tx = (int) (16 * scale + 0.5f);
            ty = (int) (19 * scale + 0.5f);
        }
        if (dpToPx(1) == 4f) {
            tx = (int) (33 * scale + 0.5f);
            ty = (int) (35 * scale + 0.5f);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        if (imageUri == null) {
            return;
        }

        // Only the tunnel URL triggers layout; other URIs are ignored.
        if (imageUri.equals(tunnel)) {

            measureHotImagSize(bitmap);

            // When scaleHot is 1 or 0, the bitmap is shown at its original size.
            if (scaleHot != 1.0f && scaleHot != 0) {

                Matrix matrix = new Matrix();
                matrix.postScale(scaleHot, scaleHot);

                bitmap = Bitmap.createBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
            }

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.tunnelimageview.setLayoutParams(layoutParam);
            this.tunnelimageview.setImageBitmap(bitmap);


            float alpha = hotspot.alpha;

            // The thumb is a square inset by tx on both sides; with sw 64 and tx 16 it is 32 px
            // across, placed tx from the left and ty from the top.
            int rWidth = sw - tx * 2;
            RelativeLayout.LayoutParams layoutParamThumb = new RelativeLayout.LayoutParams(rWidth, rWidth);
            layoutParamThumb.leftMargin = tx;
            layoutParamThumb.topMargin = ty;

            this.thumbimageview.setLayoutParams(layoutParamThumb);

            RelativeLayout.LayoutParams layoutParam1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam1.width = sw;
            layoutParam1.height = sh;

            // This view is fixed to the scaled tunnel size sw by sh.
            this.setLayoutParams(layoutParam1);


            // The progress ring uses the same square and margins as the thumb, so it covers it
            // exactly.
            RelativeLayout.LayoutParams layoutParamProgress = new RelativeLayout.LayoutParams(rWidth, rWidth);
            layoutParamProgress.leftMargin = tx;
            layoutParamProgress.topMargin = ty;

            this.progressBar.setCricleColor(Color.DKGRAY);
            this.progressBar.setTextSize(ProgressBarTextSize_DEF);
            this.progressBar.setRoundWidth(ProgressBarRoundWidth_DEF);
            this.progressBar.setLayoutParams(layoutParamProgress);
        }

    }

    @Override
    public void onLoadingError(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void clickHotView() {
        super.clickHotView();
        // The Start request is sent on every click, whatever the current state.
        this.eventType.eventTargChange(UIState.Start);
    }

    @Override
    public void SetMaskProcess(int process) {
        // Progress counts against a fixed maximum of 1500; zero or a negative value removes the
        // ring from layout with GONE.
        if (process > 0) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(1500);
            progressBar.setProgress(process);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStateChange(UIState state) {

    }
}
