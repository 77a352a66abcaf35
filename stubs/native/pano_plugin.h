/*
 * The native side of a player plugin (com.player.panoplayer.plugin.Plugin.nativeRef), shared by
 * the PanoPlayer stand-in (panoplayer.c: Image and Video plugins, the Plugin natives) and the
 * M1Player stand-in (m1player.c: M1VideoPlugin). The two are separate libraries, so the player
 * hands the plugin the function that reports its states when _play links the two.
 */
#ifndef PANO_PLUGIN_H
#define PANO_PLUGIN_H

#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

enum plugin_kind { PLUGIN_IMAGE = 1, PLUGIN_VIDEO, PLUGIN_M1 };

/* com.player.panoplayer.enitity.PanoPluginStatus codes. */
enum pano_plugin_status {
    STATUS_PREPARED = 0, STATUS_PLAYING, STATUS_PAUSE, STATUS_STOP, STATUS_FINISH,
    STATUS_CODEC_SWITCH, STATUS_ERROR
};

struct pano_plugin {
    int kind;
    int closed;
    void *player; /* the player the plugin was last played by */
    /* Reports a PanoPluginStatus code to that player; set by the player in _play. */
    void (*state_changed)(JNIEnv *env, struct pano_plugin *plugin, int status, const char *para);
    char url[2048];
    int loop;
};

/* Stores a new native plugin in the object's Plugin.nativeRef. */
static inline struct pano_plugin *pano_plugin_create(JNIEnv *env, jobject thiz, int kind)
{
    struct pano_plugin *plugin = (struct pano_plugin *)calloc(1, sizeof(struct pano_plugin));
    plugin->kind = kind;
    jfieldID ref = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeRef", "J");
    (*env)->SetLongField(env, thiz, ref, (jlong)(intptr_t)plugin);
    return plugin;
}

#endif
