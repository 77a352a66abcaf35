/*
 * Uploads one panoramic file to Qiniu cloud storage as a queued task and reports its state through
 * mUploadStatusCallback. run() calls start(), which clears the previous attempt's results and gets
 * an upload token. It looks for a cached SignAble row first and otherwise makes a blocking HTTP
 * request. It then calls UploadManager.put with this object as both progress and completion
 * handler. Qiniu's complete callback stores key, info and response, and notifyResult then either
 * asks onErrorRetry for another try or passes the result to the external handler. pause() cancels
 * both the token request and the running put.
 */
package com.lanlevan.f4plus.ui.account.project.upload.core;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanlevan.f4plus.ui.account.project.db.SignAbleDao;
import com.lanlevan.f4plus.ui.account.project.mode.PanoramicFile;
import com.lanlevan.f4plus.ui.account.project.mode.SignAble;
import com.qiniu.android.collect.UploadInfoCollector;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UpToken;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.net.core.NetBase;
import com.lanlevan.module.net.core.NetConstants;
import com.lanlevan.module.net.core.NetData;
import com.lanlevan.module.net.core.NetParam;
import com.lanlevan.module.net.core.PathInitialization;
import com.lanlevan.module.net.core.okhttp.OkHttpUtils;
import com.lanlevan.module.net.core.okhttp.request.RequestCall;
import com.lanlevan.module.net.user.NetIdentity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************************
 * 说明:
 *
 * 1.上传速度的来源于 Progress()
 ***********************************************************/
public class Uploader extends RunnableUpload implements UpProgressHandler, UpCompletionHandler {
    private long mProjectDBId;
    private PanoramicFile mPanoramicFile;
    /**
     * Measured once in the constructor and used by progress to turn a fraction into a byte count;
     * a missing file gives 0.
     */
    private long fileSize;
    private UploadManager mUploadManager;
    private UpProgressHandler mProgressHandler;
    private UpCompletionHandler mCompletionHandler;
    private SignAbleDao mSignAbleDao;
    private String uploadFileUrl;
    /**
     * info, response and key hold the last put result, written by complete, read by notifyResult
     * and cleared at each start.
     */
    private ResponseInfo info;
    private JSONObject response;
    private String key;
    /**
     * Created fresh for each put, so it stays null until the first token succeeds, and pause then
     * can only log.
     */
    private CancellationSignal mCancellationSignals;
    private FileUploadThreadPool uploadThreadPool;
    /**
     * Kept so pause can cancel the token request while it is running; start sets it back to null
     * once getSign returns.
     */
    private RequestCall requestSignCall;
    private Configuration mConfiguration;

    /**
     * File.length() returns 0 when the path does not exist, so fileSize is 0 for a missing file.
     */
    Uploader(Long projectDBId, PanoramicFile panoramicFile, SignAbleDao signAbleDao, UploadManager uploadManager, Configuration configuration) {
        mUploadManager = uploadManager;
        mProjectDBId = projectDBId;
        mPanoramicFile = panoramicFile;
        fileSize = new File(mPanoramicFile.getFilePath()).length();
        mSignAbleDao = signAbleDao;

        mConfiguration = configuration;
        setStatusCallback(new UploadStatusCallback(panoramicFile));
    }


    public void setUploadThreadPool(FileUploadThreadPool uploadThreadPool) {
        this.uploadThreadPool = uploadThreadPool;
    }

    /**
     * 设置监听回调的接口
     */
    public Uploader setCallback(UpProgressHandler progressHandler, UpCompletionHandler completionHandler) {
        mProgressHandler = progressHandler;
        mCompletionHandler = completionHandler;
        return this;
    }

    @Override
    public Long getId() {
        return mProjectDBId;
    }

    /**
     * Does nothing at all without a completion handler, not even a retry check.
     */
    @Override
    public void notifyResult() {

        // A null response or one without a file URL counts as a failure; the handler is told only
        // once onErrorRetry returns false, while success always reports and ends the task with
        // setAlive(false).
        if (mCompletionHandler != null) {
            //    没有返回数据或者返回数据中没有文件地址
            if (response == null || TextUtils.isEmpty(getJsonResponseFileUrl(response))) {
                // 不再重试时才回调结果
                if (!onErrorRetry()) {
                    mCompletionHandler.complete(key, info, response);
                }
            } else {
                mCompletionHandler.complete(key, info, response);
                setAlive(false);
            }

        }
    }

    /**
     * The state callback is updated after the base class has changed the task's own state.
     */
    @Override
    public void pending() {
        super.pending();
        // 更新状态到队列中
        mUploadStatusCallback.onPending();
    }

    /**
     * Cancels the token request if one is in flight, and marks the current put's signal so the
     * Qiniu upload stops.
     */
    @Override
    public void pause() {
        super.pause();
        if (requestSignCall != null) {
            requestSignCall.cancel();
        }

        if (null != mCancellationSignals) {
            mCancellationSignals.setCancel(true);
        } else {
            LogUtil.e(this, "取消失败, mCancellationSignals is null !!!");
        }
        // 更新状态到队列中
        mUploadStatusCallback.onPaused();
    }


    /**
     * Runs start on the calling thread, which getSign's synchronous HTTP request then blocks.
     */
    @Override
    public void run() {
        super.run();
        start();
    }


    /**
     * Clearing the result fields first keeps a retry from reading the previous attempt's response
     * in notifyResult.
     */
    public void start() {
        try {
            key = null;
            response = null;
            info = null;
            uploadFileUrl = null;

            mUploadStatusCallback.onStartThread();
            String sign = getSign();
            requestSignCall = null;

            if (!TextUtils.isEmpty(sign)) {
                LogUtil.i(this, "签名获取成功,开始上传文件 ...");
                HashMap<String, String> hashMap = new HashMap<>();
                // Sent as upload params together with the token, the user code and the file path.
                hashMap.put("token", sign);
                hashMap.put("x:usercode", NetIdentity.getUserCode());
                hashMap.put("file", mPanoramicFile.getFilePath());

                mCancellationSignals = new CancellationSignal(getId(), false);
                LogUtil.i(this, "七牛开始上传啦!!!" + mPanoramicFile.getFilePath());

                // The arguments are: params, no MIME type, CRC checking on, this object as
                // progress handler, and the new cancellation signal.
                UploadOptions uploadOptions = new UploadOptions(hashMap, null, true, this, mCancellationSignals);
                File mPhoto = new File(mPanoramicFile.getFilePath());
                String fileName = mPhoto.getName();


                // A null key leaves naming to the service; the result arrives later through
                // progress and complete.
                mUploadManager.put(mPhoto, null, sign, this, uploadOptions);

            } else {
                // An empty token is reported once with all-null values and is never retried,
                // unlike a failed put in notifyResult.
                LogUtil.e(this, "签名为 NULL 获取失败 !!!");
                mUploadStatusCallback.onError(new Exception("签名为 null , 获取失败 !!!"));

                if (mCompletionHandler != null) {
                    mCompletionHandler.complete(null, null, null);
                }
            }

        } catch (IOException e) {
            // Catches IOException from getSign, for example a failed token request.
            LogUtil.e(this, "签名获取失败 !!!");
            LogUtil.e(this, e);

            mUploadStatusCallback.onError(e);

            if (mCompletionHandler != null) {
                mCompletionHandler.complete(null, null, null);
            }
        }
    }


    /**
     * Passes the parsed token and a fixed record message to Qiniu's UploadInfoCollector.
     */
    private void uploadLogFile(String token) {

        UploadInfoCollector.handleHttp(UpToken.parse(token), new UploadInfoCollector.RecordMsg() {
            @Override
            public String toRecordMsg() {
                return "测试一下";
            }
        });


    }


    // 从断点记录中读取已上传的偏移量, 没有记录时为 0
    private static long recoveryFromRecord(Configuration config, String key) {
        // Returns 0 when there is no recorder, no record for key, the JSON is malformed, or it has
        // no "offset".
        long offset = 0;
        if (config.recorder == null) {
            return offset;
        }
        byte[] data = config.recorder.get(key);
        if (data == null) {
            return 0;
        }
        // Decodes with the platform default charset.
        String recordStr = new String(data);
        try {
            JSONObject obj = new JSONObject(recordStr);
            long recordOffset = obj.optLong("offset", 0);
            obj.optLong("modify_time", 0);
            obj.optLong("size", 0);
            obj.optJSONArray("contexts");
            return recordOffset;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return offset;
    }


    /**
     * Reports the larger of the recorded resume offset and fileSize*percent, truncated to whole
     * bytes. For example, with a 10,000,000-byte file at 0.25 and a record offset of 4,194,304, it
     * reports 4,194,304; with no record it reports 2,500,000.
     */
    @Override
    public void progress(String key, double percent) {
        long recoveryFromRecord = recoveryFromRecord(mConfiguration, key);
        double uploadSize = (fileSize * percent);
        if (recoveryFromRecord < uploadSize) {
            recoveryFromRecord = (long) uploadSize;
        }
        mUploadStatusCallback.onProgress(recoveryFromRecord);

        LogUtil.i(this, "文件上传进度:" + percent);
        LogUtil.i(this, "已上传的文件大小 :" + recoveryFromRecord);


        if (mProgressHandler != null) {
            mProgressHandler.progress(key, percent);
        }
    }

    /**
     * Qiniu's completion callback: it stores the result, marks the task completed only if a file
     * URL can be read from the response, and then lets notifyResult decide about a retry.
     */
    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        this.key = key;
        this.response = response;
        this.info = info;

        if (info != null) {
            LogUtil.i(this, "文件上传完成:" + info.toString());

        }
        if (response != null) {
            LogUtil.i(this, "返回数据:\n" + response.toString());

        } else {
            LogUtil.e(this, "返回数据:response  == null !!!");
        }

        uploadFileUrl = getJsonResponseFileUrl(this.response);
        if (!TextUtils.isEmpty(uploadFileUrl)) {
            mUploadStatusCallback.onCompleted(uploadFileUrl);
        } else {
            LogUtil.e(this, "文件上传完成, Json解析错误 !! ");
            mUploadStatusCallback.onError(new JSONException("文件上传完成, Json解析错误 !!"));
        }


        notifyResult();
    }


    /**
     * 优先读取 对应{@link com.lanlevan.f4plus.ui.account.project.mode.SignAble}表中的. 如果
     * 数据库中不存在 或者 过期了 就从网络上获取一个，然后返回 ！
     * <p>
     * 其他场景 ： 从网络上获取一个，然后返回 ！
     */
    @Nullable
    protected String getSign() throws IOException {
        // The file's own signId is tried first; if that row is missing or unusable, the whole
        // cached table is scanned.
        Long signId = mPanoramicFile.getSignId();
        SignAble signAble = mSignAbleDao.load(signId);

        if (signAble != null && signAble.canUse()) {
            return signAble.getToken();
        } else {

            //  检查数据库中 所有已缓存的签名
            List<SignAble> signAbles = mSignAbleDao.loadAll();
            // The scan deletes each unusable row it passes and stops at the first usable one, so
            // rows after it are left unchecked.
            for (SignAble item : signAbles) {
                if (item.canUse()) {
                    return item.getToken();
                } else {
                    mSignAbleDao.delete(item);
                }
            }

            // 数据库中不存在 可用的签名， 从网络上获取一个
            return createNewSign();
        }
    }

    @Nullable
    private String createNewSign() throws IOException {

        // Builds the token request from a debug or release path plus the base URL params and
        // type=stitching.
        NetParam netParam = new NetParam();
        netParam.setPathInitialization(new PathInitialization() {
            @Override
            public String getDebugPath() {
                return NetConstants.cloud("http://api.test.panoapp.example/api/mobile2/get_resource_token");
            }

            @Override
            public String getReleasePath() {
                return NetConstants.cloud("http://api.panoapp.example/api/mobile2/get_resource_token");
            }
        });
        netParam.setBaseParams(NetBase.getBaseUrlParams());
        netParam.column("type", "stitching");

        Map<String, String> pathTwo = netParam.getStringParams();


        // Stored in the field before execute so that pause can cancel it from another thread.
        requestSignCall
                = OkHttpUtils.post()
                .url(netParam.getUrl())
                .params(pathTwo)
                .build();


        // The synchronous OkHttp call blocks until the server answers or the call is cancelled.
        Response response = requestSignCall.execute();
        if (response != null) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    String bodyString = body.string();
                    LogUtil.i(this, "数据获取成功");
                    NetData netData = NetBase.parseResponse(bodyString, SignAble.class);
                    int resultCode = netData.getCode();
                    LogUtil.i(this, "服务端返回的resultCode :" + resultCode);

                    // Succeeds only for code 1 with a non-empty data list, and returns the first
                    // element's token; nothing here stores it in mSignAbleDao.
                    if (resultCode == 1 && !netData.getData().isEmpty()) {
                        LogUtil.i(this, "服务端返回的resultCode !=0 ,数据获取成功 !!! ");
                        String token = ((SignAble) netData.getData().get(0)).getToken();
                        LogUtil.i(this, "签名已生成");
                        return token;
                    } else {
                        LogUtil.i(this, "服务端返回的resultCode ==0 , 数据获取失败--> msg: " + netData.getMsg());
                        return null;
                    }
                } else {
                    LogUtil.e(this, "response..body()  ==  null !!!");
                }

            } else {
                LogUtil.e(this, "response.isSuccessful()  ==  false");
            }
        } else {
            LogUtil.e(this, "response ==  null  !!! ");
        }


        // Reached on a non-2xx status, a null response or a null body.
        return null;

    }


}
