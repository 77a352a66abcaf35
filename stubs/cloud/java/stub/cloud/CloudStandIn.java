/*
 * Stand-in for the cloud service (a server that can't be had): one loopback HTTP server for the
 * account API, cloud projects and their scenes, upload tokens, the qiniu-style upload host, the
 * uploaded files and the app-update files. Run in-process by the tests and the start.
 *
 * Written from the app's callers (module/net/core NetBase.parseResponse and NetParam,
 * module/net/user/NetIdentity, f4plus/ui/account/project/data/NetProject, upload/core Uploader,
 * RunnableCreateProject, RunnableAddScene, RunnableUploadFinish, f4plus/upgrade, module/net/player
 * NetPlayer and the player screen's PlayerListenerImpl). It keeps what it is sent (users, login
 * codes, SMS codes, feedback, projects, scenes, tokens, files, the works a test publishes and their
 * likes and views) and computes every reply from that state and the request.
 *
 * Path prefixes, all on http://127.0.0.1:<port>/ :
 *   /api/mobile2/<action>  the API: login, thirdpart_callback, find_password, find_reset_password,
 *                          set_feedback, get_projects, delete_project, get_resource_token,
 *                          create_project, create_scene, set_project_scene_complete,
 *                          get_collection_by_channel, get_collection_by_id, set_like (GET query or
 *                          POST form).
 *                          Replies {"code":1|0,"msg":...,"data":[...]|{...}}; code 0 is a refusal.
 *   /up                    the upload host (qiniu style, see CloudUpload): form upload POST /up,
 *                          resumable POST /up/mkblk/<size>, /up/bput/<ctx>/<offset>, /up/mkfile/<size>/...
 *   /files/<key>           the uploaded files (the url an upload reply gives)
 *   /static/app/android/   app update: any .../<name>.xml there is the update XML, the APK is at the
 *                          url it names (/static/app/android/f4plus/f4plus-<version>.apk)
 *   /tour/<id>             a completed project's preview page address (its preview_url and url), which
 *                          the app only hands to a WebView
 *   /works/<id>[/<quality>] a work's DetuVr scene XML (its app_config), which the player loads; its
 *                          images, videos and music are files under /files/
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
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudStandIn {

    public static final String HOST = "127.0.0.1";
    public static final String API = "/api/mobile2/", UP = "/up", FILES = "/files/",
            UPDATE = "/static/app/android/", TOUR = "/tour/", WORKS = "/works/";
    static final String JSON = "application/json; charset=utf-8";

    public static final class User {
        public final long id;
        public final String account;
        public String password;
        /** Issued at the first login; the app sends it back as "usercode" on every request. */
        public String usercode;
        /** The name a platform's sign-in gave (thirdpart_callback); null for an account of the cloud's own. */
        public String nickname;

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

    /** A published work (module/net/player/Picmode: 3 photo, 6 video, 7 collection) on a channel. */
    public static final class Work {
        public final long id, channel, uploadtime;
        public final String title;
        public final int picmode;
        public final List<String> tags;
        /** The scenes' panoramas (files urls); the first is the work's thumb. */
        public final List<String> images;
        /** A video work's video, one file url per quality (index 0 is quality 1). */
        public final List<String> videos;
        /** Background music's file url, or null. */
        public final String music;
        /** The editors' rating, which "recommend" orders by. */
        public int stars;
        /** Times the work's XML was fetched, i.e. played. */
        public int viewcount;
        /** Accounts that like the work. */
        public final Set<String> likedBy = new HashSet<>();

        Work(long id, long channel, String title, int picmode, List<String> tags, List<String> images,
             List<String> videos, String music) {
            this.id = id;
            this.channel = channel;
            this.uploadtime = System.currentTimeMillis() / 1000;
            this.title = title;
            this.picmode = picmode;
            this.tags = tags;
            this.images = images;
            this.videos = videos;
            this.music = music;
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
    private volatile long uploadDelayMillis;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> byCode = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();
    private final TreeMap<Long, Project> projects = new TreeMap<>();
    private final TreeMap<Long, Work> works = new TreeMap<>();
    private long nextUserId = 1, nextProjectId = 1, nextSceneId = 1, nextWorkId = 1;
    /** Issued upload tokens and their deadlines (Unix seconds). */
    private final Map<String, Long> tokens = new HashMap<>();
    private final long tokenLifetimeSeconds = 3600;
    private final Map<String, byte[]> files = new HashMap<>();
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
     * Publishes a work on a channel. Its scenes are the images, one each (the first is also its
     * thumb); a video work plays its video (videos.get(q - 1) is quality q) as a scene before them.
     * Each scene has a hotspot linking to the next (the last to the first); music, if not null,
     * plays over the work.
     */
    public synchronized Work addWork(long channel, String title, List<String> tags, int picmode, List<byte[]> images,
                                     List<byte[]> videos, byte[] music) {
        long id = nextWorkId++;
        List<String> imageUrls = new ArrayList<>(), videoUrls = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) imageUrls.add(workFile(id, "scene" + (i + 1) + ".jpg", images.get(i)));
        if (videos != null) {
            for (int q = 1; q <= videos.size(); q++) videoUrls.add(workFile(id, "video" + q + ".mp4", videos.get(q - 1)));
        }
        Work w = new Work(id, channel, title, picmode, List.copyOf(tags), imageUrls, videoUrls,
                music == null ? null : workFile(id, "music.mp3", music));
        works.put(id, w);
        return w;
    }

    private String workFile(long id, String name, byte[] bytes) {
        String key = "work" + id + "-" + name;
        files.put(key, bytes);
        return baseUrl() + FILES.substring(1) + key;
    }

    /**
     * The next {@code times} requests named {@code name} get HTTP 500: an API action ("login",
     * "get_resource_token", ...), "up" for any upload-host request, else the path's last segment
     * ("release.xml", the APK's file name, a file key).
     */
    public synchronized void failNext(String name, int times) {
        failures.put(name, times);
    }

    /** Each upload-host request is answered this much later, as over a slow network. */
    public void setUploadDelay(long millis) {
        uploadDelayMillis = millis;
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
                LockSupport.parkNanos(uploadDelayMillis * 1_000_000);
                upload.handle(ex, path.substring(UP.length()), body);
            } else if (path.startsWith(FILES) && file(name) != null) {
                send(ex, 200, name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", file(name), null);
            } else if (path.startsWith(UPDATE)) {
                update(ex, path);
            } else if (path.startsWith(WORKS)) {
                work(ex, path.substring(WORKS.length()));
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
            case "thirdpart_callback": {
                // A platform's user (type weixin, facebook, ...) is known by its openid: the first
                // sign-in makes the account "<type>:<openid>", with a password no one knows.
                String openid = one(p, "openid");
                if (openid == null || openid.isEmpty()) return reply(0, "授权失败", null);
                String account = one(p, "type") + ":" + openid;
                if (!users.containsKey(account)) addUser(account, hex(16));
                User u = users.get(account);
                u.nickname = one(p, "nickname");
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
            case "get_collection_by_channel": {
                long channel = number(one(p, "channelid"), -1);
                long size = number(one(p, "pagesize"), 20), index = number(one(p, "pageindex"), 1);
                String tags = one(p, "tags");
                List<String> wanted = tags == null ? List.of() : List.of(tags.split(","));
                List<Work> list = new ArrayList<>();
                for (Work w : works.values()) {
                    if (w.channel == channel && (wanted.isEmpty() || w.tags.stream().anyMatch(wanted::contains))) list.add(w);
                }
                Comparator<Work> newest = Comparator.comparingLong((Work w) -> w.uploadtime).thenComparingLong(w -> w.id);
                String order = Objects.toString(one(p, "order"), "uploadtime");
                Comparator<Work> by = order.equals("hot")
                        ? Comparator.comparingInt((Work w) -> w.viewcount).thenComparingInt(w -> w.likedBy.size())
                        : order.equals("recommend")
                        ? Comparator.comparingInt((Work w) -> w.stars).thenComparingInt(w -> w.likedBy.size())
                        : newest;
                list.sort(by.thenComparing(newest).reversed());
                if (size <= 0) size = 20;
                JsonArray page = new JsonArray();
                for (long i = (Math.max(index, 1) - 1) * size; i < list.size() && page.size() < size; i++) {
                    page.add(workJson(list.get((int) i), me));
                }
                return reply(1, "ok", page);
            }
            case "get_collection_by_id": {
                Work w = works.get(number(one(p, "id"), -1));
                return w == null ? reply(0, "作品不存在", null) : reply(1, "ok", workJson(w, me));
            }
            case "set_like": {
                if (me == null) return reply(0, "请先登录", null);
                Work w = works.get(number(one(p, "id"), -1));
                if (w == null) return reply(0, "作品不存在", null);
                if ("1".equals(one(p, "status"))) w.likedBy.add(me.account);
                else w.likedBy.remove(me.account);
                JsonObject o = new JsonObject();
                o.addProperty("is_like", w.likedBy.contains(me.account));
                return reply(1, "ok", o);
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
        o.addProperty("nickname", u.nickname != null ? u.nickname : u.account);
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

    /** A work as PlayerData/FileInfo read it; is_like is the asking user's. */
    private JsonObject workJson(Work w, User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(w.id));
        o.addProperty("name", w.title);
        o.addProperty("picmode", String.valueOf(w.picmode));
        o.addProperty("thumburl", w.images.get(0));
        o.addProperty("uploadtime", String.valueOf(w.uploadtime));
        o.addProperty("app_config", baseUrl() + WORKS.substring(1) + w.id);
        o.addProperty("max_quality", w.videos.size());
        o.addProperty("default_quality", w.videos.isEmpty() ? -1 : 1);
        o.addProperty("stars", w.stars);
        o.addProperty("viewcount", w.viewcount);
        o.addProperty("like_count", w.likedBy.size());
        o.addProperty("is_like", me != null && w.likedBy.contains(me.account));
        o.addProperty("iscanview", 1);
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

    /** "<id>" or "<id>/<quality>": the work's DetuVr XML, its video in that quality (default 1). Counts a view. */
    private void work(HttpExchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        String xml = null;
        synchronized (this) {
            Work w = works.get(number(parts[0], -1));
            int quality = parts.length > 1 ? (int) number(parts[1], 0) : 1;
            if (w != null && (w.videos.isEmpty() || quality >= 1 && quality <= w.videos.size())) {
                w.viewcount++;
                xml = workXml(w, quality);
            }
        }
        if (xml == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
        else send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Scenes as ManagerDataParserXML reads them, each with a "link" hotspot to the next one. */
    private static String workXml(Work w, int quality) {
        List<String[]> scenes = new ArrayList<>();
        if (!w.videos.isEmpty()) scenes.add(new String[]{"video", "video", w.videos.get(quality - 1), w.images.get(0)});
        for (int i = 0; i < w.images.size(); i++) {
            scenes.add(new String[]{"scene" + (i + 1), "sphere", w.images.get(i), w.images.get(i)});
        }
        String title = escape(w.title).replace("'", "&apos;");
        StringBuilder xml = new StringBuilder("<DetuVr><settings init='").append(scenes.get(0)[0])
                .append("' initmode='default' enablevr='false' title='").append(title).append("'/>");
        if (w.music != null) {
            xml.append("<backgroundmusic url='").append(w.music).append("' volume='20' isautoplay='true'/>");
        }
        xml.append("<scenes>");
        for (int i = 0; i < scenes.size(); i++) {
            String[] s = scenes.get(i), next = scenes.get((i + 1) % scenes.size());
            xml.append("<scene name='").append(s[0]).append("' title='").append(title).append(' ').append(i + 1)
                    .append("' thumburl='").append(s[3]).append("'><preview url=''/><image type='").append(s[1])
                    .append("' url='").append(s[2]).append("' device='0'/><view viewmode='default'/>");
            if (scenes.size() > 1) {
                xml.append("<hotspot name='to-").append(next[0]).append("' ath='0' atv='0' style='default' stylearg='{\"path\":\"")
                        .append(next[3]).append("\"}' eventtype='link' eventarg='{\"target\":\"").append(next[0]).append("\"}'/>");
            }
            xml.append("</scene>");
        }
        return xml.append("</scenes></DetuVr>").toString();
    }
}
