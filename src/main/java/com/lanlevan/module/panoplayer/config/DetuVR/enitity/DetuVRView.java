/*
 * Models a tour's view element, mapping nine optional attributes with Simple XML and passing them
 * between Android components as a Parcelable. Every attribute uses a boxed or String type, so an
 * attribute missing from the XML stays null after parsing and after a parcel round trip. The write
 * and read sides of the parcel list the fields in the same order, which keeps the values lined up.
 */
package com.lanlevan.module.panoplayer.config.DetuVR.enitity;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Non-strict, so attributes of the view element that aren't mapped here are ignored on read.
 */
@Root(name = "view", strict = false)
public class DetuVRView implements Parcelable
{

	@Attribute(name = "righteye", required = false)
	Integer righteye;
	@Attribute(name = "vlookat", required = false)
	Integer vlookat;
	@Attribute(name = "defovmax", required = false)
	Integer defovmax;
	@Attribute(name = "vrfov", required = false)
	Integer vrfov;
	@Attribute(name = "fovmax", required = false)
	Integer fovmax;
	@Attribute(name = "hlookat", required = false)
	Integer hlookat;
	@Attribute(name = "viewmode", required = false)
	String viewmode;
	@Attribute(name = "fov", required = false)
	Integer fov;
	/**
	 * vrz is read as a Double, while the other numeric attributes are read as Integer.
	 */
	@Attribute(name = "vrz", required = false)
	Double vrz;

	public Integer getRighteye()
	{
		return righteye;
	}

	public void setRighteye(Integer righteye)
	{
		this.righteye = righteye;
	}

	public Integer getVlookat()
	{
		return vlookat;
	}

	public void setVlookat(Integer vlookat)
	{
		this.vlookat = vlookat;
	}

	public Integer getDefovmax()
	{
		return defovmax;
	}

	public void setDefovmax(Integer defovmax)
	{
		this.defovmax = defovmax;
	}

	public Integer getVrfov()
	{
		return vrfov;
	}

	public void setVrfov(Integer vrfov)
	{
		this.vrfov = vrfov;
	}

	public Integer getFovmax()
	{
		return fovmax;
	}

	public void setFovmax(Integer fovmax)
	{
		this.fovmax = fovmax;
	}

	public Integer getHlookat()
	{
		return hlookat;
	}

	public void setHlookat(Integer hlookat)
	{
		this.hlookat = hlookat;
	}

	public String getViewmode()
	{
		return viewmode;
	}

	public void setViewmode(String viewmode)
	{
		this.viewmode = viewmode;
	}

	public Integer getFov()
	{
		return fov;
	}

	public void setFov(Integer fov)
	{
		this.fov = fov;
	}

	public Double getVrz()
	{
		return vrz;
	}

	public void setVrz(Double vrz)
	{
		this.vrz = vrz;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the nine fields in declaration order, with viewmode as a plain string. The
		// constructor below must read them back in exactly this order and with the same types, or
		// later fields get the wrong values.
		dest.writeValue(this.righteye);
		dest.writeValue(this.vlookat);
		dest.writeValue(this.defovmax);
		dest.writeValue(this.vrfov);
		dest.writeValue(this.fovmax);
		dest.writeValue(this.hlookat);
		dest.writeString(this.viewmode);
		dest.writeValue(this.fov);
		dest.writeValue(this.vrz);
	}

	public DetuVRView()
	{
	}

	protected DetuVRView(Parcel in)
	{
		// readValue returns whatever writeValue stored, including null, and each cast relies on
		// the type written above.
		this.righteye = (Integer) in.readValue(Integer.class.getClassLoader());
		this.vlookat = (Integer) in.readValue(Integer.class.getClassLoader());
		this.defovmax = (Integer) in.readValue(Integer.class.getClassLoader());
		this.vrfov = (Integer) in.readValue(Integer.class.getClassLoader());
		this.fovmax = (Integer) in.readValue(Integer.class.getClassLoader());
		this.hlookat = (Integer) in.readValue(Integer.class.getClassLoader());
		this.viewmode = in.readString();
		this.fov = (Integer) in.readValue(Integer.class.getClassLoader());
		this.vrz = (Double) in.readValue(Double.class.getClassLoader());
	}

	public static final Parcelable.Creator<DetuVRView> CREATOR = new Parcelable.Creator<DetuVRView>()
	{
		@Override
		public DetuVRView createFromParcel(Parcel source)
		{
			return new DetuVRView(source);
		}

		@Override
		public DetuVRView[] newArray(int size)
		{
			return new DetuVRView[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}
}
