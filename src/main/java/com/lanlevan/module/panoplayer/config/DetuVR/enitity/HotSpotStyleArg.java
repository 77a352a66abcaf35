/*
 * Bundles a hotspot's style values (a thumb path, a tunnel path and three ints) and serializes
 * them to the JSON string kept in a Hotspot's stylearg attribute. RoamUtils later parses that JSON
 * back into this class with Gson to find the thumb and tunnel files.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotStyleArg implements Parcelable
{

	/**
	 * Gson fills these public fields by name from the JSON keys, so each field's name and its key
	 * in getJson must stay the same.
	 */
	public String thumb;
	public String tunnel;
	public int th;
	public int tx;
	public int ty;

	public HotSpotStyleArg(String thumb, String tunnel, int th, int tx, int ty)
	{
		this.thumb = thumb;
		this.tunnel = tunnel;
		this.th = th;
		this.tx = tx;
		this.ty = ty;
	}

	public String getJson()
	{
		JSONObject object = new JSONObject();
		try
		{
			object.put("thumb", thumb);
			object.put("tunnel", tunnel);
			object.put("th", th);
			object.put("tx", tx);
			object.put("ty", ty);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The parcel order is thumb, tunnel, th, tx, ty on both the write and the read side.
		dest.writeString(this.thumb);
		dest.writeString(this.tunnel);
		dest.writeInt(this.th);
		dest.writeInt(this.tx);
		dest.writeInt(this.ty);
	}

	protected HotSpotStyleArg(Parcel in)
	{
		this.thumb = in.readString();
		this.tunnel = in.readString();
		this.th = in.readInt();
		this.tx = in.readInt();
		this.ty = in.readInt();
	}

	public static final Parcelable.Creator<HotSpotStyleArg> CREATOR = new Parcelable.Creator<HotSpotStyleArg>()
	{
		@Override
		public HotSpotStyleArg createFromParcel(Parcel source)
		{
			return new HotSpotStyleArg(source);
		}

		@Override
		public HotSpotStyleArg[] newArray(int size)
		{
			return new HotSpotStyleArg[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
