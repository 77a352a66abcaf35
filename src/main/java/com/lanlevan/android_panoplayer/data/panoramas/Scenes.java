/*
 * Holds the ordered scene list and dumps it for debugging: a header, the text null when the list
 * is null or empty, then each scene in order.
 */
package com.lanlevan.android_panoplayer.data.panoramas;

import java.util.ArrayList;
import java.util.List;

public class Scenes {
	// sence 的长度就是精灵页的个数

    public List<PanoramaData> panoramalist = new ArrayList<PanoramaData>();

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("\n scenes:");
		builder.append((panoramalist == null || panoramalist.isEmpty() )? "null" : "");
		// The null check lets toString run even after the list field has been set to null.
		if (panoramalist != null){
			for (PanoramaData data:panoramalist)
				builder.append(data.toString());
		}
		return builder.toString();
	}
}
