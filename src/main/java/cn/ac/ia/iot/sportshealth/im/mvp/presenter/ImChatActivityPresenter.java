package cn.ac.ia.iot.sportshealth.im.mvp.presenter;

import cn.ac.ia.iot.sportshealth.im.mvp.base.presenter.BasePresenter;
import cn.ac.ia.iot.sportshealth.im.mvp.view.activity.baseview.IImChatActivityView;

/**
 * 聊天窗口界面的 Presenter。
 */
public class ImChatActivityPresenter extends BasePresenter<IImChatActivityView> {

}
