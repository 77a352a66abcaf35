/*
 * Stand-in for the F4 Plus camera (a device): the four lenses' live streams, RTSP on port 554 of
 * each lens host (rtsp://<lens host>/live, as PreviewPlayer plays them). It answers OPTIONS and
 * DESCRIBE; DESCRIBE's SDP gives the lens's H.264 video at the size of the camera's current mode
 * (CameraStandIn.streamSize). It sends no media (the app's player stand-in decodes nothing), and
 * while the camera is not answering it reads requests and answers none.
 */
package stub.camera;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds one server socket on port 554 for each of the four lens hosts and gives each its own
 * accept thread; every accepted connection then gets its own thread, which parses requests and
 * writes the replies that reply and status build. The listening sockets and the open connections
 * share one list, so close() can shut them all. Clearing running first makes each accept loop
 * return instead of retrying once its socket is closed.
 */
final class RtspPort {

    static final int PORT = 554;

    private final CameraStandIn camera;
    private final List<java.io.Closeable> sockets = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    RtspPort(CameraStandIn camera) throws IOException {
        this.camera = camera;
        for (int i = 0; i < 4; i++) {
            ServerSocket server = new ServerSocket();
            sockets.add(server);
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName(CameraStandIn.LENS_HOSTS[i]), PORT), 50);
            final char lens = CameraStandIn.LENSES[i];
            CameraStandIn.daemon(() -> accept(server, lens), "camera-rtsp-" + lens).start();
        }
    }

    void close() {
        running = false;
        for (java.io.Closeable s : sockets) CameraStandIn.closeQuietly(s);
    }

    private void accept(ServerSocket server, char lens) {
        while (running) {
            try {
                Socket s = server.accept();
                sockets.add(s);
                CameraStandIn.daemon(() -> serve(s, lens), "camera-rtsp-conn").start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** Reads requests (request line, headers, blank line) and answers each in turn. */
    private void serve(Socket s, char lens) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII))) {
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) continue;
                String[] request = line.split(" ");
                String cseq = "0";
                String header;
                while ((header = in.readLine()) != null && !header.isEmpty()) {
                    if (header.toLowerCase(Locale.ROOT).startsWith("cseq:")) cseq = header.substring(5).trim();
                }
                if (!camera.isAnswering()) continue;
                out.write(reply(request, cseq, lens).getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        } catch (IOException ignored) {
            // peer gone
        } finally {
            sockets.remove(s);
            CameraStandIn.closeQuietly(s);
        }
    }

    private String reply(String[] request, String cseq, char lens) {
        if (request.length != 3 || !request[2].equals("RTSP/1.0")) return status("400 Bad Request", cseq, "");
        String method = request[0];
        if (method.equals("OPTIONS")) return status("200 OK", cseq, "Public: OPTIONS, DESCRIBE\r\n");
        if (!method.equals("DESCRIBE")) return status("405 Method Not Allowed", cseq, "Allow: OPTIONS, DESCRIBE\r\n");
        URI uri = URI.create(request[1]);
        if (!"/live".equals(uri.getPath())) return status("404 Not Found", cseq, "");
        int[] size = camera.streamSize();
        String sdp = "v=0\r\n"
                + "o=- 0 0 IN IP4 " + uri.getHost() + "\r\n"
                + "s=Lens " + lens + "\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "t=0 0\r\n"
                + "m=video 0 RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=framesize:96 " + size[0] + "-" + size[1] + "\r\n"
                + "a=control:trackID=0\r\n";
        return status("200 OK", cseq, "Content-Base: " + request[1] + "/\r\n"
                + "Content-Type: application/sdp\r\n"
                + "Content-Length: " + sdp.length() + "\r\n") + sdp;
    }

    private static String status(String status, String cseq, String headers) {
        return "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers + "\r\n";
    }
}
