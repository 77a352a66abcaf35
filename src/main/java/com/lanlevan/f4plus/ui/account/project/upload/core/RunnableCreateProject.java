/*
 * Creates a server-side project for a local panoramic project and reports the server's id back
 * through a callback. The constructor copies the project name and the navigation map's upload URL,
 * and reads the map image's pixel size. `run()` posts these fields, with the description and
 * visibility, to the create_project endpoint, parses the reply into `projectId`, then calls
 * `notifyResult()`. `notifyResult()` either retries through `onErrorRetry()` or delivers the
 * result. `pause()` cancels the request in flight. The callback must be set before `run()`, or no
 * result is delivered and no retry happens.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanlevan.f4plus.ui.account.project.mode.F4PlusPanoramicProject;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.core.NetParam;
import com.lanlevan.module.net.core.PathInitialization;
import com.lanlevan.module.net.core.okhttp.OkHttpUtils;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class RunnableCreateProject extends RunnableUpload {

    private OnCreateProjectFinishCallback onCreateProjectFinishCallback;
    private F4PlusPanoramicProject mProject;
    private String projectName, tour_radar;
    /**
     * Stay 0 when the project has no map with an upload URL, and are sent as 0.
     */
    private int width, height;
    /**
     * Null means the last attempt produced no server id; `run()` resets it before each request.
     */
    private Long projectId;
    private RequestCall requestCall;

    public RunnableCreateProject(F4PlusPanoramicProject project) {
        if (project != null) {
            LogUtil.i(this, "创建项目: id--> " + project.getId());
            this.mProject = project;
            this.projectName = project.getProjectName();

            final PanoramicFile panoramicFile = project.getMap();
            if (panoramicFile != null && !TextUtils.isEmpty(panoramicFile.getUploadUrl())) {
                tour_radar = panoramicFile.getUploadUrl();
                BitmapFactory.Options mPreviewImageOption = new BitmapFactory.Options();
                // With bounds-only decoding, `decodeFile` fills only `outWidth` and `outHeight`
                // from the image header and allocates no pixels.
                mPreviewImageOption.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(panoramicFile.getFilePath(), mPreviewImageOption);
                height = mPreviewImageOption.outHeight;
                width = mPreviewImageOption.outWidth;
            } else {
                LogUtil.e(this, "导航图为 null !!!");
            }
        } else {
            LogUtil.e(this, "project null !!!");
        }
    }

    public void setOnCreateProjectFinishCallback(OnCreateProjectFinishCallback onCreateProjectFinishCallback) {
        this.onCreateProjectFinishCallback = onCreateProjectFinishCallback;
    }

    @Override
    public Long getId() {
        // This local id is always the first callback argument, whether creation succeeded or not.
        return mProject.getId();
    }

    @Override
    public void notifyResult() {
        if (null != onCreateProjectFinishCallback) {
            if (null == projectId) {
                // When `onErrorRetry()` declines another attempt, the callback still fires, with a
                // null remote id. `setAlive(false)` is not called in this branch.
                if (!onErrorRetry()) {
                    onCreateProjectFinishCallback.onCreateProjectFinish(getId(),projectId);
                }
            } else {
                onCreateProjectFinishCallback.onCreateProjectFinish(getId(),projectId);
                // Only a successful creation marks the task as no longer alive.
                setAlive(false);
            }
        }
    }

    @Override
    public void pending() {
        super.pending();
    }

    @Override
    public void pause() {
        super.pause();
        LogUtil.i(this, "pause()");
        // Holds the call built by the most recent `run()`; it is null if `run()` has not started
        // yet.
        if (null != requestCall) {
            requestCall.cancel();
        }
    }

    @Override
    public void run() {

        super.run();

        NetParam netParams = new NetParam();
        netParams.setPathInitialization(new PathInitialization() {
            @Override
            public String getDebugPath() {
                return NetConstants.cloud("https://api.test.example/api/mobile2/create_project");
            }

            @Override
            public String getReleasePath() {
                return NetConstants.cloud("https://api.example/api/mobile2/create_project");
            }
        });

        LogUtil.i(this, "导览图图地址:" + tour_radar);
        netParams.setBaseParams(NetBase.getBaseUrlParams());
        // A null or empty name is sent as an empty string rather than being omitted.
        netParams.column("name", TextUtils.isEmpty(projectName) ? "" : projectName);
        if (!TextUtils.isEmpty(tour_radar)) {
            netParams.column("tour_radar", tour_radar);
        } else {
            LogUtil.e(this, "导航图为 null  !!! ");
        }
        netParams.column("height", height);
        netParams.column("width", width);
        String tempDescribe = mProject.getProjectDesc();
        netParams.column("description", TextUtils.isEmpty(tempDescribe) ? "" : tempDescribe);
        // The boolean visibility is sent as `iscanview` 1 or 0, so a public project sends 1.
        final int isOpen = mProject.isOpen() ? 1 : 0;
        netParams.column("iscanview", isOpen);
        LogUtil.i(this, "是否公开 --> %s  ==  %d ", mProject.isOpen(), isOpen);

        Map<String, String> requestParams = netParams.getStringParams();
        requestCall = OkHttpUtils
                .post()
                .url(netParams.getUrl())
                .params(requestParams)
                .build();

        // The id is cleared so a retry cannot report an id left over from an earlier attempt.
        // Every path that skips the assignment below leaves it null.
        projectId = null;
        try {

            // This is a blocking call, so it runs on the thread executing this runnable.
            final Response response = requestCall.execute();
            if (response != null) {
                if (response.isSuccessful()) {

                    final ResponseBody body = response.body();
                    if (body != null) {

                        final String dataInfo = body.string();
                        LogUtil.i(this, "数据获取成功 : \n" + dataInfo);

                        final NetData<ProjectId> netData = NetBase.parseResponse(dataInfo, ProjectId.class);
                        final int resultCode = netData.getCode();
                        LogUtil.i(NetBase.class.getSimpleName(), "服务端返回的resultCode :" + resultCode);
                        // Here a non-zero code means success and zero means failure. For example,
                        // code 1 with data `[{"id":42}]` sets `projectId` to 42.
                        if (0 != resultCode) {

                            LogUtil.i(this, "服务端返回的resultCode !=0 ,数据获取成功 !!! ");
                            // Only the first entry of the returned data list is read.
                            projectId = netData.getData().get(0).id;

                        } else {
                            LogUtil.i(this, "服务端返回的resultCode ==0 , 数据获取失败--> msg: " + netData.getMsg());
                        }
                    } else {
                        LogUtil.e(this, "response..body()  ==  null !!!");
                    }

                } else {
                    LogUtil.e(this, "response.isSuccessful()  ==  false");
                }
            } else {
                LogUtil.e(NetBase.class.getSimpleName(), "response ==  null  !!! ");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This is reached on every path through the request, so success, failure and retry are all
        // decided in one place.
        notifyResult();

    }

    public interface OnCreateProjectFinishCallback {
        /**
         * 获取服务器返回的项目信息
         * @param projectId     F4Plus 管理的项目id
         * @param remoteId      服务端返回的的id
         */
        void onCreateProjectFinish(Long projectId, Long remoteId);
    }

    /**
     * Parse target for each item in the response's data list; only `id` is read.
     */
    private class ProjectId {
        Long id;
    }
}
