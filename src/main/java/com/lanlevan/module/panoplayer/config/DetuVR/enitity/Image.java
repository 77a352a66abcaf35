/*
 * Maps a scene's image element of DetuVr XML through Simple XML and carries it between Android
 * components as a Parcelable; ImageType turns the type attribute into an enum and back.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The image element of a scene: its type ("sphere", "video" or "cube") and url.
 */
@Root(name = "image", strict = false)
public class Image implements Parcelable {
    /**
     * Both attributes are optional, so a missing one leaves the field null; strict = false on the
     * root also lets unknown attributes and elements pass.
     */
    @Attribute(name = "type", required = false)
    String type;
    @Attribute(name = "url", required = false)
    String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public enum ImageType {
        SPHERE, VIDEO, CUBE;

        public static String getStringByImageType(ImageType imageType) {
            // The lower-cased constant name, e.g. CUBE gives cube, the form the type attribute
            // uses.
            return imageType.name().toLowerCase();
        }

        /**
         * An unknown or null type is read as SPHERE.
         */
        public static ImageType getImageTypeByStr(String type) {
            for (ImageType imageType : values()) {
                // Case is ignored, so Video or VIDEO gives VIDEO.
                if (imageType.name().equalsIgnoreCase(type)) {
                    return imageType;
                }
            }
            return SPHERE;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as type then url, the order the Parcel constructor reads them.
        dest.writeString(this.type);
        dest.writeString(this.url);
    }

    public Image() {
    }

    protected Image(Parcel in) {
        this.type = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
