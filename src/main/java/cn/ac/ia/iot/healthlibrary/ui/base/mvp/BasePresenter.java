package cn.ac.ia.iot.healthlibrary.ui.base.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * getView() is null before attachView and after dropView; dropView also disposes every
 * subscription handed to addDispose.
 */
public class BasePresenter<V extends IView> {
    private V mView;
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public void attachView(V view) {
        mView = view;
    }

    public V getView() {
        return mView;
    }

    public void addDispose(Disposable disposable) {
        mDisposables.add(disposable);
    }

    public void dropView() {
        mDisposables.clear();
        mView = null;
    }
}
