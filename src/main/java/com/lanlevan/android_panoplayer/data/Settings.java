/*
 * Plain holder for player start-up options (panoinit, initmode, VR flag, title), with a multi-line
 * toString for logging.
 */
package com.lanlevan.android_panoplayer.data;

public class Settings {
	/* true 表示是上下拼图 */
	public boolean enablevr;

	public String panoinit;
	/*vtile  上下拼图*/
	public String initmode;
	/*天际框标题*/
	public String title;

	@Override
	public String toString() {
		String str = "settings: " + "\n init=" + panoinit + "\n initmode=" + initmode +
				"\n enablevr=" + enablevr + "\n title=" + title;
		return str;
	}
}
