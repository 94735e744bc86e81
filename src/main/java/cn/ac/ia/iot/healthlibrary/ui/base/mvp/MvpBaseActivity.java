/*
 * Base for MVP activities: subclasses supply the layout and the presenter and implement the
 * EasyPermissions callbacks, and permission results are forwarded to EasyPermissions.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Sets the content view from getLayoutResId(), binds it with ButterKnife and attaches the
 * presenter before the subclass's onCreate goes on; the presenter is dropped in onDestroy.
 */
public abstract class MvpBaseActivity<V extends IView, P extends BasePresenter<V>> extends BaseActivity
        implements EasyPermissions.PermissionCallbacks {

    protected P mPresenter;

    protected abstract int getLayoutResId();

    protected abstract P createPresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before ButterKnife binds, and binding comes before
        // attachView so the presenter finds the bound views.
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        mPresenter = createPresenter();
        // The cast is unchecked: V is erased, so a subclass that does not implement V fails only
        // when the presenter uses its view.
        mPresenter.attachView((V) this);
    }

    @Override
    protected void onDestroy() {
        // Drops the presenter first, disposing its subscriptions and clearing its view.
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
