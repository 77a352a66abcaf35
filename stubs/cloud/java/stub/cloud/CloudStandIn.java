/*
 * Stand-in for the cloud service (a server that can't be had): one loopback HTTP server for the
 * account API, cloud projects and their scenes, upload tokens, the qiniu-style upload host, the
 * uploaded files and the app-update files. Run in-process by the tests and the start.
 *
 * Written from the app's callers (module/net/core NetBase.parseResponse and NetParam,
 * module/net/user/NetIdentity, f4plus/ui/account/project/data/NetProject, upload/core Uploader,
 * RunnableCreateProject, RunnableAddScene, RunnableUploadFinish, f4plus/upgrade). It keeps what it
 * is sent (users, login codes, SMS codes, feedback, projects, scenes, tokens, files) and computes
 * every reply from that state and the request.
 *
 * Path prefixes, all on http://127.0.0.1:<port>/ :
 *   /api/mobile2/<action>  the API: login, find_password, find_reset_password, set_feedback,
 *                          get_projects, delete_project, get_resource_token, create_project,
 *                          create_scene, set_project_scene_complete (GET query or POST form).
 *                          Replies {"code":1|0,"msg":...,"data":[...]|{...}}; code 0 is a refusal.
 *   /up                    the upload host (qiniu style, see CloudUpload): form upload POST /up,
 *                          resumable POST /up/mkblk/<size>, /up/bput/<ctx>/<offset>, /up/mkfile/<size>/...
 *   /files/<key>           the uploaded files (the url an upload reply gives)
 *   /static/app/android/   app update: any .../<name>.xml there is the update XML, the APK is at the
 *                          url it names (/static/app/android/f4plus/f4plus-<version>.apk)
 *   /tour/<id>             a completed project's preview page (its preview_url and url)
 */
package stub.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudStandIn {

    public static final String HOST = "127.0.0.1";
    public static final String API = "/api/mobile2/", UP = "/up", FILES = "/files/",
            UPDATE = "/static/app/android/", TOUR = "/tour/";
    static final String JSON = "application/json; charset=utf-8";

    public static final class User {
        public final long id;
        public final String account;
        public String password;
        /** Issued at the first login; the app sends it back as "usercode" on every request. */
        public String usercode;

        User(long id, String account, String password) {
            this.id = id;
            this.account = account;
            this.password = password;
        }
    }

    public static final class Feedback {
        /** The sender's account, null when no one was logged in. */
        public final String account, content, contact;

        Feedback(String account, String content, String contact) {
            this.account = account;
            this.content = content;
            this.contact = contact;
        }
    }

    public static final class Project {
        public final long id;
        public final String account, name, description, tourRadar, created;
        public final int width, height, iscanview;
        /** 0 stitching (as created), 2 complete (after set_project_scene_complete). */
        public int status;
        public final List<Scene> scenes = new ArrayList<>();

        Project(long id, String account, String name, String description, String tourRadar, int width, int height,
                int iscanview) {
            this.id = id;
            this.account = account;
            this.name = name;
            this.description = description;
            this.tourRadar = tourRadar;
            this.width = width;
            this.height = height;
            this.iscanview = iscanview;
            this.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
    }

    public static final class Scene {
        public final long id;
        public final String name;
        public final float heading, ox, oy;
        /** The four lens files' urls, A, B, C, D. */
        public final List<String> blocks;

        Scene(long id, String name, float heading, float ox, float oy, List<String> blocks) {
            this.id = id;
            this.name = name;
            this.heading = heading;
            this.ox = ox;
            this.oy = oy;
            this.blocks = blocks;
        }
    }

    public static final class Upload {
        public final String key, fileName, usercode;
        public final byte[] bytes;

        Upload(String key, String fileName, String usercode, byte[] bytes) {
            this.key = key;
            this.fileName = fileName;
            this.usercode = usercode;
            this.bytes = bytes;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cloud-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final byte[] secretKey = new byte[20];
    private final CloudUpload upload = new CloudUpload(this);

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byCode = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final TreeMap<Long, Project> projects = new TreeMap<>();
    private long nextUserId = 1, nextProjectId = 1, nextSceneId = 1;
    /** Issued upload tokens and their deadlines (Unix seconds). */
    private final Map<String, Long> tokens = new HashMap<>();
    private final long tokenLifetimeSeconds = 3600;
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private String updateVersion, updateNotes;
    private byte[] updateApk;
    private boolean updateMust;

    private CloudStandIn(int port) throws IOException {
        random.nextBytes(secretKey);
        server = HttpServer.create(new InetSocketAddress(HOST, port), 50);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public static CloudStandIn start(int port) throws IOException {
        return new CloudStandIn(port);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://" + HOST + ":" + port() + "/";
    }

    // ---------------------------------------------------------------- public API for tests

    /** A user who can log in with this account (a phone number or an e-mail) and password. */
    public synchronized void addUser(String account, String password) {
        users.put(account, new User(nextUserId++, account, password));
    }

    public synchronized String password(String account) {
        return users.get(account).password;
    }

    /** The code the user got at login, null before the first login. */
    public synchronized String usercode(String account) {
        return users.get(account).usercode;
    }

    /** The SMS code last sent for this phone (find_password), null once used or if none was sent. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The feedback sent by this account (null: sent while logged out). */
    public synchronized List<Feedback> feedback(String account) {
        List<Feedback> list = new ArrayList<>();
        for (Feedback f : feedback) if (Objects.equals(f.account, account)) list.add(f);
        return list;
    }

    /** The account's cloud projects, oldest first. */
    public synchronized List<Project> projects(String account) {
        List<Project> list = new ArrayList<>();
        for (Project p : projects.values()) if (p.account.equals(account)) list.add(p);
        return list;
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** An uploaded file's bytes by its url (as a scene's block) or key; null if not held. */
    public synchronized byte[] file(String urlOrKey) {
        return files.get(urlOrKey.substring(urlOrKey.lastIndexOf('/') + 1));
    }

    /** Publishes an app update: the XML names this version, the APK's MD5, size and url. */
    public synchronized void setAppUpdate(String version, byte[] apk, boolean must, String notes) {
        updateVersion = version;
        updateApk = apk;
        updateMust = must;
        updateNotes = notes;
    }

    public synchronized String apkUrl() {
        return baseUrl() + apkPath().substring(1);
    }

    /**
     * The next {@code times} requests named {@code name} get HTTP 500: an API action ("login",
     * "get_resource_token", ...), "up" for any upload-host request, else the path's last segment
     * ("release.xml", the APK's file name, a file key).
     */
    public synchronized void failNext(String name, int times) {
        failures.put(name, times);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith(API) ? path.substring(API.length())
                    : path.equals(UP) || path.startsWith(UP + "/") ? "up" : path.substring(path.lastIndexOf('/') + 1);
            if (failing(name)) {
                send(ex, 500, JSON, "{\"error\":\"stand-in failure\"}".getBytes(StandardCharsets.UTF_8), null);
            } else if (path.startsWith(API)) {
                JsonObject reply;
                Map<String, List<String>> params = params(ex, body);
                synchronized (this) {
                    reply = action(name, params);
                }
                if (reply == null) send(ex, 404, JSON, json(0, "unknown action " + name, null), null);
                else send(ex, 200, JSON, reply.toString().getBytes(StandardCharsets.UTF_8), null);
            } else if ("up".equals(name)) {
                upload.handle(ex, path.substring(UP.length()), body);
            } else if (path.startsWith(FILES) && file(name) != null) {
                send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", file(name), null);
            } else if (path.startsWith(UPDATE)) {
                update(ex, path);
            } else if (path.startsWith(TOUR)) {
                tour(ex, path.substring(TOUR.length()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            }
        }
    }

    private synchronized boolean failing(String name) {
        Integer n = failures.get(name);
        if (n == null || n <= 0) return false;
        failures.put(name, n - 1);
        return true;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes, Map<String, String> headers)
            throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (headers != null) headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** GET query and POST form (url-encoded or multipart) parameters; a key may repeat. */
    private static Map<String, List<String>> params(HttpExchange ex, byte[] body) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            CloudUpload.multipart(type, body).forEach((k, part) -> params.computeIfAbsent(k, x -> new ArrayList<>())
                    .add(new String(part.bytes, StandardCharsets.UTF_8)));
        } else {
            decodeForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void decodeForm(String form, Map<String, List<String>> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String one(Map<String, List<String>> p, String key) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static long number(String s, long otherwise) {
        try {
            return s == null ? otherwise : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static float decimal(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] json(int code, String msg, JsonElement data) {
        return reply(code, msg, data).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonArray() : data);
        return o;
    }

    private static JsonObject id(long id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    // ---------------------------------------------------------------- API (called holding this)

    private JsonObject action(String action, Map<String, List<String>> p) {
        User me = byCode.get(one(p, "usercode"));
        switch (action) {
            case "login": {
                User u = users.get(one(p, "username"));
                if (u == null) return reply(0, "用户不存在", null);
                if (!u.password.equals(one(p, "password"))) return reply(0, "密码不正确", null);
                if (u.usercode == null) {
                    u.usercode = hex(16);
                    byCode.put(u.usercode, u);
                }
                return reply(1, "登录成功", userJson(u));
            }
            case "find_password": {
                String account = one(p, "username");
                if (!users.containsKey(account)) return reply(0, "用户不存在", null);
                smsCodes.put(account, String.format("%06d", random.nextInt(1_000_000)));
                return reply(1, "验证码已发送", null);
            }
            case "find_reset_password": {
                String account = one(p, "username");
                User u = users.get(account);
                if (u == null) return reply(0, "用户不存在", null);
                String code = one(p, "code");
                if (code == null || !code.equals(smsCodes.get(account))) return reply(0, "验证码错误", null);
                smsCodes.remove(account);
                u.password = one(p, "password");
                return reply(1, "密码重置成功", userJson(u));
            }
            case "set_feedback": {
                String content = one(p, "content");
                if (content == null || content.isEmpty()) return reply(0, "反馈内容不能为空", null);
                feedback.add(new Feedback(me == null ? null : me.account, content, one(p, "contact")));
                return reply(1, "反馈成功", null);
            }
            case "get_resource_token":
                return me == null ? reply(0, "请先登录", null) : tokenReply();
            case "get_projects": {
                if (me == null) return reply(0, "请先登录", null);
                long size = number(one(p, "netParam"), number(one(p, "pagesize"), 20));
                long last = number(one(p, "lastid"), 0);
                JsonArray page = new JsonArray();
                for (Project pr : projects.descendingMap().values()) {
                    if (page.size() >= (size > 0 ? size : 20)) break;
                    if (pr.account.equals(me.account) && (last <= 0 || pr.id < last)) page.add(projectJson(pr));
                }
                return reply(1, "ok", page);
            }
            case "delete_project": {
                Project pr = projects.get(number(one(p, "id"), -1));
                if (me == null) return reply(0, "请先登录", null);
                if (pr == null || !pr.account.equals(me.account)) return reply(0, "项目不存在", null);
                projects.remove(pr.id);
                return reply(1, "删除成功", null);
            }
            case "create_project": {
                if (me == null) return reply(0, "请先登录", null);
                Project pr = new Project(nextProjectId++, me.account, Objects.toString(one(p, "name"), ""),
                        Objects.toString(one(p, "description"), ""), one(p, "tour_radar"),
                        (int) number(one(p, "width"), 0), (int) number(one(p, "height"), 0),
                        (int) number(one(p, "iscanview"), 0));
                projects.put(pr.id, pr);
                return reply(1, "ok", id(pr.id));
            }
            case "create_scene": {
                if (me == null) return reply(0, "请先登录", null);
                Project pr = projects.get(number(one(p, "projectid"), -1));
                if (pr == null || !pr.account.equals(me.account)) return reply(0, "项目不存在", null);
                List<String> blocks = p.getOrDefault("scene_blocks[]", List.of());
                if (blocks.size() != 4) return reply(0, "场景文件数量不对", null);
                for (String b : blocks) {
                    if (!b.startsWith(baseUrl() + FILES.substring(1)) || file(b) == null) {
                        return reply(0, "场景文件不存在", null);
                    }
                }
                Scene s = new Scene(nextSceneId++, Objects.toString(one(p, "name"), ""), decimal(one(p, "heading")),
                        decimal(one(p, "ox")), decimal(one(p, "oy")), List.copyOf(blocks));
                pr.scenes.add(s);
                return reply(1, "ok", id(s.id));
            }
            case "set_project_scene_complete": {
                if (me == null) return reply(0, "请先登录", null);
                Project pr = projects.get(number(one(p, "id"), -1));
                if (pr == null || !pr.account.equals(me.account)) return reply(0, "项目不存在", null);
                pr.status = 2;
                return reply(1, "ok", projectJson(pr));
            }
            default:
                return null;
        }
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("usercode", u.usercode);
        o.addProperty("userid", String.valueOf(u.id));
        o.addProperty("mobile", u.account.matches("\\+?\\d+") ? u.account : "");
        o.addProperty("nickname", u.account);
        o.addProperty("domainname", "u" + u.id);
        o.addProperty("headphoto", "");
        o.addProperty("pano_count", projects(u.account).size());
        return o;
    }

    private JsonObject projectJson(Project pr) {
        boolean complete = pr.status == 2;
        JsonObject o = new JsonObject();
        o.addProperty("id", pr.id);
        o.addProperty("name", pr.name);
        o.addProperty("desc", pr.description);
        o.addProperty("thumb", pr.scenes.isEmpty() ? "" : pr.scenes.get(0).blocks.get(0));
        o.addProperty("width", pr.width);
        o.addProperty("height", pr.height);
        o.addProperty("status", pr.status);
        o.addProperty("vtourid", complete ? pr.id : 0);
        o.addProperty("createtime", pr.created);
        o.addProperty("scenecount", pr.scenes.size());
        o.addProperty("iscanview", pr.iscanview);
        o.addProperty("url", complete ? baseUrl() + TOUR.substring(1) + pr.id : "");
        o.addProperty("preview_url", complete ? baseUrl() + TOUR.substring(1) + pr.id : "");
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    // ---------------------------------------------------------------- upload tokens

    /** A qiniu-style token "accessKey:sign:urlsafe-base64(policy)", policy {"scope","deadline"}. */
    private JsonObject tokenReply() {
        long deadline = System.currentTimeMillis() / 1000 + tokenLifetimeSeconds;
        String policy = Base64.getUrlEncoder().encodeToString(
                ("{\"scope\":\"stand-in-bucket\",\"deadline\":" + deadline + "}").getBytes(StandardCharsets.UTF_8));
        String token;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            token = "stand-in-ak:" + Base64.getUrlEncoder().encodeToString(
                    mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) + ":" + policy;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tokens.put(token, deadline);
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        JsonArray data = new JsonArray();
        data.add(t);
        return reply(1, "ok", data);
    }

    /** Null if the token was issued here and has not expired, else qiniu's error text. */
    synchronized String tokenError(String token) {
        Long deadline = token == null ? null : tokens.get(token);
        if (deadline == null) return "bad token";
        return deadline * 1000 < System.currentTimeMillis() ? "expired token" : null;
    }

    /** Keeps an uploaded file under its key (the content's hash when none is given); returns its url. */
    synchronized String store(String key, String fileName, String usercode, byte[] bytes) {
        if (key == null) {
            try {
                key = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        files.put(key, bytes);
        uploads.add(new Upload(key, fileName, usercode, bytes));
        return baseUrl() + FILES.substring(1) + key;
    }

    // ---------------------------------------------------------------- app update, preview pages

    private String apkPath() {
        return UPDATE + "f4plus/f4plus-" + updateVersion + ".apk";
    }

    private void update(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        String type = "text/xml; charset=utf-8";
        synchronized (this) {
            if (updateVersion != null && path.endsWith(".xml")) {
                bytes = updateXml().getBytes(StandardCharsets.UTF_8);
            } else if (updateVersion != null && path.equals(apkPath())) {
                bytes = updateApk;
                type = "application/vnd.android.package-archive";
            }
        }
        if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        else send(ex, 200, type, bytes, null);
    }

    /** The update XML (simple-xml dict as AppNetInfo reads it), from the published APK. */
    private String updateXml() {
        String md5;
        try {
            md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(updateApk));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String notes = escape(updateNotes);
        long n = updateApk.length;
        String size = n < 1024 * 1024 ? (n + 1023) / 1024 + "KB" : String.format("%.1fMB", n / 1048576.0);
        return "<dict><key>" + escape(updateVersion) + "</key><string>" + notes + "</string><string-en>" + notes
                + "</string-en><string-tw>" + notes + "</string-tw><string-fr>" + notes + "</string-fr><md5>" + md5
                + "</md5><size>" + size + "</size><must>" + (updateMust ? 1 : 0) + "</must><url>"
                + escape(apkUrl()) + "</url></dict>";
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void tour(HttpExchange ex, String id) throws IOException {
        StringBuilder html = null;
        synchronized (this) {
            Project pr = projects.get(number(id, -1));
            if (pr != null && pr.status == 2) {
                html = new StringBuilder("<html><head><title>").append(escape(pr.name)).append("</title></head><body>");
                for (Scene s : pr.scenes) {
                    html.append("<div class=\"scene\"><p>").append(escape(s.name)).append("</p>");
                    for (String b : s.blocks) html.append("<img src=\"").append(escape(b)).append("\">");
                    html.append("</div>");
                }
                html.append("</body></html>");
            }
        }
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        else send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8), null);
    }
}
