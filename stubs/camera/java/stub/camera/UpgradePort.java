/*
 * Stand-in for the F4 Plus camera (a device): its firmware-upgrade port, TCP 127.0.0.1:7667.
 * Frames as the app's upgrade/packetStruct classes build them:
 *   0x68 | cmd | uint16 LE data length | data | 2-byte crc | 0x16, reply cmd = request cmd + 0x80.
 * CHECK (0x04) -> 0x84 [target, reval]; START (0x01, target + 32-byte MD5 + 32-byte name) -> 0x81
 * [reval]; TRANSFORM (0x02, uint32 LE total, uint32 LE index, bytes) -> 0x82 [total, index, reval].
 * A file whose MD5 matches START's is installed: the camera then reports its version.
 * The socket is never closed from this side while the app is connected (the app breaks on EOF).
 */
package stub.camera;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class UpgradePort {

    static final int CHECK = 0x04, START = 0x01, TRANSFORM = 0x02;
    // reval codes (UpgradeReval)
    static final int SUCCESS = 0, FILE_ERROR = 240, NOT_BUSY = 254, UPLOADING = 255;

    private final CameraStandIn camera;
    private final ServerSocket server;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    // state
    private Transfer current;                              // upload in progress, null = idle
    private final Map<String, Boolean> md5Ok = new LinkedHashMap<>();

    /** One file being uploaded (START followed by TRANSFORM packets). */
    private static final class Transfer {
        final Socket owner;
        final int target;
        final String md5, name;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        int packets;

        Transfer(Socket owner, int target, String md5, String name) {
            this.owner = owner;
            this.target = target;
            this.md5 = md5;
            this.name = name;
        }
    }

    UpgradePort(CameraStandIn camera) throws IOException {
        this.camera = camera;
        server = CameraStandIn.listen(CameraStandIn.UPGRADE_PORT);
        CameraStandIn.daemon(this::accept, "camera-7667").start();
    }

    void close() {
        running = false;
        CameraStandIn.closeQuietly(server);
        for (Socket s : sockets) CameraStandIn.closeQuietly(s);
    }

    synchronized Map<String, Boolean> received() {
        return new LinkedHashMap<>(md5Ok);
    }

    private void accept() {
        while (running) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                sockets.add(s);
                CameraStandIn.daemon(() -> serve(s), "camera-7667-conn").start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int b = in.read();
                if (b == -1) break;
                if (b != 0x68) continue;                   // resynchronise on the start byte
                int cmd = in.readUnsignedByte();
                int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                byte[] data = new byte[len];
                in.readFully(data);
                in.readUnsignedShort();                    // crc, not checked (the app sends 0)
                if (in.readUnsignedByte() != 0x16) continue;
                byte[] reply = handle(s, cmd, data);
                if (reply != null) {
                    out.write(frame(cmd + 0x80, reply));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
            // peer gone
        } finally {
            synchronized (this) {
                if (current != null && current.owner == s) current = null;
            }
            sockets.remove(s);
            CameraStandIn.closeQuietly(s);
        }
    }

    private synchronized byte[] handle(Socket s, int cmd, byte[] data) {
        switch (cmd) {
            case CHECK: {
                int target = data.length > 0 ? data[0] & 0xFF : 1;
                int reval = current != null && current.owner != s ? UPLOADING : NOT_BUSY;
                return new byte[]{(byte) target, (byte) reval};
            }
            case START: {
                if (data.length != 65 || data[0] < 1 || data[0] > 3) return new byte[]{(byte) FILE_ERROR};
                if (current != null && current.owner != s) return new byte[]{(byte) UPLOADING};
                current = new Transfer(s, data[0], text(data, 1, 32), text(data, 33, 32));
                return new byte[]{SUCCESS};
            }
            case TRANSFORM: {
                if (data.length < 8) return null;
                int total = int32(data, 0), index = int32(data, 4);
                return transformReply(total, index, transform(s, total, index, data));
            }
            default:
                return null;                               // not used by the app
        }
    }

    /** Appends one packet; after the last one compares the MD5 of the file with START's. */
    private int transform(Socket s, int total, int index, byte[] data) {
        Transfer t = current;
        if (t == null || t.owner != s || index != t.packets + 1 || index > total) {
            current = null;
            return FILE_ERROR;
        }
        t.data.write(data, 8, data.length - 8);
        t.packets = index;
        if (index < total) return SUCCESS;
        byte[] file = t.data.toByteArray();
        boolean ok = md5(file).equalsIgnoreCase(t.md5);
        md5Ok.put(t.name, ok);
        if (ok) camera.installFirmware(t.target, file);
        current = null;
        return ok ? SUCCESS : FILE_ERROR;
    }

    private static byte[] transformReply(int total, int index, int reval) {
        byte[] r = new byte[9];
        putInt32(r, 0, total);
        putInt32(r, 4, index);
        r[8] = (byte) reval;
        return r;
    }

    static byte[] frame(int cmd, byte[] data) {
        byte[] f = new byte[data.length + 7];
        f[0] = 0x68;
        f[1] = (byte) cmd;
        f[2] = (byte) data.length;
        f[3] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 1] = 0x16;                            // crc bytes stay 0
        return f;
    }

    /** Zero-padded ASCII field. */
    private static String text(byte[] d, int off, int len) {
        int end = off;
        while (end < off + len && d[end] != 0) end++;
        return new String(d, off, end - off, StandardCharsets.UTF_8);
    }

    private static int int32(byte[] d, int off) {
        return (d[off] & 0xFF) | (d[off + 1] & 0xFF) << 8 | (d[off + 2] & 0xFF) << 16 | (d[off + 3] & 0xFF) << 24;
    }

    private static void putInt32(byte[] d, int off, int v) {
        for (int i = 0; i < 4; i++) d[off + i] = (byte) (v >> (8 * i));
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
