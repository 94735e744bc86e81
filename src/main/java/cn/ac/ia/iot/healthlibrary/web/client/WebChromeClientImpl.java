/*
 * Chrome client whose JavaScript alert handling defers entirely to the default WebChromeClient
 * behaviour.
 */
package cn.ac.ia.iot.healthlibrary.web.client;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebChromeClientImpl extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

}
