/*
 * Extends PlayerData with where the item plays from and an optional link to the next item to play.
 * setPlayerData copies an existing PlayerData into this object through its getters and setters.
 * Parcelling writes the parent's fields first, then the source ordinal and the next item, and the
 * Parcel constructor reads them back in that same order.
 */
package com.lanlevan.module.net.player;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaySourceInfo extends PlayerData implements Parcelable
{

    public PlaySourceInfo(){}

    private DataSource source = DataSource.Local;

    private PlaySourceInfo nextPlaySourceInfo;

    /**
     * A null source, which can come from a Parcel holding -1, reads as DataSource.Local.
     */
    public DataSource getSource()
    {
        return source == null ? DataSource.Local : source;
    }

    public void setSource(DataSource source)
    {
        this.source = source;
    }


    public PlaySourceInfo getNextPlaySourceInfo()
    {
        return nextPlaySourceInfo;
    }

    public void setNextPlaySourceInfo(PlaySourceInfo nextPlaySourceInfo)
    {
        this.nextPlaySourceInfo = nextPlaySourceInfo;
    }

    /**
     * Copies values through getters, so the stored form is normalized. A picmode outside the known
     * set becomes Pic, and a time given in seconds is stored in milliseconds, so "1234567890"
     * becomes "1234567890000". The source and the next-item link are not copied, and the bundle is
     * shared by reference, not duplicated.
     */
    public void setPlayerData(PlayerData data)
    {
        setAddress(data.getAddress());
        setDuration(data.getDuration());
        setFileState(data.getFileState());
        setHeight(data.getHeight());
        setWidth(data.getWidth());
        setProgress(data.getProgress());
        setSeeSelf(data.isSeeSelf());
        setId(data.getId());
        setShare_media(data.getShare_media());
        setPicmode(data.getPicMode());
        setFileName(data.getFileName());
        setFilePath(data.getFilePath());
        setDevice(data.getDevice());
        setCalibration(data.getCalibration());
        setDescription(data.getDescription());
        setTime(data.getTime());
        setTitle(data.getTitle());
        setStars(data.getStars());
        setIs_like(data.is_like());
        setSyncstatus(data.getSyncstatus());
        setLike_count(data.getLike_count());
        setCommon_count(data.getCommon_count());
        setCutsize(data.getCutsize());
        setImagesize(data.getImagesize());
        setDevicename(data.getDevicename());
        setViewcount(data.getViewcount());
        setHtml5_path(data.getHtml5_path());
        setHtml5_3dpreview(data.getHtml5_3dpreview());
        setThumburl(data.getThumburl());
        setOriginal(data.getOriginal());
        setOriginal_offline(data.getOriginal_offline());
        setApp_config(data.getApp_config());
        setXmlContent(data.getXmlContent());
        setIscanview(data.getIscanview());
        setMax_quality(data.getMax_quality());
        setDefault_quality(data.getDefault_quality());
        setAuthorInfo(data.getAuthorInfo());
        setBundle(data.getBundle());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        // Writes -1 for a null source so that the constructor can restore null. Otherwise it
        // writes the enum ordinal, which depends on the declaration order of DataSource.
        dest.writeInt(this.source == null ? -1 : this.source.ordinal());
        // Writing the next item recurses through the whole linked chain of PlaySourceInfo objects.
        dest.writeParcelable(this.nextPlaySourceInfo, flags);
    }

    protected PlaySourceInfo(Parcel in)
    {
        // The parent's fields come first in the Parcel, matching writeToParcel, which calls super
        // before writing its own values.
        super(in);
        int tmpSource = in.readInt();
        this.source = tmpSource == -1 ? null : DataSource.values()[tmpSource];
        // Reads with this class's loader so the nested PlaySourceInfo can be rebuilt through its
        // CREATOR.
        this.nextPlaySourceInfo = in.readParcelable(PlaySourceInfo.class.getClassLoader());
    }

    public static final Creator<PlaySourceInfo> CREATOR = new Creator<PlaySourceInfo>()
    {
        @Override
        public PlaySourceInfo createFromParcel(Parcel source)
        {
            return new PlaySourceInfo(source);
        }

        @Override
        public PlaySourceInfo[] newArray(int size)
        {
            return new PlaySourceInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
