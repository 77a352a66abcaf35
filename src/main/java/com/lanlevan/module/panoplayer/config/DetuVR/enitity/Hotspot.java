/*
 * Models one hotspot element of a scene: Simple XML maps its attributes, and the object can be
 * passed in a parcel. Position, alpha and scale are plain floats, so an attribute absent from the
 * XML leaves 0, while hidden is a Boolean that stays null. The stylearg and eventarg attributes
 * hold JSON strings produced by HotSpotStyleArg and HotSpotEventArg. eventtype and style hold
 * lowercased names from the two nested enums.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "hotspot", strict = false)
public class Hotspot implements Parcelable
{

	/**
	 * JSON text with thumb, tunnel, th, tx and ty; RoamUtils reads thumb and tunnel from it to
	 * check hotspot files.
	 */
	@Attribute(name = "stylearg", required = false)
	String stylearg;
	@Attribute(name = "atv", required = false)
	float atv;
	@Attribute(name = "ath", required = false)
	float ath;
	@Attribute(name = "hidden", required = false)
	Boolean hidden;
	@Attribute(name = "locdata", required = false)
	float locdata;
	@Attribute(name = "alpha", required = false)
	float alpha;
	@Attribute(name = "name", required = false)
	String name;
	@Attribute(name = "scale", required = false)
	float scale;
	@Attribute(name = "eventtype", required = false)
	String eventtype;
	@Attribute(name = "style", required = false)
	String style;
	@Attribute(name = "eventarg", required = false)
	String eventarg;

	public String getStylearg()
	{
		return stylearg;
	}

	public void setStylearg(String stylearg)
	{
		this.stylearg = stylearg;
	}

	public float getAtv()
	{
		return atv;
	}

	public void setAtv(float atv)
	{
		this.atv = atv;
	}

	public float getAth()
	{
		return ath;
	}

	public void setAth(float ath)
	{
		this.ath = ath;
	}

	public Boolean getHidden()
	{
		return hidden;
	}

	public void setHidden(Boolean hidden)
	{
		this.hidden = hidden;
	}

	public float getLocdata()
	{
		return locdata;
	}

	public void setLocdata(float locdata)
	{
		this.locdata = locdata;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public float getScale()
	{
		return scale;
	}

	public void setScale(float scale)
	{
		this.scale = scale;
	}

	public String getEventtype()
	{
		return eventtype;
	}

	public void setEventtype(String eventtype)
	{
		this.eventtype = eventtype;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public String getEventarg()
	{
		return eventarg;
	}

	public void setEventarg(String eventarg)
	{
		this.eventarg = eventarg;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Eleven fields are written in declaration order, and hidden goes through writeValue so
		// that null survives. The Parcel constructor reads the same sequence, so adding or moving
		// a field means changing both sides.
		dest.writeString(this.stylearg);
		dest.writeFloat(this.atv);
		dest.writeFloat(this.ath);
		dest.writeValue(this.hidden);
		dest.writeFloat(this.locdata);
		dest.writeFloat(this.alpha);
		dest.writeString(this.name);
		dest.writeFloat(this.scale);
		dest.writeString(this.eventtype);
		dest.writeString(this.style);
		dest.writeString(this.eventarg);
	}

	public Hotspot()
	{
	}

	protected Hotspot(Parcel in)
	{
		this.stylearg = in.readString();
		this.atv = in.readFloat();
		this.ath = in.readFloat();
		// The cast matches the Boolean stored by writeValue, and a null hidden reads back as null.
		this.hidden = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.locdata = in.readFloat();
		this.alpha = in.readFloat();
		this.name = in.readString();
		this.scale = in.readFloat();
		this.eventtype = in.readString();
		this.style = in.readString();
		this.eventarg = in.readString();
	}

	public static final Parcelable.Creator<Hotspot> CREATOR = new Parcelable.Creator<Hotspot>()
	{
		@Override
		public Hotspot createFromParcel(Parcel source)
		{
			return new Hotspot(source);
		}

		@Override
		public Hotspot[] newArray(int size)
		{
			return new Hotspot[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	public enum HotSpotEventType
	{
		LINK, SOUND;

		/**
		 * Lowercases the constant name, so LINK gives "link" and SOUND gives "sound"; a null item
		 * throws NullPointerException.
		 */
		public static String getStringValue(HotSpotEventType item)
		{
			return item.name().toLowerCase();
		}
	}

	public enum HotSpotStyle
	{
		LINKPOINT, SOUND;

		/**
		 * LINKPOINT gives "linkpoint", and SOUND here also gives "sound", the same text as the
		 * event type constant.
		 */
		public static String getStringValue(HotSpotStyle item)
		{
			return item.name().toLowerCase();
		}
	}
}
