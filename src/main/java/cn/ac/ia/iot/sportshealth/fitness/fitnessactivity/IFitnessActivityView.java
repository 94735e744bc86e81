/*
 * Callbacks FitnessActivityPresenter uses to report the connection result and each decoded frame
 * to the screen.
 */
package cn.ac.ia.iot.sportshealth.fitness.fitnessactivity;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.bean.FrameBean;

public interface IFitnessActivityView extends BaseView {

    void isConnected(boolean connected,String msg);      //连接结果回调

    void realTimeData(FrameBean frameBean);             //处理数据在界面的显示

}
