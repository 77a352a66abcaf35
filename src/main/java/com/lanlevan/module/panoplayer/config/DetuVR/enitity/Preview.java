/*
 * Maps a scene's preview element from the player's XML config to a url and lets the object travel
 * in a Parcel between Android components. Simple XML fills url from the attribute and leaves it
 * null when the attribute is absent; strict = false lets unknown attributes and elements pass.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The preview element of a scene: the url of its low-resolution image.
 */
@Root(name = "preview", strict = false)
public class Preview implements Parcelable {
    @Attribute(name = "url", required = false)
    String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
    }

    public Preview() {
    }

    /**
     * Reads in the order writeToParcel writes: one string, so a field added on one side must be
     * added on the other at the same place.
     */
    protected Preview(Parcel in) {
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Preview> CREATOR = new Parcelable.Creator<Preview>() {
        @Override
        public Preview createFromParcel(Parcel source) {
            return new Preview(source);
        }

        @Override
        public Preview[] newArray(int size) {
            return new Preview[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
