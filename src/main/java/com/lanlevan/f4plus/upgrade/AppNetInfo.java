/*
 * Holds one app version record that Simple XML reads from a root element named dict, with one
 * field per child element as named in each annotation. AppUpdateInfo and AppUpgradeManager build
 * it with Persister.read from the raw XML text. Each @Element keeps the default required setting,
 * so a document missing any of these nine children makes the read throw instead of leaving a field
 * null. The must element is read as an int and exposed as a boolean, and every other value, size
 * included, stays a string.
 */
package com.lanlevan.f4plus.upgrade;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 联网获取的app 版本信息xml
 */
@Root(name = "dict")
public class AppNetInfo implements Serializable {
    /**
     * Fixed stream version, so serialized copies stay readable as long as the fields keep their
     * types.
     */
    private static final long serialVersionUID = 1L;

    @Element(name = "key")
    private String netVersion;//版本号（例：1.0.0）

    @Element(name = "string")
    private String upDateInfo;//中文升级说明

    @Element(name = "string-en")
    private String updateInfo_en;//英文升级说明

    @Element(name = "string-tw")
    private String updateInfo_tw;//繁体中文升级说明

    @Element(name = "string-fr")
    private String updateInfo_fr;//法文升级说明

    @Element(name = "md5")
    private String md5;//MD5验证

    @Element(name = "size")
    private String size;//升级包大小

    /**
     * Read as a number, so a non-numeric must value makes the whole parse fail, not just this
     * field.
     */
    @Element(name = "must")
    private int mustUpdate;//是否必须更新

    @Element(name = "url")
    private String downloadUrl;//下载地址

    /**
     * 获取网络APP版本号
     * @return
     */
    public String getNetVersion() {
        return netVersion;
    }

    public void setNetVersion(String netVersion) {
        this.netVersion = netVersion;
    }

    public String getUpDateInfo() {
        return upDateInfo;
    }

    public void setUpDateInfo(String upDateInfo) {
        this.upDateInfo = upDateInfo;
    }

    public String getUpdateInfo_en() {
        return updateInfo_en;
    }

    public void setUpdateInfo_en(String updateInfo_en) {
        this.updateInfo_en = updateInfo_en;
    }

    public String getUpdateInfo_tw() {
        return updateInfo_tw;
    }

    public void setUpdateInfo_tw(String updateInfo_tw) {
        this.updateInfo_tw = updateInfo_tw;
    }

    public String getUpdateInfo_fr() {
        return updateInfo_fr;
    }

    public void setUpdateInfo_fr(String updateInfo_fr) {
        this.updateInfo_fr = updateInfo_fr;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * True only for exactly 1; 0, 2 or any other value means the update is optional.
     */
    public boolean getMustUpdate() {
        return mustUpdate == 1;
    }

    public void setMustUpdate(int mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
