/*
 * Holds intent extra keys, media types, share keys and player configuration strings used across
 * the module. It also has helpers that append image-processing query parameters to picture and
 * video URLs. The scale helpers read the activity's default display size, multiply it by a fixed
 * factor, and pass the truncated int width and height to one of the two URL builders. The player
 * templates are format strings whose placeholders the caller must fill in order.
 */
package com.lanlevan.module.app;

import android.app.Activity;
import android.view.Display;

public class Constants {

    // web page extras
    public static final String EXTRA_WEB_TITLE = "Title";
    public static final String EXTRA_WEB_URL = "Url";
    public static final String EXTRA_WEB_CHANGE_TITLE = "ChangeTitle";

    public static final String EXTRA_IS_SHOW_CHOOSED = "extra_is_show_choosed";
    public static final String EXTRA_DATA_CHECKED = "extra_data_checked";

    public static final String EXTRA_MAX_NUM = "extra_max_num";


    public static final String EXTRA_SOURCE = "source";
    //media
    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    public static final String EXTRA_PLAYER_POSITION = "player_position";
    public static final String TYPE_MEDIA_VIDEO = "video/*";
    public static final String TYPE_MEDIA_IMAGE = "image/*";

    /**
     * Contains the literal token {%id%} for an id to be put in; the field is not final, so it can
     * be reassigned at runtime.
     */
    public static String CONSTANT_SHARE_URL = "http://www.panorama.example/pano/show/{%id%}";



    /**
     * Appends a resize query only when the path starts with the fixed media host prefix and ends
     * in .jpg, .jpeg or .png (case-sensitive); any other path is returned unchanged. For width 492
     * and height 875 the result is the path followed by ?imageView2/2/w/492/h/875. A null path
     * throws NullPointerException in the StringBuilder constructor.
     */
    public static String getPicPathForSpecifiedWidthAndHeight(String orignalPicPath, int width, int height) {
        StringBuilder retStr = new StringBuilder(orignalPicPath);
        if ((orignalPicPath.startsWith("http://media.cdn.panorama.example/")) &&
                (orignalPicPath.endsWith(".jpg") ||
                        orignalPicPath.endsWith(".jpeg") ||
                        orignalPicPath.endsWith(".png")
                )) {
            retStr.append("?imageView2/2");
            retStr.append("/w/");
            retStr.append(width);
            retStr.append("/h/");
            retStr.append(height);
            return retStr.toString();
        }
        return retStr.toString();
    }


    public static String getVideoThurmbForSpecifiedWidthAndHeight(String orignalPicPath, int width, int height) {
        // Unlike the picture variant, this appends mode 5 with no host or extension check, so
        // every input gets the query.
        StringBuilder retStr = new StringBuilder(orignalPicPath + "?imageView2/5");
        retStr.append("/w/" + width);
        retStr.append("/h/" + height);
        return retStr.toString();
    }

    public static String getRecommandPicPathSpecifiedScale(Activity activity, String orignalPicPath) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Scales the display size by 0.456 and truncates: a 1080 by 1920 display gives (int)
        // 492.48 = 492 and (int) 875.52 = 875.
        return getPicPathForSpecifiedWidthAndHeight(orignalPicPath, (int) (display.getWidth() * (0.456)), (int) (display.getHeight() * (0.456)));
    }

    public static String getAlbumPicPathSpecifiedScale(Activity activity, String orignalPicPath) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // A quarter of the display: 1080 by 1920 yields 270 by 480, passed to the picture builder,
        // so paths it does not match stay unchanged.
        return getPicPathForSpecifiedWidthAndHeight(orignalPicPath, (int) (display.getWidth() * (0.25)), (int) (display.getHeight() * (0.25)));
    }

    public static String getVideoPicPathSpecifiedScale(Activity activity, String orignalPicPath) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Same quarter scaling, but through the video builder, which always appends its query.
        return getVideoThurmbForSpecifiedWidthAndHeight(orignalPicPath, (int) (display.getWidth() * (0.25)), (int) (display.getHeight() * (0.25)));
    }


    /***
     * Login state changed event.
     */
    public static final String EVENT_LOGIN_STATE_CHANGE = "com.lanlevan.login.stateChange";

    public static final String KEY_EXTRA_SHOW_SHARE = "show_share";
    public static final String KEY_EXTRA_DATA = "data";
    public static final String EXTRA_COLUMN_INDEX = "extra_column_index";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_ACTION_CLICK = "action_click";

    public static final String EXTRA_CAN_DOWNLOAD = "can_download";
    public static final String EXTRA_ID_DOWNLOAD = "id_download";
    public static final String EXTRA_CAN_SHARE = "can_share";
    public static final String EXTRA_CAN_DEL = "can_del";

    public static final String EXTRA_CAN_SHARE_MORE = "can_share_more";

    public static final String EXTRA_KEY_SHARE_TITLE = "share_title";
    public static final String EXTRA_KEY_SHARE_DESC = "share_desc";
    public static final String EXTRA_KEY_SHARE_THUMB_LINK = "share_thumb_link";
    public static final String EXTRA_KEY_SHARE_TARGET_LINK = "share_target_link";
    public static final String EXTRA_KEY_SHARE_PLATFORM = "share_platform";


    /**
     * Format template for a single-scene player. String.format must receive, in order, a preview
     * URL, the image type, the image URL, an integer for %d and the biaoding value. A non-integer
     * for %d raises IllegalFormatConversionException.
     */
    public final static String PanoPlayer_Template = "<DetuVr>" +
            "    <settings init='pano1' initmode='default' enablevr='true' title='' />" +
            "    <scenes>" +
            "           <scene name='pano1' title='' thumburl=''>" +
            "              <preview url='%s' type='CUBESTRIP' />" +
            "              <image type='%s' url='%s' device='%d' a='0.00' b='0.00' c='0.00' biaoding='%s'/>" +
            "              <view fovmin='50' fov ='60'  vlookat ='0' hlookat = '0' viewmode = 'default' fovmax='130' gyroEnable='false'/>" +
            "           </scene>" +
            "   </scenes>" +
            "</DetuVr>";

    /**
     * Fixed JSON, not a format string: two view entries, default and fisheye, whose numeric
     * settings are all given as strings.
     */
    public static final String PlayerJsonViewSettings = " { \"view\": \n" +
            "[ {    \"viewmode\": \"default\",    \"hlookat\": \"0\",    \"vlookat\": \"0\",    \"fov\": \"96\",    \"vrfov\": \"100\",    \"vrz\": \"0.5\",    \"righteye\": \"0\",    \"fovmin\": \"30\",    \"fovmax\": \"130\",    \"defovmax\": \"110\" }," +
            "{ \"viewmode\": \"fisheye\",    \"hlookat\": \"0\",   \"vlookat\": \"0\",   \"fov\": \"60\",    \"vrfov\": \"100\",   \"vrz\": \"0.5\",   \"righteye\": \"0\",   \"fovmin\": \"30\",    \"fovmax\": \"130\",   \"defovmax\": \"110\" } ]}";

    /**
     * Format template with one %s, the live video URL; VR is disabled here, while the other
     * template enables it.
     */
    public static final String PanoPlayer_Live = "<DetuVr>" +
            "      <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>" +
            "      <scenes>\t           <scene name=\"pano1\"  title=\"\"  thumburl=\"\">  " +
            "              <image type = \"video\" url =\"%s\" rx=\"0\" ry=\"0\" rz=\"0\"/>  " +
            "              <view hlookat=\"0\" vlookat=\"0\" fov=\"100\" vrfov=\"95\" vrz=\"0.5\" righteye=\"0.1\" fovmax=\"130\" defovmax=\"95\" gyroEnable=\"false\"/>" +
            "           </scene>" +
            "       </scenes>" +
            "</DetuVr>";



}
