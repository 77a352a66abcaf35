/*
 * Holds one cloud work as Gson fills it from the server's JSON and lets it cross Android
 * components as a Parcelable. The FileInfo part is written and read first through the superclass,
 * then this class's fields. writeToParcel and the Parcel constructor must list the fields in
 * exactly the same order and with matching types, or every later field is read from the wrong
 * bytes. CREATOR is how Android rebuilds an instance from a parcel.
 */
package com.lanlevan.module.net.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlevan.module.net.user.UserInfo;

/**
 * A cloud work (photo, video, collection or live) as the cloud's JSON gives it, parsed with Gson by
 * NetBase.parseResponse, so each field name is its JSON key. The FileInfo part holds the file
 * fields (id, name, thumburl, picmode, ...); this class adds the work's own ones. It also serves as
 * the base of PlaySourceInfo for local and camera files.
 */
public class PlayerData extends FileInfo implements Parcelable
{
    /**
     * Where a played item comes from. PlaySourceInfo parcels the ordinal, so the order matters only
     * within one run of the app.
     */
    public enum DataSource
    {
        Local, Net, Camera, Live, Offline
    }

    private int stars;
    private boolean is_like;
    private int syncstatus;
    private int like_count;
    private int common_count;
    private String cutsize;
    private String imagesize;
    private String devicename;
    private int viewcount;
    private String html5_path;
    private String html5_3dpreview;
    private String original;
    private String original_offline;
    /**
     * URL of the work's DetuVr XML, read by the player when no inline XML is set.
     */
    private String app_config;
    private int iscanview;
    private int max_quality;
    private int default_quality;
    /**
     * A nested JSON object parsed into UserInfo; it may be null, since writeParcelable and
     * readParcelable carry a null through.
     */
    private UserInfo authorInfo;
    private String playbackUrl;

    /**
     * Gson creates instances with this constructor and then sets the fields by reflection, so keys
     * missing from the JSON leave numbers at 0, booleans false and references null.
     */
    public PlayerData()
    {
    }

    public int getStars()
    {
        return stars;
    }

    public void setStars(int stars)
    {
        this.stars = stars;
    }

    public boolean is_like()
    {
        return is_like;
    }

    public void setIs_like(boolean is_like)
    {
        this.is_like = is_like;
    }

    public int getSyncstatus()
    {
        return syncstatus;
    }

    public void setSyncstatus(int syncstatus)
    {
        this.syncstatus = syncstatus;
    }

    public int getLike_count()
    {
        return like_count;
    }

    public void setLike_count(int like_count)
    {
        this.like_count = like_count;
    }

    public int getCommon_count()
    {
        return common_count;
    }

    public void setCommon_count(int common_count)
    {
        this.common_count = common_count;
    }

    public String getCutsize()
    {
        return cutsize;
    }

    public void setCutsize(String cutsize)
    {
        this.cutsize = cutsize;
    }

    public String getImagesize()
    {
        return imagesize;
    }

    public void setImagesize(String imagesize)
    {
        this.imagesize = imagesize;
    }

    public String getDevicename()
    {
        return devicename;
    }

    public void setDevicename(String devicename)
    {
        this.devicename = devicename;
    }

    public int getViewcount()
    {
        return viewcount;
    }

    public void setViewcount(int viewcount)
    {
        this.viewcount = viewcount;
    }

    public String getHtml5_path()
    {
        return html5_path;
    }

    public void setHtml5_path(String html5_path)
    {
        this.html5_path = html5_path;
    }

    public String getHtml5_3dpreview()
    {
        return html5_3dpreview;
    }

    public void setHtml5_3dpreview(String html5_3dpreview)
    {
        this.html5_3dpreview = html5_3dpreview;
    }

    public String getOriginal()
    {
        return original;
    }

    public void setOriginal(String original)
    {
        this.original = original;
    }

    public String getOriginal_offline()
    {
        return original_offline;
    }

    public void setOriginal_offline(String original_offline)
    {
        this.original_offline = original_offline;
    }

    public String getApp_config()
    {
        return app_config;
    }

    public void setApp_config(String app_config)
    {
        this.app_config = app_config;
    }

    public int getIscanview()
    {
        return iscanview;
    }

    public void setIscanview(int iscanview)
    {
        this.iscanview = iscanview;
    }

    public int getMax_quality()
    {
        return max_quality;
    }

    public void setMax_quality(int max_quality)
    {
        this.max_quality = max_quality;
    }

    public int getDefault_quality()
    {
        return default_quality;
    }

    public void setDefault_quality(int default_quality)
    {
        this.default_quality = default_quality;
    }

    public UserInfo getAuthorInfo()
    {
        return authorInfo;
    }

    public void setAuthorInfo(UserInfo authorInfo)
    {
        this.authorInfo = authorInfo;
    }

    public void setPlaybackUrl(String playbackUrl)
    {
        this.playbackUrl = playbackUrl;
    }

    /**
     * FileInfo's fields go first, then these in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The superclass part goes first because the Parcel constructor reads it first through
        // super(in).
        super.writeToParcel(dest, flags);
        dest.writeInt(this.stars);
        // The boolean travels as one byte, 1 or 0; the reader takes any nonzero byte as true.
        dest.writeByte(this.is_like ? (byte) 1 : (byte) 0);
        dest.writeInt(this.syncstatus);
        dest.writeInt(this.like_count);
        dest.writeInt(this.common_count);
        // writeString accepts null and readString gives the null back, so unset strings survive
        // the round trip.
        dest.writeString(this.cutsize);
        dest.writeString(this.imagesize);
        dest.writeString(this.devicename);
        dest.writeInt(this.viewcount);
        // If two adjacent string fields were swapped in only one of the two methods, reading would
        // not fail but their values would be exchanged.
        dest.writeString(this.html5_path);
        dest.writeString(this.html5_3dpreview);
        dest.writeString(this.original);
        dest.writeString(this.original_offline);
        dest.writeString(this.app_config);
        dest.writeInt(this.iscanview);
        dest.writeInt(this.max_quality);
        dest.writeInt(this.default_quality);
        // Writes UserInfo's class name and then its own parcel data, passing the flags on.
        dest.writeParcelable(this.authorInfo, flags);
        dest.writeString(this.playbackUrl);
    }

    /**
     * Protected so a subclass's Parcel constructor can call it first and then read its own fields
     * after these.
     */
    protected PlayerData(Parcel in)
    {
        super(in);
        this.stars = in.readInt();
        this.is_like = in.readByte() != 0;
        this.syncstatus = in.readInt();
        this.like_count = in.readInt();
        this.common_count = in.readInt();
        this.cutsize = in.readString();
        this.imagesize = in.readString();
        this.devicename = in.readString();
        this.viewcount = in.readInt();
        this.html5_path = in.readString();
        this.html5_3dpreview = in.readString();
        this.original = in.readString();
        this.original_offline = in.readString();
        this.app_config = in.readString();
        this.iscanview = in.readInt();
        this.max_quality = in.readInt();
        this.default_quality = in.readInt();
        // UserInfo's class loader lets the parcel find the class named by writeParcelable and its
        // CREATOR.
        this.authorInfo = in.readParcelable(UserInfo.class.getClassLoader());
        // Read last, as it is written last; a field added to the class goes at the same place in
        // both methods.
        this.playbackUrl = in.readString();
    }

    /**
     * Always rebuilds a plain PlayerData; a subclass with its own fields needs its own CREATOR to
     * come back as itself.
     */
    public static final Creator<PlayerData> CREATOR = new Creator<PlayerData>()
    {
        @Override
        public PlayerData createFromParcel(Parcel source)
        {
            return new PlayerData(source);
        }

        @Override
        public PlayerData[] newArray(int size)
        {
            // Used by Parcel when reading arrays of PlayerData; the slots start null.
            return new PlayerData[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero: no file descriptors are written into the parcel.
        return 0;
    }
}
