/*
 * Object exposed to page JavaScript through the @JavascriptInterface event method, which ignores
 * its argument and returns null.
 */
package cn.ac.ia.iot.healthlibrary.web;

import android.webkit.JavascriptInterface;

public class WebJsInterface {

    public static WebJsInterface create() {
        return new WebJsInterface();
    }

    @JavascriptInterface
    public String event(String json) {
        return null;
    }
}
