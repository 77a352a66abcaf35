/*
 * Adds work counts, a credit value and an optional background to the basic user profile, with
 * Parcel support that writes the parent's fields first and then its own in a fixed order.
 * checkUpdateFrom merges a newer copy into this object field by field and reports whether anything
 * changed. It leaves the name, photo and signature fields to UserInfo and the background fields to
 * Background.
 */
package com.lanlevan.module.net.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息
 */
public class UserDetailInfo extends UserInfo {
    private int pano_count;//全景总数

    private int video_count;//视频总数
    private int jianji_count;
    private int credit;

    private Background background;

    /**
     * Copies only the profile fields from the given UserInfo; the counts and credit start at 0,
     * and background starts at null.
     */
    public UserDetailInfo(UserInfo userinfo) {
        super(userinfo);
    }

    public int getCredit() {
        return credit;
    }

    /**
     * Sums the three counts, e.g. 3 panoramas, 2 videos and 1 jianji give 6.
     */
    public int getWorkCount() {
        return pano_count + video_count + jianji_count;
    }

    /**
     * Returns null when there is no background; otherwise returns the background's thumb.
     */
    public String getBackgroundThumb() {
        if (background == null) {
            return null;
        }
        return background.getThumb();
    }

    /**
     * Overwrites each differing field with the newer value in place and returns true if any field
     * changed, including those checked by the parent and by the background. Every comparison runs,
     * so all differences are copied, not just the first one found.
     */
    public boolean checkUpdateFrom(UserDetailInfo newDetailInfo) {
        boolean changed = super.checkUpdateFrom(newDetailInfo);

        if (this.pano_count != newDetailInfo.pano_count) {
            this.pano_count = newDetailInfo.pano_count;
            changed = true;
        }

        if (this.video_count != newDetailInfo.video_count) {
            this.video_count = newDetailInfo.video_count;
            changed = true;
        }

        if (this.jianji_count != newDetailInfo.jianji_count) {
            this.jianji_count = newDetailInfo.jianji_count;
            changed = true;
        }

        if (this.credit != newDetailInfo.credit) {
            this.credit = newDetailInfo.credit;
            changed = true;
        }

        changed |= background.checkUpdateFrom(newDetailInfo.background);

        return changed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.pano_count);
        dest.writeInt(this.video_count);
        dest.writeInt(this.jianji_count);
        dest.writeInt(this.credit);
        // The background is written as a nested Parcelable with the same flags, and read back with
        // Background's class loader.
        dest.writeParcelable(this.background, flags);
    }

    protected UserDetailInfo(Parcel in) {
        super(in);
        this.pano_count = in.readInt();
        this.video_count = in.readInt();
        this.jianji_count = in.readInt();
        this.credit = in.readInt();
        this.background = in.readParcelable(Background.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UserDetailInfo> CREATOR = new Parcelable.Creator<UserDetailInfo>() {
        @Override
        public UserDetailInfo createFromParcel(Parcel source) {
            return new UserDetailInfo(source);
        }

        @Override
        public UserDetailInfo[] newArray(int size) {
            return new UserDetailInfo[size];
        }
    };

    /**
     * Holds the background thumbnail and the background JSON config string; its only constructor
     * reads from a Parcel.
     */
    public static class Background implements Parcelable {
        private String thumb;//背景图片缩略图
        private String app_config;//背景json

        protected Background(Parcel in) {
            this.thumb = in.readString();
            this.app_config = in.readString();
        }

        public String getThumb() {
            return thumb;
        }

        public String getApp_config() {
            return app_config;
        }

        /**
         * Copies thumb and app_config from the newer background when they differ, and reports
         * whether either one changed.
         */
        public boolean checkUpdateFrom(Background newBackground) {
            boolean changed = false;

            if (!this.thumb.equals(newBackground.thumb)) {
                this.thumb = newBackground.thumb;
                changed = true;
            }

            if (!this.app_config.equals(newBackground.app_config)) {
                this.app_config = newBackground.app_config;
                changed = true;
            }

            return changed;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.thumb);
            dest.writeString(this.app_config);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Background> CREATOR = new Creator<Background>() {
            @Override
            public Background createFromParcel(Parcel source) {
                return new Background(source);
            }

            @Override
            public Background[] newArray(int size) {
                return new Background[size];
            }
        };
    }
}
