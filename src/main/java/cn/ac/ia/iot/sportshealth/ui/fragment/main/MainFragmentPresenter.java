/*
 * Empty presenter for the main tab host; everything comes from BasePresenter.
 */
package cn.ac.ia.iot.sportshealth.ui.fragment.main;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BasePresenter;

public class MainFragmentPresenter extends BasePresenter<IMainFragmentView> {
}
