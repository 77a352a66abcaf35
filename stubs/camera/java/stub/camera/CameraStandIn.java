/*
 * Stand-in for the F4 Plus camera (a device): state, public API for tests, and the JSON command
 * port (TCP 127.0.0.1:7666). The HTTP side (router web API and the four lens hosts) is in
 * CameraHttp, the firmware-upgrade port (TCP 127.0.0.1:7667) in UpgradePort, the lenses' live
 * streams (RTSP, port 554 of each lens host) in RtspPort.
 *
 * Written from the app's callers (f4_plus_sdk/connection, F4PlusSdk, CameraManager,
 * ActivityCapture2, FragmentSetting*). Every reply is computed from this object's state and the
 * request.
 */
package stub.camera;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

public final class CameraStandIn {

    /** The addresses the app is pointed at (f4plus.router.host, f4plus.lens.hosts). */
    public static final String HOST = System.getProperty("f4plus.router.host", "127.0.0.1");
    public static final int COMMAND_PORT = 7666;
    public static final int UPGRADE_PORT = 7667;
    public static final int HTTP_PORT = 80;
    /** Lens hosts, index 0..3 = lens A..D. */
    public static final String[] LENS_HOSTS =
            System.getProperty("f4plus.lens.hosts", "127.0.0.101,127.0.0.102,127.0.0.103,127.0.0.104").split(",");
    public static final char[] LENSES = {'A', 'B', 'C', 'D'};

    /** The app drops replies that arrive before it starts waiting, so every reply is delayed. */
    static final long REPLY_DELAY_MS = 80;

    // rval codes (RvalCode)
    static final int OK = 0, INVALID_TOKEN = -3, JSON_ERROR = -5, UNSUPPORTED = -7, INVALID_OP = -8,
            INVALID_VALUE = -9, NO_SPACE = -10, BUSY = -15, BUSY_RECORDING = -17, BUSY_CAPTURING = -18,
            NO_SDCARD = -37, CARD_FULL = -38, CARD_ERR = -40, CARD_LOW_SPEED = -41, STANDBY = 16;

    // camera_state values (EnumCameraState)
    public static final int STATE_NORMAL = 6, STATE_RECORDING = 23, STATE_LIVE = 29, STATE_TIMELAPSE = 30,
            STATE_INTERVAL = 31;

    /** Setter msgid -> settings key (JSON name in the 9005 reply). */
    static final Map<Integer, String> SETTERS = new LinkedHashMap<>();
    /** Settings key -> default value. */
    static final Map<String, Integer> DEFAULTS = new LinkedHashMap<>();
    /** Settings key -> accepted values (from the app's enums). */
    static final Map<String, Set<Integer>> ALLOWED = new LinkedHashMap<>();

    static {
        SETTERS.put(2007, "PhotoShutterTime");   // SET_EXPOSURE_TIME, EnumShutter
        SETTERS.put(2011, "delay_capturetime");  // SET_DELAY_CAPTURE_TIME, EnumDelayTime
        SETTERS.put(2024, "PhotoExposureMode");  // SET_EXPOSURE_MODE, EnumExposureMode
        SETTERS.put(2101, "PhotoISO");           // SET_CAPTURE_ISO, EnumIso
        SETTERS.put(2107, "PhotoEV");            // SET_E_VALUE, EnumEv
        SETTERS.put(2109, "awb");                // SET_AWB, EnumAwb
        SETTERS.put(2111, "sharpness");          // SET_SHARPNESS, EnumSharpness
        SETTERS.put(2113, "metering_mode");      // SET_METERING, EnumMetering
        SETTERS.put(3003, "video_resolution");   // SET_RECORD_RESOLUTION, EnumVideoResolution
        SETTERS.put(3018, "delay_recordtime");   // SET_DELAY_RECORD_TIME, EnumDelayTime
        SETTERS.put(9009, "auto_sleep_time");    // SET_AUTO_SLEEP_TIME, EnumAutoSleepTime
        SETTERS.put(9016, "lightFreq");          // CAMERA_SET_LIGHT_FREQ, EnumFreq
        SETTERS.put(9105, "funlevel");           // CAMERA_FUN_CONTROL, EnumFan
        SETTERS.put(9119, "cal_3a_switch");      // CAMERA_3A, Enum3ASwitch
        SETTERS.put(9120, "capture_loop");       // CAMERA_SET_INTERVAL_CAPTURE, EnumIntervalCapture ordinal

        setting("awb", 0, range(0, 10));
        setting("hdr", 0, range(0, 2));
        setting("sharpness", 1, range(0, 2));
        setting("video_quality", 0, range(0, 2));
        setting("video_resolution", 0, Set.of(0, 7, 8));
        setting("auto_sleep_time", 0, range(0, 4));
        setting("funlevel", 1, range(0, 1));
        setting("lightFreq", 0, range(0, 2));
        setting("cal_3a_switch", 0, range(0, 1));
        setting("metering_mode", 0, range(0, 2));
        setting("video_timelapse", 0, Set.of(0, 2, 5, 10, 20, 30));
        setting("capture_loop", 0, range(0, 4));
        setting("PhotoExposureMode", 0, range(0, 1));
        setting("PhotoEV", 6, range(0, 12));
        setting("PhotoISO", 6, range(6, 12));
        setting("PhotoShutterTime", 0, range(0, 15));
        setting("delay_capturetime", 0, Set.of(0, 3, 10));
        setting("delay_recordtime", 0, Set.of(0, 3, 10));
    }

    /** Keys restored by RESET_PHOTO_PARAM (2025), RESET_RECORD_PARAM (3026), RESET_LIVE_PARAM (7011). */
    static final List<String> PHOTO_GROUP = List.of("awb", "hdr", "sharpness", "metering_mode", "capture_loop",
            "PhotoExposureMode", "PhotoEV", "PhotoISO", "PhotoShutterTime", "delay_capturetime");
    static final List<String> RECORD_GROUP = List.of("awb", "metering_mode", "PhotoEV", "video_quality",
            "video_resolution", "video_timelapse", "delay_recordtime");
    static final List<String> LIVE_GROUP = List.of("awb", "metering_mode", "PhotoEV", "cal_3a_switch");

    /** Interval per EnumIntervalCapture ordinal, in seconds. */
    static final int[] INTERVAL_SECONDS = {0, 5, 10, 20, 30};

    private static void setting(String key, int def, Set<Integer> allowed) {
        DEFAULTS.put(key, def);
        ALLOWED.put(key, allowed);
    }

    private static Set<Integer> range(int from, int to) {
        Set<Integer> s = new java.util.HashSet<>();
        for (int i = from; i <= to; i++) s.add(i);
        return s;
    }

    // ---------------------------------------------------------------- state

    private final Map<String, Integer> settings = new LinkedHashMap<>(DEFAULTS);
    private int token;            // current session token, 0 = none
    private int lastToken;        // tokens are handed out in sequence
    private int cameraState = STATE_NORMAL;
    private LocalDateTime modeStart;      // camera time when recording/timelapse/interval began
    private int intervalShots, intervalTarget;
    private ScheduledFuture<?> intervalTask;
    private boolean standby;
    private volatile boolean answering = true;

    private int batteryPercent = 80;
    private final int batteryTotal = 3000;   // mAh
    private boolean adapterIn;
    private int sdState;                     // 0 in, 1 removed, 2 low speed, 3 full, 4 error
    private long remainKiB = 32L * 1024 * 1024;   // 32 GiB free
    private Duration clockOffset = Duration.ZERO; // camera clock = now + offset (set by 9104)
    private int lastFileId;

    private String serialNum = "SN20180101A001";
    /** Up to date with the firmware the app carries, so a screen offers no upgrade unless a test sets older. */
    private String routerAppVer = "V1.0.4";
    private String routerSysVer = "V1.0.3";
    private String cameraSoftVer = "V1.0.4";
    private final int lensWidth = 4000, lensHeight = 3000;

    /** File store: "yyMMdd/name" -> bytes. The lens is the letter after the last '_' of the name. */
    final Map<String, byte[]> files = new ConcurrentSkipListMap<>();

    // ---------------------------------------------------------------- plumbing

    private final ScheduledExecutorService camera = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "camera"));
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket commandServer;
    private UpgradePort upgradePort;
    private CameraHttp http;
    private RtspPort rtsp;
    private volatile boolean running;

    private CameraStandIn() {
    }

    /** Binds the command port, the upgrade port and the HTTP hosts; throws if any cannot be bound. */
    public static CameraStandIn start() throws IOException {
        CameraStandIn c = new CameraStandIn();
        c.running = true;
        try {
            c.commandServer = listen(COMMAND_PORT);
            daemon(c::acceptCommands, "camera-7666").start();
            c.upgradePort = new UpgradePort(c);
            c.http = new CameraHttp(c);
            c.rtsp = new RtspPort(c);
        } catch (IOException | RuntimeException e) {
            c.stop();
            throw e;
        }
        return c;
    }

    /** Closes every port and connection. */
    public void stop() {
        running = false;
        camera.shutdownNow();
        closeQuietly(commandServer);
        for (Connection conn : connections) closeQuietly(conn.socket);
        connections.clear();
        if (upgradePort != null) upgradePort.close();
        if (http != null) http.close();
        if (rtsp != null) rtsp.close();
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByName(HOST), port), 50);
        return s;
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    // ---------------------------------------------------------------- public API for tests

    public synchronized Integer setting(String key) {
        return settings.get(key);
    }

    public synchronized void setSetting(String key, int value) {
        if (!settings.containsKey(key)) throw new IllegalArgumentException("unknown setting " + key);
        settings.put(key, value);
    }

    public synchronized Map<String, Integer> settings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized int cameraState() {
        return cameraState;
    }

    /** Free space on the card, KiB (as the heartbeat reports it). */
    public synchronized long remainKiB() {
        return remainKiB;
    }

    /** Current session token (0 = no session). */
    public synchronized int token() {
        return token;
    }

    /** Battery level; a change of the adapter is announced with 5028 DC_IN / 5029 DC_OUT. */
    public void setBattery(int percent, boolean adapterIn) {
        boolean changed;
        synchronized (this) {
            batteryPercent = percent;
            changed = this.adapterIn != adapterIn;
            this.adapterIn = adapterIn;
        }
        if (changed) notifyApp(adapterIn ? 5028 : 5029, 0);
    }

    /** SD state (0 in, 1 removed, 2 low speed, 3 full, 4 error); a change is announced (5023-5027). */
    public void setSdState(int state) {
        boolean changed;
        synchronized (this) {
            changed = sdState != state;
            sdState = state;
        }
        int[] notice = {5024, 5023, 5026, 5025, 5027};
        if (changed && state >= 0 && state < notice.length) notifyApp(notice[state], 0);
    }

    /** Standby on/off, announced with 5020 ENTER_STANDBY / 5021 EXIT_STANDBY. */
    public void setStandby(boolean on) {
        boolean changed;
        synchronized (this) {
            changed = standby != on;
            standby = on;
        }
        if (changed) notifyApp(on ? 5020 : 5021, 0);
    }

    /** false: requests are read and dropped, nothing is answered (heartbeat failures, timeouts). */
    public void setAnswering(boolean on) {
        answering = on;
    }

    boolean isAnswering() {
        return answering;
    }

    /**
     * Width and height of each lens's live stream: the lens picture, or while the camera records
     * or is live, the video resolution it is set to.
     */
    synchronized int[] streamSize() {
        if (cameraState != STATE_RECORDING && cameraState != STATE_TIMELAPSE && cameraState != STATE_LIVE) {
            return new int[]{lensWidth, lensHeight};
        }
        switch (settings.get("video_resolution")) {   // EnumVideoResolution
            case 7: return new int[]{1920, 1080};
            case 8: return new int[]{3456, 2400};
            default: return new int[]{3840, 2160};
        }
    }

    public synchronized void setDeviceInfo(String serialNum, String routerAppVer, String routerSysVer, String cameraSoftVer) {
        this.serialNum = serialNum;
        this.routerAppVer = routerAppVer;
        this.routerSysVer = routerSysVer;
        this.cameraSoftVer = cameraSoftVer;
    }

    /**
     * A firmware file received whole on the upgrade port (target 1 camera board, 2 router app,
     * 3 router system): that part now runs the version the file names, the first x.y.z in its
     * text (in its entries' text for the camera board's zip).
     */
    synchronized void installFirmware(int target, byte[] file) {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
            while (zip.getNextEntry() != null) text.append(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setLength(0);
        }
        if (text.length() == 0) text.append(new String(file, StandardCharsets.UTF_8));
        Matcher m = Pattern.compile("\\d+\\.\\d+\\.\\d+").matcher(text);
        if (!m.find()) return;
        String version = "V" + m.group();
        if (target == 1) cameraSoftVer = version;
        else if (target == 2) routerAppVer = version;
        else routerSysVer = version;
    }

    /** Sends an unsolicited {"msgid":msgid,"rval":rval} to every connected app. */
    public void notifyApp(int msgid, int rval) {
        JsonObject o = new JsonObject();
        o.addProperty("msgid", msgid);
        o.addProperty("rval", rval);
        for (Connection conn : connections) conn.send(o);
    }

    public void setRouterPassword(String password) {
        http.setRouterPassword(password);
    }

    /** Wi-Fi channel of a band ("24g" or "5g"); 0 = auto. */
    public int channel(String band) {
        return http.channel(band);
    }

    public String countryCode(String band) {
        return http.countryCode(band);
    }

    /** Firmware files received on 7667, file name -> MD5 matched START's MD5. */
    public Map<String, Boolean> receivedFirmware() {
        return upgradePort.received();
    }

    /** Paths "yyMMdd/name" of all files on the card. */
    public List<String> fileNames() {
        return new ArrayList<>(files.keySet());
    }

    /** Adds a file to the card (lens taken from the name, e.g. ..._B.JPG). */
    public synchronized void addFile(String dir, String name, byte[] data) {
        files.put(dir + "/" + name, data);
        remainKiB = Math.max(0, remainKiB - kib(data.length));
    }

    /** Adds a four-lens photo taken at the given camera time; returns the four "dir/name" paths. */
    public synchronized List<String> addPhotoSet(LocalDateTime when) {
        return createSet(when, "JPG", 0);
    }

    /**
     * Adds a four-lens video of the given length started at the given camera time; returns the
     * four "dir/name" paths.
     */
    public synchronized List<String> addVideoSet(LocalDateTime when, int seconds) {
        return createSet(when, "MP4", seconds);
    }

    // ---------------------------------------------------------------- command port

    private void acceptCommands() {
        while (running) {
            try {
                Socket s = commandServer.accept();
                s.setTcpNoDelay(true);
                Connection conn = new Connection(s);
                connections.add(conn);
                daemon(conn::readLoop, "camera-7666-conn").start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** One app connection: splits the byte stream into JSON objects and queues them. */
    final class Connection {
        final Socket socket;
        private final OutputStream out;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void readLoop() {
            ByteArrayOutputStream obj = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false, escape = false;
            byte[] buf = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(buf)) != -1) {
                    for (int i = 0; i < n; i++) {
                        byte b = buf[i];
                        if (depth == 0 && b != '{') continue;     // bytes between objects
                        obj.write(b);
                        if (inString) {
                            if (escape) escape = false;
                            else if (b == '\\') escape = true;
                            else if (b == '"') inString = false;
                        } else if (b == '"') {
                            inString = true;
                        } else if (b == '{') {
                            depth++;
                        } else if (b == '}' && --depth == 0) {
                            String text = obj.toString(StandardCharsets.UTF_8);
                            obj.reset();
                            if (answering) {
                                camera.schedule(() -> handle(this, text), REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
                            }
                        }
                    }
                }
            } catch (IOException ignored) {
                // connection gone
            } finally {
                connections.remove(this);
                closeQuietly(socket);
            }
        }

        void send(JsonObject o) {
            byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
            synchronized (this) {
                try {
                    out.write(bytes);
                    out.flush();
                } catch (IOException e) {
                    closeQuietly(socket);
                }
            }
        }
    }

    private void handle(Connection conn, String text) {
        if (!answering) return;
        JsonObject req;
        try {
            req = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(reply(0, JSON_ERROR));
            return;
        }
        int msgid = req.has("msgid") ? req.get("msgid").getAsInt() : 0;
        JsonObject r;
        synchronized (this) {
            r = command(msgid, req);
        }
        if (r != null) conn.send(r);
        after(msgid, r);
    }

    static JsonObject reply(int msgid, int rval) {
        JsonObject o = new JsonObject();
        o.addProperty("msgid", msgid);
        o.addProperty("rval", rval);
        return o;
    }

    /** Computes the reply to one request; null = no reply. Runs on the camera thread. */
    private JsonObject command(int msgid, JsonObject req) {
        if (msgid == 1001) {                       // START_SESSION
            token = ++lastToken;
            JsonObject r = reply(msgid, OK);
            r.addProperty("token", token);
            return r;
        }
        int reqToken = req.has("token") ? req.get("token").getAsInt() : 0;
        if (msgid == 1002) {                       // STOP_SESSION, no reply
            if (reqToken == token) token = 0;
            return null;
        }
        if (msgid == 1011) return null;            // SESSION_KEEP_ALIVE answer from the app
        if (token <= 0 || reqToken != token) return reply(msgid, INVALID_TOKEN);
        if (standby && msgid != 1010 && msgid != 9004 && msgid != 9107) return reply(msgid, STANDBY);

        JsonElement param = req.get("param");
        String key = SETTERS.get(msgid);
        if (key != null) return reply(msgid, set(msgid, key, param));

        switch (msgid) {
            case 1010: return heartbeat();
            case 2001: return capture();
            case 3022: return reply(msgid, canCapture());                 // CHECK_TAKE_PHOTO
            case 2021: return reply(msgid, startInterval(param));
            case 2022: return reply(msgid, stopInterval());
            case 3001: return reply(msgid, startRecord(STATE_RECORDING));
            case 3002: return reply(msgid, stopRecord(STATE_RECORDING));
            case 3023: return reply(msgid, startTimelapse(param));
            case 3024: return reply(msgid, stopRecord(STATE_TIMELAPSE));
            case 2025: return reply(msgid, reset(PHOTO_GROUP));
            case 3026: return reply(msgid, reset(RECORD_GROUP));
            case 7011: return reply(msgid, reset(LIVE_GROUP));
            case 9003: return reply(msgid, reset(DEFAULTS.keySet()));
            case 7001: return reply(msgid, resetVf());
            case 7002: return reply(msgid, stopVf());
            case 9118: return reply(msgid, stopLive());
            case 9001: return reply(msgid, OK);                           // power off: see after()
            case 9008: return reply(msgid, formatCard());
            case 9104: return reply(msgid, setClock(param));
            case 9107: return reply(msgid, OK);                           // exit standby: see after()
            case 9004: return deviceInfo();
            case 9005: return querySettings();
            case 9911: return lensParam();
            default: return reply(msgid, UNSUPPORTED);
        }
    }

    /** Effects that follow a sent reply (notifications, power off, the interval shots one period apart). */
    private void after(int msgid, JsonObject r) {
        if (r == null || r.get("rval").getAsInt() != OK) return;
        if (msgid == 9107) setStandby(false);
        if (msgid == 9001) answering = false;        // powered off: silent until setAnswering(true)
        if (msgid == 2022) notifyApp(5033, 0);       // INTERVAL_CAPTURE_STOP
        if (msgid == 2021) {
            synchronized (this) {
                long period = Math.max(1, INTERVAL_SECONDS[settings.get("capture_loop")] * 1000L);
                intervalTask = camera.scheduleAtFixedRate(this::intervalShot, period, period, TimeUnit.MILLISECONDS);
            }
        }
    }

    private int set(int msgid, String key, JsonElement param) {
        int value;
        try {
            value = param.getAsInt();
        } catch (RuntimeException e) {
            return INVALID_VALUE;
        }
        if (!ALLOWED.get(key).contains(value)) return INVALID_VALUE;
        if (msgid == 3003 && busy()) return BUSY_RECORDING;
        settings.put(key, value);
        return OK;
    }

    private int reset(java.util.Collection<String> keys) {
        if (busy()) return BUSY_RECORDING;
        for (String k : keys) settings.put(k, DEFAULTS.get(k));
        return OK;
    }

    private boolean busy() {
        return cameraState == STATE_RECORDING || cameraState == STATE_TIMELAPSE || cameraState == STATE_INTERVAL;
    }

    private JsonObject heartbeat() {
        JsonObject p = new JsonObject();
        p.addProperty("adapter", adapterIn ? "in" : "out");
        p.addProperty("bat_percent", batteryPercent);
        p.addProperty("bat_current", batteryTotal * batteryPercent / 100);
        p.addProperty("bat_total", batteryTotal);
        p.addProperty("camera_state", cameraState);
        p.addProperty("camera_state_param", stateParam());
        p.addProperty("sd_state", sdState);
        p.addProperty("remain_capacity", remainKiB);
        JsonObject r = reply(1010, OK);
        r.add("param", p);
        return r;
    }

    /** Seconds since recording/timelapse began, or shots taken in interval mode. */
    private long stateParam() {
        if (cameraState == STATE_INTERVAL) return intervalShots;
        if (cameraState == STATE_RECORDING || cameraState == STATE_TIMELAPSE) {
            return Duration.between(modeStart, cameraNow()).getSeconds();
        }
        return 0;
    }

    private JsonObject querySettings() {
        JsonObject p = new JsonObject();
        settings.forEach(p::addProperty);
        p.addProperty("camera_state", cameraState);
        p.addProperty("camera_state_param", stateParam());
        p.addProperty("bat_current", batteryTotal * batteryPercent / 100);
        p.addProperty("bat_total", batteryTotal);
        p.addProperty("remain_capacity", remainKiB);
        JsonObject r = reply(9005, OK);
        r.add("param", p);
        return r;
    }

    private JsonObject deviceInfo() {
        JsonObject p = new JsonObject();
        p.addProperty("serialNum", serialNum);
        p.addProperty("routerAppVer", routerAppVer);
        p.addProperty("routerSysVer", routerSysVer);
        p.addProperty("cameraSoftVer", cameraSoftVer);
        JsonObject r = reply(9004, OK);
        r.add("param", p);
        return r;
    }

    /** CAMERA_GET_LENS_PARAM (9911): the lens calibration. */
    private JsonObject lensParam() {
        JsonObject r = reply(9911, OK);
        r.addProperty("param", lensCalibration());
        return r;
    }

    /**
     * Lens calibration "A:_w_h_..._B:_w_h_..._C:..._D:..._&&": per lens the image size, centre
     * offset, focal length, model type, field of view, yaw/pitch/roll and distortion terms. Yaw
     * follows the lens position (90 degrees apart).
     */
    public String lensCalibration() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            double yaw = -180 + 90 * i + 45;
            Object[] f = {lensWidth, lensHeight, 2 * i - 3, -460 + 5 * i, 3900 + 10 * i, 3900 + 10 * i, 2,
                    200.0 + i, yaw, 90, 0, 0, -0.3, 0.15, 50.0, 0.0, 0, 0, 0, 0};
            sb.append(LENSES[i]).append(":_");
            for (Object v : f) sb.append(v).append('_');
        }
        sb.append("&&");
        return sb.toString();
    }

    /** Whether a photo can be taken now (rval of 3022 and precondition of 2001/2021). */
    private int canCapture() {
        if (cameraState == STATE_RECORDING || cameraState == STATE_TIMELAPSE) return BUSY_RECORDING;
        if (cameraState == STATE_INTERVAL) return BUSY_CAPTURING;
        if (cameraState == STATE_LIVE) return BUSY;
        return cardUsable();
    }

    private int cardUsable() {
        switch (sdState) {
            case 0: return remainKiB < 4 ? CARD_FULL : OK;   // four files need at least 4 KiB
            case 1: return NO_SDCARD;
            case 2: return CARD_LOW_SPEED;
            case 3: return CARD_FULL;
            default: return CARD_ERR;
        }
    }

    private JsonObject capture() {
        int rval = canCapture();
        if (rval != OK) return reply(2001, rval);
        JsonObject r = reply(2001, OK);
        r.add("param", paths(createSet(cameraNow(), "JPG", 0)));
        return r;
    }

    /** Card paths as the app receives them: [{"path":"C:\\DETU\\<dir>\\<name>"},...]. */
    private static JsonArray paths(List<String> names) {
        JsonArray a = new JsonArray();
        for (String n : names) {
            JsonObject o = new JsonObject();
            o.addProperty("path", "C:\\DETU\\" + n.replace('/', '\\'));
            a.add(o);
        }
        return a;
    }

    private int startRecord(int state) {
        if (busy()) return cameraState == STATE_INTERVAL ? BUSY_CAPTURING : BUSY_RECORDING;
        if (cameraState == STATE_LIVE) return BUSY;
        int card = cardUsable();
        if (card != OK) return card;
        cameraState = state;
        modeStart = cameraNow();
        return OK;
    }

    private int startTimelapse(JsonElement param) {
        int seconds;
        try {
            seconds = param.getAsInt();
        } catch (RuntimeException e) {
            return INVALID_VALUE;
        }
        if (seconds == 0 || !ALLOWED.get("video_timelapse").contains(seconds)) return INVALID_VALUE;
        int rval = startRecord(STATE_TIMELAPSE);
        if (rval == OK) settings.put("video_timelapse", seconds);
        return rval;
    }

    /** Stops a recording of the given kind and writes its four MP4 files. */
    private int stopRecord(int state) {
        if (cameraState != state) return INVALID_OP;
        if (remainKiB < 4) {
            cameraState = STATE_NORMAL;
            return NO_SPACE;
        }
        // a time-lapse keeps one frame per interval and plays them at 30 frames a second
        long seconds = Duration.between(modeStart, cameraNow()).getSeconds();
        createSet(modeStart, "MP4", state == STATE_TIMELAPSE ? seconds / (30L * settings.get("video_timelapse")) : seconds);
        cameraState = STATE_NORMAL;
        return OK;
    }

    private int startInterval(JsonElement param) {
        int loop = settings.get("capture_loop");
        if (loop == 0) return INVALID_OP;                  // interval shooting is off
        int count;
        try {
            count = param.getAsInt();
        } catch (RuntimeException e) {
            return INVALID_VALUE;
        }
        if (count <= 0) return INVALID_VALUE;
        int rval = canCapture();
        if (rval != OK) return rval;
        cameraState = STATE_INTERVAL;
        modeStart = cameraNow();
        intervalShots = 0;
        intervalTarget = count;
        return OK;                                         // the shots are scheduled in after()
    }

    private int stopInterval() {
        if (cameraState != STATE_INTERVAL) return INVALID_OP;
        endInterval();
        return OK;
    }

    private void endInterval() {
        if (intervalTask != null) intervalTask.cancel(false);
        intervalTask = null;
        cameraState = STATE_NORMAL;
    }

    /** One interval shot: four files, then 5031 with the shot count (5033 after the last one). */
    private void intervalShot() {
        int notice, rval;
        synchronized (this) {
            if (cameraState != STATE_INTERVAL) return;
            if (cardUsable() != OK) {
                endInterval();
                notice = 5032;                              // INTERVAL_CAPTURE_ERROR
                rval = cardUsable();
            } else {
                createSet(cameraNow(), "JPG", 0);
                intervalShots++;
                notice = 5031;                              // INTERVAL_CAPTURE_COUNT
                rval = intervalShots;
            }
        }
        if (!answering) return;
        notifyApp(notice, rval);
        synchronized (this) {
            if (notice != 5031 || intervalShots < intervalTarget) return;
            endInterval();
        }
        notifyApp(5033, 0);
    }

    /** Preview restart; with the live resolution (7, 1920x1080) the camera goes live. */
    private int resetVf() {
        if (busy()) return BUSY_RECORDING;
        cameraState = settings.get("video_resolution") == 7 ? STATE_LIVE : STATE_NORMAL;
        return OK;
    }

    private int stopVf() {
        return busy() ? BUSY_RECORDING : OK;
    }

    private int stopLive() {
        if (cameraState != STATE_LIVE) return INVALID_OP;
        cameraState = STATE_NORMAL;
        return OK;
    }

    private int formatCard() {
        if (busy()) return BUSY_RECORDING;
        if (sdState == 1) return NO_SDCARD;
        for (byte[] data : files.values()) remainKiB += kib(data.length);
        files.clear();
        return OK;
    }

    private int setClock(JsonElement param) {
        try {
            LocalDateTime t = LocalDateTime.parse(param.getAsString(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            clockOffset = Duration.between(LocalDateTime.now(), t);
            return OK;
        } catch (RuntimeException e) {
            return INVALID_VALUE;
        }
    }

    LocalDateTime cameraNow() {
        return LocalDateTime.now().plus(clockOffset);
    }

    // ---------------------------------------------------------------- file store

    /**
     * Four files (lens A-D) named as the album expects: directory yyMMdd, name
     * F4Plus<4-digit id>_<HHmmss>_<lens>.<ext>; a video lasts the given seconds. Returns their
     * "dir/name" paths.
     */
    private List<String> createSet(LocalDateTime when, String ext, long seconds) {
        int id = ++lastFileId;
        String dir = when.format(DateTimeFormatter.ofPattern("yyMMdd"));
        String hms = when.format(DateTimeFormatter.ofPattern("HHmmss"));
        List<String> out = new ArrayList<>();
        for (char lens : LENSES) {
            String name = String.format("F4Plus%04d_%s_%c.%s", id, hms, lens, ext);
            String info = "lens " + lens + " file " + id + " at " + when;
            byte[] data = ext.equals("JPG") ? jpeg(info) : mp4(info, seconds);
            files.put(dir + "/" + name, data);
            remainKiB = Math.max(0, remainKiB - kib(data.length));
            out.add(dir + "/" + name);
        }
        return Collections.unmodifiableList(out);
    }

    private static long kib(long bytes) {
        return (bytes + 1023) / 1024;
    }

    /** A minimal JPEG container (SOI, comment segment, EOI). */
    private static byte[] jpeg(String comment) {
        byte[] text = comment.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0xFF); b.write(0xD8);
        b.write(0xFF); b.write(0xFE);
        b.write((text.length + 2) >> 8); b.write((text.length + 2) & 0xFF);
        b.write(text, 0, text.length);
        b.write(0xFF); b.write(0xD9);
        return b.toByteArray();
    }

    /**
     * A minimal MP4 container: ftyp box, a moov box whose movie header (mvhd, version 0, time scale
     * 1000) gives the length, and a free box with a note.
     */
    private static byte[] mp4(String note, long seconds) {
        byte[] text = note.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        box(b, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer mvhd = ByteBuffer.allocate(100);   // version, flags and times are 0
        mvhd.putInt(12, 1000).putInt(16, (int) (seconds * 1000));
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        box(moov, "mvhd", mvhd.array());
        box(b, "moov", moov.toByteArray());
        box(b, "free", text);
        return b.toByteArray();
    }

    private static void box(ByteArrayOutputStream b, String type, byte[] body) {
        int size = 8 + body.length;
        b.write(size >>> 24); b.write(size >>> 16 & 0xFF); b.write(size >>> 8 & 0xFF); b.write(size & 0xFF);
        b.write(type.getBytes(StandardCharsets.US_ASCII), 0, 4);
        b.write(body, 0, body.length);
    }
}
