/*
 * Maps camera setting keys and SDK enum values to localized display text from string-array and
 * string resources. getTextArrayByKey returns a key's whole option list, and getTextByEnum picks
 * one entry by the enum constant's ordinal. Each array's order must therefore match its enum's
 * declaration order. getTitleByKey gives the heading for a key. Unknown keys or enum types yield
 * an empty array or empty string rather than an exception.
 */
package com.lanlevan.f4plus.camera;

import android.text.TextUtils;

import com.lanlevan.f4_plus_sdk.type.Enum3ASwitch;
import com.lanlevan.f4_plus_sdk.type.EnumAwb;
import com.lanlevan.f4_plus_sdk.type.EnumDelayTime;
import com.lanlevan.f4_plus_sdk.type.EnumEv;
import com.lanlevan.f4_plus_sdk.type.EnumHdr;
import com.lanlevan.f4_plus_sdk.type.EnumIntervalCapture;
import com.lanlevan.f4_plus_sdk.type.EnumIso;
import com.lanlevan.f4_plus_sdk.type.EnumMetering;
import com.lanlevan.f4_plus_sdk.type.EnumSharpness;
import com.lanlevan.f4_plus_sdk.type.EnumShutter;
import com.lanlevan.f4_plus_sdk.type.EnumTimelapseTime;
import com.lanlevan.f4_plus_sdk.type.EnumVideoResolution;
import com.lanlevan.f4plus.R;
import com.lanlevan.f4plus.application.F4Application;

public class CameraSettingOptions {

    /**
     * Neither getTextArrayByKey nor getTextByEnum reaches this array, so it is only available to
     * direct callers. Like every getter here, it reads resources through the application context
     * on each call.
     */
    public static String[] getFanArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_fan);
    }

    public static String[] getEvArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_record_ev);

    }

    public static String[] getIsoArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_iso);

    }

    public static String[] getShutterArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_shutter);

    }

    public static String[] getWbArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_record_wb);
    }

    public static String[] getHdrArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_hdr);
    }

    public static String[] getSharpnessArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_sharpness);
    }

    public static String[] getRecordResolutionArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_record_resolution);
    }

    public static String[] getDelayRecordArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_record_delay);
    }

    public static String[] get3AArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_3a);
    }

    public static String[] getMeteringArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_metering);
    }

    public static String[] getTimelapseArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_timelapse);
    }

    public static String[] getIntervalArray() {
        return F4Application.getAppContext().getResources().getStringArray(R.array.setting_interval_capture);
    }

    /**
     * cmdId must be non-null, because switching on a null String throws NullPointerException. Both
     * delay keys share one array. Keys such as "live_resolution" and "key_exposure" have titles in
     * getTitleByKey but no option list here, so they fall to the default.
     */
    public static String[] getTextArrayByKey(String cmdId) {
        String textArr[];
        switch (cmdId) {
            case "iso":
                textArr = getIsoArray();
                break;
            case "ev":
                textArr = getEvArray();
                break;
            case "awb":
                textArr = getWbArray();
                break;
            case "shutter":
                textArr = getShutterArray();
                break;
            case "hdr":
                textArr = getHdrArray();
                break;
            case "sharpness":
                textArr = getSharpnessArray();
                break;
            case "video_resolution":
                textArr = getRecordResolutionArray();
                break;
            case "delay_capturetime":
            case "delay_recordtime":
                textArr = getDelayRecordArray();
                break;
            case "cal_3a_switch":
                textArr = get3AArray();
                break;
            case "metering_mode":
                textArr = getMeteringArray();
                break;
            case "local_timelapse":
                textArr = getTimelapseArray();
                break;
            case "key_interval":
                textArr = getIntervalArray();
                break;
            default:
                // An empty array lets callers iterate or check length without a null check.
                textArr = new String[0];
                break;
        }
        return textArr;
    }

    /**
     * Each enum type selects its array, and the constant's ordinal indexes it; for example, the
     * third EnumIso constant (ordinal 2) reads setting_iso[2]. A null argument or any enum type
     * not listed returns "".
     */
    public static String getTextByEnum(Enum enumobj) {
        String text = "";
        if (enumobj == null) {
            return text;
        } else if (enumobj instanceof EnumIso) {
            text = getTextFromArray(getIsoArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumEv) {
            text = getTextFromArray(getEvArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumAwb) {
            text = getTextFromArray(getWbArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumShutter) {
            text = getTextFromArray(getShutterArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumHdr) {
            text = getTextFromArray(getHdrArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumSharpness) {
            text = getTextFromArray(getSharpnessArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumVideoResolution) {
            text = getTextFromArray(getRecordResolutionArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumDelayTime) {
            // EnumDelayTime serves both delay keys, matching their shared array in
            // getTextArrayByKey.
            text = getTextFromArray(getDelayRecordArray(), enumobj.ordinal());
        } else if (enumobj instanceof Enum3ASwitch) {
            text = getTextFromArray(get3AArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumMetering) {
            text = getTextFromArray(getMeteringArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumTimelapseTime) {
            text = getTextFromArray(getTimelapseArray(), enumobj.ordinal());
        } else if (enumobj instanceof EnumIntervalCapture) {
            text = getTextFromArray(getIntervalArray(), enumobj.ordinal());
        }

        return text;
    }

    /**
     * Out-of-range ordinals return "" instead of throwing; an ordinal of 5 against a 4-entry array
     * gives "".
     */
    private static String getTextFromArray(String[] arraytext, int ordinal) {
        return ordinal >= 0 && ordinal < arraytext.length ? arraytext[ordinal] : "";
    }

    /**
     * Null or empty keys return "" before the switch, so unlike getTextArrayByKey this method
     * accepts null. With no default branch, any unlisted key also returns "".
     */
    public static String getTitleByKey(String cmdId) {
        String tiltle = "";
        if (TextUtils.isEmpty(cmdId)) {
            return tiltle;
        }
        switch (cmdId) {
            case "key_exposure":
                tiltle = F4Application.getAppContext().getString(R.string.setting_exposure_mode);
                break;
            case "iso":
                tiltle = F4Application.getAppContext().getString(R.string.setting_iso);
                break;
            case "ev":
                tiltle = F4Application.getAppContext().getString(R.string.setting_ev);

                break;
            case "awb":
                tiltle = F4Application.getAppContext().getString(R.string.setting_wb);
                break;
            case "shutter":
                tiltle = F4Application.getAppContext().getString(R.string.setting_shutter);
                break;
            case "hdr":
                tiltle = F4Application.getAppContext().getString(R.string.setting_hdr);
                break;
            case "sharpness":
                tiltle = F4Application.getAppContext().getString(R.string.setting_sharpness);
                break;
            case "video_resolution":
                tiltle = F4Application.getAppContext().getString(R.string.setting_record_resolution);
                break;
            // Both delay keys show the same setting_delay title.
            case "delay_capturetime":
                tiltle = F4Application.getAppContext().getString(R.string.setting_delay);
                break;
            case "delay_recordtime":
                tiltle = F4Application.getAppContext().getString(R.string.setting_delay);
                break;
            // Live resolution reuses the recording resolution title.
            case "live_resolution":
                tiltle = F4Application.getAppContext().getString(R.string.setting_record_resolution);
                break;
            case "cal_3a_switch":
                tiltle = F4Application.getAppContext().getString(R.string.setting_3a);
                break;
            case "metering_mode":
                tiltle = F4Application.getAppContext().getString(R.string.setting_metering);
                break;
            case "local_timelapse":
                tiltle = F4Application.getAppContext().getString(R.string.setting_timelapse);
                break;
            case "key_interval":
                tiltle = F4Application.getAppContext().getString(R.string.setting_interval_capture);
                break;
        }

        return tiltle;
    }
}
