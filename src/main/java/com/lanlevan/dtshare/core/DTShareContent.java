/*
 * Holds one share request: the platform index, an optional title, description and target page URL,
 * the media as either a Bitmap or an image/video path or URL, and a result state. It travels
 * between components as a Parcelable, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order. getShareImageUrl tidies local paths on read and uses
 * shareImageUrlIsNet to decide what counts as network. onlySharePhoto reports whether media was
 * given with no text and no link.
 */
package com.lanlevan.dtshare.core;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

/**
 * DT 分享实体类
 */

public class DTShareContent implements android.os.Parcelable {
    private final static String TAG = "DTShareContent";
    // 分享平台索引
    private int share_media;
    // 分享标题 没有为 NULL
    private String shareTitle;
    // 分享内容  没有为 NULL
    private String shareDescription;
    // 分享图片地址
    private String shareImageUrl;
    // 分享 当前网页  没有为 NULL
    private String shareTargetUrl;
    // 分享图片 数据 (bitmap)
    private Bitmap shareBitmap;
    // 分享结果 取值 DTShareResult 枚举类中
    private DTShareResult shareResult = DTShareResult.WAIT;

    public DTShareContent(int share_media, String shareTitle, String shareDescription, String shareImageUrl, @NonNull Bitmap shareData) {
        this.share_media = share_media;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareImageUrl = shareImageUrl;
        this.shareBitmap = shareData;

        // shareData must not be null, because isRecycled is called on it. A recycled bitmap is
        // only logged, not rejected.
        if (shareBitmap.isRecycled()) {
            Log.e(TAG, " SORRY !!! this share bitmap has be recycled...");
        }

    }


    /**
     * 建议 将 视频或者图片 用网络地址
     *
     * @param share_media
     * @param shareTitle
     * @param shareDescription
     * @param shareImageUrl    视频或者图片 的网络地址
     * @param shareTargetUrl   当前页网络地址  可以为空
     */
    public DTShareContent(int share_media, String shareTitle, String shareDescription, @NonNull String shareImageUrl, @Nullable String shareTargetUrl) {
        this.share_media = share_media;
        this.shareTitle = shareTitle;
        this.shareDescription = shareDescription;
        this.shareImageUrl = shareImageUrl;
        this.shareTargetUrl = shareTargetUrl;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. A stored -1 restores a null
     * shareResult; any other value is taken as the DTShareResult ordinal.
     */
    protected DTShareContent(Parcel in) {
        share_media = in.readInt();
        shareTitle = in.readString();
        shareDescription = in.readString();
        shareImageUrl = in.readString();
        shareTargetUrl = in.readString();
        shareBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        int tmpShareResult = in.readInt();
        shareResult = tmpShareResult == -1 ? null : DTShareResult.values()[tmpShareResult];
    }

    public DTShareContent(int share_media, @NonNull Bitmap shareData) {
        // A bitmap-only share leaves title, description and image path null, and the target URL is
        // never set, so it stays null.
        this(share_media, null, null, null, shareData);
    }

    public DTShareContent(int share_media, @NonNull String shareImageUrl) {
        // A path-only share passes an empty target URL, which onlySharePhoto treats the same as
        // null.
        this(share_media, null, null, shareImageUrl, "");
    }

    // get set.

    public void setShare_media(int share_media) {
        this.share_media = share_media;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareTargetUrl(String shareTargetUrl) {
        this.shareTargetUrl = shareTargetUrl;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public int getShare_media() {
        return share_media;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareImageUrl() {
        // 本地路径 合并重复的路径分隔符
        if (null != shareImageUrl && !shareImageUrlIsNet()) {
            return shareImageUrl.replace("\\\\", "\\").replaceAll("//", "/");
        } else {
            return shareImageUrl;
        }
    }


    public String getShareTargetUrl() {
        return shareTargetUrl;
    }

    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    /**
     * Returns this so the result can be set and the object passed on in one expression.
     */
    public DTShareContent setShareResult(DTShareResult shareResult) {
        this.shareResult = shareResult;
        return this;
    }

    public DTShareResult getShareResult() {
        return shareResult;
    }

    /**
     * 判断是否只分享照片
     *
     * @return
     */
    public boolean onlySharePhoto() {
        // True when title, description and target URL are all null or empty; the media fields are
        // not checked.
        return TextUtils.isEmpty(getShareDescription()) && TextUtils.isEmpty(getShareTargetUrl()) && TextUtils.isEmpty(getShareTitle());
    }

    /**
     * @return 图片路径是否 来源于网络
     */
    private boolean shareImageUrlIsNet() {

        // The path counts as network only when no bitmap is set and URLUtil.isNetworkUrl accepts
        // it as an http or https URL. Both branches log a warning on every call.
        if (getShareBitmap() == null && URLUtil.isNetworkUrl(shareImageUrl)) {
            Log.w(TAG, "图片数据来源于网络...");
            return true;
        }
        Log.w(TAG, "图片数据来源于本地...");
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.share_media);
        dest.writeString(this.shareTitle);
        dest.writeString(this.shareDescription);
        dest.writeString(this.shareImageUrl);
        dest.writeString(this.shareTargetUrl);
        dest.writeParcelable(this.shareBitmap, flags);
        // A null result is stored as -1 so the reading constructor can tell it apart from ordinal
        // 0.
        dest.writeInt(this.shareResult == null ? -1 : this.shareResult.ordinal());
    }

    /**
     * Parcelable requires this creator; createFromParcel rebuilds the object through the protected
     * Parcel constructor.
     */
    public static final Creator<DTShareContent> CREATOR = new Creator<DTShareContent>() {
        @Override
        public DTShareContent createFromParcel(Parcel source) {
            return new DTShareContent(source);
        }

        @Override
        public DTShareContent[] newArray(int size) {
            return new DTShareContent[size];
        }
    };
}
