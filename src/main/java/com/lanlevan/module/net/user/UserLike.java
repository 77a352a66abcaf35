/*
 * Represents one entry of the user's like list, as returned by requestUserLikeDataList. Gson maps
 * the JSON keys id, relationid, createtime, type and collection onto these fields, the last one
 * becoming a nested PlayerData. It can also be sent through a Parcel, writing the four strings and
 * then the PlayerData in the order the Parcel constructor reads them.
 */
package com.lanlevan.module.net.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanlevan.module.net.player.PlayerData;
import com.google.gson.annotations.SerializedName;

public class UserLike implements Parcelable {

    /**
     * The JSON key "id" lands in idLike, so getIdLike returns the like entry's own id.
     */
    @SerializedName("id")
    private String idLike;
    @SerializedName("relationid")
    private String relationid;
    @SerializedName("createtime")
    private String createtime;
    @SerializedName("type")
    private String type;
    /**
     * The nested "collection" object is deserialized as a PlayerData.
     */
    @SerializedName("collection")
    private PlayerData playerData;

    public String getIdLike() {
        return idLike;
    }

    public void setIdLike(String idLike) {
        this.idLike = idLike;
    }

    public String getRelationid() {
        return relationid;
    }

    public void setRelationid(String relationid) {
        this.relationid = relationid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public void setPlayerData(PlayerData playerData) {
        this.playerData = playerData;
    }

    /**
     * Leaves every field null until setters fill them.
     */
    public UserLike() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.idLike);
        dest.writeString(this.relationid);
        dest.writeString(this.createtime);
        dest.writeString(this.type);
        dest.writeParcelable(this.playerData, flags);
    }

    protected UserLike(Parcel in) {
        this.idLike = in.readString();
        this.relationid = in.readString();
        this.createtime = in.readString();
        this.type = in.readString();
        // PlayerData is read with its own class loader so the nested Parcelable can be resolved.
        this.playerData = in.readParcelable(PlayerData.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserLike> CREATOR = new Parcelable.Creator<UserLike>() {
        @Override
        public UserLike createFromParcel(Parcel source) {
            return new UserLike(source);
        }

        @Override
        public UserLike[] newArray(int size) {
            return new UserLike[size];
        }
    };
}
