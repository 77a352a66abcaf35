/*
 * Describes one captured file of a scene: ids, a camera URL and id, an upload URL, the local file
 * path, a state and two progress lengths. It can be built empty, with only a project id, or with
 * every field. Like the scene and project classes, it travels through Parcel, copies itself with
 * clone and renders itself as JSON.
 */
package com.lanlevan.f4plus.ui.account.project.mode;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PanoramicFile implements Parcelable,Cloneable {
    private Long id;
    private Long projectId;
    private String cameraUrl;
    private Long signId;
    private String uploadUrl;
    private String cameraId;
    private String filePath;
    /**
     * Defaults to 1 for the no-argument and projectId constructors. The full constructor and the
     * Parcel constructor overwrite it.
     */
    private int state = 1;
    private long soFarLength;
    private long totalLength;

    public PanoramicFile() {
    }

    /**
     * Reads in the same order writeToParcel writes. The Long fields id, projectId and signId use
     * readValue so that nulls come back as null.
     */
    protected PanoramicFile(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        projectId = (Long) in.readValue(Long.class.getClassLoader());
        cameraUrl = in.readString();
        signId = (Long) in.readValue(Long.class.getClassLoader());
        uploadUrl = in.readString();
        cameraId = in.readString();
        filePath = in.readString();
        state = in.readInt();
        soFarLength = in.readLong();
        totalLength = in.readLong();
    }
    /**
     * Leaves every other field at its default: null references, zero lengths and state 1.
     */
    public PanoramicFile(Long projectId) {
        this.projectId = projectId;
    }



    public PanoramicFile(Long id, Long projectId, String cameraUrl, Long signId, String uploadUrl, String cameraId, String filePath, int state, long soFarLength, long totalLength) {
        this.id = id;
        this.projectId = projectId;
        this.cameraUrl = cameraUrl;
        this.signId = signId;
        this.uploadUrl = uploadUrl;
        this.cameraId = cameraId;
        this.filePath = filePath;
        this.state = state;
        this.soFarLength = soFarLength;
        this.totalLength = totalLength;
    }

    public String getCameraUrl() {
        return cameraUrl;
    }

    public void setCameraUrl(String cameraUrl) {
        this.cameraUrl = cameraUrl;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Widens the int to long and stores it, with the same result as the long overload. An int
     * argument selects this overload at compile time.
     */
    public void setTotalLength(int totalLength) {
        this.totalLength = totalLength;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public long getSoFarLength() {
        return soFarLength;
    }

    public void setSoFarLength(long soFarLength) {
        this.soFarLength = soFarLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public Long getSignId() {
        return signId;
    }

    public void setSignId(Long signId) {
        this.signId = signId;
    }

    /**
     * Copies field by field through super.clone. Every field is a primitive, a String or a Long,
     * all of them immutable, so the copy shares no mutable state with the original. Returns null
     * only if super.clone throws.
     */
    @Override
    public PanoramicFile clone() {
        PanoramicFile mFile =null;
        try {
            mFile = (PanoramicFile) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mFile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(projectId);
        dest.writeString(cameraUrl);
        dest.writeValue(signId);
        dest.writeString(uploadUrl);
        dest.writeString(cameraId);
        dest.writeString(filePath);
        dest.writeInt(state);
        dest.writeLong(soFarLength);
        dest.writeLong(totalLength);
    }

    /**
     * Lets Parcelable find the class. createFromParcel hands the Parcel to the protected
     * constructor, and newArray supplies typed arrays.
     */
    public static final Creator<PanoramicFile> CREATOR = new Creator<PanoramicFile>() {
        @Override
        public PanoramicFile createFromParcel(Parcel in) {
            return new PanoramicFile(in);
        }

        @Override
        public PanoramicFile[] newArray(int size) {
            return new PanoramicFile[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null ids, a null signId and null strings drop out of the object, because JSONObject.put
     * removes the key for a null value. state and both lengths are always present.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id",id);
            jsonObject.put("projectId",projectId);
            jsonObject.put("cameraUrl",cameraUrl);
            jsonObject.put("signId",signId);
            jsonObject.put("uploadUrl",uploadUrl);
            jsonObject.put("cameraId",cameraId);
            jsonObject.put("filePath",filePath);
            jsonObject.put("state",state);
            jsonObject.put("soFarLength",soFarLength);
            jsonObject.put("totalLength",totalLength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
