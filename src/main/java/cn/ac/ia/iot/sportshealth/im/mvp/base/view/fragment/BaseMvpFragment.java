/*
 * Fragment base that creates its presenter in onCreate and attaches itself as that presenter's
 * view, so mPresenter is set before onCreateView runs.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.ac.ia.iot.sportshealth.im.mvp.base.presenter.BasePresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.base.view.IView;

/**
 * MVP 架构的 Fragment 基类。
 */
public abstract class BaseMvpFragment<V extends IView, P extends BasePresenter<V>>
        extends BaseFragment {

    protected P mPresenter;

    /**
     * Subclasses must implement V, since this is passed as V, and createPresenter must not return
     * null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建Presenter
        mPresenter = createPresenter();
        // 绑定View
        mPresenter.attachView((V) this);
    }

    /**
     * 创建Presenter
     *
     * @return Presenter的实现类
     */
    protected abstract P createPresenter();
}
