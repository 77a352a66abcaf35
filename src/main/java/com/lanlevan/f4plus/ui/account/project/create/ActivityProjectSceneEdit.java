/*
 * Edits one panoramic scene of a project: the project folder, the floor-plan map file and the
 * scene arrive as intent extras, and the map, a thumbnail preview and a title field are shown.
 * Tapping a preset tag chip replaces the title. Retaking the photo goes through TakePhotoConnect,
 * and its result comes back in onActivityResult, which updates the scene in place. Commit returns
 * the edited scene under the "data" extra. panoramicTemp tracks the files from the latest retake
 * so they can be deleted on back or on the next retake; after a commit they are kept.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.widget.MarkImageView;
import com.lanlevan.f4plus.ui.account.project.widget.TagLayoutManager;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.ui.adapter.AdapterItemClickListener;
import com.lanlevan.module.widget.DTMenuItem;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ActivityProjectSceneEdit extends ActivityWithTitleBar implements View.OnClickListener {

    /**
     * Request codes passed to TakePhotoConnect; only the photo code is handled in onActivityResult
     * here.
     */
    private final static int CODE_REQUEST_TAKEN_PHOTO = 100;
    private final static int CODE_REQUEST_WIFI = 101;

    /**
     * Floor-plan image whose file path feeds both the map view and the size probe in initViews.
     */
    PanoramicFile panoramicMap;
    String projectFolder;
    Panoramic panoramic;
    /**
     * Holds the same thumb and files as the latest retake, kept only so clearPhotoTempFile can
     * delete them.
     */
    Panoramic panoramicTemp;

    MarkImageView markImageView;
    ImageView imagePreview;
    EditText sceneTitleEditText;

    TakePhotoConnect takePhotoConnect;
    RecyclerView tagRecycleView;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_scene_edie, container, attachToRoot);
    }

    public static final String KEY_PATH_SAVE = "path";
    public static final String KEY_PANORAMIC_MAP = "map";
    public static final String KEY_PANORAMIC = "panoramic";

    @Override
    public void initViews() {
        Intent intent = getIntent();
        projectFolder = intent.getStringExtra(KEY_PATH_SAVE);
        panoramicMap = intent.getParcelableExtra(KEY_PANORAMIC_MAP);
        // The scene extra is optional, but the title lookup below reads panoramic unconditionally.
        if (intent.hasExtra(KEY_PANORAMIC)) {
            panoramic = intent.getParcelableExtra(KEY_PANORAMIC);
        }
        markImageView = findViewById(R.id.markImageView);
        imagePreview = findViewById(R.id.imagePreview);
        sceneTitleEditText = findViewById(R.id.sceneTitleEditText);

        //设置imageView 宽高
        ViewGroup.LayoutParams layoutParams = imagePreview.getLayoutParams();
        // Preview height is half the screen width, e.g. 1080 px wide gives 540 px.
        layoutParams.height = DTUtils.getScreenWidth(getContext()) / 2;

        markImageView.setRotateEnable(false);
        markImageView.setShowDrawableRotate(true);
        // Marks the scene's point on the map and selects it, so the map shows where this scene
        // sits.
        if (panoramic != null) {
            markImageView.addPoint(panoramic);
            markImageView.setCheckedPoint(panoramic);
        }

        takePhotoConnect = new TakePhotoConnect(this, CODE_REQUEST_TAKEN_PHOTO, CODE_REQUEST_WIFI);
        String title = panoramic.getTitle();
        sceneTitleEditText.setText(title);
        if (!TextUtils.isEmpty(title)) {
            // Places the cursor after the existing title so typing appends.
            sceneTitleEditText.setSelection(title.length());
        }
        if (panoramicMap != null) {
            Glide.with(this).load("file://" + panoramicMap.getFilePath()).into(markImageView);
            //设置原图的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header, so outWidth and outHeight are filled without allocating
            // the bitmap; the map view gets the original pixel size even though Glide may scale
            // what it displays.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(panoramicMap.getFilePath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            markImageView.setMapWidth(width);
            markImageView.setMapHeight(height);
        }
        findViewById(R.id.rePhotoView).setOnClickListener(this);
        findViewById(R.id.commitView).setOnClickListener(this);

        loadPreview();
        loadTagView();
    }

    private void loadPreview() {
        LogUtil.i(this, "预览文件地址:" + panoramic.getThumbUrl());
        File file = new File(panoramic.getThumbUrl());
        // Thumbnail is loaded from a local path and drawn with 12 dp rounded corners.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCornersTransformation(DTUtils.dpToPxInt(getContext(), 12f), 0));
        Glide.with(this).load(file).apply(options).into(imagePreview);
    }

    /**
     * Fills the tag list from the project_tags string array; each tag becomes a chip laid out by
     * TagLayoutManager with 12 dp side and 8 dp top, bottom and gap borders.
     */
    private void loadTagView() {
        tagRecycleView = findViewById(R.id.tagRecycleView);
        tagRecycleView.setLayoutManager(new TagLayoutManager.Builder()
                .setBorderLeft(DTUtils.dpToPxInt(this, 12f))
                .setBorderTop(DTUtils.dpToPxInt(this, 8f))
                .setBorderRight(DTUtils.dpToPxInt(this, 12f))
                .setBorderBottom(DTUtils.dpToPxInt(this, 8f))
                .setBorderHor(DTUtils.dpToPxInt(this, 8f))
                .setBorderVer(DTUtils.dpToPxInt(this, 8f))
                .create());
        final AdapterTag adapterTag = new AdapterTag();
        for (String string : getResources().getStringArray(R.array.project_tags)) {
            AdapterTag.SimpleTag simpleTag = new AdapterTag.SimpleTag();
            simpleTag.setTag(string);
            adapterTag.itemInserted(simpleTag);
        }
        tagRecycleView.setAdapter(adapterTag);
        adapterTag.setItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClickListener(int position, RecyclerView.ViewHolder holder, View view) {
                // A chip tap overwrites the title with the tag text and moves the cursor to its
                // end.
                AdapterTag.SimpleTag itemAt = adapterTag.getItemAt(position);
                String tag = itemAt.getTag();
                sceneTitleEditText.setText(tag);
                sceneTitleEditText.setSelection(tag.length());
            }
        });
    }

    /**
     * Turns the title-bar back item into an 80 dp wide text button showing the cancel label, with
     * the image cleared by resource 0.
     */
    @Override
    protected boolean configIsShowBackArrow(DTMenuItem menuItem) {
        ViewGroup.LayoutParams layoutParams = menuItem.getLayoutParams();
        layoutParams.width = DTUtils.dpToPxInt(getContext(), 80f);
        menuItem.getLabelView().getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80f);
        menuItem.setImageResource(0);
        menuItem.setText(R.string.project_cancel);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Deleting the retake files here means a cancelled edit does not leave new photos behind.
        clearPhotoTempFile();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rePhotoView:
                takePhotoConnect.startTakenPhoto(projectFolder);
                break;
            case R.id.commitView:
                commit();
                break;
        }
    }

    private void clearPhotoTempFile() {
        if (panoramicTemp != null) {
            ProjectManager.get().delPanoramicFileSync(panoramicTemp);
        }
    }

    /**
     * Handles a successful retake by deleting the previous retake's files, then pointing both
     * panoramicTemp and panoramic at the new thumb and file list. Calibration and weight image are
     * replaced on the scene each time, and the preview is reloaded from the new thumb.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_TAKEN_PHOTO && resultCode == RESULT_OK) {
            clearPhotoTempFile();
            ArrayList<PanoramicFile> panoramicFiles = data.getParcelableArrayListExtra("data");
            String calibration = data.getStringExtra("calibration");
            String weight = data.getStringExtra("weight");
            String thumb = data.getStringExtra("thumb");
            panoramicTemp = new Panoramic();
            panoramicTemp.setThumbUrl(thumb);
            panoramicTemp.setPanoramicFiles(panoramicFiles);
            panoramic.setThumbUrl(thumb);
            panoramic.setPanoramicFiles(panoramicFiles);
            //每次生成都重新设置
            panoramic.setCalibration(calibration);
            panoramic.setWeightImgPath(weight);
            loadPreview();
        }
    }

    /**
     * The title is taken as typed and is not trimmed. An empty title only shows a toast; otherwise
     * title and the map view's rotate value are written to the scene, which is returned with
     * RESULT_OK.
     */
    private void commit() {
        String trim = sceneTitleEditText.getText().toString();
        if (!TextUtils.isEmpty(trim)) {
            panoramic.setTitle(trim);
            panoramic.setOrientation(markImageView.getRotateValue());
            Intent intent = new Intent();
            intent.putExtra("data", panoramic);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            toast(R.string.project_panogrameTitleNotEmpty);
        }
    }
}
