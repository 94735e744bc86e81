package cn.ac.ia.iot.healthlibrary.ui.base.other;

/**
 * A presenter works for one view from takeView until dropView.
 */
public interface IBasePresenter {
    void takeView(IBaseView view);

    void dropView();
}
