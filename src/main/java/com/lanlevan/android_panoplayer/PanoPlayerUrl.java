/*
 * Describes where a panorama configuration comes from and parses it into ManagerData on a new
 * thread. An XML string set with setXmlContent wins over an XML URL, which is downloaded
 * synchronously on that thread. A stored managerData is used only when both are empty. The
 * callback runs on the worker thread.
 */
package com.lanlevan.android_panoplayer;

import android.text.TextUtils;

import com.lanlevan.android_panoplayer.configuration.ManagerDataParserXML;
import com.lanlevan.android_panoplayer.core.HttpURLDown;
import com.lanlevan.android_panoplayer.data.ManagerData;

public class PanoPlayerUrl {
    private String xmlstring;
    private String xmlurl = "";
    private String basePath;

    private ManagerData managerData;

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public void setXmlContent(String xmlstring) {
        this.xmlstring = xmlstring;
    }

    public void setXmlUrl(String xmlurl) {
        this.xmlurl = xmlurl;
    }

    public interface PanoPlayerParserCallBack {
        void onSuccess(ManagerData managerData);

        void onFailure();
    }

    /**
     * Starts a new thread on every call and returns at once. onFailure runs when no source yields
     * data.
     */
    public void ParserManagerData(final PanoPlayerParserCallBack helper) {

        Thread mthread = new Thread(new Runnable() {
            @Override
            public void run() {
                ManagerDataParserXML parserXML = new ManagerDataParserXML();
                ManagerData result = null;
                if (!TextUtils.isEmpty(xmlstring)) {
                    result = parserXML.configureManagerData(xmlstring, basePath);
                } else if (!TextUtils.isEmpty(xmlurl)) {
                    String xmlurl_content = HttpURLDown.syncRequest(xmlurl);
                    result = parserXML.configureManagerData(xmlurl_content, basePath);
                } else if (managerData != null) {
                    result = managerData;
                }

                if (result != null) {
                    helper.onSuccess(result);
                } else {
                    helper.onFailure();
                }

            }
        });
        mthread.start();
    }

    /**
     * Prefixes basepath only to paths starting with a slash or backslash: with basepath "assets",
     * "/a.jpg" becomes "assets/a.jpg" and "a.jpg" is unchanged.
     */
    public static final String filterUrl(String url, String basepath) {
        if (url.startsWith("/") || url.startsWith("\\"))
            return basepath + url;
        return url;
    }

    /**
     * Prefixes any url whenever managerData has a non-empty basePath, without checking its form:
     * "root/" and "a.jpg" give "root/a.jpg".
     */
    public static final String filterUrl(ManagerData managerData,String url) {
        if (managerData != null && !TextUtils.isEmpty(managerData.basePath))
            return managerData.basePath + url;
        return url;
    }
}
