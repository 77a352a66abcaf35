/*
 * Imitates a media player by reading only what the source's header gives and then running a timer
 * on the creator's looper. prepareAsync runs openSource on a new thread, which fills width, height
 * and durationMs, then posts back to the handler to set prepared and call the listeners; start
 * called before that only sets playing, and that posted task starts the clock. While playing, the
 * position is positionMs plus the uptime since startedAt, capped at the duration when one is
 * known; pause, seekTo and a loop restart rebase those two fields. release sets the volatile
 * released flag so that tasks already posted do nothing.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Stand-in for the customised ijkplayer's IjkMediaPlayer (not served; its decoding is native). A
 * plain media player: prepareAsync opens the source on a worker thread (a file, http, or an rtsp
 * stream, whose server it asks for the stream's description with OPTIONS and DESCRIBE; rtmp is
 * taken as it is), takes the video size from the SDP's framesize or, with the duration, from an MP4
 * header (else a 1920x1080 frame and no end, as a live stream), reports an error through the
 * OnErrorListener when the source can't be opened, then plays a clock: it posts a blank frame into
 * the Surface every 40 ms while playing, pauses, seeks and completes at the duration (or starts
 * again when looping). Callbacks run on the looper of the thread that built it, as ijkplayer's do.
 * It decodes nothing.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final int FRAME_INTERVAL_MS = 40;
    private static final int UNKNOWN_WIDTH = 1920, UNKNOWN_HEIGHT = 1080;
    private static final int RTSP_TIMEOUT_MS = 5000;
    private static OnCodecSelectListener codecSelectListener;

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Bundle options = new Bundle();
    private Uri uri;
    private Surface surface;
    private boolean looping;
    private volatile boolean released;
    private boolean prepared, playing, rendered;
    private int width, height;
    private long durationMs, positionMs, startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnInfoListener onInfoListener;

    public static void setOnCodecSelectListener(OnCodecSelectListener listener) {
        codecSelectListener = listener;
    }

    /**
     * The level is ignored in this stub, whereas ijkplayer passes it to its native logger.
     */
    public static void native_setLogLevel(int level) {
    }

    /**
     * Options are only kept in a Bundle keyed "category/name" here, and the only one ever read
     * back is the player category's "mediacodec". ijkplayer hands each option to its native player
     * instead.
     */
    public void setOption(int category, String name, long value) {
        options.putString(category + "/" + name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.putString(category + "/" + name, value);
    }

    /**
     * This stub takes and holds no wake lock, unlike ijkplayer, which keeps a PowerManager wake
     * lock of this mode while it plays.
     */
    public void setWakeMode(Context context, int mode) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        this.uri = uri;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * The volume is ignored in this stub, whereas ijkplayer sets it on its native audio output.
     */
    public void setVolume(float left, float right) {
    }

    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdateListener = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekCompleteListener = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
    /** The stand-in measures no stream statistics, so this listener is never called. */
    public void setOnDetuStatisticsListener(OnDetuStatisticsListener l) {
    }

    public void resetListeners() {
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onInfoListener = null;
    }

    /** Opens the source off the caller's thread and reports prepared (or an error) on the looper. */
    public void prepareAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean opened = openSource();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (!opened) {
                            if (onErrorListener != null) {
                                onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IO, 0);
                            }
                            return;
                        }
                        prepared = true;
                        // The hardware codec is offered first; a refusal keeps the software one.
                        if (codecSelectListener != null && "1".equals(options.getString(OPT_CATEGORY_PLAYER + "/mediacodec"))) {
                            codecSelectListener.onCodecSelect("OMX.video.avc", 1, 0, "video/avc");
                        }
                        if (onBufferingUpdateListener != null) {
                            onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 0, 100);
                        }
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                        if (playing) {
                            startClock();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean openSource() {
        String scheme = uri.getScheme() == null ? "file" : uri.getScheme();
        InputStream in = null;
        try {
            if (scheme.startsWith("rtsp")) {
                return describeRtsp();
            } else if (scheme.startsWith("rtmp")) {
                width = UNKNOWN_WIDTH;
                height = UNKNOWN_HEIGHT;
                return true;
            } else if (scheme.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                if (connection.getResponseCode() != 200) {
                    return false;
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(new File(uri.getPath()));
            }
            readMp4Header(new DataInputStream(in), Long.MAX_VALUE);
            if (width == 0) {
                width = UNKNOWN_WIDTH;
                height = UNKNOWN_HEIGHT;
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Asks the rtsp server (the URL's host, port 554 unless given) for OPTIONS and DESCRIBE and
     * takes the video size from the SDP's "a=framesize:<type> <width>-<height>".
     */
    private boolean describeRtsp() throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 554 : uri.getPort()), RTSP_TIMEOUT_MS);
            socket.setSoTimeout(RTSP_TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            OutputStream out = socket.getOutputStream();
            String[] methods = {"OPTIONS", "DESCRIBE"};
            String body = "";
            for (int cseq = 1; cseq <= methods.length; cseq++) {
                out.write((methods[cseq - 1] + " " + uri + " RTSP/1.0\r\nCSeq: " + cseq
                        + (cseq == 2 ? "\r\nAccept: application/sdp" : "") + "\r\n\r\n").getBytes("US-ASCII"));
                out.flush();
                String status = in.readLine();
                if (status == null || !status.startsWith("RTSP/1.0 200")) {
                    return false;
                }
                int length = 0;
                for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                char[] content = new char[length];
                for (int read = 0; read < length; ) {
                    int n = in.read(content, read, length - read);
                    if (n < 0) throw new EOFException();
                    read += n;
                }
                body = new String(content);
            }
            for (String line : body.split("\r\n")) {
                if (line.startsWith("a=framesize:")) {
                    String[] size = line.substring(line.indexOf(' ') + 1).split("-");
                    width = Integer.parseInt(size[0].trim());
                    height = Integer.parseInt(size[1].trim());
                }
            }
            return width > 0;
        }
    }

    /** Walks MP4 boxes: moov/mvhd gives the duration, the first trak/tkhd with a size the video size. */
    private void readMp4Header(DataInputStream in, long length) throws IOException {
        long read = 0;
        try {
            while (read + 8 <= length) {
                long size = in.readInt() & 0xffffffffL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "US-ASCII");
                if (size < 8) {
                    return;
                }
                long body = size - 8;
                if (type.equals("moov") || type.equals("trak")) {
                    readMp4Header(in, body);
                } else if (type.equals("mvhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    durationMs = timescale == 0 ? 0 : duration * 1000 / timescale;
                    in.skipBytes((int) (body - (version == 1 ? 32 : 20)));
                } else if (type.equals("tkhd")) {
                    int version = in.readInt() >>> 24;
                    in.skipBytes((version == 1 ? 32 : 20) + 52);
                    int w = in.readInt() >>> 16, h = in.readInt() >>> 16;
                    if (width == 0 && w > 0) {
                        width = w;
                        height = h;
                    }
                } else {
                    while (body > 0) {
                        long skipped = in.skip(body);
                        if (skipped <= 0) return;
                        body -= skipped;
                    }
                }
                read += size;
            }
        } catch (EOFException e) {
            // end of the source
        }
    }

    public void start() {
        if (!playing) {
            playing = true;
            if (prepared) {
                startClock();
            }
        }
    }

    private void startClock() {
        startedAt = SystemClock.uptimeMillis();
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (released || !playing) {
                return;
            }
            if (durationMs > 0 && getCurrentPosition() >= durationMs) {
                if (looping) {
                    positionMs = 0;
                    startedAt = SystemClock.uptimeMillis();
                } else {
                    positionMs = durationMs;
                    playing = false;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                    return;
                }
            }
            if (surface != null && surface.isValid()) {
                // The frame is left blank: drawing on this host's canvas only lengthens its record.
                surface.unlockCanvasAndPost(surface.lockCanvas(null));
                if (!rendered && onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                rendered = true;
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public void pause() {
        if (playing) {
            positionMs = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(frame);
        }
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void seekTo(long ms) {
        positionMs = durationMs > 0 ? Math.min(Math.max(ms, 0), durationMs) : Math.max(ms, 0);
        startedAt = SystemClock.uptimeMillis();
        if (prepared) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released && onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                    }
                }
            });
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return prepared ? durationMs : 0;
    }

    public long getCurrentPosition() {
        long position = playing && prepared ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public Bundle getMediaMeta() {
        if (!prepared) {
            return null;
        }
        Bundle meta = new Bundle();
        meta.putInt(IjkMediaMeta.IJKM_KEY_WIDTH, width);
        meta.putInt(IjkMediaMeta.IJKM_KEY_HEIGHT, height);
        meta.putLong(IjkMediaMeta.IJKM_KEY_DURATION_US, durationMs * 1000);
        return meta;
    }

    @Override
    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMeta = IjkMediaMeta.parse(getMediaMeta());
        return info;
    }

    public void reset() {
        stop();
        positionMs = 0;
    }

    public void release() {
        released = true;
        stop();
        handler.removeCallbacksAndMessages(null);
    }
}
