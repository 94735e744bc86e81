package cn.ac.ia.iot.healthlibrary.web.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;

import cn.ac.ia.iot.healthlibrary.R;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.IView;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.healthlibrary.web.IWebViewInitializer;
import cn.ac.ia.iot.healthlibrary.web.WebJsInterface;

/**
 * Web page fragment: the layout's R.id.web_view is set up through setInitializer(), and the page
 * address given under the argument "URL" is loaded once the view is ready. Subclasses usually
 * supply the WebView setup themselves and return this from setInitializer().
 */
public abstract class BaseWebFragment<V extends IView, P extends BasePresenter<V>> extends MvpBaseFragment<V, P>
        implements IWebViewInitializer {
    private WebView mWebView;

    public abstract IWebViewInitializer setInitializer();

    public String getUrl() {
        return getArguments().getString("URL");
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initView(View view) {
        super.initView(view);
        IWebViewInitializer initializer = setInitializer();
        mWebView = initializer.initWebView(view.findViewById(R.id.web_view));
        mWebView.setWebViewClient(initializer.initWebViewClient());
        mWebView.setWebChromeClient(initializer.initWebChromeClient());
        mWebView.addJavascriptInterface(WebJsInterface.create(), "android");
    }

    @Override
    protected void initData() {
        super.initData();
        mWebView.loadUrl(getUrl());
    }
}
