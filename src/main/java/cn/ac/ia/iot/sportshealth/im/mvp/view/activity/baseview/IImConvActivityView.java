package cn.ac.ia.iot.sportshealth.im.mvp.view.activity.baseview;

import cn.ac.ia.iot.sportshealth.im.mvp.base.view.IView;

/**
 * 会话列表界面的 View 接口。
 */
public interface IImConvActivityView extends IView {
}
