/*
 * Extends the detailed user profile with the signed-in account's code, mobile number and id, and
 * carries them through an Android Parcel after the parent's fields. Setting the code or id also
 * writes it straight into NetIdentity's preferences, so the stored login state follows these
 * setters.
 */
package com.lanlevan.module.net.user;

import android.os.Parcel;
import android.os.Parcelable;

public class MineDetailInfo extends UserDetailInfo {

    private String usercode;
    private String mobile;
    private String userid;

    public String getUsercode() {
        return usercode;
    }

    /**
     * Persists the code at once; isLogin treats an empty stored code as logged out.
     */
    public void setUsercode(String usercode) {
        this.usercode = usercode;
        NetIdentity.saveUserCode(usercode);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserId() {
        return userid;
    }

    public void setUserId(String userid) {
        this.userid = userid;
        NetIdentity.saveUserId(userid);
    }

    public String getMobile() {
        return mobile;
    }


    /**
     * Appends the three account strings after everything the parent writes; the Parcel constructor
     * must read them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.usercode);
        dest.writeString(this.mobile);
        dest.writeString(this.userid);
    }

    protected MineDetailInfo(Parcel in) {
        super(in);
        this.usercode = in.readString();
        this.mobile = in.readString();
        this.userid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MineDetailInfo> CREATOR = new Parcelable.Creator<MineDetailInfo>() {
        @Override
        public MineDetailInfo createFromParcel(Parcel source) {
            return new MineDetailInfo(source);
        }

        @Override
        public MineDetailInfo[] newArray(int size) {
            return new MineDetailInfo[size];
        }
    };
}
