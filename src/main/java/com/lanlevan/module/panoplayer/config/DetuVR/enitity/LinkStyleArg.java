/*
 * Holds a thumb path and a tunnel path and carries them across Android parcels; unlike
 * HotSpotStyleArg, it has no JSON form and no XML mapping.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkStyleArg implements Parcelable
{

	String thumb;
	String tunnel;

	public String getThumb()
	{
		return thumb;
	}

	public String getTunnel()
	{
		return tunnel;
	}

	public void setThumb(String thumb)
	{
		this.thumb = thumb;
	}

	public void setTunnel(String tunnel)
	{
		this.tunnel = tunnel;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// thumb is written before tunnel, and the Parcel constructor reads them in that same
		// order.
		dest.writeString(this.thumb);
		dest.writeString(this.tunnel);
	}

	public LinkStyleArg()
	{
	}

	protected LinkStyleArg(Parcel in)
	{
		this.thumb = in.readString();
		this.tunnel = in.readString();
	}

	public static final Parcelable.Creator<LinkStyleArg> CREATOR = new Parcelable.Creator<LinkStyleArg>()
	{
		@Override
		public LinkStyleArg createFromParcel(Parcel source)
		{
			return new LinkStyleArg(source);
		}

		@Override
		public LinkStyleArg[] newArray(int size)
		{
			return new LinkStyleArg[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
