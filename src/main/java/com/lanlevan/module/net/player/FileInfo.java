/*
 * Holds one media file's metadata, loaded from JSON through Gson names and passed between Android
 * components as a Parcelable. Numeric and boolean values are stored as strings and converted in
 * getters and setters. Empty values read as 0 or false, and non-numeric text makes the getter
 * throw. The object also tracks a Checkable selection flag, a transfer state and progress.
 * Equality goes by id, or by file path when either id is 0.
 */
package com.lanlevan.module.net.player;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Checkable;

import com.lanlevan.module.libs.LogUtil;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileInfo implements Parcelable, Checkable
{
    private static final String TAG = "FileInfo";

    /**
     * Kept as a String like the other numeric fields, so the JSON value can arrive as text.
     * Getters parse it on demand.
     */
    private String id;
    @SerializedName(value = "name")
    private String title;
    private String address;
    @SerializedName(value = "imagedes")
    private String description;
    private String filePath;
    private String thumburl;
    private String fileName;
    private String device;
    private String calibration;
    @SerializedName(value = "uploadtime")
    private String time;
    private String seeSelf;
    private String picmode;
    private String width;
    private String height;
    private float duration;
    /**
     * Gson skips transient fields, so the bundle comes only through the setter or a Parcel.
     */
    private transient Bundle bundle;
    /**
     * Holds one of the FileState constants, starting at None.
     */
    private int fileState = FileState.None;
    /**
     * Starts at -1 until a caller sets it.
     */
    private int share_media = -1;
    private String xmlContent;
    private long progress;
    private int progressPercent;
    private boolean isChecked =false;


    public FileInfo()
    {
    }

    public void setChecked(boolean checked)
    {
        isChecked = checked;
    }

    @Override
    public boolean isChecked()
    {
        return isChecked;
    }

    @Override
    public void toggle()
    {
        isChecked = !isChecked;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    /**
     * Cuts the name at its last dot and stores the result back in the field. A name with several
     * dots loses one more suffix on each call: "a.b.mp4" gives "a.b", then "a".
     */
    public String getFileName()
    {
        if (!TextUtils.isEmpty(fileName) && fileName.contains("."))
        {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }



    public float getDuration()
    {
        return duration;
    }

    public void setDuration(float duration)
    {
        this.duration = duration;
    }


    /**
     * Null or empty text reads as false. Any text other than "true", ignoring case, also gives
     * false.
     */
    boolean parseToBoolean(String str)
    {
        str = TextUtils.isEmpty(str) ? "false" : str;
        return Boolean.parseBoolean(str);
    }

    /**
     * Null or empty text reads as 0. Non-numeric text throws NumberFormatException.
     */
    int parseToInt(String str)
    {
        str = TextUtils.isEmpty(str) ? "0" : str;
        return Integer.parseInt(str);
    }

    long parseToLong(String str)
    {
        str = TextUtils.isEmpty(str) ? "0" : str;
        return Long.parseLong(str);
    }

    String parseToString(boolean str)
    {
        return str + "";
    }

    String parseToString(int str)
    {
        return str + "";
    }

    String parseToString(long str)
    {
        return str + "";
    }

    public int getDevice()
    {
        return parseToInt(device);
    }

    public void setDevice(int device)
    {
        this.device = parseToString(device);
    }

    public String getCalibration()
    {
        return calibration;
    }

    public void setCalibration(String calibration)
    {
        this.calibration = calibration;
    }

    /**
     * The id string is parsed as an int and then widened to long.
     */
    public long getId()
    {
        return parseToInt(id);
    }

    public void setId(long id)
    {
        this.id = parseToString(id);
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setPicmode(int picmode)
    {
        this.picmode = parseToString(picmode);
    }

    /**
     * Normalizes the stored mode. Values outside the known Picmode constants, including the 0 read
     * from an empty field, become Picmode.Pic.
     */
    public int getPicMode()
    {
        return Picmode.toPicMode(getPicmode(), Picmode.Pic);
    }

    public long getWidth()
    {
        return parseToLong(width);
    }

    public void setWidth(long width)
    {
        this.width = parseToString(width);
    }

    public long getHeight()
    {
        return parseToLong(height);
    }

    public void setHeight(long height)
    {
        this.height = parseToString(height);
    }

    public int getFileState()
    {
        return fileState;
    }

    public void setFileState(int fileState)
    {
        this.fileState = fileState;
    }

    public long getProgress()
    {
        return progress;
    }

    public void setProgress(long progress)
    {
        this.progress = progress;
    }

    /**
     * Prefers the millisecond form from getTimeStr. For example, "1234567890" is padded to
     * "1234567890000" and returns 1234567890000. If that string does not parse, it falls back to
     * parsing the raw field.
     */
    public long getTime()
    {

        String timeStr = getTimeStr();
        if (!TextUtils.isEmpty(timeStr)){
            try{
                return Long.parseLong(timeStr);
            } catch (NumberFormatException e){

            }
        }

        return parseToLong(time);
    }


    public Date getTimeData(String format)
    {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(getTime());
        format1.format(date);
        return date;
    }

    public String getTimeStr()
    {
        // A null field becomes the text "null". That text gets padded, fails to parse in getTime,
        // and leads to the fallback there, which returns 0.
        String _time = String.valueOf(time);
        // second-based timestamps are padded to milliseconds
        if (!TextUtils.isEmpty(_time) && _time.length() < 13){
            _time = _time + "000";
        }
        return _time;
    }

    public void setTime(long time)
    {
        this.time = parseToString(time);
    }

    public boolean isSeeSelf()
    {
        return parseToBoolean(seeSelf);
    }

    public void setSeeSelf(boolean seeSelf)
    {
        this.seeSelf = parseToString(seeSelf);
    }

    public int getProgressPercent()
    {
        return progressPercent;
    }

    public void setProgressPercent(int progressPercent)
    {
        this.progressPercent = progressPercent;
    }


    public String getThumburl()
    {
        return thumburl;
    }

    public void setThumburl(String thumburl)
    {
        this.thumburl = thumburl;
    }

    public String getXmlContent()
    {
        return xmlContent;
    }

    public void setXmlContent(String xmlContent)
    {
        this.xmlContent = xmlContent;
    }

    public int getShare_media()
    {
        return share_media;
    }

    public void setShare_media(int share_media)
    {
        this.share_media = share_media;
    }

    public int getPicmode()
    {
        return parseToInt(picmode);
    }

    /**
     * Non-FileInfo arguments and null use Object identity.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof FileInfo))return super.equals(o);
        FileInfo info = (FileInfo) o;
        // If either id is 0, the two objects are compared by file path. For example, ids 0 and 7
        // go to path comparison, while 7 and 7 are equal whatever their paths.
        if (!(info.getId() != 0 && getId() != 0)){
            String path = getFilePath();
            String path2 = info.getFilePath();
            // When either path is empty, only the same instance counts as equal.
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(path2))return super.equals(o);
            boolean b = path.equals(path2);
            if (b)LogUtil.i(TAG,"info.getFilePath() == getFilePath() = :" + path);
            return b;
        }
        boolean b = info.getId() == getId();
        if (b)LogUtil.i(TAG,"info.getId() == getId() = :" + getId());
        return b;
    }

    public Bundle getBundle()
    {
        return bundle;
    }

    public void setBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back one for one.
     * Adding or moving a field needs the same change in both methods, and in any subclass that
     * writes after them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.address);
        dest.writeString(this.description);
        dest.writeString(this.filePath);
        dest.writeString(this.thumburl);
        dest.writeString(this.fileName);
        dest.writeString(this.device);
        dest.writeString(this.calibration);
        dest.writeString(this.xmlContent);
        dest.writeString(this.seeSelf);
        dest.writeString(this.time);
        dest.writeString(this.picmode);
        dest.writeString(this.width);
        dest.writeString(this.height);
        dest.writeInt(this.fileState);
        dest.writeLong(this.progress);
        dest.writeInt(this.progressPercent);
        dest.writeFloat(this.duration);
        dest.writeInt(this.share_media);
        // The boolean is written as a single byte, 1 or 0, and read back with "!= 0".
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
        dest.writeBundle(this.bundle);
    }

    /**
     * Must read each value in exactly the order writeToParcel wrote it. Any mismatch shifts every
     * later field.
     */
    protected FileInfo(Parcel in)
    {
        this.id = in.readString();
        this.title = in.readString();
        this.address = in.readString();
        this.description = in.readString();
        this.filePath = in.readString();
        this.thumburl = in.readString();
        this.fileName = in.readString();
        this.device = in.readString();
        this.calibration = in.readString();
        this.xmlContent = in.readString();
        this.seeSelf = in.readString();
        this.time = in.readString();
        this.picmode = in.readString();
        this.width = in.readString();
        this.height = in.readString();
        this.fileState = in.readInt();
        this.progress = in.readLong();
        this.progressPercent = in.readInt();
        this.duration = in.readFloat();
        this.share_media = in.readInt();
        this.isChecked = in.readByte() != 0;
        this.bundle = in.readBundle();
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>()
    {
        @Override
        public FileInfo createFromParcel(Parcel source)
        {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size)
        {
            return new FileInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
