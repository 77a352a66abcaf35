/*
 * Stand-in for libMaskAndWeight, the native side of
 * com.lanlevan.getmaskandweight.GetWeightAndMaskHelper: it turns the camera's lens calibration
 * into the player's calibration and writes one blending-weight image per lens, which the capture
 * screen caches (wt0..wt3.jpg) and hands to PanoPlayer.setWeight. The real library can't be had.
 *
 * Input: the camera's calibration, "A:_W_H_x_y_dw_dh_type_fov_yaw_pitch_roll_c_a_b_hd_ve_..._B:..."
 * (x, y: top-left of the lens circle's box; dw, dh: its diameter; fov: the lens's field in
 * degrees; yaw: the axis's azimuth; pitch: its angle from the zenith, negative for the far side).
 * Weights: for each pixel of a width x height equirectangular panorama, a lens's share falls
 * linearly from its axis to the edge of its field, and the shares of the lenses seeing the pixel
 * add up to 255 (grey JPEG). Returned: the player's form, "f4_W_H_" followed by 17 values a lens
 * (centerx, centery, dr, plugNum, yaw, pitch, roll, lendegree, a, b, c, hd, ve, sg, st, 0, 0),
 * or null when no lens can be read.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <locale.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_LENSES 8
#define LENS_VALUES 20

struct lens {
    double v[LENS_VALUES];
    int count;
};

/* Reads each "X:" block's '_'-separated numbers, up to the next label. */
static int parse_lenses(const char *text, struct lens *lenses)
{
    int n = 0;
    for (const char *s = strchr(text, ':'); s != NULL && n < MAX_LENSES; s = strchr(s, ':')) {
        struct lens *lens = &lenses[n];
        lens->count = 0;
        s++;
        for (;;) {
            while (*s == '_') s++;
            char *end;
            double value = strtod(s, &end);
            if (end == s) break;
            if (lens->count < LENS_VALUES) lens->v[lens->count++] = value;
            s = end;
        }
        if (lens->count >= 16) n++;
    }
    return n;
}

/* ---- baseline grey JPEG writer (ITU T.81, Annex K tables) ---- */

static const unsigned char zigzag[64] = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
    35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63
};
static const unsigned char luminance_quant[64] = {
    16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55, 14, 13, 16, 24, 40, 57, 69, 56,
    14, 17, 22, 29, 51, 87, 80, 62, 18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
    49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99
};
static const unsigned char dc_bits[16] = { 0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0 };
static const unsigned char dc_values[12] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
static const unsigned char ac_bits[16] = { 0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d };
static const unsigned char ac_values[162] = {
    0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
    0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
    0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
    0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
    0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
    0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
    0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
    0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
    0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
    0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
    0xf9, 0xfa
};

struct huffman {
    unsigned short code[256];
    unsigned char size[256];
};

struct bit_writer {
    FILE *f;
    unsigned int bits;
    int count;
};

static void build_huffman(const unsigned char *bits, const unsigned char *values, struct huffman *h)
{
    unsigned int code = 0;
    int k = 0;
    for (int length = 1; length <= 16; length++) {
        for (int i = 0; i < bits[length - 1]; i++, k++) {
            h->code[values[k]] = (unsigned short)code++;
            h->size[values[k]] = (unsigned char)length;
        }
        code <<= 1;
    }
}

static void put_bits(struct bit_writer *w, unsigned int value, int size)
{
    w->bits = (w->bits << size) | (value & ((1u << size) - 1));
    w->count += size;
    while (w->count >= 8) {
        int byte = (w->bits >> (w->count - 8)) & 0xFF;
        fputc(byte, w->f);
        if (byte == 0xFF) fputc(0, w->f);
        w->count -= 8;
    }
}

static void put_value(struct bit_writer *w, const struct huffman *h, int symbol_low, int value)
{
    int magnitude = abs(value), size = 0;
    while (magnitude >> size) size++;
    int symbol = symbol_low | size;
    put_bits(w, h->code[symbol], h->size[symbol]);
    if (size > 0) put_bits(w, value < 0 ? value + (1 << size) - 1 : value, size);
}

static void put_marker(FILE *f, int marker, const unsigned char *body, int length)
{
    fputc(0xFF, f);
    fputc(marker, f);
    fputc((length + 2) >> 8, f);
    fputc((length + 2) & 0xFF, f);
    fwrite(body, 1, length, f);
}

static void put_table(FILE *f, int class_id, const unsigned char *bits, const unsigned char *values, int count)
{
    unsigned char body[1 + 16 + 162];
    body[0] = (unsigned char)class_id;
    memcpy(body + 1, bits, 16);
    memcpy(body + 17, values, count);
    put_marker(f, 0xC4, body, 17 + count);
}

static int write_grey_jpeg(const char *path, const unsigned char *pixels, int width, int height)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL) return 0;
    int quant[64];
    unsigned char body[64 + 1];
    body[0] = 0;
    for (int i = 0; i < 64; i++) {
        int q = (luminance_quant[zigzag[i]] * 20 + 50) / 100; /* quality 90 */
        quant[zigzag[i]] = q < 1 ? 1 : q;
        body[1 + i] = (unsigned char)quant[zigzag[i]];
    }
    fputc(0xFF, f);
    fputc(0xD8, f);
    put_marker(f, 0xE0, (const unsigned char *)"JFIF\0\1\1\0\0\1\0\1\0\0", 14);
    put_marker(f, 0xDB, body, 65);
    unsigned char frame[9] = { 8, (unsigned char)(height >> 8), (unsigned char)height,
                               (unsigned char)(width >> 8), (unsigned char)width, 1, 1, 0x11, 0 };
    put_marker(f, 0xC0, frame, 9);
    put_table(f, 0x00, dc_bits, dc_values, 12);
    put_table(f, 0x10, ac_bits, ac_values, 162);
    put_marker(f, 0xDA, (const unsigned char *)"\1\1\0\0\77\0", 6);

    struct huffman dc, ac;
    memset(&dc, 0, sizeof dc);
    memset(&ac, 0, sizeof ac);
    build_huffman(dc_bits, dc_values, &dc);
    build_huffman(ac_bits, ac_values, &ac);
    double cosines[8][8];
    for (int x = 0; x < 8; x++)
        for (int u = 0; u < 8; u++)
            cosines[x][u] = cos((2 * x + 1) * u * M_PI / 16) * (u == 0 ? M_SQRT1_2 : 1) / 2;
    struct bit_writer w = { f, 0, 0 };
    int previous_dc = 0;
    for (int by = 0; by < height; by += 8) {
        for (int bx = 0; bx < width; bx += 8) {
            double block[8][8], rows[8][8];
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    int px = bx + x < width ? bx + x : width - 1, py = by + y < height ? by + y : height - 1;
                    block[y][x] = pixels[py * width + px] - 128.0;
                }
            for (int y = 0; y < 8; y++)
                for (int u = 0; u < 8; u++) {
                    double sum = 0;
                    for (int x = 0; x < 8; x++) sum += block[y][x] * cosines[x][u];
                    rows[y][u] = sum;
                }
            int coefficients[64];
            for (int v = 0; v < 8; v++)
                for (int u = 0; u < 8; u++) {
                    double sum = 0;
                    for (int y = 0; y < 8; y++) sum += rows[y][u] * cosines[y][v];
                    coefficients[v * 8 + u] = (int)lround(sum / quant[v * 8 + u]);
                }
            put_value(&w, &dc, 0, coefficients[0] - previous_dc);
            previous_dc = coefficients[0];
            int run = 0;
            for (int i = 1; i < 64; i++) {
                int c = coefficients[zigzag[i]];
                if (c == 0) {
                    run++;
                    continue;
                }
                for (; run > 15; run -= 16) put_bits(&w, ac.code[0xF0], ac.size[0xF0]);
                put_value(&w, &ac, run << 4, c);
                run = 0;
            }
            if (run > 0) put_bits(&w, ac.code[0], ac.size[0]);
        }
    }
    if (w.count > 0) put_bits(&w, 0x7F, 8 - w.count);
    fputc(0xFF, f);
    fputc(0xD9, f);
    return fclose(f) == 0;
}

/* ---- weights ---- */

static void write_weights(const struct lens *lenses, int count, int width, int height, char **paths, int path_count)
{
    double axis[MAX_LENSES][3], half[MAX_LENSES];
    for (int i = 0; i < count; i++) {
        double yaw = lenses[i].v[8] * M_PI / 180, polar = lenses[i].v[9] * M_PI / 180;
        axis[i][0] = sin(polar) * cos(yaw);
        axis[i][1] = sin(polar) * sin(yaw);
        axis[i][2] = cos(polar);
        half[i] = lenses[i].v[7] * M_PI / 360;
    }
    int images = count < path_count ? count : path_count;
    unsigned char *pixels = (unsigned char *)malloc((size_t)width * height * (images > 0 ? images : 1));
    for (int y = 0; y < height; y++) {
        double polar = (y + 0.5) / height * M_PI;
        for (int x = 0; x < width; x++) {
            double azimuth = ((x + 0.5) / width * 2 - 1) * M_PI;
            double d[3] = { sin(polar) * cos(azimuth), sin(polar) * sin(azimuth), cos(polar) };
            double share[MAX_LENSES], total = 0;
            for (int i = 0; i < count; i++) {
                double cosine = d[0] * axis[i][0] + d[1] * axis[i][1] + d[2] * axis[i][2];
                share[i] = fmax(0, half[i] - acos(fmax(-1, fmin(1, cosine))));
                total += share[i];
            }
            for (int i = 0; i < images; i++)
                pixels[(size_t)i * width * height + (size_t)y * width + x] =
                        (unsigned char)(total > 0 ? lround(255 * share[i] / total) : 0);
        }
    }
    for (int i = 0; i < images; i++)
        if (paths[i] != NULL) write_grey_jpeg(paths[i], pixels + (size_t)i * width * height, width, height);
    free(pixels);
}

static void append(char *out, size_t size, double value)
{
    size_t used = strlen(out);
    snprintf(out + used, size - used, "%g_", value);
}

JNIEXPORT jstring JNICALL Java_com_lanlevan_getmaskandweight_GetWeightAndMaskHelper__1getWeightAndMaskInfo(JNIEnv *env,
        jobject thiz, jstring uri, jintArray out_data, jobjectArray out_info)
{
    if (uri == NULL) return NULL;
    locale_t c_locale = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0), previous = uselocale(c_locale);
    const char *text = (*env)->GetStringUTFChars(env, uri, NULL);
    struct lens lenses[MAX_LENSES];
    memset(lenses, 0, sizeof lenses);
    int count = parse_lenses(text, lenses);
    (*env)->ReleaseStringUTFChars(env, uri, text);

    jstring result = NULL;
    if (count > 0) {
        int size[2] = { 2048, 1024 };
        if (out_data != NULL && (*env)->GetArrayLength(env, out_data) >= 2) (*env)->GetIntArrayRegion(env, out_data, 0, 2, size);
        int path_count = out_info != NULL ? (*env)->GetArrayLength(env, out_info) : 0;
        char *paths[MAX_LENSES] = { NULL };
        for (int i = 0; i < path_count && i < MAX_LENSES; i++) {
            jstring path = (jstring)(*env)->GetObjectArrayElement(env, out_info, i);
            if (path == NULL) continue;
            const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
            paths[i] = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, path, chars);
        }
        if (size[0] > 0 && size[1] > 0)
            write_weights(lenses, count, size[0], size[1], paths, path_count < MAX_LENSES ? path_count : MAX_LENSES);
        for (int i = 0; i < MAX_LENSES; i++) free(paths[i]);

        static const int order[17] = { 2, 3, 4, 6, 8, 9, 10, 7, 12, 13, 11, 14, 15, 16, 17, 18, 19 };
        char calibration[64 + MAX_LENSES * 17 * 24];
        snprintf(calibration, sizeof calibration, "f4_%g_%g_", lenses[0].v[0], lenses[0].v[1]);
        for (int i = 0; i < count; i++)
            for (int k = 0; k < 17; k++) append(calibration, sizeof calibration, lenses[i].v[order[k]]);
        result = (*env)->NewStringUTF(env, calibration);
    }
    uselocale(previous);
    freelocale(c_locale);
    return result;
}
