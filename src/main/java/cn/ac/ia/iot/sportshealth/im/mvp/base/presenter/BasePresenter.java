/*
 * A base presenter that holds its view only through a WeakReference. attachView must run before
 * getView returns anything. getView yields null before attaching, after dropView, or once the view
 * has been garbage collected.
 */
package cn.ac.ia.iot.sportshealth.im.mvp.base.presenter;

import cn.ac.ia.iot.sportshealth.im.mvp.base.view.IView;

import java.lang.ref.WeakReference;

public class BasePresenter<V extends IView> {
    protected WeakReference<V> viewWeakReference;

    public void attachView(V view) {
        viewWeakReference = new WeakReference<>(view);
    }

    public void dropView() {
        if(viewWeakReference != null) {
            viewWeakReference.clear();
            viewWeakReference = null;
        }
    }

    public IView getView() {
        return viewWeakReference == null ? null : viewWeakReference.get();
    }
}
