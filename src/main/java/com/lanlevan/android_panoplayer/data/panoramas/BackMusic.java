/*
 * Background music options: source url, volume defaulting to 20 and autoplay off unless set,
 * printable for debugging.
 */
package com.lanlevan.android_panoplayer.data.panoramas;

public class BackMusic {
	public float volume= 20;

	public String url;

	public boolean isautoplay = false;

	@Override
	public String toString() {
		String str = "\n backgroundmusic :" + "\n url=" + url + "\n volume=" + volume +
				"\n isautoplay=" + isautoplay;
		return str;
	}
}
