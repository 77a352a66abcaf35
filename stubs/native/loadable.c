/*
 * Stand-in for libijkffmpeg and libPiliRtmp, which PanoPlayer and M1VideoPlugin load with
 * System.loadLibrary before their own libraries. The real ones are media libraries (ffmpeg,
 * RTMP) that can't be had here; no Java class declares natives in them, so each is an empty
 * library that only has to load.
 */
const char stand_in_library[] = "loadable stand-in";
