/*
 * Uploads a local image as a panorama to the Sina multimedia API after authorizing through
 * UMShareAPI, together with a user-written status text and a visibility flag. The right menu item
 * either fetches platform info or starts authorization. onComplete takes the access token, reads
 * the file path and name from the PlaySourceInfo extra, shows the progress dialog and starts
 * ShareSinaTask. The task rescales the image to 4096x2048 and saves it as a cached JPEG. It then
 * asks an init endpoint for a file token and a slice size, and posts the file slice by slice with
 * an MD5 for each slice. It publishes progress, which showProress animates in the dialog. A failed
 * task is replaced by a new one up to RETRY_MAX times. The dialog's cancel button and the back
 * button both cancel the running task and its HTTP call.
 */
package com.lanlevan.shareui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevan.module.app.ActivityWithTitleBar;
import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.module.libs.FileUtil;
import com.lanlevan.module.libs.LogUtil;
import com.lanlevan.module.libs.MD5Util;
import com.lanlevan.module.libs.StringUtil;
import com.lanlevan.module.libs.ViewUtil;
import com.lanlevan.module.net.player.PlaySourceInfo;
import com.lanlevan.module.widget.DTMenuItem;
import com.lanlevan.shareui.widget.DTProgressDialogUpload;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ActivityShareFileToSina extends ActivityWithTitleBar implements View.OnClickListener, UMAuthListener, ValueAnimator.AnimatorUpdateListener {
    private static final String TAG = "ActivityShareFileToSina";

    public static final String EXTRA_DATA = "data";
    /**
     * Maximum number of characters of user text sent as status_text; uploadFile keeps only the
     * first 300 characters of longer input.
     */
    private static final int WEIBOLENGTH = 300;

    /**
     * Static, so the token outlives this instance; onPostExecute passes it again to each retry
     * task.
     */
    private static String accessToken;
    /**
     * Set to false in initNav and toggled by onClick; uploadFile sends it as status_visible "1" or
     * "0".
     */
    private Boolean isPublicToSina;
    private String filePath;
    private String fileName;
    private String etDesc_detail;

    private static UMShareAPI umShareAPI;
    private ImageView isPublic;
    private TextView isPublicText;
    private EditText etDesc;
    private ShareSinaTask task;
    private ValueAnimator valueAnimator;
    /**
     * Last progress target given to showProress; the slice loop in uploadFile also reads and
     * overwrites it.
     */
    int progressCur;

    @Override
    public View getViewContent(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        return inflater.inflate(R.layout.share_ui_share_to_sina, container, attachToRoot);
    }

    @Override
    public void initViews() {
        isPublic = (ImageView) findViewById(R.id.shareui_if_public);
        isPublicText = (TextView) findViewById(R.id.shareui_text_public);
        isPublic.setOnClickListener(this);
        etDesc = (EditText) this.findViewById(R.id.et_desc);
        umShareAPI = UMShareAPI.get(this.getContext());
        ViewUtil.showSoftKeyboard(etDesc, null);
        initNav();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewUtil.hideSoftKeyboard(etDesc);
    }

    private void initNav() {
        setTitle(R.string.share_ui_share);

        isPublicToSina = false;

        getRightMemuItem().setVisibility(View.VISIBLE);
        getRightMemuItem().setText(R.string.share_ui_upload);
        getRightMemuItem().setTextSize(12);
        getRightMemuItem().setTextColor(getTrueColor(android.R.color.white));
        getRightMemuItem().setBackgroundResource(R.drawable.share_background_big_round_ffc500);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getRightMemuItem().getLayoutParams();
        layoutParams.rightMargin = DTUtils.dpToPxInt(getContext(), 15f);
        layoutParams.topMargin = DTUtils.dpToPxInt(getContext(), 10f);
        layoutParams.bottomMargin = DTUtils.dpToPxInt(getContext(), 10f);
        layoutParams.width = DTUtils.dpToPxInt(getContext(), 50f);

        // The negative button resets progress, closes the dialog and cancels the task with
        // interruption; the task's onCancelled then cancels the OkHttp call in flight.
        dtDeleleDialog = new DTProgressDialogUpload(getContext())
                .updataMessage("")
                .setOnNegativeClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressCur = 0;
                        dtDeleleDialog.cancel();
                        if (task != null) {
                            task.cancel(true);
                        }
                    }
                });


    }

    DTProgressDialogUpload dtDeleleDialog;

    /**
     * Animates the dialog bar from progressPre to progressCur over 2 s. A lower target is raised
     * to progressPre, so (40, 30) animates 40 to 40 and the bar does not move back. One animator
     * is reused; if it is still running it is ended first, which jumps it to its end value, and
     * then its range is reset.
     */
    void showProress(int progressPre, int progressCur) {
        if (progressCur < progressPre) {
            progressCur = progressPre;
        }
        this.progressCur = progressCur;

        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(progressPre, progressCur);
            valueAnimator.setDuration(2000);
            valueAnimator.addUpdateListener(this);
        } else {
            if (valueAnimator.isRunning()) {
                valueAnimator.end();
            }
            valueAnimator.setIntValues(progressPre, progressCur);
        }

        valueAnimator.start();
    }


    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Reads the field instead of the argument; they are the same object because this listener
        // is only added to valueAnimator.
        dtDeleleDialog.setProgress((Integer) valueAnimator.getAnimatedValue());
    }

    @Override
    protected void onRightMenuItemClicked(DTMenuItem menuItem) {
        super.onRightMenuItemClicked(menuItem);

        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(false);
        // The config is applied before either call below, so both use it.
        UMShareAPI.get(getContext()).setShareConfig(config);

        // Both branches report back to this activity's onComplete, onError or onCancel; only
        // onComplete with a non-empty "accessToken" starts the upload.
        if (umShareAPI.isAuthorize((Activity)getContext(), SHARE_MEDIA.SINA)) {
            umShareAPI.getPlatformInfo((Activity)getContext(), SHARE_MEDIA.SINA, this);
        } else {
            umShareAPI.doOauthVerify((Activity)getContext(), SHARE_MEDIA.SINA, this);
        }

        ViewUtil.hideSoftKeyboard(etDesc);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shareui_if_public) {
            // The label and icon follow the new value, and uploadFile reads the value later when
            // building the init request.
            isPublicToSina = !isPublicToSina;

            if (isPublicToSina) {
                isPublicText.setText(R.string.share_ui_share_permission_private);
                isPublicText.setTextColor(getTrueColor(R.color.share_ui_badge_background));
                isPublic.setImageResource(R.mipmap.share_ui_private);
            } else {
                isPublicText.setText(R.string.share_ui_share_permission_public);
                isPublicText.setTextColor(getTrueColor(R.color.share_ui_composer_black));
                isPublic.setImageResource(R.mipmap.share_ui_public);
            }

        }
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        // A missing key yields null, which TextUtils.isEmpty treats as empty, so only the failure
        // toast appears and no task starts.
        accessToken = map.get("accessToken");
        if (TextUtils.isEmpty(accessToken)) {
            toast(R.string.share_ui_author_failure);
        } else {
            dtDeleleDialog.show();
            // File details and text are copied into fields here on the UI thread, so the
            // background task reads plain fields instead of views.
            PlaySourceInfo playSourceInfo = this.getIntent().getParcelableExtra(EXTRA_DATA);
            filePath = playSourceInfo.getFilePath();
            fileName = playSourceInfo.getFileName();
            etDesc_detail = etDesc.getText().toString();

            task = new ShareSinaTask();
            task.execute(accessToken);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        toast(R.string.share_ui_author_failure);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        toast(R.string.share_ui_author_cancel);
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Takes the access token, publishes percent values and returns one of the CODE_ constants, or
     * the 1-based number of a slice that the server rejected.
     */
    private class ShareSinaTask extends AsyncTask<String, Integer, Integer> {
        private static final String SINA_UPLOAD_INIT_URL = "https://multimedia.api.weibo.com/2/multimedia/open_init.json";
        private static final String SINA_UPLOAD_FILE_UPLOAD = "https://multimedia.api.weibo.com/2/multimedia/open_upload.json";

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                String accessToken = strings[0];
                // The cache name is the current thread's CPU time in milliseconds followed by
                // ".jpeg".
                return uploadFile(SystemClock.currentThreadTimeMillis() + ".jpeg", accessToken);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Any IO or digest failure becomes CODE_UPLOAD_ERROR, which onPostExecute handles like
            // any other non-success and may retry.
            return CODE_UPLOAD_ERROR;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread and animates from the previous target to the new value.
            showProress(progressCur, values[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (call != null) {
                call.cancel();
            }
        }

        /**
         * Retries already made for this upload: 0 for the first task, and one more for each
         * replacement task.
         */
        int curRetryTime = 0;

        @Override
        protected void onPostExecute(Integer code) {
            super.onPostExecute(code);
            if (code == CODE_FILE_UPLOAD_SUCCESS) {
                // Called directly, so the bar animates toward 100 on the UI thread before the
                // dialog is dismissed.
                onProgressUpdate(100);
                dtDeleleDialog.dismiss();
                toast(R.string.share_ui_upload_success);
                ActivityShareFileToSina.this.finish();
            } else if (curRetryTime < RETRY_MAX) {
                // 重试次数随新任务传递, 达到 RETRY_MAX 后停止
                ShareSinaTask retryTask = new ShareSinaTask();
                // Each retry repeats the whole upload, from decoding the image onward; with
                // RETRY_MAX 3, the original task plus three retries gives at most four attempts.
                retryTask.curRetryTime = curRetryTime + 1;
                task = retryTask;
                task.execute(accessToken);
            } else {
                dtDeleleDialog.dismiss();
                if (code == CODE_FILE_NOT_EXISTS) {
                    toast(R.string.share_ui_upload_success);
                } else {
                    toast(R.string.share_ui_upload_failure);
                }
            }
        }

        Call call;
        /**
         * A rejected slice returns its slice number, which is at least 1; for the first slice this
         * equals CODE_FILE_FIRST_UPLOAD_ERROR.
         */
        private static final int CODE_FILE_FIRST_UPLOAD_ERROR = 1;
        private static final int CODE_FILE_NOT_EXISTS = -1;
        private static final int CODE_FILE_UPLOAD_SUCCESS = 0;
        private static final int CODE_UPLOAD_ERROR = -2;
        /**
         * Fixed percentages published in order after each preparation step (10, 20, 30, 70, 80);
         * after that, the slice loop publishes its own values.
         */
        private static final int PROGRESS_STEP_2 = 20;
        private static final int PROGRESS_STEP_3 = 30;
        private static final int PROGRESS_STEP_4 = 70;
        private static final int PROGRESS_STEP_5 = 80;
        private static final int PROGRESS_STEP_6 = 90;
        private static final int PROGRESS_STEP_FIRST = 10;
        private static final int PROGRESS_STEP_LAST = 100;
        private static final int RETRY_MAX = 3;

        private int uploadFile(String cacheFileName, String accessToken) throws IOException, NoSuchAlgorithmException {


            // Steps run in order: decode and rescale, write the cache JPEG, send the init request,
            // post the slices. Each step returns a code early when it fails.
            publishProgress(PROGRESS_STEP_FIRST);

            //图片比例
            Bitmap bitmap = ratio(filePath);
            publishProgress(PROGRESS_STEP_2);

            FileUtil.saveBitmapToCacheFile(bitmap, cacheFileName);
            publishProgress(PROGRESS_STEP_3);
            String cachePath = FileUtil.getCacheDir() + "/" + cacheFileName;
            File file = new File(cachePath);
            // If saving produced no file, the method returns before any network call is made.
            if (!file.exists()) {
                return CODE_FILE_NOT_EXISTS;
            }

            long cacheFileLength = file.length();
            String length = String.valueOf(cacheFileLength);
            LogUtil.i(TAG, "测试图片大小 KB :" + (cacheFileLength / 1024f));
            //文件上传的第一步
            final String FILE_NAME = fileName;
            final String FILE_TYPE = "panorama_image";
            final String ACCESS_TOKEN = accessToken;
            final String CLIENT = "android";


            // MD5 of the whole cached file, in lowercase hex, sent to the init request as "check".
            String MD5 = MD5Util.getFileMD5String(file).toLowerCase();
            LogUtil.i(TAG, "initFile MD5 :" + MD5);

            Map<String, String> codeMap = new HashMap<String, String>();
            codeMap.put("access_token", ACCESS_TOKEN);
            codeMap.put("type", FILE_TYPE);
            codeMap.put("name", FILE_NAME);
            codeMap.put("length", length);
            codeMap.put("check", MD5);
            codeMap.put("client", CLIENT);

            String STATUS_2 = "status_text";
            LogUtil.i(TAG, "用户输入文本长度:" + etDesc_detail.length());
            // Cut by character count; for example, 350 characters become the first 300. Empty text
            // is replaced by a fixed default status.
            if (etDesc_detail.toString().length() > WEIBOLENGTH) {
                etDesc_detail = etDesc_detail.substring(0, WEIBOLENGTH);
            }
            String statusText = (StringUtil.isEmpty(etDesc_detail)) ? "分享全景" : etDesc_detail;
            LogUtil.i(TAG, "分享文本长度:" + statusText.length());
            codeMap.put(STATUS_2, statusText);

            String visible = "status_visible";
            codeMap.put(visible, isPublicToSina ? "1" : "0");
            // Parameters are appended in HashMap order, so their order in the URL is not fixed;
            // Uri.Builder percent-encodes each value.
            Uri.Builder builder = Uri.parse(SINA_UPLOAD_INIT_URL).buildUpon();

            for (String p : codeMap.keySet()) {
                builder.appendQueryParameter(p, codeMap.get(p));
            }

            String url = builder.toString();
            // access_token 不写入日志
            String encodedToken = Uri.encode(ACCESS_TOKEN);
            LogUtil.i(TAG, url.replace(encodedToken, "***"));
            Request codeRequest = new Request.Builder()
                    .url(url)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // Stored in the field so that onCancelled, on the UI thread, can cancel this blocking
            // execute.
            call = client.newCall(codeRequest);
            Response codeResponse = call.execute();
            LogUtil.i(TAG, codeResponse.toString().replace(encodedToken, "***"));
            publishProgress(PROGRESS_STEP_4);
            // Any non-2xx init response ends the upload with CODE_FILE_FIRST_UPLOAD_ERROR.
            if (!codeResponse.isSuccessful()) {
                LogUtil.e(TAG, "初始化失败,Result:\n" + codeResponse.body().string());
                return CODE_FILE_FIRST_UPLOAD_ERROR;
            }

            String result = codeResponse.body().string();
            LogUtil.i(TAG, "初始化成功,Result:\n" + result);

            ByteArrayInputStream input = new ByteArrayInputStream(result.getBytes());
            JsonReader reader = new JsonReader(new InputStreamReader(input, "UTF-8"));

            // Only top-level "fileToken", "length", "urlTag" and "threads" are read; other keys
            // are skipped, and missing ones keep null or 0.
            reader.beginObject();
            String fileToken = null;
            int lengthKB = 0;
            String urlTag = null;
            int threads = 0;
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("fileToken".equals(name)) {
                    fileToken = reader.nextString();
                } else if ("length".equals(name)) {
                    lengthKB = reader.nextInt();
                } else if ("urlTag".equals(name)) {
                    urlTag = reader.nextString();
                } else if ("threads".equals(name)) {
                    threads = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            LogUtil.i(TAG, "新浪返回的每片lengthKB:" +lengthKB);
            // The server gives the slice size in KB; for example, length 512 gives slices and a
            // buffer of 524288 bytes.
            int lengthB = lengthKB * 1024;
            LogUtil.i(TAG, "新浪返回的每片lengthB:" +lengthB);
            reader.close();

            LogUtil.i(TAG, "fileToken:" + fileToken);
            double fileLengthKB = Math.ceil(file.length() * 1.0f / 1024);
            LogUtil.i(TAG, "文件B大小:" + file.length());
            LogUtil.i(TAG, "文件KB大小:" + fileLengthKB);
            publishProgress(PROGRESS_STEP_5);

            // Checked before the buffer is allocated and the piece count is computed, both of
            // which depend on a positive slice size.
            if (TextUtils.isEmpty(fileToken) || lengthKB <= 0) {
                LogUtil.e(TAG, "新浪返回fileToken 为空, 或者文件分片大小为<=0 , 上传出错 !!!");
                return CODE_FILE_FIRST_UPLOAD_ERROR;
            }

            // For example, a 1,200,000-byte file with 524,288-byte slices gives ceil(2.29) = 3
            // pieces, and the last piece is 151,424 bytes.
            int pieceCount = (int) Math.ceil(file.length() * 1.0f / lengthB);
            LogUtil.i(TAG, "切割片数:" + pieceCount);
            LogUtil.i(TAG, "每片大小:" + lengthB);
            LogUtil.i(TAG, "urlTag:" + urlTag);
            LogUtil.i(TAG, "threads:" + threads);

            //要上传的文件
            RandomAccessFile fileUpLoad = new RandomAccessFile(file, "r");

            // One digest is reused; each digest() call resets it, so every sectioncheck is the MD5
            // of that slice alone.
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");


            //文件切割
            byte[] buffer = new byte[lengthB];
            int len = 0;
            int pieces = 1;
            long pointer = 0;
            String SECTIONCHECK_2;
            String FILETOKEN_2;
            String startloc = "startloc";

            // read may return fewer bytes than the buffer holds, so only len bytes are copied and
            // hashed, and pointer advances by len so the next startloc follows on from this slice.
            while ((len = fileUpLoad.read(buffer)) != -1) {
                // 本片在文件中的起始偏移量
                long startPointer = pointer;
                pointer += len;
                // Positions the file at the end of the bytes just read, which is where the next
                // read starts.
                fileUpLoad.seek(pointer);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.write(buffer, 0, len);
                bos.flush();

                byte[] bpos = bos.toByteArray();
                messageDigest.update(bpos);
                byte[] byteResult = messageDigest.digest();

                String SECTIONCHECK = MD5Util.toHexString(byteResult);
                SECTIONCHECK_2 = SECTIONCHECK.toLowerCase();

                // A null media type posts the raw slice bytes without a Content-Type from the
                // body.
                RequestBody uploadfileBody = RequestBody.create(null, bpos);

                LogUtil.i(TAG, "第" + pieces + "片大小:" + len);

                Uri.Builder builder_upload = Uri.parse(SINA_UPLOAD_FILE_UPLOAD).buildUpon();
                FILETOKEN_2 = fileToken;
                Map<String, String> uploadMap = new HashMap<String, String>();
                uploadMap.put("access_token", ACCESS_TOKEN);
                uploadMap.put("filetoken", FILETOKEN_2);
                uploadMap.put("sectioncheck", SECTIONCHECK_2);
                LogUtil.i(TAG, "MD5 " + SECTIONCHECK_2);
                uploadMap.put(startloc, startPointer + "");
                LogUtil.i(TAG, "第" + pieces + "片偏移量:" + startPointer);
                uploadMap.put("client", CLIENT);

                for (String p : uploadMap.keySet()) {
                    builder_upload.appendQueryParameter(p, uploadMap.get(p));
                }

                String upload_url = builder_upload.toString();
                LogUtil.i(TAG, "文件上传地址" + upload_url.replace(encodedToken, "***"));

                Request uploadRequest = new Request.Builder()
                        .url(upload_url)
                        .post(uploadfileBody)
                        .build();

                // Each slice uses a client derived from the init client, with 30 s read and write
                // timeouts.
                OkHttpClient client_sliceUpload = client.newBuilder()
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();

                Call call1 = client_sliceUpload.newCall(uploadRequest);
                // Kept in the field so that a cancel reaches the slice currently in flight.
                this.call=call1;
                Response uploadResponse = this.call.execute();
                // A rejected slice ends the upload, and onPostExecute treats the returned slice
                // number as a failure and may retry from the start.
                if (!uploadResponse.isSuccessful()) {
                    LogUtil.e(TAG, "第" + pieces + "段传输失败... ");
                    LogUtil.e(TAG, "Result:\n" + uploadResponse.body().string());
                    return pieces;
                }
                LogUtil.i(TAG, "第" + pieces + "段传输完成... ");
                LogUtil.i(TAG, "Result:\n" + uploadResponse.body().string());

                // Integer arithmetic on the previous value: with progressCur 80 and 3 pieces,
                // slice 1 gives 20/3*1 = 6, and showProress then raises any lower target to the
                // previous one.
                progressCur=(100-progressCur)/pieceCount*pieces;
                publishProgress(progressCur);

                pieces++;
                bos.close();
            }


            fileUpLoad.close();

            LogUtil.i(TAG, "传输完成... ");
            return CODE_FILE_UPLOAD_SUCCESS;
        }
    }

    /**
     * Encodes as JPEG at quality 100, then while the output is over 10 MB (10*1024 KB by integer
     * division) re-encodes at 90, 80 and so on, and decodes the last bytes into a new bitmap.
     */
    public static Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while ( baos.toByteArray().length / 1024>10*1024) {    //循环判断如果压缩后图片是否大于10MB,大于继续压缩否则退出工作
            baos.reset();//重置baos即清空baos
            //第一个参数 ：图片格式 ，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：保存压缩后的数据的流
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }


        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        return bitmap;
    }

    /**
     * Stretches the bitmap to exactly 4096x2048 with filtering, whatever its aspect ratio, then
     * passes it through compressImage.
     */
    public static Bitmap scaleBitmap(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(4096f/width,2048f/height);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return compressImage(newBM);
    }
    /*
    实现压缩
     */
    public Bitmap ratio(String imgPath){
        // The first decode reads only the size; the second decodes pixels with inSampleSize. For
        // example, a landscape 10000x4000 gives (int)(10000/4096) = 2, while a square image or one
        // within the limits keeps 1. RGB_565 uses two bytes per pixel.
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imgPath, opts);
        opts.inJustDecodeBounds=false;
        int w=opts.outWidth;
        int h=opts.outHeight;
        int size=1;
        if(w>h&&w>4096f){
            size=(int)(opts.outWidth/4096f);
        }else if(w<h&&h>2048f){
            size=(int)(opts.outHeight/2048f);
        }
        opts.inSampleSize=size;
        Bitmap bitmap=BitmapFactory.decodeFile(imgPath,opts);
        bitmap=scaleBitmap(bitmap);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so that the UMShareAPI authorization started in onRightMenuItemClicked
        // can deliver its callbacks.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Cancels the upload, which also cancels its HTTP call through onCancelled, before
        // finishing with RESULT_CANCELED.
        if (task!=null) {
            task.cancel(true);
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
