/*
 * WebViewClient that keeps link navigation inside the same WebView and reports page start and
 * finish to an optional WebLoadListener.
 */
package cn.ac.ia.iot.healthlibrary.web.client;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ac.ia.iot.healthlibrary.web.ui.BaseWebFragment;

public class WebViewClientImpl extends WebViewClient {
    private final BaseWebFragment FRAGMENT;
    private WebLoadListener mWebLoadListener;

    public WebViewClientImpl(BaseWebFragment fragment) {
        this.FRAGMENT = fragment;
    }

    public void setWebLoadListener(WebLoadListener webLoadListener) {
        this.mWebLoadListener = webLoadListener;
    }

    /**
     * Loading the URL in this view and returning true means the navigation is handled here rather
     * than by another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        webView.loadUrl(url);
        return true;

    }

    //转向时触发
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The listener is optional; without one, page events only run the default handling.
        if (mWebLoadListener != null) {
            mWebLoadListener.onLoad();
        }
    }

    //页面加载完成时触发
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mWebLoadListener != null) {
            mWebLoadListener.onFinished();
        }
    }



    /**
     * Set through setWebLoadListener before pages load.
     */
    public interface WebLoadListener {
        void onLoad();
        void onFinished();
    }
}
