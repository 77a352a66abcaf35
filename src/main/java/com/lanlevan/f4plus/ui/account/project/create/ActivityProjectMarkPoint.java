/*
 * Shows a project's floor map, places panoramic points on it, and sends each point through camera
 * capture and scene editing before the project is committed. The project comes in as a parcel in
 * the intent and its points are drawn on markImageView. Taps, drags and long presses on the map
 * come back through the listener methods, which change the project's point list and save it
 * through ProjectManager. A point's menu either connects to the camera through F4PlusSdk and opens
 * capture, or opens the edit page. The results of those pages come back to onActivityResult.
 * checkedPointIndex is the shared state that ties the menu, capture, edit and delete steps to one
 * point, so it must be set before any of them runs.
 */
package com.lanlevan.f4plus.ui.account.project.create;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.api.OnInitListener;
import com.lanlevan.f4_plus_sdk.type.RvalCode;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.camera.CameraManager;
import com.lanlevan.f4plus.ui.account.project.ProjectManager;
import com.lanlevan.f4plus.ui.account.project.ProjectPreference;
import com.lanlevan.f4plus.ui.account.project.camera.ActivityProjectCapture;
import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.widget.CircleMenu;
import com.lanlevan.f4plus.ui.account.project.widget.MarkImageView;
import com.lanlevan.f4plus.ui.account.project.widget.ProgressDialog;
import com.lanlevan.f4plus.utils.NetworkUtils;
import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.dialog.DTTipDialog;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.NetworkUtil;
import com.lanlevan.module.widget.DTMenuItem;

import java.io.File;
import java.util.ArrayList;

/**
 * 地图标点页
 * 显示地图和进入拍照页面
 */
public class ActivityProjectMarkPoint extends ActivityWithTitleBar implements View.OnClickListener, MarkImageView.OnMapPointEventListener {
    /**
     * Request codes that pick the result branch in onActivityResult.
     */
    private static final int CODE_REQUEST_TAKEN_PHOTO = 100;
    private static final int CODE_REQUEST_EDIT_PHOTO = 101;
    private static final int CODE_REQUEST_COMMIT = 102;
    private static final int CODE_REQUEST_WIFI = 103;
    /**
     * Intent extra key under which the caller passes the F4PlusPanoramicProject parcel that
     * initViews reads.
     */
    public static final String KEY_PROJECT = "project";
    /**
     * 项目数据  用于传递到后续页面
     */
    private F4PlusPanoramicProject f4PlusPanoramicProject;
    /**
     * 地图视图  用于点的显示 以及菜单状态管理
     */
    private MarkImageView markImageView;
    /**
     * 项目文件的存放路径 用于照片的存放
     */
    private String projectFolder;
    /**
     * 当前选中的地图静态点
     */
    private int checkedPointIndex;
    /**
     * 拍照提示dialog
     */
    DialogPhotoHelp dialogPhotoHelp;

    /**
     * Connection progress dialog, kept between attempts and created again only when it is null or
     * has no context.
     */
    ProgressDialog progressDialog;


    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.project_activity_makepoint, container, attachToRoot);
    }

    /**
     * Restores the project from the intent, draws its points, and sizes the map from the image
     * file. It also registers for project updates so the next-step label stays current.
     */
    @Override
    public void initViews() {
        markImageView = findViewById(R.id.mapView);
        markImageView.setOnMapPointEventListener(this);
        findViewById(R.id.helpView).setOnClickListener(this);
        // If the extra is missing the project stays null; hasWaitingPhoto then returns true, so
        // empty-area taps add no point and changeProjectState leaves the label alone.
        f4PlusPanoramicProject = getIntent().getParcelableExtra(KEY_PROJECT);
        // 数据初始化 如果有数据则回显 没有则等待后续添加
        if (f4PlusPanoramicProject != null) {
            ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject.getPanoramicArrayList();
            if (panoramicArrayList != null) {
                markImageView.setPointArray(panoramicArrayList);
            }
            PanoramicFile map = f4PlusPanoramicProject.getMap();
            projectFolder = f4PlusPanoramicProject.getProjectPath();
            // 地图初始化
            if (map != null) {
                Glide.with(markImageView).load("file://" + map.getFilePath()).into(markImageView);
                // Glide only displays the image, so the size is read separately. With
                // inJustDecodeBounds, decodeFile reads only the header and fills
                // outWidth/outHeight without allocating pixels. For a 4000x3000 file the map is
                // set to 4000 by 3000, whatever the view's on-screen scale.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(map.getFilePath(), options);
                int c_width = options.outWidth;
                int c_height = options.outHeight;
                // 按图片实际尺寸设置地图宽高
                markImageView.setMapWidth(c_width);
                markImageView.setMapHeight(c_height);
            }

        }
        changeProjectState();
        // 是否第一次使用地图标点功能 !!!

        if (ProjectPreference.getHelpPointFirstUse()) {
            DialogPointHelp dialogPointHelp = new DialogPointHelp(getContext());
            dialogPointHelp.show();
            ProjectPreference.setHelpPointFirstUse(false);
        }


        ProjectManager.get().addCallback(new ProjectManager.ProjectDataStateChangeCallBack() {
            @Override
            public void onProjectAdd(F4PlusPanoramicProject project) {

            }

            @Override
            public void onProjectRemoved(F4PlusPanoramicProject project) {

            }

            @Override
            public void onProjectUpdate(F4PlusPanoramicProject project) {
                if (project != null) {
                    // When the updated project equals the current one, the reference is swapped,
                    // so later point edits and saves work on the instance the manager reported.
                    if (project.equals(f4PlusPanoramicProject)) {
                        f4PlusPanoramicProject = project;
                    }
                }

                // Runs for every update, including those for other projects, so the label colour
                // is recomputed each time.
                changeProjectState();
            }

            @Override
            public void onProgressChange(F4PlusPanoramicProject project, int progress) {

            }

            @Override
            public void onUploadStateChange(F4PlusPanoramicProject project, int state) {

            }
        });


    }

    @Override
    protected boolean configIsShowBackArrow(DTMenuItem leftMemuItem) {
        // Turns the left title item into an 80dp text-only Cancel button; the same is done on the
        // right for Next Step.
        leftMemuItem.getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80);
        leftMemuItem.getLabelView().getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80);
        leftMemuItem.setImageResource(0);
        leftMemuItem.setText(R.string.project_cancel);
        return true;
    }

    @Override
    protected boolean configIsShowRightMemuItem(DTMenuItem rightMemuItem) {
        rightMemuItem.getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80);
        rightMemuItem.getLabelView().getLayoutParams().width = DTUtils.dpToPxInt(getContext(), 80);
        rightMemuItem.setImageResource(0);
        rightMemuItem.setText(R.string.project_nextSteup);
        return true;
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem item) {
        super.onRightMenuItemClicked(item);
        // Next Step is refused when the project has no points or a point still awaits a photo.
        // Otherwise the project is saved without a callback and the commit page opens with it
        // under "data".
        if (f4PlusPanoramicProject.isEmpty()) {
            toast(R.string.project_noAddPoint);
        } else if (hasWaitingPhoto()) {
            toast(R.string.project_hasUnPhotoPoint);
        } else {
            //在启用下一布骤时，先进行提交，然后传递值到目的页面
            ProjectManager.get().addOrReplace(f4PlusPanoramicProject, null);
            Intent intent = new Intent(getContext(), ActivityProjectCommit.class);
            intent.putExtra("data", f4PlusPanoramicProject);
            startActivityForResult(intent, CODE_REQUEST_COMMIT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.helpView:
                DialogPointHelp dialogPointHelp = new DialogPointHelp(getContext());
                dialogPointHelp.show();
                break;
        }
    }

    // 空白区域单击事件
    @Override
    public void onClickEmptyListener(int x, int y) {
        // A new point is refused while hasWaitingPhoto reports true. The map view receives the
        // point returned by addPanoramicSync, while the local list holds the one made by
        // makePoint.
        if (!hasWaitingPhoto()) {
            Panoramic panoramic = markImageView.makePoint(x, y);
            ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject.getPanoramicArrayList();
            // The point list is created on demand for a project that has never had points, and
            // then attached to the project.
            if (panoramicArrayList == null) {
                panoramicArrayList = new ArrayList<>();
                f4PlusPanoramicProject.setPanoramicArrayList(panoramicArrayList);
            }
            panoramicArrayList.add(panoramic);
            Panoramic panoramic1 = ProjectManager.get().addPanoramicSync(f4PlusPanoramicProject.getId(), panoramic, true);
            markImageView.addPoint(panoramic1);
        } else {
            LogUtil.i(this, "还有待拍摄的点 !!!");
        }
    }

    // 有点被单击事件
    @Override
    public void onClickPointListener(Panoramic panoramics) {
        if (panoramics != null) {
            // indexOf matches by equals. If no point matches, checkedPointIndex keeps its previous
            // value.
            int i = f4PlusPanoramicProject.getPanoramicArrayList().indexOf(panoramics);
            if (i >= 0) {
                checkedPointIndex = i;
            }
        }
    }

    // 移动结束后的事件 可能为拖动 点击等行为
    @Override
    public void onPointMoveFinish(Panoramic panoramics) {
        if (panoramics != null) {
            // The moved point is written at checkedPointIndex, so this relies on an earlier click
            // or long press having set that index. The project is saved even when the point is
            // null.
            f4PlusPanoramicProject.getPanoramicArrayList().set(checkedPointIndex, panoramics);
        }
        ProjectManager.get().addOrReplaceSync(f4PlusPanoramicProject, true);
    }

    /**
     * 长按事件 显示菜单
     */
    @Override
    public void onLongClickListener(Panoramic virtualPt) {
        // Long press selects the point both in the view and by index. It then builds a two-item
        // menu whose order defines the positions in onMenuSelected: 0 is take photo or edit, 1 is
        // delete.
        int i = f4PlusPanoramicProject.getPanoramicArrayList().indexOf(virtualPt);
        if (i >= 0) {
            markImageView.setCheckedPoint(virtualPt);
            checkedPointIndex = i;
            if (virtualPt != null) {
                CircleMenu circleMenu = new CircleMenu(getContext());
                if (virtualPt.photoEmpty()) {
                    circleMenu.addSubMenu(-1, R.mipmap.project_map_menu_takephoto);
                    circleMenu.addSubMenu(-1, R.mipmap.project_map_menu_del_balck);
                } else {
                    circleMenu.addSubMenu(-1, R.mipmap.project_map_menu_edit_black);
                    circleMenu.addSubMenu(-1, R.mipmap.project_map_menu_del_balck);
                }
                // The menu is given a clone, so whatever the menu does to its point does not touch
                // the object in the project list.
                markImageView.showPintMenu(virtualPt.clone(), circleMenu);
            }
        }
    }

    /**
     * 获取选择点
     */
    @Nullable
    private Panoramic getCheckedPanoramic() {
        ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject.getPanoramicArrayList();
        // Bounds check. For example, after the last of three points is deleted, index 2 is past a
        // list of size 2 and null is returned.
        if (panoramicArrayList != null && checkedPointIndex >= 0 && checkedPointIndex < panoramicArrayList.size()) {
            return panoramicArrayList.get(checkedPointIndex);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_REQUEST_TAKEN_PHOTO && resultCode == Activity.RESULT_OK) {
            // 拍照返回
            ArrayList<PanoramicFile> panoramicFiles = data.getParcelableArrayListExtra("data");
            String calibration = data.getStringExtra("calibration");
            String weightPath = data.getStringExtra("weight");
            String thumb = data.getStringExtra("thumb");
            Panoramic panoramic = getCheckedPanoramic();
            //获取新增点clone
            if (panoramic != null) {
                panoramic = panoramic.clone();
                F4PlusPanoramicProject f4PlusPanoramicProject1 = f4PlusPanoramicProject.clone();
                if (panoramic != null) {
                    panoramic.setPanoramicFiles(panoramicFiles);
                    panoramic.setCalibration(calibration);
                    panoramic.setWeightImgPath(weightPath);
                    panoramic.setThumbUrl(thumb);

                    // 将选中点添加到项目中
                    ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject1.getPanoramicArrayList();
                    panoramicArrayList.set(checkedPointIndex, panoramic);
                    startEditScene(f4PlusPanoramicProject1);
                }
            }
        } else if (requestCode == CODE_REQUEST_EDIT_PHOTO && resultCode == Activity.RESULT_OK) {
            // 拼接核矫正点
            // The edit page returns the edited point, which goes back at the same checkedPointIndex
            // that was sent to it, so the index must not change while that page is open.
            Panoramic dataPanoramic = data.getParcelableExtra("data");
            // The first point's thumbnail is also used as the project thumbnail.
            if (checkedPointIndex == 0) {
                f4PlusPanoramicProject.setProjectThumbUrl(dataPanoramic.getThumbUrl());
            }
            ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject.getPanoramicArrayList();
            if (panoramicArrayList != null) {
                panoramicArrayList.set(checkedPointIndex, dataPanoramic);
            } else {
                LogUtil.e(this, "f4PlusPanoramicProject.getPanoramicArrayList()  is null !!!");
            }
            // After the edited point is stored, file sizes are recalculated, the map marker is
            // redrawn and the project is saved synchronously. The label is then refreshed, because
            // the point may no longer be waiting for a photo.
            f4PlusPanoramicProject.reloadFileSize();
            markImageView.update(checkedPointIndex, dataPanoramic);
            ProjectManager.get().addOrReplaceSync(f4PlusPanoramicProject, true);
            changeProjectState();
        } else if (requestCode == CODE_REQUEST_COMMIT && resultCode == Activity.RESULT_OK) {
            // A successful commit also closes this page.
            finish();
        }
    }

    @Override
    public void onMenuSelected(int position) {
        // Position 0 opens capture for a point without photos and editing for one with photos;
        // position 1 deletes the point.
        switch (position) {
            case 0:// 单击拍照
                Panoramic panoramic = getCheckedPanoramic();
                if (panoramic != null) {
                    if (panoramic.photoEmpty()) {
                        startTakenPhoto();
                    } else {

                        startEditScene(f4PlusPanoramicProject);
                    }
                }
                break;
            case 1:// 单击删除
                delCheckedScene();
                break;
        }
    }

    private void delCheckedScene() {
        // The view removes its marker by index before the list changes, so both use the same
        // index. The point is then removed from the list by equals and deleted in ProjectManager.
        // checkedPointIndex is not reset, and getCheckedPanoramic's bounds check guards later
        // reads.
        markImageView.removePoint(checkedPointIndex);
        ArrayList<Panoramic> panoramicArrayList = f4PlusPanoramicProject.getPanoramicArrayList();
        if (panoramicArrayList != null && checkedPointIndex >= 0 && checkedPointIndex < panoramicArrayList.size()) {
            Panoramic remove = panoramicArrayList.get(checkedPointIndex);
            if (panoramicArrayList.contains(remove)) {
                panoramicArrayList.remove(remove);
            }
            ProjectManager.get().delPanoramic(f4PlusPanoramicProject.getId(), remove, true);
        }
    }

    private void startEditScene(F4PlusPanoramicProject data) {
        // The edit page's result comes back through CODE_REQUEST_EDIT_PHOTO.
        Intent intent = new Intent(getContext(), ActivityProjectSceneEdit.class);
        intent.putExtra("data", data);
        // The point comes from the data argument at checkedPointIndex, so after a capture it is the
        // copy that holds the new photos.
        intent.putExtra("panoramic", data.getPanoramicArrayList().get(checkedPointIndex));
        startActivityForResult(intent, CODE_REQUEST_EDIT_PHOTO);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Confirming saves the project asynchronously, and the page
        // finishes only when the save callback fires; cancelling just closes the dialog.
        DTTipDialog dtTipDialog = new DTTipDialog(getContext());
        dtTipDialog.updateMessage(R.string.project_dialogTipFinishEditProject)
                .setNegativeText(R.string.project_cancel)
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                    }
                })
                .setPositiveText(R.string.project_ok)
                .setPositiveTextColor(Color.parseColor("#007AFF"))
                .setOnPositiveClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dtTipDialog.dismiss();
                        ProjectManager.get().addOrReplace(f4PlusPanoramicProject, new ProjectManager.ProjectLoadedCallback() {
                            @Override
                            public void onProjectLoaded(F4PlusPanoramicProject loadedProject) {
                                finish();
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * 开始拍照  用于进入相机相关页面
     */
    private void startTakenPhoto() {
        // The photo help dialog cannot be dismissed by tapping outside. Its acknowledge action
        // needs both Wi-Fi to be connected and the current SSID to be recognised as the camera's
        // before a connection is tried. Otherwise it offers the system Wi-Fi settings, and the
        // help dialog stays open.
        dialogPhotoHelp = new DialogPhotoHelp(getContext());
        dialogPhotoHelp.setClickKnowAction(new DialogPhotoHelp.ClickKnowAction() {
            @Override
            public void onClickKnowAction(DialogPhotoHelp dialog) {
                String ssid = NetworkUtils.getSSID(getContext());
                boolean isConnected = CameraManager.checkCameraConnectedBySsid(ssid);
                if (NetworkUtil.checkWifiConnected(getContext()) && isConnected) {
                    startCheckTakePhoto();
                } else {
                    final DTTipDialog dtTipDialog = new DTTipDialog(getContext());
                    dtTipDialog.updateMessage(R.string.project_connectCameraWiFiTip)
                            .setNegativeText(R.string.project_cancel)
                            .setOnNegativeClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dtTipDialog.dismiss();
                                }
                            })
                            .setPositiveText(R.string.project_setting)
                            .setPositiveTextColor(Color.parseColor("#007AFF"))
                            .setOnPositiveClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dtTipDialog.dismiss();
                                    startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), CODE_REQUEST_WIFI);
                                }
                            })
                            .show();
                }
            }
        });

        dialogPhotoHelp.setCanceledOnTouchOutside(false).show();
    }

    /**
     * 显示连接进度并通过sdk连接相机
     */
    private void startCheckTakePhoto() {
        // retryCount is reset here, so each user-started connection gets a fresh retry budget.
        if (progressDialog == null || progressDialog.getContext() == null) {
            progressDialog = new ProgressDialog(getContext());
            if (progressDialog.getContext() != null) {
                progressDialog.setMessage(R.string.project_cameraIsConnecting);
            }
        }
        if (!progressDialog.isShowing()) progressDialog.show();
        retryCount = 0;
        F4PlusSdk.getInstance().connect(onInitListener);
    }


    /**
     * Retry state: with MAC_COUNT 3, the first failure raises retryCount to 1, the second to 2 and
     * the third to 3. The fourth failure finds 3 < 3 false and gives up, so there are four connect
     * attempts in total, each retry 1500 ms after the previous failure.
     */
    int retryCount = 0;
    final int MAC_COUNT = 3;

    private void retryConnectCamera() {
        retryCount++;
        if (progressDialog == null || progressDialog.getContext() == null) {
            progressDialog = new ProgressDialog(getContext());
            if (progressDialog.getContext() != null) {
                progressDialog.setMessage(R.string.project_cameraIsConnecting);
            }
        }
        if (!progressDialog.isShowing()) progressDialog.show();
        LogUtil.i(this, "重试第 %d 次", retryCount);
        // The no-argument Handler posts to the looper of the thread that calls retryConnectCamera.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                F4PlusSdk.getInstance().connect(onInitListener);
            }
        }, 1500);

    }

    /**
     * Both outcomes call destroy on the SDK first. Success closes both dialogs and opens capture;
     * failure retries until the limit, then closes the dialogs and shows an error.
     */
    OnInitListener onInitListener = new OnInitListener() {
        @Override
        public void onInitialized() {
            retryCount = 0;
            F4PlusSdk.getInstance().destroy();
            if (progressDialog != null) progressDialog.dismiss();
            if (dialogPhotoHelp != null) dialogPhotoHelp.dismiss();
            startTakePhoto();
        }

        @Override
        public void onInitializeFailed(RvalCode errCode) {
            F4PlusSdk.getInstance().destroy();
            if (retryCount < MAC_COUNT) {
                retryConnectCamera();
            } else {
                retryCount = 0;
                if (progressDialog != null)
                    progressDialog.dismiss();
                if (dialogPhotoHelp != null) dialogPhotoHelp.dismiss();
                toast(R.string.project_cameraError);
            }
        }
    };

    private void startTakePhoto() {
        Intent intent = new Intent(getContext(), ActivityProjectCapture.class);
        // Photos for a point go in a subfolder named by its index; for index 2 the path is
        // projectFolder/2.
        intent.putExtra("path", new File(projectFolder, String.valueOf(checkedPointIndex)).getAbsolutePath());
        startActivityForResult(intent, CODE_REQUEST_TAKEN_PHOTO);
    }

    /**
     * Only the label colour changes here: dark #3A3A3A when there are points and none is waiting,
     * grey #999999 otherwise. onRightMenuItemClicked repeats both checks itself. File sizes are
     * recalculated only in the dark case.
     */
    private void changeProjectState() {
        DTMenuItem rightMemuItem = getRightMemuItem();
        if (f4PlusPanoramicProject != null) {
            boolean valid = !f4PlusPanoramicProject.isEmpty();
            valid = valid && !hasWaitingPhoto();
            if (valid) {
                f4PlusPanoramicProject.reloadFileSize();
            }
            if (valid) {
                rightMemuItem.setTextColor(Color.parseColor("#3A3A3A"));
            } else {
                rightMemuItem.setTextColor(Color.parseColor("#999999"));
            }
        }
    }


    /**
     * A null project counts as waiting, which blocks new points and greys the label.
     */
    private boolean hasWaitingPhoto() {
        return f4PlusPanoramicProject == null || f4PlusPanoramicProject.hasWaitingPhoto();
    }
}
