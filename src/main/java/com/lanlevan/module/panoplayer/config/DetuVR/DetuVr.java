/*
 * Holds the root of a panorama tour document, which Simple XML maps from a DetuVr element with
 * optional settings, scenes and backgroundmusic children. The same tree can also travel between
 * Android components as a Parcelable. RoamUtils assigns these package-private fields directly when
 * it builds a tour, and it reads scenes back when it checks files. The root is non-strict, so
 * unknown elements in the XML are skipped and don't make the read fail.
 */
package com.lanlevan.module.panoplayer.config.DetuVR;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Backgroundmusic;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Scene;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Settings;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "DetuVr", strict = false)
public class DetuVr implements Parcelable {

    @Element(name = "settings", required = false)
    Settings settings;
    /**
     * An empty or absent scenes element leaves this null, so code that adds scenes has to create
     * the list first.
     */
    @ElementList(name = "scenes", required = false)
    List<Scene> scenes;
    @Element(name = "backgroundmusic", required = false)
    Backgroundmusic backgroundmusic;

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    public Backgroundmusic getBackgroundmusic() {
        return backgroundmusic;
    }

    public void setBackgroundmusic(Backgroundmusic backgroundmusic) {
        this.backgroundmusic = backgroundmusic;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is settings, scenes, backgroundmusic, and the Parcel constructor reads
        // in exactly this order. Changing one side without the other makes the parcel read into
        // the wrong fields.
        dest.writeParcelable(this.settings, flags);
        dest.writeTypedList(this.scenes);
        dest.writeParcelable(this.backgroundmusic, flags);
    }

    public DetuVr() {
    }

    protected DetuVr(Parcel in) {
        this.settings = in.readParcelable(Settings.class.getClassLoader());
        // Reads the list that writeTypedList stored, so a null scenes list comes back as null.
        this.scenes = in.createTypedArrayList(Scene.CREATOR);
        this.backgroundmusic = in.readParcelable(Backgroundmusic.class.getClassLoader());
    }

    public static final Creator<DetuVr> CREATOR = new Creator<DetuVr>() {
        @Override
        public DetuVr createFromParcel(Parcel source) {
            return new DetuVr(source);
        }

        @Override
        public DetuVr[] newArray(int size) {
            return new DetuVr[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public enum DetuVrViewMode {
        DEFAULT;

        /**
         * Every branch returns the lowercased name of the only constant, so any non-null mode maps
         * to "default".
         */
        public static String getStringByViewMode(DetuVrViewMode detuVrViewType) {
            switch (detuVrViewType) {
                case DEFAULT:
                    return DEFAULT.name().toLowerCase();
                default:
                    return DEFAULT.name().toLowerCase();
            }
        }
    }
}
