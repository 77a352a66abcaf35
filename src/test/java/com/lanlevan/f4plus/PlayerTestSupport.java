/*
 * Builds what the player tests run on: a player view whose GL callbacks are called on the test
 * thread, loopback HTTP serving of byte arrays, and PNG and MP4 files written byte by byte. A
 * frame is drawn by calling onDrawFrame and then advancing the Robolectric main looper, so work
 * the player posts runs between frames. States is handed to the player as its listener and turns
 * each reported state into text that tests compare.
 */
package com.lanlevan.f4plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanlevan.android_panoplayer.renderer.PanoPlayerSurfaceView;
import com.player.panoplayer.IPanoPlayerListener;
import com.player.panoplayer.IPanoPluginListener;
import com.player.panoplayer.enitity.PanoPlayerStatus;
import com.player.panoplayer.enitity.PanoPluginStatus;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * What the player tests share: the player's view on an activity with its GL surface made, frames
 * drawn on the GL thread's behalf, files served over loopback HTTP, and a listener that records
 * the player's and plugins' states.
 */
public final class PlayerTestSupport {

    /**
     * Attaches a new player view to a fresh activity. It then calls the renderer's surface-created
     * and surface-changed callbacks, in that order, with a 1280 by 640 size, since no GL thread
     * runs in the test.
     */
    public static PanoPlayerSurfaceView surfaceView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanoPlayerSurfaceView view = new PanoPlayerSurfaceView(activity);
        activity.setContentView(view);
        view.getRender().onSurfaceCreated(null, null);
        view.getRender().onSurfaceChanged(null, 1280, 640);
        return view;
    }

    /** Draws frames as the GL thread would, letting 40 ms and the posted work run after each. */
    public static void drawFrames(PanoPlayerSurfaceView view, int count) {
        for (int i = 0; i < count; i++) {
            view.getRender().onDrawFrame(null);
            // Runs the main-thread work that falls due within 40 ms of simulated time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
    }

    /** Draws frames until the condition holds, at most count of them (the decoder runs on its own threads). */
    public static void drawFramesUntil(PanoPlayerSurfaceView view, java.util.function.BooleanSupplier done, int count) {
        // The condition is checked before each frame, so no frame is drawn if it already holds.
        // After count frames the method returns without failing, leaving the final check to the
        // caller.
        for (int i = 0; i < count && !done.getAsBoolean(); i++) {
            drawFrames(view, 1);
        }
    }

    /** Serves the files (path to content) on 127.0.0.1; the server's port is in its address. */
    public static HttpServer serve(Map<String, byte[]> files) throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // A path not in the map gets 404 with length -1, which sends no body. Otherwise the
            // response is 200 with the exact length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A grey PNG image of the given size. */
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Each scanline is filter byte 0 followed by width RGB triples of 0x80. png(64, 32) gives
        // 32 rows of 193 bytes, 6176 raw bytes in all.
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width * 3; x++) raw.write(0x80);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        // The compressed data comes from a single deflate call, so the whole stream must fit in
        // this buffer, which is 64 bytes larger than the raw data. Uniform grey rows compress far
        // below the raw size.
        byte[] buffer = new byte[raw.size() + 64];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        // Bit depth 8 and colour type 2 (RGB), then compression, filter and interlace methods 0,
        // as the PNG header chunk lays them out.
        h.write(new byte[]{8, 2, 0, 0, 0});
        // The chunks follow the signature in the order the PNG format requires: header, image
        // data, then end.
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /** The header of an MP4 file: a video track of the given size and length, no media data. */
    public static byte[] mp4(int width, int height, int seconds) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd);
        // Starts a version-0 movie header: version and flags, then zero 32-bit creation and
        // modification times, then a timescale of 1000 units per second. The duration is therefore
        // seconds times 1000, so 10 seconds gives 10000.
        m.writeInt(0);
        m.writeLong(0);
        m.writeInt(1000);
        m.writeInt(seconds * 1000);
        // Zero-fills the rest of the version-0 movie header: rate, volume, reserved bytes, matrix,
        // pre-defined fields and next track id, 80 bytes in all.
        m.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        DataOutputStream t = new DataOutputStream(tkhd);
        // Fills the tkhd fields before width and height with zeros. These are 24 bytes of flags,
        // times, track id, reserved and duration, then 52 bytes of reserved, layer, group, volume
        // and matrix.
        t.write(new byte[24 + 52]);
        // Width and height are 16.16 fixed-point, so 1920 is written as 1920 << 16. Values up to
        // 32767 fit in an int.
        t.writeInt(width << 16);
        t.writeInt(height << 16);
        byte[] moov = concat(box("mvhd", mvhd.toByteArray()), box("trak", box("tkhd", tkhd.toByteArray())));
        // Writes the file type box with brand isom, then the movie box. There is no mdat box, so
        // the file holds no media data.
        return concat(box("ftyp", "isom".getBytes("US-ASCII")), box("moov", moov));
    }

    private static byte[] box(String type, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        // The box size counts the 8-byte header of size and type, and the type must be four ASCII
        // characters.
        d.writeInt(body.length + 8);
        d.writeBytes(type);
        d.write(body);
        return out.toByteArray();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    /**
     * Writes one PNG chunk: the data length, the type, the data, then the CRC-32 of type and data.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        // The CRC is an unsigned 32-bit value held in a long, and the cast keeps its low 32 bits
        // for writeInt.
        d.writeInt((int) crc.getValue());
    }

    /** Records each player and plugin state as "LOADING", "ERROR:5", "PREPARED" ... */
    public static class States implements IPanoPlayerListener, IPanoPluginListener {
        /**
         * These lists are written from whatever thread the player reports on while the test thread
         * polls size() and reads toString(). Copy-on-write lists allow this without locking.
         */
        public final List<String> player = new CopyOnWriteArrayList<>();
        public final List<String> plugin = new CopyOnWriteArrayList<>();

        @Override
        public void onPanoPlayerStatusChanged(PanoPlayerStatus status, String text) {
            // Errors keep their text, so an error with code 2 is recorded as ERROR:2.
            player.add(status == PanoPlayerStatus.ERROR ? "ERROR:" + text : status.name());
        }

        @Override
        public void onPanoPlayerConfigLoaded(int deviceId) {
        }

        @Override
        public void onPanoPluginStateChanged(PanoPluginStatus status, String text) {
            plugin.add(status.name());
        }

        @Override
        public void onPanoPluginProgressChanged(long progress, long buffer, long duration) {
        }
    }
}
