/*
 * Base activity that builds its presenter through createPresenter, attaches itself as the
 * presenter's view and detaches it on destroy, so a subclass only supplies the presenter.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.ac.ia.iot.sportshealth.im.mvp.base.presenter.BasePresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.base.view.IView;

/**
 * MVP 架构的 Activity 基类。
 */
public abstract class BaseMvpActivity<V extends IView, P extends BasePresenter<V>> extends BaseActivity {

    protected P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The presenter is attached before super.onCreate, which already runs initOnCreate.
        mPresenter = createPresenter();
        // The cast to V is unchecked under erasure, so a subclass that does not implement V fails
        // only later, where the presenter uses its view.
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.dropView();
    }

    /**
     * 创建Presenter
     *
     * @return Presenter的实现类
     */
    protected abstract P createPresenter();
}
