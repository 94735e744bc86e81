/*
 * View contract for the message screen: the presenter hands over the list and asks for redraws,
 * and refreshData starts a reload.
 */
package cn.ac.ia.iot.sportshealth.message;

import cn.ac.ia.iot.healthlibrary.ui.base.mvp.BaseView;
import cn.ac.ia.iot.sportshealth.message.bean.MessageInfo;

import java.util.List;

public interface IMessageFragmentView extends BaseView {

    void initMessageInfo(List<MessageInfo> messageInfoList);

    void updateMessageInfo();

    void refreshData();
}
