/*
 * Persists camera settings as primitive values in a private SharedPreferences file and tells the
 * camera client about each change. Each enum setting is stored as the int in its value field and
 * turned back into an enum through that enum's valueOf(int) on read, while serial and version
 * strings are stored as text. Every setter writes synchronously with commit() and only then sends
 * a message through CameraManager, so a client that reacts by calling the matching getter sees the
 * new value. All access goes through the single object from getInstance(), and every call re-reads
 * the preferences instead of caching values in fields.
 */
package com.lanlevan.f4plus.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.lanlevan.f4_plus_sdk.api.F4PlusSdk;
import com.lanlevan.f4_plus_sdk.type.Enum3ASwitch;
import com.lanlevan.f4_plus_sdk.type.EnumAutoSleepTime;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumExposureMode;
import com.lanlevan.f4_plus_sdk.type.EnumFan;
import com.lanlevan.f4_plus_sdk.type.EnumFreq;
import com.lanlevan.f4_plus_sdk.type.EnumHdr;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumMetering;
import com.lanlevan.f4_plus_sdk.type.EnumQuality;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;

/**
 * Holds no instance fields, so all state lives in the preferences file and survives process
 * restarts until clearAll() runs.
 */
public class CameraSettingState {

    /**
     * These keys are also sent as the payload of change messages, so a client can compare
     * message.obj with these constants to learn which setting changed; renaming a key's string
     * orphans data already stored under the old name.
     */
    public static final String KEY_SERIAL_NUM = "serialNum";
    public static final String KEY_FIRMWARE_VERSION = "firmware_version";
    public static final String KEY_ROUTER_APP_VERSION = "router_app_version";
    public static final String KEY_ROUTER_SYSTEM_VERSION = "router_system_version";
    public static final String KEY_LIVE_RESOLUTION = "live_resolution";
    public static final String KEY_VIDEO_RESOLUTION = "video_resolution";
    public static final String KEY_WB = "awb";
    public static final String KEY_ISO = "iso";
    public static final String KEY_EXPOSURE = "key_exposure";
    public static final String KEY_EV = "ev";
    public static final String KEY_SHARPNESS = "sharpness";
    public static final String KEY_AUTO_SLEEP_TIME = "auto_sleep_time";
    public static final String KEY_FAN = "funlevel";
    public static final String KEY_FREQ = "freq";
    public static final String KEY_HDR = "hdr";
    public static final String KEY_SHUTTER = "shutter";
    public static final String KEY_VIDEO_QUALITY = "video_quality";
    public static final String KEY_DELAY_CAPTURE_TIME = "delay_capturetime";
    public static final String KEY_DELAY_RECORD_TIME = "delay_recordtime";
    public static final String KEY_METERING = "metering_mode";
    public static final String KEY_CAMERA_TIMELAPSE = "camera_timelapse";
    public static final String KEY_LOCAL_TIMELAPSE = "local_timelapse";
    public static final String KEY_3A = "cal_3a_switch";
    public static final String KEY_INTERVAL_CAPTURE = "key_interval";

    /**
     * Created on the first getInstance() call; the private constructor makes that the only way to
     * obtain the object.
     */
    private static CameraSettingState instance;

    /**
     * SP_NAME names the file that every getter and setter uses and the only one that clearAll()
     * empties.
     */
    private static final String SP_NAME = "camera_state";
    private static final String SP_PERSISTENT_NAME = "camera_state_persistent";

    private CameraSettingState() {
    }

    public static CameraSettingState getInstance() {
        if (instance == null) {
            instance = new CameraSettingState();
        }
        return instance;
    }

    /**
     * Looked up on each call through the SDK's application context, so that application must be
     * available before any getter or setter runs; Android caches the preferences object per name
     * within a process, so repeated lookups do not reload the file.
     */
    private SharedPreferences getPreferences() {
        return F4PlusSdk.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every stored setting in one synchronous commit and sends no change message, so
     * afterwards each getter falls back to its default (0, 1 for auto-sleep time and fan, or an
     * empty string) until a setter writes again.
     */
    public void clearAll() {
        getPreferences().edit().clear().commit();
    }

    private void notifyClientSettingChanged(String key) {
        Message message = new Message();
        // message id for a changed setting
        message.what = 10;
        // The key travels in obj so that one message id can report any setting.
        message.obj = key;
        CameraManager.getInstance().notifyClient(message);
    }

    /**
     * Returns the position of the current setting in its enum declaration (ordinal()), not the int
     * saved in preferences; for example, a constant declared third whose value field is 5 is
     * stored as 5 but reported here as 2. Thirteen keys are handled, and any other key, such as
     * KEY_FAN, KEY_FREQ, KEY_EXPOSURE or a string key, leaves the result at 0.
     */
    public int getOrdinalByKey(String key) {
        int state = 0;
        // A null or empty key returns 0; the check also keeps a null key out of the string switch,
        // which would throw NullPointerException.
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case KEY_EV:
                    state = getEv().ordinal();
                    break;
                case KEY_ISO:
                    state = getIso().ordinal();
                    break;
                case KEY_WB:
                    state = getWb().ordinal();
                    break;
                case KEY_SHUTTER:
                    state = getShutter().ordinal();
                    break;
                case KEY_HDR:
                    state = getHdr().ordinal();
                    break;
                case KEY_SHARPNESS:
                    state = getSharpness().ordinal();
                    break;
                case KEY_VIDEO_RESOLUTION:
                    state = getRecordResolution().ordinal();
                    break;
                case KEY_DELAY_CAPTURE_TIME:
                    state = getDelayCaptureTime().ordinal();
                    break;
                case KEY_DELAY_RECORD_TIME:
                    state = getDelayRecordTime().ordinal();
                    break;
                case KEY_3A:
                    state = get3A().ordinal();
                    break;
                case KEY_METERING:
                    state = getMetering().ordinal();
                    break;
                case KEY_LOCAL_TIMELAPSE:
                    // Only the local timelapse key is mapped; KEY_CAMERA_TIMELAPSE uses the same
                    // enum type but is not handled here and yields 0.
                    state = getLocalTimelapse().ordinal();
                    break;
                case KEY_INTERVAL_CAPTURE:
                    state = getIntervalCapture().ordinal();
                    break;
            }
        }

        return state;
    }

    public EnumQuality getRecordQuality() {
        // Reads raw value 0 when nothing has been stored yet; every int getter here uses that
        // default except auto-sleep time and fan.
        int value = getPreferences().getInt(KEY_VIDEO_QUALITY, 0);

        return EnumQuality.valueOf(value);
    }

    public void setRecordQuality(EnumQuality enumQuality) {
        String key = KEY_VIDEO_QUALITY;
        // Stores the enum's value field rather than its name or ordinal, so reordering constants
        // does not change what is read back, but changing a constant's value does; a null argument
        // throws NullPointerException here before anything is written.
        getPreferences().edit().putInt(key, enumQuality.value).commit();
        // Sent only after commit() returns, so the new value is already in memory and on disk when
        // the client reacts.
        notifyClientSettingChanged(key);
    }

    public EnumVideoResolution getRecordResolution() {
        String key = KEY_VIDEO_RESOLUTION;
        int value = getPreferences().getInt(key, 0);

        return EnumVideoResolution.valueOf(value);
    }

    public void setRecordResolution(EnumVideoResolution enumVideoResolution) {
        String key = KEY_VIDEO_RESOLUTION;
        getPreferences().edit().putInt(key, enumVideoResolution.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumDelayTime getDelayCaptureTime() {
        String key = KEY_DELAY_CAPTURE_TIME;
        int value = getPreferences().getInt(key, 0);

        return EnumDelayTime.valueOf(value);
    }

    public void setDelayCaptureTime(EnumDelayTime enumDelayTime) {
        String key = KEY_DELAY_CAPTURE_TIME;
        getPreferences().edit().putInt(key, enumDelayTime.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumDelayTime getDelayRecordTime() {
        String key = KEY_DELAY_RECORD_TIME;
        int value = getPreferences().getInt(key, 0);

        return EnumDelayTime.valueOf(value);
    }

    public void setDelayRecordTime(EnumDelayTime enumDelayTime) {
        String key = KEY_DELAY_RECORD_TIME;
        getPreferences().edit().putInt(key, enumDelayTime.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumExposureMode getExposureMode() {
        String key = KEY_EXPOSURE;
        int value = getPreferences().getInt(key, 0);

        return EnumExposureMode.valueOf(value);
    }

    public void setExposureMode(EnumExposureMode enumExposureMode) {
        String key = KEY_EXPOSURE;
        getPreferences().edit().putInt(key, enumExposureMode.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumEv getEv() {
        String key = KEY_EV;
        int value = getPreferences().getInt(key, 0);

        return EnumEv.valueOf(value);
    }

    public void setEv(EnumEv enumEv) {
        String key = KEY_EV;
        getPreferences().edit().putInt(key, enumEv.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumAwb getWb() {
        String key = KEY_WB;
        int value = getPreferences().getInt(key, 0);

        return EnumAwb.valueOf(value);
    }

    public void setWb(EnumAwb enumAwb) {
        String key = KEY_WB;
        getPreferences().edit().putInt(key, enumAwb.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumIso getIso() {
        String key = KEY_ISO;
        int value = getPreferences().getInt(key, 0);

        return EnumIso.valueOf(value);
    }

    public void setIso(EnumIso enumIso) {
        String key = KEY_ISO;
        getPreferences().edit().putInt(key, enumIso.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumHdr getHdr() {
        String key = KEY_HDR;
        int value = getPreferences().getInt(key, 0);

        return EnumHdr.valueOf(value);
    }

    public void setHdr(EnumHdr enumHdr) {
        String key = KEY_HDR;
        getPreferences().edit().putInt(key, enumHdr.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumShutter getShutter() {
        String key = KEY_SHUTTER;
        int value = getPreferences().getInt(key, 0);

        return EnumShutter.valueOf(value);
    }

    public void setShutter(EnumShutter enumShutter) {
        String key = KEY_SHUTTER;
        getPreferences().edit().putInt(key, enumShutter.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumSharpness getSharpness() {
        String key = KEY_SHARPNESS;
        int value = getPreferences().getInt(key, 0);

        return EnumSharpness.valueOf(value);
    }

    public void setSharpness(EnumSharpness enumSharpness) {
        String key = KEY_SHARPNESS;
        getPreferences().edit().putInt(key, enumSharpness.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumAutoSleepTime getAutoSleepTime() {
        String key = KEY_AUTO_SLEEP_TIME;

        // Unlike most int settings, an unset auto-sleep time defaults to raw value 1 rather than
        // 0, so a fresh install or a clearAll() yields whatever EnumAutoSleepTime.valueOf(1)
        // returns.
        int defaultValue = 1;
        int value = getPreferences().getInt(key, defaultValue);

        return EnumAutoSleepTime.valueOf(value);
    }

    public void setAutoSleepTime(EnumAutoSleepTime enumAutoSleepTime) {
        String key = KEY_AUTO_SLEEP_TIME;
        getPreferences().edit().putInt(key, enumAutoSleepTime.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumFan getFan() {
        String key = KEY_FAN;

        // Fan level likewise defaults to raw value 1 when it has never been stored.
        int defaultValue = 1;
        int value = getPreferences().getInt(key, defaultValue);
        return EnumFan.valueOf(value);
    }

    public void setFan(EnumFan enumFan) {
        String key = KEY_FAN;
        getPreferences().edit().putInt(key, enumFan.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumFreq getFreq() {
        String key = KEY_FREQ;
        int value = getPreferences().getInt(key, 0);

        return EnumFreq.valueOf(value);
    }

    public void setFreq(EnumFreq enumFreq) {
        String key = KEY_FREQ;
        getPreferences().edit().putInt(key, enumFreq.value).commit();
        notifyClientSettingChanged(key);
    }

    public String getSerialNum() {
        String key = KEY_SERIAL_NUM;
        // Returns an empty string rather than null when no serial number has been saved; the three
        // version getters below follow the same rule.
        return getPreferences().getString(key, "");
    }

    public void setSerialNum(String serialNum) {
        String key = KEY_SERIAL_NUM;
        // In SharedPreferences, putting a null string removes the key, so a later getSerialNum()
        // returns the empty default again.
        getPreferences().edit().putString(key, serialNum).commit();
        notifyClientSettingChanged(key);
    }

    public String getFirmwareVersion() {
        String key = KEY_FIRMWARE_VERSION;
        return getPreferences().getString(key, "");
    }

    public void setFirmwareVersion(String version) {
        String key = KEY_FIRMWARE_VERSION;
        getPreferences().edit().putString(key, version).commit();
        notifyClientSettingChanged(key);
    }

    public String getRouterAppVersion() {
        String key = KEY_ROUTER_APP_VERSION;
        return getPreferences().getString(key, "");
    }

    public void setRouterAppVersion(String version) {
        String key = KEY_ROUTER_APP_VERSION;
        getPreferences().edit().putString(key, version).commit();
        notifyClientSettingChanged(key);
    }

    public String getRouterSysVersion() {
        String key = KEY_ROUTER_SYSTEM_VERSION;
        return getPreferences().getString(key, "");
    }

    public void setRouterSysVersion(String version) {
        String key = KEY_ROUTER_SYSTEM_VERSION;
        getPreferences().edit().putString(key, version).commit();
        notifyClientSettingChanged(key);
    }

    public Enum3ASwitch get3A() {
        String key = KEY_3A;
        int value = getPreferences().getInt(key, 0);

        return Enum3ASwitch.valueOf(value);
    }

    public void set3A(Enum3ASwitch enum3ASwitch) {
        String key = KEY_3A;
        getPreferences().edit().putInt(key, enum3ASwitch.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumMetering getMetering() {
        String key = KEY_METERING;
        int value = getPreferences().getInt(key, 0);

        return EnumMetering.valueOf(value);
    }

    public void setMetering(EnumMetering enumMetering) {
        String key = KEY_METERING;
        getPreferences().edit().putInt(key, enumMetering.value).commit();
        notifyClientSettingChanged(key);
    }

    /**
     * Local and camera timelapse share EnumTimelapseTime but are kept under separate keys, so
     * changing one never changes the other.
     */
    public EnumTimelapseTime getLocalTimelapse() {
        String key = KEY_LOCAL_TIMELAPSE;
        int value = getPreferences().getInt(key, 0);

        return EnumTimelapseTime.valueOf(value);
    }

    public void setLocalTimelapse(EnumTimelapseTime timelapseTime) {
        String key = KEY_LOCAL_TIMELAPSE;
        getPreferences().edit().putInt(key, timelapseTime.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumTimelapseTime getCameraTimelapse() {
        String key = KEY_CAMERA_TIMELAPSE;
        int value = getPreferences().getInt(key, 0);

        return EnumTimelapseTime.valueOf(value);
    }

    public void setCameraTimelapse(EnumTimelapseTime timelapseTime) {
        String key = KEY_CAMERA_TIMELAPSE;
        getPreferences().edit().putInt(key, timelapseTime.value).commit();
        notifyClientSettingChanged(key);
    }

    public EnumIntervalCapture getIntervalCapture() {
        String key = KEY_INTERVAL_CAPTURE;
        int value = getPreferences().getInt(key, 0);

        return EnumIntervalCapture.valueOf(value);
    }

    /**
     * Follows the same write-then-notify order as every other setter; its key is also one of those
     * mapped by getOrdinalByKey().
     */
    public void setIntervalCapture(EnumIntervalCapture intervalCapture) {
        String key = KEY_INTERVAL_CAPTURE;
        getPreferences().edit().putInt(key, intervalCapture.value).commit();
        notifyClientSettingChanged(key);
    }
}
