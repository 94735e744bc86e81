/*
 * Adds toast and loading-indicator calls that a presenter can make on its view.
 */
package cn.ac.ia.iot.healthlibrary.ui.base.mvp;

public interface BaseView extends IView {
    void showToast(String msg);

    void showLoading();

    void hideLoading();
}
