/*
 * Plays four video streams together as one stitched picture, and can load a weight image into a
 * texture. SetPanoData splits the "|"-separated image URL into four stream URLs and builds one
 * player plane per stream. The playback controls apply the same call to all four planes and do
 * nothing unless all four exist. On each frame, startdraw enables external-texture drawing and
 * enddraw disables it. startdraw waits until every plane is ready, binds plane i to texture unit
 * i, and holds drawing back for a number of frames after a replay. A weight image from setWeight
 * is uploaded to texture unit 4 through an event queued on the player.
 */
package com.player.panoplayer.plugin;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.player.b.f;
import com.player.b.i;
import com.player.c.b;
import com.player.data.panoramas.PanoramaData;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.Plugin;
import com.player.util.PLImageLoaderQueue;
import com.player.util.QueueImageLoadingListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 四路视频拼接播放插件
 *
 */
public class Video4Plugin extends Plugin implements QueueImageLoadingListener{
    private static final String TAG = "PanoPalyer Video4Plugin";
    /**
     * One plane per stream. The plane at index i feeds texture unit i and the model's sampler slot
     * aq[i].
     */
    i[] mediaPlayerPlane =new i[RENDER_NUMBER];

    private final static int RENDER_NUMBER = 4 ;
    /**
     * Filled by SetPanoData from the first four parts of the split URL.
     */
    private String[] Videourl = new String[RENDER_NUMBER];
    /**
     * Makes sure notifyPanoOnLoaded fires only once after each SetPanoData.
     */
    private boolean isfirst = false;
    /**
     * Makes sure model.b(context) runs only once after each SetPanoData, on the first frame where
     * all planes are present and report p().
     */
    private boolean isInitProViedo = false;
    PanoramaData   mpanoData;

    String weighturl =  null;
    PLImageLoaderQueue queue;
    boolean  isweightTexture = false;
    /**
     * Counts ready frames since the last SetPanoData or replay. It stops growing once it reaches
     * the hold-back threshold used in startdraw.
     */
    private int texturenum = 0;

    private b glf4Render;

    /**
     * 重播后置位，纹理滞后帧数内不清屏、不绘制
     */
    private boolean   isinexture = false;

    public Video4Plugin(PanoPlayer panoPlayer) {
        super(panoPlayer);
    }

    @Override
    public void EnablePlugin() {
        super.EnablePlugin();
    }

    @Override
    public void DisablePlugin() {
        super.DisablePlugin();
        release();
    }

    /**
     * Frees the planes only when all four are present. It always clears the model and renderer
     * references.
     */
    public void release() {
        Log.d(TAG, "mpPlane release");
        if(mediaPlayerPlane[0]!=null && mediaPlayerPlane[1]!=null && mediaPlayerPlane[2]!=null && mediaPlayerPlane[3]!=null) {
            for (int i = 0; i < RENDER_NUMBER; i++) {
                mediaPlayerPlane[i].v();
                mediaPlayerPlane[i] = null ;
            }
        }
        model =null ;
        glf4Render = null;
    }


    @Override
    public synchronized void SetPanoData(PanoramaData data) {
        super.SetPanoData(data);
        mpanoData = data;
        String  url  =  panoramaData.image.url    ;
		// In this case no planes are created, and planes or state from an earlier call stay as
		// they were.
		if (TextUtils.isEmpty(url)||!url.contains("|")) {
			Log.e(TAG, "String " + url + " does not contain |");
		} else {
            /*拆分字符串 得到视频链接*/
            String [] UrlSptil = url.split("\\|");
            for (int i = 0; i < RENDER_NUMBER; i++) {
                Videourl[i] = UrlSptil[i] ;
            }
            // Resets the per-stream state so the new streams go through first-load notification,
            // model setup and the hold-back count again.
            texturenum = 0;
            isfirst = false;
            isInitProViedo = false;
            isinexture = false;
            for (int i = 0; i < RENDER_NUMBER; i++) {
                mediaPlayerPlane[i] = new i(panoplayer, context, Videourl[i],data.image.device);
				mediaPlayerPlane[i].a(getOptions());
                mediaPlayerPlane[i].h= isF4closeVolume;
                mediaPlayerPlane[i].a(panoplayer.getVideoPluginListener());
                mediaPlayerPlane[0].a(new i.a()  {
                    @Override
                    public void run(IMediaPlayer mp) {
                        // Stores the video size from the media player on the pano data and passes
                        // height × 4 / width on. For example, 1920×1080 gives 1080 × 4 / 1920 =
                        // 2.25.
                        float width = mp.getVideoWidth();
                        float height = mp.getVideoHeight();
                        panoramaData.image.width = (int)width;
                        panoramaData.image.height = (int)height;
                        // The check keeps a zero or unknown width from reaching the division.
                        if(width > 0 && height > 0)
                            panoplayer.model.d(height * RENDER_NUMBER / width);
                    }
                });

                // Called only after the plane has its options, volume flag and listeners set.
                mediaPlayerPlane[i].a() ;
            }
		}
    }


    public synchronized void startdraw() {

        // Draws nothing until all four planes exist, all report p(), and a model is present.
        if(mediaPlayerPlane[0] == null||mediaPlayerPlane[1] == null||mediaPlayerPlane[2] == null||mediaPlayerPlane[3] == null   )
            return ;

        if(mediaPlayerPlane[0].p() == false||mediaPlayerPlane[1].p() == false||mediaPlayerPlane[2].p() == false||mediaPlayerPlane[3].p() == false )
            return ;

        if(model == null)
            return ;

        if(isInitProViedo == false){
            model.b(context);
            isInitProViedo = true ;
        }

        GLES20.glEnable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES); // 激活视频贴图渲染目标造型对象

        // 只通知一次加载完成
        if (panoplayer.getListener() != null && !isfirst) {
            isfirst = true;
            panoplayer.notifyPanoOnLoaded();
        }

        // Model setup waits for the inherited parse-finished flag and runs only while model.j() is
        // false.
        if (model != null && !model.j() && isParserfinished) {
            model.a(mpanoData.image);  // 造型对象初始化
        }

        if (mediaPlayerPlane[0].g() && mediaPlayerPlane[1].g() && mediaPlayerPlane[2].g() && mediaPlayerPlane[3].g()  ) {

            // The threshold is 6 × forsake_starttexturenum, truncated to an int. If that field
            // were 2, the first 12 ready frames would be counted.
            if (texturenum < ((int) (6.0f * forsake_starttexturenum))) {
                texturenum ++;
                // After a replay, every counted frame returns here before any texture is bound,
                // and the clear is turned off, so nothing is drawn or cleared.
                if(isinexture == true){
                    panoplayer.isclearcolor = false;
                    return;
                }
            }else{
                // Reached once the counter has hit the threshold, so clearing is switched back on.
                panoplayer.isclearcolor = true;
            }
            for (int i = 0; i < RENDER_NUMBER; i++) {
                // Stream i uses unit i, which leaves unit 4 free for the weight texture.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);    // 激活并绑定视频流纹理
                GLES20.glUniform1i(model.aq[i], i);
                model.ar[i] = mediaPlayerPlane[i].b();

                if (mediaPlayerPlane[i] != null && mediaPlayerPlane[i].g()) {
                    mediaPlayerPlane[i].r();
                    // model.P turns true only after a replay, or once forsake_starttexturenum
                    // ready frames have passed. Until then it stays false.
                    if(isinexture == true || texturenum >= forsake_starttexturenum){
                        if(model!=null)
                        model.P = true;
                    }else{
                        if(model!=null)
                        model.P = false;
                    }
                }
            }
        }
    }

    public void setLogLevel(int level) {
        for (int i = 0; i < RENDER_NUMBER; i++) {
             if(mediaPlayerPlane[i] !=null )
                 mediaPlayerPlane[i].a(level) ;
        }
    }

    @Override
    public void setWeight(String path) {
        // Each call builds a new queue and replaces weighturl, so callbacks for an earlier path no
        // longer match.
        queue = new PLImageLoaderQueue(this);
        weighturl = "file://"+path;
        queue.addqueue(weighturl);
        queue.start();
    }

    /**
     * Like resume, stop, start and seekTo, this does nothing unless all four planes exist, and
     * then makes the same call on each plane in index order.
     */
    public void pause() {
        if(mediaPlayerPlane[0] ==null || mediaPlayerPlane[1] ==null || mediaPlayerPlane[2] ==null || mediaPlayerPlane[3] == null)
            return ;
        for (int i = 0; i < RENDER_NUMBER; i++) {
            mediaPlayerPlane[i].d() ;
        }
    }

    public void resume() {
        if(mediaPlayerPlane[0] ==null || mediaPlayerPlane[1] ==null || mediaPlayerPlane[2] ==null || mediaPlayerPlane[3] == null)
            return ;
        for (int i = 0; i < RENDER_NUMBER; i++) {
            mediaPlayerPlane[i].f() ;
        }
    }

    public void stop() {
        if(mediaPlayerPlane[0] ==null || mediaPlayerPlane[1] ==null || mediaPlayerPlane[2] ==null || mediaPlayerPlane[3] == null)
            return ;
        for (int i = 0; i < RENDER_NUMBER; i++) {
            mediaPlayerPlane[i].l() ;
        }
    }

    public void start() {
        if(mediaPlayerPlane[0] ==null || mediaPlayerPlane[1] ==null || mediaPlayerPlane[2] ==null || mediaPlayerPlane[3] == null)
            return ;
        for (int i = 0; i < RENDER_NUMBER; i++) {
            mediaPlayerPlane[i].c() ;
        }
    }

    /**
     * The same position is sent to all four streams so they stay aligned.
     */
    public void seekTo(int paramLong) {
        if(mediaPlayerPlane[0] ==null || mediaPlayerPlane[1] ==null || mediaPlayerPlane[2] ==null || mediaPlayerPlane[3] == null)
            return ;
        for (int i = 0; i < RENDER_NUMBER; i++) {
            mediaPlayerPlane[i].b(paramLong) ;
        }
    }

    public synchronized void replay() {
        // The counter and flag are reset before the null check, so the next frames are held back
        // even when no planes exist.
        texturenum = 0 ;
        isinexture = true ;   // 是否暂停影响到纹理的隐藏
        if(mediaPlayerPlane[0] ==null || mediaPlayerPlane[1] ==null || mediaPlayerPlane[2] ==null || mediaPlayerPlane[3] == null)
            return ;
        for (int i = 0; i < RENDER_NUMBER; i++) {
            mediaPlayerPlane[i].k() ;
        }
    }

    public synchronized void enddraw() {
        GLES20.glDisable(GLES11Ext.GL_TEXTURE_EXTERNAL_OES); // 关闭视频贴图渲染目标造型对象
    }


    /**
     * 加载权重贴图
     */
    final boolean a(Bitmap img) {
        // Returns false for a null bitmap. Otherwise it makes sure model.ao holds a texture id,
        // uploads the bitmap into it, and returns isweightTexture.
        if (img != null) {
            int errorNo = 0;
            // If glGenTextures keeps giving a non-positive id, the loop retries. After the 102nd
            // failed attempt, errorNo passes 101 and the loop gives up with isweightTexture false.
            while (true) {
                if (model.ao <= 0)// 权重贴图纹理是否已创建
                {
                    int[] textures = new int[1];
                    GLES20.glGenTextures(1, textures, 0);
                    model.ao = textures[0];
                }
                if (model.ao > 0) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, model.ao);
                    // 设置贴图过滤方法
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

                    // 设置贴图填充方式 CLAMP_TO_EDGE
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0); // 给贴图
                    isweightTexture = true;
                } else {
                    errorNo++;
                    if (errorNo > 101) {
                        Log.e("setPhoto", "texture create failed");
                        isweightTexture = false;
                    } else {
                        continue;
                    }
                }
                break;
            }
        } else {
            Log.e("setPhoto", "img=null");
            return false;
        }
        return isweightTexture;
    }

    /**
     * Handing the upload to panoplayer.events moves the GL calls onto whatever thread drains that
     * list. The URI and bitmap are copied into finals so the event can capture them.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Log.e("VideoF4", "imageUri loaded:" + imageUri);
        final  String   imageUri2 = imageUri;
        final  Bitmap    loadedImage2 = loadedImage;
        f event = new f() {

            @Override
            public void run() {
                // The model is checked when the event runs, not when the load finishes, because
                // release may have cleared it in between.
                if (imageUri2 != null && !imageUri2.isEmpty() && model != null  ) {
                    if (imageUri2.equals(weighturl)) {
                        // Unit 4 is the first unit after the four video units. The model's ap
                        // sampler is pointed at it before the upload binds the texture.
                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 4);
                        GLES20.glUniform1i(model.ap, 4);
                        a(loadedImage2);
                        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, model.ao);
                        Log.e("VideoF4", "imageUri loaded:" + imageUri2);
                    }
                }
            }
        };
        panoplayer.events.add(event);
    }

    /**
     * Only a failure for the current weight URL is reported, and the report goes through
     * notifyPanoPlayOnError. Other URIs are ignored.
     */
    @Override
    public void onLoadingError(String imageUri, View view, FailReason failReason) {
        if (!imageUri.isEmpty()) {
			if (imageUri.equals(weighturl)) {
				notifyPanoPlayOnError(PanoPlayer.PanoPlayerErrorCode.PANO_IMAGE_LOAD_ERROR);
			}
		}
    }

    /**
     * Static and tied to the main looper, so every instance delivers error callbacks on the main
     * thread.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    public void notifyPanoPlayOnError(final  PanoPlayer.PanoPlayerErrorCode code){
        handler.post(new Runnable() {
            public void run() {
                if (panoplayer.getListener() != null) {
                    panoplayer.getListener().PanoPlayOnError(code);
                }

            }
        });

    }
}
