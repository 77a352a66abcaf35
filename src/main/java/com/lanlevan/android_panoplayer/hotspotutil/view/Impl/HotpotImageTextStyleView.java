/*
 * Builds a hotspot view that stacks an optional image above an optional text label, with a round
 * progress bar centred over both. The constructor calls initHotViewsData, which reads image path,
 * text, background colour and corner radius from the hotspot's stylearg JSON and builds the views.
 * It then queues the image on a PLImageLoaderQueue, whose onLoadingComplete callback resizes the
 * bitmap, sizes the image view and calls relayout. relayout measures the whole view into sw and sh
 * and derives yoffset from them. clickHotView chooses Start or Stop from the state last stored by
 * onStateChange, and SetMaskProcess drives the progress ring.
 */
package com.lanlevan.android_panoplayer.hotspotutil.view.Impl;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevan.android_panoplayer.PanoPlayerImpl;
import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.core.PLImageLoaderQueue;
import com.lanlevan.android_panoplayer.core.QueueImageLoadingListener;
import com.lanlevan.android_panoplayer.core.barview.RoundProgressBar;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.hotspotutil.view.AbsHotspotView;
import com.nostra13.universalimageloader.core.assist.FailReason;

import org.json.JSONException;
import org.json.JSONObject;

public class HotpotImageTextStyleView extends AbsHotspotView implements QueueImageLoadingListener {
    private static final String TAG = HotpotImageTextStyleView.class.getSimpleName();

    ImageView pathimageview;
    RoundProgressBar progressBar;
    TextView textlabel;
    String path;
    String text;
    String bgcolor;
    int cornerRadius;
    int pathimageview_width;
    int pathimageview_height;

    private static final int PATHMAXSIZE = 500; //path image bitmap size limit 500px

    public HotpotImageTextStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot) {
        this(mpanoplayer, hotspot, null);
    }

    public HotpotImageTextStyleView(PanoPlayerImpl mpanoplayer, Hotspot hotspot, String basePath) {
        super(mpanoplayer, hotspot, basePath);
        initHotViewsData();
    }

    public void initHotViewsData() {
        // Size starts at zero and is only set once relayout measures the view after the image
        // callback.
        sw = 0;
        sh = 0;


        // A JSON error stops parsing at the failing key, so fields read before it keep their
        // values and the views are still built.
        try {
            JSONObject jsonStyleArg = new JSONObject(hotspot.stylearg);
            if (jsonStyleArg.has("path")) {
                path = PanoPlayerUrl.filterUrl(jsonStyleArg.getString("path"), basePath);
                // An empty filtered URL becomes null, so no image load is queued for it.
                path = path.equals("") ? null : path;
            }
            if (jsonStyleArg.has("text")) {
                text = jsonStyleArg.getString("text");
            }
            if (jsonStyleArg.has("cornerRadius")) {
                cornerRadius = jsonStyleArg.getInt("cornerRadius");
            }

            if (jsonStyleArg.has("bgcolor")) {
                bgcolor = jsonStyleArg.getString("bgcolor");
                // A colour given without "#", such as "FF0000", becomes "#FF0000" so
                // Color.parseColor accepts it.
                if (!bgcolor.contains("#")) {
                    bgcolor = "#" + bgcolor;
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        hotspot.copyhidden = hotspot.hidden;

        LinearLayout vmr = new LinearLayout(this.getContext());
        vmr.setOrientation(LinearLayout.VERTICAL);
        vmr.setGravity(Gravity.CENTER_HORIZONTAL);

        pathimageview = new ImageView(this.getContext());
        vmr.addView(pathimageview);
        pathimageview.setAdjustViewBounds(true);
        // With adjustViewBounds on, a bitmap wider than the player is shrunk to the player's width
        // and keeps its aspect ratio.
        pathimageview.setMaxWidth(mpanoplayer.getWidth());

        LinearLayout vm = new LinearLayout(this.getContext());
        vm.setOrientation(LinearLayout.VERTICAL);
        vm.setGravity(Gravity.CENTER_HORIZONTAL);
        textlabel = new TextView(this.getContext());
        textlabel.setTextColor(Color.parseColor("#FFFFFF"));
        textlabel.setTextSize(16);
        textlabel.setPadding((int) dpToPx(5), (int) dpToPx(5), (int) dpToPx(5), (int) dpToPx(5));
        textlabel.setGravity(Gravity.CENTER_HORIZONTAL);
        vm.addView(textlabel);
        vmr.addView(vm);


        // The image and text column wraps its content, so the hotspot's measured size follows the
        // loaded bitmap and the text.
        this.addView(vmr, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        this.progressBar = new RoundProgressBar(this.getContext());


        this.progressBar.setCricleColor(Color.DKGRAY);
        this.progressBar.setTextSize(ProgressBarTextSize_DEF);
        this.progressBar.setRoundWidth(ProgressBarRoundWidth_DEF);
        this.progressBar.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ProgressBarSize_DEF, ProgressBarSize_DEF);
        // The progress ring is added after the content column, so it is drawn on top of it,
        // centred in this view.
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.addView(this.progressBar, layoutParam);


        PLImageLoaderQueue imgloader = new PLImageLoaderQueue(this);

        if (text != null) {
            textlabel.setText(text);
            LinearLayout.LayoutParams textlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textlabel.setLayoutParams(textlayoutParam);
            if (!TextUtils.isEmpty(bgcolor)) {
                if (!TextUtils.isEmpty(bgcolor)) {
                    vm.setBackgroundColor(Color.parseColor(bgcolor));
                    // The 0.5 alpha applies to the whole text box, label included, not just the
                    // background.
                    vm.setAlpha(0.5f);

                    int myColor = Color.parseColor(bgcolor);

                    // All three gradient stops are the same colour, so the fill is solid; the
                    // GradientDrawable supplies the rounded corners.
                    GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{myColor, myColor, myColor});
                    shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                    // The eight values are x/y radius pairs for the four corners; a cornerRadius
                    // of 2 gives 10 px on every corner.
                    shape.setCornerRadii(new float[]{cornerRadius * 5, cornerRadius * 5, cornerRadius * 5, cornerRadius * 5, cornerRadius * 5, cornerRadius * 5, cornerRadius * 5, cornerRadius * 5});
                    vm.setBackgroundDrawable(shape);
                }
            }
        } else {
            textlabel.setVisibility(GONE);
        }

        if (path != null) {
            imgloader.addqueue(path);
        }
        // start is called even when no path was queued.
        imgloader.start();

        DLog.w(TAG, "initHotViewsData()  !!! Path:" + path);
    }

    @SuppressLint("NewApi")
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // Callbacks for any other URI leave the image untouched, but relayout still runs.
        if (imageUri != null && imageUri.equals(path)) {

            // The hotspot scale is applied before the size cap, so a large scale can still be cut
            // back to 500 px.
            if (hotspot.scale != 1.0f) {

                Matrix matrix = new Matrix();
                matrix.postScale(hotspot.scale, hotspot.scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            if (bitmap.getWidth() > PATHMAXSIZE || bitmap.getHeight() > PATHMAXSIZE) {

                Matrix matrix = new Matrix();
                // The longer side is scaled to 500 px; a 1000x600 bitmap gets ratio 0.5 and
                // becomes 500x300.
                float ratio = bitmap.getWidth() > bitmap.getHeight() ? (float) PATHMAXSIZE / (float) bitmap.getWidth() : (float) PATHMAXSIZE / (float) bitmap.getHeight();
                matrix.postScale(ratio, ratio);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The bitmap's pixel size is passed through dpToPx, so the view's size is the bitmap's
            // pixel count treated as dp.
            pathimageview_width = (int) dpToPx(bitmap.getWidth());
            pathimageview_height = (int) dpToPx(bitmap.getHeight());

            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParam.width = pathimageview_width;
            layoutParam.height = pathimageview_height;
            pathimageview.setLayoutParams(layoutParam);
            pathimageview.setImageBitmap(bitmap);


            float alpha = hotspot.alpha;

        }

        this.relayout();
    }

    @Override
    public void onLoadingError(String imageUri, View view, FailReason failReason) {

    }


    @Override
    public void SetMaskProcess(int process) {
        // Progress counts against a fixed maximum of 1500, so 750 fills half the ring; zero or a
        // negative value hides the ring.
        if (process > 0) {
            this.progressBar.setVisibility(VISIBLE);
            this.progressBar.setMax(1500);
            this.progressBar.setProgress(process);
        } else {
            this.progressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void clickHotView() {
        super.clickHotView();
        if (eventType != null) {
            // Stop or Pause asks for Start, and Start or Resume asks for Stop; other states and a
            // null eventType do nothing.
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
    public void onStateChange(UIState state) {
        this.state = state;
    }

    private void relayout() {
        this.requestLayout();
        // Both arguments are 0, which is an UNSPECIFIED MeasureSpec, so children report their
        // natural size.
        this.measure(0, 0);
        this.sw = this.getMeasuredWidth();
        this.sh = this.getMeasuredHeight();

        if (hotspot.yoffset != 0) {
            // The view is shifted by half its measured height plus the converted offset; with sh
            // 100 and dpToPx(yoffset) of 20, yoffset becomes 70.
            yoffset = dpToPx(hotspot.yoffset) + (this.sh / 2);
        }
    }
}
