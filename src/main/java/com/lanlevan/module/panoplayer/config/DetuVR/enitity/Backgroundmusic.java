/*
 * Models the optional backgroundmusic element of a tour, mapping its volume, isautoplay and url
 * attributes with Simple XML and carrying them across Android parcels.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "backgroundmusic", strict = false)
public class Backgroundmusic implements Parcelable{
	/**
	 * Boxed types let an absent attribute stay null instead of defaulting to 0 or false.
	 */
	@Attribute(name="volume", required = false)
	Integer volume;
	@Attribute(name="isautoplay", required = false)
	Boolean isautoplay;
	@Attribute(name="url", required = false)
	String url;

	public Integer getVolume() {
		return volume;
	}

	public void setVolume(Integer volume) {
		this.volume = volume;
	}

	public Boolean getIsautoplay() {
		return isautoplay;
	}

	public void setIsautoplay(Boolean isautoplay) {
		this.isautoplay = isautoplay;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records null as well as a value, so a missing volume or flag survives the
        // parcel. The Parcel constructor must read volume, isautoplay and url in this same order.
        dest.writeValue(this.volume);
        dest.writeValue(this.isautoplay);
        dest.writeString(this.url);
    }

    public Backgroundmusic() {
    }

    protected Backgroundmusic(Parcel in) {
        this.volume = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isautoplay = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.url = in.readString();
    }

    public static final Parcelable.Creator<Backgroundmusic> CREATOR = new Parcelable.Creator<Backgroundmusic>() {
        @Override
        public Backgroundmusic createFromParcel(Parcel source) {
            return new Backgroundmusic(source);
        }

        @Override
        public Backgroundmusic[] newArray(int size) {
            return new Backgroundmusic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
