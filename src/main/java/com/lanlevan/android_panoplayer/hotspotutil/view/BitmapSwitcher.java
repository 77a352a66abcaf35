/*
 * Splits one source bitmap into two crops, a left/top region given by a "left|top|right|bottom"
 * string and a right region made of what remains, for stereo display. Each crop is made once, on
 * first request, and then reused. A flag records which side was handed out last, so toggle
 * alternates between them.
 */
package com.lanlevan.android_panoplayer.hotspotutil.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.core.PLMath;

import java.text.ParseException;

public class BitmapSwitcher {
    private static final String TAG = "BitmapSwitcher";

    private Bitmap bitmapSrc;
    private Rect rectLeft, rectRight;

    private Bitmap bmpLeft, bmpRight;

    private boolean toggle = false;

    public BitmapSwitcher(Bitmap srcBitmap, String pos) {
        bitmapSrc = srcBitmap;
        int left = 0,top = 0,right = 0,bottom = 0;
        // pos needs at least four fields; fewer throw ArrayIndexOutOfBoundsException, which the
        // ParseException catch does not handle.
        String[] positions = pos.split("\\|");
        try {
            left = PLMath.string2Int(positions[0]); // Left-x
            top = PLMath.string2Int(positions[1]); // Top-y
            right = PLMath.string2Int(positions[2]); // Right-x
            bottom = PLMath.string2Int(positions[3]); // Bottom-y
        }catch (ParseException e){
            // values after the first unparsable one stay 0
        }
        rectLeft = new Rect(left,top,right,bottom);
        // When the source width equals the bottom value, the second crop is taken below the first.
        // Otherwise it is taken beside it: "0|0|100|200" on a 200-wide bitmap gives (0,200) to the
        // full height, and on a 300-wide one gives (100,0) to (300, height).
        if (srcBitmap.getWidth() == bottom){
            rectRight = new Rect(left,top + rectLeft.height(),srcBitmap.getWidth(),srcBitmap.getHeight());
        }else{
            rectRight = new Rect(left + rectLeft.width(),top,srcBitmap.getWidth(),srcBitmap.getHeight());
        }
    }

    public Bitmap getSrcBitmap() {
        return bitmapSrc;
    }

    public Bitmap getLeftBitmap() {
        int startX = rectLeft.left;
        int startY = rectLeft.top;
        int bmpHeight = rectLeft.height();
        int bmpWidth = rectLeft.width();

        // An out-of-bounds crop only logs an error, and the method then returns any earlier crop,
        // or null.
        boolean cutError = startX + bmpWidth > bitmapSrc.getWidth() || startY + bmpHeight > bitmapSrc.getHeight();

        if(cutError) {
            DLog.e(TAG,"Crop error : crop Size -->" + rectLeft.toString() + " \n Bitmap size--->"+ " height :" + bitmapSrc.getHeight() + " & width :" + bitmapSrc.getWidth());
        }else if(bmpLeft == null && bmpWidth > 0 && bmpHeight > 0) {
            Matrix matrix = new Matrix();
            // The crop is cached in bmpLeft; later calls return the same bitmap even if the source
            // changes.
            bmpLeft = Bitmap.createBitmap(bitmapSrc, startX, startY, bmpWidth, bmpHeight, matrix, true);
        }

        // Set even when the crop fails, so the next toggle still moves to the right side.
        toggle = true;
        return bmpLeft;
    }

    public Bitmap getRightBitmap() {
        int startX = rectRight.left;
        int startY = rectRight.top;
        int bmpHeight = rectRight.height();
        int bmpWidth = rectRight.width();

        boolean cutError = startX + bmpWidth > bitmapSrc.getWidth() || startY + bmpHeight > bitmapSrc.getHeight();

        if(cutError) {
            DLog.e(TAG,"Crop error : crop Size -->" + rectRight.toString() + " \n Bitmap size--->"+ " height :" + bitmapSrc.getHeight() + " & width :" + bitmapSrc.getWidth());
        }else if(bmpWidth > 0 && bmpHeight > 0 && bmpRight == null) {
            Matrix matrix = new Matrix();
            bmpRight = Bitmap.createBitmap(bitmapSrc, startX, startY, bmpWidth, bmpHeight, matrix, true);
        }

        toggle = false;
        return bmpRight;
    }

    public Bitmap toggle() {
        // toggle starts false, so the first call returns the left crop and later calls alternate.
        return toggle?getRightBitmap():getLeftBitmap();
    }
}
