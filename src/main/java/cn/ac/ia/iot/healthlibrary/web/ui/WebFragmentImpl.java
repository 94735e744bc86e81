/*
 * Shows an article page in the base web fragment, with a toolbar for back, collect and share.
 * Article metadata arrives as a sticky EventBus event while the fragment is started, and it sets
 * the title, the collect icon and isCollected. A collect click asks the presenter to add or
 * delete, and only the presenter's success callbacks change the icon and isCollected. Share either
 * opens the share panel directly or first fetches the user's head image. On stop, if collect was
 * clicked, the final state and saveId go to the RefreshListData listener.
 */
package cn.ac.ia.iot.healthlibrary.web.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.R;
import cn.ac.ia.iot.healthlibrary.jshare.JShareUtil;
import cn.ac.ia.iot.healthlibrary.util.ClickProtectUtils;
import cn.ac.ia.iot.healthlibrary.web.IWebViewInitializer;
import cn.ac.ia.iot.healthlibrary.web.WebViewInitializer;
import cn.ac.ia.iot.healthlibrary.web.bean.WebArticleInfo;
import cn.ac.ia.iot.healthlibrary.web.client.WebChromeClientImpl;
import cn.ac.ia.iot.healthlibrary.web.client.WebViewClientImpl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebFragmentImpl extends BaseWebFragment<IWebFragmentView, WebFragmentPresenter> implements IWebFragmentView,
        View.OnClickListener, WebViewClientImpl.WebLoadListener{
    private ProgressBar mPbWeb = null;
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivCollect;
    private ImageView ivShare;

    private WebArticleInfo mWebArticleInfo;
    /**
     * Defaults to true; enableCollect may change it before the views exist, and initView then
     * applies it.
     */
    private boolean enableCollect;
    private String saveId;
    private boolean changedCollect = false;//标记收藏状态是否改变过
    private int isCollected = 0;//标记当前文章的收藏状态

    /**
     * The page address travels in the arguments bundle under the key URL.
     */
    public static WebFragmentImpl newInstance(String web) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", web);
        WebFragmentImpl webFragmentImpl = new WebFragmentImpl();
        webFragmentImpl.setArguments(bundle);
        return webFragmentImpl;
    }

    public WebFragmentImpl() {
        enableCollect = true;
    }

    /**
     * The fragment itself supplies the WebView setup and both clients, through initWebView,
     * initWebViewClient and initWebChromeClient.
     */
    @Override
    public IWebViewInitializer setInitializer() {
        return this;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvTitle = view.findViewById(R.id.tv_toolbar_article_title);
        mPbWeb = view.findViewById(R.id.pb_web);
        ivBack = view.findViewById(R.id.iv_toolbar_article_back);
        ivBack.setOnClickListener(this);
        ivCollect = view.findViewById(R.id.iv_toolbar_article_collect);
        ivCollect.setOnClickListener(this);
        ivShare = view.findViewById(R.id.iv_toolbar_article_share);
        ivShare.setOnClickListener(this);
        ivCollect.setVisibility(enableCollect == true ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Because the subscription is sticky, an article posted before registration in onStart is
     * still delivered; the handler touches tvTitle and ivCollect, so initView must already have
     * run.
     */
    @Subscribe(sticky = true)
    public void onWebArticleEvent(WebArticleInfo webArticleInfo) {
        tvTitle.setText(webArticleInfo.getTitle());
        if (!webArticleInfo.isSupportCollect()) {
            this.enableCollect(false);
        }
        //判断当前文章是否被收藏
        if (webArticleInfo.getIsCollected() == 1) {
            ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_main_theme));
            isCollected = 1;
        } else {
            ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_black));
            isCollected = 0;
        }
        mWebArticleInfo = webArticleInfo;
    }

    public void enableCollect(boolean supportCollect) {
        enableCollect = supportCollect;
        if (ivCollect != null) {
            ivCollect.setVisibility(supportCollect == true ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reported only if collect was clicked at least once; the saveId comes from the article
        // info, which addCollectionSuccess updates.
        EventBus.getDefault().unregister(this);
//        收藏界面返回至父界面重新加载文章列表至父界面
        if (refreshListData != null && changedCollect && mWebArticleInfo != null) {
            saveId = mWebArticleInfo.getSaveId();
            refreshListData.onChangeListener(isCollected,saveId);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_toolbar_article_back) {
            pop();
        } else if (id == R.id.iv_toolbar_article_collect) {
//            手动标记收藏状态已改变
            changedCollect = true;
            //防重复点击
            if (ClickProtectUtils.isContinuousClicks(1000)) {
                this.showToast("请勿连续点击");
                return;
            }
            //收藏
            if (isCollected == 1) {//文章状态为已收藏，取消收藏
                // Deletion is sent only when saveId is not an empty string.
                if (mWebArticleInfo != null && !"".equals(mWebArticleInfo.getSaveId())) {
                    getPresenter().deleteCollection(mWebArticleInfo.getSaveId());
                }
            } else {//反之则收藏
                if (mWebArticleInfo != null) {
                    // Nothing changes locally here; the icon and isCollected update only in
                    // addCollectionSuccess.
                    getPresenter().addCollection(mWebArticleInfo.getArticleId());
                }
            }

        } else if (id == R.id.iv_toolbar_article_share && mWebArticleInfo != null) {
//        分享按钮，分享内容根据文章信息来决定；没有文章信息时和收藏一样不做处理
            if ("ItemHealthRecordHeaderDelegate".equals(mWebArticleInfo.getShare_page_type())) {
                getPresenter().getUserInfo();
            } else {
                new JShareUtil(getActivity(), getUrl(), mWebArticleInfo.getShare_title(), mWebArticleInfo.getShare_content(), mWebArticleInfo.getShare_imagePath()).showBroadView();
            }
        }


    }

    @Override
    public void deleteCollectionSuccess() {
        // The saveId kept on the article info is left as is.
        ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_black));
        isCollected = 0;
    }

    @Override
    public void addCollectionSuccess(String saveid) {
        ivCollect.setImageDrawable(getResources().getDrawable(R.drawable.ic_collect_main_theme));
        //留存当前saveId，到时刷新列表时，根据这个保存的saveId来取消收藏状态
        mWebArticleInfo.setSaveId(saveid);
        isCollected = 1;
    }

    /**
     * Set by whoever opens the fragment; when it is null, onStop reports nothing.
     */
    private RefreshListData refreshListData;

    public void setRefreshListData(RefreshListData refreshListData) {
        this.refreshListData = refreshListData;
    }

    /**
     * isCollect is 1 or 0, matching isCollected.
     */
    public interface RefreshListData {
        void onChangeListener(int isCollect,String saveId);
    }

    @Override
    protected WebFragmentPresenter createPresenter() {
        return new WebFragmentPresenter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web;
    }


    @Override
    public void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * No-ops: page progress is shown by mPbWeb instead.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public WebView initWebView(WebView webView) {
        WebViewInitializer webViewInitializer = new WebViewInitializer();
        return webViewInitializer.createWebView(webView);
    }


    @Override
    public WebViewClient initWebViewClient() {
        // This fragment is the load listener, so page start shows mPbWeb and page finish hides it.
        WebViewClientImpl webViewClient = new WebViewClientImpl(this);
        webViewClient.setWebLoadListener(this);
        return webViewClient;
    }

    @Override
    public WebChromeClient initWebChromeClient() {
        return new WebChromeClientImpl();
    }

    @Override
    public void onLoad() {
        mPbWeb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished() {
        mPbWeb.setVisibility(View.GONE);
    }

    @Override
    public void initUserHeadImg(String headImg) {
        // headImg may be an empty string when the presenter found no image.
        new JShareUtil(getActivity(), getUrl(), mWebArticleInfo.getShare_title(), mWebArticleInfo.getShare_content(), headImg).showBroadView();
    }
}
