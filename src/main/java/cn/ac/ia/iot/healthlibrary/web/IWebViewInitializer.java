/*
 * Contract a web fragment uses to configure its WebView and to supply its page and Chrome clients.
 */
package cn.ac.ia.iot.healthlibrary.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface IWebViewInitializer {
    WebView initWebView(WebView webView);

    WebViewClient initWebViewClient();

    WebChromeClient initWebChromeClient();
}
