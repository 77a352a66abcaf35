/*
 * Holds a user's public profile and a follow flag. It writes nickname, domain name, photo,
 * signature and follow flag to a Parcel in one fixed order that the Parcel constructor reads back.
 * checkUpdateFrom lets a cached instance take in a newer one in place.
 */
package com.lanlevan.module.net.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserInfo implements Parcelable {
    private String nickname;//用户昵称
    private String domainname;//用户域名
    private String headphoto;//用户头像

    private String personalinfo;//个性签名
    private String sex;
    private String address;

    private boolean is_follow;//是否有关注

    /**
     * Copies nickname, domain name, photo, signature and the follow flag from the given instance;
     * sex and address stay null.
     */
    public UserInfo(UserInfo copy) {
        this.nickname = copy.nickname;
        this.domainname = copy.domainname;
        this.headphoto = copy.headphoto;
        this.personalinfo = copy.personalinfo;
        this.is_follow = copy.is_follow;
    }

    /**
     * Compares only nickname, headphoto and personalinfo, copies each value that differs, and
     * returns true if any did; domain name and follow flag are left as they are. Since equals is
     * called on this object's fields, they must be non-null.
     */
    public boolean checkUpdateFrom(UserInfo newUserInfo) {
        boolean changed = false;

        if (!this.nickname.equals(newUserInfo.nickname)) {
            this.nickname = newUserInfo.nickname;
            changed = true;
        }

        if (!this.headphoto.equals(newUserInfo.headphoto)) {
            this.headphoto = newUserInfo.headphoto;
            changed = true;
        }

        if (!this.personalinfo.equals(newUserInfo.personalinfo)) {
            this.personalinfo = newUserInfo.personalinfo;
            changed = true;
        }

        return changed;
    }

    /**
     * Returns the same value as isIs_follow; the annotation only silences an IDE inspection about
     * callers negating the result.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean is_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public String getDomainname() {
        return domainname;
    }

    public String getHeadphoto() {
        return headphoto;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPersonalinfo() {
        return personalinfo;
    }

    public void setHeadphoto(String headphoto) {
        this.headphoto = headphoto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        dest.writeString(this.domainname);
        dest.writeString(this.headphoto);
        dest.writeString(this.personalinfo);
        // The boolean travels as one byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.is_follow ? (byte) 1 : (byte) 0);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDomainname(String domainname) {
        this.domainname = domainname;
    }

    public void setPersonalinfo(String personalinfo) {
        this.personalinfo = personalinfo;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; subclasses call this first
     * and then read their own fields.
     */
    protected UserInfo(Parcel in) {
        this.nickname = in.readString();
        this.domainname = in.readString();
        this.headphoto = in.readString();
        this.personalinfo = in.readString();
        this.is_follow = in.readByte() != 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
