package com.lanlevan.android_panoplayer.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;

public class PLUtil {
	private static final String TAG = "PLUtil";
    /**
     * Bytes per pixel for each Config, used by the width-and-height size estimate.
     */
    private static final int ALPHA_8_BYTES_PER_PIXEL = 1;
    private static final int RGB_565_BYTES_PER_PIXEL = 2;
    private static final int ARGB_4444_BYTES_PER_PIXEL = 2;
    private static final int ARGB_8888_BYTES_PER_PIXEL = 4;

    /**
     * A value of 0 means not yet parsed; it is cached after the first successful parse and retried
     * while it stays 0.
     */
    private static float sAndroidVersion = 0.0f;

    public static float getAndroidVersion(){

        if (sAndroidVersion == 0.0f){

            String version = Build.VERSION.RELEASE.trim();
            try {

                // For "4.4.2" pos is 1 and pos2 is 3, so the text up to the second dot, "4.4", is
                // parsed; with only one dot, as in "5.1", pos2 is -1 and the whole string is
                // parsed.
                int pos = version.indexOf('.');
                int pos2 = version.indexOf('.', pos + 1);

                pos = (pos2 == -1 || pos2 >= 6) ? pos : pos2;
                sAndroidVersion = PLMath.string2Float(version.substring(0, pos));

            } catch (Throwable t) {

                // The fallback parses only the first character, so "7" parses as 7.0.
                try {
                    sAndroidVersion = PLMath.string2Float(version.substring(0, 1));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return sAndroidVersion;
    }

    public static Bitmap getBitmap(byte[] data) {
        return getBitmap(data, Config.ARGB_8888);
    }

    /**
     * Any Throwable, including a null array or OutOfMemoryError, gives null instead of
     * propagating.
     */
    public static Bitmap getBitmap(byte[] data, Config config) {

        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = config;
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }catch (Throwable t){
            return null;
        }
    }

    public static Bitmap getBitmap(Context context, String url) {
        return getBitmap(context, url, Config.ARGB_8888);
    }

    /**
     * The result is null on any failure, including unknown schemes and unreadable files, where the
     * null stream makes close throw and the catch returns null.
     */
    public static Bitmap getBitmap(Context context, String url, Config config) {

        try {

            url = url.trim();
            InputStream is = null;
            if (url.startsWith("res://")) {

                int pos = url.lastIndexOf("/");
                int id = context.getResources().getIdentifier(url.substring(pos + 1), url.substring(6, pos), context.getPackageName());
                is = context.getResources().openRawResource(id);
            } else if (url.startsWith("file://")) {

                File file = new File(url.substring(7));
                if (file.canRead()) is = new FileInputStream(file);
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = config;
            Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(), opts);
            is.close();

            return bitmap;

        }catch (Throwable t){

        }

        return null;
    }

    public static Bitmap getBitmap(Context context, int resid) {
        return getBitmap(context, resid, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap getBitmap(Context context, int resid, Bitmap.Config config) {

        try {

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = config;
            InputStream is = context.getResources().openRawResource(resid);
            Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(), opts);
            is.close();
            return bitmap;

        }catch (Throwable t){
            return null;
        }
    }

    /**
     * 内存释放
     */
    public static void appMemoryRelease(){

    	DLog.i(TAG,"释放前:");
        getAppFreeMemory();

        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();

        DLog.i(TAG, "释放后:");
    	getAppFreeMemory();
    }

    public static long getAppFreeMemory() {

        Runtime rt = Runtime.getRuntime();

        long maxMemory = rt.maxMemory();

        long totalMemroy = rt.totalMemory();

        long freeMemory = rt.freeMemory();

        // Headroom is the heap not yet claimed plus free space inside the claimed heap: max 256MB,
        // total 100MB and free 20MB give 176MB.
        long n = (maxMemory - totalMemroy) + freeMemory;
        DLog.i(TAG,"free : " + n / 1024 / 1024 + "MB");
        return n;
    }

    /**
     * Scale is a safety factor on the need, and values of 0 or less become 1; 4096x2048 ARGB_8888
     * needs 33,554,432 bytes (32MB), so scale 1.5 requires more than 48MB free. Each call runs a
     * collection first.
     */
    public static boolean memoryEnough(int bitmapWidth, int bitmapHeight, Config bitmapConfig,float scale) {

    	PLUtil.appMemoryRelease();
    	
        if (scale<=0) {
            scale = 1;
        }

        float frees = getAppFreeMemory();
        long needs = getSizeInBytes(bitmapWidth, bitmapHeight, bitmapConfig);
        
        DLog.i(TAG, "free : " + frees / 1024f / 1024f + "MB" + ", need : " + needs / 1024 / 1024 + "MB");
        
        return (needs * scale) < frees;
    }


    /**
     * Same check, with the need taken from an existing bitmap.
     */
    public static boolean memoryEnough(Bitmap bitmap,float scale) {
    	
    	PLUtil.appMemoryRelease();
    	
        if (scale<=0) {
            scale = 1;
        }

        float frees = getAppFreeMemory();
        long needs = getSizeInBytes(bitmap);

        DLog.i(TAG, "free : " + frees / 1024f / 1024f + "MB" + ", need : " + needs / 1024 / 1024 + "MB");
        
        return (needs * scale) < frees;
    }

    public static long getSizeInBytes(Bitmap bitmap) {

        if (bitmap == null) return 0l;

        // Above API 19 the allocated buffer size is reported, which can exceed the pixel size for
        // reused bitmaps; otherwise getByteCount is used.
        if (Build.VERSION.SDK_INT > 19){
            try{
                return bitmap.getAllocationByteCount();
            }catch (NullPointerException np){
                np.printStackTrace();
            }
        }
        return bitmap.getByteCount();
    }

    public static long getSizeInBytes(int bitmapWidth, int bitmapHeight, Config bitmapConfig) {

        // Zero or negative sizes give 0 and a null config counts as ARGB_8888.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) return 0l;
        if (bitmapConfig == null) bitmapConfig = Config.ARGB_8888;

        switch (bitmapConfig) {

            case ALPHA_8:

                return bitmapWidth * bitmapHeight * ALPHA_8_BYTES_PER_PIXEL;

            case ARGB_4444:

                return bitmapWidth * bitmapHeight * ARGB_4444_BYTES_PER_PIXEL;

            case ARGB_8888:

                return bitmapWidth * bitmapHeight * ARGB_8888_BYTES_PER_PIXEL;

            case RGB_565:

                return bitmapWidth * bitmapHeight * RGB_565_BYTES_PER_PIXEL;

            // Any Config not listed above is counted as 0 bytes.
            default:

                return 0;
        }
    }
    
    /**
     * Only 90, 180 and 270 rotate; null, recycled or other angles return the input unchanged. On
     * rotation the input is recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap original, int angle) {
		
		if (original == null || original.isRecycled())
			return original;
		
		if (angle != 90 && angle != 180 && angle != 270) {
			return original;
		}
		
		float centerX = original.getWidth() / 2;//旋转中心
		float centerY = original.getHeight() / 2;
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, centerX, centerY);
		Bitmap bm = Bitmap.createBitmap(original, 0, 0,
				original.getWidth(), original.getHeight(), matrix, true);
		original.recycle();
		return bm;
	}
}
