/*
 * Maps the <settings> element of the DetuVR XML config to a Parcelable bean holding the init
 * values, the VR flag and the title. Unlike Scene, every attribute here keeps Simple XML's default
 * of required=true, so a settings element missing any of the four attributes fails to deserialize.
 * Writing to and reading from a Parcel follow one fixed field order.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "settings", strict = false)
public class Settings implements Parcelable {

    @Attribute(name = "init")
    String init;
    @Attribute(name = "initmode")
    String initMode;
    @Attribute(name = "enablevr")
    boolean enableVr;
    @Attribute(name = "title")
    String title;

    public String getInit() {
        return init;
    }

    public String getInitmode() {
        return initMode;
    }

    public boolean isEnablevr() {
        return enableVr;
    }


    public String getTitle() {
        return title;
    }

    public void setInit(String init) {
        this.init = init;
    }

    public String getInitMode() {
        return initMode;
    }

    public void setInitMode(String initMode) {
        this.initMode = initMode;
    }

    public boolean isEnableVr() {
        return enableVr;
    }

    public void setEnableVr(boolean enableVr) {
        this.enableVr = enableVr;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.init);
        dest.writeString(this.initMode);
        // The flag travels as a single byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true; it sits between the two string pairs, so the read order must
        // match exactly.
        dest.writeByte(this.enableVr ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
    }

    public Settings() {
    }

    protected Settings(Parcel in) {
        this.init = in.readString();
        this.initMode = in.readString();
        this.enableVr = in.readByte() != 0;
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Settings> CREATOR = new Parcelable.Creator<Settings>() {
        @Override
        public Settings createFromParcel(Parcel source) {
            return new Settings(source);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };
}
