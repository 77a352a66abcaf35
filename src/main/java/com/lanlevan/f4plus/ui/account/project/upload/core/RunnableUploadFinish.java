/*
 * Marks a project as complete on the server after all its files have been uploaded, and reports
 * the outcome through OnUploadProjectCallback. run() posts the project id synchronously and sets
 * id to 1 when the server's code is nonzero. It then calls notifyResult() on every path except a
 * non-IO exception. notifyResult() either reports success and calls setAlive(false), or calls
 * onErrorRetry() and reports a null id only when that returns false. pause() cancels the request
 * that run() stored in requestCall, so execute() throws and the failure path runs.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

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

/**
 * 一个项目上传成功后，调用修改项目状态接口
 */

public class RunnableUploadFinish extends RunnableUpload {

    /**
     * Receives the project's database key first and the confirmation id second: 1 on success, or
     * null when the call failed and no retry was taken.
     */
    public interface OnUploadProjectCallback {
        //projectDBId 数据库上传的Id 主键,返回给回调
        void onUploadProjectFinish(Long projectDBId,Long projectDBId1);
    }

    private RequestCall requestCall;

    private OnUploadProjectCallback onUploadProjectCallback;

    private Long projectId;

    /**
     * Project主键id ,返回给回调
     */
    private Long projectDBId;

    /**
     * Null until the server confirms; run() sets it to 1 when the returned code is nonzero.
     */
    private Long id;

    public RunnableUploadFinish(Long projectId, Long projectDBId) {
        LogUtil.i(this, "文件已全部上传完成 ,projectId = %s , projectDBId = %s!!!", projectId, projectDBId);
        this.projectId = projectId;
        this.projectDBId = projectDBId;
    }

    public void setOnUploadProjectCallback(OnUploadProjectCallback onUploadProjectCallback) {
        this.onUploadProjectCallback = onUploadProjectCallback;
    }

    /**
     * Tasks are keyed by the database primary key, not by the server project id.
     */
    @Override
    public Long getId() {
        return projectDBId;
    }

    @Override
    public void notifyResult() {
        // Without a callback nothing happens here: no retry is attempted and setAlive(false) is
        // not called.
        if (onUploadProjectCallback != null) {
            if(id==null){
                if(!onErrorRetry()){
                    onUploadProjectCallback.onUploadProjectFinish(projectDBId,id);
                }
            }else{
                onUploadProjectCallback.onUploadProjectFinish(projectDBId,id);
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
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

    @Override
    public void run() {

        super.run();
        LogUtil.i(this, "开始标记为已完成,项目Id %s", projectId);

        final NetParam param = new NetParam();
        param.setPathInitialization(new PathInitialization() {
            @Override
            public String getDebugPath() {
                return NetConstants.cloud("https://api.test.panoserver.example/api/mobile2/set_project_scene_complete");
            }

            @Override
            public String getReleasePath() {
                return NetConstants.cloud("https://api.panoserver.example/api/mobile2/set_project_scene_complete");
            }
        });
        param.setBaseParams(NetBase.getBaseUrlParams());
        // The server receives projectId, while projectDBId only goes back to the callback.
        param.column("id", projectId);

        Map<String, String> stringMap = param.getStringParams();

        requestCall = OkHttpUtils.post().url(param.getUrl()).params(stringMap).build();

        // Cleared before each attempt so that a rerun after a failure cannot report an earlier
        // success.
        id =null;

        try {
            Response response = requestCall.execute();

            if (response != null) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String s = responseBody.string();
                        LogUtil.i(this, "数据获取成功 : \n" + s);
                        NetData result = NetBase.parseResponse(s, RunnableAddScene.Result.class);
                        int resultCode = result.getCode();
                        LogUtil.i("NetBase", "服务端返回的resultCode :" + resultCode);
                        // For this endpoint a nonzero code means done: code 1 sets id to 1, while
                        // code 0 leaves id null and logs the message.
                        if (resultCode != 0) {
                            LogUtil.i(this, "服务端返回的resultCode !=0 ,数据获取成功 !!! ");
                            id = 1L;
                        } else {
                            LogUtil.i(this, "服务端返回的resultCode ==0 , 数据获取失败--> msg: " + result.getMsg());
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
            LogUtil.e(this, e);
        }
        // Reached after success, after each logged failure and after a caught IOException,
        // including one caused by a cancel in pause(); other exceptions propagate and skip it.
        notifyResult();
    }
}
