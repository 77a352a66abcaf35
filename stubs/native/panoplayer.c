/*
 * Stand-in for libPanoPlayer, the native renderer behind com.player.panoplayer.PanoPlayer and the
 * native side of its plugins (plugin.Plugin, ImagePlugin, VideoPlugin). The real engine draws and
 * stitches the panorama with OpenGL; there is no GL here, so this one draws nothing. It keeps the
 * state the Java side gives it (data, view mode, gestures, calibration, weights, codec textures),
 * reports the player's and plugins' states through PanoPlayer's handlers (LOADING at play; LOADED
 * once the plugin has its data and, for lens-stitched devices, a calibration; ERROR with a
 * PanoPlayerError code when the data can't be used), and answers the view, point/angle and
 * screenshot calls from that state with plain spherical geometry.
 */
#include <jni.h>
#include <math.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#include "pano_plugin.h"

/* PanoPlayerStatus codes and the PanoPlayerError codes sent with ERROR. */
enum { PLAYER_LOADING = 0, PLAYER_LOADED = 1, PLAYER_ERROR = 2 };
#define ERROR_LACK_CALIBRATION "0"
#define ERROR_PLAY_URL_IS_EMPTY "4"
#define ERROR_IMAGE_LOAD_ERROR "5"

/* PanoResourceType ordinals, PanoViewMode codes. */
enum { RESOURCE_CUBE = 0, RESOURCE_SPHERE, RESOURCE_VIDEO, RESOURCE_OBJ3D };
enum { MODE_DEF = 1, MODE_FISHEYE, MODE_VR_HORIZONTAL, MODE_VR_VERTICAL, MODE_ORIGINAL, MODE_FLAT,
       MODE_LITTLEPLANET, MODE_SPHERE, MODE_SPACE3D, MODE_COUNT };

#define INVALID_VALUE (-10000.0f)
#define INVISIBLE_POINT (-2147483648.0f)
/* Frames drawn with the plugin's data but no calibration before LACK_CALIBRATION is reported. */
#define CALIBRATION_WAIT_FRAMES 30

struct pano_player {
    pthread_mutex_t lock;
    jweak java;
    int closed;
    int width, height;

    /* the current play */
    int generation;
    struct pano_plugin *plugin;
    int resource_type, device_id;
    float hlookat, vlookat, hlookat_min, hlookat_max, vlookat_min, vlookat_max;
    float mode_fov[MODE_COUNT][3]; /* start, min, max per view mode */
    float scale_start, scale_min, scale_max;
    int data_ready, loaded, failed, waiting_frames;
    char *calibration;

    /* the view: yaw and pitch in radians as GestureData holds them, fov in degrees */
    int view_mode;
    float yaw, pitch, roll, gyro_yaw, gyro_pitch, gyro_roll, fov, scale, x_offset, y_offset;
    float fling_yaw, fling_pitch;
    int gesture_action;
    int auto_rotate_reverse;
    float auto_rotate_speed;
};

static struct pano_player *player_of(jlong ref)
{
    struct pano_player *p = (struct pano_player *)(intptr_t)ref;
    return p != NULL && !p->closed ? p : NULL;
}

static double rad(double deg) { return deg * M_PI / 180.0; }
static double deg(double r) { return r * 180.0 / M_PI; }
static float clampf(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }
static int is_flat(int mode) { return mode == MODE_ORIGINAL || mode == MODE_FLAT; }
static double wrap(double d, double from) { d = fmod(d - from, 360.0); return (d < 0 ? d + 360.0 : d) + from; }

/* ---- Java access ---- */

static float get_float(JNIEnv *env, jobject obj, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    float v = (*env)->GetFloatField(env, obj, (*env)->GetFieldID(env, cls, name, "F"));
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static void set_float(JNIEnv *env, jobject obj, const char *name, float v)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetFloatField(env, obj, (*env)->GetFieldID(env, cls, name, "F"), v);
    (*env)->DeleteLocalRef(env, cls);
}

static jobject get_object(JNIEnv *env, jobject obj, const char *name, const char *type)
{
    if (obj == NULL) return NULL;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jobject v = (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, type));
    (*env)->DeleteLocalRef(env, cls);
    return v;
}

static char *dup_string(JNIEnv *env, jstring s)
{
    if (s == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/* Calls one of PanoPlayer's (int, String) handlers. */
static void call_handler(JNIEnv *env, jobject java, const char *method, int code, const char *msg)
{
    if (java == NULL || (*env)->ExceptionCheck(env)) return;
    jclass cls = (*env)->GetObjectClass(env, java);
    jmethodID m = (*env)->GetMethodID(env, cls, method, "(ILjava/lang/String;)V");
    jstring s = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, java, m, code, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cls);
}

static void report_player(JNIEnv *env, jobject java, int status, const char *msg)
{
    call_handler(env, java, "handlePanoPlayerStateChanged", status, msg);
}

/* PanoPlayer.mGestureData and its gestureData; either may be null. */
static jobject platform_gesture(JNIEnv *env, jobject java)
{
    return get_object(env, java, "mGestureData", "Lcom/player/panoplayer/enitity/PlatformGestureData;");
}

static jobject gesture_of(JNIEnv *env, jobject platform)
{
    return get_object(env, platform, "gestureData", "Lcom/player/panoplayer/enitity/GestureData;");
}

/* Writes the view the player holds into GestureData, which GLGesture adds its deltas to. */
static void push_view(JNIEnv *env, jobject java, struct pano_player *p)
{
    jobject platform = platform_gesture(env, java);
    jobject gesture = gesture_of(env, platform);
    if (gesture != NULL) {
        set_float(env, gesture, "yaw", p->yaw);
        set_float(env, gesture, "pitch", p->pitch);
        set_float(env, gesture, "fov", p->fov);
        set_float(env, gesture, "scale", p->scale);
        set_float(env, gesture, "xOffset", p->x_offset);
        set_float(env, gesture, "yOffset", p->y_offset);
        (*env)->DeleteLocalRef(env, gesture);
    }
    if (platform != NULL) (*env)->DeleteLocalRef(env, platform);
}

/* ---- view state ---- */

/* Centre of the view in the data's angles: ath, and atv counted positive downwards. */
static double view_h(struct pano_player *p) { return p->hlookat - deg(p->yaw + p->gyro_yaw); }
static double view_v(struct pano_player *p) { return p->vlookat - deg(p->pitch + p->gyro_pitch); }

/* Keeps the view inside the limits of the data and of the mode. Called with the lock held. */
static void clamp_view(struct pano_player *p)
{
    double v = view_v(p);
    double vmin = p->vlookat_min != INVALID_VALUE ? fmax(-90, p->vlookat_min) : -90;
    double vmax = p->vlookat_max != INVALID_VALUE ? fmin(90, p->vlookat_max) : 90;
    if (v < vmin || v > vmax) p->pitch = rad(p->vlookat - clampf(v, vmin, vmax)) - p->gyro_pitch;
    if (p->hlookat_min != INVALID_VALUE && p->hlookat_max != INVALID_VALUE) {
        double h = view_h(p);
        if (h < p->hlookat_min || h > p->hlookat_max)
            p->yaw = rad(p->hlookat - clampf(h, p->hlookat_min, p->hlookat_max)) - p->gyro_yaw;
    }
    p->fov = clampf(p->fov, p->mode_fov[p->view_mode][1], p->mode_fov[p->view_mode][2]);
    p->scale = clampf(p->scale, p->scale_min, p->scale_max);
    p->x_offset = clampf(p->x_offset, -p->scale / 2, p->scale / 2);
    p->y_offset = clampf(p->y_offset, -p->scale / 2, p->scale / 2);
}

static void set_mode(struct pano_player *p, int mode)
{
    if (mode < MODE_DEF || mode >= MODE_COUNT) mode = MODE_DEF;
    p->view_mode = mode;
    p->fov = p->mode_fov[mode][0];
    clamp_view(p);
}

/* Start fov, min and max of each mode: the data's value where it sets one, else the default. */
static void set_mode_fov(struct pano_player *p, int mode, float fov, float min, float max)
{
    p->mode_fov[mode][0] = fov;
    p->mode_fov[mode][1] = min;
    p->mode_fov[mode][2] = max;
}

static float or_default(float value, float fallback) { return value != INVALID_VALUE ? value : fallback; }

static void read_view_node(JNIEnv *env, jobject node, struct pano_player *p)
{
    float def = 65, def_min = 30, def_max = 120;
    if (node != NULL) {
        def = or_default(get_float(env, node, "deffov"), def);
        def_min = or_default(get_float(env, node, "deffovMin"), def_min);
        def_max = or_default(get_float(env, node, "deffovMax"), def_max);
    }
    set_mode_fov(p, MODE_DEF, def, def_min, def_max);
    set_mode_fov(p, MODE_SPACE3D, def, def_min, def_max);
    set_mode_fov(p, MODE_ORIGINAL, def, def_min, def_max);
    set_mode_fov(p, MODE_FLAT, def, def_min, def_max);
    float vr = node != NULL ? or_default(get_float(env, node, "vrFov"), 90) : 90;
    set_mode_fov(p, MODE_VR_HORIZONTAL, vr, 60, 120);
    set_mode_fov(p, MODE_VR_VERTICAL, vr, 60, 120);
    static const struct { int mode; const char *name; float fov, min, max; } modes[] = {
        { MODE_FISHEYE, "fisheyefov", 120, 60, 170 },
        { MODE_LITTLEPLANET, "littlePlanetfov", 150, 90, 170 },
        { MODE_SPHERE, "spherefov", 170, 90, 179 },
    };
    for (int i = 0; i < 3; i++) {
        char name_min[32], name_max[32];
        snprintf(name_min, sizeof name_min, "%sMin", modes[i].name);
        snprintf(name_max, sizeof name_max, "%sMax", modes[i].name);
        if (node == NULL) {
            set_mode_fov(p, modes[i].mode, modes[i].fov, modes[i].min, modes[i].max);
        } else {
            set_mode_fov(p, modes[i].mode, or_default(get_float(env, node, modes[i].name), modes[i].fov),
                         or_default(get_float(env, node, name_min), modes[i].min),
                         or_default(get_float(env, node, name_max), modes[i].max));
        }
    }
    p->hlookat = p->vlookat = 0;
    p->hlookat_min = p->hlookat_max = p->vlookat_min = p->vlookat_max = INVALID_VALUE;
    p->scale_start = 1;
    p->scale_min = 1;
    p->scale_max = 4;
    p->view_mode = MODE_DEF;
    if (node == NULL) return;
    p->hlookat = or_default(get_float(env, node, "hLookAt"), 0);
    p->vlookat = or_default(get_float(env, node, "vLookAt"), 0);
    p->hlookat_min = get_float(env, node, "hLookAtMin");
    p->hlookat_max = get_float(env, node, "hLookAtMax");
    p->vlookat_min = get_float(env, node, "vLookAtMin");
    p->vlookat_max = get_float(env, node, "vLookAtMax");
    p->scale_start = or_default(get_float(env, node, "scale"), 1);
    p->scale_min = or_default(get_float(env, node, "scaleMin"), 1);
    p->scale_max = or_default(get_float(env, node, "scaleMax"), 4);
    jobject mode = get_object(env, node, "viewMode", "Lcom/player/panoplayer/enitity/PanoViewMode;");
    if (mode != NULL) {
        jclass mode_cls = (*env)->GetObjectClass(env, mode);
        p->view_mode = (*env)->GetIntField(env, mode, (*env)->GetFieldID(env, mode_cls, "mViewMode", "I"));
        (*env)->DeleteLocalRef(env, mode_cls);
    }
    float start_fov = get_float(env, node, "curfov");
    if (p->view_mode >= MODE_DEF && p->view_mode < MODE_COUNT && start_fov != INVALID_VALUE)
        p->mode_fov[p->view_mode][0] = start_fov;
}

/* ---- data checks ---- */

static int image_magic(const unsigned char *h, size_t n)
{
    if (n >= 3 && h[0] == 0xFF && h[1] == 0xD8 && h[2] == 0xFF) return 1;
    if (n >= 8 && memcmp(h, "\x89PNG\r\n\x1a\n", 8) == 0) return 1;
    if (n >= 4 && memcmp(h, "GIF8", 4) == 0) return 1;
    if (n >= 2 && memcmp(h, "BM", 2) == 0) return 1;
    return n >= 12 && memcmp(h, "RIFF", 4) == 0 && memcmp(h + 8, "WEBP", 4) == 0;
}

/* GET over HTTP/1.0: usable when the server answers 200 with an image. */
static int http_image_usable(const char *url)
{
    char host[256], port[8] = "80", request[2400];
    const char *start = url + 7, *path = strchr(start, '/');
    size_t host_length = path != NULL ? (size_t)(path - start) : strlen(start);
    if (host_length == 0 || host_length >= sizeof host) return 0;
    memcpy(host, start, host_length);
    host[host_length] = '\0';
    char *colon = strchr(host, ':');
    if (colon != NULL) {
        *colon = '\0';
        snprintf(port, sizeof port, "%s", colon + 1);
    }
    snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\n\r\n", path != NULL ? path : "/", host);
    struct addrinfo hints, *addresses;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &addresses) != 0) return 0;
    int fd = -1;
    for (struct addrinfo *a = addresses; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd < 0) continue;
        struct timeval timeout = { 5, 0 };
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
        if (connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(addresses);
    if (fd < 0) return 0;
    char reply[16384];
    size_t got = 0;
    int usable = 0;
    if (send(fd, request, strlen(request), 0) == (ssize_t)strlen(request)) {
        for (;;) {
            ssize_t n = recv(fd, reply + got, sizeof reply - 1 - got, 0);
            if (n <= 0) break;
            got += (size_t)n;
            reply[got] = '\0';
            char *body = strstr(reply, "\r\n\r\n");
            if (body != NULL && got - (size_t)(body + 4 - reply) >= 12) break;
            if (got == sizeof reply - 1) break;
        }
        reply[got] = '\0';
        char *body = strstr(reply, "\r\n\r\n");
        usable = body != NULL && strncmp(reply, "HTTP/1.", 7) == 0 && strncmp(reply + 8, " 200", 4) == 0
                && image_magic((unsigned char *)body + 4, got - (size_t)(body + 4 - reply));
    }
    close(fd);
    return usable;
}

/* An image the loader can use: a file holding a JPEG, PNG, GIF, BMP or WebP, or one an http
 * server serves; an https url is taken as given (no TLS here). */
static int image_usable(const char *url)
{
    if (strncmp(url, "http://", 7) == 0) return http_image_usable(url);
    if (strncmp(url, "https://", 8) == 0) return url[8] != '\0';
    const char *path = url;
    if (strncmp(url, "file://", 7) == 0) path = url + 7;
    else if (strncmp(url, "file:", 5) == 0) path = url + 5;
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    unsigned char h[12] = { 0 };
    size_t n = fread(h, 1, sizeof h, f);
    fclose(f);
    return image_magic(h, n);
}

/* Devices whose lens images are stitched with a calibration: DETU F4, DETU M1, DETU Twins. */
static int needs_calibration(int device) { return device == 4001 || device == 4003 || device == 2002; }

/* Lens records in a calibration: the player form "f4_W_H_" + 17 values a lens (what
 * MaskAndWeight returns), or the camera's form "A:_W_H_..._B:_...". */
static int calibration_lenses(const char *c)
{
    int count = 0;
    if (strncmp(c, "f4_", 3) == 0) {
        for (const char *s = c; *s; s++)
            if (*s != '_' && (s == c || s[-1] == '_')) count++;
        return count < 3 ? 0 : (count - 3) / 17;
    }
    for (const char *s = strstr(c, ":_"); s != NULL; s = strstr(s + 2, ":_")) count++;
    return count;
}

static int calibration_usable(struct pano_player *p)
{
    if (p->device_id == 4001) return calibration_lenses(p->calibration) >= 4;
    return p->calibration[0] != '\0';
}

/* Reports LOADED once the plugin has its data and, where the device needs one, a usable
 * calibration; a calibration that describes too few lenses gives LACK_CALIBRATION. */
static void maybe_loaded(JNIEnv *env, jobject java, struct pano_player *p)
{
    pthread_mutex_lock(&p->lock);
    int report = -1;
    if (!p->closed && p->data_ready && !p->loaded && !p->failed) {
        if (!needs_calibration(p->device_id)) {
            report = PLAYER_LOADED;
        } else if (p->calibration != NULL) {
            report = calibration_usable(p) ? PLAYER_LOADED : PLAYER_ERROR;
        }
        if (report == PLAYER_LOADED) p->loaded = 1;
        if (report == PLAYER_ERROR) p->failed = 1;
    }
    pthread_mutex_unlock(&p->lock);
    if (report == PLAYER_LOADED) report_player(env, java, PLAYER_LOADED, "");
    if (report == PLAYER_ERROR) report_player(env, java, PLAYER_ERROR, ERROR_LACK_CALIBRATION);
}

/* Passes a plugin's state to its player's handlePanoPluginStateChanged; PREPARED means the
 * plugin has its data. States of a plugin the player no longer plays are dropped. */
static void plugin_state_changed(JNIEnv *env, struct pano_plugin *plugin, int status, const char *para)
{
    struct pano_player *p = (struct pano_player *)plugin->player;
    if (p == NULL || p->closed || p->plugin != plugin || plugin->closed) return;
    jobject java = (*env)->NewLocalRef(env, p->java);
    if (java == NULL) return;
    call_handler(env, java, "handlePanoPluginStateChanged", status, para);
    if (status == STATUS_PREPARED && !(*env)->ExceptionCheck(env)) {
        pthread_mutex_lock(&p->lock);
        p->data_ready = 1;
        pthread_mutex_unlock(&p->lock);
        maybe_loaded(env, java, p);
    }
    (*env)->DeleteLocalRef(env, java);
}

/* ---- projection ---- */

enum { PROJECT_RECTILINEAR, PROJECT_FISHEYE, PROJECT_STEREOGRAPHIC, PROJECT_ORTHOGRAPHIC, PROJECT_PLANE };

struct camera {
    int kind;
    double f[3], r[3], u[3];
    double k, cx, cy, vx, vw, vh, roll;
    double plane_w, plane_h, x_shift, y_shift, h0;
};

/* Image-plane radius for an angle from the view axis, and back. */
static double radius_of(int kind, double a)
{
    switch (kind) {
    case PROJECT_RECTILINEAR: return tan(a);
    case PROJECT_STEREOGRAPHIC: return 2 * tan(a / 2);
    case PROJECT_ORTHOGRAPHIC: return sin(fmin(a, M_PI / 2));
    default: return a;
    }
}

static double angle_of(int kind, double r)
{
    switch (kind) {
    case PROJECT_RECTILINEAR: return atan(r);
    case PROJECT_STEREOGRAPHIC: return 2 * atan(r / 2);
    case PROJECT_ORTHOGRAPHIC: return asin(fmin(r, 1));
    default: return r;
    }
}

static double max_angle(int kind)
{
    return kind == PROJECT_RECTILINEAR || kind == PROJECT_ORTHOGRAPHIC ? M_PI / 2 : M_PI * 0.999;
}

static void direction(double ath, double atv_down, double d[3])
{
    double lon = rad(ath), lat = -rad(atv_down);
    d[0] = cos(lat) * sin(lon);
    d[1] = sin(lat);
    d[2] = cos(lat) * cos(lon);
}

static double dot(const double a[3], const double b[3]) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }

/* The camera of one eye (0 the whole window, 1 left half, 2 right half) in the current mode. */
static void camera_of(struct pano_player *p, int eye, struct camera *c)
{
    int mode = p->view_mode;
    c->kind = is_flat(mode) ? PROJECT_PLANE : mode == MODE_FISHEYE ? PROJECT_FISHEYE
            : mode == MODE_LITTLEPLANET ? PROJECT_STEREOGRAPHIC : mode == MODE_SPHERE ? PROJECT_ORTHOGRAPHIC
            : PROJECT_RECTILINEAR;
    c->vw = eye == 0 ? p->width : p->width / 2.0;
    c->vx = eye == 2 ? p->width / 2.0 : 0;
    c->vh = p->height;
    c->cx = c->vx + c->vw / 2;
    c->cy = c->vh / 2;
    c->roll = p->roll + p->gyro_roll;
    c->h0 = p->hlookat;
    c->plane_w = c->vw * p->scale;
    c->plane_h = c->plane_w / 2;
    c->x_shift = p->x_offset * c->vw;
    c->y_shift = p->y_offset * c->vh;
    double h = view_h(p), v = mode == MODE_LITTLEPLANET ? 90 : view_v(p);
    double lon = rad(h), lat = -rad(v);
    direction(h, v, c->f);
    c->r[0] = cos(lon); c->r[1] = 0; c->r[2] = -sin(lon);
    c->u[0] = -sin(lat) * sin(lon); c->u[1] = cos(lat); c->u[2] = -sin(lat) * cos(lon);
    double half = rad(p->fov / 2);
    if (c->kind == PROJECT_ORTHOGRAPHIC) half = fmin(half, M_PI / 2);
    c->k = c->vh / 2 / radius_of(c->kind, half);
}

/* Window point of a direction; 0 when it lies behind the camera of this projection. */
static int project(const struct camera *c, double ath, double atv_down, double *x, double *y)
{
    if (c->kind == PROJECT_PLANE) {
        *x = c->cx + c->x_shift + wrap(ath - c->h0, -180) / 360 * c->plane_w;
        *y = c->cy - c->y_shift + atv_down / 180 * c->plane_h;
        return 1;
    }
    double d[3];
    direction(ath, atv_down, d);
    double a = dot(d, c->r), b = dot(d, c->u), n = hypot(a, b);
    double angle = atan2(n, dot(d, c->f));
    if (angle >= max_angle(c->kind)) return 0;
    double rho = c->k * radius_of(c->kind, angle);
    double px = n > 1e-12 ? rho * a / n : 0, py = n > 1e-12 ? rho * b / n : 0;
    double sx = px * cos(c->roll) - py * sin(c->roll), sy = px * sin(c->roll) + py * cos(c->roll);
    *x = c->cx + sx;
    *y = c->cy - sy;
    return 1;
}

static void unproject(const struct camera *c, double x, double y, double *ath, double *atv_down)
{
    if (c->kind == PROJECT_PLANE) {
        *ath = wrap(c->h0 + (x - c->cx - c->x_shift) / c->plane_w * 360, -180);
        *atv_down = clampf((y - c->cy + c->y_shift) / c->plane_h * 180, -90, 90);
        return;
    }
    double sx = x - c->cx, sy = c->cy - y;
    double px = sx * cos(c->roll) + sy * sin(c->roll), py = -sx * sin(c->roll) + sy * cos(c->roll);
    double n = hypot(px, py), angle = angle_of(c->kind, n / c->k), d[3];
    for (int i = 0; i < 3; i++)
        d[i] = cos(angle) * c->f[i] + (n > 1e-12 ? sin(angle) * (px * c->r[i] + py * c->u[i]) / n : 0);
    *ath = deg(atan2(d[0], d[2]));
    *atv_down = -deg(asin(fmax(-1, fmin(1, d[1]))));
}

static jfloatArray float_pair(JNIEnv *env, float a, float b)
{
    jfloatArray array = (*env)->NewFloatArray(env, 2);
    float values[2] = { a, b };
    (*env)->SetFloatArrayRegion(env, array, 0, 2, values);
    return array;
}

/* calWinPointByDeg*: the angles come as the hotspot code passes them (AbsHotspotView: ath+270
 * and the negated stored atv for spheres, ath+180 for cubes; ath+90 and the stored atv for
 * sphere VR eyes). The point is the hotspot's centre; a hotspot of size w x h that is wholly off
 * its viewport or behind the camera gets Integer.MIN_VALUE for both coordinates. */
static jfloatArray window_point(JNIEnv *env, jlong ref, float deg_x, float deg_y, int w, int h, int eye)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL || p->width <= 0 || p->height <= 0) return float_pair(env, INVISIBLE_POINT, INVISIBLE_POINT);
    pthread_mutex_lock(&p->lock);
    int cube = p->resource_type == RESOURCE_CUBE;
    double ath = deg_x - (cube ? 180 : eye ? 90 : 270), atv_down = (!cube && eye) ? -deg_y : deg_y;
    struct camera c;
    camera_of(p, eye, &c);
    double x, y;
    int visible = project(&c, ath, atv_down, &x, &y)
            && x + w / 2.0 > c.vx && x - w / 2.0 < c.vx + c.vw && y + h / 2.0 > 0 && y - h / 2.0 < c.vh;
    pthread_mutex_unlock(&p->lock);
    return visible ? float_pair(env, x, y) : float_pair(env, INVISIBLE_POINT, INVISIBLE_POINT);
}

/* calDegByWinPoint*: yaw and pitch in radians as VrEventObject holds a hotspot's: yaw
 * (ath+180, or ath+90 for cubes) in [0, 2pi), pitch 90 degrees minus the stored atv. */
static jfloatArray window_angles(JNIEnv *env, jlong ref, float x, float y, int eye)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return float_pair(env, 0, 0);
    pthread_mutex_lock(&p->lock);
    double ath = view_h(p), atv_down = view_v(p);
    if (p->width > 0 && p->height > 0) {
        struct camera c;
        camera_of(p, eye, &c);
        unproject(&c, x, y, &ath, &atv_down);
    }
    double yaw_offset = p->resource_type == RESOURCE_CUBE ? 90 : 180;
    pthread_mutex_unlock(&p->lock);
    return float_pair(env, rad(wrap(ath + yaw_offset, 0)), rad(90 + atv_down));
}

/* ---- PanoPlayer natives ---- */

JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1init(JNIEnv *env, jobject thiz)
{
    struct pano_player *p = (struct pano_player *)calloc(1, sizeof(struct pano_player));
    pthread_mutex_init(&p->lock, NULL);
    p->java = (*env)->NewWeakGlobalRef(env, thiz);
    read_view_node(env, NULL, p);
    p->fov = p->mode_fov[MODE_DEF][0];
    p->scale = 1;
    jclass cls = (*env)->GetObjectClass(env, thiz);
    (*env)->SetLongField(env, thiz, (*env)->GetFieldID(env, cls, "mNativeRef", "J"), (jlong)(intptr_t)p);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1onSurfaceCreated(JNIEnv *env, jobject thiz, jlong ref)
{
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1onSurfaceChanged(JNIEnv *env, jobject thiz, jlong ref,
        jint width, jint height)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    pthread_mutex_lock(&p->lock);
    p->width = width;
    p->height = height;
    pthread_mutex_unlock(&p->lock);
}

/* One frame: pulls the gestures (onGestureRequestData, then GestureData and the gyro angles),
 * turns flings into a decaying spin, applies auto-rotation and the limits, and writes the
 * limited view back. While the plugin has data but the device's calibration is missing, the
 * frames are counted and LACK_CALIBRATION is reported after CALIBRATION_WAIT_FRAMES. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1onDrawFrame(JNIEnv *env, jobject thiz, jlong ref)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    int flat = is_flat(p->view_mode);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID request = (*env)->GetMethodID(env, cls, "onGestureRequestData", "(Z)V");
    (*env)->DeleteLocalRef(env, cls);
    jobject platform = platform_gesture(env, thiz);
    if (platform != NULL) (*env)->CallVoidMethod(env, thiz, request, (jboolean)flat);
    if ((*env)->ExceptionCheck(env)) return;
    jobject gesture = gesture_of(env, platform);
    pthread_mutex_lock(&p->lock);
    if (gesture != NULL) {
        p->yaw = get_float(env, gesture, "yaw");
        p->pitch = get_float(env, gesture, "pitch");
        p->roll = get_float(env, gesture, "roll");
        p->fov = get_float(env, gesture, "fov");
        p->scale = get_float(env, gesture, "scale");
        p->x_offset = get_float(env, gesture, "xOffset");
        p->y_offset = get_float(env, gesture, "yOffset");
        jclass gesture_cls = (*env)->GetObjectClass(env, gesture);
        p->gesture_action = (*env)->GetBooleanField(env, gesture,
                (*env)->GetFieldID(env, gesture_cls, "isGestureAction", "Z"));
        (*env)->DeleteLocalRef(env, gesture_cls);
    }
    if (platform != NULL) {
        p->gyro_yaw = get_float(env, platform, "gyroEulerYaw");
        p->gyro_pitch = get_float(env, platform, "gyroEulerPitch");
        p->gyro_roll = get_float(env, platform, "gyroEulerRoll");
        float yaw_add = get_float(env, platform, "yawAdd"), pitch_add = get_float(env, platform, "pitchAdd");
        p->fov += get_float(env, platform, "fovAdd");
        if (flat) {
            /* in the flat modes a fling gives the offset to move the plane to */
            if (yaw_add != 0) p->x_offset = yaw_add;
            if (pitch_add != 0) p->y_offset = pitch_add;
        } else {
            if (yaw_add != 0) p->fling_yaw = yaw_add * 0.05f;
            if (pitch_add != 0) p->fling_pitch = pitch_add * 0.05f;
        }
    }
    if (!flat) {
        p->yaw += p->fling_yaw;
        p->pitch += p->fling_pitch;
        p->fling_yaw = fabsf(p->fling_yaw) > 1e-4f ? p->fling_yaw * 0.9f : 0;
        p->fling_pitch = fabsf(p->fling_pitch) > 1e-4f ? p->fling_pitch * 0.9f : 0;
        if (p->auto_rotate_speed != 0 && !p->gesture_action)
            p->yaw += rad(p->auto_rotate_reverse ? -p->auto_rotate_speed : p->auto_rotate_speed);
    }
    clamp_view(p);
    int lacks_calibration = 0;
    if (p->data_ready && !p->loaded && !p->failed && needs_calibration(p->device_id) && p->calibration == NULL
            && ++p->waiting_frames >= CALIBRATION_WAIT_FRAMES) {
        p->failed = lacks_calibration = 1;
    }
    pthread_mutex_unlock(&p->lock);
    if (platform != NULL) {
        set_float(env, platform, "yawAdd", 0);
        set_float(env, platform, "pitchAdd", 0);
        set_float(env, platform, "fovAdd", 0);
        push_view(env, thiz, p);
        (*env)->DeleteLocalRef(env, platform);
    }
    if (gesture != NULL) (*env)->DeleteLocalRef(env, gesture);
    if (lacks_calibration) report_player(env, thiz, PLAYER_ERROR, ERROR_LACK_CALIBRATION);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1finalize(JNIEnv *env, jobject thiz, jlong ref)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    /* The struct stays allocated: plugins and late calls may still hold its address. */
    pthread_mutex_lock(&p->lock);
    p->closed = 1;
    free(p->calibration);
    p->calibration = NULL;
    pthread_mutex_unlock(&p->lock);
    (*env)->DeleteWeakGlobalRef(env, p->java);
}

/* Starts a play: takes the data's type, device, urls, calibration and view, links the plugin,
 * resets the view, reports LOADING, then checks the data. An image plugin loads at once: LOADED
 * when every image is usable (for a cube, one of preview and image), else IMAGE_LOAD_ERROR. A
 * video plugin is LOADED when its decoder reports PREPARED. Empty urls give PLAY_URL_IS_EMPTY. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1play(JNIEnv *env, jobject thiz, jlong ref,
        jlong plugin_ref, jobject data, jobjectArray options)
{
    struct pano_player *p = player_of(ref);
    struct pano_plugin *plugin = (struct pano_plugin *)(intptr_t)plugin_ref;
    if (p == NULL || data == NULL) return;
    jobject image = get_object(env, data, "nodeImage", "Lcom/player/panoplayer/enitity/PanoNodeImage;");
    jobject view = get_object(env, data, "nodeView", "Lcom/player/panoplayer/enitity/PanoNodeView;");
    int type = RESOURCE_SPHERE, device = -1;
    jobjectArray urls = NULL;
    char *calibration = NULL;
    if (image != NULL) {
        jobject type_enum = get_object(env, image, "panoResourceType", "Lcom/player/panoplayer/enitity/PanoResourceType;");
        if (type_enum != NULL) {
            jclass enum_cls = (*env)->FindClass(env, "java/lang/Enum");
            type = (*env)->CallIntMethod(env, type_enum, (*env)->GetMethodID(env, enum_cls, "ordinal", "()I"));
            (*env)->DeleteLocalRef(env, enum_cls);
            if ((*env)->ExceptionCheck(env)) return;
        }
        jobject device_enum = get_object(env, image, "panoDeviceId", "Lcom/player/panoplayer/enitity/PanoDeviceId;");
        if (device_enum != NULL) {
            jclass device_cls = (*env)->GetObjectClass(env, device_enum);
            device = (*env)->GetIntField(env, device_enum, (*env)->GetFieldID(env, device_cls, "deviceId", "I"));
            (*env)->DeleteLocalRef(env, device_cls);
        }
        urls = (jobjectArray)get_object(env, image, "urls", "[Ljava/lang/String;");
        calibration = dup_string(env, (jstring)get_object(env, image, "calibration", "Ljava/lang/String;"));
        if (calibration != NULL && calibration[0] == '\0') {
            free(calibration);
            calibration = NULL;
        }
    }

    pthread_mutex_lock(&p->lock);
    int generation = ++p->generation;
    p->resource_type = type;
    p->device_id = device;
    p->data_ready = p->loaded = p->failed = p->waiting_frames = 0;
    free(p->calibration);
    p->calibration = calibration;
    p->plugin = plugin;
    if (plugin != NULL) {
        plugin->player = p;
        plugin->state_changed = plugin_state_changed;
    }
    read_view_node(env, view, p);
    p->yaw = p->pitch = p->roll = p->fling_yaw = p->fling_pitch = 0;
    p->x_offset = p->y_offset = 0;
    p->scale = p->scale_start;
    set_mode(p, p->view_mode);
    pthread_mutex_unlock(&p->lock);
    push_view(env, thiz, p);

    report_player(env, thiz, PLAYER_LOADING, "");
    if ((*env)->ExceptionCheck(env) || p->generation != generation || p->closed) return;

    int count = urls != NULL ? (*env)->GetArrayLength(env, urls) : 0, given = 0, usable = 0;
    for (int i = 0; i < count; i++) {
        char *url = dup_string(env, (jstring)(*env)->GetObjectArrayElement(env, urls, i));
        if (url != NULL && url[0] != '\0') {
            given++;
            if (plugin != NULL && plugin->kind == PLUGIN_IMAGE && image_usable(url)) usable++;
        }
        free(url);
    }
    if (given == 0 || (given < count && type != RESOURCE_CUBE)) {
        report_player(env, thiz, PLAYER_ERROR, ERROR_PLAY_URL_IS_EMPTY);
    } else if (plugin != NULL && plugin->kind == PLUGIN_IMAGE) {
        if (type == RESOURCE_CUBE ? usable == 0 : usable < given) {
            report_player(env, thiz, PLAYER_ERROR, ERROR_IMAGE_LOAD_ERROR);
        } else {
            pthread_mutex_lock(&p->lock);
            p->data_ready = 1;
            pthread_mutex_unlock(&p->lock);
            maybe_loaded(env, thiz, p);
        }
    }
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setCodecExtInfos(JNIEnv *env, jobject thiz, jlong ref,
        jobjectArray infos)
{
}

static void change_mode(JNIEnv *env, jobject thiz, jlong ref, int mode)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    pthread_mutex_lock(&p->lock);
    set_mode(p, mode);
    pthread_mutex_unlock(&p->lock);
    push_view(env, thiz, p);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setViewMode(JNIEnv *env, jobject thiz, jlong ref, jint mode)
{
    change_mode(env, thiz, ref, mode);
}

/* The mode is taken at once, without the animation. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setAnimationViewMode(JNIEnv *env, jobject thiz, jlong ref,
        jint mode, jfloat seconds, jint ease)
{
    change_mode(env, thiz, ref, mode);
}

/* Turns the view by speed degrees a frame while no gesture acts; reverse turns the other way. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setAutoRotate(JNIEnv *env, jobject thiz, jlong ref,
        jboolean reverse, jfloat speed)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    p->auto_rotate_reverse = reverse;
    p->auto_rotate_speed = speed;
}

/* The fov is taken at once, within the mode's limits, without easing. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setAnimationFov(JNIEnv *env, jobject thiz, jlong ref,
        jfloat fov_h, jfloat fov_v, jint ease)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    pthread_mutex_lock(&p->lock);
    p->fov = fov_h;
    clamp_view(p);
    pthread_mutex_unlock(&p->lock);
    push_view(env, thiz, p);
}

/* Hands the listener an opaque black ARGB_8888 bitmap of the window's size (nothing is drawn
 * here), or null while there is no surface. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1getScreenShot(JNIEnv *env, jobject thiz, jlong ref,
        jobject listener)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL || listener == NULL) return;
    jobject bitmap = NULL;
    if (p->width > 0 && p->height > 0) {
        jclass config_cls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
        jobject config = (*env)->GetStaticObjectField(env, config_cls,
                (*env)->GetStaticFieldID(env, config_cls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
        jclass bitmap_cls = (*env)->FindClass(env, "android/graphics/Bitmap");
        bitmap = (*env)->CallStaticObjectMethod(env, bitmap_cls, (*env)->GetStaticMethodID(env, bitmap_cls,
                "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"), p->width, p->height, config);
        if ((*env)->ExceptionCheck(env)) return;
        (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmap_cls, "eraseColor", "(I)V"), (jint)0xFF000000);
        if ((*env)->ExceptionCheck(env)) return;
    }
    jclass cls = (*env)->GetObjectClass(env, listener);
    (*env)->CallVoidMethod(env, listener,
            (*env)->GetMethodID(env, cls, "onScreenShotFinished", "(Landroid/graphics/Bitmap;)V"), bitmap);
}

/* The calibration for stitching the lens images; a play that waits for one goes on with it. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setCurrentImageDataCali(JNIEnv *env, jobject thiz, jlong ref,
        jstring calibration)
{
    struct pano_player *p = player_of(ref);
    if (p == NULL) return;
    char *copy = dup_string(env, calibration);
    if (copy != NULL && copy[0] == '\0') {
        free(copy);
        copy = NULL;
    }
    pthread_mutex_lock(&p->lock);
    free(p->calibration);
    p->calibration = copy;
    pthread_mutex_unlock(&p->lock);
    maybe_loaded(env, thiz, p);
}

/* Nothing here waits before turning the view, so the pause has no use. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setPauseTime(JNIEnv *env, jobject thiz, jlong ref, jfloat time)
{
}

/* The blending weights, the codecs' textures, the media sizes and the frames are drawn with; nothing
 * is drawn here, so they are not kept. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_PanoPlayer__1setWeight(JNIEnv *env, jobject thiz, jlong ref,
        jobjectArray paths)
{
}

JNIEXPORT jfloatArray JNICALL Java_com_player_panoplayer_PanoPlayer__1calDegByWinPointLeft(JNIEnv *env, jobject thiz, jlong ref,
        jfloat x, jfloat y)
{
    return window_angles(env, ref, x, y, 1);
}

JNIEXPORT jfloatArray JNICALL Java_com_player_panoplayer_PanoPlayer__1calWinPointByDeg(JNIEnv *env, jobject thiz, jlong ref,
        jfloat deg_x, jfloat deg_y, jint w, jint h)
{
    return window_point(env, ref, deg_x, deg_y, w, h, 0);
}

JNIEXPORT jfloatArray JNICALL Java_com_player_panoplayer_PanoPlayer__1calWinPointByDegLeft(JNIEnv *env, jobject thiz, jlong ref,
        jfloat deg_x, jfloat deg_y, jint w, jint h)
{
    return window_point(env, ref, deg_x, deg_y, w, h, 1);
}

/* ---- plugin natives ---- */

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_ImagePlugin__1init(JNIEnv *env, jobject thiz, jstring debug_path)
{
    pano_plugin_create(env, thiz, PLUGIN_IMAGE);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_VideoPlugin__1init(JNIEnv *env, jobject thiz)
{
    pano_plugin_create(env, thiz, PLUGIN_VIDEO);
}

static struct pano_player *player_of_plugin(jlong ref)
{
    struct pano_plugin *plugin = (struct pano_plugin *)(intptr_t)ref;
    if (plugin == NULL || plugin->closed) return NULL;
    struct pano_player *p = (struct pano_player *)plugin->player;
    return p != NULL && !p->closed && p->plugin == plugin ? p : NULL;
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_Plugin__1notifyMetaDatas(JNIEnv *env, jobject thiz, jlong ref,
        jobjectArray metas)
{
}

/* PluginState ordinals (PREPARED, PLAYING, PAUSE, STOP, SEEK_COMPLETE, COMPLETED, ERROR,
 * DECODER_CHANGE) as PanoPluginStatus codes; SEEK_COMPLETE has none and is not passed on. */
JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_Plugin__1notifyStateChanged(JNIEnv *env, jobject thiz, jlong ref,
        jint state, jstring para)
{
    static const int status_of_state[] = { STATUS_PREPARED, STATUS_PLAYING, STATUS_PAUSE, STATUS_STOP, -1,
                                           STATUS_FINISH, STATUS_ERROR, STATUS_CODEC_SWITCH };
    struct pano_plugin *plugin = (struct pano_plugin *)(intptr_t)ref;
    if (plugin == NULL || plugin->state_changed == NULL || state < 0 || state > 7 || status_of_state[state] < 0) return;
    char *text = dup_string(env, para);
    plugin->state_changed(env, plugin, status_of_state[state], text != NULL ? text : "");
    free(text);
}

/* Position, duration and buffered time, passed to the handler in its order (progress, buffer,
 * duration). */
JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_Plugin__1notifyProgressChanged(JNIEnv *env, jobject thiz, jlong ref,
        jlong pos, jlong duration, jlong buffered)
{
    struct pano_player *p = player_of_plugin(ref);
    if (p == NULL) return;
    jobject java = (*env)->NewLocalRef(env, p->java);
    if (java == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, java);
    (*env)->CallVoidMethod(env, java, (*env)->GetMethodID(env, cls, "handlePanoPluginProgressChanged", "(JJJ)V"),
            pos, buffered, duration);
    (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, java);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_Plugin__1notifyFramesChanged(JNIEnv *env, jobject thiz, jlong ref,
        jobjectArray frames)
{
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_Plugin__1finalize(JNIEnv *env, jobject thiz, jlong ref)
{
    struct pano_plugin *plugin = (struct pano_plugin *)(intptr_t)ref;
    if (plugin != NULL) plugin->closed = 1;
}
