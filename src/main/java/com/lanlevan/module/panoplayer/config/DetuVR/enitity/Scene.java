/*
 * Maps a <scene> element of the DetuVR XML config onto a Parcelable bean, so a parsed scene can be
 * passed between Android components. Simple XML fills the fields from child elements and
 * attributes. It ignores unknown ones because strict is false, and every mapping is optional, so
 * any field may stay null. writeToParcel and the Parcel constructor must handle the same fields in
 * the same order, and CREATOR rebuilds a Scene from that stream.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "scene", strict = false)
public class Scene implements Parcelable {
    @Element(name = "preview", required = false)
    Preview preview;
    @Element(name = "image", required = false)
    Image image;
    @Element(name = "view", required = false)
    DetuVRView view;
    /**
     * inline means each <hotspot> entry sits directly under <scene> with no wrapper element; with
     * no entries the list stays null.
     */
    @ElementList(entry = "hotspot", inline = true, name = "hotspot", required = false)
    List<Hotspot> hotspot;
    @Attribute(name = "name", required = false)
    String name;
    @Attribute(name = "thumburl", required = false)
    String thumburl;
    @Attribute(name = "title", required = false)
    String title;

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public DetuVRView getView() {
        return view;
    }

    public void setView(DetuVRView view) {
        this.view = view;
    }

    public List<Hotspot> getHotspot() {
        return hotspot;
    }

    public void setHotspot(List<Hotspot> hotspot) {
        this.hotspot = hotspot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getTitle() {
        return title;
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
        // Field order here is the wire format: the Parcel constructor reads preview, image, view,
        // the hotspot list, then the three strings in exactly this sequence, so adding or moving a
        // field must change both sides.
        dest.writeParcelable(this.preview, flags);
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.view, flags);
        // A null list is written as a -1 length marker, which createTypedArrayList turns back into
        // null, so a scene without hotspots round-trips as null rather than as an empty list.
        dest.writeTypedList(this.hotspot);
        dest.writeString(this.name);
        dest.writeString(this.thumburl);
        dest.writeString(this.title);
    }

    public Scene() {
    }

    protected Scene(Parcel in) {
        // Each nested object is read with its own class's loader so the Parcel can locate its
        // CREATOR.
        this.preview = in.readParcelable(Preview.class.getClassLoader());
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.view = in.readParcelable(DetuVRView.class.getClassLoader());
        this.hotspot = in.createTypedArrayList(Hotspot.CREATOR);
        this.name = in.readString();
        this.thumburl = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<Scene> CREATOR = new Parcelable.Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel source) {
            return new Scene(source);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };
}
