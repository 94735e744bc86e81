package cn.ac.ia.iot.sportshealth.im.mvp.presenter;

import cn.ac.ia.iot.sportshealth.im.mvp.base.presenter.BasePresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.baseview.IImConvActivityView;

/**
 * 会话列表界面的 Presenter。
 */
public class ImConvActivityPresenter extends BasePresenter<IImConvActivityView> {

}
