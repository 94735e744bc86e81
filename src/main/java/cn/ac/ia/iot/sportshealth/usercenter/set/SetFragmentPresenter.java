/*
 * Presenter for the settings screen; it adds no behaviour to BasePresenter.
 */
package cn.ac.ia.iot.sportshealth.usercenter.set;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class SetFragmentPresenter extends BasePresenter<ISetFragmentView> {
}
