/*
 * Builds the XML scene description the player parses, either by filling a fixed template with an
 * image URL, a preview URL and a type, or by taking XML text or an XML URL directly, or by taking
 * ready-made ManagerData. The Set* methods and setXmlContent all write xmlstring, so the last one
 * called wins. ParserManagerData then picks a single source in a fixed order: XML text, then XML
 * URL, then managerData, then null. It hands the parsed or given result to the caller's callback.
 * The two static filterUrl helpers prefix a base path onto resource URLs under different rules.
 */
package com.player.panoplayer;

import android.text.TextUtils;

import com.player.a.a;
import com.player.b.d;
import com.player.data.ManagerData;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.Preview;

public class PanoPlayerUrl {

    /**
     * Used only when neither XML text nor an XML URL is set.
     */
    private ManagerData managerData;

    /**
     * Handed to parser a together with the XML.
     */
    String basePath;

    private String xmlurl = "";

    /**
     * Takes priority over every other source in ParserManagerData.
     */
    private String xmlstring;

    /**
     * Has three %s slots, filled in order with the preview URL, the image type and the image URL;
     * the preview type is fixed as CUBESTRIP.
     */
    private String xmltemplate = "";

    private String PanoPlayer_360 = "";

    private String PanoPlayer_360Wangle = "";

    public PanoPlayerUrl() {

        xmltemplate += "<DetuVr>";
        xmltemplate += "   <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>";
        xmltemplate += "   <scenes>";
        xmltemplate += "   \t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   >";
        xmltemplate += "        <preview url=\"%s\" type=\"CUBESTRIP\" />";
        xmltemplate += "        <image type=\"%s\" url=\"%s\" >";
        xmltemplate += "        </image> ";
        xmltemplate += "   \t</scene>";
        xmltemplate += "   </scenes>";
        xmltemplate += "</DetuVr>";

        // Takes the same three slots, and adds image rotation, a device attribute and a view
        // element that sets fisheye mode with look-angle and fov limits.
        PanoPlayer_360 = "<DetuVr> <settings init=\"pano1\" initmode=\"default\"enablevr=\"false\"  title=\"\" /><scenes>\t<scene name=\"pano1\"  title=\"\"thumburl=\"\"   ><preview url=\"%s\" type=\"CUBESTRIP\" /><image type=\"%s\" url=\"%s\" rz=\"-90\" ry=\"-90\" device=\"360\" /><view hlookat=\"-90\" hlookatmin=\"-170\" hlookatmax=\"-10\" vlookat=\"0\" vlookatmin=\"-50\" vlookatmax=\"50\" fov=\"65\" fovmin=\"20\" defovmax=\"95\" gyroEnable=\"false\" viewmode=\"fisheye\" /> </scene></scenes></DetuVr>";


        // Takes the same three slots; the image carries fixed a, b, c and d attributes and the
        // preview type is empty.
        PanoPlayer_360Wangle = "<DetuVr> <settings init=\"pano1\" initmode=\"default\" enablevr=\"false\"  title=\"\"/><scenes><scene name=\"pano1\"  title=\"\"    thumburl=\"\"   ><preview url=\"%s\" type=\"\" /><image type=\"%s\" url=\"%s\" a=\"0.0250\" b = \"0.0\" c = \"-0.195\" d = \"1.1\" ></image> </scene></scenes></DetuVr>";

    }


    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    /**
     * url and pre are inserted into xmltemplate as given, with the image type "cube".
     */
    public void SetCubeUrlImage(String url, String pre) {

        Image img = new Image();
        img.url = url;
        img.type = "cube";

        Preview preview = new Preview();

        preview.url = pre;

        buildXmlTemplate(img, preview);
    }

    public void SetSphereUrlImage(String url, String pre) {


        Image img = new Image();
        img.url = url;
        img.type = "sphere";

        Preview preview = new Preview();

        preview.url = pre;

        buildXmlTemplate(img, preview);
    }


    /**
     * Uses the wangle template with an empty preview URL; SetWVideoUrl differs only in using type
     * "wvideo".
     */
    public void SetWImageUrl(String url) {

        Image img = new Image();
        img.url = url;
        img.type = "wangle";

        Preview preview = new Preview();

        preview.url = "";

        buildXmlWangle(img, preview);
    }

    public void SetWVideoUrl(String url) {

        Image img = new Image();
        img.url = url;
        img.type = "wvideo";

        Preview preview = new Preview();

        preview.url = "";

        buildXmlWangle(img, preview);
    }


    /**
     * Uses the generic template; Set360VideoUrl uses the same "video" type with the 360 template.
     */
    public void SetVideoUrlImage(String url, String pre) {
        Image img = new Image();
        img.url = url;
        img.type = "video";

        Preview preview = new Preview();

        preview.url = pre;

        buildXmlTemplate(img, preview);
    }

    public void Set360VideoUrl(String url) {
        Image img = new Image();
        img.url = url;
        img.type = "video";

        Preview preview = new Preview();

        preview.url = "";

        build360Xml(img, preview);
    }

    public void Set360ImageUrl(String url) {

        Image img = new Image();
        img.url = url;
        img.type = "sphere";

        Preview preview = new Preview();

        preview.url = "";

        build360Xml(img, preview);
    }


    private void build360Xml(Image img, Preview preview) {
        // For example, preview "", type "sphere" and url "p.jpg" yield preview url="" and image
        // type="sphere" url="p.jpg".
        xmlstring = String.format(PanoPlayer_360, preview.url, img.type, img.url);
    }

    private void buildXmlTemplate(Image img, Preview preview) {
        xmlstring = String.format(xmltemplate, preview.url, img.type, img.url);
    }


    private void buildXmlWangle(Image img, Preview preview) {
        xmlstring = String.format(PanoPlayer_360Wangle, preview.url, img.type, img.url);
    }


    public void setXmlContent(String xmlstr) {
        xmlstring = xmlstr;
    }


    public void setXmlUrl(String url) {
        this.xmlurl = url;
    }

    public void setManagerData(ManagerData data) {
        managerData = data;
    }

    public void ParserManagerData(PanoPlayerParserCallBack callback) {

        // Parsed at once, so the callback runs on the calling thread before this method returns.
        if (!TextUtils.isEmpty(xmlstring)) {
            // 解析xml的内容
            a parser = new a();
            callback.Success(parser.a(xmlstring, this.basePath));
        } else if (!TextUtils.isEmpty(this.xmlurl)) {
            // The callback runs from d.a's Success, so its timing and thread depend on d.a, and
            // basePath is read when that callback runs, not when the request starts.
            d.a(xmlurl, new d.a() {

                @Override
                public void Success(String result) {
                    a parser = new a();
                    ManagerData data = parser.a(result, PanoPlayerUrl.this.basePath);
                    callback.Success(data);
                }
            });

        } else if (managerData != null) {
            callback.Success(managerData);
        } else {// 创建一个空
            // With no source set, callers receive null and must handle it.
            callback.Success(null);
        }
    }


    /**
     * Success does nothing here; callers subclass this and override it to receive the result.
     */
    public static class PanoPlayerParserCallBack {

        public void Success(ManagerData manage) {

        }
    }


    /**
     * Prefixes only paths that start with a slash or a backslash: with basePath "root", "/a.jpg"
     * gives "root/a.jpg" and "a.jpg" is returned unchanged. oUrl must not be null, and a null
     * basePath gives "null/a.jpg" through string concatenation.
     */
    public static final String filterUrl(String oUrl, String basePath) {
        if (!oUrl.startsWith("/") && !oUrl.startsWith("\\")) {
            return oUrl;
        } else {
            return basePath + oUrl;
        }
    }

    /**
     * Unlike the overload above, this prefixes any url when basePath is non-empty and adds no
     * separator: basePath "root" and "a.jpg" give "roota.jpg".
     */
    public static final String filterUrl(ManagerData manage, String url) {
        if (manage == null || TextUtils.isEmpty(manage.basePath)) {
            return url;
        } else {
            return manage.basePath + url;
        }
    }
}
