/*
 * Holds the parsed top-level player configuration: a base path, a debug flag, settings, the scene
 * list and background music. toString prints each part, or the text null where a part is unset.
 */
package com.lanlevan.android_panoplayer.data;

import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.data.panoramas.Scenes;

public class ManagerData
{
	public String basePath = "";
	/* debugModel； true  用来显示精灵数*/
	public boolean debugModel;

	public Settings settings;

	/**
	 * Created eagerly, so a new instance always has an empty scene list rather than null.
	 */
	public Scenes scenes = new Scenes();
	public BackMusic backmp3;

	@Override
	public String toString() {
		String str = "DetuVr: \n " +
				"\n settings=" + (settings==null? "null":settings.toString())
				+ "\n scenes="  + (scenes==null? "null":scenes.toString() )
				+ "\n backgroundmusic=" + (backmp3== null? "null" : backmp3.toString());
		return str;
	}
}
