/*
 * Creates a scene on the server for one Panoramic. run builds a POST form with the project id,
 * heading, point coordinates, title and the upload URLs of the panorama's files. It executes the
 * request synchronously on the calling pool thread and stores the returned scene id in resultId.
 * notifyResult then reports through OnAddSceneCallback: with the new id on success, or with a null
 * id when the request failed and onErrorRetry returns false. pause cancels the request held in
 * requestCall.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import android.graphics.Point;
import android.text.TextUtils;

import com.lanlevan.f4plus.ui.account.project.mode.Panoramic;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.core.NetParam;
import com.lanlevan.module.net.core.PathInitialization;
import com.lanlevan.module.net.core.okhttp.OkHttpUtils;
import com.lanlevan.module.net.core.okhttp.builder.PostFormBuilder;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * RunnableAddScene 添加场景文件
 */
public class RunnableAddScene extends RunnableUpload {

    private Long projectId;
    private long projectDBId;
    private Panoramic panoramic;
    /**
     * Upload URLs of the panorama's files in list order; only the first four are sent.
     */
    private String[] scene_blocks;
    /**
     * Copied from the panoramic in the constructor; ox and oy stay 0 when it has no point.
     */
    private float heading, oy, ox;
    /**
     * Kept so that pause can cancel the request that run is executing.
     */
    private RequestCall requestCall;
    /**
     * Scene id returned by the server; null means no scene was created.
     */
    private Long resultId;
    private OnAddSceneCallback onAddSceneCallback;

    public RunnableAddScene(Long projectId, long projectDBId, Panoramic panoramic) {
        super();
        this.projectId = projectId;
        this.projectDBId = projectDBId;
        this.panoramic = panoramic;
        this.heading = panoramic.getOrientation();
        Point point = panoramic.getPoint();
        if (point != null) {
            this.oy = point.y;
            this.ox = point.x;
        }
    }

    public void setOnAddSceneCallback(OnAddSceneCallback onAddSceneCallback) {
        this.onAddSceneCallback = onAddSceneCallback;
    }

    @Override
    public Long getId() {
        // Tasks are keyed by the project's database id, so FileUploadThreadPool stores and finds
        // this task under projectDBId.
        return projectDBId;
    }

    @Override
    public void pending() {
        super.pending();
    }

    @Override
    public void pause() {
        super.pause();
        LogUtil.i(this, "pause()");
        if (requestCall != null) {
            requestCall.cancel();
        }
    }


    protected class Result {
        /**
         * Target type for parsing the response; only id is read.
         */
        Long id;
    }


    @Override
    public void notifyResult() {
        // With no callback registered, the result is dropped and the alive flag is left unchanged.
        if (onAddSceneCallback != null) {
            // On success the task marks itself not alive, so hasUploadingFile stops counting it.
            // On failure onErrorRetry is tried first, and the callback gets a null id only if it
            // returns false.
            if (resultId != null) {
                onAddSceneCallback.onSceneAddFinish(projectDBId, resultId);
                this.setAlive(false);
            } else {
                if (!onErrorRetry()) {
                    onAddSceneCallback.onSceneAddFinish(projectDBId, resultId);
                }
            }
        }
    }


    @Override
    public void run() {
        super.run();
        // Cleared so that a repeated run does not report an id from an earlier attempt.
        resultId = null;
        LogUtil.i(this, "开始添加场景");
        NetParam netParamSceneAdd = new NetParam();
        netParamSceneAdd.setPathInitialization(new PathInitialization() {
            @Override
            public String getDebugPath() {
                return NetConstants.cloud("https://api-test.vendor.example/api/mobile2/create_scene");
            }

            @Override
            public String getReleasePath() {
                return NetConstants.cloud("https://api.vendor.example/api/mobile2/create_scene");
            }
        });
        // 公共参数列表
        netParamSceneAdd.setBaseParams(NetBase.getBaseUrlParams());
        LogUtil.i(this, "项目Id : " + projectId);
        // 添加专属参数列表
        netParamSceneAdd.column("projectid", projectId);
        netParamSceneAdd.column("heading", heading);
        netParamSceneAdd.column("oy", oy);
        netParamSceneAdd.column("ox", ox);
        String title = panoramic.getTitle();
        netParamSceneAdd.column("name", TextUtils.isEmpty(title) ? "" : title);

        Map<String, String> params = netParamSceneAdd.getStringParams();
        PostFormBuilder post = OkHttpUtils.post();
        ArrayList<PanoramicFile> panoramicFiles = panoramic.getPanoramicFiles();
        if (panoramicFiles != null && !panoramicFiles.isEmpty()) {
            scene_blocks = new String[panoramicFiles.size()];
            for (int i = 0; i < panoramicFiles.size(); i++) {
                PanoramicFile panoramicFile = panoramicFiles.get(i);
                String uploadUrl = panoramicFile.getUploadUrl();
                scene_blocks[i] = uploadUrl;
                LogUtil.i(this, "添加的场景文件地址:-->" + uploadUrl);
            }
        }
        // Example: a panorama with three files gives a length of 3 and ends here with a null scene
        // id, sending no request and not calling onErrorRetry. With six files, only the first four
        // URLs are posted.
        if (scene_blocks == null || scene_blocks.length < 4) {
            LogUtil.e(this, "添加的场景文件数量不够四个, 上传出错  !!! ");
            if (onAddSceneCallback != null) {
                onAddSceneCallback.onSceneAddFinish(projectDBId, null);
            }
            return;
        }
        // Each call adds another value under the same field name, so the form carries four
        // scene_blocks[] entries.
        post.array("scene_blocks[]", scene_blocks[0]);
        post.array("scene_blocks[]", scene_blocks[1]);
        post.array("scene_blocks[]", scene_blocks[2]);
        post.array("scene_blocks[]", scene_blocks[3]);

        // getUrl resolves the path supplied through setPathInitialization above.
        PostFormBuilder postFormBuilder = (PostFormBuilder) post.url(netParamSceneAdd.getUrl());
        requestCall = postFormBuilder.params(params).build();

        try {
            Response response = requestCall.execute();
            if (response != null) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseString = body.string();
                        LogUtil.i(this, "数据获取成功 : \n" + responseString);
                        // 解析json字符串
                        NetData netData = NetBase.parseResponse(responseString, Result.class);

                        int resultCode = netData.getCode();
                        LogUtil.i("NetBase", "服务端返回的resultCode :" + resultCode);
                        // A non-zero code is treated as success, and the id of the first data item
                        // becomes the scene id; a code of 0 leaves resultId null.
                        if (resultCode != 0) {
                            LogUtil.i(this, "服务端返回的resultCode !=0 ,数据获取成功 !!! ");
                            resultId = ((Result) netData.getData().get(0)).id;
                        } else {
                            LogUtil.i(this, "服务端返回的resultCode ==0 , 数据获取失败-->" + " msg: " + netData.getMsg());
                        }
                    } else {
                        LogUtil.e(this, "response..body()  ==  null !!!");
                    }
                } else {
                    LogUtil.e(this, "response.isSuccessful()  ==  false");
                }
            } else {
                LogUtil.e("NetBase", "response ==  null  !!! ");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after every request attempt, whether it succeeded or not, but not after the
        // early return for too few files.
        notifyResult();
    }

    public interface OnAddSceneCallback {
        void onSceneAddFinish(Long dbProjectId, Long sceneId);

    }

}
