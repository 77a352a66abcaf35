/*
 * Stand-in for the F4 Plus camera (a device): its HTTP side. The router web API on
 * 127.0.0.1:80 (/login/auth, /goform/... as WifiChannelApi calls them) and the four lens hosts
 * 127.0.0.101-104:80, which list the SD card at /SD/DETU/ as HTML tables (as FileListManager
 * parses them) and serve the files; each lens host serves only its own lens's files.
 */
package stub.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class CameraHttp {

    static final String B24 = "24g", B5 = "5g";
    static final Set<String> COUNTRY_CODES = Set.of("US", "JP", "FR", "TW", "IE", "CN", "NONE", "HK");
    static final int[] CHANNELS_5G = {36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128,
            132, 136, 140, 149, 153, 157, 161, 165};

    private final CameraStandIn camera;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> CameraStandIn.daemon(r, "camera-http"));

    // router state
    private String password = "12345678";
    private final Set<String> loggedIn = new HashSet<>();           // client addresses
    private final Map<String, String> country = new HashMap<>(Map.of(B24, "CN", B5, "CN"));
    private final Map<String, Integer> channel = new HashMap<>(Map.of(B24, 0, B5, 0));
    /** Busy share (percent) the router measures per channel; refine picks the least busy one. */
    private final Map<String, TreeMap<Integer, Integer>> load = new HashMap<>();

    CameraHttp(CameraStandIn camera) throws IOException {
        this.camera = camera;
        TreeMap<Integer, Integer> l24 = new TreeMap<>(), l5 = new TreeMap<>();
        for (int c = 1; c <= 13; c++) l24.put(c, 20 + (c * 37) % 70);
        for (int c : CHANNELS_5G) l5.put(c, 10 + (c * 53) % 80);
        load.put(B24, l24);
        load.put(B5, l5);

        HttpServer router = bind(CameraStandIn.HOST);
        router.createContext("/login/auth", this::login);
        router.createContext("/goform/", this::goform);
        for (int i = 0; i < 4; i++) {
            final char lens = CameraStandIn.LENSES[i];
            bind(CameraStandIn.LENS_HOSTS[i]).createContext("/", ex -> lens(ex, lens));
        }
    }

    private HttpServer bind(String host) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(host, CameraStandIn.HTTP_PORT), 50);
        s.setExecutor(pool);
        s.start();
        servers.add(s);
        return s;
    }

    void close() {
        for (HttpServer s : servers) s.stop(0);
        pool.shutdownNow();
    }

    synchronized void setRouterPassword(String password) {
        this.password = password;
        loggedIn.clear();
    }

    synchronized int channel(String band) {
        return channel.get(band);
    }

    synchronized String countryCode(String band) {
        return country.get(band);
    }

    // ---------------------------------------------------------------- router

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        boolean ok;
        synchronized (this) {
            ok = "admin".equals(q.get("user")) && password.equals(q.get("pass"));
            if (ok) loggedIn.add(client);
            else loggedIn.remove(client);
        }
        if (ok) send(ex, 200, "text/html", "<html><body><p>Welcome, admin</p></body></html>");
        else send(ex, 200, "text/html", loginPage());
    }

    private static String loginPage() {
        return "<html><head><title>Login</title>"
                + "<script>function gologin(){document.forms[0].submit();}</script></head>"
                + "<body><form class=\"login\" action=\"/login/auth\" method=\"get\">"
                + "<input type=\"hidden\" name=\"platform\" value=\"0\">"
                + "<input name=\"user\"><input type=\"password\" name=\"pass\">"
                + "<button type=\"button\" onclick=\"gologin()\">Login</button></form></body></html>";
    }

    private void goform(HttpExchange ex) throws IOException {
        String client = ex.getRemoteAddress().getAddress().getHostAddress();
        String name = ex.getRequestURI().getPath().substring("/goform/".length());
        Map<String, String> q = query(ex);
        JsonObject r;
        synchronized (this) {
            if (!loggedIn.contains(client)) {
                send(ex, 401, "text/html", loginPage());
                return;
            }
            switch (name) {
                case "get_adv24gchannel": r = getChannel(B24); break;
                case "get_adv5gchannel": r = getChannel(B5); break;
                case "set_adv24ghannel": r = setChannel(B24, q, "set2channel"); break;
                case "set_adv5ghannel": r = setChannel(B5, q, "set5channel"); break;
                case "set_refine_channel": r = refine(); break;
                case "get_channelquality_info": r = quality(); break;
                default: r = null;
            }
        }
        if (r == null) send(ex, 404, "text/plain", "not found");
        else send(ex, 200, "application/json", r.toString());
    }

    private JsonObject getChannel(String band) {
        JsonObject r = new JsonObject();
        r.addProperty("countrycode", country.get(band));
        r.addProperty("channel", String.valueOf(channel.get(band)));
        return r;
    }

    private JsonObject setChannel(String band, Map<String, String> q, String type) {
        String code = q.get("countrycode");
        int ch;
        try {
            ch = Integer.parseInt(q.get("channel"));
        } catch (RuntimeException e) {
            ch = -1;
        }
        boolean ok = COUNTRY_CODES.contains(code) && validChannel(band, code, ch);
        if (ok) {
            country.put(band, code);
            channel.put(band, ch);
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", ok ? "0" : "1");
        r.addProperty("type", type);
        return r;
    }

    private static boolean validChannel(String band, String code, int ch) {
        if (ch == 0) return true;                                  // auto
        if (band.equals(B24)) {
            int max = code.equals("JP") ? 14 : code.equals("US") || code.equals("TW") ? 11 : 13;
            return ch >= 1 && ch <= max;
        }
        for (int c : CHANNELS_5G) if (c == ch) return true;
        return false;
    }

    /** Moves each band to its least busy channel. */
    private JsonObject refine() {
        for (String band : List.of(B24, B5)) {
            int best = 0, bestLoad = Integer.MAX_VALUE;
            for (Map.Entry<Integer, Integer> e : load.get(band).entrySet()) {
                if (validChannel(band, country.get(band), e.getKey()) && e.getValue() < bestLoad) {
                    best = e.getKey();
                    bestLoad = e.getValue();
                }
            }
            channel.put(band, best);
        }
        JsonObject r = new JsonObject();
        r.addProperty("result", "0");
        r.addProperty("type", "refine");
        return r;
    }

    private JsonObject quality() {
        JsonObject r = new JsonObject();
        r.addProperty("result", "0");
        for (String band : List.of(B24, B5)) {
            JsonArray a = new JsonArray();
            load.get(band).forEach((ch, busy) -> {
                JsonObject o = new JsonObject();
                o.addProperty("channel", ch);
                o.addProperty("quality", 100 - busy);
                a.add(o);
            });
            r.add(band, a);
            r.addProperty("channel_" + band, channel.get(band));
        }
        return r;
    }

    // ---------------------------------------------------------------- lens hosts

    private void lens(HttpExchange ex, char lens) throws IOException {
        // The app passes card paths with backslashes ("SD/DETU\\180101\\x.JPG"); treat them as '/'.
        String path = ex.getRequestURI().getPath().replace('\\', '/');
        String root = "/SD/DETU";
        if (!path.startsWith(root)) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String rest = path.substring(root.length()).replaceAll("^/+", "");
        if (rest.isEmpty()) {
            send(ex, 200, "text/html", rootListing(lens));
        } else if (rest.endsWith("/") && rest.indexOf('/') == rest.length() - 1) {
            String html = dirListing(lens, rest.substring(0, rest.length() - 1));
            if (html == null) send(ex, 404, "text/plain", "not found");
            else send(ex, 200, "text/html", html);
        } else {
            byte[] data = camera.files.get(rest);
            if (data == null || lensOf(rest) != lens) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, rest.endsWith(".MP4") ? "video/mp4" : "image/jpeg", data);
            }
        }
    }

    static char lensOf(String path) {
        int u = path.lastIndexOf('_');
        return u >= 0 && u + 1 < path.length() ? path.charAt(u + 1) : '?';
    }

    private String rootListing(char lens) {
        Set<String> dirs = new TreeSet<>();
        for (String p : camera.files.keySet()) if (lensOf(p) == lens) dirs.add(p.substring(0, p.indexOf('/')));
        StringBuilder rows = new StringBuilder();
        for (String d : dirs) {
            rows.append("<tr><td><a href=\"").append(d).append("/\">").append(d).append("/</a></td><td>-</td></tr>\n");
        }
        return page("/SD/DETU/", rows);
    }

    private String dirListing(char lens, String dir) {
        StringBuilder rows = new StringBuilder();
        boolean any = false;
        for (Map.Entry<String, byte[]> e : camera.files.entrySet()) {
            String p = e.getKey();
            if (!p.startsWith(dir + "/") || lensOf(p) != lens) continue;
            any = true;
            String name = p.substring(dir.length() + 1);
            String[] size = size(e.getValue().length);
            rows.append("<tr><td><a href=\"").append(name).append("\">").append(name).append("</a></td>")
                    .append("<td><span class=\"size\">").append(size[0]).append("</span>")
                    .append("<span class=\"unit\">").append(size[1]).append("</span></td></tr>\n");
        }
        return any ? page("/SD/DETU/" + dir + "/", rows) : null;
    }

    private static String page(String title, StringBuilder rows) {
        return "<html><head><title>Index of " + title + "</title></head><body><h1>Index of " + title + "</h1>\n"
                + "<table><thead><tr><th>Name</th><th>Size</th></tr></thead>\n<tbody>\n" + rows
                + "</tbody></table></body></html>";
    }

    private static String[] size(long bytes) {
        if (bytes < 1024) return new String[]{String.valueOf(bytes), "B"};
        if (bytes < 1024 * 1024) return new String[]{String.format(Locale.ROOT, "%.1f", bytes / 1024.0), "KB"};
        return new String[]{String.format(Locale.ROOT, "%.1f", bytes / (1024.0 * 1024)), "MB"};
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }
}
