/*
 * Models one scene of a project. It holds the list of PanoramicFile captures and a position on a
 * map, given by point, mapWidth, mapHeight, scale and orientation. It also holds display fields
 * such as title, thumbnail and color, and a checked flag that list views can select through
 * Checkable. A scene counts as captured only once it holds at least four files, and the project
 * relies on this for its scene count and waiting check. The scene crosses component boundaries
 * through Parcel, copies itself with clone and renders itself as JSON, and its Parcel read order
 * must match its write order.
 */
package com.lanlevan.f4plus.ui.account.project.mode;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Panoramic implements Parcelable, Cloneable, Checkable {

    private String calibration;
    private String weightImgPath;
    private String title;
    private String desc;
    private String thumbUrl;
    private ArrayList<PanoramicFile> panoramicFiles;
    private Point point;
    private String imageUrl;
    private String color;
    private float orientation;//地图朝向
    private boolean checked;
    private int mapWidth;
    private int mapHeight;
    /**
     * Starts at 1 for objects made with the no-argument constructor. The Parcel constructor
     * replaces it with the value that was written.
     */
    private float scale = 1f;

    public Panoramic() {
    }

    /**
     * Mirrors writeToParcel field by field. A mismatch in order shifts every later value,
     * including the typed file list and the point.
     */
    protected Panoramic(Parcel in) {
        calibration = in.readString();
        weightImgPath = in.readString();
        title = in.readString();
        desc = in.readString();
        thumbUrl = in.readString();
        panoramicFiles = in.createTypedArrayList(PanoramicFile.CREATOR);
        point = in.readParcelable(Point.class.getClassLoader());
        imageUrl = in.readString();
        color = in.readString();
        orientation = in.readFloat();
        checked = in.readByte() != 0;
        mapWidth = in.readInt();
        mapHeight = in.readInt();
        scale = in.readFloat();
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public float getOrientation() {
        return orientation;
    }

    public void setOrientation(float orientation) {
        this.orientation = orientation;
    }

    public int getMapWidth() {
        return mapWidth;
    }

    public void setMapWidth(int mapWidth) {
        this.mapWidth = mapWidth;
    }

    public int getMapHeight() {
        return mapHeight;
    }

    public void setMapHeight(int mapHeight) {
        this.mapHeight = mapHeight;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        // Flips the selection flag in place, which is how Checkable list views invert the state.
        checked = !checked;
    }

    /**
     * Two scenes are equal when their first files have the same non-null path (or neither has
     * files yet, as a map point before its photos) and their points are equal. Otherwise this
     * falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof Panoramic) {
            Panoramic other = (Panoramic) obj;

            ArrayList<PanoramicFile> files = other.getPanoramicFiles();
            boolean isPanoramicEquals = false;
            if (files != null && getPanoramicFiles() != null) {
                // Requires both file lists to be non-empty, since get(0) on an empty list throws
                // IndexOutOfBoundsException. Only the first file of each scene is compared.
                String objPath = other.getPanoramicFiles().get(0).getFilePath();
                String thisPath = getPanoramicFiles().get(0).getFilePath();
                isPanoramicEquals = objPath != null && thisPath != null && thisPath.equals(objPath);
            } else {
                isPanoramicEquals = files == null && getPanoramicFiles() == null;
            }

            // Even when the files match, a scene without a point compares by identity only.
            if (isPanoramicEquals && other.getPoint() != null && getPoint() != null) {
                return other.getPoint().equals(getPoint());
            }
        }
        return super.equals(obj);
    }

    /**
     * Any scene with fewer than four files counts as empty. Three files gives true, four gives
     * false, and a null list also gives true.
     */
    public boolean photoEmpty() {
        return panoramicFiles == null || panoramicFiles.isEmpty() || panoramicFiles.size() < 4;
    }

    public ArrayList<PanoramicFile> getPanoramicFiles() {
        return panoramicFiles;
    }

    public void setPanoramicFiles(ArrayList<PanoramicFile> panoramicFiles) {
        this.panoramicFiles = panoramicFiles;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getCalibration() {
        return calibration;
    }

    public void setCalibration(String calibration) {
        this.calibration = calibration;
    }

    public String getWeightImgPath() {
        return weightImgPath;
    }

    public void setWeightImgPath(String weightImgPath) {
        this.weightImgPath = weightImgPath;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    @Override
    public Panoramic clone() {
        Panoramic panoramic = null;
        try {
            panoramic = (Panoramic) super.clone();
            if (panoramicFiles != null && !panoramicFiles.isEmpty()) {
                ArrayList<PanoramicFile> clonedPf = new ArrayList<PanoramicFile>();
                clonedPf.addAll(getPanoramicFiles());
                panoramic.setPanoramicFiles(clonedPf);
            }
            Point p = getPoint();
            if (p != null) {
                panoramic.setPoint(new Point(p));
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return panoramic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(calibration);
        dest.writeString(weightImgPath);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(thumbUrl);
        // A null file list and a null point are both written as markers that the Parcel
        // constructor turns back into null.
        dest.writeTypedList(panoramicFiles);
        dest.writeParcelable(point, flags);
        dest.writeString(imageUrl);
        dest.writeString(color);
        dest.writeFloat(orientation);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(mapWidth);
        dest.writeInt(mapHeight);
        dest.writeFloat(scale);
    }

    public static final Creator<Panoramic> CREATOR = new Creator<Panoramic>() {
        @Override
        public Panoramic createFromParcel(Parcel in) {
            return new Panoramic(in);
        }

        @Override
        public Panoramic[] newArray(int size) {
            return new Panoramic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every scene field except weightImgPath. Unlike the project's JSON, "panoramicFiles"
     * is always present as an array and "point" always as an object. Each is empty when there are
     * no files or no point, so readers can rely on both keys.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("calibration", calibration);
            jsonObject.put("title", title);
            jsonObject.put("desc", desc);
            jsonObject.put("thumbUrl", thumbUrl);

            JSONArray filesJSONArray = new JSONArray();

            if (panoramicFiles != null && !panoramicFiles.isEmpty()) {
                for (PanoramicFile file : panoramicFiles) {
                    filesJSONArray.put(file.getJSONObject());
                }
            }
            jsonObject.put("panoramicFiles", filesJSONArray);
            JSONObject pointObject = new JSONObject();
            if (point != null) {
                pointObject.put("x", point.x);
                pointObject.put("y", point.y);
            }
            jsonObject.put("point", pointObject);
            jsonObject.put("imageUrl", imageUrl);
            jsonObject.put("color", color);
            // The float is widened to double. JSONObject.put rejects NaN or infinite doubles with
            // a JSONException, which the catch below prints, and every key after that point is
            // then left unset.
            jsonObject.put("orientation", orientation);
            jsonObject.put("checked", checked);
            jsonObject.put("mapWidth", mapWidth);
            jsonObject.put("mapHeight", mapHeight);
            jsonObject.put("scale", scale);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
