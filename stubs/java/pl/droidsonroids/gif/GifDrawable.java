package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for android-gif-drawable's GifDrawable (the library is served, but its decoder is
 * native code built for Android only and cannot load on the JVM). It reads the GIF from the
 * resources and walks its blocks for the frames, each frame's delay (from its Graphic Control
 * Extension) and the loop count (from the NETSCAPE2.0 extension; one loop without it). Like the
 * library it starts playing when made: each time the sum of the delays has passed, the listeners
 * hear that a loop ended, until the loops are played. It draws the first frame, as the platform
 * decodes it.
 */
public class GifDrawable extends Drawable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Bitmap firstFrame;
    private final int width;
    private final int height;
    private int duration;
    private int frameCount;
    private int loopCount = 1;
    private int loop;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            int ended = loop++;
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loopCount == 0 ? 0 : ended);
            }
            if (loopCount == 0 || loop < loopCount) {
                handler.postDelayed(this, duration);
            }
        }
    };

    public GifDrawable(Resources res, int id) throws IOException {
        byte[] gif = read(res.openRawResource(id));
        if (gif.length < 13 || !new String(gif, 0, 3, StandardCharsets.US_ASCII).equals("GIF")) {
            throw new IOException("not a GIF");
        }
        width = u16(gif, 6);
        height = u16(gif, 8);
        int p = 13 + colorTableSize(gif[10]);
        int delay = 0;
        while (p < gif.length && gif[p] != 0x3B) {
            int block = gif[p++] & 0xFF;
            if (block == 0x21) {
                int label = gif[p++] & 0xFF;
                if (label == 0xF9) {
                    delay = u16(gif, p + 2) * 10;
                } else if (label == 0xFF && new String(gif, p + 1, 11, StandardCharsets.US_ASCII).equals("NETSCAPE2.0")) {
                    loopCount = u16(gif, p + 14);
                }
                p = skipSubBlocks(gif, p);
            } else if (block == 0x2C) {
                p += 9 + colorTableSize(gif[p + 8]) + 1;
                p = skipSubBlocks(gif, p);
                frameCount++;
                duration += delay;
                delay = 0;
            } else {
                throw new IOException("bad GIF block " + block);
            }
        }
        if (frameCount == 0) {
            throw new IOException("GIF without frames");
        }
        firstFrame = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        handler.postDelayed(loopEnd, duration);
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (firstFrame != null) {
            canvas.drawBitmap(firstFrame, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static int u16(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
    }

    /**
     * The size of the colour table a packed field announces, 0 when it has none.
     */
    private static int colorTableSize(byte packed) {
        return (packed & 0x80) == 0 ? 0 : 3 << ((packed & 0x07) + 1);
    }

    /**
     * Skips a run of data sub-blocks that starts at p; returns the position after its terminator.
     */
    private static int skipSubBlocks(byte[] b, int p) {
        while (b[p] != 0) {
            p += (b[p] & 0xFF) + 1;
        }
        return p + 1;
    }
}
