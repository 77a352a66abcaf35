/*
 * Stand-in for libM1Player, the native side of com.player.panoplayer.plugin.M1VideoPlugin, which
 * plays a DETU M1 camera's live stream (RTMP, over libPiliRtmp) into hardware decoders. No M1
 * camera or stream can be had here and nothing is decoded: the plugin keeps the url it is given
 * and reports its states to the player as the stream would go: PREPARED then PLAYING for a
 * stream url (rtmp, rtsp, http(s)), ERROR with the NETWORK code (PanoPluginError 0) otherwise,
 * STOP on close. It reaches no network.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#include "pano_plugin.h"

static void report(JNIEnv *env, struct pano_plugin *plugin, int status, const char *para)
{
    if (plugin != NULL && !plugin->closed && plugin->state_changed != NULL)
        plugin->state_changed(env, plugin, status, para);
}

static int stream_url(const char *url)
{
    static const char *schemes[] = { "rtmp://", "rtsp://", "http://", "https://" };
    for (int i = 0; i < 4; i++) {
        size_t n = strlen(schemes[i]);
        if (strncmp(url, schemes[i], n) == 0 && url[n] != '\0') return 1;
    }
    return 0;
}

static void open_stream(JNIEnv *env, struct pano_plugin *plugin)
{
    if (!stream_url(plugin->url)) {
        report(env, plugin, STATUS_ERROR, "0");
        return;
    }
    report(env, plugin, STATUS_PREPARED, "");
    if (!(*env)->ExceptionCheck(env)) report(env, plugin, STATUS_PLAYING, "");
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_M1VideoPlugin__1init(JNIEnv *env, jobject thiz)
{
    pano_plugin_create(env, thiz, PLUGIN_M1);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_M1VideoPlugin__1start(JNIEnv *env, jobject thiz, jlong ref,
        jstring url, jboolean loop, jobjectArray decoders)
{
    struct pano_plugin *plugin = (struct pano_plugin *)(intptr_t)ref;
    if (plugin == NULL) return;
    const char *chars = url != NULL ? (*env)->GetStringUTFChars(env, url, NULL) : NULL;
    snprintf(plugin->url, sizeof plugin->url, "%s", chars != NULL ? chars : "");
    if (chars != NULL) (*env)->ReleaseStringUTFChars(env, url, chars);
    plugin->loop = loop;
    open_stream(env, plugin);
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_M1VideoPlugin__1close(JNIEnv *env, jobject thiz, jlong ref)
{
    report(env, (struct pano_plugin *)(intptr_t)ref, STATUS_STOP, "");
}

JNIEXPORT void JNICALL Java_com_player_panoplayer_plugin_M1VideoPlugin__1refresh(JNIEnv *env, jobject thiz, jlong ref)
{
    struct pano_plugin *plugin = (struct pano_plugin *)(intptr_t)ref;
    if (plugin != NULL) open_stream(env, plugin);
}
