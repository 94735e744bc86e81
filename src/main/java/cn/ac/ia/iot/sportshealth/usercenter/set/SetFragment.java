/*
 * Settings screen. initView looks up the toolbar and three rows, sets the title, sends every click
 * to onClick, and shows the cache size reported by CacheManager. onClick pops back, pushes the
 * about or feedback fragment, or clears all cache, refreshes the size label and shows a toast. The
 * presenter adds no behaviour, and the loading and toast callbacks are empty.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ac.ia.iot.healthlibrary.network.intercept.cache.CacheManager;
import cn.ac.ia.iot.healthlibrary.ui.base.mvp.MvpBaseFragment;
import cn.ac.ia.iot.sportshealth.R;
import cn.ac.ia.iot.sportshealth.usercenter.set.about.AboutFragment;
import cn.ac.ia.iot.sportshealth.usercenter.set.feedback.FeedbackFragment;

/**
 * 设置
 */
public class SetFragment extends MvpBaseFragment<ISetFragmentView, SetFragmentPresenter> implements ISetFragmentView, View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private View llAbout;
    private View llFeedback;
    private View rlCache;
    /**
     * Shows CacheManager's size string; when that string is null or empty, the label keeps its
     * current text.
     */
    private TextView tvCacheSize;

    @Override
    protected void initView(View view) {
        super.initView(view);
        ivBack = (ImageView) view.findViewById(R.id.iv_toolbar_user_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_toolbar_user_title);
        llAbout = view.findViewById(R.id.ll_set_about);
        llFeedback = view.findViewById(R.id.ll_set_feedback);
        rlCache = view.findViewById(R.id.ll_set_cache);
        tvCacheSize = (TextView) view.findViewById(R.id.tv_set_cache_size);
        ivBack.setOnClickListener(this);
        tvTitle.setText("设置");
        llAbout.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        rlCache.setOnClickListener(this);
        // Must run after the lookups above, because initCacheSize writes to tvCacheSize.
        initCacheSize();
    }

    private void initCacheSize(){
        // TextUtils.isEmpty treats null and "" alike, so neither overwrites the label.
        if (!TextUtils.isEmpty(CacheManager.getInstance().getCacheSize())) {
            tvCacheSize.setText(CacheManager.getInstance().getCacheSize());
        }
    }

    public static SetFragment newInstance() {
        return new SetFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_set;
    }

    @Override
    protected SetFragmentPresenter createPresenter() {
        return new SetFragmentPresenter();
    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_toolbar_user_back) {
            pop();
        } else if (viewId == R.id.ll_set_about) {
            start(AboutFragment.newInstance());
        } else if (viewId == R.id.ll_set_feedback) {
            start(FeedbackFragment.newInstance());
        } else if (viewId == R.id.ll_set_cache) {
            // The cache is cleared before initCacheSize so the label reads the size left after
            // clearing.
            CacheManager.getInstance().clearAllCache();
            initCacheSize();
            Toast.makeText(getContext(), "缓存已清理", Toast.LENGTH_LONG).show();
        }
    }
}
