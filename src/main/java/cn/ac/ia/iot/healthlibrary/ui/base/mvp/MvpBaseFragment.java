/*
 * Base for MVP fragments that keeps the presenter across view recreation: it lives from onCreate
 * to onDestroy, while views are inflated, bound and unbound in each onCreateView and
 * onDestroyView. Permission results go to EasyPermissions, whose callbacks default to doing
 * nothing.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.ac.ia.iot.healthlibrary.ui.base.root.BaseFragment;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Creates and attaches the presenter in onCreate and drops it in onDestroy. The view is inflated
 * from getLayoutResId() and bound with ButterKnife; then initView(view) and initData() run.
 */
public abstract class MvpBaseFragment<V extends IView, P extends BasePresenter<V>> extends BaseFragment
        implements EasyPermissions.PermissionCallbacks {

    /**
     * Private, so subclasses reach the presenter through getPresenter.
     */
    private P mPresenter;
    private Unbinder unbinder;

    protected abstract int getLayoutResId();

    protected abstract P createPresenter();

    /**
     * Empty hooks; subclasses override what they need, and both run again each time the view is
     * recreated.
     */
    protected void initView(View view) {
    }

    protected void initData() {
    }

    public P getPresenter() {
        return mPresenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // Attached before any view exists, so bound views are still null until onViewCreated; the
        // cast is unchecked because V is erased.
        mPresenter.attachView((V) this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The Unbinder is kept for onDestroyView, which relies on onCreateView having run first.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initData, so data loading can rely on the views set up there.
        initView(view);
        initData();
    }

    /** Clears the bound views, so that late callbacks (e.g. a countdown) see null once the page is gone. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        // Dropping here rather than in onDestroyView keeps subscriptions alive while the fragment
        // sits on the back stack without a view.
        mPresenter.dropView();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
