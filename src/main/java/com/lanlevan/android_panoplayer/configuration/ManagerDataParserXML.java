/*
 * Turns a DetuVr XML configuration string into a ManagerData tree using a pull parser.
 * configureManagerData escapes the text and streams it to ParseXML, which moves to the root and
 * calls readDetuVr. readDetuVr hands settings, scenes and top-level background music to their
 * readers, and readScene in turn reads each scene's preview, image, view, hotspot and music
 * children. Each reader is entered on its element's START_TAG and reads up to an END_TAG, so the
 * caller's next() carries on with the sibling; skip passes over unknown elements. All readers
 * write into the one shared managerData and pass it to PanoPlayerUrl.filterUrl for url attributes.
 */
package com.lanlevan.android_panoplayer.configuration;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.lanlevan.android_panoplayer.PanoPlayerUrl;
import com.lanlevan.android_panoplayer.core.DLog;
import com.lanlevan.android_panoplayer.core.PLMath;
import com.lanlevan.android_panoplayer.data.ManagerData;
import com.lanlevan.android_panoplayer.data.Settings;
import com.lanlevan.android_panoplayer.data.panoramas.BackMusic;
import com.lanlevan.android_panoplayer.data.panoramas.Hotspot;
import com.lanlevan.android_panoplayer.data.panoramas.PanoramaData;
import com.lanlevan.android_panoplayer.data.panoramas.Scenes;
import com.player.panoplayer.enitity.PanoDeviceId;
import com.player.panoplayer.enitity.PanoNodeImage;
import com.player.panoplayer.enitity.PanoNodePreview;
import com.player.panoplayer.enitity.PanoNodeView;
import com.player.panoplayer.enitity.PanoResourceType;
import com.player.panoplayer.enitity.PanoViewMode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManagerDataParserXML {

	/**
	 * Log tag passed to DLog when an image attribute fails to parse.
	 */
	private static final String TAG = "ManagerDataParserXM";
	/**
	 * Created on the first configureManagerData call and reused on later ones, so a second parse
	 * writes into the same object; each reader stores its results here.
	 */
	private ManagerData managerData;
	/**
	 * Passed as the namespace to require; a null namespace is not checked, so only the element
	 * name has to match, which fits with namespace processing being turned off.
	 */
	private String ns = null;

	public ManagerDataParserXML() {
	}

	/**
	 * Returns null for null or empty content; otherwise returns managerData even when parsing
	 * stopped partway, holding whatever was read before the failure.
	 */
	public ManagerData configureManagerData(String content, String path) {
		if (content == null || TextUtils.isEmpty(content)) {
			return null;
		}
		// Every ampersand is escaped so that a bare '&' in an attribute, such as a URL query
		// "?x=1&y=2", reads back as written instead of stopping the parser.
		content = content.replace("&", "&amp;");
		if (managerData == null) {
			managerData = new ManagerData();
		}
		// Set before parsing because the readers pass managerData to filterUrl along with each url
		// attribute.
		managerData.basePath = path;
		try {
			// Encoded as UTF-8 bytes; ParseXML passes a null encoding, so the parser works out the
			// encoding from the bytes or the XML declaration.
			ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes("utf-8"));
			ParseXML(stream);
		} catch (Exception e) {
			Log.e("PanoPlayer", "configureManagerData is null");
			e.printStackTrace();
		}
		return managerData;
	}

	private void ParseXML(InputStream in) throws IOException {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// With namespace processing off, prefixed names are reported as written and attributes
			// are looked up with a null namespace.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// nextTag passes over the prolog and whitespace to the root START_TAG, which
			// readDetuVr requires to be named DetuVr.
			parser.nextTag();
			readDetuVr(parser);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the root's direct children until an END_TAG ends the loop. Exceptions are printed and
	 * end the walk, leaving earlier results in managerData.
	 */
	private void readDetuVr(XmlPullParser parser) {
		try {
			parser.require(XmlPullParser.START_TAG, ns, "DetuVr");
			while (parser.next() != XmlPullParser.END_TAG) {
				// Text and whitespace between children are passed over.
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("settings")) {
					readSetting(parser);
				} else if (name.equals("scenes")) {
					readScenes(parser);
				} else if (name.endsWith("backgroundmusic")) {
					readDetuVrMusic(parser);
				} else {
					skip(parser);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the init, title, initmode and enablevr attributes into a new Settings that replaces
	 * any earlier one. enablevr is true only for the exact text "true", so "TRUE" or a missing
	 * attribute gives false.
	 */
	private void readSetting(XmlPullParser parser) throws IOException, XmlPullParserException {
		Settings settings = new Settings();
		settings.panoinit = parser.getAttributeValue(null, "init");
		settings.title = parser.getAttributeValue(null, "title");
		settings.initmode = parser.getAttributeValue(null, "initmode");
		if ("true".equals(parser.getAttributeValue(null, "enablevr"))) {
			settings.enablevr = true;
		} else {
			settings.enablevr = false;
		}
		managerData.settings = settings;

		// After the attributes, the loop drains events up to the first END_TAG, which is the
		// closing settings tag when the element is empty or holds only text. The leaf readers
		// below use the same drain.
		parser.require(XmlPullParser.START_TAG, ns, "settings");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	/**
	 * Reads the top-level background music. The url is filtered through filterUrl, the volume
	 * keeps its default if string2Float rejects it, and autoplay is set only for the exact text
	 * "true".
	 */
	private void readDetuVrMusic(XmlPullParser parser) throws IOException, XmlPullParserException {
		BackMusic musicNode = new BackMusic();
		musicNode.url = PanoPlayerUrl.filterUrl(managerData, parser.getAttributeValue(null, "url"));
		try {
			if (parser.getAttributeValue(null, "volume") != null) {
				musicNode.volume = PLMath.string2Float(parser.getAttributeValue(null, "volume"));
			}
		} catch (ParseException e) {
		}

		String autoPlay = parser.getAttributeValue(null, "isautoplay");
		if (autoPlay != null && autoPlay.equals("true")) {
			musicNode.isautoplay = true;
		} else {
			musicNode.isautoplay = false;
		}
		managerData.backmp3 = musicNode;
		parser.require(XmlPullParser.START_TAG, ns, "backgroundmusic");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	private void readScenes(XmlPullParser parser) {
		// A new Scenes replaces any from a previous parse or an earlier scenes element, so only
		// scenes from the last scenes element remain.
		managerData.scenes = new Scenes();
		try {
			parser.require(XmlPullParser.START_TAG, ns, "scenes");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Only scene children are read; anything else is skipped together with its
				// subtree.
				if (name.equals("scene")) {
					readScene(parser);
				} else {
					skip(parser);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one scene: name, title and a filtered thumbnail url from the attributes, then its
	 * child elements.
	 */
	private void readScene(XmlPullParser parser) {
		PanoramaData node = new PanoramaData();
		node.name = parser.getAttributeValue(null, "name");
		node.title = parser.getAttributeValue(null, "title");
		node.thumbUrl = PanoPlayerUrl.filterUrl(managerData, parser.getAttributeValue(null, "thumburl"));
		// Defaults are created first so a scene missing a preview, image or view child still holds
		// non-null objects; the matching reader replaces them.
		node.imageViewData = new PanoNodeView();
		node.preview = new PanoNodePreview();
		node.image = new PanoNodeImage();
		try {
			parser.require(XmlPullParser.START_TAG, ns, "scene");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if (name.equals("preview")) {
					readPreview(node, parser);
				} else if (name.equals("image")) {
					readImage(node, parser);
				} else if (name.equals("view")) {
					readImageViewData(node, parser);
				} else if (name.equals("hotspot")) {
					readHotspot(node, parser);
				} else if (name.equals("backgroundmusic")) {
					readMusic(node, parser);
				} else {
					skip(parser);
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// On a parse error the method returns before the add below, so the list keeps only
			// scenes that were read through to their end.
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		managerData.scenes.panoramalist.add(node);
	}

	/**
	 * Stores the preview type and filtered url on the scene, replacing the default preview.
	 */
	private void readPreview(PanoramaData toFill, XmlPullParser parser) throws IOException, XmlPullParserException {
		PanoNodePreview node = new PanoNodePreview();
		node.type = parser.getAttributeValue(null, "type");
		node.url = PanoPlayerUrl.filterUrl(managerData, parser.getAttributeValue(null, "url"));
		toFill.preview = node;
		parser.require(XmlPullParser.START_TAG, ns, "preview");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	private void readImage(PanoramaData toFill, XmlPullParser parser) throws IOException, XmlPullParserException {
		PanoNodeImage node = new PanoNodeImage();
		try {
			if (parser.getAttributeValue(null, "device") != null) {
				// The device is parsed as a float and then truncated, so "2" and "2.9" both give
				// id 2. A ParseException here skips the remaining attributes in this try (type,
				// biaoding, isreplay_f4 and url), but the node is still stored.
				int id = (int) PLMath.string2Float(parser.getAttributeValue(null, "device"));
				node.panoDeviceId = PanoDeviceId.values(id);
			} else {
				node.panoDeviceId = PanoDeviceId.PanoDeviceId_UNKNOW;
			}
			// Known type texts map to resource types; any other text, or a missing attribute,
			// leaves the PanoNodeImage default.
			String type = parser.getAttributeValue(null, "type");
			if (type != null) {
				if (type.equals("video")) {
					node.panoResourceType = PanoResourceType.VIDEO;
				} else if (type.equals("sphere")) {
					node.panoResourceType = PanoResourceType.SPHERE;
				} else if (type.equals("cube")) {
					node.panoResourceType = PanoResourceType.CUBE;
				} else if (type.equals("obj3D")) {
					node.panoResourceType = PanoResourceType.OBJ3D;
				}
			}
			if (parser.getAttributeValue(null, "biaoding") != null) {
				node.calibration = parser.getAttributeValue(null, "biaoding");
			}
			if (parser.getAttributeValue(null, "isreplay_f4") != null) {
				// parseBoolean ignores case, unlike the exact "true" checks in the other readers,
				// so "True" counts here.
				node.isreplay_f4 = Boolean.parseBoolean(parser.getAttributeValue(null, "isreplay_f4"));
			}
			if (parser.getAttributeValue(null, "url") != null) {
				// The whole attribute goes through filterUrl once, before it is split.
				String url = PanoPlayerUrl.filterUrl(managerData, parser.getAttributeValue(null, "url"));

				// several urls separated by '|'
				if (url.contains("|")) {
					// split takes a regex, so the pipe is escaped. "a.mp4|b.mp4" yields two urls,
					// and trailing empty parts are dropped, so "a.mp4|" yields one.
					String[] parts = url.split("\\|");
					node.urls = new String[parts.length];
					for (int i = 0; i < parts.length; i++) {
						node.urls[i] = parts[i];
					}
				} else {
					// A url without '|' goes into a one-element array, so urls is an array in both
					// cases.
					node.urls = new String[1];
					node.urls[0] = url;
				}
			}
		} catch (ParseException e) {
			DLog.e(TAG, e);
		}
		toFill.image = node;

		parser.require(XmlPullParser.START_TAG, ns, "image");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	/**
	 * Reads the camera view settings. Each numeric attribute is applied only when present;
	 * otherwise the PanoNodeView default stays.
	 */
	private void readImageViewData(PanoramaData toFill, XmlPullParser parser) throws IOException,
			XmlPullParserException {
		PanoNodeView node = new PanoNodeView();
		try {
			// The attributes are parsed in order inside one try. If string2Float rejects, say,
			// vlookat, the block ends and every later attribute from hlookatmin through gyroEnable
			// stays unset, while hlookat keeps its value.
			if (parser.getAttributeValue(null, "hlookat") != null) {
				node.hLookAt = PLMath.string2Float(parser.getAttributeValue(null, "hlookat"));
			}
			if (parser.getAttributeValue(null, "vlookat") != null) {
				node.vLookAt = PLMath.string2Float(parser.getAttributeValue(null, "vlookat"));
			}
			if (parser.getAttributeValue(null, "hlookatmin") != null) {
				node.hLookAtMin = PLMath.string2Float(parser.getAttributeValue(null, "hlookatmin"));
			}
			if (parser.getAttributeValue(null, "hlookatmax") != null) {
				node.hLookAtMax = PLMath.string2Float(parser.getAttributeValue(null, "hlookatmax"));
			}
			if (parser.getAttributeValue(null, "vlookatmin") != null) {
				node.vLookAtMin = PLMath.string2Float(parser.getAttributeValue(null, "vlookatmin"));
			}
			if (parser.getAttributeValue(null, "vlookatmax") != null) {
				node.vLookAtMax = PLMath.string2Float(parser.getAttributeValue(null, "vlookatmax"));
			}
			if (parser.getAttributeValue(null, "vrfov") != null) {
				node.vrFov = PLMath.string2Float(parser.getAttributeValue(null, "vrfov"));
			}
			if (parser.getAttributeValue(null, "righteye") != null) {
				// The attribute names differ from the field names here: righteye feeds
				// VREyeOffset, fov feeds curfov and zScale feeds zOffsetScale.
				node.VREyeOffset = PLMath.string2Float(parser.getAttributeValue(null, "righteye"));
			}
			if (parser.getAttributeValue(null, "fov") != null) {
				node.curfov = PLMath.string2Float(parser.getAttributeValue(null, "fov"));
			}
			if (parser.getAttributeValue(null, "zScale") != null) {
				node.zOffsetScale = PLMath.string2Float(parser.getAttributeValue(null, "zScale"));
			}
			if (parser.getAttributeValue(null, "viewmode") != null) {
				String viewmode = parser.getAttributeValue(null, "viewmode");
				// Matched ignoring case. "vr" maps to VR_HORIZONTAL, "flat" to ORIGINAL and
				// "lineflat" to FLAT; any other text keeps the default mode.
				if ("default".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.DEF;
				} else if ("fisheye".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.FISHEYE;
				} else if ("vr".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.VR_HORIZONTAL;
				} else if ("vr_vertical".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.VR_VERTICAL;
				} else if ("flat".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.ORIGINAL;
				} else if ("littleplanet".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.LITTLEPLANET;
				} else if ("sphere".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.SPHERE;
				} else if ("lineflat".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.FLAT;
				} else if ("space3D".equalsIgnoreCase(viewmode)) {
					node.viewMode = PanoViewMode.SPACE3D;
				}
			}
			if (parser.getAttributeValue(null, "isptselect") != null) {
				node.isPointSelecting = Boolean.parseBoolean(parser.getAttributeValue(null, "isptselect"));
			}
			if (parser.getAttributeValue(null, "gyroEnable") != null) {
				node.gyroEnable = Boolean.parseBoolean(parser.getAttributeValue(null, "gyroEnable"));
			}
		} catch (ParseException e) {
		}
		toFill.imageViewData = node;

		parser.require(XmlPullParser.START_TAG, ns, "view");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	/**
	 * Numeric position and transition attributes are parsed in one try. The string and boolean
	 * attributes are read outside it, so they are still set after a numeric parse failure.
	 */
	private void readHotspot(PanoramaData toFill, XmlPullParser parser) throws IOException, XmlPullParserException {
		Hotspot node = new Hotspot();
		node.name = parser.getAttributeValue(null, "name");
		try {
			if (parser.getAttributeValue(null, "ath") != null) {
				node.ath = PLMath.string2Float(parser.getAttributeValue(null, "ath"));
			}
			if (parser.getAttributeValue(null, "atv") != null) {
				node.atv = PLMath.string2Float(parser.getAttributeValue(null, "atv"));
				// atv is stored negated, so atv="30" becomes -30; nextatv is kept as written.
				node.atv = -node.atv;
			}
			if (parser.getAttributeValue(null, "nextath") != null) {
				node.nextath = PLMath.string2Float(parser.getAttributeValue(null, "nextath"));
			}
			if (parser.getAttributeValue(null, "nextatv") != null) {
				node.nextatv = PLMath.string2Float(parser.getAttributeValue(null, "nextatv"));
			}
			if (parser.getAttributeValue(null, "nextfov") != null) {
				node.nextfov = PLMath.string2Float(parser.getAttributeValue(null, "nextfov"));
			}
			if (parser.getAttributeValue(null, "alpha") != null) {
				node.alpha = PLMath.string2Float(parser.getAttributeValue(null, "alpha"));
			}
			if (parser.getAttributeValue(null, "scale") != null) {
				node.scale = PLMath.string2Float(parser.getAttributeValue(null, "scale"));
			}
			if (parser.getAttributeValue(null, "yoffset") != null) {
				node.yoffset = PLMath.string2Float(parser.getAttributeValue(null, "yoffset"));
			}
		} catch (ParseException e) {
		}

		node.locdata = parser.getAttributeValue(null, "locdata");
		node.eventtype = parser.getAttributeValue(null, "eventtype");
		node.eventarg = parser.getAttributeValue(null, "eventarg");
		node.style = parser.getAttributeValue(null, "style");

		node.stylearg = parser.getAttributeValue(null, "stylearg");

		// hidden, checkrange and isvrtiles are true only for the exact lowercase text "true".
		String hidden = parser.getAttributeValue(null, "hidden");
		if (hidden != null && hidden.equals("true")) {
			node.hidden = true;
		} else {
			node.hidden = false;
		}

		String checkrange = parser.getAttributeValue(null, "checkrange");
		if (checkrange != null && checkrange.equals("true")) {
			node.checkrange = true;
		} else {
			node.checkrange = false;
		}

		String isVRTiles = parser.getAttributeValue(null, "isvrtiles");
		if (isVRTiles != null && isVRTiles.equals("true")) {
			node.isvrtiles = true;
		} else {
			node.isvrtiles = false;
		}

		// The hotspot is appended, in document order, before require checks the element name.
		toFill.hotspotList.add(node);

		parser.require(XmlPullParser.START_TAG, ns, "hotspot");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	/**
	 * Same attribute handling as readDetuVrMusic, but the music is stored on the scene instead of
	 * on the shared data.
	 */
	private void readMusic(PanoramaData toFill, XmlPullParser parser) throws IOException, XmlPullParserException {
		BackMusic node = new BackMusic();
		node.url = PanoPlayerUrl.filterUrl(managerData, parser.getAttributeValue(null, "url"));
		try {
			if (parser.getAttributeValue(null, "volume") != null) {
				node.volume = PLMath.string2Float(parser.getAttributeValue(null, "volume"));
			}
		} catch (ParseException e) {
		}
		String autoPlay = parser.getAttributeValue(null, "isautoplay");
		if (autoPlay != null && autoPlay.equals("true")) {
			node.isautoplay = true;
		} else {
			node.isautoplay = false;
		}
		toFill.backmp3 = node;

		parser.require(XmlPullParser.START_TAG, ns, "backgroundmusic");
		while (parser.next() != XmlPullParser.END_TAG) {
			parser.getEventType();
		}
	}

	/**
	 * Passes over the current element and all its descendants by counting depth. For <a><b/></a>,
	 * depth goes 1, 2, 1, 0, and the loop stops on a's END_TAG, so the caller's next() lands after
	 * it.
	 */
	private void skip(XmlPullParser parser) {
		try {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				// Requires the parser to be on a START_TAG; this unchecked exception is not caught
				// by the handlers below.
				throw new IllegalStateException();
			}
			int depth = 1;
			while (depth != 0) {
				switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
