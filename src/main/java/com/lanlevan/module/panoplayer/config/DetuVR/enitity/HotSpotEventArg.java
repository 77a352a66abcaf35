/*
 * Wraps a hotspot's event target and turns it into the JSON string that RoamUtils stores as a
 * Hotspot's eventarg; it can also travel in a parcel.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class HotSpotEventArg implements Parcelable
{

	public String target;

	public HotSpotEventArg(String target)
	{
		this.target = target;
	}

	public String getJson()
	{
		// Yields {"target":"..."}. org.json drops a key that is put with null, so a null target
		// gives {}.
		JSONObject object = new JSONObject();
		try
		{
			object.put("target", target);
		}
		catch (JSONException e)
		{
			// The exception is only logged, and the object is still returned as JSON.
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.target);
	}

	protected HotSpotEventArg(Parcel in)
	{
		this.target = in.readString();
	}

	public static final Parcelable.Creator<HotSpotEventArg> CREATOR = new Parcelable.Creator<HotSpotEventArg>()
	{
		@Override
		public HotSpotEventArg createFromParcel(Parcel source)
		{
			return new HotSpotEventArg(source);
		}

		@Override
		public HotSpotEventArg[] newArray(int size)
		{
			return new HotSpotEventArg[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
