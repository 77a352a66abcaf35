/*
 * Holds one mark on a picture: two angles and a text label, which can be passed through a Parcel.
 * The fields are set through public setters, while the getters are private. The write order,
 * angleY then angleX then text, must match the read order in the Parcel constructor.
 */
package com.lanlevan.module.net.player;

import android.os.Parcel;
import android.os.Parcelable;

public class Picmark implements Parcelable
{
    private double angleY;
    private double angleX;
    private String text;

    private double getAngleY()
    {
        return angleY;
    }

    private double getAngleX()
    {
        return angleX;
    }

    private String getText()
    {
        return text;
    }

    public void setAngleY(double angleY)
    {
        this.angleY = angleY;
    }

    public void setAngleX(double angleX)
    {
        this.angleX = angleX;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * A reader must take two doubles and then a string, in this order, to match the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeDouble(this.angleY);
        dest.writeDouble(this.angleX);
        dest.writeString(this.text);
    }

    public Picmark()
    {
    }

    protected Picmark(Parcel in)
    {
        this.angleY = in.readDouble();
        this.angleX = in.readDouble();
        this.text = in.readString();
    }

    public static final Creator<Picmark> CREATOR = new Creator<Picmark>()
    {
        @Override
        public Picmark createFromParcel(Parcel source)
        {
            return new Picmark(source);
        }

        @Override
        public Picmark[] newArray(int size)
        {
            return new Picmark[size];
        }
    };
}
