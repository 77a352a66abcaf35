/*
 * Builds a DetuVr tour in memory step by step, and checks that a tour XML file on disk has every
 * file it points to. Building follows the numbered helpers: settings go on the root, then each
 * Scene gets attributes, a preview, an image and hotspots, and is added to the root's scenes.
 * Hotspot event and style arguments are stored as JSON strings made by HotSpotEventArg and
 * HotSpotStyleArg. The file check reads the XML with the shared Persister, parses the style JSON
 * back with the shared Gson, and resolves every path against the folder that holds the XML.
 */
package com.lanlevan.module.panoplayer.config.DetuVR;

import com.lanlevan.module.panoplayer.config.DetuVR.DetuVr.DetuVrViewMode;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.HotSpotEventArg;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.HotSpotStyleArg;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Hotspot;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Hotspot.HotSpotEventType;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Hotspot.HotSpotStyle;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Image;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Image.ImageType;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Preview;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Scene;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Scenes;
import com.lanlevan.module.panoplayer.config.DetuVR.enitity.Settings;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

public class RoamUtils {

    private static Gson gson = new Gson();
    /**
     * Shared Simple XML reader that checkAllFileExist uses to turn the tour file into a DetuVr
     * tree.
     */
    static Persister persister = new Persister();

    /**
     * 设置 XML settings element
     *
     * @param initName
     * @param vrViewMode
     * @param enableVr
     */
    public static void detuVrStep1AddSettingElement(DetuVr detuVr, int initName, DetuVrViewMode vrViewMode, boolean enableVr, String swfUrl) {
        if(detuVr == null) return;
        Settings setting = new Settings();
        // initName is stored as a decimal string and the view mode as its lowercased name, so (3,
        // DEFAULT) gives init "3" and initMode "default".
        setting.setInit(String.valueOf(initName));
        setting.setInitMode(DetuVrViewMode.getStringByViewMode(vrViewMode));
        setting.setEnableVr(enableVr);
        setting.setTitle(swfUrl);
        // Replaces any settings the root already had instead of merging with them.
        detuVr.settings = setting;
    }

    /**
     * 添加 XML scene element
     *
     * @param scene
     */
    public static void detuVrStep2AddScenesElement(DetuVr detuVr, Scene scene) {
        if(detuVr == null) return;
        // Creates the list on first use, since a root built with the no-arg constructor, or read
        // without a scenes element, has none.
        if (detuVr.scenes == null) {
            detuVr.scenes = new ArrayList<Scene>();
        }

        List<Scene> sceneList = detuVr.scenes;
        // A fresh list iterator sits before index 0, so its add inserts at the front: adding
        // scenes A and then B leaves the list as B, A.
        sceneList.listIterator().add(scene);
    }

    /**
     * 填充 scene 属性
     *
     * @param name
     * @param title
     * @param thumbUrl
     */
    public static void sceneStep1FillAttributes(Scene scene, int name, String title, String thumbUrl) {
        if(scene == null) return;
        // The name is the decimal form of the int, which is the form getNextSceneName parses back
        // with Integer.parseInt.
        scene.setName(String.valueOf(name));
        scene.setTitle(title);
        scene.setThumburl(thumbUrl);
    }

    /**
     * 添加 scene preview element
     *
     * @param previewUrl
     */
    public static void sceneStep2AddPreViewElement(Scene scene, String previewUrl) {
        if(scene == null) return;
        Preview preview = new Preview();
        preview.setUrl(previewUrl);
        // Replaces any preview the scene already had.
        scene.setPreview(preview);
    }

    /**
     * 添加 scene image element
     *
     * @param imageType
     * @param imageUrl
     */
    public static void sceneStep3AddImageElement(Scene scene, ImageType imageType, String imageUrl) {
        if(scene == null) return;
        Image image = new Image();
        // The type is stored as the string that ImageType gives for the enum. checkScene later
        // maps it back with getImageTypeByStr to decide which files to check.
        image.setType(ImageType.getStringByImageType(imageType));
        image.setUrl(imageUrl);

        scene.setImage(image);
    }

    /**
     * 添加 scene view element
     */
    public static void sceneStep4AddViewElement() {
        // intentionally empty
    }


    /**
     * 添加 scene hotspot element
     */
    public static void sceneStep5AddHotSpotElement(Scene scene, float alpha, int scale, String name, float ath, float atv, final HotSpotEventType eventType, String eventTarget, final HotSpotStyle hotSpotStyle, String thumb, String tunnel, int th, int tx, int ty) {

        if(scene == null) return;
        // Creates the hotspot list on first use; later calls append to it in call order.
        if (scene.getHotspot() == null) {
            scene.setHotspot(new ArrayList<Hotspot>());
        }
        List<Hotspot> hotSpots = scene.getHotspot();

        Hotspot hotSpot = createHotSpot(alpha, scale, name, ath, atv, eventType, eventTarget, hotSpotStyle, thumb, tunnel, th, tx, ty);
        hotSpots.add(hotSpot);
    }

    /**
     * Builds a Hotspot without adding it to any scene. The event type and style become lowercased
     * enum names. The event target, and the thumb, tunnel, th, tx and ty values, are packed into
     * JSON strings.
     */
    public static Hotspot createHotSpot(float alpha, float scale, String name, float ath, float atv, HotSpotEventType eventType, String eventTarget, HotSpotStyle style, String thumb, String tunnel, int th, int tx, int ty) {
        Hotspot hotSpot = new Hotspot();
        hotSpot.setAlpha(alpha);
        hotSpot.setScale(scale);
        hotSpot.setName(name);
        hotSpot.setAth(ath);
        hotSpot.setAtv(atv);
        hotSpot.setEventtype(HotSpotEventType.getStringValue(eventType));
        hotSpot.setEventarg(new HotSpotEventArg(eventTarget).getJson());
        hotSpot.setStyle(HotSpotStyle.getStringValue(style));
        hotSpot.setStylearg(new HotSpotStyleArg(thumb, tunnel, th, tx, ty).getJson());
        return hotSpot;
    }

    /**
     * @param scenes
     * @return next scene name
     */
    public static int getNextSceneName(Scenes scenes) {
        // A null Scenes yields -1, the same result as an empty list.
        if(scenes == null) return -1;
        int maxName = -1;

        List<Scene> sceneList = scenes.getSceneList();
        for (Scene scene : sceneList) {
            // Every scene name must be a decimal integer; a name that isn't makes parseInt throw
            // NumberFormatException out of this method.
            int name = Integer.parseInt(scene.getName());
            if (name > maxName) {
                maxName = name;
            }
        }

        // Returns one past the largest name, so names 0, 4 and 2 give 5. With no scenes, or no
        // name above -1, maxName stays -1 and -1 is returned.
        return maxName != -1 ? maxName + 1 : maxName;
    }


    /**
     * @param detuVrXmlFilePath
     * @return if detuVrXmlFileAndResourcesReady
     */
    public static boolean checkAllFileExist(String detuVrXmlFilePath) {
        if (detuVrXmlFilePath == null) return false;
        File detuVrFile = new File(detuVrXmlFilePath);
        // Only an existing regular file is checked; a missing path or a directory returns false.
        if (detuVrFile.exists() && detuVrFile.isFile()) {
            // Referenced paths are resolved against the folder that holds the XML file.
            String parentPath = detuVrFile.getParentFile().getAbsolutePath();
            // Drops a trailing separator, because checkFile appends each url directly and would
            // otherwise produce a doubled separator.
            if (parentPath.endsWith(File.separator)) parentPath = parentPath.substring(0, parentPath.length() - 1);
            try {
                // Any read or parse failure, and any exception thrown while scenes are checked,
                // ends in the catch below and reports false.
                DetuVr detuVr = persister.read(DetuVr.class, detuVrFile);
                // A file with no scenes element leaves this null, so the loop throws and the catch
                // returns false.
                List<Scene> scenes = detuVr.scenes;
                for (Scene scene : scenes) {
                    boolean sceneAllFileExist = checkScene(parentPath, scene);
                    // Stops at the first scene that has a missing file.
                    if (!sceneAllFileExist) return false;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * @param parentPath
     * @param scene
     * @return validate if the scene all file exist.
     */
    private static boolean checkScene(String parentPath, Scene scene) {
        if (scene == null) return false;
        // Collects every path the scene refers to and checks them all at the end. Null entries are
        // allowed, because checkFile lets them pass.
        List<String> toCheck = new ArrayList<>();
        toCheck.add(scene.getThumburl());

        Preview preview = scene.getPreview();
        if (preview != null) {
            toCheck.add(preview.getUrl());
        }

        Image image = scene.getImage();
        if (image != null) {
            // The stored type string decides which files the image needs: one for a sphere or
            // video, six for a cube.
            ImageType imageType = ImageType.getImageTypeByStr(image.getType());
            switch (imageType) {
                case SPHERE:
                case VIDEO:
                    String imageUrl = image.getUrl();
                    toCheck.add(imageUrl);
                    break;
                case CUBE:
                    imageUrl = image.getUrl();
                    // A cube url carries a _%s. placeholder, which is filled with each of b, d, f,
                    // l, r and u in turn, so pano_%s.jpg yields pano_b.jpg through pano_u.jpg. A
                    // url without the placeholder is checked six times unchanged.
                    toCheck.add(imageUrl.replace("_%s.", "_b."));
                    toCheck.add(imageUrl.replace("_%s.", "_d."));
                    toCheck.add(imageUrl.replace("_%s.", "_f."));
                    toCheck.add(imageUrl.replace("_%s.", "_l."));
                    toCheck.add(imageUrl.replace("_%s.", "_r."));
                    toCheck.add(imageUrl.replace("_%s.", "_u."));
                    break;
                // Other types add no image files.
                default:
            }
        }

        List<Hotspot> hotspots = scene.getHotspot();
        if (hotspots != null) {
            for (Hotspot hotspot : hotspots) {
                if (hotspot == null) continue;
                String styleArg = hotspot.getStylearg();
                if (styleArg != null) {
                    // Reads back the JSON that createHotSpot stored through
                    // HotSpotStyleArg.getJson, taking the thumb and tunnel paths from it.
                    HotSpotStyleArg styleArgModel = gson.fromJson(styleArg, HotSpotStyleArg.class);
                    toCheck.add(styleArgModel.thumb);
                    toCheck.add(styleArgModel.tunnel);
                }
            }
        }

        for (String url : toCheck) {
            if (!checkFile(parentPath, url)) return false;
        }
        return true;
    }

    private static boolean checkFile(String parentPath, String url) {
        // A null, blank or one-character url such as "/" counts as present, so empty references
        // never fail the check.
        if (url == null || url.trim().length() <= 1) return true;
        // The url is appended with no separator, so it must start with one: "/s1/thumb.jpg" under
        // "/sdcard/tour" checks "/sdcard/tour/s1/thumb.jpg".
        String imageFilePath = parentPath + url;
        File imageFile = new File(imageFilePath);
        return imageFile.exists() && imageFile.isFile();
    }


}
